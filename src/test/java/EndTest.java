import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.zalranor.mid.RMS.RmsStringStore;

public class EndTest {

    @Test
    public void clearingWorldFourEndsTheGame() throws Exception {
        Phone.start();
        new RmsStringStore().addString("fury", "4243");
        GameCanvas canvas = Phone.menuAt(1);
        Phone.press(canvas, Phone.FIRE);
        Phone.await(canvas, 2);
        assertNotNull(canvas.backdrop.floorTiles[2][1]);
        canvas = Phone.lastWave();
        // World 4's boss has no pages after the first.
        assertEquals(1, Phone.turnPages(canvas));
        Phone.clearWave(canvas);
        assertEquals(4, Phone.turnPages(canvas));
        Phone.await(canvas, 3);
        Phone.await(canvas, 4);
        Phone.press(canvas, Phone.SOFT_LEFT);
        Phone.await(canvas, 1);
    }
}
