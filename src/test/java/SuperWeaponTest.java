/*
 * Key '0' buys the super weapon only at 500 charge. Pressed early, it leaves the power-up at 0 and
 * charge keeps rising. At 500 it sets the power-up to 1, uses up the charge, and lets the fighter
 * play 95 frames without losing health.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SuperWeaponTest {
    @Test
    public void keyZeroTrades500CreditsForTheSuperWeapon() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toPlay();
        p.play(10);
        int credits = p.i("superCharge");
        assertTrue(credits < 500);
        p.press('0');
        assertEquals(0, p.i("powerUp"));
        assertTrue(p.i("superCharge") > credits);
        while (p.i("superCharge") < 500) {
            p.play(1);
        }
        // /wudi.png, the badge shown at 500 credits
        assertEquals(0xffd700, Phone.rgb(p.frame(), 150, 5));
        credits = p.i("superCharge");
        p.press('0');
        assertEquals(1, p.i("powerUp"));
        // The charge falls by more than 490, nearly all of what was stored.
        assertTrue(p.i("superCharge") < credits - 490);
        int health = p.canvas.fighter.health;
        p.play(95);
        assertEquals(1, p.i("powerUp"));
        // Health is the same after 95 frames, so the fighter took no damage while powered up.
        assertEquals(health, p.canvas.fighter.health);
    }
}
