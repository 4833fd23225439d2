/*
 * Plays world 1's last stage from a saved record: the boss wave's opening pages, clearing it with
 * the bar special, the closing pages, the record saved afterwards, and the start of world 2 at its
 * first opening page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zalranor.mid.RMS.RmsStringStore;

public class BossTest {

    @Test
    public void bossFightThenClosingPagesThenTheNextWorld() throws Exception {
        // In ContinueTest's layout, "1213" means next world 1 stage 3, the stage asserted below.
        Phone.continueFrom("1213");
        GameCanvas canvas = Phone.lastWave();
        assertEquals(3, canvas.stage);
        assertTrue(canvas.inDialogue);
        assertEquals(1, canvas.dialoguePhase);
        // World 1's boss says one page after the first.
        assertEquals(2, Phone.turnPages(canvas));
        assertEquals(2, canvas.dialoguePhase);
        Phone.clearWave(canvas);
        assertTrue(canvas.inDialogue);
        assertEquals(4, Phone.turnPages(canvas));
        // Best world 1 stage 3, next world 2 stage 1.
        assertEquals("1321", new RmsStringStore().getString("fury", 1));
        Phone.await(canvas, 3);
        Phone.await(canvas, 2);
        assertEquals(2, canvas.world);
        assertEquals(1, canvas.stage);
        assertTrue(canvas.inDialogue);
        assertEquals(canvas.strings.getText("begin.2.0"), canvas.textBuffer.toString());
    }
}
