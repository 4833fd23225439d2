/*
 * Reaches the exit prompt, state 7, from the menu both by the right soft key and by firing entry
 * 4; there the right soft key returns to the menu and the left clears GameMidlet.instance.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitPromptGoesBackOrEndsTheMidlet() throws Exception {
        GameCanvas canvas = Phone.menuAt(1);
        Phone.press(canvas, Phone.SOFT_RIGHT);
        Phone.await(canvas, 7);
        Phone.press(canvas, Phone.SOFT_RIGHT);
        Phone.await(canvas, 1);
        canvas = Phone.menuAt(4);
        Phone.press(canvas, Phone.FIRE);
        Phone.await(canvas, 7);
        Phone.press(canvas, Phone.SOFT_LEFT);
        assertNull(GameMidlet.instance);
    }
}
