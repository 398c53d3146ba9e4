/*
 * Lets Main's own loop run, pauses the MIDlet through the emulator's pauseApp, and checks that the
 * game freezes on a black paused screen. A left soft key press resumes it, after which waveTick
 * advances again and the in-game pause flag is off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InterruptionTest {
    @Test
    public void hideNotifyPausesAndLeftSoftKeyResumes() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toPlay();
        // release wakes Main's loop at 50 ms a frame, so waveTick advances in real time from here.
        p.release();
        Thread.sleep(300);
        MIDletBridge.getMIDletAccess(p.midlet).pauseApp();
        assertTrue(Main.suspended);
        Thread.sleep(200);
        // waveTick stands in for game progress. It must not change over 500 ms while suspended.
        int shots = p.i("waveTick");
        Thread.sleep(500);
        assertEquals(shots, p.i("waveTick"));
        // the paused screen: black with its label
        assertEquals(0, Phone.rgb(p.frame(), 120, 100));
        p.canvas.keyPressed(Phone.SOFT_LEFT);
        p.canvas.keyReleased(Phone.SOFT_LEFT);
        assertFalse(Main.suspended);
        Thread.sleep(500);
        // At 50 ms a frame, 500 ms should give about ten frames, so more than three confirms the
        // loop is running.
        assertTrue(p.i("waveTick") > shots + 3);
        assertFalse(p.is("paused"));
    }
}
