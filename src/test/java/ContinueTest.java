/*
 * Checks that Continue reads the saved record: best world and stage come from its first two
 * digits, and play starts at the next world and stage with five lives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueStartsTheSavedWorldAndStage() throws Exception {
        // Best world 2 stage 3, next world 3 stage 1.
        GameCanvas canvas = Phone.continueFrom("2331");
        assertEquals(2, canvas.bestWorld);
        assertEquals(3, canvas.bestStage);
        assertEquals(3, canvas.world);
        assertEquals(1, canvas.stage);
        assertEquals(5, canvas.lives);
    }
}
