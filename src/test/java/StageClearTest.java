/*
 * Runs the game twice to the last wave (wave 4, six NPCs left), clears it and checks record 1 of
 * the "fury" store and the stage it moves to. The first clear leaves the record empty and reaches
 * stage 2; the second writes "1213" and reaches stage 3, so the runs must stay in this order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.zalranor.mid.RMS.RmsStringStore;

public class StageClearTest {

    @Test
    public void lastWaveClearedSavesBeyondTheBestSlidesAndStartsTheNextStage() throws Exception {
        GameCanvas canvas = Phone.lastWave();
        assertEquals(4, canvas.wave);
        assertEquals(6, canvas.npcsLeft);
        Phone.clearWave(canvas);
        Phone.await(canvas, 3);
        assertEquals(1, canvas.musicLoops);
        // Stage 1 of world 1 is no further than the best an empty store starts with.
        assertEquals("", new RmsStringStore().getString("fury", 1));
        Phone.await(canvas, 2);
        assertEquals(2, canvas.stage);
        assertFalse(canvas.inDialogue);
        assertEquals(0, canvas.scrollTiles);

        canvas = Phone.lastWave();
        Phone.clearWave(canvas);
        Phone.await(canvas, 3);
        assertEquals("1213", new RmsStringStore().getString("fury", 1));
        Phone.await(canvas, 2);
        assertEquals(3, canvas.stage);
    }
}
