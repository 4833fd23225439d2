/**
 * Starts the game for GameMidlet.startApp: builds the display, canvas and record store once, then
 * shows the canvas. A later startApp (after a pause) only shows the canvas again.
 */
public final class GameLoader {

    public GameLoader(GameMidlet midlet) {
        if (midlet.canvas == null) {
            midlet.createGame();
        }
        midlet.showGame();
    }
}
