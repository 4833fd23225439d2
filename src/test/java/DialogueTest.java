/*
 * Follows a new game into its opening pages and checks that they hold play: the left soft key does
 * not pause, up stops the scroll at 0 and down at 8, fire turns the page and resets the scroll,
 * and playTicks moves only after the last page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialogueTest {

    @Test
    public void introPagesFreezePlayAndCannotBePaused() throws Exception {
        GameCanvas canvas = Phone.menuAt(0);
        Phone.press(canvas, Phone.FIRE);
        Phone.await(canvas, 2);
        assertTrue(canvas.inDialogue);
        assertEquals(0, canvas.dialoguePhase);
        assertEquals(canvas.strings.getText("begin.1.0"), canvas.textBuffer.toString());
        int tick = canvas.playTicks;
        Phone.press(canvas, Phone.SOFT_LEFT);
        assertEquals(2, canvas.state);
        Phone.press(canvas, Phone.UP);
        assertEquals(0, canvas.messageScroll);
        for (int i = 0; i < 10; i++) {
            Phone.press(canvas, Phone.DOWN);
        }
        assertEquals(8, canvas.messageScroll);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(canvas.strings.getText("begin.1.1"), canvas.textBuffer.toString());
        assertEquals(0, canvas.messageScroll);
        // The sleep gives the game loop time to run, so an unchanged playTicks shows that the page
        // froze play.
        Thread.sleep(200);
        assertEquals(tick, canvas.playTicks);
        // World 1 opens with four pages after the first; the fifth press starts play.
        assertEquals(4, Phone.turnPages(canvas));
        assertEquals(1, canvas.dialoguePhase);
        Thread.sleep(200);
        assertTrue(canvas.playTicks > tick);
    }
}
