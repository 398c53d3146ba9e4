/*
 * Checks the level intro, screenState 0: the fighter flies up 8 pixels a frame under the start
 * banner with level_start.mid. When play begins in screenState 1, it stands 15 pixels above its
 * lowest position and level_main.mid loops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelStartTest {
    @Test
    public void fighterFliesInThenPlayBeginsWithLevelMusic() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0);
        assertEquals(0, p.i("screenState"));
        BossController fighter = p.canvas.fighter;
        int y = fighter.posY;
        p.tick(1);
        assertEquals(y - 8, fighter.posY);
        // /start.png, the start banner
        assertEquals(0x00b4ff, Phone.rgb(p.frame(), 120, 160));
        assertEquals("/level_start.mid", ((SoundPlayer) p.get("music")).resourceName);
        p.tick(20);
        // After 21 frames at 8 a frame, the fighter has reached 213 or higher.
        assertTrue(fighter.posY <= 213);
        p.toPlay();
        // Play starts with the fighter 15 pixels above its bottom limit and no vertical speed left
        // over from the fly-in.
        assertEquals(320 - fighter.offsetY - 15, fighter.posY);
        assertEquals(0, fighter.speedY);
        SoundPlayer music = (SoundPlayer) p.get("music");
        assertEquals("/level_main.mid", music.resourceName);
        assertTrue(music.loop);
        p.tick(1);
        // After one frame of play the looping player reports state 0.
        assertEquals(0, music.state);
    }
}
