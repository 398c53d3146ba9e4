/*
 * Buys three shop items and checks that keys 1, 3 and 7 use slots 0, 1 and 2 during play. Each use
 * empties its slot, and an empty slot does nothing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemsTest {
    @Test
    public void keysOneThreeAndSevenUseTheBoughtItems() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toShop();
        p.set("coins", 3000);
        // FIRE buys the item at the cursor, so this buys items 0, 3 and 4, filling the three slots
        // in order.
        p.press(Phone.FIRE);
        for (int i = 0; i < 3; i++) {
            p.press(Phone.DOWN);
        }
        p.press(Phone.FIRE);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        int[] slots = (int[]) p.get("itemSlots");
        assertArrayEquals(new int[] {0, 3, 4}, slots);
        p.press(Phone.SOFT_RIGHT);
        p.tickUntil("gameMode", 3, 10);
        p.toPlay();
        BossController fighter = p.canvas.fighter;
        fighter.health = 50;
        // repair: 35 more health, the slot empties
        p.press('1');
        assertEquals(85, fighter.health);
        assertEquals(-1, slots[0]);
        // A second press on the now empty slot leaves health at 85.
        p.press('1');
        assertEquals(85, fighter.health);
        // a weapon mode for 100 frames
        p.press('3');
        assertEquals(2, p.i("powerUp"));
        assertEquals(-1, slots[1]);
        p.play(90);
        assertEquals(2, p.i("powerUp"));
        p.play(20);
        assertEquals(0, p.i("powerUp"));
        p.press('7');
        assertEquals(3, p.i("powerUp"));
        assertArrayEquals(new int[] {-1, -1, -1}, slots);
    }
}
