/*
 * Plays the first level with the scripted fighter from the wave through the boss warning, the boss
 * fight and its death into the shop. Along the way it checks the alarm picture, the boss's six
 * guns and its hold at y 50, the way shots hit guns, aimed boss bullets, and the fighter's exit
 * speed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BossTest {
    @Test
    public void warningThenBossWithEmittersThenShop() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toPlay();
        // screenState 2 is the warning, and the alarm picture flashes, so any one of 30 frames may
        // show it.
        p.playUntil(2, 3000);
        boolean alarm = false;
        for (int i = 0; i < 30; i++) {
            p.tick(1);
            // /alarm.png
            alarm |= Phone.rgb(p.frame(), 120, 160) == 0xff0000;
        }
        assertTrue(alarm);
        p.playUntil(3, 200);
        BossController boss = (BossController) p.get("boss");
        // This boss carries six guns, and 40 more frames of play bring it down to its resting y of
        // 50.
        assertEquals(6, boss.guns.length);
        p.play(40);
        assertEquals(50, boss.posY);
        // a shot over two of its guns hits the first and is used up; the shot after it stays
        Vector shots = (Vector) p.get("playerShots");
        shots.removeAllElements();
        int[] other = {20, 200, 0, 0, 1, 1};
        shots.addElement(new int[] {boss.posX - 52, boss.posY + 3, 0, 0, 11, 2});
        shots.addElement(other);
        p.tick(1);
        assertTrue(shots.contains(other));
        // An aimed bullet is one whose seventh entry is 4, and the loop stops at the first such
        // bullet within 100 frames.
        boolean aimed = false;
        for (int i = 0; i < 100 && !aimed; i++) {
            p.play(1);
            Vector bullets = (Vector) p.get("enemyBullets");
            aimed = bullets.size() > 0 && ((int[]) bullets.lastElement())[6] == 4;
        }
        assertTrue(aimed);
        p.playUntil(4, 3000);
        assertFalse(boss.alive);
        // Once the boss dies the fighter flies off upward at 8 per frame, and the game then moves
        // to the shop with the cursor on the first item.
        assertEquals(-8, p.canvas.fighter.speedY);
        p.tickUntil("gameMode", 4, 100);
        p.tick(1);
        assertEquals(0, p.i("shopCursor"));
    }
}
