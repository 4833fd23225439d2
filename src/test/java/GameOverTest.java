/*
 * Takes the last life with a damage tile, then checks game over: state 5, its slide to a 90-pixel
 * border, the exit prompt opened and closed with the right soft key, and the left soft key going
 * through state 9 to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void lastKnockdownSlidesToGameOverThenTheTitle() throws Exception {
        final GameCanvas canvas = Phone.quiet();
        canvas.lives = 0;
        canvas.health = 1;
        Phone.grid(canvas)[14][5] = 7;
        Phone.await(canvas, 5);
        // Game over sets musicLoops to 1, where NewGameTest sees -1.
        assertEquals(1, canvas.musicLoops);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.slideDone;
            }
        }, 3000));
        assertEquals(90, canvas.borderWidth);
        Phone.press(canvas, Phone.SOFT_RIGHT);
        assertEquals(7, canvas.state);
        Phone.press(canvas, Phone.SOFT_RIGHT);
        assertEquals(5, canvas.state);
        Phone.press(canvas, Phone.SOFT_LEFT);
        Phone.await(canvas, 9);
        Phone.await(canvas, 1);
    }
}
