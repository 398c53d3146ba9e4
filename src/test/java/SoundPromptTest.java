/*
 * The left soft key on the sound prompt moves to game mode 0 with music unmuted and seven images
 * loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SoundPromptTest {
    @Test
    public void leftSoftKeyStartsWithMusicAndOpensTheLogo() throws Exception {
        Phone p = Phone.start().hold();
        p.press(Phone.SOFT_LEFT);
        assertEquals(0, p.i("gameMode"));
        assertFalse(((SoundPlayer) p.get("music")).muted);
        assertEquals(7, ((Image[]) p.get("images")).length);
    }
}
