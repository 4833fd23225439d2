import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import com.zalranor.mid.RMS.RmsStringStore;

/**
 * Starts GameMidlet once per test run in MicroEmulator's headless phone, as the README's headless
 * command does, and waits on the game's own fields.
 */
final class Phone {

    private static boolean started;

    static synchronized GameCanvas start() throws InterruptedException {
        if (!started) {
            started = true;
            Thread host = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
                }
            });
            host.setDaemon(true);
            host.start();
        }
        waitFor(new Condition() {
            public boolean holds() {
                return GameMidlet.instance != null && GameMidlet.instance.canvas != null;
            }
        }, 20000);
        return GameMidlet.instance.canvas;
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static void press(GameCanvas canvas, int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    // Waits for the canvas to reach the state, failing the test after ten seconds.
    static void await(final GameCanvas canvas, final int state) throws InterruptedException {
        if (!waitFor(new Condition() {
            public boolean holds() {
                return canvas.state == state;
            }
        }, 10000)) {
            throw new AssertionError("state " + canvas.state + ", not " + state);
        }
    }

    // The tile grid of the stage being played.
    static byte[][] grid(GameCanvas canvas) {
        return canvas.map.tiles[canvas.world - 1][canvas.stage - 1];
    }

    // Saves the record during the splash, as an earlier run would have, then continues from it.
    static GameCanvas continueFrom(String record) throws Exception {
        start();
        new RmsStringStore().addString("fury", record);
        GameCanvas canvas = menuAt(1);
        press(canvas, FIRE);
        await(canvas, 2);
        return canvas;
    }

    // From the title or the menu to the menu with the given entry chosen, by keys.
    static GameCanvas menuAt(int entry) throws InterruptedException {
        final GameCanvas canvas = start();
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.state >= 0;
            }
        }, 10000);
        if (canvas.state == 0) {
            press(canvas, FIRE);
        }
        await(canvas, 1);
        while (canvas.menuIndex != entry) {
            press(canvas, RIGHT);
        }
        return canvas;
    }

    static void hold(GameCanvas canvas, int key, long millis) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(millis);
        canvas.keyReleased(key);
    }

    // New game from the menu, unless already playing, then fire through the opening dialogue.
    static GameCanvas play() throws InterruptedException {
        GameCanvas canvas = start();
        if (canvas.state != 2) {
            canvas = menuAt(0);
            press(canvas, FIRE);
            await(canvas, 2);
        }
        while (canvas.inDialogue) {
            press(canvas, FIRE);
            Thread.sleep(60);
        }
        return canvas;
    }

    // The wave cleared and the street empty around the player, standing at column 5, row 14.
    static GameCanvas quiet() throws InterruptedException {
        GameCanvas canvas = play();
        canvas.npcsLeft = 0;
        canvas.waveActive = false;
        for (int i = 0; i < canvas.enemies.length; i++) {
            if (canvas.enemies[i] != null) {
                canvas.enemies[i].removed = true;
            }
        }
        Thread.sleep(150);
        canvas.hurt = canvas.knockedDown = canvas.recovering = canvas.graceActive = false;
        canvas.vaulting = canvas.dashing = canvas.hazardActive = canvas.barActive = canvas.throwing = false;
        canvas.facingLeft = false;
        canvas.direction = 1;
        canvas.playerCol = 5;
        canvas.playerRow = 14;
        canvas.health = canvas.maxPoints;
        byte[][] grid = grid(canvas);
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                grid[row][col] = 0;
            }
        }
        return canvas;
    }

    // Scrolls on to the stage's last wave (wave 4), from a cleared fourth wave.
    static GameCanvas lastWave() throws InterruptedException {
        final GameCanvas canvas = quiet();
        canvas.wave = 3;
        canvas.waveStart = (byte) (canvas.waveSizes[0] + canvas.waveSizes[1] + canvas.waveSizes[2]);
        canvas.scrollTiles = 4 * canvas.waveSpacing - 1;
        canvas.keyPressed(RIGHT);
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.waveActive;
            }
        }, 2000);
        canvas.keyReleased(RIGHT);
        // The spawn goes on after waveActive is set; on stage 3 it swaps in the boss music.
        Thread.sleep(500);
        return canvas;
    }

    // Fires through the dialogue pages, counting them.
    static int turnPages(GameCanvas canvas) throws InterruptedException {
        int pages = 0;
        while (canvas.inDialogue && canvas.state == 2) {
            press(canvas, FIRE);
            pages++;
            Thread.sleep(60);
        }
        return pages;
    }

    // Weakens the wave's enemies and fells them with the bar special.
    static void clearWave(final GameCanvas canvas) throws InterruptedException {
        for (int i = 0; i < canvas.waveSizes[canvas.wave]; i++) {
            canvas.enemies[i].hp = 3;
        }
        canvas.power = canvas.maxPoints;
        canvas.goFlash = false;
        press(canvas, Canvas.KEY_POUND);
        // The last felled enemy ends the wave and starts the GO flash.
        if (!waitFor(new Condition() {
            public boolean holds() {
                return canvas.goFlash;
            }
        }, 5000)) {
            StringBuilder left = new StringBuilder();
            for (int i = 0; i < canvas.waveSizes[canvas.wave]; i++) {
                Enemy e = canvas.enemies[i];
                left.append(" ").append(e.state).append("/").append(e.hp).append("@").append(e.x).append(",").append(e.y).append(e.removed ? "R" : "");
            }
            throw new AssertionError("wave not cleared: " + canvas.npcsLeft + " left" + left);
        }
    }

    interface Condition {
        boolean holds();
    }

    static boolean waitFor(Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }
}
