import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Per-frame update of the game canvas. The members used here but not declared here
// are declared in the other parts of this class.
public final class GameCanvas extends Canvas {
    private int[][] tileMap;
    private int[][] enemyFrames;
    private int[][] bossFrames;
    private int[][] effectFrames;
    private int[][][][] animFrames2;
    private int[][] collisionMap2;
    public final int[][][][] spriteFrames;
    private int state;
    private boolean soundOn;
    private SoundPlayer music;
    private ScrollingBackground animator;
    private BossController animator2;
    public BossController player2;
    public SpriteRenderer hud;
    private Image[] images;
    public int score;
    /**
     * Enemy bullets as int[8]: [0..1] the position with 8 fraction bits and [2..3] the velocity.
     * The list is set to null once the boss dies.
     */
    public Vector events;
    public Vector effects2;
    private Vector debris;
    private Vector bulletList;
    private Vector pickups;
    /**
     * Live enemies of the wave, each an int[] in the layout built in tick.
     */
    private Vector effects;
    private boolean gameOver;
    private byte difficulty;
    private int frameDelay;
    private int creditsY;
    private Image backgroundImage2;
    private boolean dirty;
    private int layoutIndex;
    private int dialogState;
    private int dialogWidth;
    private int screenState;
    private int bossTimer;
    private int bossHealth;
    private int bossShots;
    private int bossPathTable[][];
    private int countdown;
    private int endCountdown;
    private boolean paused2;
    public Vector currentMusic;
    private boolean canShoot;
    private int idleCounter;
    public boolean debugMode2;
    private int bonusTimer;
    private int credits;
    private int coins2;
    private int weaponType;
    private int weaponType2;
    private int extraPlayer;
    private boolean scrollEnabled;
    private boolean bossActive;
    private boolean bossDefeated;
    private int difficultyDamage[];
    /**
     * Shared firing counter for all enemies, compared with difficultyDamage[cursorOffset].
     */
    private int fireTimer;
    private int cursorOffset;
    /**
     * Dropped items as int[6]: [0] the item and [1..2] the position in whole pixels.
     */
    private Vector debris2;

    /**
     * One frame: either the requested reload, or the update for the current state followed by
     * painting and key input.
     */
    public final void tick() {
        // Every branch requests reloadStage by setting gameOver. The reload tick skips painting
        // and key handling.
        if (this.gameOver) {
            this.reloadStage();
            this.gameOver = false;
        } else {
            switch (this.state) {
                case 0:
                    --this.frameDelay;
                    // frameDelay keeps falling below 0 until difficulty exceeds 20. Only then is
                    // backgroundImage2 dropped and state 1 reloaded.
                    if (this.frameDelay < 0 && this.difficulty > 20) {
                        this.state = 1;
                        this.backgroundImage2 = null;
                        this.gameOver = true;
                    }
                    break;
                case 1:
                    if (this.soundOn) {
                        this.music.play();
                    }
                    break;
                case 2:
                    if (this.soundOn) {
                        this.music.play();
                    }

                    // layoutIndex 0 to 3 picks the map passed to loadStage and sets weaponType2 to
                    // the same number; any other value loads nothing. This runs on every tick
                    // spent in state 2.
                    switch(this.layoutIndex) {
                        case 0:
                            this.player2.mode = 0;
                            this.weaponType2 = 0;
                            this.player2.setPosition(193, 320);
                            this.player2.setOffset(3, 4);
                            this.player2.loadStage(this.tileMap, this.animFrames2, 0, 0, null);
                            break;
                        case 1:
                            this.player2.mode = 0;
                            this.weaponType2 = 1;
                            this.player2.setPosition(193, 320);
                            this.player2.setOffset(3, 4);
                            this.player2.loadStage(this.enemyFrames, this.animFrames2, 0, 0, null);
                            break;
                        case 2:
                            this.player2.mode = 0;
                            this.weaponType2 = 2;
                            this.player2.setPosition(193, 320);
                            this.player2.setOffset(3, 4);
                            this.player2.loadStage(this.bossFrames, this.animFrames2, 0, 0, null);
                            break;
                        case 3:
                            this.player2.mode = 0;
                            this.weaponType2 = 3;
                            this.player2.setPosition(193, 320);
                            this.player2.setOffset(3, 4);
                            this.player2.loadStage(this.effectFrames, this.animFrames2, 0, 0, null);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    try {
                        if (this.paused2) {
                            // This break leaves the state switch, not the screenState switch, so a
                            // paused game still repaints and reads keys.
                            break;
                        }

                        switch(this.screenState) {
                            case 0:
                                if (this.soundOn) {
                                    this.music.play();
                                }

                                this.animator.scroll();
                                this.updateState();
                                this.updateIntro();
                                break;
                            case 1:
                                if (this.soundOn) {
                                    this.music.play();
                                }

                                this.animator.scroll();
                                this.updateState();
                                if (this.scrollEnabled) {
                                    this.bossActive = true;
                                    this.bossDefeated = false;
                                    // bossShots advances once per tick in this phase. It is the
                                    // clock for the spawn table and for type 2 firing.
                                    this.bossShots += 1;
                                    // Each row holds [0] the spawn tick on bossShots, [1..2] the
                                    // start position in pixels, [3] the action count, and five
                                    // values per action from [4]. Counted from the end, it holds
                                    // [len-4] the exit mode, [len-3] the drop, [len-2] the base
                                    // hit points and [len-1] the type. An empty table skips the
                                    // loop, so the wave ends as soon as no enemy is left.
                                    int count = this.bossPathTable.length;

                                    for(int row = 0; row < count; ++row) {
                                        // This test does not depend on row. bossActive survives
                                        // only once bossShots is at least 100 past the spawn tick
                                        // in the last row, so the last row must hold the latest
                                        // spawn tick. Otherwise an empty wave can stop spawning
                                        // before later rows are reached.
                                        if (this.bossShots < this.bossPathTable[count - 1][0] + 100) {
                                            this.bossActive = false;
                                        }

                                        if (this.bossShots == this.bossPathTable[row][0]) {
                                            this.bossActive = false;
                                            // The enemy array holds 16 + 5 * actions entries:
                                            // fields 0 to 14, the actions from 15, and the exit
                                            // mode last. For example, 3 actions give 31 entries
                                            // with the exit mode at 30, so action values never
                                            // overlap it.
                                            int rowLength = this.bossPathTable[row].length;
                                            // enemy: [0] type, [1..2] position (8 fraction bits), [3..4] velocity,
                                            // [5..6] acceleration, [7] image index, [8..9] half size, [12] hit points,
                                            // [13] dropped item or -1, [14] action count, five values per action,
                                            // last: how it leaves after its actions
                                            int[] enemy = new int[14 + this.bossPathTable[row][3] * 5 + 2];
                                            enemy[0] = this.bossPathTable[row][rowLength - 1];
                                            enemy[1] = this.bossPathTable[row][1] << 8;
                                            enemy[2] = this.bossPathTable[row][2] << 8;
                                            // The starting velocity and acceleration are
                                            // row[4..7], the first action's first four values.
                                            // They are read even when the action count is 0.
                                            enemy[3] = this.bossPathTable[row][4];
                                            enemy[4] = this.bossPathTable[row][5];
                                            enemy[5] = this.bossPathTable[row][6];
                                            enemy[6] = this.bossPathTable[row][7];
                                            if (enemy[0] > 3) {
                                                // Types above 3 reuse the four images from index 12:
                                                // type 5 gives 13 and type 2 gives 14.
                                                enemy[7] = enemy[0] % 4 + 12;
                                            } else {
                                                enemy[7] = enemy[0] + 12;
                                            }

                                            // A 24-pixel-wide image gives a half width of 12.
                                            enemy[8] = this.images[enemy[7]].getWidth() >> 1;
                                            enemy[9] = this.images[enemy[7]].getHeight() >> 1;

                                            enemy[10] = 0;
                                            enemy[11] = 0;
                                            // Base hit points scale with cursorOffset + 1, so base
                                            // 10 at cursorOffset 2 gives 30. cursorOffset also
                                            // indexes difficultyDamage, so it must stay inside
                                            // that array.
                                            enemy[12] = this.bossPathTable[row][rowLength - 2] * (this.cursorOffset + 1);
                                            enemy[13] = this.bossPathTable[row][rowLength - 3];
                                            enemy[14] = this.bossPathTable[row][3];

                                            for(int action = 0; action < enemy[14]; ++action) {
                                                for(int value = 0; value < 5; ++value) {
                                                    enemy[15 + action * 5 + value] = this.bossPathTable[row][4 + action * 5 + value];
                                                }
                                            }

                                            enemy[enemy.length - 1] = this.bossPathTable[row][rowLength - 4];
                                            this.effects.addElement(enemy);
                                        }
                                    }

                                    // With the wave over and no enemy left, scrollEnabled is
                                    // cleared, and the next tick enters screenState 2 with a
                                    // 100-tick countdown.
                                    if (this.bossActive && this.effects.size() == 0) {
                                        this.scrollEnabled = false;
                                    }
                                } else if (this.effects.size() == 0) {
                                    this.screenState = 2;
                                    this.countdown = 100;
                                    this.bossHealth = 0;
                                }

                                if (this.effects != null) {
                                    int size = this.effects.size();

                                    // The walk goes backwards so that removeElementAt(index)
                                    // leaves the lower, not yet visited indices in place.
                                    for(int index = size - 1; index >= 0; --index) {
                                        int[] enemy = (int[])this.effects.elementAt(index);
                                        if (enemy[3] != 0) {
                                            // Positions and velocities carry 8 fraction bits, so a
                                            // velocity of 1280 moves 5 pixels per tick. The
                                            // position moves by the velocity before the
                                            // acceleration changes it.
                                            enemy[1] += enemy[3];
                                        }

                                        if (enemy[4] != 0) {
                                            enemy[2] += enemy[4];
                                        }

                                        if (enemy[5] != 0) {
                                            enemy[3] += enemy[5];
                                        }

                                        if (enemy[6] != 0) {
                                            enemy[4] += enemy[6];
                                        }

                                        // Enemies outside x -50..290 or y -50..370 are removed
                                        // without explosion, drop or coins; this is how exit moves
                                        // end.
                                        if (enemy[1] >> 8 >= -50 && enemy[1] >> 8 <= 290 && enemy[2] >> 8 >= -50 && enemy[2] >> 8 <= 370) {
                                            // Contact needs the cooldown extraPlayer at 0 and
                                            // weaponType other than 1. It costs the player 25 and
                                            // the enemy 5 hit points, and extraPlayer is set to 20
                                            // only if the player survives.
                                            if (this.boxesOverlap(enemy[1] >> 8, enemy[2] >> 8, enemy[8], enemy[9], this.player2.posX, this.player2.posY, this.player2.offsetX, this.player2.offsetY) && this.extraPlayer == 0 && this.weaponType != 1) {
                                                this.player2.damage(25);
                                                if (this.player2.alive) {
                                                    this.extraPlayer = 20;
                                                }

                                                enemy[12] -= 5;
                                            } else if (this.canShoot && this.idleCounter % 2 == 0 && this.boxesOverlap(this.player2.posX, this.player2.posY - 14 >> 1, 3, this.player2.posY - 14 >> 1, enemy[1] >> 8, enemy[2] >> 8, enemy[8], enemy[9])) {
                                                --enemy[12];
                                                // A small explosion marks the hit on every fourth
                                                // tick, but never the hit that kills.
                                                if (this.idleCounter % 4 == 0 && enemy[12] > 0) {
                                                    this.addExplosion(enemy[1] >> 8, enemy[2] >> 8, 1);
                                                }
                                            }

                                            if (enemy[12] > 0) {
                                                // only the first action whose timer still runs is handled
                                                for(int action = 0; action < enemy[14] && enemy[15 + action * 5 + 4] <= 10000; ++action) {
                                                    // Timers at 0 or below mark finished actions and are
                                                    // skipped. A timer above 10000 ends the loop before
                                                    // it is decremented, so that action's motion lasts
                                                    // for good and the enemy never fires.
                                                    if (enemy[15 + action * 5 + 4] > 0) {
                                                        // When a timer runs out, the next action's velocity
                                                        // and acceleration replace the current ones; after
                                                        // the last action, the exit mode does. No shot is
                                                        // fired on that tick.
                                                        if (--enemy[15 + action * 5 + 4] <= 0) {
                                                            if (action < enemy[14] - 1) {
                                                                enemy[3] = enemy[15 + (action + 1) * 5];
                                                                enemy[4] = enemy[15 + (action + 1) * 5 + 1];
                                                                enemy[5] = enemy[15 + (action + 1) * 5 + 2];
                                                                enemy[6] = enemy[15 + (action + 1) * 5 + 3];
                                                            } else {
                                                                // Modes 0 and 1 leave to the left or right at 5
                                                                // pixels per tick while accelerating toward smaller
                                                                // y by 1.25 per tick. Modes 2 and 3 do the same
                                                                // toward larger y, and modes 4 and 5 only accelerate
                                                                // up or down. Any other value keeps the current
                                                                // motion.
                                                                switch(enemy[enemy.length - 1]) {
                                                                    case 0:
                                                                        enemy[3] = -1280;
                                                                        enemy[4] = 0;
                                                                        enemy[5] = 0;
                                                                        enemy[6] = -320;
                                                                        break;
                                                                    case 1:
                                                                        enemy[3] = 1280;
                                                                        enemy[4] = 0;
                                                                        enemy[5] = 0;
                                                                        enemy[6] = -320;
                                                                        break;
                                                                    case 2:
                                                                        enemy[3] = -1280;
                                                                        enemy[4] = 0;
                                                                        enemy[5] = 0;
                                                                        enemy[6] = 320;
                                                                        break;
                                                                    case 3:
                                                                        enemy[3] = 1280;
                                                                        enemy[4] = 0;
                                                                        enemy[5] = 0;
                                                                        enemy[6] = 320;
                                                                        break;
                                                                    case 4:
                                                                        enemy[3] = 0;
                                                                        enemy[4] = 0;
                                                                        enemy[5] = 0;
                                                                        enemy[6] = -320;
                                                                        break;
                                                                    case 5:
                                                                        enemy[3] = 0;
                                                                        enemy[4] = 0;
                                                                        enemy[5] = 0;
                                                                        enemy[6] = 320;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            break;
                                                        }

                                                        // fireTimer is shared by all enemies. It grows once
                                                        // per tick for every enemy in a running action, and
                                                        // only the enemy that pushes it past
                                                        // difficultyDamage[cursorOffset] fires. With a limit
                                                        // of 30 and three such enemies, one of them fires
                                                        // about every 10 to 11 ticks.
                                                        ++this.fireTimer;
                                                        if (this.fireTimer > this.difficultyDamage[this.cursorOffset]) {
                                                            this.fireTimer = 0;
                                                            switch(enemy[0]) {
                                                                case 1: {
                                                                    int distance = TrigMath.approxDistance(enemy[1] >> 8, this.player2.posX, enemy[2] >> 8, this.player2.posY);
                                                                    // Integer division leaves steps of at most about 4
                                                                    // pixels per tick. For example, a player 30 right
                                                                    // and 40 below at a distance of 50 gives 2 and 3.
                                                                    // The steps are shifted by 8 to match the position's
                                                                    // fraction bits.
                                                                    int stepX = 4 * (this.player2.posX - (enemy[1] >> 8)) / distance;
                                                                    int stepY = 4 * (this.player2.posY - (enemy[2] >> 8)) / distance;
                                                                    int[] bullet = new int[8];
                                                                    bullet[0] = enemy[1];
                                                                    bullet[1] = enemy[2];
                                                                    bullet[2] = stepX << 8;
                                                                    bullet[3] = stepY << 8;
                                                                    bullet[4] = 2;
                                                                    bullet[5] = 2;
                                                                    this.events.addElement(bullet);
                                                                    break;
                                                                }
                                                                case 2:
                                                                    // Type 2 fires by bossShots modulo 150. Phase 101 to
                                                                    // 149 fires a five-shot fan, phase 0 to 99 fires one
                                                                    // shot whose angle grows by 4 per phase step, and
                                                                    // phase 100 fires nothing although fireTimer was
                                                                    // reset. Which side of x 120 the enemy is on picks
                                                                    // the direction.
                                                                    if (this.bossShots % 150 > 100) {
                                                                        if (enemy[1] >> 8 > 120) {
                                                                            for(int angle = 30; angle <= 70; angle += 10) {
                                                                                int[] bullet = new int[8];
                                                                                bullet[0] = enemy[1];
                                                                                bullet[1] = enemy[2];
                                                                                // mulCos and mulSin results are stored as returned,
                                                                                // without the shift by 8 used for the aimed shot.
                                                                                bullet[2] = TrigMath.mulCos(4, (short)angle);
                                                                                bullet[3] = TrigMath.mulSin(4, (short)angle);
                                                                                bullet[4] = 2;
                                                                                bullet[5] = 2;
                                                                                bullet[6] = 1;
                                                                                this.events.addElement(bullet);
                                                                            }
                                                                        } else {
                                                                            for(int angle = 150; angle >= 110; angle -= 10) {
                                                                                int[] bullet = new int[8];
                                                                                bullet[0] = enemy[1];
                                                                                bullet[1] = enemy[2];
                                                                                bullet[2] = TrigMath.mulCos(4, (short)angle);
                                                                                bullet[3] = TrigMath.mulSin(4, (short)angle);
                                                                                bullet[4] = 2;
                                                                                bullet[5] = 2;
                                                                                bullet[6] = 1;
                                                                                this.events.addElement(bullet);
                                                                            }
                                                                        }
                                                                    } else if (this.bossShots % 150 < 100) {
                                                                        if (enemy[1] >> 8 > 120) {
                                                                            int[] bullet = new int[8];
                                                                            bullet[0] = enemy[1];
                                                                            bullet[1] = enemy[2];
                                                                            // The cast applies before the shift, so phase 99
                                                                            // gives angle 396, and the other side adds 60.
                                                                            bullet[2] = TrigMath.mulCos(4, (short)(this.bossShots % 150) << 2);
                                                                            bullet[3] = TrigMath.mulSin(4, (short)(this.bossShots % 150) << 2);
                                                                            bullet[4] = 2;
                                                                            bullet[5] = 2;
                                                                            bullet[6] = 1;
                                                                            this.events.addElement(bullet);
                                                                        } else {
                                                                            int[] bullet = new int[8];
                                                                            bullet[0] = enemy[1];
                                                                            bullet[1] = enemy[2];
                                                                            bullet[2] = TrigMath.mulCos(4, ((short)(this.bossShots % 150) << 2) + 60);
                                                                            bullet[3] = TrigMath.mulSin(4, ((short)(this.bossShots % 150) << 2) + 60);
                                                                            bullet[4] = 2;
                                                                            bullet[5] = 2;
                                                                            bullet[6] = 1;
                                                                            this.events.addElement(bullet);
                                                                        }
                                                                    }
                                                                    break;
                                                                case 3: {
                                                                    int[] bullet = new int[8];
                                                                    // The first bullet starts 8 pixels to the left of
                                                                    // the enemy. Both bullets move toward larger y at 5
                                                                    // pixels per tick with no sideways speed.
                                                                    bullet[0] = (enemy[1] >> 8) - 8 << 8;
                                                                    bullet[1] = enemy[2];
                                                                    bullet[3] = 1280;
                                                                    bullet[4] = 2;
                                                                    bullet[5] = 2;
                                                                    bullet[6] = 1;
                                                                    this.events.addElement(bullet);
                                                                    int[] secondBullet = new int[8];
                                                                    secondBullet[0] = enemy[1];
                                                                    secondBullet[1] = enemy[2];
                                                                    secondBullet[3] = 1280;
                                                                    secondBullet[4] = 2;
                                                                    secondBullet[5] = 2;
                                                                    secondBullet[6] = 1;
                                                                    this.events.addElement(secondBullet);
                                                                    break;
                                                                }
                                                                case 4:
                                                                    // The shot angles are 0 and 180 here, multiples of
                                                                    // 45 for type 5 and multiples of 90 for type 7.
                                                                    for(int shot = 0; shot < 2; ++shot) {
                                                                        int[] bullet = new int[8];
                                                                        bullet[0] = enemy[1];
                                                                        bullet[1] = enemy[2];
                                                                        bullet[2] = TrigMath.mulCos(4, (short)(shot * 180));
                                                                        bullet[3] = TrigMath.mulSin(4, (short)(shot * 180));
                                                                        bullet[4] = 2;
                                                                        bullet[5] = 2;
                                                                        bullet[6] = 2;
                                                                        this.events.addElement(bullet);
                                                                    }
                                                                    break;
                                                                case 5:
                                                                    for(int shot = 0; shot < 8; ++shot) {
                                                                        int[] bullet = new int[8];
                                                                        bullet[0] = enemy[1];
                                                                        bullet[1] = enemy[2];
                                                                        bullet[2] = TrigMath.mulCos(4, (short)(shot * 45));
                                                                        bullet[3] = TrigMath.mulSin(4, (short)(shot * 45));
                                                                        bullet[4] = 2;
                                                                        bullet[5] = 2;
                                                                        bullet[6] = 2;
                                                                        this.events.addElement(bullet);
                                                                    }
                                                                    break;
                                                                case 7:
                                                                    for(int shot = 0; shot < 4; ++shot) {
                                                                        int[] bullet = new int[8];
                                                                        bullet[0] = enemy[1];
                                                                        bullet[1] = enemy[2];
                                                                        bullet[2] = TrigMath.mulCos(4, (short)(shot * 90));
                                                                        bullet[3] = TrigMath.mulSin(4, (short)(shot * 90));
                                                                        bullet[4] = 2;
                                                                        bullet[5] = 2;
                                                                        bullet[6] = 3;
                                                                        this.events.addElement(bullet);
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            } else {
                                                this.addExplosion(enemy[1] >> 8, enemy[2] >> 8, 0);
                                                this.effects.removeElementAt(index);
                                                if (enemy[13] != -1) {
                                                    // The drop keeps whole pixel coordinates, not the 8
                                                    // fraction bits of the enemy.
                                                    int[] drop = new int[6];
                                                    drop[0] = enemy[13];
                                                    drop[1] = enemy[1] >> 8;
                                                    drop[2] = enemy[2] >> 8;
                                                    drop[3] = 2;
                                                    drop[4] = -2;
                                                    this.debris2.addElement(drop);
                                                }

                                                this.coins2 += this.weaponType == 3 ? 40 : 20;
                                            }
                                        } else {
                                            this.effects.removeElementAt(index);
                                        }
                                    }
                                }

                                this.updateEffects();
                                this.updateTrails();
                                this.updateExplosions();
                                this.updateProjectiles();
                                this.updateMissiles();
                                this.updateDebris();
                                // The failure phase starts only on the tick the dead player's
                                // counter equals 120. The failure tune is prepared to play once.
                                if (!this.player2.alive && this.player2.tickCounter == 120) {
                                    this.screenState = 5;
                                    this.endCountdown = 100;
                                    if (this.soundOn) {
                                        this.music.stop();
                                        this.music.resourceName = "/level_failed.mid";
                                        this.music.loop = false;
                                        this.music.prepare();
                                    }
                                }

                                break;
                            case 2:
                                this.animator.scroll();
                                this.updateIntro();
                                this.updateState();
                                this.updateEffects();
                                this.updateTrails();
                                this.updateExplosions();
                                this.updateRing();
                                this.updateProjectiles();
                                this.updateMissiles();
                                this.updateDebris();
                                if (this.soundOn) {
                                    --this.countdown;
                                    if (this.countdown < 0) {
                                        this.screenState = 3;
                                        this.bossDefeated = true;
                                    }
                                }

                                break;
                            case 3:
                                if (this.soundOn && this.music.state == 3) {
                                    this.music.play();
                                }

                                this.animator.scroll();
                                if (this.bossDefeated) {
                                    this.animator2.update();
                                }

                                this.updateState();
                                this.updateEffects();
                                this.updateTrails();
                                this.updateExplosions();
                                this.updateRing();
                                this.updateProjectiles();
                                this.updateMissiles();
                                this.updateDebris();
                                // Both checks need the boss to be dead. A counter of 120 clears
                                // the enemy bullets and currentMusic and prepares the end tune,
                                // and a counter of 0 or below sends the player off with velocity
                                // -8.
                                if (this.animator2.tickCounter <= 0 && !this.animator2.alive) {
                                    this.screenState = 4;
                                    this.player2.velocityX = 0;
                                    this.player2.velocityY = -8;
                                } else if (!this.animator2.alive && this.animator2.tickCounter == 120) {
                                    // The null checks let this run when the lists are already
                                    // gone.
                                    if (this.events != null) {
                                        this.events.removeAllElements();
                                        this.events = null;
                                    }

                                    if (this.currentMusic != null) {
                                        this.currentMusic.removeAllElements();
                                        this.currentMusic = null;
                                    }

                                    if (this.soundOn) {
                                        this.music.stop();
                                        this.music.resourceName = "/level_end.mid";
                                        this.music.loop = false;
                                        this.music.prepare();
                                    }
                                }

                                if (!this.player2.alive && this.player2.tickCounter == 119) {
                                    this.screenState = 5;
                                    this.endCountdown = 100;
                                    if (this.soundOn) {
                                        this.music.stop();
                                        this.music.resourceName = "/level_failed.mid";
                                        this.music.loop = false;
                                        this.music.prepare();
                                    }
                                }

                                break;
                            case 4:
                                this.animator.scroll();
                                this.animator2.update();
                                this.updateState();
                                this.updateEffects();
                                this.updateTrails();
                                this.updateExplosions();
                                if (this.player2.posY < -50) {
                                    // Once the player is above y -50, a bossTimer below 3 leads to
                                    // state 4 with the remaining health kept in bonusTimer;
                                    // otherwise state 5 follows.
                                    if (this.bossTimer < 3) {
                                        this.bonusTimer = this.player2.health;
                                        this.credits = 0;
                                        this.state = 4;
                                    } else {
                                        this.state = 5;
                                    }

                                    this.gameOver = true;
                                }

                                break;
                            case 5:
                                this.canShoot = false;
                                this.animator.scroll();
                                if (this.bossDefeated) {
                                    this.animator2.update();
                                }

                                this.updateIntro();
                                this.updateState();
                                this.updateEffects();
                                this.updateTrails();
                                this.updateExplosions();
                                this.updateProjectiles();
                                this.updateMissiles();
                                this.updateDebris();
                                if (this.soundOn) {
                                    if (this.music.state == 3) {
                                        this.music.play();
                                    }

                                    --this.endCountdown;
                                    // After 100 ticks the wave's lists are dropped and the game
                                    // reloads into state 1.
                                    if (this.endCountdown < 0) {
                                        this.effects = null;
                                        this.events = null;
                                        this.effects2 = null;
                                        this.currentMusic = null;
                                        this.debris2 = null;
                                        this.debris = null;
                                        this.bulletList = null;
                                        this.pickups = null;
                                        this.music.stop();
                                        this.state = 1;
                                        this.gameOver = true;
                                    }
                                }

                                break;
                            case 6:
                                // This phase is left once tileY reaches 6, with the tile position
                                // put back to 0.
                                if (this.animator.tileY < 6) {
                                    this.animator.scroll();
                                    break;
                                }

                                this.screenState = 2;
                                this.animator.tileY = 0;
                                this.animator.tileX = 0;
                                this.bossHealth = 0;
                                this.music.stop();
                                this.music.resourceName = "/warning.mid";
                                this.music.loop = false;
                                this.music.prepare();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ex) {
                        // a failed update only ends this frame's update
                    }
                    break;
                case 4:
                    // dialogWidth counts down to -1 and then stays there, since -1 fails this
                    // test. For example, 30 takes 31 ticks.
                    if (this.dialogWidth >= 0) {
                        --this.dialogWidth;
                        if (this.dialogWidth < 0) {
                            if (this.dialogState == 4) {
                                this.state = 3;
                                // bossTimer goes up to 3 at most here. The dialog ends in state 1
                                // instead of 3 only when bossTimer is already above 3.
                                if (this.bossTimer < 3) {
                                    ++this.bossTimer;
                                }

                                if (this.bossTimer > 3) {
                                    this.state = 1;
                                }

                                this.gameOver = true;
                            } else {
                                // Any other dialogState moves to 5 and leaves dialogWidth at -1,
                                // so the countdown stays stopped.
                                this.dialogState = 5;
                                this.dialogWidth = -1;
                            }

                            this.dirty = true;
                        }
                    }
                    break;
                case 5:
                    --this.creditsY;
                    if (this.creditsY < 0) {
                        this.state = 1;
                        this.gameOver = true;
                    }
                    break;
                case 100:
                    // frameDelay climbs to 20 and stops there.
                    if (this.frameDelay < 20) {
                        ++this.frameDelay;
                    }
                    break;
                default:
                    break;
            }

            // serviceRepaints waits until the frame has been painted, so keys are handled after
            // this frame is drawn.
            this.repaint();
            this.serviceRepaints();
            this.handleKeyInput();
        }
    }
}
