/*
 * Opens menu entry 3, the sound screen, and checks that each FIRE press flips the music's mute
 * flag and redraws the screen. The second press unmutes and leaves the player in state 0.
 * SOFT_RIGHT returns to menu screen 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SoundOptionTest {
    @Test
    public void soundOptionTogglesMusicAndItsLabel() throws Exception {
        Phone p = Phone.start().hold().toMenu();
        p.choose(3);
        assertEquals(2, p.i("menuScreen"));
        SoundPlayer music = (SoundPlayer) p.get("music");
        assertEquals(0, music.isMuted());
        int[] on = pixels(p.frame());
        p.press(Phone.FIRE);
        assertEquals(1, music.isMuted());
        int[] off = pixels(p.frame());
        assertFalse(Arrays.equals(on, off));
        p.press(Phone.FIRE);
        assertEquals(0, music.isMuted());
        assertEquals(0, music.state);
        p.tick(10);
        p.press(Phone.SOFT_RIGHT);
        assertEquals(0, p.i("menuScreen"));
    }

    /**
     * Copies the whole 240x320 frame into one array so two frames can be compared value by value.
     */
    private static int[] pixels(Image image) {
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }
}
