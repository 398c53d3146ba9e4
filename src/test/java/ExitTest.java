/*
 * Checks the quit path from the main menu. The first dialog, type 1, returns to the menu on the
 * right soft key, and on the left soft key opens a second dialog, type 2, whose right soft key
 * stops the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void quitDialogThenSecondDialogStopsTheMidlet() throws Exception {
        Phone p = Phone.start().hold().toMenu();
        // LEFT from the first entry wraps to the last of the six entries, which is quit.
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        assertEquals(1, p.i("dialogType"));
        // /logo/tuichu.png
        assertEquals(0x961e1e, Phone.rgb(p.frame(), 120, 160));
        // "no" goes back to the menu
        p.press(Phone.SOFT_RIGHT);
        assertEquals(0, p.i("dialogType"));
        p.press(Phone.FIRE);
        // The left soft key accepts the first dialog and moves on to the second, not straight to
        // exiting.
        p.press(Phone.SOFT_LEFT);
        assertEquals(2, p.i("dialogType"));
        // /logo/youxi.png
        assertEquals(0x005a96, Phone.rgb(p.frame(), 120, 160));
        assertFalse(p.midlet.stopped);
        // In the second dialog the right soft key is the one that ends the MIDlet.
        p.press(Phone.SOFT_RIGHT);
        assertTrue(p.midlet.stopped);
    }
}
