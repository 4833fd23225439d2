import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.zalranor.mid.RMS.RmsStringStore;

public class ContinueTest {

    @Test
    public void continueStartsTheSavedWorldAndStage() throws Exception {
        GameCanvas canvas = Phone.start();
        // Saved during the splash: best world 2 stage 3, next world 3 stage 1.
        new RmsStringStore().addString("fury", "2331");
        canvas = Phone.menuAt(1);
        assertEquals(2, canvas.difficulty);
        assertEquals(3, canvas.savedStage);
        Phone.press(canvas, Phone.FIRE);
        Phone.await(canvas, 2);
        assertEquals(3, canvas.world);
        assertEquals(1, canvas.stage);
        assertEquals(5, canvas.idleTimer);
    }
}
