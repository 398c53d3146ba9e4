/*
 * The right soft key on the sound prompt moves to game mode 0 with music muted and seven images
 * loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SoundPromptMutedTest {
    @Test
    public void rightSoftKeyStartsMutedAndOpensTheLogo() throws Exception {
        Phone p = Phone.start().hold();
        p.press(Phone.SOFT_RIGHT);
        assertEquals(0, p.i("gameMode"));
        SoundPlayer music = (SoundPlayer) p.get("music");
        assertTrue(music.muted);
        assertEquals(7, ((Image[]) p.get("images")).length);
        // muted, the menu tune never starts
        p.tickUntil("gameMode", 1, 600);
        p.tick(5);
        // Once mode 1 is reached, the muted tune stays in state 3 and never starts.
        assertEquals(3, music.state);
    }
}
