/*
 * A fresh start lands in game mode 100, the sound prompt, and the check samples one pixel of that
 * image.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void midletStartsOnTheSoundPrompt() throws Exception {
        Phone p = Phone.start().hold();
        assertEquals(100, p.i("gameMode"));
        // /logo/shengyin_logo.png, the sound prompt
        assertEquals(0x001e3c, Phone.rgb(p.frame(), 120, 100));
    }
}
