import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WindowSpanTest {

    // Holds the key until the player's street column changes, and gives the first new column.
    private static int step(final GameCanvas canvas, int key) throws InterruptedException {
        final int start = canvas.scrollTiles + canvas.playerCol;
        final int[] moved = {start};
        canvas.keyPressed(key);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                moved[0] = canvas.scrollTiles + canvas.playerCol;
                return moved[0] != start;
            }
        }, 2000);
        canvas.keyReleased(key);
        return moved[0];
    }

    @Test
    public void upstairsThePlayerWalksStepByStepInsideTheSecondWindowSpan() throws Exception {
        Phone.continueFrom("1213");
        GameCanvas canvas = Phone.quiet();
        assertEquals(3, canvas.stage);
        // World 1's second window span is street columns 66 to 74; the player is 3 columns wide.
        canvas.playerRow = 8;
        canvas.scrollTiles = 58;
        canvas.playerCol = 9;
        assertEquals(68, step(canvas, Phone.RIGHT));
        canvas.scrollTiles = 58;
        canvas.playerCol = 12;
        canvas.facingLeft = true;
        assertEquals(69, step(canvas, Phone.LEFT));
        // From the span's right end as well.
        canvas.scrollTiles = 58;
        canvas.playerCol = 13;
        assertEquals(70, step(canvas, Phone.LEFT));
    }
}
