/*
 * Steers the fighter into the first enemy each frame until it dies. It then checks that health
 * ends at 0, that the failed banner appears in screenState 5, and that play falls back to gameMode
 * 3 and then to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.Test;

public class DeathTest {
    @Test
    public void losingAllHealthShowsTheFailedBannerThenTheMenu() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toPlay();
        BossController fighter = p.canvas.fighter;
        // fly into the enemies
        for (int i = 0; i < 3000 && fighter.alive; i++) {
            Vector enemies = (Vector) p.get("enemies");
            int key = 0;
            if (!enemies.isEmpty()) {
                int[] enemy = (int[]) enemies.elementAt(0);
                // Enemy positions are stored in 8.8 fixed point, so shifting right by 8 gives
                // pixels for comparing with the fighter.
                int dx = (enemy[1] >> 8) - fighter.posX;
                int dy = (enemy[2] >> 8) - fighter.posY;
                // The fighter closes the larger of the two gaps first, for example dx 30 and dy 10
                // gives RIGHT.
                key = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Phone.RIGHT : Phone.LEFT) : (dy > 0 ? Phone.DOWN : Phone.UP);
            }
            p.steer(key);
            p.tick(1);
        }
        // The direction key is released before the assertions so that no held key carries into the
        // death screens.
        p.steer(0);
        assertFalse(fighter.alive);
        assertEquals(0, fighter.health);
        p.tickUntil("screenState", 5, 10);
        // /failed.png
        assertEquals(0x808080, Phone.rgb(p.frame(), 120, 160));
        // The banner stays for about 90 frames before gameMode 3 is seen. Within 20 more frames
        // the game reaches the menu.
        p.tick(90);
        assertEquals(3, p.i("gameMode"));
        p.tickUntil("gameMode", 1, 20);
        p.tick(2);
        assertEquals(0, p.i("menuScreen"));
    }
}
