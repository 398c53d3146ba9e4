/*
 * With no key pressed, the story screen still shows at frame 290 and has switched to play mode 3
 * by frame 310.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryTimeoutTest {
    @Test
    public void storyLoadsLevelOneAfter300Frames() throws Exception {
        Phone p = Phone.start().hold().toMenu().toStory(0, 0);
        p.tick(290);
        assertEquals(101, p.i("gameMode"));
        p.tick(20);
        assertEquals(3, p.i("gameMode"));
        assertEquals(6, ((int[][]) p.get("waveTable")).length);
    }
}
