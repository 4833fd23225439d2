import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.zalranor.mid.RMS.RmsStringStore;

public class GameMidlet extends MIDlet {

	Display display;

    GameCanvas canvas;

    RmsStringStore recordStore;

    static GameMidlet instance;

    public void createGame() {
        this.display = Display.getDisplay(this);
        this.canvas = new GameCanvas(this.display);
        this.recordStore = new RmsStringStore();
        instance = this;
    }

    public void showGame() { this.display.setCurrent(this.canvas); }

    @Override
	public void startApp() {
		new GameLoader(this);
	}

	@Override
	public void pauseApp() {

	}

	@Override
	public void destroyApp(boolean unconditional) {

	}

    /**
     * Ends the MIDlet through the instance that createGame set. It clears instance afterwards, so
     * quit can run only once after each createGame.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
