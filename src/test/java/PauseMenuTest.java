/*
 * Checks the pause menu opened by the left soft key during play: continue, help, sound and back to
 * the main menu. While paused, waveTick does not advance. Help and sound each open their own view,
 * whose right soft key returns straight to play. The main menu row asks for confirmation in
 * gameMode 6, where the right soft key declines back to play and the left soft key accepts, going
 * to gameMode 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {
    @Test
    public void pauseMenuContinueHelpSoundAndMainMenu() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toPlay();
        BossController fighter = p.canvas.fighter;
        p.press(Phone.SOFT_LEFT);
        assertTrue(p.is("paused"));
        // waveTick must stay the same over 20 paused frames, which shows the game is frozen.
        int shots = p.i("waveTick");
        p.tick(20);
        assertEquals(shots, p.i("waveTick"));
        // continue
        p.press(Phone.FIRE);
        assertFalse(p.is("paused"));
        // Continue unpauses during the press's own frames, so waveTick has already moved.
        assertTrue(p.i("waveTick") > shots);
        // help, over the game: /help.png
        open(p, 1);
        assertTrue(p.is("infoOpen"));
        assertEquals(0x1e1e32, Phone.rgb(p.frame(), 120, 160));
        p.press(Phone.SOFT_RIGHT);
        assertFalse(p.is("infoOpen"));
        assertFalse(p.is("paused"));
        // sound: the first confirm shows it, the next toggles
        open(p, 2);
        assertTrue(p.is("soundViewOpen"));
        SoundPlayer music = (SoundPlayer) p.get("music");
        // open's FIRE showed the sound view, so this FIRE and the next toggle mute on and then
        // off.
        p.press(Phone.FIRE);
        assertEquals(1, music.isMuted());
        p.press(Phone.FIRE);
        assertEquals(0, music.isMuted());
        p.press(Phone.SOFT_RIGHT);
        assertFalse(p.is("paused"));
        // back to the main menu, the fourth row, where down stops: no, then yes
        p.press(Phone.SOFT_LEFT);
        // Four DOWN presses stop at row 3 because the cursor does not wrap past the last row.
        for (int i = 0; i < 4; i++) {
            p.press(Phone.DOWN);
        }
        assertEquals(3, p.i("pauseCursor"));
        p.press(Phone.FIRE);
        assertEquals(6, p.i("gameMode"));
        // Declining returns to play, gameMode 3, with the pause cleared.
        p.press(Phone.SOFT_RIGHT);
        assertEquals(3, p.i("gameMode"));
        assertFalse(p.is("paused"));
        open(p, 3);
        // Accepting the confirmation leaves the level for the main menu, gameMode 1.
        p.press(Phone.SOFT_LEFT);
        assertEquals(1, p.i("gameMode"));
    }

    /**
     * Opens pause, checks that the cursor starts at row 0 each time, steps down to the row and
     * confirms it.
     */
    private static void open(Phone p, int item) {
        p.press(Phone.SOFT_LEFT);
        assertEquals(0, p.i("pauseCursor"));
        for (int i = 0; i < item; i++) {
            p.press(Phone.DOWN);
        }
        assertEquals(item, p.i("pauseCursor"));
        p.press(Phone.FIRE);
    }
}
