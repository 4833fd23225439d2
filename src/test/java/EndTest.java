/*
 * Clears world 4's boss stage from a record that resumes at world 4 stage 3, then follows state 3
 * to state 4, where the left soft key leads back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class EndTest {

    @Test
    public void clearingWorldFourEndsTheGame() throws Exception {
        GameCanvas canvas = Phone.continueFrom("4243");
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
