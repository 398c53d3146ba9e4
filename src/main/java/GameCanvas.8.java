import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen for a fixed 240 by 320 display: updates and draws shots, homing missiles, the
 * charged beam, explosions, trails and collectible items.
 */
public final class GameCanvas extends Canvas {

    private int[][] enemyFrames;
    private int[][] tileFrames;
    private int[][] itemFrames;
    private int[][] effectFrames;
    private int[][][][] effectParts;
    public final int[][][][] spriteParts;
    private SoundPlayer music;
    private BossController animator2;
    public BossController player2;
    public SpriteRenderer hud;
    private Image[] images;
    public int pauseTimer;
    public Vector events;
    public Vector effects2;
    private Vector debris;
    private Vector bulletList;
    private Vector effects;
    private int screenState;
    private int[][] pauseMenuTable;
    private int[][][][] shotFrameMaps;
    private int[][] colorTable;
    private int[][][][] actionData;
    public Vector currentMusic;
    private boolean canShoot;
    private int fadeLevel;
    private int fadeDirection;
    private int idleCounter;
    public boolean isPaused;
    private int[][] enemyPathTable;
    private int[][][][] attackPatternTable;
    private int[][] enemyTable;
    private int[][][][] bulletPatternTable;
    private int credits;
    private int weaponType;
    private int lastKey;
    private int weaponType2;
    private int coinsCollected;
    private int extraPlayer;
    private int[][][] chunkData;
    private int[][][][][] animTable;
    private Vector debris2;

    private void drawShots(Graphics graphics) {
        // This resets any clip left by an earlier draw, such as the per-image clip set in
        // drawPickups.
        graphics.setClip(0, 0, 240, 320);
        if (this.events != null) {
            int count = this.events.size();
            for (int index = 0; index < count; index++) {
                int[] shot = (int[]) this.events.elementAt(index);
                // positions are kept in 8.8 fixed point
                int x = shot[0] >> 8;
                int y = shot[1] >> 8;
                if (x >= 0 && x <= 240 && y >= 0 && y <= 320) {
                    // The frame toggle happens in the draw path, so only shots on screen alternate
                    // frames, once per draw.
                    shot[7] = 1 - shot[7];
                    this.hud.drawPartsIndexed(graphics, this.images[4], this.pauseMenuTable, this.shotFrameMaps, shot[6], 0, shot[7], x, y, 1);
                }
            }
        }
        if (this.effects2 != null) {
            int count = this.effects2.size();
            for (int index = 0; index < count; index++) {
                int[] shot = (int[]) this.effects2.elementAt(index);
                // Positions in effects2 are plain pixels, unlike events, which are 8.8 fixed
                // point.
                if (shot[0] >= 0 && shot[0] <= 240 && shot[1] >= 0 && shot[1] <= 320) {
                    switch (this.weaponType2) {
                        case 0:
                            this.drawWeaponSprite(graphics, shot[0], shot[1], 4);
                            break;
                        case 1:
                            // Shots of this weapon are drawn only above posY - 14, the same point
                            // the beam and ring start from.
                            if (shot[1] < this.player2.posY - 14) {
                                this.drawWeaponSprite(graphics, shot[0], shot[1], shot[4]);
                            }
                            break;
                        case 2:
                            this.drawWeaponSprite(graphics, shot[0], shot[1], shot[4]);
                            break;
                        case 3:
                            this.drawWeaponSprite(graphics, shot[0], shot[1], shot[2]);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void drawWeaponSprite(Graphics graphics, int x, int y, int direction) {
        switch (this.weaponType2) {
            case 0:
                // coinsCollected - 1 selects the power level. updateDebris caps coinsCollected at
                // 3, and it must be at least 1 here or the index becomes -1.
                this.hud.drawPartsIndexed(graphics, this.images[4], this.pauseMenuTable, this.shotFrameMaps, 6, this.coinsCollected - 1, 0, x, y, 1);
                return;
            case 1:
                this.hud.drawPartsIndexed(graphics, this.images[4], this.pauseMenuTable, this.shotFrameMaps, 8, 0, this.coinsCollected - 1, x, y, 1);
                return;
            case 2:
                this.hud.drawPartsIndexed(graphics, this.images[4], this.pauseMenuTable, this.shotFrameMaps, 5, 0, 0, x, y, 1);
                return;
            case 3:
                // the spread shot picks its frame from the horizontal step of its angle
                if (direction == TrigMath.mulCos(12, 270) >> 8) {
                    this.hud.drawPartsIndexed(graphics, this.images[4], this.pauseMenuTable, this.shotFrameMaps, 7, 0, 0, x, y, 1);
                    return;
                }
                if (direction == TrigMath.mulCos(12, 245) >> 8) {
                    this.hud.drawPartsIndexed(graphics, this.images[4], this.pauseMenuTable, this.shotFrameMaps, 7, 0, 2, x, y, 1);
                    return;
                }
                if (direction == TrigMath.mulCos(12, 295) >> 8) {
                    this.hud.drawPartsIndexed(graphics, this.images[4], this.pauseMenuTable, this.shotFrameMaps, 7, 0, 1, x, y, 1);
                    return;
                }
                if (direction == TrigMath.mulCos(12, 225) >> 8) {
                    this.hud.drawPartsIndexed(graphics, this.images[4], this.pauseMenuTable, this.shotFrameMaps, 7, 0, 4, x, y, 1);
                    return;
                }
                if (direction == TrigMath.mulCos(12, 315) >> 8) {
                    this.hud.drawPartsIndexed(graphics, this.images[4], this.pauseMenuTable, this.shotFrameMaps, 7, 0, 3, x, y, 1);
                }
                break;
            default:
                break;
        }
    }

    private void updateMissiles() {
        if (this.currentMusic == null) {
            return;
        }
        for (int index = this.currentMusic.size() - 1; index >= 0; index--) {
            int[] missile = (int[]) this.currentMusic.elementAt(index);
            // missile[4] is the speed, missile[5] one of 12 headings 30 degrees apart
            int dx = -TrigMath.mulCos(missile[4], (short) (missile[5] * 30));
            int dy = TrigMath.mulSin(missile[4], (short) (missile[5] * 30));
            missile[0] += dx;
            missile[1] += dy;
            int x = missile[0] >> 8;
            int y = missile[1] >> 8;
            // The off-screen margin is the missile's own extent, so a missile is only dropped once
            // it is fully outside. The loop runs backwards so removals do not skip elements.
            if (x >= -missile[2] && x <= 240 + missile[2] && y >= -missile[3] && y <= 320 + missile[3]) {
                if (boxesOverlap(x, y, missile[2] >> 1, missile[3] >> 1, this.player2.posX, this.player2.posY, this.player2.offsetX, this.player2.offsetY)) {
                    // A hit always removes the missile, but it deals 8 damage only while
                    // extraPlayer is 0 and weaponType is not 1. extraPlayer is set to 20 only if
                    // the player survives the hit.
                    if (this.extraPlayer == 0 && this.weaponType != 1) {
                        this.player2.damage(8);
                        if (this.player2.alive) {
                            this.extraPlayer = 20;
                        }
                    }
                    this.currentMusic.removeElementAt(index);
                } else if (--missile[6] >= 0 && --missile[7] <= 0) {
                    // homing: missile[6] counts the remaining steering time, missile[7] the delay to the next turn
                    missile[7] = 10;
                    int relX = x - this.player2.posX;
                    int relY = y - this.player2.posY;
                    int target = missile[5];
                    // The target heading comes from the octant of the missile's position relative
                    // to the player. When the missile lies exactly on an axis the target is 0, 3,
                    // 6 or 9, and when it sits on the player the heading is kept.
                    if (relX < 0) {
                        if (relY < 0) {
                            if (relY > relX) {
                                target = 1;
                            } else {
                                target = 2;
                            }
                        } else if (relY > 0) {
                            if (relY < -relX) {
                                target = 11;
                            } else {
                                target = 10;
                            }
                        } else {
                            target = 0;
                        }
                    } else if (relX > 0) {
                        if (relY < 0) {
                            if (relY > -relX) {
                                target = 5;
                            } else {
                                target = 4;
                            }
                        } else if (relY > 0) {
                            if (relY < relX) {
                                target = 7;
                            } else {
                                target = 8;
                            }
                        } else {
                            target = 6;
                        }
                    } else if (relY > 0) {
                        target = 9;
                    } else if (relY < 0) {
                        target = 3;
                    }
                    // turn one step towards the target heading along the shorter way
                    if (TrigMath.abs(missile[5] - target) < 6) {
                        if (missile[5] < target) {
                            missile[5] = (missile[5] + 1) % 12;
                        } else if (missile[5] > target) {
                            missile[5] = (missile[5] - 1 + 12) % 12;
                        }
                    } else if (TrigMath.abs(missile[5] - target) > 6) {
                        if (missile[5] < target) {
                            missile[5] = (missile[5] - 1 + 12) % 12;
                        } else if (missile[5] > target) {
                            missile[5] = (missile[5] + 1) % 12;
                        }
                    }
                    // The collision extents follow the heading. Headings 0 and 6 use 15 by 6,
                    // headings 3 and 9 use 6 by 15, and the diagonals use 15 by 9 or 9 by 15.
                    switch (missile[5]) {
                        case 0:
                        case 6:
                            missile[2] = 15;
                            missile[3] = 6;
                            break;
                        case 1:
                        case 5:
                        case 7:
                        case 11:
                            missile[2] = 15;
                            missile[3] = 9;
                            break;
                        case 2:
                        case 4:
                        case 8:
                        case 10:
                            missile[2] = 9;
                            missile[3] = 15;
                            break;
                        case 3:
                        case 9:
                            missile[2] = 6;
                            missile[3] = 15;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                this.currentMusic.removeElementAt(index);
            }
        }
    }

    private void drawMissiles(Graphics graphics) {
        if (this.currentMusic == null) {
            return;
        }
        for (int index = this.currentMusic.size() - 1; index >= 0; index--) {
            int[] missile = (int[]) this.currentMusic.elementAt(index);
            int x = missile[0] >> 8;
            int y = missile[1] >> 8;
            this.hud.drawPartsIndexed(graphics, this.images[29], this.colorTable, this.actionData, 0, 0, missile[5], x, y, 1);
        }
    }

    private void updateRing() {
        if (this.idleCounter <= 0) {
            return;
        }
        // fadeLevel moves in steps of 2 and turns back once it goes above 12 or below 4.
        this.fadeLevel += this.fadeDirection;
        if (this.fadeLevel > 12) {
            this.fadeDirection = -2;
        } else if (this.fadeLevel < 4) {
            this.fadeDirection = 2;
        }
        if (this.canShoot) {
            // While the beam lasts, damage lands on every 8th update. Weapon type 2 doubles it: 6
            // instead of 3 per part, 10 instead of 5 on the body.
            if (this.idleCounter % 8 == 0) {
                // Shift binds looser than minus, so both arguments are (posY - 14) >> 1. With posY
                // 200 they are 93 and 93, which spans the column from the top of the screen down
                // to y 186 when read as centre and half height.
                if (!boxesOverlap(this.player2.posX, this.player2.posY - 14 >> 1, 3, this.player2.posY - 14 >> 1, this.animator2.posX, this.animator2.posY, this.animator2.offsetX, this.animator2.offsetY)) {
                    // The boss's parts are tested one by one only when the beam misses its main
                    // box. Parts already dead are skipped.
                    for (int part = 0; part < this.animator2.enemies.length; part++) {
                        if (boxesOverlap(this.player2.posX, this.player2.posY - 14 >> 1, 3, this.player2.posY - 14 >> 1, this.animator2.posX + this.animator2.waypoints[0][this.animator2.step][part << 1],
                                this.animator2.posY + this.animator2.waypoints[0][this.animator2.step][(part << 1) + 1], 1, 1) && !this.animator2.enemies[part].dead) {
                            this.animator2.enemies[part].applyDamage(this.weaponType == 2 ? 6 : 3);
                            this.addExplosion(this.animator2.posX + this.animator2.waypoints[0][this.animator2.step][part << 1], this.animator2.posY + this.animator2.waypoints[0][this.animator2.step][(part << 1) + 1], 1);
                            if (this.animator2.enemies[part].dead) {
                                // The trail and the large explosion are added only when this hit
                                // is the one that kills the part.
                                this.addTrail(this.animator2.posX + this.animator2.waypoints[0][this.animator2.step][part << 1], this.animator2.posY + this.animator2.waypoints[0][this.animator2.step][(part << 1) + 1], part);
                                this.addExplosion(this.animator2.posX + this.animator2.waypoints[0][this.animator2.step][part << 1], this.animator2.posY + this.animator2.waypoints[0][this.animator2.step][(part << 1) + 1], 0);
                            }
                        }
                    }
                } else {
                    this.animator2.damage(this.weaponType == 2 ? 10 : 5);
                    this.addExplosion(this.player2.posX, this.animator2.posY, 1);
                }
            }
            // While canShoot is set, idleCounter is the beam's remaining time. Otherwise
            // updateState charges it up to 100.
            if (--this.idleCounter <= 0) {
                this.canShoot = false;
            }
        }
    }

    private void drawRing(Graphics graphics) {
        if (this.idleCounter <= 0) {
            return;
        }
        int width = this.fadeLevel;
        int height = this.fadeLevel;
        if (this.canShoot) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.fillArc(this.player2.posX - width / 2 + 1, this.player2.posY - 14 - height / 2, width, height, 0, 360);
            graphics.setColor(8314623);
            graphics.drawArc(this.player2.posX - width / 2 - 1 + 1, this.player2.posY - 14 - height / 2 - 1, width + 1, height + 1, 0, 360);
            graphics.setColor(5744086);
            graphics.drawArc(this.player2.posX - width / 2 - 2 + 1, this.player2.posY - 14 - height / 2 - 2, width + 3, height + 3, 0, 360);
            graphics.setColor(2261181);
            graphics.drawArc(this.player2.posX - width / 2 - 3 + 1, this.player2.posY - 14 - height / 2 - 3, width + 5, height + 5, 0, 360);
            // the beam runs from the top of the screen down to the player and jitters by one pixel
            graphics.setColor(16777215);
            // The beam stops 18 pixels above posY, just above the ring centred at posY - 14.
            // Adding idleCounter % 2 shifts all six one-pixel columns together.
            graphics.fillRect(this.player2.posX - 1 + this.idleCounter % 2, 0, 1, this.player2.posY - 18);
            graphics.fillRect(this.player2.posX + this.idleCounter % 2, 0, 1, this.player2.posY - 18);
            graphics.setColor(5744086);
            graphics.fillRect(this.player2.posX - 2 + this.idleCounter % 2, 0, 1, this.player2.posY - 18);
            graphics.fillRect(this.player2.posX + 1 + this.idleCounter % 2, 0, 1, this.player2.posY - 18);
            graphics.setColor(2261181);
            graphics.fillRect(this.player2.posX - 3 + this.idleCounter % 2, 0, 1, this.player2.posY - 18);
            graphics.fillRect(this.player2.posX + 2 + this.idleCounter % 2, 0, 1, this.player2.posY - 18);
            // Drawing the beam resets the ring size to 8 and flips its step each frame, which
            // overrides the pulse set up in updateRing while firing.
            this.fadeLevel = 8;
            this.fadeDirection = -this.fadeDirection;
        }
    }

    public final void addExplosion(int x, int y, int type) {
        // The frame starts at -1 so the first update brings it to 0. drawExplosions clamps it to 0
        // if it is drawn before any update.
        int[] explosion = {x, y, type, -1};
        this.debris.addElement(explosion);
    }

    private void updateExplosions() {
        if (this.debris != null) {
            for (int index = this.debris.size() - 1; index >= 0; index--) {
                int[] explosion = (int[]) this.debris.elementAt(index);
                explosion[3]++;
                // The explosion is removed once its frame runs past the last entry of its type's
                // animation.
                if (explosion[3] >= this.attackPatternTable[0][explosion[2]].length) {
                    this.debris.removeElementAt(index);
                }
            }
        }
    }

    private void drawExplosions(Graphics graphics, Image[] frames) {
        if (this.debris != null) {
            for (int index = this.debris.size() - 1; index >= 0; index--) {
                int[] explosion = (int[]) this.debris.elementAt(index);
                if (explosion[3] < 0) {
                    explosion[3] = 0;
                }
                this.hud.drawFramesIndexed(graphics, frames, this.enemyPathTable, this.attackPatternTable, 0, explosion[2], explosion[3], explosion[0], explosion[1], 1);
            }
        }
    }

    private void addTrail(int x, int y, int part) {
        int[] trail = new int[4];
        trail[0] = x;
        trail[1] = y;
        trail[3] = part;
        this.bulletList.addElement(trail);
    }

    private void updateTrails() {
        if (this.bulletList != null) {
            int count = this.bulletList.size();
            for (int index = 0; index < count; index++) {
                int[] trail = (int[]) this.bulletList.elementAt(index);
                // The frame wraps around the trail animation's length.
                trail[2] = (trail[2] + 1) % this.bulletPatternTable[0][0].length;
                // trails stay attached to the destroyed part of the boss
                trail[0] = this.animator2.posX + this.animator2.waypoints[0][this.animator2.step][trail[3] << 1];
                trail[1] = this.animator2.posY + this.animator2.waypoints[0][this.animator2.step][(trail[3] << 1) + 1];
            }
        }
    }

    private void drawTrails(Graphics graphics, Image[] frames) {
        if (this.bulletList != null) {
            int count = this.bulletList.size();
            for (int index = 0; index < count; index++) {
                int[] trail = (int[]) this.bulletList.elementAt(index);
                this.hud.drawFramesIndexed(graphics, frames, this.enemyTable, this.bulletPatternTable, 0, 0, trail[2], trail[0], trail[1], 1);
            }
        }
    }

    private void updateState() {
        switch (this.screenState) {
            case 0:
                this.player2.step = 0;
                if (this.player2.velocityX != 0) {
                    this.player2.posX += this.player2.velocityX;
                }
                if (this.player2.velocityY != 0) {
                    this.player2.posY += this.player2.velocityY;
                }
                // Moving up past y 213 turns into a descent of 1 pixel per update.
                if (this.player2.posY <= 213 && this.player2.velocityY < 0) {
                    this.player2.velocityY = 1;
                    return;
                }
                // Entry ends when the player comes within 15 pixels plus its extent of the bottom
                // edge while moving down. Play then starts in state 1 with looped level music.
                if (this.player2.posY >= 320 - this.player2.offsetY - 15 && this.player2.velocityY > 0) {
                    this.player2.velocityY = 0;
                    this.screenState = 1;
                    this.music.stop();
                    this.music.resourceName = "/level_main.mid";
                    this.music.loop = true;
                    this.music.prepare();
                    return;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 5:
                if (!this.player2.alive) {
                    this.player2.step = 0;
                    // The counter is post-decremented, so while dead an explosion appears every 8
                    // updates.
                    if (this.player2.tickCounter-- % 8 == 0) {
                        // The random range is four times the extent and twice the extent is
                        // subtracted, which centres the range on the player.
                        int offsetX = TrigMath.randomInt(this.player2.offsetX << 2);
                        int offsetY = TrigMath.randomInt(this.player2.offsetY << 2);
                        this.addExplosion(this.player2.posX - (this.player2.offsetX << 1) + offsetX, this.player2.posY - (this.player2.offsetY << 1) + offsetY, 0);
                    }
                    return;
                }
                // This counts updates while alive and stops at 1000.
                if (++this.credits > 1000) {
                    this.credits = 1000;
                }
                if (this.player2.velocityX != 0) {
                    this.player2.posX += this.player2.velocityX;
                }
                if (this.player2.velocityY != 0) {
                    this.player2.posY += this.player2.velocityY;
                }
                // offsetX and offsetY act as half extents, which keeps the whole sprite inside 240
                // by 320.
                if (this.player2.posX - this.player2.offsetX < 0) {
                    this.player2.posX = this.player2.offsetX;
                } else if (this.player2.posX + this.player2.offsetX > 240) {
                    this.player2.posX = 240 - this.player2.offsetX;
                }
                if (this.player2.posY - this.player2.offsetY < 0) {
                    this.player2.posY = this.player2.offsetY;
                } else if (this.player2.posY + this.player2.offsetY > 320) {
                    this.player2.posY = 320 - this.player2.offsetY;
                }
                if (this.player2.velocityX < 0) {
                    this.player2.step = 1;
                } else if (this.player2.velocityX > 0) {
                    this.player2.step = 2;
                } else {
                    this.player2.step = 0;
                }
                // The beam charge builds only while not firing, up to 100.
                if (!this.canShoot && this.idleCounter < 100) {
                    this.idleCounter++;
                }
                // The temporary weapon falls back to type 0 once lastKey counts below 0.
                if (this.weaponType != 0 && --this.lastKey < 0) {
                    this.weaponType = 0;
                    return;
                }
                break;
            case 4:
                // In this state the player moves without clamping to the screen.
                this.player2.step = 0;
                if (this.player2.velocityX != 0) {
                    this.player2.posX += this.player2.velocityX;
                }
                if (this.player2.velocityY != 0) {
                    this.player2.posY += this.player2.velocityY;
                }
                break;
            default:
                break;
        }
    }

    private static int readInt(InputStream stream) {
        try {
            // The bytes are read big-endian: 1, 2, 3, 4 give 0x01020304. Any exception yields 0.
            return 0 + (stream.read() << 24) + (stream.read() << 16) + (stream.read() << 8) + stream.read();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("读整数").append(ex).toString());
            return 0;
        }
    }

    private void drawPickups(Graphics graphics) {
        if (this.effects == null) {
            return;
        }
        for (int index = this.effects.size() - 1; index >= 0; index--) {
            int[] pickup = (int[]) this.effects.elementAt(index);
            // pickup[7] indexes images, and pickup[1] and pickup[2] are 8.8 fixed-point positions.
            int width = this.images[pickup[7]].getWidth();
            int height = this.images[pickup[7]].getHeight();
            int x = pickup[1] >> 8;
            int y = pickup[2] >> 8;
            // The clip is limited to the image's rectangle. Anchor 3 is HCENTER | VCENTER, so the
            // image is centred on x, y, and the clip stays in place for later drawing.
            graphics.setClip(x - (width >> 1), y - (height >> 1), width, height);
            graphics.drawImage(this.images[pickup[7]], x, y, 3);
        }
    }

    private void updateDebris() {
        if (this.debris2 == null) {
            return;
        }
        for (int index = this.debris2.size() - 1; index >= 0; index--) {
            int[] item = (int[]) this.debris2.elementAt(index);
            if (item[3] != 0) {
                item[1] += item[3];
            }
            if (item[4] != 0) {
                item[2] += item[4];
            }
            // Items bounce off the side edges by reversing their horizontal speed.
            if (item[1] < 0 || item[1] > 240) {
                item[3] = -item[3];
            }
            // Vertical speed is forced to 2 or -2 at the top and bottom edges, whatever it was
            // before.
            if (item[2] < 0) {
                item[4] = 2;
            } else if (item[2] > 320) {
                item[4] = -2;
            }
            // Types below 3 cycle through 15 counts and types 3 to 5 through 9. Drawing uses count
            // / 3, giving 5 and 3 frames. Types 6 and up are neither animated nor drawn.
            if (item[0] < 3) {
                item[5] = (item[5] + 1) % 15;
            } else if (item[0] < 6) {
                item[5] = (item[5] + 1) % 9;
            }
            // Picking an item up raises coinsCollected, which stops at 3, and removes the item.
            if (boxesOverlap(item[1], item[2], 10, 5, this.player2.posX, this.player2.posY, this.player2.offsetX, this.player2.offsetY)) {
                this.coinsCollected++;
                if (this.coinsCollected >= 3) {
                    this.coinsCollected = 3;
                }
                this.debris2.removeElementAt(index);
            }
        }
    }

    private void drawDebris(Graphics graphics) {
        if (this.debris2 == null) {
            return;
        }
        for (int index = this.debris2.size() - 1; index >= 0; index--) {
            int[] item = (int[]) this.debris2.elementAt(index);
            if (item[0] < 3) {
                this.hud.drawPartsIndexed(graphics, this.images[16], this.chunkData[0], this.animTable[0], 0, 0, item[5] / 3, item[1], item[2], 1);
            } else if (item[0] < 6) {
                this.hud.drawPartsIndexed(graphics, this.images[16], this.chunkData[1], this.animTable[1], 0, 0, item[5] / 3, item[1], item[2], 1);
            }
        }
    }
}
