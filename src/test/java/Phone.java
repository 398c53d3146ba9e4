import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet Main in MicroEmulator's headless mode, as the phone does, and drives its
 * canvas with MIDP key codes. Once held, Main's loop sleeps and the test calls tick() itself.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final Main midlet;
    final GameCanvas canvas;

    private Phone(Main midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** Starts the MIDlet and waits until its canvas is on the display. */
    static Phone start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        for (int i = 0; i < 400; i++) {
            Object m = MIDletBridge.getCurrentMIDlet();
            if (m instanceof Main && Display.getDisplay((Main) m).getCurrent() instanceof GameCanvas) {
                return new Phone((Main) m, (GameCanvas) Display.getDisplay((Main) m).getCurrent());
            }
            Thread.sleep(25);
        }
        throw new AssertionError("the MIDlet did not show its canvas");
    }

    /** Holds Main's loop: it sleeps canvas.frameDelay ms a frame, so the test ticks from now on. */
    Phone hold() throws InterruptedException {
        canvas.frameDelay = Integer.MAX_VALUE;
        Thread.sleep(300);
        return this;
    }

    /** Lets Main's loop run again at 50 ms a frame. */
    void release() {
        canvas.frameDelay = 50;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("Main") && e.getMethodName().equals("run")) {
                    t.interrupt();
                }
            }
        }
    }

    void tick(int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.tick();
        }
    }

    /** Presses a key for one frame and lets go, with a spare frame for a reload it asks for. */
    void press(int key) {
        canvas.keyPressed(key);
        canvas.tick();
        canvas.keyReleased(key);
        canvas.tick();
        canvas.tick();
    }

    /** Ticks until the named int field equals the value; fails after the given frames. */
    void tickUntil(String field, int value, int frames) {
        for (int i = 0; i < frames && i(field) != value; i++) {
            canvas.tick();
        }
        if (i(field) != value) {
            throw new AssertionError(field + " is " + i(field) + ", not " + value + ", after " + frames + " frames");
        }
    }

    /** Sound prompt with music on, then the logo, up to the main menu. */
    Phone toMenu() {
        press(SOFT_LEFT);
        tickUntil("gameMode", 1, 600);
        tick(2);
        return this;
    }

    /** On the main menu: steps right to the entry and confirms it. */
    void choose(int item) {
        for (int i = 0; i < item; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** From the menu: difficulty (0 to 2 steps right), fighter (0 to 3 steps right), the story. */
    Phone toStory(int difficultySteps, int fighterSteps) {
        press(FIRE);
        for (int i = 0; i < difficultySteps; i++) {
            press(RIGHT);
        }
        press(FIRE);
        tick(2);
        for (int i = 0; i < fighterSteps; i++) {
            press(RIGHT);
        }
        press(FIRE);
        return this;
    }

    /** As toStory, with the story skipped. */
    Phone toLevel(int difficultySteps, int fighterSteps) {
        toStory(difficultySteps, fighterSteps);
        press(SOFT_RIGHT);
        tick(2);
        return this;
    }

    /** Frames in level play until the fighter is under control (screenState 1). */
    Phone toPlay() {
        tickUntil("screenState", 1, 400);
        return this;
    }

    /** Plays the first level through its wave and boss into the shop. */
    Phone toShop() {
        toPlay();
        playUntil(4, 5000);
        tickUntil("gameMode", 4, 200);
        tick(1);
        return this;
    }

    /**
     * Plays the current level until the screen state is reached: each frame the fighter steers
     * under the boss once it is out, else under the first enemy, or to a low drop, and fires
     * automatically.
     */
    void playUntil(int screenState, int frames) {
        for (int i = 0; i < frames && i("screenState") != screenState; i++) {
            play(1);
        }
        steer(0);
        if (i("screenState") != screenState) {
            throw new AssertionError("screenState is " + i("screenState") + ", not " + screenState);
        }
    }

    /** Plays the given frames as playUntil does. */
    void play(int frames) {
        for (int i = 0; i < frames; i++) {
            int targetX = 120;
            int targetY = 290;
            BossController boss = (BossController) get("boss");
            Vector enemies = (Vector) get("enemies");
            Vector drops = (Vector) get("drops");
            if (drops != null && drops.size() > 0 && ((int[]) drops.elementAt(0))[2] > 200) {
                targetX = ((int[]) drops.elementAt(0))[1];
                targetY = ((int[]) drops.elementAt(0))[2];
            } else if (i("screenState") >= 2 && boss != null && boss.alive) {
                targetX = boss.posX;
            } else if (enemies != null && enemies.size() > 0) {
                targetX = ((int[]) enemies.elementAt(0))[1] >> 8;
            }
            BossController fighter = canvas.fighter;
            int key = 0;
            if (fighter.posX < targetX - 3) {
                key = RIGHT;
            } else if (fighter.posX > targetX + 3) {
                key = LEFT;
            } else if (fighter.posY < targetY - 3) {
                key = DOWN;
            } else if (fighter.posY > targetY + 3) {
                key = UP;
            }
            steer(key);
            canvas.tick();
        }
    }

    private int held;

    /** Holds one direction key, 0 for none. */
    void steer(int key) {
        if (key != held) {
            if (held != 0) {
                canvas.keyReleased(held);
            }
            if (key != 0) {
                canvas.keyPressed(key);
            }
            held = key;
        }
    }

    /** What the canvas paints now. */
    Image frame() {
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        return image;
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    Object get(String field) {
        try {
            Field f = GameCanvas.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    int i(String field) {
        return ((Number) get(field)).intValue();
    }

    boolean is(String field) {
        return ((Boolean) get(field)).booleanValue();
    }

    void set(String field, Object value) {
        try {
            Field f = GameCanvas.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(canvas, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
