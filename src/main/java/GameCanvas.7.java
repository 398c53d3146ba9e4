import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file shows part of the GameCanvas class: level loading, the stage and boss setup,
// the status and effect drawing, and the per-frame update of projectiles and their hits.
// Used here, declared in other parts:
//   private static Image loadImage(String s)
//   private void addTrail(int i, int i1, int i2)
public final class GameCanvas extends Canvas {

    /* --- asset tables ---------------------------------------------------- */
    private int[][] tileMap;
    private int[][] enemyFrames;
    private int[][] bossFrames;
    private int[][] effectFrames;
    private int[][] collisionMap;
    private int[][][][] animFrames2;

    /* --- per-level boss / enemy data ------------------------------------- */
    private int[][][][] frameData;
    private int[][][] bulletPattern;
    private int[][] cannonFrames;
    private int[][][][] mapLayers;
    private int[][][] droneFrames;
    private int[][] hazardCollisions;
    private int[][][][] boosterFrames;
    private int[][][] hazardCollisionMap;
    private int[][] hitboxes;

    /* --- sprite frame stacks --------------------------------------------- */
    public final int[][][][] spriteFrames;
    private int[][][] aimPattern;

    private int gameMode;

    /* --- engines --------------------------------------------------------- */
    private boolean soundOn;
    private SoundPlayer music;
    private BossController animator2;
    public BossController player2;

    private ScrollingBackground animator;
    public Vector events;
    public Vector effects2;
    private Vector debris;
    private Vector bulletList;
    private Vector pickups;
    private Vector effects;
    private Vector debris2;

    /* --- misc booleans / timers ------------------------------------------ */
    public boolean debugMode2;

    public Vector currentMusic;

    /* --- game / boss scalars --------------------------------------------- */
    public int score;
    private int ammo;
    private int bossPhase;
    private int fadeLevel;
    private int bombCount;
    private int cannonFrames2;

    private int maxLives;
    private int bossHealth;
    private int bossShots;
    private int bossTimer;
    private int comboCount;
    private int animStep;
    private int screenState;
    private int cursorX;
    private int cursorY;
    private int animCounter;
    private int blinkStep;
    private int bonusTimer;
    private int weaponType2;
    private int extraPlayer;
    private int killCount;
    private int coinsCollected;
    private int deathCount;
    private int weaponType;
    private int layoutIndex;
    private int cursorOffset;
    private int[] ammoLimits;
    private int[][] bossPathTable;
    private boolean paused2;
    private boolean animating;
    private boolean canShoot;
    private boolean bossAlive;
    private boolean scrollEnabled;
    private boolean bossActive;

    /* --- images + font --------------------------------------------------- */
    private Image[] images;
    public SpriteRenderer hud;
    private Font font;
    
    /**
     * Entering a phase restarts its animation and resets the cursor.
     */
    private void setState(int which) {
        bossPhase = which;
        animCounter = 0;
        animating = false;
        cursorX = 0;
        cursorY = 0;
        cursorOffset = 0;
    }

    private Vector wrapText(String text) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length() && start < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            // A slash forces a line break and is itself dropped. A text ending in a slash yields a
            // trailing empty line, and an empty text yields one empty line.
            if (ch.compareTo("/") == 0) {
                lines.addElement(text.substring(start, i));
                i++;
                start = i;
            } else if (i - start > ammo) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        lines.addElement(text.substring(start));
        return lines;
    }

    private void loadLevel() {
        animator = new ScrollingBackground(this);
        try {
            // The level number in the file name is bossTimer + 1. Any read failure is swallowed,
            // which can leave bossPathTable null or with unfilled rows.
            InputStream in = getClass().getResourceAsStream("/level_" + (bossTimer + 1) + ".wx");
            bossPathTable = null;
            int n = readInt(in);
            bossPathTable = new int[n][];
            for (int i = 0; i < n; i++) {
                int m = readInt(in);
                bossPathTable[i] = new int[m];
                for (int j = 0; j < m; j++) {
                    bossPathTable[i][j] = readInt(in);
                }
            }
            in.close();
        } catch (Exception e) {
        }
        effects = new Vector();

        animator2 = new BossController(this);
        animator2.mode = bossTimer + 1;
        // Boss health scales with cursorOffset; a value of 2 gives 300.
        animator2.health = 100 * (cursorOffset + 1);
        // The boss starts 100 pixels above the screen and the player 30 below it, with the player
        // moving up at 8 per frame.
        animator2.setPosition(120, -100);
        animator2.setOffset(40, 40);
        switch (bossTimer) {
            case 0: {
                animator2.loadStage(collisionMap, frameData, 0, 0, bulletPattern);
                // Each emitter takes an x,y pair from the fifth loadStage argument, so a length of
                // 6 gives 3 emitters.
                PatternEmitter[] emitters = new PatternEmitter[bulletPattern[0][0].length >> 1];
                for (int i = 0; i < bulletPattern[0][0].length >> 1; i++) {
                    emitters[i] = new PatternEmitter(animator2);
                    emitters[i].setOrigin(animator2.posX, animator2.posY);
                    emitters[i].active = true;
                    emitters[i].setInterval(20);
                    emitters[i].index = 0;
                    emitters[i].patternType = 0;
                    emitters[i].health = 1000;

                    int[][] pattern = {};
                    for (int j = 0; j < pattern.length; j++) {
                        pattern[j] = new int[4];
                        pattern[j][0] = 4;
                        pattern[j][1] = 90;
                        pattern[j][2] = 90;
                        pattern[j][3] = 0;
                    }
                    emitters[i].setPattern(pattern);
                    emitters[i].setSpread(2, 2);
                }
                animator2.setEnemies(emitters);
                break;
            }
            case 1: {
                animator2.loadStage(cannonFrames, mapLayers, 0, 0, droneFrames);
                PatternEmitter[] emitters = new PatternEmitter[droneFrames[0][0].length >> 1];
                for (int i = 0; i < droneFrames[0][0].length >> 1; i++) {
                    emitters[i] = new PatternEmitter(animator2);
                    emitters[i].setOrigin(animator2.posX, animator2.posY);
                    emitters[i].active = true;
                    emitters[i].setInterval(20);
                    emitters[i].index = 0;
                    emitters[i].health = 1000;
                    emitters[i].patternType = 0;

                    int[][] pattern = {};
                    for (int j = 0; j < pattern.length; j++) {
                        pattern[j] = new int[4];
                        pattern[j][0] = 4;
                        pattern[j][1] = 90;
                        pattern[j][2] = 90;
                        pattern[j][3] = 0;
                    }
                    emitters[i].setPattern(pattern);
                    emitters[i].setSpread(2, 2);
                }
                animator2.setEnemies(emitters);
                break;
            }
            case 2: {
                animator2.loadStage(hazardCollisions, boosterFrames, 0, 0, hazardCollisionMap);
                PatternEmitter[] emitters = new PatternEmitter[hazardCollisionMap[0][0].length >> 1];
                for (int i = 0; i < hazardCollisionMap[0][0].length >> 1; i++) {
                    emitters[i] = new PatternEmitter(animator2);
                    emitters[i].setOrigin(animator2.posX, animator2.posY);
                    emitters[i].active = true;
                    emitters[i].setInterval(20);
                    emitters[i].index = 0;
                    emitters[i].health = 1000;
                    emitters[i].patternType = 0;
                    int[][] pattern = {};
                    for (int j = 0; j < pattern.length; j++) {
                        pattern[j] = new int[4];
                        pattern[j][0] = 4;
                        pattern[j][1] = 90;
                        pattern[j][2] = 90;
                        pattern[j][3] = 0;
                    }
                    emitters[i].setPattern(pattern);
                    emitters[i].setSpread(2, 2);
                }
                animator2.setEnemies(emitters);
                animator2.velocityX = 0;
                animator2.velocityY = 2048;
                break;
            }
            case 3: {
                animator2.loadStage(hitboxes, spriteFrames, 0, 0, aimPattern);
                PatternEmitter[] emitters = new PatternEmitter[aimPattern[0][0].length >> 1];
                for (int i = 0; i < aimPattern[0][0].length >> 1; i++) {
                    emitters[i] = new PatternEmitter(animator2);
                    emitters[i].setOrigin(animator2.posX, animator2.posY);
                    emitters[i].active = true;
                    emitters[i].setInterval(20);
                    emitters[i].index = 0;
                    emitters[i].health = 1000;
                    emitters[i].patternType = 0;
                    int[][] pattern = {};
                    for (int j = 0; j < pattern.length; j++) {
                        pattern[j] = new int[4];
                        pattern[j][0] = 4;
                        pattern[j][1] = 90;
                        pattern[j][2] = 90;
                        pattern[j][3] = 0;
                    }
                    emitters[i].setPattern(pattern);
                    emitters[i].setSpread(2, 2);
                }
                animator2.setEnemies(emitters);
                break;
            }
            default:
                break;
        }

        player2 = new BossController(this);
        player2.mode = 0;
        player2.health = bonusTimer;
        player2.setPosition(120, 350);
        player2.velocityX = 0;
        player2.velocityY = -8;
        player2.setOffset(3, 4);
        weaponType = 0;
        switch (layoutIndex) {
            case 0:
                player2.loadStage(tileMap, animFrames2, 0, 0, null);
                break;
            case 1:
                player2.loadStage(enemyFrames, animFrames2, 0, 0, null);
                break;
            case 2:
                player2.loadStage(bossFrames, animFrames2, 0, 0, null);
                break;
            case 3:
                player2.loadStage(effectFrames, animFrames2, 0, 0, null);
                break;
            default:
                break;
        }

        events = new Vector();
        effects2 = new Vector();
        currentMusic = new Vector();
        debris2 = new Vector();
        debris = new Vector();
        bulletList = new Vector();
        pickups = new Vector();
        canShoot = false;
        fadeLevel = 5;
        bombCount = 2;
        cannonFrames2 = 0;

        debugMode2 = false;
        maxLives = 5;
        deathCount = 2;
        killCount = 0;
        animStep = 0;
        blinkStep = 0;
        comboCount = 0;

        paused2 = false;

        screenState = 0;
        bossHealth = 0;
        bossShots = 0;
        scrollEnabled = true;
        bossAlive = false;
        bossActive = false;

        // Level music is prepared only when sound is on; music must still exist, because
        // hideNotify pauses it unconditionally.
        if (soundOn) {
            music.resourceName = "/level_start.mid";
            music.loop = false;
            music.prepare();
        }
        bossHealth = 0;
    }

    protected final void hideNotify() {
        // Leaving the screen pauses the music, and showNotify does not resume it.
        Main.lowQuality = true;
        music.pause();
    }

    protected final void showNotify() {
    }

    private void updateIntro() {
        if (screenState == 0) {
            // bossHealth doubles as the intro counter here. It advances 4 per frame until it
            // passes the screen width plus the text width; a 48-pixel text takes 72 frames to
            // reach 288.
            if (bossHealth < 240 + font.stringWidth("任务开始")) {
                bossHealth += 4;
                return;
            }
        } else if (screenState == 2) {
            // This counts 0 to 20 and wraps, a 21-frame cycle. drawStatusImage shows the alarm
            // only above 8, so it is hidden for 9 frames and shown for 12.
            if (bossHealth < 20) {
                bossHealth++;
                return;
            }
            bossHealth = 0;
        }
    }

    private void drawStatusImage(Graphics g) {
        if (screenState == 0) {
            g.setClip(0, 0, 240, 320);
            // Only one of the three banner images is kept loaded at a time; loading one drops the
            // other two.
            if (images[1] == null) {
                images[1] = loadImage("/start.png");
                images[3] = images[2] = null;
            }
            // Anchor 3 is HCENTER | VCENTER, centring the image on the 240 by 320 screen.
            g.drawImage(images[1], 120, 160, 3);
            return;
        }
        if (screenState == 2) {
            g.setClip(0, 0, 240, 320);
            if (images[2] == null) {
                images[2] = loadImage("/alarm.png");
                images[3] = images[1] = null;
            }
            if (bossHealth > 8) {
                g.drawImage(images[2], 120, 160, 3);
                return;
            }
        } else if (screenState == 5) {
            g.setClip(0, 0, 240, 320);
            if (images[3] == null) {
                images[3] = loadImage("/failed.png");
                images[2] = images[1] = null;
            }
            g.drawImage(images[3], 120, 160, 3);
        }
    }

    /**
     * Effects rise 3 pixels per frame. Every second frame the cross arm shrinks by 3 and its
     * thickness by 1, and the effect goes once the thickness drops below 0.
     */
    private void updateEffects() {
        if (pickups == null) {
            return;
        }
        int count = pickups.size();
        // Iterating backwards lets entries be removed without skipping the next one.
        for (int i = count - 1; i >= 0; i--) {
            int[] effect = (int[]) pickups.elementAt(i);
            effect[2] -= 3;
            effect[5]--;
            if (effect[5] < 0) {
                effect[3] -= 3;
                effect[4]--;
                effect[5] = 1;
                if (effect[4] < 0) {
                    pickups.removeElementAt(i);
                }
            }
        }
    }

    private void drawEffects(Graphics g) {
        if (pickups == null) {
            return;
        }
        int count = pickups.size();
        for (int i = count - 1; i >= 0; i--) {
            int[] e = (int[]) pickups.elementAt(i);
            if (e[5] <= 2) {
                switch (e[0]) {
                    case 0:
                        // The cross is drawn relative to the player, so it follows the player's
                        // movement. e[3] is the half arm length and e[4] the half thickness.
                        g.setClip(player2.posX + e[1] - e[3], player2.posY + e[2] - e[3], e[3] << 1, e[3] << 1);
                        // These are RGB 0xFF3333 for the border and 0xCC3333 for the fill, which
                        // is inset by 1 pixel.
                        g.setColor(16724787);
                        g.fillRect(player2.posX + e[1] - e[3], player2.posY + e[2] - e[4], e[3] << 1, e[4] << 1);
                        g.fillRect(player2.posX + e[1] - e[4], player2.posY + e[2] - e[3], e[4] << 1, e[3] << 1);
                        g.setColor(13382451);
                        g.fillRect(player2.posX + e[1] - e[3] + 1, player2.posY + e[2] - e[4] + 1, (e[3] << 1) - 2, (e[4] << 1) - 2);
                        g.fillRect(player2.posX + e[1] - e[4] + 1, player2.posY + e[2] - e[3] + 1, (e[4] << 1) - 2, (e[3] << 1) - 2);
                        break;
                    case 1:
                        g.setClip(player2.posX + e[1] - e[3], player2.posY + e[2] - e[3], e[3] << 1, e[3] << 1);
                        g.setColor(16724787);
                        g.fillRect(player2.posX + e[1] - e[3], player2.posY + e[2] - e[4], e[3] << 1, e[4] << 1);
                        g.fillRect(player2.posX + e[1] - e[4], player2.posY + e[2] - e[3], e[4] << 1, e[3] << 1);
                        g.setColor(13382451);
                        g.fillRect(player2.posX + e[1] - e[3] + 1, player2.posY + e[2] - e[4] + 1, (e[3] << 1) - 2, (e[4] << 1) - 2);
                        g.fillRect(player2.posX + e[1] - e[4] + 1, player2.posY + e[2] - e[3] + 1, (e[4] << 1) - 2, (e[3] << 1) - 2);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void updateProjectiles() {
        int enemy;
        int count;
        if (events != null) {
            count = events.size();
            for (int i = count - 1; i >= 0; i--) {
                int[] proj = (int[]) events.elementAt(i);

                // Enemy bullet positions and speeds carry 8 fractional bits; weapon type 4 halves
                // their speed.
                proj[0] += weaponType == 4 ? proj[2] >> 1 : proj[2];
                proj[1] += weaponType == 4 ? proj[3] >> 1 : proj[3];
                int projX = proj[0] >> 8;
                int projY = proj[1] >> 8;

                // Bullets are dropped as soon as their pixel position leaves the 240 by 320
                // screen.
                if (projX >= 0 && projX <= 240 && projY >= 0 && projY <= 320) {
                    int hw = proj[4];
                    int hh = proj[5];
                    if (boxesOverlap(projX, projY, hw, hh, player2.posX, player2.posY, player2.offsetX, player2.offsetY)) {
                        // While extraPlayer is nonzero, or with weapon type 1, a hit does no
                        // damage, but the bullet is still removed.
                        if (extraPlayer == 0 && weaponType != 1) {
                            player2.damage(8);
                            if (player2.alive) {
                                // A surviving player gets 20 frames of extraPlayer after a hit.
                                extraPlayer = 20;
                            }
                        }
                        events.removeElementAt(i);
                    }
                } else {
                    events.removeElementAt(i);
                }
            }
        }
        if (effects2 != null) {
            count = effects2.size();
            for (int p = count - 1; p >= 0; p--) {
                int[] pr = (int[]) effects2.elementAt(p);
                switch (weaponType2) {
                    case 1:
                        pr[1] += pr[3];
                        // A type 1 shot rises until it is 14 pixels above the player, grows its
                        // box by 10 and 4 per frame until 20 wide, and then moves sideways at a
                        // fixed 20 by 8.
                        if (pr[1] < player2.posY - 14) {
                            if (pr[4] < 20) {
                                pr[4] += 10;
                                pr[5] += 4;
                            } else {
                                pr[0] += pr[2];
                                pr[4] = 20;
                                pr[5] = 8;
                            }
                        } else {
                            // not yet above the player: no bounds or hit checks this frame
                            continue;
                        }
                        break;
                    case 0:
                    case 3:
                        pr[0] += pr[2];
                        pr[1] += pr[3];
                        break;
                    case 2:
                        pr[0] += pr[2];
                        pr[1] += pr[3];
                        // Only shots wider and taller than 10 pulse: a box of 20 shrinks to 17 and
                        // one of 17 grows back to 20, while 18 and 19 stay put. Split shards are
                        // 10 by 10, so they neither pulse nor split again.
                        if (pr[4] > 10 && pr[5] > 10) {
                            if (pr[4] >= 20) {
                                pr[4] -= 3;
                                pr[5] -= 3;
                            } else if (pr[4] <= 17) {
                                pr[4] += 3;
                                pr[5] += 3;
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Player shots are in whole pixels and may drift 10 pixels past any screen edge
                // before being removed.
                if (pr[0] < -10 || pr[0] > 250 || pr[1] < -10 || pr[1] > 330) {
                    effects2.removeElementAt(p);
                } else {
                    if (gameMode == 3) {
                        if (animator2.subState >= 0) {
                            // The boss body only takes hits while subState is non-negative and
                            // stunTimer has run out.
                            if (boxesOverlap(pr[0], pr[1], pr[4], pr[5], animator2.posX, animator2.posY, animator2.offsetX, animator2.offsetY) && animator2.stunTimer <= 0) {
                                // Weapon type 2 doubles the damage, which is then scaled by
                                // ammoLimits for the shot type.
                                animator2.damage((weaponType == 2 ? 2 : 1) * ammoLimits[weaponType2]);
                                if (animator2.alive) {
                                    addExplosion(pr[0], pr[1], 1);
                                }
                                switch (weaponType2) {
                                    case 0:
                                    case 3:
                                        effects2.removeElementAt(p);
                                        break;
                                    // Type 1 shots pierce the boss body and stay alive.
                                    case 1:
                                        break;
                                    // Type 2 splits only when it strikes the boss body; against
                                    // the smaller targets below it is simply removed.
                                    case 2:
                                        if (pr[4] > 10 && pr[5] > 10) {
                                            int ang = 45;
                                            // Four shards leave at 45, 135, 225 and 315 degrees,
                                            // each from the point where the parent shot hit.
                                            for (int s = 0; s < 4; s++) {
                                                int vx = TrigMath.mulCos(10, ang) >> 8;
                                                int vy = TrigMath.mulSin(10, ang) >> 8;
                                                // Shards are appended past index p, so this backward
                                                // pass never visits them this frame; they first move
                                                // on the next call.
                                                int[] sp = {pr[0], pr[1], vx, vy, 10, 10};
                                                effects2.addElement(sp);
                                                ang += 90;
                                            }
                                        }
                                        effects2.removeElementAt(p);
                                        break;
                                    default:
                                        break;
                                }

                            } else {
                                enemyLoop:
                                for (enemy = 0; enemy < animator2.enemies.length; enemy++) {
                                    // Each target sits at the boss position plus its x,y pair in
                                    // waypoints for the current step, and is tested as a 1 by 1
                                    // box.
                                    int ex = animator2.posX + animator2.waypoints[0][animator2.step][enemy << 1];
                                    int ey = animator2.posY + animator2.waypoints[0][animator2.step][(enemy << 1) + 1];
                                    if (boxesOverlap(pr[0], pr[1], pr[4], pr[5], ex, ey, 1, 1) && !animator2.enemies[enemy].dead) {
                                        animator2.enemies[enemy].applyDamage((weaponType == 2 ? 2 : 1) * ammoLimits[weaponType2]);
                                        addExplosion(ex, ey, 1);
                                        if (animator2.enemies[enemy].dead) {
                                            addTrail(ex, ey, enemy);
                                            addExplosion(ex, ey, 0);
                                        }

                                        // other weapon types stop at the first enemy they hit
                                        switch (weaponType2) {
                                            // A type 1 shot survives the hit, but the loop ends so
                                            // it damages at most one target per frame.
                                            case 1:
                                                break enemyLoop;
                                            case 0:
                                            case 3:
                                                effects2.removeElementAt(p);
                                                break;
                                            case 2:
                                                effects2.removeElementAt(p);
                                                break;
                                            default:
                                                break enemyLoop;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            count = effects2.size();
            for (int p = count - 1; p >= 0; p--) {
                int[] pr = (int[]) effects2.elementAt(p);
                // The whole method returns here unless gameMode is 3, so no shot reaches the
                // entries in effects then.
                if (gameMode != 3) {
                    return;
                }
                for (int e = effects.size() - 1; e >= 0; e--) {
                    int[] en = (int[]) effects.elementAt(e);
                    // Entry positions carry 8 fractional bits, and width and height are halved
                    // before the overlap test.
                    if (boxesOverlap(pr[0], pr[1], pr[4], pr[5], en[1] >> 8, en[2] >> 8, en[8] >> 1, en[9] >> 1)) {

                        // en[12] loses coinsCollected times ammoLimits for the shot type, doubled
                        // under weapon type 2. The small explosion plays only if it survives.
                        en[12] -= (weaponType == 2 ? 2 * coinsCollected : coinsCollected) * ammoLimits[weaponType2];
                        if (en[12] > 0) {
                            addExplosion(pr[0], pr[1], 1);
                        }

                        switch (weaponType2) {
                            case 0:
                            case 3:
                                try {
                                    effects2.removeElementAt(p);
                                } catch (Exception e2) {
                                }
                                break;
                            case 1:
                                break;
                            case 2:
                                if (pr[4] > 10 && pr[5] > 10) {
                                    int ang = 45;
                                    for (int s = 0; s < 4; s++) {
                                        int vx = TrigMath.mulCos(10, ang) >> 8;
                                        int vy = TrigMath.mulSin(10, ang) >> 8;
                                        int[] sp = {pr[0], pr[1], vx, vy, 10, 10};
                                        effects2.addElement(sp);
                                        ang += 90;
                                    }
                                }
                                effects2.removeElementAt(p);
                                break;
                            default:
                                break;
                        }

                    }
                }
            }
            return;
        }
    }
}
