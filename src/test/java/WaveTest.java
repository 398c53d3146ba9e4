/*
 * Plays level 1 and follows its waves. The first enemy's type, start point and fall speed are
 * checked, enemies must fire, at least three kills must each pay 20 coins, the power level must
 * rise above 1, and the screen state must reach 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class WaveTest {
    @Test
    public void enemiesAppearMoveFireDieDropAndPay() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toPlay();
        Vector enemies = (Vector) p.get("enemies");
        Vector bullets = (Vector) p.get("enemyBullets");
        while (enemies.isEmpty()) {
            p.tick(1);
        }
        // the first row of /level_1.wx: type 1 at (60, -20), 2 pixels down a frame
        int[] first = (int[]) enemies.elementAt(0);
        assertEquals(1, first[0]);
        // Positions are 8-bit fixed point, so shifting right by 8 gives whole pixels.
        assertEquals(60, first[1] >> 8);
        assertEquals(-20 + 2, first[2] >> 8);
        p.tick(10);
        // After 11 frames at 2 pixels each, y = −20 + 22 = 2.
        assertEquals(-20 + 2 * 11, first[2] >> 8);
        for (int i = 0; i < 60 && bullets.isEmpty(); i++) {
            p.tick(1);
        }
        assertTrue(bullets.size() > 0);
        int kills = 0;
        int coins = p.i("coins");
        boolean powered = false;
        // Keeps playing for up to 2000 frames while the screen state is still 1.
        for (int i = 0; i < 2000 && p.i("screenState") == 1; i++) {
            int before = enemies.size();
            p.play(1);
            // A kill is counted only when an enemy disappears and the coins rise in the same
            // frame.
            if (enemies.size() < before && p.i("coins") > coins) {
                kills++;
                assertEquals(coins + 20, p.i("coins"));
                coins = p.i("coins");
            }
            powered |= p.i("powerLevel") > 1;
        }
        assertTrue(kills >= 3);
        assertTrue(powered);
        assertEquals(2, p.i("screenState"));
    }
}
