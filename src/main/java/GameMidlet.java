/*
 * Entry MIDlet that stores itself in a static field when constructed and shows one BattleCanvas,
 * built on the first startApp and reused after that.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    private BattleCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // MIDP calls startApp again when a paused MIDlet resumes, so the canvas is built only once
        // and then just shown again.
        if (this.canvas == null) {
            this.canvas = new BattleCanvas(this);
        }

        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
