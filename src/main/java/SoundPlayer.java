/*
 * Wraps one MMAPI Player built from a MIDI resource. load opens the stream and creates the player;
 * play realizes, prefetches, sets the loop count and starts it; stop halts it; and release stops
 * and closes the player and the stream. Failures are printed, not thrown.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

	public InputStream stream = null;

	public Player player = null;

	public String contentType = "audio/midi";

	public final void load(String name) {

		try {
			this.stream = getClass().getResourceAsStream(name);
			this.player = Manager.createPlayer(stream, this.contentType);
		} catch (Exception e) {
			System.out.println("init sound err");
			e.printStackTrace();
		}
	}

	public final void release() {
		try {
            if (stream != null) {
                player.stop();
                player.close();
                stream.close();
                stream = null;
            }
        } catch (Exception e) {
			System.out.println("destory sound err");
			e.printStackTrace();
		}
	}

	public final void stop() {
		try {
			this.player.stop();
		} catch (Exception e) {}
	}

	/**
	 * loopCount goes to Player.setLoopCount, where -1 repeats forever and 0 is rejected with an
	 * exception.
	 */
	public final void play(int loopCount) {

		try {
			this.player.realize();
			this.player.prefetch();
			this.player.setLoopCount(loopCount);
			this.player.start();
		} catch (Exception e) {
			System.out.println("play sound err");
			e.printStackTrace();
		}
	}
}
