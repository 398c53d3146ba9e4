/*
 * Checks that confirming the menu entry one step right stops the MIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesStopsTheMidlet() throws Exception {
        Phone p = Phone.start().hold().toMenu();
        p.press(Phone.RIGHT);
        assertFalse(p.midlet.stopped);
        p.press(Phone.FIRE);
        assertTrue(p.midlet.stopped);
    }
}
