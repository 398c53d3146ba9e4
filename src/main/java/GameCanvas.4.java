import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single canvas that draws every screen of the game on a fixed 240x320 area, switching on gameMode
 * and then on a per-screen sub-state. It is drawn on top of any open dialog.
 */
public final class GameCanvas extends Canvas {
    private static final String LOADING_LABEL = "读取中";
    private static final String PAUSED_LABEL = "游戏暂停";
    private static final String CONTINUE_LABEL = "继续";
    private static final String EXIT_CONFIRM = "是否返回主菜单？";
    private static final String YES = "是";
    private static final String NO = "否";
    private static final String CONFIRM = "确认";
    private static final String RETURN = "返回";

    private static final int LOGO_CONTINUE_X = 0;
    private static final int LOGO_CONTINUE_Y = 214;

    private static final int GAME_MODE_PAUSE_OVERLAY = 102;

    private static final int CHARACTER_PREPARE_STEP = 20;

    private int[][] grid;
    private int[][][][] frameSets;
    public final int[][][][] layouts;
    private int gameMode;
    private int cursor;
    private SoundManager music;
    private SceneAnimator animator;
    private Actor animator2;
    public Actor player2;
    public PartRenderer hud;
    private Image backgroundImage;
    private Image barImage;
    private Image[] images;
    public int counter;
    public Vector effects;
    public Vector effects2;
    private Image arrowImage;
    private int blinkTick;
    private boolean gameOver;
    private int[][] hitboxTable;
    private int[][][] frameRanges;
    private Font font;
    private int fontHeight;
    private int[][] gaugeTable;
    private byte difficulty;
    private int frameDelay;
    private int creditsY;
    private int cursorX;
    private int cursorY;
    private int animCounter;
    private boolean animating;
    private int[][][] animFrames;
    private int bossPhase;
    private Image backgroundImage2;
    private Image buttonImage;
    private Image menuBackground;
    private Image buttonImage2;
    private byte dialogType;
    private Image quitImage;
    private String[] creditLines;
    private String[][] confirmLabels;
    private int itemCount;
    private boolean dirty;
    private int[][] collisionMap;
    private int[][][] shopLayoutTable;
    private int[][] buttonPositions;
    private int[] panelPosition;
    private int[] cursorPos;
    private int[][] itemPositions;
    private int[][] iconPositions;
    private int layoutIndex;
    private int page;
    private Image bannerImage;
    private String[] nameList;
    private String[] itemNames;
    private int[] costs;
    private int shopIndex;
    private int screenState;
    private int bossTimer;
    private boolean invincible;
    private boolean infoOpen;
    private int comboCount;
    private int animStep;
    private int blinkStep;
    private int[] cooldowns;
    private boolean paused2;
    public boolean enabled;
    private int[][] dirTable;
    private int coins2;
    private int[] comboIcons;
    private int weaponType;
    private int extraPlayer;
    private boolean bossDefeated;
    private Image difficultyImage;
    private int cursorOffset;

    /**
     * Draws one frame. Several counters (blinkTick, animStep, blinkStep, extraPlayer, cursor, the
     * logo scroll speeds) advance here, so animation speed follows the paint rate. Anchors: 20 is
     * TOP|LEFT, 17 is TOP|HCENTER, 3 is HCENTER|VCENTER, 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT,
     * and 0 acts as TOP|LEFT. -1 and 16777215 are both white, since setColor ignores the top byte.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(this.font);
        // lowQuality overrides every mode and shows only the paused text. Dialogs are not drawn in
        // this branch.
        if (Main.lowQuality) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(-1);
            graphics.drawString(PAUSED_LABEL, 120, 160, 17);
            graphics.drawString(CONTINUE_LABEL, 5, 315, 36);
        } else if (this.gameOver) {
            // While gameOver is set, modes 100, 0 and 1 draw nothing, leaving the previous frame
            // on screen; every other mode shows the loading label.
            if (this.gameMode != 100 && this.gameMode != 0 && this.gameMode != 1) {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString(LOADING_LABEL, 230, 310, 40);
            }
        } else {
            switch (this.gameMode) {
            case 0:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // While frameDelay is positive, the three parts stand still, 52 px left of, on and
                // right of centre.
                if (this.frameDelay > 0) {
                    graphics.drawImage(this.images[0], 120, 160, 3);
                    graphics.drawImage(this.images[3], (240 - this.images[3].getWidth()) / 2 - 52, (320 - this.images[3].getHeight()) / 2, 20);
                    graphics.drawImage(this.images[1], (240 - this.images[1].getWidth()) / 2, (320 - this.images[1].getHeight()) / 2, 20);
                    graphics.drawImage(this.images[2], (240 - this.images[2].getWidth()) / 2 + 52, (320 - this.images[1].getHeight()) / 2, 20);
                } else {
                    // gaugeTable[n][0] is the scroll speed and gaugeTable[n][1] the offset of each of the three parts
                    if (this.gaugeTable[0][1] < this.images[3].getWidth()) {
                        // Each part speeds up by 2 per paint up to its cap (70, 50 or 30) until
                        // frameDelay reaches -50, then slows by 1 to a stop. At cap 70 that is 35
                        // paints of acceleration. Once the offset passes the image width, it
                        // restarts 20 px above the part.
                        if (this.frameDelay > -50) {
                            if (this.gaugeTable[0][0] < 70) {
                                this.gaugeTable[0][0] += 2;
                            }
                        } else if (this.gaugeTable[0][0] != 0) {
                            this.gaugeTable[0][0]--;
                        } else {
                            // difficulty is a byte, and it grows by one on every paint while part
                            // 0 is stopped and part 1 is at -3 or below; after 127 it wraps to
                            // -128.
                            if (this.gaugeTable[1][1] >= -3) {
                                this.difficulty++;
                            }
                            this.gaugeTable[0][0] = 0;
                        }
                        this.gaugeTable[0][1] += this.gaugeTable[0][0];
                    } else {
                        this.gaugeTable[0][1] = -this.images[3].getWidth() - 20;
                    }

                    if (this.gaugeTable[1][1] < this.images[3].getWidth()) {
                        if (this.frameDelay > -50) {
                            if (this.gaugeTable[1][0] < 50) {
                                this.gaugeTable[1][0] += 2;
                            }
                        } else if (this.gaugeTable[1][0] != 0) {
                            this.gaugeTable[1][0]--;
                        } else {
                            this.gaugeTable[1][0] = 0;
                        }
                        this.gaugeTable[1][1] += this.gaugeTable[1][0];
                    } else {
                        this.gaugeTable[1][1] = -this.images[1].getWidth() - 20;
                    }

                    if (this.gaugeTable[2][1] < this.images[3].getWidth()) {
                        if (this.frameDelay > -50) {
                            if (this.gaugeTable[2][0] < 30) {
                                this.gaugeTable[2][0] += 2;
                            }
                        } else if (this.gaugeTable[2][0] != 0) {
                            this.gaugeTable[2][0]--;
                        } else {
                            this.gaugeTable[2][0] = 0;
                        }
                        this.gaugeTable[2][1] += this.gaugeTable[2][0];
                    } else {
                        this.gaugeTable[2][1] = -this.images[2].getWidth() - 20;
                    }

                    graphics.drawImage(this.images[0], 120, 160, 3);
                    // The clip is the height of images[3] plus 5 px above and below, so the parts
                    // vanish as they scroll out of that band.
                    graphics.setClip(0, (320 - this.images[3].getHeight()) / 2 - 5, 240, this.images[3].getHeight() + 10);
                    // At speed 10 or more the part is drawn with images[6]. Below that, frameDelay
                    // -4 or later keeps the normal image, and earlier values switch to the
                    // alternate one with its own vertical nudge.
                    if (this.gaugeTable[2][0] < 10) {
                        if (this.frameDelay >= -4) {
                            graphics.drawImage(this.images[2], (240 - this.images[2].getWidth()) / 2 + 52, (320 - this.images[2].getHeight()) / 2 + this.gaugeTable[2][1], 20);
                        } else {
                            graphics.drawImage(this.images[4], (240 - this.images[4].getWidth()) / 2 + 52, (320 - this.images[4].getHeight()) / 2 + this.gaugeTable[2][1] + 12, 20);
                        }
                    } else {
                        graphics.drawImage(this.images[6], (240 - this.images[2].getWidth()) / 2 + 52, (320 - this.images[3].getHeight()) / 2 + this.gaugeTable[2][1], 20);
                    }

                    if (this.gaugeTable[0][0] < 10) {
                        if (this.frameDelay >= -4) {
                            graphics.drawImage(this.images[3], (240 - this.images[3].getWidth()) / 2 - 52, (320 - this.images[3].getHeight()) / 2 + this.gaugeTable[0][1], 20);
                        } else {
                            graphics.drawImage(this.images[5], (240 - this.images[5].getWidth()) / 2 - 52, (320 - this.images[5].getHeight()) / 2 + this.gaugeTable[0][1] + 12, 20);
                        }
                    } else {
                        graphics.drawImage(this.images[6], (240 - this.images[3].getWidth()) / 2 - 52, (320 - this.images[3].getHeight()) / 2 + this.gaugeTable[0][1], 20);
                    }

                    if (this.gaugeTable[1][0] < 10) {
                        if (this.frameDelay >= -4) {
                            graphics.drawImage(this.images[1], (240 - this.images[1].getWidth()) / 2, (320 - this.images[1].getHeight()) / 2 + this.gaugeTable[1][1], 20);
                        } else {
                            graphics.drawImage(this.images[3], (240 - this.images[3].getWidth()) / 2, (320 - this.images[3].getHeight()) / 2 + this.gaugeTable[1][1] + 2, 20);
                        }
                    } else {
                        graphics.drawImage(this.images[6], (240 - this.images[1].getWidth()) / 2, (320 - this.images[3].getHeight()) / 2 + this.gaugeTable[1][1], 20);
                    }
                }
                break;
            case 1:
                // blinkTick cycles 0 to 9. Values under 5 draw the arrows in place, and the rest
                // draw them 15 px further out.
                if (this.blinkTick < 9) {
                    this.blinkTick++;
                } else {
                    this.blinkTick = 0;
                }

                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                switch (this.bossPhase) {
                case 0:
                    graphics.drawImage(this.images[0], 0, 0, 20);
                    // The clip is a quarter of the arrow image wide, so only that part of it shows
                    // at each position.
                    graphics.setClip((240 - this.images[1].getWidth()) / 2 - 20, 280, this.arrowImage.getWidth() / 4, this.arrowImage.getHeight());
                    if (this.blinkTick < 5) {
                        graphics.drawImage(this.arrowImage, (240 - this.images[1].getWidth()) / 2 - 20, 280, 20);
                    } else {
                        graphics.drawImage(this.arrowImage, (240 - this.images[1].getWidth()) / 2 - 35, 280, 20);
                    }

                    graphics.setClip((240 - this.images[1].getWidth()) / 2 + this.images[1].getWidth() + 34 - this.arrowImage.getWidth() / 2, 280, this.arrowImage.getWidth() / 4, this.arrowImage.getHeight());
                    if (this.blinkTick < 5) {
                        graphics.drawImage(this.arrowImage, (240 - this.images[1].getWidth()) / 2 + this.images[1].getWidth() + 5 - this.arrowImage.getWidth() / 2, 280, 20);
                    } else {
                        graphics.drawImage(this.arrowImage, (240 - this.images[1].getWidth()) / 2 + this.images[1].getWidth() + 5 - this.arrowImage.getWidth() / 2 - 15, 280, 20);
                    }

                    graphics.setClip(80, 280, 100, 17);
                    // Each menu entry is 17 px tall, matching the 17 px clip. itemCount 2 draws
                    // the strip at y 246, so its third entry sits in the window at 280.
                    graphics.drawImage(this.images[1], (240 - this.images[1].getWidth()) / 2, 280 - this.itemCount * 17, 20);
                    break;
                case 1:
                    graphics.drawImage(this.images[3], 120, 160, 3);
                    break;
                case 2:
                    // isMuted() picks the credits line by index. Note that `240 - w >> 1` parses
                    // as (240 - w) >> 1 because shift binds looser than minus. A 100 px wide
                    // string gives x = 70.
                    drawOutlinedText(graphics, this.creditLines[this.music.isMuted()], 240 - this.font.stringWidth(this.creditLines[this.music.isMuted()]) >> 1,
                            320 - this.fontHeight >> 1, 16777215);
                    break;
                case 8:
                    graphics.setColor(-1);
                    graphics.drawString("关于：", 10, 10, 20);
                    graphics.drawImage(this.images[2], 120, 160, 3);
                    break;
                case 9:
                    // Loaded on first use and retried on each paint while it is still null.
                    if (this.difficultyImage == null) {
                        try {
                            this.difficultyImage = Image.createImage("/nandu.png");
                        } catch (IOException e) {
                        }
                    }

                    graphics.drawImage(this.images[0], 120, 0, 17);
                    this.images[0].getHeight();
                    // Both indexes wrap at the length of their frame list, advancing once per
                    // paint.
                    this.cursorX = (this.cursorX + 1) % this.animFrames[0].length;
                    this.cursorY = (this.cursorY + 1) % this.animFrames[1].length;
                    if (!this.animating) {
                        graphics.setColor(16777215);
                        // The clip is one third of the image high and the offset steps by 21 px,
                        // so one of three stacked options shows; cursorOffset 2 draws the image at
                        // y 238.
                        graphics.setClip(99, 280, this.difficultyImage.getWidth(), this.difficultyImage.getHeight() / 3);
                        graphics.drawImage(this.difficultyImage, (240 - this.difficultyImage.getWidth()) / 2, 280 - this.cursorOffset * 21, 20);
                        graphics.setClip((240 - this.difficultyImage.getWidth()) / 2 - 20, 280, this.arrowImage.getWidth() / 4, this.arrowImage.getHeight());
                        if (this.blinkTick < 5) {
                            graphics.drawImage(this.arrowImage, (240 - this.difficultyImage.getWidth()) / 2 - 20, 280, 20);
                        } else {
                            graphics.drawImage(this.arrowImage, (240 - this.difficultyImage.getWidth()) / 2 - 35, 280, 20);
                        }

                        graphics.setClip((240 - this.difficultyImage.getWidth()) / 2 + this.difficultyImage.getWidth() + 34 - this.arrowImage.getWidth() / 2, 280, this.arrowImage.getWidth() / 4, this.arrowImage.getHeight());
                        if (this.blinkTick < 5) {
                            graphics.drawImage(this.arrowImage, (240 - this.difficultyImage.getWidth()) / 2 + this.difficultyImage.getWidth() + 5 - this.arrowImage.getWidth() / 2, 280, 20);
                        } else {
                            graphics.drawImage(this.arrowImage, (240 - this.difficultyImage.getWidth()) / 2 + this.difficultyImage.getWidth() + 5 - this.arrowImage.getWidth() / 2 - 15, 280, 20);
                        }
                    } else if (++this.animCounter >= this.animFrames[3].length) {
                        this.animating = false;
                        this.animCounter = 0;
                    }
                    break;
                case 10:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.buttonImage2, 0, 0, 0);
                    graphics.drawImage(this.menuBackground, 120, 160, 3);
                    this.drawFooter(graphics, "确认", "返回", false);
                    break;
                default:
                    break;
                }

                // This runs after every bossPhase, including the default case, so confirmLabels
                // needs a row for every bossPhase value reached here (up to 10).
                this.drawTitleBar(graphics, this.confirmLabels[this.bossPhase][0], this.confirmLabels[this.bossPhase][1]);
                break;
            case 2:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(465978);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(this.images[0], 120, 160, 3);
                this.hud.drawPartsSingle(graphics, this.images[2], this.collisionMap, this.shopLayoutTable, 7, 0, this.cursorPos[0], this.cursorPos[1], 1);

                for (int i = 0; i < 4; i++) {
                    // The selected layout's button uses frame 0 and the other three use frame 1.
                    this.hud.drawPartsArray(graphics, new Image[]{this.images[1], this.images[2]}, this.collisionMap, this.shopLayoutTable, i + 1, this.layoutIndex == i ? 0 : 1,
                            this.buttonPositions[i][0], this.buttonPositions[i][1], 1);
                }

                // page is consumed here. When it equals layoutIndex * 3 + 2, frame 2 is drawn for
                // one paint and page falls back to layoutIndex * 3.
                if (this.page == this.layoutIndex * 3 + 2) {
                    this.hud.drawPartsArray(graphics, new Image[]{this.images[1], this.images[2]}, this.collisionMap, this.shopLayoutTable, 0, 2, this.panelPosition[0], this.panelPosition[1], 1);
                    this.page = this.layoutIndex * 3;
                } else {
                    this.hud.drawPartsArray(graphics, new Image[]{this.images[1], this.images[2]}, this.collisionMap, this.shopLayoutTable, 0, this.layoutIndex * 3, this.panelPosition[0], this.panelPosition[1], 1);
                }

                for (int i = 0; i < 3; i++) {
                    this.hud.drawPartsSingle(graphics, this.images[2], this.collisionMap, this.shopLayoutTable, 5, i, this.itemPositions[i][0], this.itemPositions[i][1], 1);
                    // Drawn 20 px below the item box and 7 px further right for each later item.
                    this.hud.drawPartsSingle(graphics, this.images[2], this.collisionMap, this.shopLayoutTable, i + 8, this.dirTable[this.layoutIndex][i], this.itemPositions[i][0] + i * 7,
                            this.itemPositions[i][1] + CHARACTER_PREPARE_STEP, 1);
                }

                for (int i = 0; i < 2; i++) {
                    this.hud.drawPartsSingle(graphics, this.images[2], this.collisionMap, this.shopLayoutTable, 6, i, this.iconPositions[i][0], this.iconPositions[i][1], 1);
                }
                break;
            case 3:
                // Any exception thrown while drawing the scene ends that scene for this paint
                // only, and the pause overlay below is still drawn.
                try {
                    switch (this.screenState) {
                    case 0:
                        this.animator.draw(graphics, this.images);
                        this.player2.phase = 0;
                        this.player2.paint(graphics, new Image[]{this.images[17]});
                        this.drawStatusImage(graphics);
                        break;
                    case 1:
                        this.animator.draw(graphics, this.images);
                        this.drawPickups(graphics);
                        this.drawHud(graphics);
                        // extraPlayer counts down while the player blinks. In state 1 it stops
                        // while paused2 is set; states 2, 3 and 5 decrement on every paint. With
                        // extraPlayer % 4 > 1, the values 7 and 6 give phase 1 and 5 and 4 give
                        // phase 0, so each look holds for two paints.
                        if (this.extraPlayer > 0) {
                            if (!this.paused2) {
                                this.extraPlayer--;
                            }
                            // blink while the counter runs down
                            if (this.extraPlayer % 4 > 1) {
                                this.player2.phase = 1;
                                this.player2.paint(graphics, new Image[]{this.images[17]});
                            } else {
                                this.player2.phase = 0;
                                this.player2.paint(graphics, new Image[]{this.images[17]});
                            }
                        } else if (this.weaponType != 0) {
                            this.player2.phase = 1;
                            this.player2.paint(graphics, new Image[]{this.images[17]});
                        } else {
                            this.player2.phase = 0;
                            this.player2.paint(graphics, new Image[]{this.images[17]});
                        }

                        this.drawEffects(graphics);
                        this.drawTrails(graphics, new Image[]{this.images[8]});
                        this.drawExplosions(graphics, new Image[]{this.images[7], this.images[8], this.images[9]});
                        this.drawRing(graphics);
                        this.drawShots(graphics);
                        this.drawMissiles(graphics);
                        this.drawDebris(graphics);
                        // The HUD is drawn again last so it stays above the shots and effects.
                        this.drawHud(graphics);
                        break;
                    case 2:
                        this.animator.draw(graphics, this.images);
                        this.drawHud(graphics);
                        if (this.extraPlayer > 0) {
                            this.extraPlayer--;
                            if (this.extraPlayer % 4 > 1) {
                                this.player2.phase = 1;
                                this.player2.paint(graphics, new Image[]{this.images[17]});
                            } else {
                                this.player2.phase = 0;
                                this.player2.paint(graphics, new Image[]{this.images[17]});
                            }
                        } else if (this.weaponType != 0) {
                            this.player2.phase = 1;
                            this.player2.paint(graphics, new Image[]{this.images[17]});
                        } else {
                            this.player2.phase = 0;
                            this.player2.paint(graphics, new Image[]{this.images[17]});
                        }

                        this.drawEffects(graphics);
                        this.drawTrails(graphics, new Image[]{this.images[8]});
                        this.drawExplosions(graphics, new Image[]{this.images[7], this.images[8], this.images[9]});
                        this.drawRing(graphics);
                        this.drawShots(graphics);
                        this.drawMissiles(graphics);
                        this.drawDebris(graphics);
                        this.drawHud(graphics);
                        this.drawStatusImage(graphics);
                        break;
                    case 3:
                        this.animator.draw(graphics, this.images);
                        this.drawHud(graphics);
                        // animator2 only draws for modes 1 to 4, and in states 3 and 5 only once
                        // bossDefeated is set; state 4 draws it without that check.
                        if (this.bossDefeated) {
                            switch (this.animator2.mode) {
                            case 1:
                                this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 2:
                                this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 3:
                                this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 4:
                                this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            default:
                                break;
                            }
                        }

                        this.drawPickups(graphics);
                        if (this.extraPlayer > 0) {
                            this.extraPlayer--;
                            if (this.extraPlayer % 4 > 1) {
                                this.player2.phase = 1;
                                this.player2.paint(graphics, new Image[]{this.images[17]});
                            } else {
                                this.player2.phase = 0;
                                this.player2.paint(graphics, new Image[]{this.images[17]});
                            }
                        } else if (this.weaponType != 0) {
                            this.player2.phase = 1;
                            this.player2.paint(graphics, new Image[]{this.images[17]});
                        } else {
                            this.player2.phase = 0;
                            this.player2.paint(graphics, new Image[]{this.images[17]});
                        }

                        this.drawEffects(graphics);
                        this.drawTrails(graphics, new Image[]{this.images[8]});
                        this.drawExplosions(graphics, new Image[]{this.images[7], this.images[8], this.images[9]});
                        this.drawRing(graphics);
                        this.drawShots(graphics);
                        this.drawMissiles(graphics);
                        this.drawDebris(graphics);
                        this.drawHud(graphics);
                        break;
                    case 4:
                        this.animator.draw(graphics, this.images);
                        this.drawHud(graphics);
                        switch (this.animator2.mode) {
                        case 1:
                            this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                            break;
                        case 2:
                            this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                            break;
                        case 3:
                            this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                            break;
                        case 4:
                            this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                            break;
                        default:
                            break;
                        }

                        this.player2.phase = 0;
                        this.player2.paint(graphics, new Image[]{this.images[17]});
                        this.drawEffects(graphics);
                        this.drawTrails(graphics, new Image[]{this.images[8]});
                        this.drawExplosions(graphics, new Image[]{this.images[7], this.images[8], this.images[9]});
                        this.drawHud(graphics);
                        break;
                    case 5:
                        this.animator.draw(graphics, this.images);
                        this.drawHud(graphics);
                        if (this.bossDefeated) {
                            switch (this.animator2.mode) {
                            case 1:
                                this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 2:
                                this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 3:
                                this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 4:
                                this.animator2.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            default:
                                break;
                            }
                        }

                        if (this.extraPlayer > 0) {
                            this.extraPlayer--;
                            if (this.extraPlayer % 4 > 1) {
                                this.player2.phase = 1;
                                this.player2.paint(graphics, new Image[]{this.images[17]});
                            } else {
                                this.player2.phase = 0;
                                this.player2.paint(graphics, new Image[]{this.images[17]});
                            }
                        } else if (this.weaponType != 0) {
                            this.player2.phase = 1;
                            this.player2.paint(graphics, new Image[]{this.images[17]});
                        } else {
                            this.player2.phase = 0;
                            this.player2.paint(graphics, new Image[]{this.images[17]});
                        }

                        this.drawEffects(graphics);
                        this.drawTrails(graphics, new Image[]{this.images[8]});
                        this.drawExplosions(graphics, new Image[]{this.images[7], this.images[8], this.images[9]});
                        this.drawShots(graphics);
                        this.drawMissiles(graphics);
                        this.drawDebris(graphics);
                        this.drawHud(graphics);
                        this.drawStatusImage(graphics);
                        break;
                    case 6:
                        this.animator.draw(graphics, this.images);
                        this.player2.phase = 0;
                        this.player2.paint(graphics, new Image[]{this.images[17]});
                        this.drawHud(graphics);
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                }

                // pause menu drawn over the game scene
                if (this.paused2) {
                    // The pause panel opens over three paints (animStep 0 to 2) before its
                    // contents appear.
                    this.hud.drawPartsSingle(graphics, this.images[5], this.hitboxTable, this.frameRanges, 2, this.animStep, 120, 160, 1);
                    if (this.animStep < 2) {
                        this.animStep++;
                    } else if (this.infoOpen) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.drawImage(this.images[18], 120, 160, 3);
                        this.drawTitleBar(graphics, "", RETURN);
                    } else if (this.invincible) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                        drawOutlinedText(graphics, this.creditLines[this.music.isMuted()], 240 - this.font.stringWidth(this.creditLines[this.music.isMuted()]) >> 1,
                                320 - this.fontHeight >> 1, 16777215);
                        this.drawTitleBar(graphics, "更改", RETURN);
                    } else {
                        for (int i = 0; i < 5; i++) {
                            // Five rows at the y positions in cooldowns. The cursor row uses frame
                            // 2 - blinkStep, which settles on frame 0 once blinkStep reaches 2.
                            this.hud.drawPartsSingle(graphics, this.images[6], this.hitboxTable, this.frameRanges, 0, i, 120, this.cooldowns[i], 1);
                            if (i == this.comboCount) {
                                this.hud.drawPartsSingle(graphics, this.images[6], this.hitboxTable, this.frameRanges, 1, 2 - this.blinkStep, 85, this.cooldowns[i] + 11, 1);
                            }

                            // The bar area is filled with the current colour and then drawn over,
                            // and the clip is reset to the full screen before the next row.
                            graphics.setClip(58, 190, 122, 25);
                            graphics.fillRect(58, 190, 122, 25);
                            graphics.drawImage(this.barImage, 58, 190, 20);
                            graphics.setClip(0, 0, 240, 320);
                        }

                        if (this.blinkStep < 2) {
                            this.blinkStep++;
                        }
                    }
                }
                break;
            case 4:
                // The shop repaints only while dirty is set and clears it at the end, so any
                // change to shopIndex, coins2, comboIcons or costs must set dirty again or the
                // screen keeps the old frame.
                if (this.dirty) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.images[0], 0, 0, 0);
                    // The first visible row is shopIndex - 1, clamped at 0, so the selected entry
                    // is always one of the two rows. shopIndex 0 shows rows 0 and 1 with row 0
                    // highlighted; shopIndex 4 shows rows 3 and 4 with the lower row highlighted.
                    int first = this.shopIndex - 1;
                    if (first < 0) {
                        first = 0;
                    }

                    for (int row = 0; row < 2; row++) {
                        graphics.setClip(27, 190 + row * 20, 20, 20);
                        // images[2] holds 20 px icons three to a row. Index 0-2 comes from the top
                        // row, 3-5 from the second (y - 20) and 6 and up from the third (y - 40).
                        // Index 4, for example, shifts the sheet 20 px left and 20 px up inside
                        // the 20x20 clip.
                        if (first + row < 3) {
                            graphics.drawImage(this.images[2], 27 - (first + row) * 20, 190 + row * 20, 0);
                        } else if (first + row < 6) {
                            graphics.drawImage(this.images[2], 27 - (first + row - 3) * 20, 190 + row * 20 - 20, 0);
                        } else {
                            graphics.drawImage(this.images[2], 27 - (first + row - 6) * 20, 190 + row * 20 - 40, 0);
                        }
                    }

                    graphics.setClip(0, 0, 240, 320);

                    for (int row = 0; row < 2; row++) {
                        int color = 16777215;
                        if (this.shopIndex < 1) {
                            if (row == this.shopIndex) {
                                color = 16734720;
                            }
                        } else if (row == 1) {
                            color = 16734720;
                        }

                        // Vertically centres text in the 20 px row; a 14 px font gives 3 + 1 = 4
                        // px down.
                        drawOutlinedText(graphics, this.nameList[first + row], 52, 190 + row * 20 + (20 - this.fontHeight >> 1) + 1, color);
                        graphics.setClip(0, 0, 240, 320);
                        // Places the banner beside whichever row is highlighted.
                        if (this.shopIndex == 0) {
                            graphics.drawImage(this.bannerImage, 170, 195, 20);
                        } else {
                            graphics.drawImage(this.bannerImage, 170, 215, 20);
                        }
                    }

                    this.drawWrappedText(graphics, (new StringBuffer(String.valueOf(this.itemNames[this.shopIndex]))).append(this.costs[this.shopIndex]).toString(), 10, 98, 8, this.fontHeight + 2, 16755968);

                    // five-digit coin counter, drawn from the last digit
                    int coins = this.coins2;
                    for (int digit = 4; digit >= 0; digit--) {
                        int value = coins % 10;
                        coins /= 10;
                        graphics.setClip(160 + digit * 10, 268, 10, 12);
                        // Digit value v shifts the strip left by v * 10 px so that one 10 px glyph
                        // falls in the clip. 1234 shows as 01234, and values over 99999 keep only
                        // the low five digits.
                        graphics.drawImage(this.images[1], 160 + digit * 10 - value * 10, 268, 0);
                    }

                    for (int slot = 1; slot < 4; slot++) {
                        // The three slots sit at x 82, 52 and 22, each showing a fixed glyph 70,
                        // 30 or 10 px into the strip.
                        int x = 112 - slot * 30;
                        graphics.setClip(x, 261, 10, 12);
                        if (slot == 1) {
                            graphics.drawImage(this.images[1], x - 70, 261, 0);
                        } else if (slot == 2) {
                            graphics.drawImage(this.images[1], x - 30, 261, 0);
                        } else if (slot == 3) {
                            graphics.drawImage(this.images[1], x - 10, 261, 0);
                        }

                        // Slots run right to left, so slot 1 shows comboIcons[2]; -1 leaves a slot
                        // empty. Icon n is taken from column n % 3 and row n / 3 of a sheet with
                        // 10 px cells, so icon 4 is column 1, row 1.
                        if (this.comboIcons[3 - slot] != -1) {
                            graphics.setClip(x + 11, 261, 10, 10);
                            graphics.drawImage(this.images[3], x + 11 - 10 * (this.comboIcons[3 - slot] % 3), 261 - 10 * (this.comboIcons[3 - slot] / 3), 0);
                        }
                    }

                    // Buying is offered only when coins2 covers the price and at least one slot
                    // holds -1.
                    if (this.coins2 >= this.costs[this.shopIndex]) {
                        boolean full = true;
                        for (int slot = 1; slot < 4; slot++) {
                            if (this.comboIcons[slot - 1] == -1) {
                                full = false;
                                break;
                            }
                        }

                        if (!full) {
                            this.drawTitleBar(graphics, "购买", "离开");
                        } else {
                            this.drawTitleBar(graphics, "", "离开");
                        }
                    } else {
                        this.drawTitleBar(graphics, "", "离开");
                    }

                    this.dirty = false;
                }
                break;
            case 5:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Above 200 the first header image shows, and at 200 or below the second.
                if (this.creditsY > 200) {
                    graphics.drawImage(this.images[0], 120, 0, 17);
                } else {
                    graphics.drawImage(this.images[1], 120, 0, 17);
                }

                // The scrolling image's top is at creditsY - 80: creditsY 400 puts it just below
                // the screen, and 80 puts it at the top.
                graphics.drawImage(this.images[2], 120, 320 + (this.creditsY - 400), 17);
                break;
            case 6:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawString(EXIT_CONFIRM, 120, 160, 17);
                graphics.drawString(YES, 5, 315, 36);
                graphics.drawString(NO, 235, 315, 40);
                break;
            case 100:
                // The images load in order, and the first IOException skips the rest. Only a
                // failure before menuBackground is retried on the next paint; quitImage or
                // backgroundImage failing after it stays null.
                if (this.menuBackground == null) {
                    try {
                        this.buttonImage2 = Image.createImage("/logo/last.png");
                        this.backgroundImage2 = Image.createImage("/logo/shengyin_logo.png");
                        this.buttonImage = Image.createImage("/logo/button.png");
                        this.menuBackground = Image.createImage("/logo/youxi.png");
                        this.quitImage = Image.createImage("/logo/tuichu.png");
                        this.backgroundImage = Image.createImage("/juqing.png");
                    } catch (IOException e) {
                    }
                }

                graphics.drawImage(this.backgroundImage2, LOGO_CONTINUE_X, 0, 0);
                // Until frameDelay reaches 20, the bottom band from y 214 down to 320 (106 px) is
                // blacked out.
                if (this.frameDelay < 20) {
                    graphics.setClip(0, LOGO_CONTINUE_Y, 240, 106);
                    graphics.setColor(0);
                    graphics.fillRect(0, LOGO_CONTINUE_Y, 240, 106);
                }
                break;
            case 101:
                if (this.backgroundImage == null) {
                    try {
                        this.backgroundImage = Image.createImage("/juqing.png");
                    } catch (IOException e) {
                    }
                }

                // The post-increment counts paints, so the story image stays for 300 paints. After
                // that the mode switches to 3 and gameOver is set, which shows the loading screen.
                // effects2 is left null, so any later use needs a new Vector.
                if (this.cursor++ < 300) {
                    graphics.drawImage(this.backgroundImage, 0, 0, 20);
                    graphics.setColor(-1);
                    graphics.drawString("跳过", 240, 320, 40);
                } else {
                    this.effects2.removeAllElements();
                    this.effects2 = null;
                    this.gameMode = 3;
                    this.bossTimer = 0;
                    this.gameOver = true;
                    this.cursor = 0;
                }
                break;
            case GAME_MODE_PAUSE_OVERLAY:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawString(PAUSED_LABEL, 120, 160, 17);
                graphics.drawString(CONTINUE_LABEL, 5, 315, 36);
                break;
            default:
                break;
            }

            // Dialogs are drawn after the mode's own content, so they cover whatever mode is
            // active.
            if (this.dialogType == 1) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.buttonImage2, 0, 0, 0);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.quitImage, 120, 160, 3);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.buttonImage, 0, 320, 36);
                graphics.setColor(-1);
                graphics.drawString(YES, 30, 303, 36);
                graphics.drawString(NO, 210, 303, 40);
            } else if (this.dialogType == 2) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.buttonImage2, 0, 0, 0);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.menuBackground, 120, 160, 3);
                this.drawFooter(graphics, "确认", "退出", false);
            }
        }
    }
}
