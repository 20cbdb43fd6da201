/*
 * The MIDlet entry point: the constructor publishes the instance so static getInstance and vibrate
 * can reach its Display, and startApp builds the Engine canvas once and shows it on every start or
 * resume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class M extends MIDlet {

    public static M mInstance;

    private Engine canvas;

    public M() {
        mInstance = this;
    }

    public static M getInstance() {
        return mInstance;
    }

    public static void vibrate(int ms) {
        Display.getDisplay(mInstance).vibrate(ms);
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new Engine();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
