/*
 * Reaches world 2, continuing from the save "1321" unless the game already starts there, and
 * checks its rain animation and a switch block that breaks once punched.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


public class WorldTwoTest {

    // Continues a saved game at world 2 stage 1, where it rains and switch blocks stand.
    private static GameCanvas worldTwo() throws Exception {
        if (Phone.start().world != 2) {
            Phone.continueFrom("1321");
        }
        return Phone.quiet();
    }

    @Test
    public void itRainsInWorldTwo() throws Exception {
        final GameCanvas canvas = worldTwo();
        assertEquals(2, canvas.world);
        assertNotNull(canvas.rainImages[1]);
        final byte frame = canvas.rainFrame;
        // The rain frame must advance within two seconds.
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.rainFrame != frame;
            }
        }, 2000));
    }

    @Test
    public void punchedSwitchBlockBreaks() throws Exception {
        final GameCanvas canvas = worldTwo();
        // World 2 stage 1 has a type-11 block at row 11, column 30: scroll it to screen column 10.
        canvas.scrollTiles = 19;
        canvas.keyPressed(Phone.RIGHT);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.scrollTiles != 19;
            }
        }, 2000);
        canvas.keyReleased(Phone.RIGHT);
        // One step right moves the scroll from 19 to 20, putting the block's map column 30 at
        // screen column 10, since 30 - 20 = 10.
        assertEquals(20, canvas.scrollTiles);
        final byte[] block = canvas.map.objects[1][0][1];
        assertEquals(11, block[2]);
        final byte[] street = canvas.map.tiles[1][0][11];
        assertEquals(11, street[10]);
        // Three columns wide, the player at column 7 covers columns 7 to 9, just left of the
        // block.
        canvas.playerRow = 11;
        canvas.playerCol = 7;
        // Left hit with no punch on, the switch holds.
        canvas.punching = canvas.inRange = false;
        canvas.map.switches[0][0][0][3] = 1;
        // After 300 ms with no punch the block still holds type 11.
        Thread.sleep(300);
        assertEquals(11, block[0]);
        Phone.press(canvas, Phone.FIRE);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return block[0] == 0;
            }
        }, 2000));
        // After the punch, street columns 10 to 12 add up to 0.
        assertEquals(0, street[10] + street[11] + street[12]);
    }
}
