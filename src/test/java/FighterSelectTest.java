/*
 * Checks fighter select, gameMode 2: right and left cycle four fighters with wrapping, and the
 * weapon type always equals the fighter index. The right soft key returns to the menu, gameMode 1,
 * and confirming a fighter leads to the story screen, gameMode 101.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FighterSelectTest {
    @Test
    public void fourFightersCycleConfirmGoesToTheStoryBackToTheMenu() throws Exception {
        Phone p = Phone.start().hold().toMenu();
        // The first FIRE opens difficulty, and the second confirms it and enters fighter select.
        p.press(Phone.FIRE);
        p.press(Phone.FIRE);
        p.tick(2);
        assertEquals(2, p.i("gameMode"));
        assertEquals(0, p.i("fighterIndex"));
        int[] right = {1, 2, 3, 0};
        for (int fighter : right) {
            p.press(Phone.RIGHT);
            assertEquals(fighter, p.i("fighterIndex"));
            assertEquals(fighter, p.i("weaponType"));
        }
        // LEFT from fighter 0 wraps to fighter 3.
        p.press(Phone.LEFT);
        assertEquals(3, p.i("fighterIndex"));
        assertEquals(3, p.i("weaponType"));
        p.press(Phone.SOFT_RIGHT);
        assertEquals(1, p.i("gameMode"));
        // Choosing one step right sets fighter 1, and with it weapon type 1.
        p.toStory(0, 1);
        assertEquals(101, p.i("gameMode"));
        assertEquals(1, p.i("weaponType"));
    }
}
