import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas {
    private int[][] tileMap;
    public final int[][][][] spriteFrames;

    private Main midlet;
    private int gameMode;
    private int transition;

    private SoundPlayer music;
    public BossController player2;
    public SpriteRenderer hud;
    private Image[] images;
    private int score;
    public Vector effects2;
    private Image logoImage;
    private boolean gameOver;
    private int[][] hitboxTable;
    private int[][][] frameRanges;
    private Font font;
    private int fontHeight;
    private int cameraY;
    private boolean gameOver2;
    private int frameCount;
    private int coins;
    private int keyCode;
    private boolean keyLeft;
    private boolean downHeld;
    private boolean keyFire;
    private boolean keyBomb;
    private Player player;
    private static boolean debugMode = false;
    private int combo;
    private Image buttonImage;
    private byte dialogType;
    private int bossTimer;
    private boolean paused2;
    public boolean debugMode2;
    private int credits;
    private int coins2;
    private int[] comboIcons;

    private void drawFooter(Graphics g, String leftLabel, String rightLabel, boolean unusedFlag) {
        // Drawing elsewhere leaves the clip narrowed, so it is reset before the footer is drawn.
        g.setClip(0, 0, 240, 320);
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so both labels sit on their baseline
        // above the screen bottom.
        g.drawImage(this.buttonImage, 0, 320, 36);
        g.setColor(0xFFFFFF);
        g.drawString(leftLabel, 26, 303, 36);
        g.drawString(rightLabel, 214, 303, 40);
    }

    private void drawHud(Graphics g) {
        this.hud.drawPartsSingle(g, this.images[5], this.hitboxTable, this.frameRanges, 3, 0, 5, 75, 1);
        // The bar rises from y=86 and is at most 80 px tall. For example, health 50 gives a clip
        // 40 px high starting at y=46.
        g.setClip(4, 86 - this.player2.health * 80 / 100, 3, this.player2.health * 80 / 100);
        g.drawImage(this.images[5], -10, 107, 36);
        // This bar grows down from y=96, 1 px per 20 credits. At 500 credits it is 25 px, the same
        // point at which the logo appears.
        g.setClip(4, 96, 3, this.credits / 20);
        g.drawImage(this.images[5], -10, 96, 20);
        this.hud.drawPartsSingle(g, this.images[5], this.hitboxTable, this.frameRanges, 6, 0, 200, 15, 1);
        g.setClip(0, 0, 240, 320);
        if (this.credits >= 500) {
            g.drawImage(this.logoImage, 142, 0, 20);
        }

        int index;
        // There are three slots at x=173, 197 and 221. A value of -1 leaves a slot empty.
        for (index = 0; index < 3; ++index) {
            if (this.comboIcons[index] != -1) {
                g.setClip(200 + 24 * (index - 1) - 3, 13, 10, 10);
                // Icons are 10x10 cells in a sheet three cells wide. The image is shifted so only
                // the chosen cell shows inside the clip. For example, icon 4 is column 1, row 1.
                int column = this.comboIcons[index] % 3;
                int row = this.comboIcons[index] / 3;
                g.drawImage(this.images[19], 200 + 24 * (index - 1) - 3 - column * 10, 13 - row * 10, 0);
            }
        }

        this.hud.drawPartsSingle(g, this.images[5], this.hitboxTable, this.frameRanges, 8, 0, 30, 310, 1);
        int remaining = this.coins2;

        // draw five digits, least significant on the right
        for (index = 4; index >= 0; --index) {
            int digit = remaining % 10;
            remaining /= 10;
            // Digits are 8 px apart, spanning x=14 to x=46.
            this.hud.drawPartsSingle(g, this.images[5], this.hitboxTable, this.frameRanges, 9, digit, 14 + (index << 3), 310, 1);
        }
    }

    private void drawTitleBar(Graphics g, String leftLabel, String rightLabel) {
        // Both labels keep a 2 px margin from the bottom and side edges. Each clip is only as wide
        // as its own label.
        int top = 318 - this.fontHeight;
        int rightX = 238 - this.font.stringWidth(rightLabel);
        g.setClip(2, top, this.font.stringWidth(leftLabel), this.fontHeight);
        drawOutlinedText(g, leftLabel, 2, top, 16777215);
        g.setClip(rightX, top, this.font.stringWidth(rightLabel), this.fontHeight);
        drawOutlinedText(g, rightLabel, rightX, top, 16777215);
    }

    /**
     * Placement is fixed at x=10, y=98, one character per spacing step.
     */
    private void drawWrappedText(Graphics g, String text, int x, int y, int unused, int spacing, int color) {
        int length = text.length();

        int pos;
        for (pos = 0; pos < 8; ++pos) {
            if (pos < length) {
                drawOutlinedText(g, text.substring(pos, pos + 1), 10 + pos * spacing, 98, color);
            }
        }

        // characters past the eighth go on a second line
        for (pos = 8; pos < length; ++pos) {
            drawOutlinedText(g, text.substring(pos, pos + 1), 10 + (pos - 8) * spacing, spacing + 98, color);
        }

    }

    private static void drawOutlinedText(Graphics g, String text, int x, int y, int color) {
        // Eight black copies at one-pixel offsets form the outline before the coloured text goes
        // on top.
        g.setColor(0);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.drawString(text, x - 1, y - 1, 0);
        g.drawString(text, x + 1, y + 1, 0);
        g.drawString(text, x + 1, y - 1, 0);
        g.drawString(text, x - 1, y + 1, 0);
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    protected final void keyPressed(int key) {
        this.keyCode = key;
        // While this flag is set, only key -6 is handled. It clears the flag and resumes music
        // unless muted; every other key is ignored.
        if (Main.lowQuality) {
            if (this.keyCode == -6) {
                Main.lowQuality = false;
                GameCanvas canvas = this;
                if (!canvas.music.muted) {
                    canvas.music.resume();
                }
            }

        } else {
            int mapped = KeyMapper.mapKeyCode(this.keyCode);
            // guard against re-entrant key handling
            if (this.gameOver2) {
                return;
            }
            this.gameOver2 = true;
            // cameraY is a bitmask of held keys, and keyReleased clears each bit.
            this.cameraY |= mapped;
            this.gameOver2 = false;
            if (this.gameMode == 6) {
                if (this.keyCode == -6) {
                    this.gameMode = 1;
                    this.gameOver = true;
                } else if (this.keyCode == -7) {
                    this.gameMode = 3;
                    this.paused2 = false;
                    if (!this.music.muted) {
                        this.music.resume();
                    }
                }
            }

            if (this.gameMode == 101 && this.keyCode == -7) {
                // After this, effects2 is null.
                this.effects2.removeAllElements();
                this.effects2 = null;
                this.gameMode = 3;
                this.bossTimer = 0;
                this.gameOver = true;
                this.transition = 0;
            }

            if (this.gameMode == 100) {
                if (this.keyCode == -6) {
                    this.gameMode = 0;
                    debugMode = true;
                    GameCanvas canvas = this;

                    // Any failure to create or realize the MIDI player is swallowed, so play goes
                    // on without sound.
                    try {
                        System.out.println("音乐初始化了");
                        canvas.player = Manager.createPlayer(canvas.midlet.getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
                        canvas.player.realize();
                        VolumeControl volume = (VolumeControl)((Controllable)canvas.player).getControl("VolumeControl");
                        System.out.println("初始化音乐");
                        if (volume != null) {
                            volume.setLevel(60);
                        }
                    } catch (Exception e) {
                        System.out.println("初始化音乐失败");
                    }

                    try {
                        System.out.println("音乐播放");
                        // debugMode was just set true, so the player is started rather than
                        // closed.
                        if (debugMode) {
                            System.out.println("有");

                            if (canvas.player != null) {
                                canvas.player.start();
                            }
                        } else {
                            canvas.player.close();
                            canvas.player = null;
                        }
                    } catch (Exception e) {
                    }

                    this.gameOver = true;
                } else if (this.keyCode == -7) {
                    this.music.muted = true;
                    this.gameMode = 0;
                    this.gameOver = true;
                }
            }

            if (this.dialogType == 1) {
                if (this.keyCode == -6) {
                    this.dialogType = 2;
                } else if (this.keyCode == -7) {
                    this.combo = 10;
                    this.setState(0);
                    this.dialogType = 0;
                }
            } else if (this.dialogType == 2) {
                // With dialogType 2, either key sets stopped. Key -6 first tries to open the page,
                // and a failure there is ignored.
                if (this.keyCode == -6) {
                    try {
                        ((MIDlet)this.midlet).platformRequest("http://games.example/go/more");
                    } catch (Exception e) {
                    }

                    this.midlet.stopped = true;
                } else if (this.keyCode == -7) {
                    this.midlet.stopped = true;
                }
            }

            // Each flag is set by both a mapped game code and its keypad digit: 2, 4, 6 or 8.
            switch(mapped) {
                case -4:
                case 54:
                    this.keyBomb = true;
                    break;
                case -3:
                case 52:
                    this.keyFire = true;
                    break;
                case -2:
                case 56:
                    this.downHeld = true;
                    break;
                case -1:
                case 50:
                    this.keyLeft = true;
            }

            // This holds the last mapped key pressed, and any release clears it.
            this.coins = mapped;
        }
    }

    /**
     * This clears every held-key flag and the key bitmask, so no key stays latched across a state
     * change.
     */
    public final void reset() {
        this.keyCode = 0;
        this.frameCount = 0;
        this.keyLeft = false;
        this.downHeld = false;
        this.keyFire = false;
        this.keyBomb = false;
        this.coins = 0;
        this.cameraY = 0;
    }

    protected final void keyReleased(int key) {
        int mapped = KeyMapper.mapKeyCode(key);
        if ((this.cameraY & mapped) != 0) {
            this.cameraY &= ~mapped;
        }

        switch(mapped) {
            case -4:
            case 54:
                this.keyBomb = false;
                break;
            case -3:
            case 52:
                this.keyFire = false;
                break;
            case -2:
            case 56:
                this.downHeld = false;
                break;
            case -1:
            case 50:
                this.keyLeft = false;
        }

        this.coins = 0;
    }
}
