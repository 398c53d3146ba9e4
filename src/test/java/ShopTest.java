/*
 * Plays from the start screen to the shop after the first level and checks the shop's keys. The
 * cursor stops at the top, and a buy costs coins and fills the first free item slot. A buy refused
 * for too few coins or full slots leaves the coins as they were. Leaving starts the next level.
 * Each check reads a named game value and its message code.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
    @Test
    public void cursorMovesBuyingTakesASlotRefusalsThenNextLevel() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toShop();
        // /shop.png
        assertEquals(0x28190a, Phone.rgb(p.frame(), 120, 50));
        int coins = p.i("coins");
        assertTrue(coins >= 100 && coins < 200);
        p.press(Phone.DOWN);
        assertEquals(1, p.i("shopCursor"));
        p.press(Phone.UP);
        // From cursor 1, two UP presses end at 0, so the cursor stops at the top instead of
        // wrapping.
        p.press(Phone.UP);
        assertEquals(0, p.i("shopCursor"));
        p.press(Phone.FIRE);
        assertEquals(1, p.i("shopMessage"));
        assertEquals(coins - 100, p.i("coins"));
        assertArrayEquals(new int[] {0, -1, -1}, (int[]) p.get("itemSlots"));
        // coins short
        p.press(Phone.FIRE);
        // Coins started below 200, so after the first 100 is spent fewer than 100 remain and the
        // second buy is refused.
        assertEquals(3, p.i("shopMessage"));
        assertEquals(coins - 100, p.i("coins"));
        // slots full
        p.set("coins", 1000);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.press(Phone.FIRE);
        assertArrayEquals(new int[] {0, 1, 1}, (int[]) p.get("itemSlots"));
        // Two buys of the second item take 1000 down to 600, so each one costs 200.
        assertEquals(600, p.i("coins"));
        p.press(Phone.FIRE);
        assertEquals(2, p.i("shopMessage"));
        assertEquals(600, p.i("coins"));
        p.press(Phone.SOFT_RIGHT);
        assertEquals(4, p.i("shopMessage"));
        p.tickUntil("gameMode", 3, 10);
        p.tick(1);
        assertEquals(1, p.i("levelIndex"));
        // The boss mode here is 2, where the first level sets 1.
        assertEquals(2, ((BossController) p.get("boss")).mode);
    }
}
