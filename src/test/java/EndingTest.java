/*
 * Jumps to the last level by setting levelIndex before leaving the shop, clears it with the
 * scripted player, and checks the ending screen. The credits there scroll up one pixel a frame
 * until the game returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {
    @Test
    public void clearingTheFourthLevelShowsTheEndingThenTheMenu() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toShop();
        // leaving this shop takes the fighter to the fourth level
        p.set("levelIndex", 2);
        p.press(Phone.SOFT_RIGHT);
        p.tickUntil("gameMode", 3, 10);
        p.tick(1);
        assertEquals(4, ((BossController) p.get("boss")).mode);
        p.toPlay();
        // Health is raised to 100 so that the scripted play survives the last boss.
        p.canvas.fighter.health = 100;
        p.playUntil(4, 5000);
        p.tickUntil("gameMode", 5, 200);
        p.tick(1);
        // /ending.png over /end_content.png, which scrolls up
        assertEquals(0x191919, Phone.rgb(p.frame(), 120, 10));
        int y = p.i("creditsY");
        p.tick(10);
        // Ten frames lower creditsY by 10, so the credits move up one pixel per frame.
        assertEquals(y - 10, p.i("creditsY"));
        p.tickUntil("gameMode", 1, 410);
        p.tick(2);
        assertEquals(0, p.i("menuScreen"));
        // By the time the menu returns, the credits have scrolled above the top of the screen.
        assertTrue(p.i("creditsY") < 0);
    }
}
