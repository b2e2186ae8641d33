/*
 * MIDlet entry point: each startApp call builds a new GameCanvas bound to this MIDlet, makes it
 * the current display and starts it, while destroyApp drops the reference.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet {

    public GameCanvas canvas;

    public void pauseApp() { }

    public void startApp() throws MIDletStateChangeException {
        canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    public void destroyApp(boolean force) throws MIDletStateChangeException {
        canvas = null;
    }
}
