/*
 * Checks that, after the sound prompt, the logo sequence reaches the main menu without further
 * keys. The menu has four images loaded and the title picture behind it.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LogoTest {
    @Test
    public void logoHandsOverToTheMenuByItself() throws Exception {
        Phone p = Phone.start().hold();
        // The left soft key answers the sound prompt with music on.
        p.press(Phone.SOFT_LEFT);
        p.tickUntil("gameMode", 1, 600);
        p.tick(2);
        assertEquals(0, p.i("menuScreen"));
        assertEquals(4, ((Image[]) p.get("images")).length);
        // /start_title.png behind the menu
        assertEquals(0x140a28, Phone.rgb(p.frame(), 120, 100));
    }
}
