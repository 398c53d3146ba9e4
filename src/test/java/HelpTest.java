/*
 * Checks the help screen, menuScreen 1: UP and DOWN scroll helpScroll between an upper bound of 10
 * and a lower bound set by the text length. The right soft key returns to the menu.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpOpensScrollsWithinItsBoundsAndReturns() throws Exception {
        Phone p = Phone.start().hold().toMenu();
        p.choose(2);
        assertEquals(1, p.i("menuScreen"));
        // /help.png
        assertEquals(0x1e1e32, Phone.rgb(p.frame(), 120, 160));
        // The lowest scroll is 290 minus the line count times charWidth. For example, 40 lines of
        // width 10 give -110.
        int lowest = 290 - ((Vector) p.get("helpLines")).size() * p.i("charWidth");
        p.press(Phone.DOWN);
        // A single DOWN press already lands at the lower bound, or at 0 if the text is short.
        assertEquals(Math.max(0, lowest), p.i("helpScroll"));
        for (int i = 0; i < 100; i++) {
            p.press(Phone.DOWN);
        }
        assertEquals(lowest, p.i("helpScroll"));
        for (int i = 0; i < 100; i++) {
            p.press(Phone.UP);
        }
        // Scrolling up stops at 10, the top margin.
        assertEquals(10, p.i("helpScroll"));
        p.press(Phone.SOFT_RIGHT);
        assertEquals(0, p.i("menuScreen"));
    }
}
