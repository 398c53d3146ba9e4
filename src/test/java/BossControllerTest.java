/*
 * Drives BossController directly against a live canvas, so explosions and emitter bullets land in
 * the canvas's own vectors. It covers damage with its phase change, the slide-in, wait and chase
 * for positive modes, the dead state, and the step and phase cycle of a mode -3 boss. Each block
 * builds a fresh controller and sets its fields by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BossControllerTest {
    @Test
    public void modesMoveHitAndExplode() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toPlay();
        Vector explosions = (Vector) p.get("explosions");

        // damage: a mode 1 boss changes phase once below 40, with an explosion; health stops at 0
        BossController boss = new BossController(p.canvas);
        boss.mode = 1;
        boss.health = 50;
        // Health goes from 50 to 45, still at 40 or above, so the phase stays 0 and the hit sets a
        // stun of 3.
        boss.damage(5);
        assertEquals(0, boss.phase);
        assertEquals(3, boss.stunTimer);
        int count = explosions.size();
        // Health goes from 45 to 35, below 40, so the boss enters phase 1 and adds one explosion
        // whose third entry is 2.
        boss.damage(10);
        assertEquals(1, boss.phase);
        assertEquals(count + 1, explosions.size());
        assertEquals(2, ((int[]) explosions.lastElement())[2]);
        // Health goes from 35 to 25, still below 40, but the phase change does not repeat, so no
        // explosion is added.
        boss.damage(10);
        assertEquals(count + 1, explosions.size());
        assertTrue(boss.alive);
        // A hit larger than the remaining 25 clamps health to 0 instead of going negative, and
        // clears alive.
        boss.damage(100);
        assertEquals(0, boss.health);
        assertFalse(boss.alive);

        // modes 1 to 4: slide down to y 50, wait 200 updates, then head for the centre
        boss = new BossController(p.canvas);
        boss.mode = 3;
        boss.setPosition(100, 20);
        boss.setOffset(40, 40);
        boss.health = 100;
        // The first update sets subState -1 without moving. The second puts posY at 25, and five
        // more reach 50, so the boss comes down 5 per update.
        boss.update();
        assertEquals(-1, boss.subState);
        boss.update();
        assertEquals(25, boss.posY);
        for (int i = 0; i < 5; i++) {
            boss.update();
        }
        assertEquals(50, boss.posY);
        assertEquals(0, boss.subState);
        // After 200 updates of waiting at y 50 the boss switches to subState 1 and starts chasing.
        for (int i = 0; i < 200; i++) {
            boss.update();
        }
        assertEquals(1, boss.subState);
        // A speedX of 256 is one pixel per update in 8.8 fixed point, as the next update shows.
        assertEquals(256, boss.speedX);
        int x = boss.posX;
        boss.update();
        assertEquals(x + 1, boss.posX);
        // The hit sets the stun to 3, and the next update counts it down to 2.
        boss.damage(1);
        boss.update();
        assertEquals(2, boss.stunTimer);

        // dead: an explosion every 8 updates
        boss.damage(1000);
        x = boss.posX;
        count = explosions.size();
        // The first dead update adds an explosion, the next seven add none, and the eighth adds
        // another. posX stays fixed throughout.
        boss.update();
        assertEquals(count + 1, explosions.size());
        for (int i = 0; i < 7; i++) {
            boss.update();
        }
        assertEquals(count + 1, explosions.size());
        boss.update();
        assertEquals(count + 2, explosions.size());
        assertEquals(x, boss.posX);

        // mode -3, phase 3: the step climbs to 6 below timer 60, and below 30 the boss runs to
        // the end of its frames and falls back to phase 1
        boss = new BossController(p.canvas);
        boss.mode = -3;
        boss.setPosition(120, 70);
        // One frame set of 7 by 10 arrays, five emitters and four boss4Frames rows of seven give
        // the mode -3 update something to index.
        boss.loadSprite(null, null, 0, 0, new int[][][] {new int[7][10]});
        PatternEmitter[] emitters = new PatternEmitter[5];
        for (int i = 0; i < 5; i++) {
            emitters[i] = new PatternEmitter(boss);
        }
        boss.setGuns(emitters);
        p.canvas.boss4Frames[0] = new int[4][7][];
        boss.step = 7;
        // With step 7 set beforehand, a single update resets subState to 0.
        boss.update();
        assertEquals(0, boss.subState);
        // Forcing phase 3 starts the timed sequence that the following loops measure.
        boss.phase = 3;
        for (int i = 0; i < 150; i++) {
            boss.update();
        }
        assertEquals(6, boss.step);
        for (int i = 0; i < 30; i++) {
            boss.update();
        }
        assertEquals(1, boss.phase);
    }
}
