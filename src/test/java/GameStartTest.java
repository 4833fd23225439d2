/*
 * Logs each change of state from launch and expects exactly splash -2, loading bar -1, then title
 * 0 within 15 seconds, and checks that the loaded text has a non-empty explain.show entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GameStartTest {

    @Test
    public void reachesTheTitleThroughSplashAndLoadingBar() throws Exception {
        final GameCanvas canvas = Phone.start();
        final List<Byte> seen = new ArrayList<Byte>();
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                byte state = canvas.state;
                if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
                    seen.add(state);
                }
                return state == 0;
            }
        }, 15000));
        assertEquals("[-2, -1, 0]", seen.toString());
        assertTrue(canvas.strings.getText("explain.show").length() > 0);
    }
}
