/*
 * Checks the difficulty screen, menuScreen 9: right and left step through three levels with
 * wrapping, and confirming keeps the chosen level into fighter select, gameMode 2. A boss on the
 * hardest level then starts with 300 health.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DifficultyTest {
    @Test
    public void leftAndRightCycleThreeLevelsAndConfirmKeepsIt() throws Exception {
        Phone p = Phone.start().hold().toMenu();
        p.press(Phone.FIRE);
        assertEquals(9, p.i("menuScreen"));
        assertEquals(0, p.i("difficulty"));
        // Starting from 0, RIGHT gives 1, 2, wraps to 0, then 1.
        int[] right = {1, 2, 0, 1};
        for (int level : right) {
            p.press(Phone.RIGHT);
            assertEquals(level, p.i("difficulty"));
        }
        // From 1, two LEFT presses give 0 and then wrap to 2.
        p.press(Phone.LEFT);
        p.press(Phone.LEFT);
        assertEquals(2, p.i("difficulty"));
        p.press(Phone.FIRE);
        assertEquals(2, p.i("gameMode"));
        assertEquals(2, p.i("difficulty"));
        // the hardest level: enemies fire every 4 frames and a boss has 300 health
        p.tick(2);
        p.press(Phone.FIRE);
        p.press(Phone.SOFT_RIGHT);
        p.tick(2);
        assertEquals(300, ((BossController) p.get("boss")).health);
    }
}
