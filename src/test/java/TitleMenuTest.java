/*
 * Drives the title screen and menu through the Phone helper, which starts the game, presses keys
 * and waits on the canvas; each step is checked against GameCanvas fields. The last two tests use
 * RmsStringStore alone, each under its own record name, so a first read sees nothing the game
 * saved under "fury".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.UTFDataFormatException;

import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;

import org.junit.Test;

import com.zalranor.mid.RMS.RmsStringStore;

public class TitleMenuTest {

    @Test
    public void titleBobsTogglesSoundAndOpensTheMenu() throws Exception {
        final GameCanvas canvas = Phone.start();
        Phone.await(canvas, 0);
        final int first = canvas.musicIconY;
        // The icon must move within two seconds, and where it then stands must lie between 86 and
        // 92.
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.musicIconY != first;
            }
        }, 2000));
        assertTrue(canvas.musicIconY >= 86 && canvas.musicIconY <= 92);
        boolean sound = canvas.soundOn;
        Phone.press(canvas, Phone.LEFT);
        assertEquals(!sound, canvas.soundOn);
        Phone.press(canvas, Phone.RIGHT);
        assertEquals(sound, canvas.soundOn);
        // LEFT and RIGHT each flip the setting, so the pair restores it; when sound began off, one
        // more RIGHT turns it on, which lets the later check expect the player STARTED.
        if (!sound) {
            Phone.press(canvas, Phone.RIGHT);
        }
        Phone.press(canvas, Phone.SOFT_LEFT);
        Phone.await(canvas, 1);
        assertEquals(Player.STARTED, canvas.sound.player.getState());
        assertNull(canvas.splashImage);
    }

    @Test
    public void menuWrapsAndTheBandFollowsTheEntry() throws Exception {
        GameCanvas canvas = Phone.menuAt(0);
        // LEFT from the first entry wraps to the last, index 4, and RIGHT wraps back to 0.
        Phone.press(canvas, Phone.LEFT);
        assertEquals(4, canvas.menuIndex);
        assertEquals(5, canvas.menuBand);
        Phone.press(canvas, Phone.RIGHT);
        assertEquals(0, canvas.menuIndex);
        assertEquals(0, canvas.menuBand);
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.RIGHT);
        // Bands are not indices: index 0 has band 0, index 2, the sound entry, has band 2 with
        // sound on or 3 with it off, index 3 has band 4 and index 4 has band 5.
        assertEquals(canvas.soundOn ? 2 : 3, canvas.menuBand);
        Phone.press(canvas, Phone.RIGHT);
        assertEquals(4, canvas.menuBand);
        // The arrow's wobble byte must change within a second while no key is held.
        final byte wobble = canvas.arrowWobble;
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.arrowWobble != wobble;
            }
        }, 1000));
    }

    @Test
    public void soundEntryTogglesSoundAndItsBand() throws Exception {
        GameCanvas canvas = Phone.menuAt(2);
        boolean sound = canvas.soundOn;
        Phone.press(canvas, Phone.FIRE);
        assertEquals(!sound, canvas.soundOn);
        // With sound off the player is left PREFETCHED and with it on it is STARTED, and the band
        // moves between 3 and 2 along with it.
        assertEquals(sound ? 3 : 2, canvas.menuBand);
        assertEquals(sound ? Player.PREFETCHED : Player.STARTED, canvas.sound.player.getState());
        Phone.press(canvas, Phone.FIRE);
        assertEquals(sound, canvas.soundOn);
        assertEquals(1, canvas.state);
    }

    @Test
    public void helpScrollsWithinItsPagesAndGoesBack() throws Exception {
        GameCanvas canvas = Phone.menuAt(3);
        Phone.press(canvas, Phone.FIRE);
        Phone.await(canvas, 8);
        // The scroll cannot pass lineCount - 6, so with ten lines it stops at 4 and one UP then
        // gives 3.
        assertTrue(canvas.lineCount > 6);
        Phone.press(canvas, Phone.UP);
        assertEquals(0, canvas.textScroll);
        for (int i = 0; i < canvas.lineCount + 3; i++) {
            Phone.press(canvas, Phone.DOWN);
        }
        assertEquals(canvas.lineCount - 6, canvas.textScroll);
        Phone.press(canvas, Phone.UP);
        assertEquals(canvas.lineCount - 7, canvas.textScroll);
        Phone.press(canvas, Phone.SOFT_RIGHT);
        Phone.await(canvas, 1);
        assertEquals(0, canvas.textScroll);
    }

    @Test
    public void savedRecordIsEmptyAtFirstThenReadBack() throws Exception {
        RmsStringStore store = new RmsStringStore();
        assertEquals("", store.getString("fury-empty", 1));
        assertEquals(1, store.addString("fury-empty", "1213"));
        assertEquals("1213", store.getString("fury-empty", 1));
    }

    @Test
    public void failedWritesFailAndKeepTheRecord() throws Exception {
        RmsStringStore store = new RmsStringStore();
        int id = store.addString("fury-writes", "1213");
        // writeUTF takes at most 65535 bytes.
        String tooLong = new String(new char[70000]);
        // A failed add reports 0, while updateString throws: UTFDataFormatException for the
        // oversized text and InvalidRecordIDException for an id with no record.
        assertEquals(0, store.addString("fury-writes", tooLong));
        try {
            store.updateString("fury-writes", id, tooLong);
            fail();
        } catch (UTFDataFormatException expected) {
        }
        try {
            store.updateString("fury-writes", id + 5, "1321");
            fail();
        } catch (InvalidRecordIDException expected) {
        }
        // Neither failure changed the stored text, and reading the next id gives an empty string,
        // not an exception.
        assertEquals("1213", store.getString("fury-writes", id));
        assertEquals("", store.getString("fury-writes", id + 1));
    }
}
