/*
 * Drives a scripted boss enemy. Each living update first adds speed to an 8.8 fixed-point
 * position, then runs the state machine for the current mode, keyed on subState. That machine
 * moves the boss between screen edges and arms, places and ticks PatternEmitter slots. Each slot
 * sits at the boss position plus a pair from gunOffsets, picked by step. damage lowers health,
 * clears alive and, in mode 1, switches the drawn phase; once dead, update only spawns explosions
 * through the host. setGuns and loadSprite must supply the emitters and offset table, and health
 * must be assigned, before update and damage are relied on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * mode is only ever set to 0 here, and mode 0 has no case in update, so with mode 0 the boss only
 * drifts by its speed; the scripts run for modes 1 to 4, -1, -2 and -3.
 */
public final class BossController {

    /**
     * Provides the renderer, the fighter's position, the boss4Frames table and addExplosion.
     */
    public GameCanvas host;

    public int mode;
    /**
     * Set to 3 by every damage call and lowered by one per living update; nothing else in this
     * class reads it.
     */
    public int stunTimer;
    /**
     * Only touched once alive is false; while the boss lives it stays at its constructed 120.
     */
    public int tickCounter;
    /**
     * Frame-set index passed to the renderer in paint; in mode -3 it also picks which attack
     * TRANSITION runs, and its frame count in host.boss4Frames bounds step.
     */
    public int phase;
    /**
     * Countdown that each sub-state loads on entry; some sub-states lower it every update, others
     * only on updates when posX is exactly 120.
     */
    private int timer;
    public boolean alive;
    public int health;
    /**
     * Whole-pixel position used for drawing, aiming and bounds checks; update recomputes it from
     * pX/pY only while the matching speed is non-zero, so a direct write holds until the boss
     * moves on that axis.
     */
    public int posX;
    public int posY;
    /**
     * Fixed-point copy of posX with 8 fractional bits, e.g. 120 << 8 = 30720; speeds are added
     * here so sub-pixel motion accumulates.
     */
    private int pX;
    private int pY;
    /**
     * Half-extents of the area around the centre where death explosions land; set by setOffset and
     * read only by the dead branch of update.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Per-update velocity in 1/256 pixel: 256 moves 1 px per update, 1024 moves 4, 1280 moves 5
     * and 2048 moves 8.
     */
    public int speedX;
    public int speedY;
    /**
     * Emitter slots. Modes 1 to 4 loop over every slot in TRANSITION and ATTACK, mode -1 uses slot
     * 0 only, and modes -2 and -3 index slots up to 4, so they need at least five.
     */
    public PatternEmitter[] guns;
    /**
     * Sprite tables handed unchanged to renderer.drawFramesIndexed; both are set by loadSprite.
     */
    private int[][] modules;
    private int[][][][] frames;
    // emitter origin offsets: [0][step][emitter * 2] is x, [0][step][emitter * 2 + 1] is y
    public int[][][] gunOffsets;
    /**
     * Row into gunOffsets[0]; only mode -3 changes it, as an animation counter through
     * host.boss4Frames, while other modes read it as loadSprite or a caller left it.
     */
    public int step;
    /**
     * Values compared against subState, not against the phase field; the names follow their use in
     * modes 1 to 4, 3 has no constant, and modes -1, -2 and -3 give the same values their own
     * behaviour.
     */
    private static final int PHASE_TRANSITION = 0;
    private static final int PHASE_ATTACK = 1;
    private static final int PHASE_RETREAT = 2;
    public int subState;
    private static final int PHASE_INTRO = -1;
    private int toggle = 1;

    /**
     * Places the boss at (120, 70), drifting right at 1 px per update, in the intro sub-state with
     * no guns or sprites. In modes 1 to 4 the first update moves it to x 121 and ends the intro at
     * once, since 70 is already at least 50; setPosition with a smaller y makes it descend first.
     */
    public BossController(GameCanvas host) {
        mode = 0;
        stunTimer = 0;
        tickCounter = 120;
        alive = true;
        // Starts at 0, so any positive damage before health is assigned kills the boss at once.
        health = 0;
        posX = 120;
        posY = 70;
        pX = posX << 8;
        pY = posY << 8;
        offsetX = 0;
        offsetY = 0;
        speedX = 256;
        speedY = 0;
        guns = null;
        modules = null;
        frames = null;
        gunOffsets = null;
        step = 0;
        phase = 0;
        timer = 0;
        subState = PHASE_INTRO;
        this.host = host;
    }

    /**
     * Apply damage and potentially transition phases
     */
    public final void damage(int hitPoints) {
        // Negative hitPoints raise health; there is no upper clamp.
        health -= hitPoints;
        // Clamps at zero, so a hit of 50 on 30 health leaves 0 and clears alive; later update
        // calls then only spawn explosions.
        if (health <= 0) {
            health = 0;
            alive = false;
        }
        switch (mode) {
            case 1:
                // In mode 1 the drawn phase goes from 0 to 1 the first time health falls under 40;
                // the phase check makes the explosion happen once. This also runs on the killing
                // hit.
                if (health < 40 && phase == PHASE_TRANSITION) {
                    host.addExplosion(posX, posY, 2);
                    phase = PHASE_ATTACK;
                }
                break;
            default:
                break;
        }
        // Reset on every hit, including the killing one, so repeated hits keep it at 3 or below.
        stunTimer = 3;
    }

    public final void paint(Graphics g, Image[] sprites) {
        // Draws the frame set for the current phase at the boss position, so modules and frames
        // must be loaded first.
        host.renderer.drawFramesIndexed(g, sprites, modules, frames, 0, phase, 0, posX, posY, 1);
    }

    /**
     * Runs once per game tick. Living bosses move before the script runs, so the script sees this
     * tick's position and any speed it sets takes effect on the next call.
     */
    public final void update() {
        if (!alive) {
            // Fires an explosion every 8 updates, starting on the first dead update when the meter
            // is 120. tickCounter keeps falling below zero, and negative multiples of 8 still leave
            // remainder 0, so the explosions continue for as long as update is called.
            if (tickCounter-- % 8 == 0) {
                // The offsets come from randomInt(offsetX << 1) minus offsetX, so explosions spread around the
                // centre within the extents set by setOffset.
                int i = TrigMath.randomInt(offsetX << 1), j = TrigMath.randomInt(offsetY << 1);
                host.addExplosion(posX - offsetX + i, posY - offsetY + j, 2);
            }
            return;
        }
        // Counts down the 3 set by damage, one per living update.
        if (stunTimer > 0) {
            stunTimer--;
        }
        // Zero speed skips the recompute, so a position written straight into posX, as mode -3
        // does, survives. Worked example: pX 30720 plus speed 256 gives 30976, and 30976 >> 8 is
        // 121.
        if (speedX != 0) {
            pX += speedX;
            posX = pX >> 8;
        }
        if (speedY != 0) {
            pY += speedY;
            posY = pY >> 8;
        }
        // Modes 1 to 4 share one script; -1, -2 and -3 each have their own, and any other mode
        // runs none.
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 4:
                switch (subState) {
                    // Descends 5 px per update (1280 / 256) until y is at least 50, then stops and
                    // holds in TRANSITION for 200 updates.
                    case PHASE_INTRO:
                        if (toggle-- < 0) {
                            toggle = 1;
                        }
                        if (posY >= 50) {
                            subState = PHASE_TRANSITION;
                            timer = 200;
                            speedX = 0;
                            speedY = 0;
                        } else {
                            speedX = 0;
                            speedY = 1280;
                        }
                        break;

                    // When timer runs out the boss heads away from the side it stands on: left of
                    // 120 it moves right, otherwise left, so from x 121 it moves towards the 55
                    // edge.
                    case PHASE_TRANSITION:
                        if (--timer <= 0) {
                            if (posX < 120) {
                                speedX = 256;
                                subState = PHASE_ATTACK;
                                timer = 4;
                            } else {
                                speedX = -256;
                                subState = PHASE_ATTACK;
                                timer = 4;
                            }
                        } else {
                            speedX = 0;
                            if (posX <= 55 || posX >= 185) {
                                speedX = 0;
                            }
                            if (toggle-- < 0) {
                                toggle = 1;
                            }
                            // A slot found idle is armed on this update and only placed and ticked
                            // from the next update on.
                            if (guns != null) {
                                for (int j = 0; j < guns.length; j++) {
                                    // The aimed shot takes fighter's position at the moment it is
                                    // armed. Active emitters only follow the boss origin and do
                                    // not re-aim.
                                    if (!guns[j].active) {
                                        guns[j].active = true;
                                        guns[j].setInterval(20);
                                        guns[j].index = 0;
                                        guns[j].patternType = 0;
                                        int[][] schedule = {
                                            {8, host.fighter.posX, host.fighter.posY, -1}
                                        };
                                        guns[j].setPattern(schedule);
                                    } else {
                                        // Origin is the boss position plus this slot's x,y pair
                                        // from the offset row for the current step; slot j reads
                                        // columns 2j and 2j+1, so slot 1 uses columns 2 and 3.
                                        guns[j].setOrigin(posX + gunOffsets[0][step][j << 1], posY + gunOffsets[0][step][(j << 1) + 1]);
                                        guns[j].update();
                                    }
                                }
                            }
                        }
                        break;

                    // ATTACK sweeps between the edges at x 55 and 185 at 1 px per update, firing
                    // only on or beyond an edge. At that speed the boss is on x 120 for exactly
                    // one update per pass, so timer 4 lets it cross the centre four times and
                    // leave on the fifth.
                    case PHASE_ATTACK:
                        if (toggle-- < 0) {
                            toggle = 1;
                        }
                        if (posX == 120) {
                            if (--timer < 0) {
                                timer = 4;
                                subState = PHASE_RETREAT;
                                speedX = -256;
                                speedY = 0;
                                break;
                            }
                            // At the centre only speedY is cleared; speedX is kept, so the boss
                            // carries on through.
                            speedY = 0;
                            break;
                        }
                        // Between the edges nothing fires, and a null guns array also stops here
                        // before the loop reads it.
                        if ((posX > 55 && posX < 185) || guns == null) {
                            break;
                        }
                        // Each slot is re-armed with pattern type 2 when it is idle or last ran
                        // another type, then follows the boss.
                        for (int j = 0; j < guns.length; j++) {
                            if (!guns[j].active || guns[j].patternType != 2) {
                                guns[j].active = true;
                                guns[j].setInterval(10);
                                guns[j].index = 0;
                                guns[j].patternType = 2;
                                int[][] schedule = {
                                    {4, 70, 110, 20}
                                };
                                guns[j].setPattern(schedule);
                            }
                            guns[j].setOrigin(posX + gunOffsets[0][step][j << 1], posY + gunOffsets[0][step][(j << 1) + 1]);
                            guns[j].update();
                            // Speed is rewritten on every loop pass, so the last slot alone
                            // decides whether the boss waits at the edge or turns back; the turn
                            // direction comes from posX, so from x 55 it heads right and from 185
                            // left.
                            if (guns[j].active && !guns[j].dead) {
                                speedX = 0;
                                speedY = 0;
                            } else if (posX <= 55) {
                                speedX = 256;
                                speedY = 0;
                            } else {
                                speedX = -256;
                                speedY = 0;
                            }
                        }
                        break;

                    // RETREAT patrols the narrower 75 to 165 band with slot 0 only and leaves for
                    // state 3, heading left, on its fifth stop at x 120. On entry the next update
                    // moves the boss off 120 before this check, so counting starts from its next
                    // return.
                    case PHASE_RETREAT:
                        if (toggle-- < 0) {
                            toggle = 1;
                        }
                        if (posX == 120) {
                            if (--timer < 0) {
                                subState = 3;
                                timer = 4;
                                speedX = -256;
                                speedY = 0;
                                break;
                            }
                        } else if (posX <= 75 || posX >= 165) {
                            // The reversal runs first, then the gun check below sets speedX to 0
                            // while slot 0 still fires; since negating 0 gives 0, the explicit
                            // edge speeds after it are what restart motion once the pattern ends.
                            speedX = -speedX;
                            if (guns == null) {
                                break;
                            } else if (!guns[0].active || guns[0].patternType != 2) {
                                guns[0].active = true;
                                guns[0].setInterval(2);
                                guns[0].index = 0;
                                guns[0].patternType = 2;
                                int[][] schedule = {
                                    {4, 50, 130, 20}, {4, 50, 130, 20},
                                    {4, 40, 140, 20}, {4, 40, 140, 20},
                                    {4, 50, 130, 20}, {4, 50, 130, 20}
                                };
                                guns[0].setPattern(schedule);
                            }
                        }
                        // This needs guns to be set with at least one emitter, and
                        // gunOffsets to have a row for the current step.
                        guns[0].setOrigin(posX + gunOffsets[0][step][0], posY + gunOffsets[0][step][1]);
                        guns[0].update();
                        // Once slot 0 is idle or dead the boss moves away from whichever edge it
                        // stands on; between the edges speedX is left unchanged.
                        if (guns[0].active && !guns[0].dead) {
                            speedX = 0;
                        } else if (posX <= 75) {
                            speedX = 256;
                        } else if (posX >= 165) {
                            speedX = -256;
                        }
                        break;

                    // The same patrol as RETREAT, with slot 0 on pattern type 1; after five centre
                    // stops it returns to TRANSITION with both speeds cleared.
                    case 3:
                        if (toggle-- < 0) {
                            toggle = 1;
                        }
                        if (posX == 120) {
                            if (--timer < 0) {
                                subState = PHASE_TRANSITION;
                                speedX = 0;
                                speedY = 0;
                                break;
                            }
                        } else if (posX <= 75 || posX >= 165) {
                            speedX = -speedX;
                            if (guns == null) {
                                break;
                            } else if (!guns[0].active || guns[0].patternType != 1) {
                                guns[0].active = true;
                                guns[0].setInterval(2);
                                guns[0].index = 0;
                                guns[0].patternType = 1;
                                int[][] schedule = {
                                    {4, 4, 4, 35}, {4, 4, 2, 35},
                                    {4, 5, 4, 35}, {4, 5, 2, 35},
                                    {4, 4, 2, 35}, {4, 4, 2, 35}
                                };
                                guns[0].setPattern(schedule);
                            }
                        }
                        guns[0].setOrigin(posX + gunOffsets[0][step][0], posY + gunOffsets[0][step][1]);
                        guns[0].update();
                        if (guns[0].active && !guns[0].dead) {
                            speedX = 0;
                        } else if (posX <= 75) {
                            speedX = 256;
                        } else if (posX >= 165) {
                            speedX = -256;
                        }
                        break;
                }
                break;

            case -2:
                // Mode -2 descends 4 px per update (1024 / 256) to y 50, then stays put. It cycles
                // TRANSITION, ATTACK and RETREAT for 100 updates each, and each sub-state drives
                // its own emitter slots.
                switch (subState) {
                    case PHASE_INTRO:
                        phase = 0;
                        if (posY >= 50) {
                            subState = PHASE_TRANSITION;
                            timer = 100;
                            speedX = 0;
                            speedY = 0;
                        } else {
                            speedX = 0;
                            speedY = 1024;
                        }
                        break;

                    case PHASE_TRANSITION:
                        // With timer reloaded to 100, slots 0 and 1 fire on updates where the
                        // lowered timer is 99 down to 51. That is 49 updates, followed by 50
                        // silent ones before ATTACK begins.
                        if (--timer <= 0) {
                            subState = PHASE_ATTACK;
                            timer = 100;
                        } else if (timer > 50) {
                            for (int k = 0; k < 2; k++) {
                                // A null guns array ends the loop before any slot is read.
                                if (guns == null) {
                                    break;
                                } else if (!guns[k].active || guns[k].patternType != 1) {
                                    guns[k].active = true;
                                    guns[k].setInterval(2);
                                    guns[k].index = 0;
                                    guns[k].patternType = 1;
                                    int[][] schedule = {
                                        {4, 4, 4, 35},
                                        {4, 4, 2, 35},
                                        {4, 5, 4, 35},
                                        {4, 5, 2, 35}
                                    };
                                    guns[k].setPattern(schedule);
                                }
                                guns[k].setOrigin(posX + gunOffsets[0][step][k << 1], posY + gunOffsets[0][step][(k << 1) + 1]);
                                guns[k].update();
                            }
                        }
                        break;

                    case PHASE_ATTACK:
                        if (--timer <= 0) {
                            subState = PHASE_RETREAT;
                            timer = 100;
                            break;
                        }
                        // The loop runs once, for slot 2, which reads its x,y pair from columns 4
                        // and 5 of the offset row.
                        for (int k = 2; k < 3; k++) {
                            if (guns == null) {
                                break;
                            } else if (!guns[2].active || guns[2].patternType != 4) {
                                guns[2].active = true;
                                guns[2].setInterval(2);
                                guns[2].index = 0;
                                guns[2].patternType = 4;
                                int[][] schedule = {
                                    {4, 4, 4, 35},
                                    {4, 4, 4, 35},
                                    {4, 4, 4, 35},
                                    {4, 4, 4, 35},
                                    {4, 4, 4, 35},
                                    {4, 4, 4, 35}
                                };
                                guns[2].setPattern(schedule);
                            }
                            guns[2].setOrigin(posX + gunOffsets[0][step][4], posY + gunOffsets[0][step][5]);
                            guns[2].update();
                        }
                        break;

                    case PHASE_RETREAT:
                        if (--timer <= 0) {
                            subState = PHASE_TRANSITION;
                            timer = 100;
                            break;
                        }
                        // Slots 3 and 4 fire pattern type 5 at interval 30 for 99 updates;
                        // TRANSITION resumes on the 100th.
                        for (int k = 3; k < 5; k++) {
                            if (guns == null) {
                                break;
                            } else if (!guns[k].active || guns[k].patternType != 5) {
                                guns[k].active = true;
                                guns[k].setInterval(30);
                                guns[k].index = 0;
                                guns[k].patternType = 5;
                                int[][] schedule = {
                                    {4, 4, 4, 35}
                                };
                                guns[k].setPattern(schedule);
                            }
                            guns[k].setOrigin(posX + gunOffsets[0][step][k << 1], posY + gunOffsets[0][step][(k << 1) + 1]);
                            guns[k].update();
                        }
                        break;
                }
                break;

            case -1:
                // Mode -1 descends 4 px per update to y 50 and then goes straight to RETREAT,
                // skipping TRANSITION. If it stands at x 120 with no horizontal speed, RETREAT
                // lowers timer once per update, so 200 holds it there for 201 updates before state
                // 3.
                switch (subState) {
                    case PHASE_INTRO:
                        if (posY >= 50) {
                            subState = PHASE_RETREAT;
                            speedX = 0;
                            speedY = 0;
                            timer = 200;
                        } else {
                            speedX = 0;
                            speedY = 1024;
                        }
                        break;

                    case PHASE_TRANSITION:
                        if (--timer < 0) {
                            subState = PHASE_RETREAT;
                            timer = 200;
                            speedX = 0;
                            speedY = 0;
                            break;
                        }
                        // An idle slot 0 alternates patterns: if it last ran type 1 it gets type
                        // 2, otherwise type 1. An active slot keeps its pattern.
                        if (!guns[0].active && guns[0].patternType != 1) {
                            guns[0].active = true;
                            guns[0].setInterval(2);
                            guns[0].index = 0;
                            guns[0].patternType = 1;
                            int[][] schedule = {
                                {4, 4, 4, 35}
                            };
                            guns[0].setPattern(schedule);
                        } else if (!guns[0].active && guns[0].patternType != 2) {
                            guns[0].active = true;
                            guns[0].setInterval(2);
                            guns[0].index = 0;
                            guns[0].patternType = 2;
                            int[][] schedule = new int[2][];
                            for (int j = 0; j < 1; j++) {
                                schedule[0] = new int[]{4, 61, 120, 10};
                            }
                            guns[0].setPattern(schedule);
                        }
                        if (toggle-- < 0) {
                            toggle = 1;
                        }
                        if (guns[0] != null) {
                            // Origin always reads row 0 of the offset table, whatever step holds.
                            guns[0].setOrigin(posX + gunOffsets[0][0][0], posY + gunOffsets[0][0][1]);
                            guns[0].update();
                        }
                        break;

                    case PHASE_ATTACK:
                        // Keeps slot 0 on pattern type 5 at interval 20. No branch of mode -1
                        // moves subState into this sub-state or out of it.
                        if (!guns[0].active || guns[0].patternType != 5) {
                            guns[0].active = true;
                            guns[0].setInterval(20);
                            guns[0].index = 0;
                            guns[0].patternType = 5;
                            int[][] schedule = {
                                {4, 4, 4, 35}
                            };
                            guns[0].setPattern(schedule);
                        }
                        if (toggle-- < 0) {
                            toggle = 1;
                        }
                        guns[0].setOrigin(posX + gunOffsets[0][0][0], posY + gunOffsets[0][0][1]);
                        guns[0].update();
                        break;

                    case PHASE_RETREAT:
                        if (posX == 120) {
                            if (--timer < 0) {
                                subState = 3;
                                timer = 4;
                                speedX = -256;
                                speedY = 0;
                                break;
                            }
                        } else if (posX <= 75 || posX >= 165) {
                            speedX = -speedX;
                            if (guns == null) {
                                break;
                            } else if (!guns[0].active || guns[0].patternType != 2) {
                                guns[0].active = true;
                                guns[0].setInterval(2);
                                guns[0].index = 0;
                                guns[0].patternType = 2;
                                // Two loops fill four rows; they match the first four rows of the
                                // literal table used by RETREAT in modes 1 to 4.
                                int[][] schedule = new int[4][];
                                for (int j = 0; j < 2; j++) {
                                    schedule[j] = new int[]{4, 50, 130, 20};
                                }
                                for (int j = 2; j < schedule.length; j++) {
                                    schedule[j] = new int[]{4, 40, 140, 20};
                                }
                                guns[0].setPattern(schedule);
                            }
                        }
                        guns[0].setOrigin(posX + gunOffsets[0][step][0], posY + gunOffsets[0][step][1]);
                        guns[0].update();
                        if (guns[0].active && !guns[0].dead) {
                            speedX = 0;
                        } else if (posX <= 75) {
                            speedX = 256;
                        } else if (posX >= 165) {
                            speedX = -256;
                        }
                        break;

                    case 3:
                        // Matches state 3 of modes 1 to 4, except that its pattern table has only
                        // the first four rows.
                        if (posX == 120) {
                            if (--timer < 0) {
                                subState = PHASE_TRANSITION;
                                speedX = 0;
                                speedY = 0;
                                break;
                            }
                        } else if (posX <= 75 || posX >= 165) {
                            speedX = -speedX;
                            if (guns == null) {
                                break;
                            } else if (!guns[0].active || guns[0].patternType != 1) {
                                guns[0].active = true;
                                guns[0].setInterval(2);
                                guns[0].index = 0;
                                guns[0].patternType = 1;
                                int[][] schedule = {
                                    {4, 4, 4, 35}, {4, 4, 2, 35},
                                    {4, 5, 4, 35}, {4, 5, 2, 35}
                                };
                                guns[0].setPattern(schedule);
                            }
                        }
                        guns[0].setOrigin(posX + gunOffsets[0][step][0], posY + gunOffsets[0][step][1]);
                        guns[0].update();
                        if (guns[0].active && !guns[0].dead) {
                            speedX = 0;
                        } else if (posX <= 75) {
                            speedX = 256;
                        } else if (posX >= 165) {
                            speedX = -256;
                        }
                        break;
                }
                break;

            case -3:
                // Mode -3 holds TRANSITION for 200 updates, then ATTACK at x 40 with y lowered by
                // 10 for 5 updates, then RETREAT at x 200 for 5, then returns to x 120 with y
                // restored. It moves by writing posX and posY directly, which holds because both
                // speeds stay 0 after the intro.
                switch (subState) {
                    case PHASE_INTRO:
                        // Drops 8 px per update until y reaches 65, then holds in phase 0. step is
                        // not advanced in this branch, and INTRO ends only once step reaches the
                        // frame count of phase 0 in host.boss4Frames.
                        if (posY >= 65) {
                            phase = 0;
                            speedX = 0;
                            speedY = 0;
                            if (step >= host.boss4Frames[0][phase].length) {
                                subState = PHASE_TRANSITION;
                                phase = 1;
                                step = 0;
                                timer = 200;
                            }
                        } else {
                            phase = 0;
                            step = 0;
                            speedX = 0;
                            speedY = 2048;
                        }
                        break;

                    case PHASE_TRANSITION:
                        if (--timer <= 0) {
                            subState = PHASE_ATTACK;
                            timer = 5;
                            posX = 40;
                            posY -= 10;
                            break;
                        }
                        // At timer 160 and 80, step rewinds to 0 and the rest of the update is
                        // skipped, so the running attack's animation restarts from its first
                        // frame.
                        if (timer == 160) {
                            step = 0;
                            break;
                        }
                        if (timer == 80) {
                            step = 0;
                            break;
                        }
                        // Only phases 2 and 3 have cases; in phase 1, which the intro and both
                        // cases fall back to, this switch does nothing, so the attacks run only
                        // while phase is 2 or 3.
                        switch (phase) {
                            case 2:
                                // step climbs from 0 to 4, one per update, and holds at 4 while
                                // timer is 100 or more; below 100 it runs to the end of phase 2's
                                // frames and drops back to phase 1.
                                if (step < 4) {
                                    step++;
                                } else if (timer < 100) {
                                    if (++step >= host.boss4Frames[0][phase].length) {
                                        phase = 1;
                                        step = 0;
                                    }
                                }
                                // Slots 0 to 2 fire only on updates that end with step at 4, so
                                // they stop on the same update that timer falls below 100 and step
                                // moves past 4.
                                if (step == 4) {
                                    for (int k = 0; k < 3; k++) {
                                        if (!guns[k].active || guns[k].patternType != 2) {
                                            guns[k].active = true;
                                            guns[k].setInterval(10);
                                            guns[k].index = 0;
                                            guns[k].patternType = 2;
                                            int[][] schedule = {
                                                {4, 70, 110, 20}
                                            };
                                            guns[k].setPattern(schedule);
                                        }
                                        // gunOffsets[0] needs a row for every step this mode
                                        // reaches, up to 6.
                                        guns[k].setOrigin(posX + gunOffsets[0][step][k << 1], posY + gunOffsets[0][step][(k << 1) + 1]);
                                        guns[k].update();
                                    }
                                }
                                break;

                            case 3:
                                // step climbs to 2 and holds there until timer drops below 60,
                                // then climbs to 6. Below 30 it runs to the end of the frame list
                                // and falls back to phase 1. Emitters 3 and 4 use one pattern at
                                // step 2 and another at step 6.
                                if (step < 2) {
                                    step++;
                                } else if (timer >= 30 && timer < 60) {
                                    if (step < 6) {
                                        step++;
                                    }
                                } else if (timer < 30) {
                                    if (++step >= host.boss4Frames[0][phase].length) {
                                        phase = 1;
                                        step = 0;
                                    }
                                }
                                // Slots 3 and 4 are placed and ticked only while step is exactly 2
                                // or 6; they are left alone on the steps in between.
                                if (step == 2) {
                                    for (int k = 3; k < 5; k++) {
                                        if (!guns[k].active || guns[k].patternType != 5) {
                                            guns[k].active = true;
                                            guns[k].setInterval(10);
                                            guns[k].index = 0;
                                            guns[k].patternType = 5;
                                            int[][] schedule = {
                                                {4, 4, 4, 35}
                                            };
                                            guns[k].setPattern(schedule);
                                        }
                                        guns[k].setOrigin(posX + gunOffsets[0][step][k << 1], posY + gunOffsets[0][step][(k << 1) + 1]);
                                        guns[k].update();
                                    }
                                } else if (step == 6) {
                                    for (int k = 3; k < 5; k++) {
                                        if (!guns[k].active || guns[k].patternType != 2) {
                                            guns[k].active = true;
                                            guns[k].setInterval(10);
                                            guns[k].index = 0;
                                            guns[k].patternType = 2;
                                            int[][] schedule = {
                                                {4, 0, 360, 30}
                                            };
                                            guns[k].setPattern(schedule);
                                        }
                                        guns[k].setOrigin(posX + gunOffsets[0][step][k << 1],
                                                posY + gunOffsets[0][step][(k << 1) + 1]);
                                        guns[k].update();
                                    }
                                }
                                break;
                        }
                        break;

                    case PHASE_ATTACK:
                        // Holds at x 40 for 5 updates, then jumps to x 200 for RETREAT.
                        if (--timer <= 0) {
                            subState = PHASE_RETREAT;
                            timer = 5;
                            posX = 200;
                            break;
                        }
                        break;

                    case PHASE_RETREAT:
                        // After 5 more updates the boss goes back to x 120, the earlier 10 px rise
                        // is undone and the 200-update TRANSITION restarts, keeping phase and step
                        // as they were.
                        if (--timer <= 0) {
                            subState = PHASE_TRANSITION;
                            timer = 200;
                            posX = 120;
                            posY += 10;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Sets both the whole-pixel and fixed-point positions. Writing posX alone would be replaced by
     * pX >> 8 on the next update with horizontal speed; x 60, for example, gives pX 15360.
     */
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        pX = x << 8;
        pY = y << 8;
    }

    /**
     * Sets the half-extents around the centre used to scatter death explosions; only the dead
     * branch of update reads them.
     */
    public final void setOffset(int xo, int yo) {
        offsetX = xo;
        offsetY = yo;
    }

    /**
     * Stores the array itself; update arms each slot when it finds it idle or on a different
     * pattern type.
     */
    public final void setGuns(PatternEmitter[] guns) {
        this.guns = null;
        this.guns = guns;
    }

    /**
     * Installs the sprite tables and the emitter offset table and rewinds phase and step to 0,
     * which also undoes a mode 1 phase switch made by damage.
     */
    public final void loadSprite(int[][] fps, int[][][][] objs, int numFPS, int numObjs, int[][][] hotSpots) {
        modules = null;
        frames = null;
        gunOffsets = null;
        modules = fps;
        frames = objs;
        gunOffsets = hotSpots;
        phase = 0;
        step = 0;
    }
}
