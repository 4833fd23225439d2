/*
 * Checks that drawSprite shows a unit facing right with exactly the frames it shows facing left.
 * Every sprite strip is swapped for a synthetic image whose 12-pixel columns each have a distinct
 * colour. The set of colours covering more than 20 screen pixels then names the frames drawn,
 * whatever their position or mirroring.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MirroredUnitTest {

    /**
     * Counts the strips made, so each one gets its own red value.
     */
    private static int strips;

    // A sprite strip of 12-pixel columns, each column one colour of its own.
    private static Image strip(int columns) {
        int[] rgb = new int[columns * 12 * 20];
        strips++;
        for (int i = 0; i < rgb.length; i++) {
            // Alpha ff, red the strip's serial, green the column index, blue 0x55: in the third
            // strip made, with two columns, i = 13 lies in column 13 % 24 / 12 = 1, giving
            // 0xff030155.
            rgb[i] = 0xff000000 | strips << 16 | (i % (columns * 12)) / 12 << 8 | 0x55;
        }
        return Image.createRGBImage(rgb, columns * 12, 20, false);
    }

    private static TreeSet<Integer> colours(GameCanvas canvas, Method draw) throws Exception {
        Image screen = Image.createImage(canvas.screenWidth, canvas.screenHeight);
        // A fresh offscreen image per call, so nothing from the previous draw is counted.
        draw.invoke(canvas, screen.getGraphics(), (byte) 0);
        int[] rgb = new int[canvas.screenWidth * canvas.screenHeight];
        screen.getRGB(rgb, 0, canvas.screenWidth, 0, 0, canvas.screenWidth, canvas.screenHeight);
        TreeMap<Integer, Integer> counts = new TreeMap<Integer, Integer>();
        for (int pixel : rgb) {
            counts.put(pixel, counts.containsKey(pixel) ? counts.get(pixel) + 1 : 1);
        }
        // MicroEmulator draws a right-anchored region one pixel right of the anchor, which shows
        // a one-pixel sliver, 20 pixels, of the next column: only wider areas count.
        TreeSet<Integer> seen = new TreeSet<Integer>();
        for (int colour : counts.keySet()) {
            if (counts.get(colour) > 20) {
                seen.add(colour);
            }
        }
        return seen;
    }

    // Facing right, a unit is its facing-left sheet mirrored: the same frames show, whatever its
    // state, type and frame counters.
    @Test
    public void facingRightShowsTheSameFramesAsFacingLeft() throws Exception {
        GameCanvas canvas = Phone.play();
        // The test pauses first, state 6, then sets enemy 0's fields by hand before each draw.
        Phone.press(canvas, Phone.SOFT_LEFT);
        assertEquals(6, canvas.state);
        for (int type = 0; type < 8; type++) {
            canvas.npcStopImages[type] = strip(2);
            canvas.npcMoveImages[type] = strip(4);
            // Fight and hurt strips differ in frame count by type: type 3 gets 3 and 3 frames,
            // type 5 gets 2 and 4.
            canvas.npcFightImages[type] = strip(type == 1 || type == 5 ? 2 : type == 3 || type == 6 ? 3 : 1);
            canvas.npcHurtImages[type] = strip(type == 3 ? 3 : type == 5 || type == 6 ? 4 : 2);
        }
        canvas.digitImage = strip(4);
        Image[][] pieces = {canvas.fireImages, canvas.npc4FireImages, canvas.bossFireImages, canvas.lightImages, canvas.laserImages};
        for (Image[] images : pieces) {
            for (int i = 0; i < images.length; i++) {
                images[i] = strip(1);
            }
        }
        // drawSprite is private, so it is called through reflection.
        Method draw = GameCanvas.class.getDeclaredMethod("drawSprite", Graphics.class, byte.class);
        draw.setAccessible(true);
        Enemy unit = canvas.enemies[0];
        unit.removed = unit.invisible = unit.invulnerable = false;
        unit.x = 80;
        unit.y = 150;
        unit.width = 3;
        // 4 states, 8 types, 10 frames and 3 counter values give 960 cases, each drawn once per
        // facing.
        for (byte state : new byte[] {1, 2, 3, 7}) {
            for (byte type = 0; type < 8; type++) {
                for (byte frame = 0; frame < 10; frame++) {
                    for (byte k = 0; k < 3; k++) {
                        // Slot 0 of the shared animation counters and the stagger frames of types
                        // 3 and 5 all take the value k.
                        canvas.npcIdleFrames[0] = canvas.npcWalkFrames[0] = canvas.npcAttackFrames[0] = k;
                        canvas.type3StaggerFrame = canvas.type5StaggerFrame = k;
                        unit.state = state;
                        unit.type = type;
                        unit.frame = frame;
                        unit.facingLeft = true;
                        TreeSet<Integer> left = colours(canvas, draw);
                        unit.facingLeft = false;
                        assertEquals("state " + state + " type " + type + " frame " + frame + " counter " + k, left, colours(canvas, draw));
                    }
                }
            }
        }
    }
}
