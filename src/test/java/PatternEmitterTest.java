import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PatternEmitterTest {
    private Vector bullets;

    @Test
    public void patternsFireTheirShapesAtTheirIntervals() throws Exception {
        Phone p = Phone.start().hold().toMenu().toLevel(0, 0).toPlay();
        BossController owner = new BossController(p.canvas);
        owner.mode = 1;
        bullets = p.canvas.enemyBullets;

        // interval 4 fires on the fifth update; type 1 with an even count: mirrored pairs
        PatternEmitter emitter = emitter(owner, 1, new int[][] {{3, 4, 0, 10}});
        emitter.setInterval(4);
        for (int i = 0; i < 4; i++) {
            emitter.update();
        }
        assertEquals(0, bullets.size());
        emitter.update();
        assertEquals(4, bullets.size());
        assertEquals(55, x(0));
        assertEquals(45, x(1));
        assertEquals(65, x(2));
        assertEquals(35, x(3));
        assertEquals(3 << 8, ((int[]) bullets.elementAt(0))[3]);
        assertEquals(0, ((int[]) bullets.elementAt(0))[2]);
        // after the last row it stops
        emitter.update();
        assertFalse(emitter.active);

        // an odd count adds the centre bullet
        fire(emitter(owner, 1, new int[][] {{3, 3, 0, 10}}));
        assertEquals(3, bullets.size());
        assertEquals(60, x(0));
        assertEquals(40, x(1));
        assertEquals(50, x(2));

        // type 2 fans to its end angle, type 3 stops short of it
        fire(emitter(owner, 2, new int[][] {{4, 0, 90, 45}}));
        assertEquals(3, bullets.size());
        assertEquals(TrigMath.mulSin(4, 90), ((int[]) bullets.elementAt(2))[3]);
        fire(emitter(owner, 3, new int[][] {{4, 0, 90, 45}}));
        assertEquals(2, bullets.size());

        // type 4: four bullets a quarter turn apart, the row's angle turned by 20 per row
        int[][] rows = {{4, 10, 0, 0}, {4, 10, 0, 0}};
        PatternEmitter cross = emitter(owner, 4, rows);
        fire(cross);
        fire(cross);
        assertEquals(4, bullets.size());
        assertEquals(30, rows[1][1]);
        assertEquals(TrigMath.mulCos(4, 120), ((int[]) bullets.elementAt(1))[2]);

        // type 0 with -1 aims at the fighter, otherwise flies at the row's angle
        BossController fighter = p.canvas.fighter;
        fire(emitter(owner, 0, new int[][] {{8, 0, 0, -1}}));
        int dist = TrigMath.approxDistance(50, fighter.posX, 100, fighter.posY);
        assertEquals(8 * (fighter.posX - 50) / dist << 8, ((int[]) bullets.elementAt(0))[2]);
        assertEquals(8 * (fighter.posY - 100) / dist << 8, ((int[]) bullets.elementAt(0))[3]);
        PatternEmitter onFighter = emitter(owner, 0, new int[][] {{8, 0, 0, -1}});
        onFighter.setOrigin(fighter.posX, fighter.posY);
        fire(onFighter);
        assertEquals(0, ((int[]) bullets.elementAt(0))[2]);
        fire(emitter(owner, 0, new int[][] {{4, 90, 0, 0}}));
        assertEquals(0, ((int[]) bullets.elementAt(0))[2]);
        assertEquals(TrigMath.mulSin(4, 90), ((int[]) bullets.elementAt(0))[3]);

        // type 5 launches a homing missile
        int missiles = p.canvas.missiles.size();
        fire(emitter(owner, 5, new int[][] {{4, 4, 4, 35}}));
        assertEquals(0, bullets.size());
        assertEquals(missiles + 1, p.canvas.missiles.size());
        // from above and left of the fighter it turns toward it
        int[] missile = (int[]) p.canvas.missiles.lastElement();
        p.tick(20);
        assertTrue(missile[0] >> 8 > 60);

        // an owner in mode 0 fires the fighter's way
        BossController mine = new BossController(p.canvas);
        mine.mode = 0;
        int shots = p.canvas.playerShots.size();
        fire(emitter(mine, 2, new int[][] {{4, 0, 90, 45}}));
        assertEquals(0, bullets.size());
        assertEquals(shots + 3, p.canvas.playerShots.size());

        // health 1000 takes no damage; lower health dies at 0 and fires no more
        PatternEmitter tough = emitter(owner, 2, new int[][] {{4, 0, 90, 45}});
        tough.health = 1000;
        tough.applyDamage(5000);
        assertFalse(tough.dead);
        PatternEmitter weak = emitter(owner, 2, new int[][] {{4, 0, 90, 45}});
        weak.applyDamage(4);
        weak.applyDamage(4);
        assertFalse(weak.dead);
        weak.applyDamage(4);
        assertTrue(weak.dead);
        fire(weak);
        assertEquals(0, bullets.size());
    }

    private static PatternEmitter emitter(BossController owner, int type, int[][] rows) {
        PatternEmitter emitter = new PatternEmitter(owner);
        emitter.setOrigin(50, 100);
        emitter.setInterval(0);
        emitter.patternType = type;
        emitter.setPattern(rows);
        emitter.active = true;
        return emitter;
    }

    private void fire(PatternEmitter emitter) {
        bullets.removeAllElements();
        emitter.update();
    }

    private int x(int bullet) {
        return ((int[]) bullets.elementAt(bullet))[0] >> 8;
    }
}
