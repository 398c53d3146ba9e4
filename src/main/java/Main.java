/*
 * Runs the game as a MIDlet: it shows the canvas and drives it from one background thread that
 * calls reset while the static suspended flag is set and tick otherwise. pauseApp and any later
 * startApp only pass hide and show notices to the canvas. Setting the public stopped flag ends the
 * loop, after which run calls notifyDestroyed and then destroyApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable {
    private Display display = null;
    private GameCanvas canvas = null;
    public boolean stopped = false;
    private Thread thread = null;
    public static boolean suspended = false;

    public Main() {
        canvas = new GameCanvas(this);
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        display.setCurrent(canvas);
        // startApp is called again after each pause, so the null check keeps a second loop thread
        // from starting.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        } else {
            canvas.showNotify();
        }
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {}

    /**
     * Each pass runs reset or tick, then sleeps for the rest of canvas.frameDelay milliseconds. For
     * example, frameDelay 50 with 30 ms of work sleeps 20 ms. Setting stopped ends the loop.
     */
    public void run() {
        long before, elapsed;
        before = System.currentTimeMillis();
        while (!stopped) {
            if (suspended) {
                canvas.reset();
            } else {
                canvas.tick();
            }
            elapsed = System.currentTimeMillis() - before;
            if (elapsed < canvas.frameDelay) {
                try {
                    Thread.sleep(canvas.frameDelay - elapsed);
                } catch (Exception e) {}
            }
            before = System.currentTimeMillis();
        }
        notifyDestroyed();
        destroyApp(true);
    }
}
