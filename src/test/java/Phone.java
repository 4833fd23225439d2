import org.microemu.app.Headless;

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
