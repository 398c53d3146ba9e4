/*
 * Checks that the fighter fires by itself upward from its own x, that each direction key moves it
 * 2 pixels a frame, and that it is clamped so its offsets stay inside the 240 by 320 screen.
 * Releasing every key stops it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ControlTest {
    @Test
    public void keysMoveTheFighterWithinTheScreenAndItFiresByItself() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toPlay();
        BossController fighter = p.canvas.fighter;
        Vector shots = (Vector) p.get("playerShots");
        p.tick(5);
        assertTrue(shots.size() > 0);
        int[] shot = (int[]) shots.lastElement();
        assertEquals(fighter.posX, shot[0]);
        // The fourth entry of a shot is its vertical speed, and it is negative because shots
        // travel up the screen.
        assertTrue(shot[3] < 0);
        int x = fighter.posX;
        p.steer(Phone.LEFT);
        p.tick(2);
        // Two frames with LEFT held move the fighter 4 pixels, which is 2 per frame.
        assertEquals(x - 4, fighter.posX);
        p.tick(100);
        // After 100 frames the left edge holds posX at offsetX, so half the sprite stays on
        // screen.
        assertEquals(fighter.offsetX, fighter.posX);
        p.steer(Phone.UP);
        p.tick(100);
        assertEquals(fighter.offsetY, fighter.posY);
        p.steer(Phone.RIGHT);
        p.tick(100);
        // The right and bottom limits are the screen size minus the offsets: 240 wide and 320
        // high.
        assertEquals(240 - fighter.offsetX, fighter.posX);
        p.steer(Phone.DOWN);
        p.tick(100);
        assertEquals(320 - fighter.offsetY, fighter.posY);
        p.steer(0);
        p.tick(1);
        assertEquals(0, fighter.speedX);
        assertEquals(0, fighter.speedY);
    }
}
