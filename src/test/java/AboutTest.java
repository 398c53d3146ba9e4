/*
 * Checks that the main menu entry four steps right of the first opens the about screen, menuScreen
 * 8, and that the right soft key returns to menuScreen 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest {
    @Test
    public void aboutOpensAndBackReturns() throws Exception {
        Phone p = Phone.start().hold().toMenu();
        p.choose(4);
        assertEquals(8, p.i("menuScreen"));
        // /about.png
        assertEquals(0x3c3c78, Phone.rgb(p.frame(), 120, 160));
        p.press(Phone.SOFT_RIGHT);
        assertEquals(0, p.i("menuScreen"));
    }
}
