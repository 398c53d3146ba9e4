/*
 * Walks from the menu into the story screen, mode 101. SOFT_RIGHT skips straight to play mode 3 on
 * level 0, with its six-row wave table and boss mode 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryTest {
    @Test
    public void skipKeyLoadsLevelOne() throws Exception {
        Phone p = Phone.start().hold().toMenu().toStory(0, 0);
        assertEquals(101, p.i("gameMode"));
        // /juqing.png
        assertEquals(0x230f23, Phone.rgb(p.frame(), 120, 160));
        p.press(Phone.SOFT_RIGHT);
        assertEquals(3, p.i("gameMode"));
        assertEquals(0, p.i("levelIndex"));
        assertEquals(6, ((int[][]) p.get("waveTable")).length);
        assertEquals(1, ((BossController) p.get("boss")).mode);
    }
}
