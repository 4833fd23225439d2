/*
 * Checks that New Game passes through state 9 into play at world 1 stage 1, with five lives and
 * musicLoops at -1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameLoadsWorldOneStageOne() throws Exception {
        GameCanvas canvas = Phone.menuAt(0);
        Phone.press(canvas, Phone.FIRE);
        Phone.await(canvas, 9);
        Phone.await(canvas, 2);
        assertEquals(1, canvas.world);
        assertEquals(1, canvas.stage);
        assertEquals(5, canvas.lives);
        assertEquals(-1, canvas.musicLoops);
    }
}
