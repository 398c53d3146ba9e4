/**
 * Fires a scripted sequence of bullet volleys from one point for the boss that owns it. Each
 * update, while it is not dead, is active and has a pattern, counts down a cooldown, emits the row
 * at index in the shape patternType picks and moves index on; after the last row it clears active.
 * Bullets are eight-int arrays whose first four values are position and velocity shifted left 8
 * bits. queueBullet puts them into the owner's host lists, except type 5, which goes straight to
 * missiles. applyDamage counts health down to set dead, which stops all further volleys.
 */
public final class PatternEmitter {
    private BossController owner;
    public int health = 10;
    public boolean dead = false;
    public boolean active = false;
    private int originX = 0;
    private int originY = 0;
    private int spreadX = 0;
    private int spreadY = 0;
    public int patternType = 0;
    private int[][] pattern = null;
    private int interval = 4;
    private int cooldown = 0;
    public int index = 0;

    public PatternEmitter(BossController owner) {
        this.owner = owner;
        dead = false;
    }

    public final void applyDamage(int amount) {
        // Health of 1000 or more ignores damage; otherwise it drops, and dead is set once it
        // reaches 0 or less: health 10 and damage 12 give -2 and dead.
        if (health < 1000) {
            health -= amount;
        }
        if (health <= 0) {
            dead = true;
        }
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public final void setSpread(int x, int y) {
        spreadX = x;
        spreadY = y;
    }

    public final void setPattern(int[][] pattern) {
        this.pattern = null;
        // The array is kept by reference, and type 4 writes turned angles back into it, so the
        // caller's table changes as it fires.
        this.pattern = pattern;
    }

    public final void setInterval(int interval) {
        this.interval = interval;
        // Starting the cooldown at interval makes the first volley wait: interval 4 gives four
        // idle update calls, then a shot on the fifth, and the same again after it.
        cooldown = this.interval;
    }

    /**
     * Mode 0 sends bullets to playerShots and modes 1 to 6 send them to enemyBullets. Any other mode drops
     * them.
     */
    private void queueBullet(int[] bullet) {
        switch (owner.mode) {
            case 0:
                owner.host.playerShots.addElement(bullet);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                owner.host.enemyBullets.addElement(bullet);
                break;
        }
    }

    public final void update() {
        if (dead) return;
        if (!active) return;
        if (pattern == null) return;
        // The end check comes before the cooldown, so active clears on the first update after the
        // last row fires.
        if (index >= pattern.length) {
            active = false;
            return;
        }
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // The cooldown is reloaded before type 1 sets interval from entry 2, so the gap after that
        // row still uses the old interval and the new one takes effect one volley later.
        cooldown = interval;
        if (patternType == 4) {
            // Type 4 turns the stored angle by 20 degrees per index and keeps it in the row: angle
            // 30 at index 2 becomes 70, giving shots at 70, 160, 250 and 340.
            pattern[index][1] = (pattern[index][1] + 20 * index) % 360;
        }
        int[] entry = pattern[index];
        // A type outside 0 to 5 emits nothing but still reloads the cooldown and advances index.
        switch (patternType) {
            case 0:
                {
                    // Entry 0 is the speed and entry 1 an angle in degrees. mulCos and mulSin
                    // already return the velocity shifted left 8, so it is not shifted again. An
                    // entry 3 of -1 aims at the fighter instead.
                    if (entry[3] != -1) {
                        int[] bullet = new int[8];
                        bullet[0] = originX << 8;
                        bullet[1] = originY << 8;
                        bullet[2] = TrigMath.mulCos(entry[0], (short) entry[1]);
                        bullet[3] = TrigMath.mulSin(entry[0], (short) entry[1]);
                        bullet[4] = spreadX;
                        bullet[5] = spreadY;
                        bullet[6] = 4;
                        queueBullet(bullet);
                    } else {
                        // Aims at fighter; the argument order matches approxDistance(x1, x2, y1,
                        // y2). If fighter sits exactly on the origin, dist is 0; it is taken as 1,
                        // so the bullet stands still rather than the division throwing.
                        int dist = TrigMath.approxDistance(originX,
                                owner.host.fighter.posX, originY,
                                owner.host.fighter.posY);
                        if (dist == 0) dist = 1;
                        // Integer division truncates. For example, speed 3 with fighter 40 right
                        // and 30 below gives dist 55, vx 2 and vy 1.
                        int vx = entry[0] * (owner.host.fighter.posX - originX) / dist;
                        int vy = entry[0] * (owner.host.fighter.posY - originY) / dist;
                        int[] bullet = new int[8];
                        bullet[0] = originX << 8;
                        bullet[1] = originY << 8;
                        bullet[2] = vx << 8;
                        bullet[3] = vy << 8;
                        bullet[4] = spreadX;
                        bullet[5] = spreadY;
                        bullet[6] = 4;
                        queueBullet(bullet);
                    }
                }
                break;
            case 1:
                // Entry 1 is the shot count, entry 3 the spacing and entry 0 the y speed; each
                // shot has zero x velocity. An even count gives mirrored pairs at half a spacing
                // plus whole spacings: count 4 and spacing 10 give x offsets of -15, -5, 5 and 15.
                if (entry[1] % 2 == 0) {
                    for (int i = 0; i < entry[1] >> 1; i++) {
                        int[] bullet = new int[8];
                        // Addition binds tighter than the shift, so the whole sum is shifted left
                        // 8.
                        bullet[0] = originX + (entry[3] >> 1) + i * entry[3] << 8;
                        bullet[1] = originY << 8;
                        bullet[3] = entry[0] << 8;
                        bullet[4] = spreadX;
                        bullet[5] = spreadY;
                        bullet[6] = 4;
                        queueBullet(bullet);
                        int[] bullet2 = new int[8];
                        bullet2[0] = originX - (entry[3] >> 1) - i * entry[3] << 8;
                        bullet2[1] = originY << 8;
                        bullet2[3] = entry[0] << 8;
                        bullet2[4] = spreadX;
                        bullet2[5] = spreadY;
                        bullet2[6] = 4;
                        queueBullet(bullet2);
                    }
                } else {
                    // An odd count gives pairs at whole spacings plus one shot at the origin:
                    // count 3 and spacing 10 give offsets of -10, 0 and 10.
                    for (int i = 0; i < entry[1] >> 1; i++) {
                        int[] bullet = new int[8];
                        bullet[0] = originX + entry[3] + i * entry[3] << 8;
                        bullet[1] = originY << 8;
                        bullet[3] = entry[0] << 8;
                        bullet[4] = spreadX;
                        bullet[5] = spreadY;
                        bullet[6] = 4;
                        queueBullet(bullet);
                        int[] bullet2 = new int[8];
                        bullet2[0] = originX - entry[3] - i * entry[3] << 8;
                        bullet2[1] = originY << 8;
                        bullet2[3] = entry[0] << 8;
                        bullet2[4] = spreadX;
                        bullet2[5] = spreadY;
                        bullet2[6] = 4;
                        queueBullet(bullet2);
                    }
                    int[] bullet = new int[8];
                    bullet[0] = originX << 8;
                    bullet[1] = originY << 8;
                    bullet[3] = entry[0] << 8;
                    bullet[4] = spreadX;
                    bullet[5] = spreadY;
                    bullet[6] = 4;
                    queueBullet(bullet);
                }
                interval = entry[2];
                break;
            case 2:
                // Fans shots from angle entry 1 to entry 2 inclusive in steps of entry 3, which
                // must be positive or the loop never ends: 0 to 90 by 45 gives three shots.
                for (int i = entry[1]; i <= entry[2]; i += entry[3]) {
                    int[] bullet = new int[8];
                    bullet[0] = originX << 8;
                    bullet[1] = originY << 8;
                    bullet[2] = TrigMath.mulCos(entry[0], (short) i);
                    bullet[3] = TrigMath.mulSin(entry[0], (short) i);
                    bullet[4] = spreadX;
                    bullet[5] = spreadY;
                    bullet[6] = 4;
                    queueBullet(bullet);
                }
                break;
            case 3:
                // The same fan with the end angle left out: 0 to 90 by 45 gives shots at 0 and 45
                // only.
                for (int i = entry[1]; i < entry[2]; i += entry[3]) {
                    int[] bullet = new int[8];
                    bullet[0] = originX << 8;
                    bullet[1] = originY << 8;
                    bullet[2] = TrigMath.mulCos(entry[0], (short) i);
                    bullet[3] = TrigMath.mulSin(entry[0], (short) i);
                    bullet[4] = spreadX;
                    bullet[5] = spreadY;
                    bullet[6] = 4;
                    queueBullet(bullet);
                }
                break;
            case 4:
                for (int i = 0; i < 4; i++) {
                    int[] bullet = new int[8];
                    bullet[0] = originX << 8;
                    bullet[1] = originY << 8;
                    bullet[2] = TrigMath.mulCos(entry[0], (short) (entry[1] + i * 90));
                    bullet[3] = TrigMath.mulSin(entry[0], (short) (entry[1] + i * 90));
                    bullet[4] = spreadX;
                    bullet[5] = spreadY;
                    bullet[6] = 4;
                    queueBullet(bullet);
                }
                break;
            case 5:
                {
                    // A fixed eight-value record at the origin. It goes straight to missiles,
                    // so mode does not route it.
                    int[] bullet = new int[]{
                        originX << 8, originY << 8, 15, 6, 3, 3, 150, 3
                    };
                    owner.host.missiles.addElement(bullet);
                }
                break;
        }
        index++;
    }

 }
