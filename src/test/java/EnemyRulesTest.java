import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class EnemyRulesTest {
    private Phone p;

    @Test
    public void enemiesSpawnFireByTypeLeaveAndTakeHits() throws Exception {
        p = Phone.start().hold().toMenu().toLevel(1, 0).toPlay();
        // spawning: hit points scale with the difficulty, the half size comes from the image
        int[] enemy = spawn(new int[] {1, 40, 60, 1, 0, 0, 0, 0, 5000, 0, 3, 7, 1});
        assertEquals(14, enemy[12]);
        assertEquals(3, enemy[13]);
        assertEquals(12, enemy[8]);
        // each type fires its own way, every fireIntervals[1] + 1 = 7 frames
        int[] bulletsByType = {0, 1, 0, 2, 2, 8, 0, 4};
        for (int type = 1; type <= 7; type++) {
            if (type == 2 || type == 6) {
                continue;
            }
            spawn(new int[] {1, 40, 60, 1, 0, 0, 0, 0, 5000, 0, -1, 100, type});
            assertEquals("type " + type, bulletsByType[type], firstVolley());
        }
        // type 1 on the fighter's own spot fires without cutting the frame short
        BossController fighter = p.canvas.fighter;
        spawn(new int[] {1, fighter.posX, fighter.posY, 1, 0, 0, 0, 0, 5000, 0, -1, 100, 1});
        int[] shot = {20, 300, 0, -1, 1, 1};
        ((Vector) p.get("playerShots")).addElement(shot);
        p.tick(20);
        assertEquals(280, shot[1]);
        // type 2: one shot, or a fan of five late in its 150-frame cycle
        spawn(new int[] {1, 40, 60, 1, 0, 0, 0, 0, 5000, 0, -1, 100, 2});
        assertEquals(1, firstVolley());
        p.set("waveTick", 120);
        assertEquals(5, firstVolley());
        // a timer over 10000 never fires
        spawn(new int[] {1, 40, 60, 1, 0, 0, 0, 0, 20000, 0, -1, 100, 5});
        p.tick(30);
        assertEquals(0, ((Vector) p.get("enemyBullets")).size());
        // after its last action an enemy leaves by its exit mode, here 3: right and down
        enemy = spawn(new int[] {1, 40, 60, 1, 256, 0, 0, 0, 3, 3, -1, 100, 1});
        p.tick(4);
        assertEquals(1280, enemy[3]);
        assertEquals(320, enemy[6]);
        // a shot costs power level times the weapon's strength (2 for the first fighter)
        enemy = spawn(new int[] {1, 120, 200, 1, 0, 0, 0, 0, 5000, 0, -1, 100, 1});
        int health = enemy[12];
        for (int i = 0; i < 30 && enemy[12] == health; i++) {
            p.tick(1);
        }
        assertEquals(health - 2 * p.i("powerLevel"), enemy[12]);
        assertTrue(p.i("powerLevel") >= 1);
        // a shot over two enemies hits one of them and is used up; the shot after it stays
        enemy = spawn(new int[] {1, 40, 60, 1, 0, 0, 0, 0, 5000, 0, -1, 100, 1});
        health = enemy[12];
        ((Vector) p.get("enemies")).addElement(enemy.clone());
        Vector shots = (Vector) p.get("playerShots");
        shots.removeAllElements();
        int[] other = {200, 20, 0, 0, 1, 1};
        shots.addElement(new int[] {40, 60, 0, 0, 1, 1});
        shots.addElement(other);
        p.tick(1);
        assertEquals(health, enemy[12]);
        assertTrue(shots.contains(other));
    }

    /** Replaces the wave with one row and ticks until its enemy is out. */
    private int[] spawn(int[] row) {
        Vector enemies = (Vector) p.get("enemies");
        enemies.removeAllElements();
        ((Vector) p.get("enemyBullets")).removeAllElements();
        p.set("waveTable", new int[][] {row});
        p.set("waveTick", 0);
        p.set("fireTimer", 0);
        p.set("waveRunning", true);
        p.tick(1);
        return (int[]) enemies.elementAt(0);
    }

    private int firstVolley() {
        Vector bullets = (Vector) p.get("enemyBullets");
        bullets.removeAllElements();
        for (int i = 0; i < 20 && bullets.isEmpty(); i++) {
            p.tick(1);
        }
        return bullets.size();
    }
}
