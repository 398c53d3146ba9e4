/*
 * Checks that RIGHT and LEFT move the menu index over six entries, wrapping at both ends.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void leftAndRightMoveOverTheEntriesAndWrap() throws Exception {
        Phone p = Phone.start().hold().toMenu();
        assertEquals(0, p.i("menuIndex"));
        for (int item = 1; item <= 6; item++) {
            p.press(Phone.RIGHT);
            // The sixth RIGHT press wraps from 5 back to 0, and LEFT from 0 wraps to 5.
            assertEquals(item % 6, p.i("menuIndex"));
        }
        p.press(Phone.LEFT);
        assertEquals(5, p.i("menuIndex"));
        p.press(Phone.LEFT);
        assertEquals(4, p.i("menuIndex"));
    }
}
