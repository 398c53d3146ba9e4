/*
 * Drives a 240 by 320 shooter through one canvas whose gameMode picks the screen: a sound prompt
 * (100), a logo animation (0), the main menu (1), fighter select (2), a story page (101), play
 * (3), a shop between levels (4), an ending scroll (5), an exit confirm (6) and a paused page
 * (102). Each tick() either runs reloadStage(), which drops the old image set and loads the new
 * mode's images, or advances the current mode, repaints synchronously and then runs
 * handleKeyInput(). keyPressed and keyReleased only record key state, and handleKeyInput turns
 * that state into this tick's new presses. In play, enemies, bullets, shots, missiles, drops,
 * explosions, trails and effects are int arrays kept in Vectors, advanced in tick() and drawn in
 * paint(). The player and the boss are both BossController objects.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Full-screen MIDP canvas that holds the sprite tables, the screen and menu state, the object
 * lists and the shop data. The constructor only fills tables and defaults, then hands off to
 * reloadStage().
 * Because the class is final, no subclass can override its Canvas methods.
 */
public final class GameCanvas extends Canvas {
    /**
     * Fixed labels for the text-only screens. PAUSED_LABEL and CONTINUE_LABEL serve both the
     * suspended view and mode 102, LOADING_LABEL is used by the reload screen, and EXIT_CONFIRM,
     * YES and NO by the mode 6 confirm. YES and NO also label the quit dialog. All of them go
     * straight to drawString and are never measured.
     */
    private static final String LOADING_LABEL = "读取中";
    private static final String PAUSED_LABEL = "游戏暂停";
    private static final String CONTINUE_LABEL = "继续";
    private static final String EXIT_CONFIRM = "是否返回主菜单？";
    private static final String YES = "是";
    private static final String NO = "否";
    /**
     * CONFIRM and RETURN are the two footer words that drawFooter receives for menu screen 10.
     * RETURN is also the right soft key in the pause help view and the pause sound view.
     */
    private static final String CONFIRM = "确认";
    private static final String RETURN = "返回";

    /**
     * Mode 100 draws soundPromptImage with its left edge at LOGO_CONTINUE_X. Until logoTimer
     * reaches 20 it also blacks out the band from LOGO_CONTINUE_Y to the bottom; 214 + 106 is
     * exactly the 320-pixel screen height.
     */
    private static final int LOGO_CONTINUE_X = 0;
    private static final int LOGO_CONTINUE_Y = 214;

    /**
     * Mode 102 paints the same black screen with the paused and continue labels that
     * Main.suspended produces. It does this through the normal gameMode switch, so a nonzero
     * dialogType is still drawn over it.
     */
    private static final int GAME_MODE_PAUSE_OVERLAY = 102;

    /**
     * Vertical gap on the fighter select screen between each stat label (selectFrames animation 5)
     * and the value drawn beneath it (animations 8 to 10).
     */
    private static final int CHARACTER_PREPARE_STEP = 20;
    // module tables: {image, x, y, width, height[, transform]}
    private int[][] fighter1Modules;
    /**
     * The four fighter tables share one layout. Entries 0 to 2 cut the top row of the sheet, and
     * entries 3 to 5 cut the same cells one module height lower. Entries 2 and 5 repeat entries 1
     * and 4 with a transform value of 4 added. Only the widths and heights differ from fighter to
     * fighter.
     */
    private int[][] fighter2Modules;
    private int[][] fighter3Modules;
    private int[][] fighter4Modules;
    /**
     * All four fighters share this table. It holds one animation with two frame lists of three
     * single-module frames: list 0 draws modules 0 to 2 and list 1 draws modules 3 to 5, each at
     * offset 0,0. Any fighter module table passed with it therefore needs at least six entries.
     */
    private int[][][][] fighterFrames;
    /**
     * Two source images, indices 0 and 1 of the array paint passes (images[10] and images[11]),
     * are each cut once plainly and once with transform 4. Frame 0 of boss1Frames places image 0's
     * plain and transformed cuts side by side at x -39 and +39, and frame 1 does the same with
     * image 1.
     */
    private int[][] boss1Modules;
    private int[][][][] boss1Frames;
    /**
     * Twelve values, read as six x,y pairs. loadLevel creates one PatternEmitter per pair.
     * updateProjectiles, updateRing and updateTrails place gun n at the boss position plus pair n
     * of gunOffsets[0][step]. The other three bosses have 5, 6 and 12 pairs.
     */
    private int[][][] boss1GunOffsets;
    private int[][] boss2Modules;
    /**
     * Unlike bosses 1 and 3, this boss has its plain module on the right at +37 and its
     * transformed module on the left at -37, with no vertical offset.
     */
    private int[][][][] boss2Frames;
    private int[][][] boss2GunOffsets;
    /**
     * Here modules 0 and 1 read image 1 and modules 2 and 3 read image 0, which is the reverse of
     * the other bosses. The two images are also cut at slightly different sizes, 80 by 175 and 81
     * by 180.
     */
    private int[][] boss3Modules;
    private int[][][][] boss3Frames;
    private int[][][] boss3GunOffsets;
    private int[][] boss4Modules;
    /**
     * This field is public and final, unlike the other boss tables. The array reference therefore
     * cannot be replaced, but other classes can still write to its contents.
     */
    public final int[][][][] boss4Frames;
    /**
     * Twenty-four values, so the fourth boss gets twelve emitters, the most of any level. Their y
     * offsets run down the body from -33 to 73 in symmetric left and right pairs.
     */
    private int[][][] boss4GunOffsets;
    /**
     * The owning MIDlet. This class calls platformRequest on it, sets its stopped flag to end the
     * game, and uses its class to open the logo sound resource.
     */
    private Main midlet;
    /**
     * Selects what tick, paint and handleKeyInput do: 100 sound prompt, 0 logo, 1 menu, 2 fighter
     * select, 101 story, 3 play, 4 shop, 5 ending scroll, 6 exit confirm and 102 paused text.
     * reloadStage only loads images for modes 0 to 5, and every switch into one of those here also
     * sets reloadRequested.
     */
    private int gameMode;
    /**
     * Counts paints on the story screen. It is reset to 0 when the story ends on its own and when
     * a skip key ends it.
     */
    private int storyTimer;
    /**
     * Set by any confirm in the pause menu and cleared when the menu opens. While it is set, up
     * and down in the pause menu do nothing, and that includes scrolling the help page after a
     * confirm has opened it.
     */
    private boolean menuChosen;
    /**
     * The constructor sets this true and nothing in this class reassigns it, so handleKeyInput
     * takes its automatic branch, which fires on every cooldown expiry. The manual fire and
     * beam-charge code after that branch runs only while this is false.
     */
    private boolean autoFire;
    /**
     * The constructor sets this true and nothing in this class reassigns it. Besides gating every
     * music call, it also gates the countdowns that end play states 2 and 5.
     */
    private boolean soundOn;
    /**
     * Built with a reference to this canvas. This class itself only calls the static
     * KeyMapper.mapKeyCode, in keyPressed and keyReleased.
     */
    private KeyMapper keyMapper;
    /**
     * One player is reused for every tune: callers set resourceName and loop, then call prepare().
     * tick calls play() every tick in modes 1 and 2 and in several play states. keyPressed and
     * handleKeyInput read muted directly to decide whether to resume after a pause.
     */
    private SoundPlayer music;
    /**
     * loadLevel creates a new one for each level. paint draws it first in every play state, tick
     * scrolls it, and state 6 reads and resets its tileX and tileY.
     */
    private ScrollingBackground background;
    /**
     * The level's boss, created by loadLevel with mode levelIndex + 1. paint draws it only for
     * modes 1 to 4. Its guns, gunOffsets, step, stunTimer and subState feed the shot and beam hit
     * tests.
     */
    private BossController boss;
    /**
     * The player's ship, a BossController with mode 0. reloadStage creates one for the select
     * screen, and loadLevel replaces it at each level start. posX and posY are plain pixels, and
     * offsetX and offsetY serve as half sizes in boxesOverlap.
     */
    public BossController fighter;
    /**
     * Draws the module and frame tables. This class calls drawPartsSingle, drawPartsArray,
     * drawPartsIndexed and drawFramesIndexed, always with 1 as the last argument.
     */
    public SpriteRenderer renderer;
    /**
     * Loaded in mode 100's image batch, or on the story screen's first paint if that batch did not
     * reach it. It is drawn full screen for 300 paints in mode 101.
     */
    private Image storyImage;
    /**
     * Loaded again on every menu entry, and drawn at 58,190 under the pause menu rows.
     */
    private Image barImage;
    /**
     * The current mode's image set, indexed by position in that mode's path array. reloadStage
     * nulls and replaces it on every reload. During play, drawStatusImage reuses slots 1 to 3 for
     * /start.png, /alarm.png and /failed.png.
     */
    private Image[] images;
    /**
     * Public value that is set to 50 in the constructor and again whenever the menu loads. This
     * class writes it but does not read it.
     */
    public int frameDelay;
    /**
     * Enemy bullets as int[8]: [0..1] the position with 8 fraction bits and [2..3] the velocity.
     * The list is set to null once the boss dies.
     * These are public raw Vectors, so other classes can add or remove elements directly. Elements
     * come back as Object, so each read needs a cast to the stored type.
     */
    public Vector enemyBullets;
    /**
     * Player shots as int[6] {x, y, stepX, stepY, halfWidth, halfHeight}, all in plain pixels. For
     * weapon 1 the last two start at 0 and grow once the shot clears the ship. For weapon 3,
     * drawWeaponSprite picks the sprite from stepX.
     */
    public Vector playerShots;
    /**
     * Explosions as int[4] {x, y, type, frame} in pixels. addExplosion starts the frame at -1, and
     * updateExplosions removes the entry once the frame reaches the frame count of its type in
     * explosionFrames.
     */
    private Vector explosions;
    /**
     * Trails as int[4] {x, y, frame, gun index}. updateTrails moves each one back onto its gun
     * every tick, and none is removed before the whole list is dropped.
     */
    private Vector trails;
    /**
     * Heal effects as int[6] {type, dx, dy, size, thickness, delay}, positioned relative to the
     * fighter. handleKeyInput adds four per healing item, and updateEffects raises, shrinks and
     * finally removes them.
     */
    private Vector effects;
    /**
     * Live enemies as int arrays that tick builds from waveTable rows; their layout is described
     * where they are created.
     */
    private Vector enemies;
    /**
     * Loaded once, on the first level load, and kept across reloads. drawHud shows it at the top
     * while superCharge is at least 500.
     */
    private Image invincibleImage;
    private String[][] levelImagePaths;
    /**
     * The menu uses slot 0 as the title background and slot 1 as a vertical strip of 17-pixel
     * entries. Slot 2 is shown on the about screen and slot 3 on the help screen.
     */
    private String[] menuImagePaths;
    /**
     * Loaded on the first menu load and kept across reloads. Each arrow shows only a quarter-width
     * window of it.
     */
    private Image arrowImage;
    /**
     * Counts paints from 0 to 9 in the menu. Values below 5 draw the arrows in one position and
     * values 5 to 9 draw them 15 px further left, so the arrows step every five paints.
     */
    private int blinkTick;
    /**
     * Shop slots: 0 is the background, 1 a strip of 10-pixel digits used for the coin counter and
     * the slot labels, 2 the item icons in 20-pixel cells, and 3 the item icons in 10-pixel cells.
     */
    private String[] shopImagePaths;
    /**
     * Set wherever a mode change needs a new image set. The next tick calls reloadStage instead of
     * updating. Until the flag is cleared, paint shows the loading label, except in modes 100, 0
     * and 1, where it draws nothing new.
     */
    private boolean reloadRequested;
    /**
     * Length of the image array reloadStage has just allocated. It is reset to 0 before each load.
     */
    private  int imageCount;
    private int[][] hudModules;
    private int[][][] hudFrames;
    /**
     * Font.getFont(0, 0, 8) asks for the system face in plain style and small size.
     */
    private Font font;
    /**
     * Width of one sample wide character plus 2 pixels. It serves as the text line height for the
     * soft keys, the help scroll bounds and the shop rows, and it is used to derive charsPerLine.
     */
    private int charWidth;
    /**
     * Copy of heldKeys taken by the previous handleKeyInput. Only keys that were not in it count
     * as new presses.
     */
    private int lastHeldKeys;
    private int heldKeys;
    /**
     * Set only around the update of heldKeys in keyPressed. A keyPressed that arrives while it is
     * set returns before recording anything.
     */
    private boolean handlingKey;
    /**
     * Keys held now that were not held on the previous tick, recomputed every tick. handleKeyInput
     * switches on the whole value, so a case matches only when the value equals one mapped key
     * value.
     */
    private int newKeys;
    /**
     * The last mapped key pressed, kept until any key is released. Play input reads it for the
     * item keys, the super key and the fire key, so those act on every tick the key stays down.
     */
    private int pressedKey;
    /**
     * Raw code of the last key pressed. The values -6 and -7 are tested against this raw code, not
     * against the mapped value.
     */
    private int keyCode;
    /**
     * Direction flags. keyPressed sets them and keyReleased clears them, from either the
     * navigation values or the digit keys 2, 4, 6 and 8. Play movement reads them every tick.
     */
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    /**
     * The three logo parts as {speed, offset}. Once logoTimer is 0 or below, paint accelerates,
     * moves and wraps them.
     */
    private int[][] logoParts;
    /**
     * Counts paints while logo part 0 has stopped. tick leaves the logo only once this exceeds 20.
     */
    private byte logoStep;
    /**
     * Seven logo images; the logo animation in paint reads slots 0 to 6.
     */
    private String[] logoPaths;
    /**
     * reloadStage sets it to 20 for the logo, and tick lowers it by one each tick. In mode 100 it
     * instead starts at 0 from the constructor and climbs to 20.
     */
    private int logoTimer;
    /**
     * Player for the logo jingle, created in keyPressed when the sound prompt is accepted with -6.
     */
    private Player logoPlayer;
    /**
     * Static, so all GameCanvas instances share it. keyPressed sets it true just before it tests
     * it.
     */
    private static boolean logoSoundOn = false;
    /**
     * Slots 0 and 1 load the same file. paint shows slot 0 while creditsY is above 200 and slot 1
     * after that, with slot 2 scrolling up below.
     */
    private String[] creditsImagePaths;
    /**
     * Counts down from 400 by one per tick. The scrolling image's top sits at creditsY - 80, so it
     * starts at y 320, just below the screen, and ends at y -80.
     */
    private int creditsY;
    /**
     * Maximum index gap allowed within one wrapped help line, so each full line holds charsPerLine
     * + 1 characters.
     */
    private int charsPerLine;
    /**
     * Help text scroll offset. It moves in steps of 10 and is kept between a lower bound derived
     * from the line count and 10.
     */
    private int helpScroll;
    /**
     * Help lines from wrapText, rebuilt each time a help page opens. The down-scroll bound reads
     * its size, so it must be set before anyone scrolls down.
     */
    private Vector helpLines;
    /**
     * Counts paints of the difficulty selector's hidden phase while animating is set.
     */
    private int animCounter;
    /**
     * Frame indices that paint advances every time it draws the difficulty screen; they wrap at
     * the lengths of animFrames[0] and animFrames[1].
     */
    private int frameIndex0;
    private int frameIndex1;
    /**
     * Set by left and right presses in the menu. On the difficulty screen it hides the selector
     * until animCounter runs out.
     */
    private boolean animating;
    private int[][][] animFrames;
    /**
     * Menu sub-screen: 0 main, 1 help, 2 sound, 8 about, 9 difficulty, 10 more games. It also
     * selects the row of softKeyLabels drawn under the screen.
     */
    private int menuScreen;
    /**
     * Loaded in mode 100's image batch and drawn as the sound prompt. tick nulls it when the logo
     * ends.
     */
    private Image soundPromptImage;
    /**
     * Button strip drawn along the bottom edge, with anchor BOTTOM|LEFT at y 320, under the dialog
     * and footer labels.
     */
    private Image buttonImage;
    /**
     * Drawn in the more-games dialog and on menu screen 10. Mode 100 retries its whole image batch
     * on each paint for as long as this is null.
     */
    private Image moreGamesImage;
    /**
     * Full-screen backdrop behind both dialogs and behind menu screen 10.
     */
    private Image dialogBackground;
    /**
     * This has the same byte range limit as logoStep.
     */
    private byte dialogType;
    /**
     * Drawn centred by the quit dialog (dialogType 1).
     */
    private Image quitImage;
    /**
     * Six entries whose count bounds menuIndex to 0 to 5. The menu itself is drawn from the
     * images[1] strip, not from these strings.
     */
    private String[] mainMenuItems;
    /**
     * Two lines indexed by music.isMuted(); the sound screen and the pause sound view show the
     * line for the current state.
     */
    private String[] musicOptionItems;
    private String[][] softKeyLabels;
    /**
     * Selected main menu entry, 0 to 5. paint scrolls the images[1] strip up 17 px per step so
     * that the selected entry sits in the window at y 280.
     */
    private int menuIndex;
    private int hitCount;
    private StringBuffer textBuffer;
    /**
     * Set on any new key and on entering the shop, and cleared after each shop paint. Only the
     * shop screen consults it.
     */
    private boolean dirty;
    private String[] selectImagePaths;  //箭头图片地址数组
    /**
     * In each module, the first value picks between the two images that drawPartsArray receives,
     * so 0 means images[1] and 1 means images[2].
     */
    private int[][] selectModules;
    /**
     * Animations: 0 is the fighter info panel with three frames per fighter, 1 to 4 are the four
     * cards (frame 0 selected, frame 1 not), 5 the stat labels, 6 the soft keys, 7 the header, and
     * 8 to 10 the three stat values, each with frames 0 to 2.
     */
    private int[][][] selectFrames;
    /**
     * Centres of the four fighter cards, 50 to 52 px apart on the row at y 102.
     */
    private int[][] cardPositions;
    private int[] panelPosition;
    private int[] headerPosition;
    /**
     * Three stat rows at x 190, 27 px apart. Each value is drawn 20 px below its label and i * 7
     * px to the right.
     */
    private int[][] statPositions;
    /**
     * Where the select screen draws its left and right soft key graphics, near the bottom corners.
     */
    private int[][] softKeyPositions;
    /**
     * Chosen fighter, 0 to 3. It picks the module table, becomes weaponType, names the fighter
     * sheet that slot 17 loads, and selects the row of fighterStats.
     */
    private int fighterIndex;
    /**
     * Select panel frame. It is fighterIndex * 3 normally and fighterIndex * 3 + 2 for the one
     * paint right after a selection change.
     */
    private int panelFrame;
    /**
     * Loaded on the first shop load and kept. paint draws it at y 195 while shopCursor is 0 and at
     * y 215 otherwise.
     */
    private Image pointerImage;
    /**
     * Six names, one per shop item. paint shows two consecutive rows, starting at shopCursor - 1
     * clamped at 0.
     */
    private String[] shopItemNames;
    /**
     * Description shown for the item under the cursor. Each one ends in a hyphen, after which
     * paint appends the price.
     */
    private String[] shopItemDescriptions;
    /**
     * Prices by item number. The number of a bought item is what goes into itemSlots, and
     * handleKeyInput gives each number its effect when it is used.
     */
    private int[] shopItemPrices;
    private int shopCursor;
    /**
     * Outcome of the last shop action: 0 on entry, 1 bought, 2 no free slot, 3 not enough coins, 4
     * leaving, and 5 once a message's time has run out.
     */
    private int shopMessage;
    /**
     * Ticks left for the current shop message; tick acts on it when it drops below 0.
     */
    private int shopMessageTime;
    /**
     * Play phase: 0 intro fly-in, 1 enemy waves, 2 warning before the boss, 3 boss fight, 4
     * fly-out after the boss, 5 mission failed, 6 background scroll that leads into state 2.
     */
    private int screenState;
    /**
     * Current level, 0 to 3. It selects the image row, the level file number (levelIndex + 1), the
     * boss mode and the boss sprite tables.
     */
    private int levelIndex;
    /**
     * A shared counter. In state 0 it measures the intro banner's travel, and in state 2 it runs a
     * 21-tick blink cycle for the alarm image.
     */
    private int bannerTimer;
    /**
     * Ticks spent in wave state 1 since the level began. Spawn times in waveTable are compared
     * against it.
     */
    private int waveTick;
    /**
     * Rows read from the level file by loadLevel; each row describes one enemy spawn.
     */
    private int waveTable[][];
    /**
     * Ticks left in the warning state before the boss fight begins.
     */
    private int countdown;
    /**
     * Ticks left on the failed screen before the game returns to the menu.
     */
    private int endCountdown;
    /**
     * Pause menu sub-views. While one is set, paint draws it instead of the item list, and -7
     * clears it and resumes play.
     */
    private boolean soundViewOpen;
    private boolean infoOpen;
    /**
     * Pause menu cursor. Down stops at pauseMenuItems.length - 2, which is 3.
     */
    private int pauseCursor;
    /**
     * Opening step of the pause panel, from 0 to 2. The menu contents are drawn only once it
     * reaches 2.
     */
    private int animStep;
    /**
     * Cursor animation step, reset to 0 on each cursor move so the cursor plays frames 2, 1 and 0
     * again.
     */
    private int blinkStep;
    /**
     * Y position of each of the five pause rows; the cursor is drawn 11 px below its row.
     */
    private int[] pauseItemY;
    /**
     * While set, tick skips all play updates, but paint and key handling continue, and the pause
     * menu is drawn over the frozen scene.
     */
    private boolean paused;
    /**
     * Only the length of this array is read here, as the bound for the pause cursor.
     */
    private String[] pauseMenuItems;
    private int[][] shotModules;
    private int[][][][] shotFrames;
    private int[] shotDamage;
    private int[][] missileModules;
    private int[][][][] missileFrames;
    /**
     * Homing missiles as int[8] {x, y in 8.8 fixed point, width, height, speed, heading 0 to 11,
     * steering ticks, ticks to the next turn}. It is public, and the boss fight drops it once the
     * boss dies.
     */
    public Vector missiles;
    /**
     * Beam state. beamCharge counts up to 100 while this is false, and once this is true it counts
     * down to 0 as the beam's remaining time.
     */
    private boolean beamFiring;
    /**
     * Diameter of the charge ring and its step. updateRing bounces the size between its limits,
     * and drawRing sets it back to 8 while the beam fires.
     */
    private int ringSize;
    private int ringStep;
    private int beamCharge;
    /**
     * Public flag that is reset to false at each level start.
     */
    public boolean debugMode2;
    /**
     * loadLevel resets these three counters to 5, 2 and 0.
     */
    private int maxLives;
    private int deathCount;
    private int killCount;
    private int[][] explosionModules;
    private int[][][][] explosionFrames;
    private int[][] trailModules;
    private int[][][][] trailFrames;
    private int[][] fighterStats;
    /**
     * Health ceiling. Items cap healing at it, and a new run starts savedHealth from it.
     */
    private int maxHealth;
    /**
     * Health carried from one level into the next. A new run sets it to maxHealth, and leaving a
     * level for the shop stores the fighter's health in it.
     */
    private int savedHealth;
    /**
     * Builds up by one per tick during play, capped at 1000. Key 0 spends 500 of it on powerUp 1,
     * and drawHud shows it as a bar.
     */
    private int superCharge;
    /**
     * Earned per enemy killed and spent in the shop. Both the HUD and the shop show only the last
     * five digits.
     */
    private int coins;
    /**
     * Three item slots. -1 marks an empty slot, and other values are shop item numbers. Keys 1, 3
     * and 7 use slots 0, 1 and 2.
     */
    private int[] itemSlots;
    /**
     * Active timed effect. 1 blocks all damage to the fighter, 2 doubles shot and beam damage, 3
     * doubles the coins per kill, and 4 halves enemy bullet speed. While it is nonzero, paint
     * draws the fighter with phase 1.
     */
    private int powerUp;
    /**
     * Ticks left for powerUp. updateState clears powerUp once this counts below 0.
     */
    private int powerUpTimer;
    /**
     * Weapon of the chosen fighter, equal to fighterIndex. It selects the firing pattern, how
     * shots move, the damage row in shotDamage and the shot sprite.
     */
    private int weaponType;
    /**
     * Shot level from 1 to 3. Picked-up drops raise it, and it selects the number of shots and
     * their frames; enemy damage is also multiplied by it.
     */
    private int powerLevel;
    /**
     * Ticks left before the next shot. It is tested with a post-decrement, so a value of N gives a
     * shot every N + 2 ticks.
     */
    private int fireCooldown;
    /**
     * Ticks of damage immunity after a hit, during which the fighter blinks. Contact, bullets and
     * missiles set it to 20 if the fighter survives.
     */
    private int hurtTimer;
    /**
     * True while enemy spawning is still in progress in state 1. The tick after the wave ends and
     * the screen is clear, state 2 begins.
     */
    private boolean waveRunning;
    /**
     * Recomputed every state 1 tick. It ends up true only when no spawn happened this tick and
     * waveTick is at least 100 past the spawn time in the last row.
     */
    private boolean waveDone;
    /**
     * Set when the warning countdown ends. Boss updates and boss drawing in states 3 and 5 wait
     * for it.
     */
    private boolean bossArrived;
    /**
     * Loaded the first time the difficulty screen is painted, and kept afterwards.
     */
    private Image difficultyImage;
    /**
     * Firing intervals indexed by difficulty. A smaller value means enemies fire more often.
     */
    private int fireIntervals[];
    /**
     * Shared firing counter for all enemies, compared with fireIntervals[difficulty].
     */
    private int fireTimer;
    /**
     * Chosen difficulty, 0 to 2. It multiplies enemy and boss health and indexes fireIntervals.
     */
    private int difficulty;
    private int[][][] dropModules;
    private int[][][][][] dropFrames;
    /**
     * Dropped items as int[6] {type, x, y, stepX, stepY, animation counter} in plain pixels. Types
     * below 3 use drop sheet 0 and types 3 to 5 use sheet 1.
     */
    private Vector drops;

  /**
   * Order matters here: every table and default is assigned first, then full-screen mode, then the
   * keyMapper, renderer and music, and reloadStage() runs last.
   */
  public GameCanvas(Main midlet) {
    fighter1Modules = new int[][] { { 0, 27, 0, 27, 28 }, { 0, 0, 0, 26, 28 }, { 0, 0, 0, 26, 28, 4 },
        { 0, 27, 28, 27, 28 }, { 0, 0, 28, 26, 28 }, { 0, 0, 28, 26, 28, 4 } };
    fighter2Modules = new int[][] { { 0, 26, 0, 26, 29 }, { 0, 0, 0, 25, 29 }, { 0, 0, 0, 25, 29, 4 },
        { 0, 26, 29, 26, 29 }, { 0, 0, 29, 25, 29 }, { 0, 0, 29, 25, 29, 4 } };
    fighter3Modules = new int[][] { { 0, 22, 0, 21, 32 }, { 0, 0, 0, 21, 32 }, { 0, 0, 0, 21, 32, 4 },
        { 0, 22, 32, 21, 32 }, { 0, 0, 32, 21, 32 }, { 0, 0, 32, 21, 32, 4 } };
    fighter4Modules = new int[][] { { 0, 21, 0, 23, 28 }, { 0, 0, 0, 20, 28 }, { 0, 0, 0, 20, 28, 4 },
        { 0, 21, 28, 23, 28 }, { 0, 0, 28, 20, 28 }, { 0, 0, 28, 20, 28, 4 } };
    fighterFrames = new int[][][][] { { { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 } },
        { { 3, 0, 0 }, { 4, 0, 0 }, { 5, 0, 0 } } } };
    boss1Modules = new int[][] { { 0, 0, 0, 78, 81 }, { 0, 0, 0, 78, 81, 4 }, { 1, 0, 0, 78, 81 },
        { 1, 0, 0, 78, 81, 4 } };
    boss1Frames = new int[][][][] { { { { 0, -39, -1, 1, 39, -1 } }, { { 2, -39, -1, 3, 39, -1 } } } };
    boss1GunOffsets = new int[][][] { { { -63, 3, -42, 4, -16, -9, 63, 3, 42, 4, 16, -9 } } };
    boss2Modules = new int[][] { { 0, 0, 0, 74, 93 }, { 0, 0, 0, 74, 93, 4 }, { 1, 0, 0, 74, 93 },
        { 1, 0, 0, 74, 93, 4 } };
    boss2Frames = new int[][][][] { { { { 0, 37, 0, 1, -37, 0 } }, { { 2, 37, 0, 3, -37, 0 } } } };
    boss2GunOffsets = new int[][][] { { { 0, 19, 39, 27, -39, 27, 39, -38, -39, -38 } } };
    boss3Modules = new int[][] { { 1, 1, 0, 80, 175 }, { 1, 1, 0, 80, 175, 4 }, { 0, 0, 0, 81, 180 },
        { 0, 0, 0, 81, 180, 4 } };
    boss3Frames = new int[][][][] { { { { 0, -41, -1, 1, 39, -1 } }, { { 2, -41, 0, 3, 40, 0 } } } };
    boss3GunOffsets = new int[][][] { { { -47, -35, 47, -35, -27, 8, 27, 8, -33, 78, 33, 78 } } };
    // Two entries, and boss4Frames draws both: module 0 at dx -41 and module 1 at dx 40.
    boss4Modules = new int[][] { { 0, 0, 0, 81, 179 }, { 0, 0, 0, 81, 179, 4 } };
    boss4Frames = new int[][][][] { { { { 0, -41, -1, 1, 40, -1 } } } };
    boss4GunOffsets = new int[][][] { { { -40, -33, 40, -33, -24, -8, 24, -8, -40, 8, 40, 8, -24, 32, 24, 32, -40,
        51, 40, 51, -24, 73, 24, 73 } } };
    // Every runtime field gets its starting value here before reloadStage runs. The lists and most
    // images stay null until a mode that needs them loads.
    storyTimer = 0;
    menuChosen = false;
    autoFire = true;
    soundOn = true;
    storyImage = null;
    barImage = null;
    images = null;
    frameDelay = 50;
    enemyBullets = null;
    playerShots = null;
    explosions = null;
    trails = null;
    effects = null;
    enemies = null;
    invincibleImage = null;
    // One row per levelIndex, with rows 4 to 7 repeating rows 0 to 3. Play reads the slots as
    // follows: 4 shots, 5 HUD, 6 pause menu, 7 to 9 explosions, 10 and 11 boss, 12 to 15 enemies,
    // 16 drops, 18 help page and 19 item icons. Slot 0 gets the level number appended, slot 17 is
    // the fighter sheet, and the empty slots 1 to 3 are filled later by drawStatusImage.
    levelImagePaths = new String[][] {
        { "/bg_", "", "", "", "/z03.png", "/UI_lk.png", "/UI_lz.png", "/z01.png", "/z02.png", "/z05.png",
            "/boss_1_1.png", "/boss_1_2.png", "/enemy1.png", "/enemy2.png", "/enemy3.png", "/enemy4.png",
            "/power_item.png", "", "/help.png", "/sa1_10x.png" },
        { "/bg_", "", "", "", "/z03.png", "/UI_lk.png", "/UI_lz.png", "/z01.png", "/z02.png", "/z05.png",
            "/boss_2_1.png", "/boss_2_2.png", "/enemy5.png", "/enemy6.png", "/enemy3.png", "/enemy4.png",
            "/power_item.png", "", "/help.png", "/sa1_10x.png" },
        { "/bg_", "", "", "", "/z03.png", "/UI_lk.png", "/UI_lz.png", "/z01.png", "/z02.png", "/z05.png",
            "/boss_3_1.png", "/boss_3_2.png", "/enemy1.png", "/enemy2.png", "/enemy7.png", "/enemy8.png",
            "/power_item.png", "", "/help.png", "/sa1_10x.png" },
        { "/bg_", "", "", "", "/z03.png", "/UI_lk.png", "/UI_lz.png", "/z01.png", "/z02.png", "/z05.png",
            "/boss_4_1.png", "/boss_4_2.png", "/enemy5.png", "/enemy6.png", "/enemy7.png", "/enemy8.png",
            "/power_item.png", "", "/help.png", "/sa1_10x.png" },
        { "/bg_", "", "", "", "/z03.png", "/UI_lk.png", "/UI_lz.png", "/z01.png", "/z02.png", "/z05.png",
            "/boss_1_1.png", "/boss_1_2.png", "/enemy1.png", "/enemy2.png", "/enemy3.png", "/enemy4.png",
            "/power_item.png", "", "/help.png", "/sa1_10x.png" },
        { "/bg_", "", "", "", "/z03.png", "/UI_lk.png", "/UI_lz.png", "/z01.png", "/z02.png", "/z05.png",
            "/boss_2_1.png", "/boss_2_2.png", "/enemy5.png", "/enemy6.png", "/enemy3.png", "/enemy4.png",
            "/power_item.png", "", "/help.png", "/sa1_10x.png" },
        { "/bg_", "", "", "", "/z03.png", "/UI_lk.png", "/UI_lz.png", "/z01.png", "/z02.png", "/z05.png",
            "/boss_3_1.png", "/boss_3_2.png", "/enemy1.png", "/enemy2.png", "/enemy7.png", "/enemy8.png",
            "/power_item.png", "", "/help.png", "/sa1_10x.png" },
        { "/bg_", "", "", "", "/z03.png", "/UI_lk.png", "/UI_lz.png", "/z01.png", "/z02.png", "/z05.png",
            "/boss_4_1.png", "/boss_4_2.png", "/enemy5.png", "/enemy6.png", "/enemy7.png", "/enemy8.png",
            "/power_item.png", "", "/help.png", "/sa1_10x.png" } };
    menuImagePaths = new String[] { "/start_title.png", "/startui.png", "/about.png", "/help.png" };
    arrowImage = null;
    blinkTick = 0;
    shopImagePaths = new String[] { "/shop.png", "/UI_d.png", "/sa1_20x.png", "/sa1_10x.png" };
    reloadRequested = false;
    imageCount = 0;
    // There are 59 modules, indices 0–58, and 58 is the highest index hudFrames uses. Entries
    // 0–16 read image 1; the rest read image 0.
    hudModules = new int[][] {
        { 1, 0, 0, 16, 17 }, { 1, 16, 0, 16, 17 }, { 1, 32, 0, 16, 17 }, { 1, 49, 0, 16, 17 },
        { 1, 32, 17, 16, 17 }, { 1, 49, 17, 16, 17 }, { 1, 0, 17, 16, 17 }, { 1, 16, 17, 16, 17 },
        { 1, 0, 34, 16, 17 }, { 1, 16, 34, 16, 17 }, { 1, 33, 34, 16, 17 }, { 1, 49, 34, 16, 17 },
        { 1, 0, 51, 16, 17 }, { 1, 16, 51, 16, 17 }, { 1, 0, 68, 66, 3 }, { 1, 32, 64, 21, 3 },
        { 1, 0, 68, 47, 3 }, { 0, 18, 41, 48, 26 }, { 0, 66, 45, 58, 18 }, { 0, 18, 41, 48, 26, 4 },
        { 0, 18, 71, 37, 26 }, { 0, 55, 67, 80, 32 }, { 0, 18, 71, 37, 26, 4 }, { 0, 55, 99, 74, 27 },
        { 0, 18, 130, 74, 20 }, { 0, 18, 99, 74, 27 }, { 0, 55, 130, 74, 20 }, { 0, 55, 99, 74, 39 },
        { 0, 18, 120, 74, 30 }, { 0, 18, 99, 74, 39 }, { 0, 55, 120, 74, 30 }, { 0, 18, 129, 74, 9 },
        { 0, 55, 129, 74, 9 }, { 0, 0, 0, 13, 150 }, { 0, 15, 50, 3, 80 }, { 0, 15, 62, 3, 68 },
        { 0, 15, 77, 3, 53 }, { 0, 15, 96, 3, 34 }, { 0, 15, 113, 3, 17 }, { 0, 15, 0, 3, 50 },
        { 0, 15, 0, 3, 37 }, { 0, 15, 0, 3, 21 }, { 0, 15, 0, 3, 10 }, { 0, 18, 0, 76, 23 },
        { 0, 94, 0, 6, 6 }, { 0, 100, 0, 6, 6 }, { 0, 106, 0, 6, 6 }, { 0, 18, 33, 16, 8 },
        { 0, 35, 33, 16, 8 }, { 0, 18, 23, 8, 10 }, { 0, 26, 23, 8, 10 }, { 0, 34, 23, 8, 10 },
        { 0, 42, 23, 8, 10 }, { 0, 50, 23, 8, 10 }, { 0, 58, 23, 8, 10 }, { 0, 66, 23, 8, 10 },
        { 0, 74, 23, 8, 10 }, { 0, 82, 23, 8, 10 }, { 0, 90, 23, 8, 10 } };
    // Animations used here: 0 is the five pause rows, 1 the pause cursor, 2 the pause panel
    // opening over three frames, 3 the HUD frame, 6 the top-right HUD piece, 8 the coin label, and
    // 9 the ten digits 0 to 9 used by the coin counter.
    hudFrames = new int[][][] {
        { { 0, -42, 0, 1, -14, 0, 2, 14, 0, 3, 42, 0 }, { 2, -42, 0, 3, -14, 0, 4, 14, 0, 5, 42, 0 },
            { 2, -42, 0, 3, -14, 0, 6, 14, 0, 7, 42, 0 }, { 8, -42, 0, 9, -14, 0, 10, 14, 0, 11, 42, 0 },
            { 12, -42, 0, 13, -14, 0, 2, 14, 0, 3, 42, 0 } },
        { { 14, 21, -2, 15, 64, -2 }, { 14, 21, -2, 15, 49, -2 }, { 16, 11, -2, 15, 30, -2 } },
        { { 17, -53, -13, 18, 0, -13, 19, 53, -13, 20, -59, 12, 21, 0, 11, 22, 58, 12 },
            { 17, -53, -35, 18, 0, -35, 19, 53, -35, 20, -59, 34, 21, 0, 33, 22, 58, 34, 23, 35, -13, 24, -34, 11,
                25, -34, -13, 26, 35, 11 },
            { 17, -53, -78, 18, 0, -78, 19, 53, -78, 20, -59, 76, 21, 0, 75, 22, 58, 76, 27, 35, -50, 28, -34, 48,
                29, -34, -50, 30, 35, 47, 31, -34, -26, 31, -34, -17, 31, -34, 1, 31, -34, -8, 31, -34, 19, 31,
                -34, 10, 31, -34, 28, 32, 35, -26, 32, 35, -17, 32, 35, 1, 32, 35, -8, 32, 35, 19, 32, 35, 10, 32,
                35, 27 } },
        { { 33, 0, 0 } },
        { { 34, 0, -29 }, { 35, 0, -23 }, { 36, 0, -16 }, { 37, 0, -6 }, { 38, 0, 2 } },
        { { 39, 0, 46 }, { 40, 0, 39 }, { 41, 0, 31 }, { 42, 0, 26 } },
        { { 43, 0, 0 } },
        { { 44, 0, 0 }, { 45, 0, 0 }, { 46, 0, 0 } },
        { { 47, -28, 0, 48, 28, 0 } },
        { { 49, 0, 0 }, { 50, 0, 0 }, { 51, 0, 0 }, { 52, 0, 0 }, { 53, 0, 0 }, { 54, 0, 0 }, { 55, 0, 0 },
            { 56, 0, 0 }, { 57, 0, 0 }, { 58, 0, 0 } } };
    font = Font.getFont(0, 0, 8);
    charWidth = font.stringWidth("\u7684") + 2;
    font.getHeight();
    lastHeldKeys = 0;
    heldKeys = 0;
    handlingKey = false;
    newKeys = 0;
    pressedKey = 0;
    upHeld = false;
    downHeld = false;
    leftHeld = false;
    rightHeld = false;
    // All three logo parts start with speed 0 and offset 0.
    logoParts = new int[3][2];
    logoStep = 0;
    logoPaths = new String[] { "/logo/l1.png", "/logo/l2.png", "/logo/l3.png", "/logo/l4.png", "/logo/l5.png",
        "/logo/l6.png", "/logo/l7.png" };
    logoTimer = 0;
    creditsImagePaths = new String[] { "/ending.png", "/ending.png", "/end_content.png" };
    creditsY = 400;
    // Example: a charWidth of 14 gives 210 / 14 - 1 = 14, so wrapText cuts a line after 15
    // characters.
    charsPerLine = 210 / charWidth - 1;
    helpScroll = 10;
    helpLines = null;
    animCounter = 0;
    frameIndex0 = 0;
    frameIndex1 = 0;
    animating = false;
    // animFrames uses module indices 0–32, which matches the 33 entries here.
    int[][] panelModules = {
        { 5, 0, 0, 31, 3 }, { 5, 0, 3, 20, 4 }, { 5, 0, 3, 11, 4 }, { 5, 5, 3, 15, 4 }, { 5, 11, 3, 9, 4 },
        { 5, 0, 3, 6, 4 }, { 5, 13, 3, 7, 4 }, { 5, 31, 0, 14, 9 }, { 5, 45, 0, 14, 9 }, { 5, 0, 111, 81, 33 },
        { 5, 0, 9, 18, 17 }, { 5, 18, 9, 18, 17 }, { 5, 36, 9, 18, 17 }, { 5, 54, 9, 18, 17 },
        { 5, 0, 43, 18, 17 }, { 5, 18, 43, 18, 17 }, { 5, 36, 43, 18, 17 }, { 5, 54, 43, 18, 17 },
        { 5, 0, 60, 18, 17 }, { 5, 18, 60, 18, 17 }, { 5, 36, 60, 18, 17 }, { 5, 54, 60, 18, 17 },
        { 5, 0, 26, 18, 17 }, { 5, 18, 26, 18, 17 }, { 5, 36, 26, 18, 17 }, { 5, 54, 26, 18, 17 },
        { 5, 0, 94, 18, 17 }, { 5, 18, 94, 18, 17 }, { 5, 36, 94, 18, 17 }, { 5, 54, 94, 18, 17 },
        { 5, 0, 157, 30, 12 }, { 5, 0, 145, 103, 12 }, { 5, 30, 157, 54, 18 } };
    // Four animations with 6, 8, 5 and 3 frames. The difficulty screen cycles frameIndex0 and
    // frameIndex1 through the first two, and uses the length of the last one as the number of
    // paints the selector stays hidden.
    animFrames = new int[][][] {
        { { 0, -4, -7, 1, 2, 0, 2, -9, 5, 3, 4, 5, 4, 7, 10, 5, 0, 10 },
            { 0, -4, -7, 1, 2, 0, 2, -9, 5, 3, 4, 5, 4, 7, 10, 5, 0, 10 },
            { 0, -4, -7, 1, 2, 10, 4, 7, 0, 5, 2, 0, 3, 4, 5, 2, -1, 5 },
            { 0, -4, -7, 1, 2, 10, 4, 7, 0, 5, 2, 0, 3, 4, 5, 2, -1, 5 },
            { 2, 3, 10, 0, -4, -7, 6, 8, 10, 4, 7, 0, 5, 3, 0, 3, 4, 5, 2, -5, 5 },
            { 2, 3, 10, 0, -4, -7, 6, 8, 10, 4, 7, 0, 5, 3, 0, 3, 4, 5, 2, -5, 5 } },
        { { 7, -55, -1, 8, 55, -1 }, { 7, -55, -1, 8, 55, -1 }, { 7, -55, -1, 8, 55, -1 },
            { 7, -55, -1, 8, 55, -1 }, { 7, -56, -1, 8, 56, -1 }, { 7, -56, -1, 8, 56, -1 },
            { 7, -56, -1, 8, 56, -1 }, { 7, -56, -1, 8, 56, -1 } },
        { { 9, -1, 0, 10, -32, -1, 11, -11, -1, 12, 10, -1, 13, 31, -1 },
            { 9, -1, 0, 14, -32, -1, 15, -11, -1, 16, 10, -1, 17, 31, -1 },
            { 9, -1, 0, 18, -32, -1, 19, -11, -1, 20, 10, -1, 21, 31, -1 },
            { 9, -1, 0, 22, -32, -1, 23, -11, -1, 24, 10, -1, 25, 31, -1 },
            { 9, -1, 0, 26, -32, -1, 27, -11, -1, 28, 10, -1, 29, 31, -1 } },
        { { 30, 0, 0 }, { 31, 0, 0 }, { 32, 0, 0 } } };
    menuScreen = 0;
    soundPromptImage = null;
    buttonImage = null;
    moreGamesImage = null;
    dialogBackground = null;
    dialogType = 0;
    quitImage = null;
    mainMenuItems = new String[] { "\u5f00\u59cb\u6e38\u620f", "\u5e2e\u52a9\u8bf4\u660e",
        "\u66f4\u591a\u6e38\u620f", "\u6e38\u620f\u9009\u9879", "\u5173\u4e8e\u6e38\u620f",
        "\u9000\u51fa\u6e38\u620f" };
    musicOptionItems = new String[] { "\u97f3\u4e50\u6548\u679c\uff1a\u5f00",
        "\u97f3\u4e50\u6548\u679c\uff1a\u5173" };
    // Eleven rows, one for each menuScreen value from 0 to 10, each holding {left label, right
    // label}. An empty string leaves that soft key blank, because drawSoftKeyLabels clips to the
    // string's width.
    softKeyLabels = new String[][] { { "", "" }, { "", "\u8fd4\u56de" }, { "\u66f4\u6539", "\u8fd4\u56de" },
        { "\u786e\u5b9a", "\u8fd4\u56de" }, { "\u786e\u5b9a", "\u8fd4\u56de" }, { "", "\u8fd4\u56de" },
        { "\u786e\u5b9a", "\u8fd4\u56de" }, { "\u786e\u5b9a", "\u8fd4\u56de" }, { "", "\u8fd4\u56de" },
        { "\u786e\u5b9a", "\u8fd4\u56de" }, { "", "" } };
    menuIndex = 0;
    hitCount = 0;
    textBuffer = new StringBuffer();
    dirty = true;
    selectImagePaths = new String[] { "/select.png", "/D1.png", "/UI_z.png" };
    // Image 1 supplies the frame borders, stat labels and values, and image 0 supplies the 46 by
    // 65 portraits and their bars. In drawPartsArray these resolve to images[2] and images[1].
    selectModules = new int[][] {
        { 1, 54, 0, 31, 9 }, { 1, 65, 0, 20, 3 }, { 1, 54, 0, 15, 9, 4 }, { 1, 54, 9, 3, 11 },
        { 1, 54, 9, 31, 15 }, { 1, 54, 9, 31, 15, 4 }, { 1, 54, 9, 3, 11, 4 }, { 1, 31, 86, 51, 15 },
        { 1, 81, 21, 4, 3, 4 }, { 1, 0, 71, 31, 32 }, { 1, 31, 71, 60, 13 }, { 1, 0, 103, 30, 33 },
        { 1, 30, 101, 25, 36 }, { 1, 55, 101, 26, 32 }, { 0, 0, 130, 44, 11 }, { 0, 0, 0, 46, 65 },
        { 0, 76, 130, 46, 18 }, { 0, 44, 130, 32, 3 }, { 1, 82, 97, 13, 13 }, { 1, 95, 97, 13, 13 },
        { 0, 0, 65, 46, 65 }, { 0, 46, 0, 46, 65 }, { 1, 82, 84, 13, 13 }, { 1, 95, 84, 13, 13 },
        { 0, 46, 65, 46, 65 }, { 0, 92, 0, 46, 65 }, { 1, 82, 110, 13, 13 }, { 1, 95, 110, 13, 13 },
        { 0, 92, 65, 46, 65 }, { 0, 138, 0, 46, 65 }, { 1, 82, 123, 13, 13 }, { 1, 95, 123, 13, 13 },
        { 0, 138, 65, 46, 65 }, { 1, 0, 0, 13, 13 }, { 1, 13, 0, 13, 13 }, { 1, 0, 13, 13, 13 },
        { 1, 13, 13, 13, 13 }, { 1, 0, 26, 13, 13 }, { 1, 13, 26, 13, 13 }, { 1, 26, 0, 14, 15 },
        { 1, 40, 0, 14, 15 }, { 1, 26, 15, 14, 15 }, { 1, 40, 15, 14, 15 }, { 1, 53, 24, 15, 17 },
        { 1, 68, 24, 15, 17 }, { 1, 83, 24, 15, 17 }, { 1, 98, 24, 15, 17 }, { 1, 0, 41, 98, 10 },
        { 1, 50, 41, 48, 10 }, { 1, 0, 41, 39, 10 }, { 1, 61, 41, 37, 10 }, { 1, 0, 41, 33, 10 },
        { 1, 0, 51, 108, 10 }, { 1, 60, 51, 48, 10 }, { 1, 1, 51, 39, 10 }, { 1, 71, 51, 37, 10 },
        { 1, 0, 51, 38, 10 }, { 1, 0, 61, 118, 10 }, { 1, 70, 61, 48, 10 }, { 1, 0, 61, 54, 10 },
        { 1, 81, 61, 37, 10 }, { 1, 0, 61, 42, 10 } };
    // Every frame of animation 0 repeats the same border parts and changes only its last pieces,
    // which show the fighter's info panel. drawPartsArray uses it as the lower panel.
    selectFrames = new int[][][] {
        { { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3, -32,
            3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 7, -1, -1, 8, 0, 31, 9, -1, -1 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 7, -1, -1, 8, 0, 31, 9, -1, -1 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 10, 0, -1, 8, 0, 31 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 7, -1, -1, 8, 0, 31, 11, -1, -1 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 7, -1, -1, 8, 0, 31, 11, -1, -1 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 10, 0, -1, 8, 0, 31 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 7, -1, -1, 8, 0, 31, 12, -1, -1 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 7, -1, -1, 8, 0, 31, 12, -1, -1 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 10, 0, -1, 8, 0, 31 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 7, -1, -1, 8, 0, 31, 13, -1, -1 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 7, -1, -1, 8, 0, 31, 13, -1, -1 },
            { 0, -18, -29, 1, 8, -32, 2, 25, -29, 3, -32, -19, 4, -18, 25, 5, 17, 25, 3, -32, -8, 3, -32, 14, 3,
                -32, 3, 6, 31, 3, 6, 31, 14, 6, 31, -8, 6, 31, -19, 10, 0, -1, 8, 0, 31 } },
        { { 14, 0, -41, 15, 0, 0, 16, 0, 44, 17, 0, -40, 18, -9, 43, 19, 8, 43 },
            { 16, 0, 44, 20, 0, 0, 14, 0, -41, 18, -9, 43, 19, 8, 43 } },
        { { 21, 0, 0, 14, 0, -41, 16, 0, 44, 17, 0, -40, 22, -9, 43, 23, 8, 43 },
            { 14, 0, -41, 24, 0, 0, 16, 0, 44, 22, -9, 43, 23, 8, 43 } },
        { { 14, 0, -41, 25, 0, 0, 16, 0, 44, 17, 0, -40, 26, -9, 43, 27, 8, 43 },
            { 16, 0, 44, 28, 0, 0, 14, 0, -41, 26, -9, 43, 27, 8, 43 } },
        { { 29, 0, 0, 14, 0, -41, 16, 0, 44, 17, 0, -40, 30, -9, 43, 31, 8, 43 },
            { 32, 0, 0, 14, 0, -41, 16, 0, 44, 30, -9, 43, 31, 8, 43 } },
        { { 33, -13, 0, 34, 12, 0 }, { 35, -13, 0, 36, 12, 0 }, { 37, -13, 0, 38, 12, 0 } },
        { { 39, -9, 0, 40, 9, 0 }, { 41, -9, 0, 42, 9, 0 } },
        { { 43, -29, 0, 44, -10, 0, 45, 9, 0, 46, 28, 0 } },
        { { 47, -37, -5 }, { 48, -12, -5, 49, -56, -5 }, { 50, -7, -5, 51, -42, -5 } },
        { { 52, -42, -5 }, { 53, -12, -5, 54, -56, -5 }, { 55, -7, -5, 56, -42, -5 } },
        { { 57, -47, -5 }, { 58, -12, -5, 59, -63, -5 }, { 60, -7, -5, 61, -46, -5 } } };
    // These four positions and the next four arrays are absolute screen coordinates on the select
    // screen, used as the anchor of each drawn animation.
    cardPositions = new int[][] { { 44, 102 }, { 94, 102 }, { 146, 102 }, { 196, 102 } };
    panelPosition = new int[] { 60, 228 };
    headerPosition = new int[] { 120, 36 };
    statPositions = new int[][] { { 190, 190 }, { 190, 217 }, { 190, 244 } };
    softKeyPositions = new int[][] { { 21, 303 }, { 218, 303 } };
    int[][] cardModules = { { 0, 0, 0, 86, 100 }, { 0, 86, 0, 86, 100 }, { 0, 172, 0, 86, 100 },
        { 0, 258, 0, 86, 100 } };
    int[][] iconModules = { { 0, 0, 0, 18, 18 }, { 0, 18, 0, 18, 18 }, { 0, 36, 0, 18, 18 },
        { 0, 54, 0, 18, 18 } };
    int[][][][] iconFrames = { { { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 }, { 3, 0, 0 } } } };
    fighterIndex = 0;
    panelFrame = 0;
    pointerImage = null;
    shopItemNames = new String[] { "\u7d27\u6025\u62a2\u4fee", "\u6218\u573a\u4fee\u7406",
        "\u673a\u4f53\u66f4\u65b0", "\u72c2\u66b4\u5c04\u51fb", "\u8d85\u7ea7\u5bcc\u8c6a",
        "\u673a\u52a8\u56de\u907f" };
    shopItemDescriptions = new String[] { "\u56de\u590d\u6700\u5927\u4f53\u529b\u503c\u768430%-",
        "\u56de\u590d\u6700\u5927\u4f53\u529b\u503c\u768460%-",
        "\u4f53\u529b\u7acb\u5373\u56de\u590d\u4e3a\u6ee1\u503c-",
        "\u673a\u4f53\u653b\u51fb\u529b\u63d0\u9ad8\uff0c\u6301\u7eed3\u79d2-",
        "\u6301\u7eed5\u79d2\u5185\uff0c\u83b7\u5f97\u91d1\u94b1\u52a0\u500d-",
        "\u51cf\u6162\u5c4f\u5e55\u4e2d\u70ae\u5f39\u7684\u901f\u5ea6-" };
    // Prices in coins. For example, with 450 coins items 0 to 2 can be bought, and buying item 2
    // leaves 50.
    shopItemPrices = new int[] { 100, 200, 400, 700, 700, 800 };
    String[] shopMessages = { "\u6b22\u8fce\u5149\u4e34\uff0c\u60a8\u9700\u8981\u70b9\u4ec0\u4e48?",
        "\u8d2d\u4e70\u6210\u529f\uff01",
        "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u7269\u54c1\u680f\u5df2\u6ee1\uff01",
        "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u94b1\u4e0d\u591f\uff01",
        "\u611f\u8c22\u60a8\u7684\u60e0\u987e\uff0c\u518d\u89c1\uff01",
        "\u65b9\u5411\u952e\u79fb\u52a8\u5149\u6807\uff0c\u786e\u5b9a\u952e\u8d2d\u4e70\uff01\u53f3\u8f6f\u952e\u79bb\u5f00" };
    shopCursor = 0;
    shopMessage = 0;
    // The shop message timer starts at 40, the same value it gets on entering the shop and after
    // each purchase attempt.
    shopMessageTime = 40;
    screenState = 0;
    levelIndex = 0;
    bannerTimer = 0;
    waveTick = 0;
    waveTable = null;
    // The warning and failed countdowns both start at 100 ticks.
    countdown = 100;
    endCountdown = 100;
    soundViewOpen = false;
    infoOpen = false;
    pauseCursor = 0;
    animStep = 0;
    blinkStep = 0;
    pauseItemY = new int[] { 106, 129, 153, 177, 201 };
    paused = false;
    pauseMenuItems = new String[] { "\u8fd4\u56de\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3 ", "",
        "\u56de\u4e3b\u83dc\u5355" };
    // There are 21 modules, indices 0–20, which covers every index shotFrames draws.
    shotModules = new int[][] {
        { 0, 29, 21, 6, 6 }, { 0, 35, 21, 6, 6 }, { 0, 29, 27, 6, 6 }, { 0, 35, 27, 6, 6 }, { 0, 0, 0, 7, 7 },
        { 0, 7, 1, 5, 5 }, { 0, 29, 33, 9, 9 }, { 0, 38, 33, 9, 9 }, { 0, 29, 42, 9, 9 }, { 0, 38, 42, 9, 9 },
        { 0, 101, 0, 7, 67 }, { 0, 0, 7, 4, 21 }, { 0, 5, 7, 3, 24 }, { 0, 9, 7, 4, 21 }, { 0, 66, 52, 6, 12 },
        { 0, 66, 41, 9, 11 }, { 0, 18, 33, 9, 11 }, { 0, 66, 31, 10, 10 }, { 0, 18, 44, 10, 10 },
        { 0, 50, 0, 3, 26 }, { 0, 47, 0, 3, 22 } };
    // Animations 0 to 4 are enemy bullet looks with two frames each, chosen by bullet[6]. 5 is the
    // weapon 2 shot. 6 holds three sub-lists for weapon 0's power levels. 7 has five directional
    // frames for weapon 3, and 8 has three frames for weapon 1's power levels.
    shotFrames = new int[][][][] {
        { { { 0, 0, 0 }, { 1, 0, 0 } } },
        { { { 2, 0, 0 }, { 3, 0, 0 } } },
        { { { 4, -1, 0 }, { 5, -1, 0 } } },
        { { { 6, 0, 0 }, { 7, 0, 0 } } },
        { { { 8, 0, 0 }, { 9, 0, 0 } } },
        { { { 10, 0, 4 } } },
        { { { 11, -6, 0, 12, 0, 0, 13, 7, 0 } },
            { { 11, -12, 0, 12, -8, 0, 13, -3, 0, 13, 12, 0, 12, 7, 0, 11, 3, 0 } },
            { { 11, -16, 0, 12, -12, 0, 13, -7, 0, 13, 17, 0, 12, 12, 0, 11, 8, 0, 13, 5, -4, 12, 0, -4, 11, -4,
                -4 } } },
        { { { 14, 0, 0 }, { 15, -1, -1 }, { 16, 0, -1 }, { 17, 0, 0 }, { 18, 0, 0 } } },
        { { { 19, 0, 1, 20, -5, 1, 20, 5, 1 }, { 19, 0, 1, 20, -5, 1, 20, 5, 1, 20, -10, 4, 20, 10, 4 },
            { 19, 0, 1, 20, -8, 2, 20, 8, 2, 20, -15, 7, 20, 15, 6 } } } };
    // Damage per hit by weaponType. Against enemies it is multiplied by powerLevel, and powerUp 2
    // doubles it everywhere.
    shotDamage = new int[] { 2, 1, 6, 2 };
    int[] purplePalette = { 9660888, 16776960, 16741120 };
    int[] bluePalette = { 2261181, 16776960, 16741120 };
    // Twelve cuts, one for each missile heading, each sized to match the width and height that
    // updateMissiles assigns for that heading.
    missileModules = new int[][] {
        { 0, 0, 0, 6, 15, 1 }, { 0, 15, 3, 15, 9, 4 }, { 0, 6, 0, 9, 15, 4 }, { 0, 0, 0, 6, 15 },
        { 0, 6, 0, 9, 15 }, { 0, 15, 3, 15, 9 }, { 0, 0, 0, 6, 15, 3 }, { 0, 15, 3, 15, 9, 5 },
        { 0, 6, 0, 9, 15, 5 }, { 0, 0, 0, 6, 15, 5 }, { 0, 6, 0, 9, 15, 2 }, { 0, 15, 3, 15, 9, 2 } };
    // One animation with twelve single-module frames. drawMissiles uses the missile's heading as
    // the frame index.
    missileFrames = new int[][][][] { { { { 0, -4, 4 }, { 1, -1, 0 }, { 2, -1, 0 }, { 3, 0, 0 }, { 4, 0, 0 },
        { 5, 0, 0 }, { 6, -5, 4 }, { 7, -1, 0 }, { 8, -1, 0 }, { 9, 0, 0 }, { 10, -1, 0 }, { 11, -1, 0 } } } };
    missiles = null;
    beamFiring = false;
    ringSize = 5;
    ringStep = 2;
    beamCharge = 0;
    debugMode2 = false;
    maxLives = 5;
    deathCount = 2;
    killCount = 0;
    // The first value indexes the three images that paint passes ({images[7], images[8],
    // images[9]}). Modules 0 to 10 are large blasts and modules 11 to 14 come from the second
    // image.
    explosionModules = new int[][] {
        { 0, 93, 0, 32, 37 }, { 0, 45, 0, 48, 48 }, { 0, 1, 0, 44, 46 }, { 0, 0, 46, 48, 48 },
        { 0, 48, 47, 48, 49 }, { 0, 96, 48, 47, 43 }, { 0, 144, 0, 26, 26 }, { 0, 143, 26, 29, 30 },
        { 2, 0, 0, 80, 80 }, { 0, 48, 48, 48, 48 }, { 0, 97, 48, 46, 43 }, { 1, 4, 0, 15, 15 },
        { 1, 4, 16, 18, 18 }, { 1, 1, 34, 24, 21 }, { 1, 1, 55, 24, 24 } };
    // Four explosion types with 6, 2, 8 and 3 frames. addExplosion is called with type 0 for kills
    // and destroyed guns and with type 1 for hits, so each of those lasts that many ticks.
    explosionFrames = new int[][][][] { {
        { { 0, 1, -5 }, { 1, 1, -5 }, { 2, 1, -5 }, { 3, 1, -5 }, { 4, 1, -5 }, { 5, 1, -5 } },
        { { 6, 0, -1 }, { 7, 0, -1 } },
        { { 2, 1, -5 }, { 8, 1, -5 }, { 2, 1, -5 }, { 8, 1, -5 }, { 1, 1, -5 }, { 3, 1, -5 }, { 9, 1, -5 },
            { 10, 1, -5 } },
        { { 11, 0, -1, 12, 1, 10 }, { 12, 1, -1, 13, 2, 13, 13, 1, 28 },
            { 13, 0, -1, 12, 2, 10, 13, 0, 25, 14, 0, 40 } } } };
    // These are the same cells and offsets as explosion type 3, but they read a single image,
    // images[8], so a trail loops the small three-step burst in place.
    trailModules = new int[][] { { 0, 4, 0, 15, 15 }, { 0, 4, 16, 18, 18 }, { 0, 1, 34, 24, 21 },
        { 0, 1, 55, 24, 24 } };
    trailFrames = new int[][][][] { { { { 0, 0, -1, 1, 1, 10 }, { 1, 1, -1, 2, 2, 13, 2, 1, 28 },
        { 2, 0, -1, 1, 2, 10, 2, 0, 25, 3, 0, 40 } } } };
    // One row per fighter holding the frame index (0 to 2) of each of its three stat values on the
    // select screen.
    fighterStats = new int[][] { { 2, 1, 1 }, { 1, 2, 0 }, { 2, 0, 1 }, { 1, 1, 1 } };
    maxHealth = 100;
    savedHealth = 100;
    superCharge = 0;
    coins = 0;
    // All three item slots start empty.
    itemSlots = new int[] { -1, -1, -1 };
    powerUp = 0;
    powerUpTimer = 0;
    weaponType = 0;
    // powerLevel starts at 1 because drawWeaponSprite subtracts 1 from it to pick a frame.
    powerLevel = 1;
    fireCooldown = 2;
    hurtTimer = 0;
    int[][][] itemModules = { { { 0, 0, 0, 25, 25 } }, { { 0, 0, 0, 27, 27 } }, { { 0, 0, 0, 53, 45 } },
        { { 0, 0, 0, 50, 51 } } };
    int[][][][][] itemFrames = { { { { new int[6] } } }, { { { new int[6] } } }, { { { new int[6] } } },
        { { { new int[6] } } } };
    // Waves start out running, with nothing spawned and no boss.
    waveRunning = true;
    waveDone = false;
    bossArrived = false;
    String[] difficultyNames = { "\u7b80\u5355", "\u4e00\u822c", "\u56f0\u96be" };
    difficultyImage = null;
    // With difficulty 0 the shared fireTimer must exceed 8, so every ninth increment fires;
    // difficulty 2 fires on every fifth.
    fireIntervals = new int[] { 8, 6, 4 };
    fireTimer = 0;
    difficulty = 0;
    // Sheet 0 is three rows of five 20 by 13 cells and sheet 1 is a 3 by 3 grid of 10 by 22 cells,
    // both read from images[16].
    dropModules = new int[][][] {
        { { 0, 0, 0, 20, 13 }, { 0, 20, 0, 20, 13 }, { 0, 40, 0, 20, 13 }, { 0, 60, 0, 20, 13 },
            { 0, 80, 0, 20, 13 }, { 0, 0, 13, 20, 13 }, { 0, 20, 13, 20, 12 }, { 0, 40, 13, 20, 13 },
            { 0, 60, 13, 20, 13 }, { 0, 80, 13, 20, 13 }, { 0, 0, 26, 20, 13 }, { 0, 20, 26, 20, 13 },
            { 0, 40, 26, 20, 13 }, { 0, 60, 26, 20, 13 }, { 0, 80, 26, 20, 13 } },
        { { 0, 0, 0, 10, 22 }, { 0, 10, 0, 10, 22 }, { 0, 20, 0, 10, 22 }, { 0, 0, 22, 10, 22 },
            { 0, 10, 22, 10, 22 }, { 0, 20, 22, 10, 22 }, { 0, 0, 44, 10, 22 }, { 0, 10, 44, 10, 22 },
            { 0, 20, 44, 10, 22 } } };
    // drawDrops always uses sub-list 0 of each sheet: five frames for sheet 0 and three for sheet
    // 1. It picks the frame with item[5] / 3.
    dropFrames = new int[][][][][] {
        { { { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 }, { 3, 0, 0 }, { 4, 0, 0 } },
            { { 5, 0, 0 }, { 6, 0, 0 }, { 7, 0, 0 }, { 8, 0, 0 }, { 9, 0, 0 } },
            { { 10, 0, 0 }, { 11, 0, 0 }, { 12, 0, 0 }, { 13, 0, 0 }, { 14, 0, 0 } } } },
        { { { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 } }, { { 3, 0, 0 }, { 4, 0, 0 }, { 5, 0, 0 } },
            { { 6, 0, 0 }, { 7, 0, 0 }, { 8, 0, 0 } } } } };
    drops = null;
    // All drawing uses fixed 240 by 320 coordinates; full-screen mode removes the title and soft
    // key areas that would otherwise shrink the canvas.
    setFullScreenMode(true);
    this.midlet = midlet;
    // The game starts on the sound prompt. Its images are loaded lazily by paint, not by
    // reloadStage.
    gameMode = 100;
    // The keyMapper receives this before renderer and music are assigned on the following lines. Both
    // are still null if the keyMapper reads them while it is being built.
    keyMapper = new KeyMapper(this);
    // The renderer must exist before the first paint of a mode that draws sprite tables.
    renderer = new SpriteRenderer();
    // Starts out holding the looping menu tune. The reloadStage call below stops it before
    // anything plays.
    music = new SoundPlayer("/menu.mid", "audio/midi", true);
    // With gameMode 100 neither switch in reloadStage matches, so this first call only stops the
    // music and requests a collection.
    reloadStage();
    System.getProperty("microedition.platform");
  }

    // Frees the current screen's images, loads the ones for gameMode and resets that screen's state
    private void reloadStage(){
    	// Drop every reference to the previous screen's images, stop the music and request a
    	// collection, so the old set can be reclaimed before the new one is allocated. The images
    	// held in arrow, invincibleImage and pointerImage are not cleared here, so they load only once.
    	int n = images!=null?images.length:0;
    	for(int i=0;i< n;i++)images[i]= null;
    	images=null;
    	music.stop();
    	System.gc();
    	// imageCount is reset before the switch. A mode with no image list leaves it at 0 and
    	// images at null.
    	imageCount=0;
        // Loads the image set for gameMode. Each image is loaded inside its own try block, so a
        // missing resource leaves only that slot null.
        switch(gameMode){
            case 0:{
                imageCount= logoPaths.length;
                this.images=new Image[imageCount];
                for(int i=0;i<imageCount;i++){
                    try{
                        images[i]=Image.createImage(logoPaths[i]);
                    }catch(Exception e){}
                    // Each image is followed by a synchronous repaint. reloadRequested is still
                    // set at this point, so modes other than 100, 0 and 1 show the loading label
                    // while images load.
                    repaint();  
                    serviceRepaints();
                }
                break;
            }
            case 1: {
                imageCount=menuImagePaths.length;
                this.images=new Image[imageCount];
                for(int j=0;j<imageCount;j++){
                    try{
                    	// arrowImage is loaded on the first pass of the loop and then kept, even
                    	// across later reloads.
                    	if (arrowImage==null){
                            this.arrowImage=Image.createImage("/jiantou.png"); 
                    	}
                        this.images[j]=Image.createImage(menuImagePaths[j]);
                    	
                    }catch(Exception e){}
                    repaint();  //repaint the image
                    serviceRepaints();
                }
              break;
            }
            case 2:{
                // The select screen uses slot 0 as its centred background, and slots 1 and 2 as
                // the image pair for selectModules.
                imageCount=selectImagePaths.length;
                this.images=new Image[imageCount];
                for(int i=0;i<imageCount;i++){
                    try{
                        images[i]=Image.createImage(selectImagePaths[i]);
                    }catch(Exception e){}
                    repaint();
                    serviceRepaints();
                }
                break;
            }
            case 3:{
                // levelIndex must be a valid row index of levelImagePaths.
                imageCount=levelImagePaths[levelIndex].length;
                this.images=new Image[imageCount];
                for(int i=0;i<imageCount;i++){
                    if(i==0){
                        try{
                        	if (invincibleImage==null){
                        		invincibleImage=Image.createImage("/wudi.png");
                        		
                        	}
                            // Slot 0 appends the level number to its stored path, e.g. levelIndex 2
                            // loads that path followed by "2.png".
                            images[i]=Image.createImage(levelImagePaths[levelIndex][i]+levelIndex+".png");
                        }catch(Exception e){}
                    }else{
                        if (i==17){
                            try{
                                // Slot 17 ignores the table and picks its image by fighterIndex,
                                // e.g. fighterIndex 0 loads "/fighters1.png". It is only reached
                                // when the row has more than 17 entries.
                                images[i]=Image.createImage("/fighters"+(fighterIndex+1)+".png");                              
                            }catch(Exception e){}
                        }else{
                            try{
                                // Slots whose path is the empty literal are skipped and stay null.
                                // Slots 1 to 3 are filled later by drawStatusImage, and slot 17
                                // has already been handled above.
                                if(levelImagePaths[levelIndex][i]!="") images[i]=Image.createImage(levelImagePaths[levelIndex][i]);
                            }catch(Exception e){}
                        }
                    }
                    repaint();
                    serviceRepaints();
                }
                break;
            }
            case 4:{
                // The shop loads its four slots, and pointerImage is loaded on the first pass
                // only.
                imageCount=shopImagePaths.length;
                this.images=new Image[imageCount];
                for(int i=0;i<imageCount;i++){
                    try{
                    	if (pointerImage==null){
                    		pointerImage=Image.createImage("/shou.png");
                    		
                    	}
                        images[i]=Image.createImage(shopImagePaths[i]);
                    }catch(Exception e){}
                    repaint();
                    serviceRepaints();
                }
                break;
            }
            case 5:{
                // The ending screen loads its three slots, two of which point at the same file.
                imageCount=creditsImagePaths.length;
                this.images=new Image[imageCount];
                for(int i=0;i<imageCount;i++){
                    try{
                        images[i]=Image.createImage(creditsImagePaths[i]);
                    }catch(Exception e){}
                    repaint();  
                    serviceRepaints();
                }
            	break;
            }
            default:{
                break;
            }
        }
    	// Resets the per-screen state for the mode that was just loaded; modes 3, 4 and 5 each
    	// return early.
    	switch(gameMode){
            case 0:{
                // The logo parts stand still for the first 20 ticks and start scrolling once tick
                // has counted this down to 0.
                logoTimer=20;
                break;
            }
            case 1:{

            	// Entering the menu resets difficulty, the menu animations, the selection and the
            	// text buffer, and marks the screen dirty.
            	difficulty=0;
          
                frameDelay=50;
                animCounter=0;
                frameIndex0=0;
                frameIndex1=0;
                animating=false;
                menuScreen=0;
                menuIndex = 0;
                hitCount = 0;
                textBuffer.delete(0,textBuffer.length());
                dirty=true;
                try
                {
                    // barImage is reloaded on every menu entry. A failed load leaves the previous
                    // image in place, because the field is only assigned on success.
                    barImage = Image.createImage("/tiao.png");
                }
                catch(IOException exception) { }
                // The menu tune is prepared here, and tick calls play() on it every tick while the
                // menu is shown.
                if(soundOn){
                    music.resourceName="/menu.mid";
                    music.prepare();
                }
                return;
            }
            case 2:{
                // savedHealth starts from the current maxHealth.
                savedHealth = maxHealth;
                // A new run starts with no super charge, no coins and no items.
                superCharge=0;
                coins=0;
                // itemSlots needs at least three slots.
                itemSlots[0]=-1;
                itemSlots[1]=-1;
                itemSlots[2]=-1;
                //------------角色配置--------------
                fighter=new BossController(this);
                fighter.mode=0;
                fighter.setPosition(193,320);
                fighter.setOffset(3,4);
                fighter.loadSprite(this.fighter1Modules,fighterFrames,0,0,null);
                fighter.speedX=0;
                fighter.speedY=0;
                // The weapon settings restart at type 0, level 1 and cooldown 2. tick case 2 then
                // copies fighterIndex into weaponType.
                weaponType=0;
                powerLevel=1;
                fireCooldown=2;
                hurtTimer=0;
                // The story screen calls removeAllElements on this list when it ends, so the list
                // must exist before mode 101 is entered.
                playerShots=new Vector();
                // fighterIndex restarts at 0, and panelFrame restarts at fighter 0's resting
                // frame.
                fighterIndex=0;
             	panelFrame=0;
                if(soundOn){            
                    // The select tune plays once, since loop is cleared.
                    music.resourceName="/select.mid";
                    music.loop=false;
                    music.prepare();
                }
                return;
            }
            case 3:{

                // loadLevel builds the level and then returns early, skipping the default branch.
                loadLevel();
                return;
            }
            case 4:{

                    // The shop reopens with the cursor on item 0, message 0 for 40 ticks, and
                    // dirty set so the first paint draws.
                    shopCursor = 0;
                    shopMessage=0;
                    shopMessageTime = 40;
                    dirty = true;
             
                
                return;
            }
            case 5:{

                // The ending scroll restarts with its content just below the screen.
                creditsY = 400;
                return;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Returns the image, or null when createImage throws. drawStatusImage uses it for its lazily
     * loaded status images.
     */
    private static Image loadImage(final String name){
    	try{
    	return Image.createImage(name);    	
    	}catch(Exception e){}
    	return null;
    }

    /**
     * Draws one frame. Several counters (blinkTick, animStep, blinkStep, hurtTimer, storyTimer, the
     * logo scroll speeds) advance here, so animation speed follows the paint rate. Anchors: 20 is
     * TOP|LEFT, 17 is TOP|HCENTER, 3 is HCENTER|VCENTER, 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT,
     * and 0 acts as TOP|LEFT. -1 and 16777215 are both white, since setColor ignores the top byte.
     */
    public final void paint(Graphics graphics) {
        // The font is set on every paint, because all text and width measurements assume this
        // small system font.
        graphics.setFont(this.font);
        // suspended overrides every mode and shows only the paused text. Dialogs are not drawn in
        // this branch.
        if (Main.suspended) {
            // All screens draw in fixed 240 by 320 coordinates; the canvas size is never read.
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(-1);
            graphics.drawString(PAUSED_LABEL, 120, 160, 17);
            graphics.drawString(CONTINUE_LABEL, 5, 315, 36);
        } else if (this.reloadRequested) {
            // While reloadRequested is set, modes 100, 0 and 1 draw nothing, leaving the previous frame
            // on screen; every other mode shows the loading label.
            if (this.gameMode != 100 && this.gameMode != 0 && this.gameMode != 1) {
                // Clears the whole screen and draws the loading label with its bottom-right corner
                // at 230,310.
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString(LOADING_LABEL, 230, 310, 40);
            }
        } else {
            switch (this.gameMode) {
            // The logo screen clears to black, then draws the backdrop and the three parts.
            case 0:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // While logoTimer is positive, the three parts stand still, 52 px left of, on and
                // right of centre.
                if (this.logoTimer > 0) {
                    // images[0] is the backdrop, centred with anchor 3. The parts are centred by
                    // computing (240 - width) / 2 for a TOP|LEFT anchor, then shifted 52 px left
                    // or right.
                    graphics.drawImage(this.images[0], 120, 160, 3);
                    graphics.drawImage(this.images[3], (240 - this.images[3].getWidth()) / 2 - 52, (320 - this.images[3].getHeight()) / 2, 20);
                    graphics.drawImage(this.images[1], (240 - this.images[1].getWidth()) / 2, (320 - this.images[1].getHeight()) / 2, 20);
                    graphics.drawImage(this.images[2], (240 - this.images[2].getWidth()) / 2 + 52, (320 - this.images[1].getHeight()) / 2, 20);
                } else {
                    // logoParts[n][0] is the scroll speed and logoParts[n][1] the offset of each of the three parts
                    if (this.logoParts[0][1] < this.images[3].getWidth()) {
                        // Each part speeds up by 2 per paint up to its cap (70, 50 or 30) until
                        // logoTimer reaches -50, then slows by 1 to a stop. At cap 70 that is 35
                        // paints of acceleration. Once the offset passes the image width, it
                        // restarts 20 px above the part.
                        if (this.logoTimer > -50) {
                            if (this.logoParts[0][0] < 70) {
                                this.logoParts[0][0] += 2;
                            }
                        } else if (this.logoParts[0][0] != 0) {
                            this.logoParts[0][0]--;
                        } else {
                            // logoStep is a byte, and it grows by one on every paint while part
                            // 0 is stopped and part 1 is at -3 or below; after 127 it wraps to
                            // -128.
                            if (this.logoParts[1][1] >= -3) {
                                this.logoStep++;
                            }
                            this.logoParts[0][0] = 0;
                        }
                        // The offset grows by the current speed, so once a part reaches its cap of
                        // 70 it moves 70 px per paint.
                        this.logoParts[0][1] += this.logoParts[0][0];
                    } else {
                        // After leaving the clip band, part 0 restarts one images[3] width plus 20
                        // px above its place. The other two parts restart by their own image
                        // widths, although all three wrap tests compare against images[3]'s width.
                        this.logoParts[0][1] = -this.images[3].getWidth() - 20;
                    }

                    // Part 1 follows the same rules with a speed cap of 50, and it never advances
                    // logoStep.
                    if (this.logoParts[1][1] < this.images[3].getWidth()) {
                        if (this.logoTimer > -50) {
                            if (this.logoParts[1][0] < 50) {
                                this.logoParts[1][0] += 2;
                            }
                        } else if (this.logoParts[1][0] != 0) {
                            this.logoParts[1][0]--;
                        } else {
                            this.logoParts[1][0] = 0;
                        }
                        this.logoParts[1][1] += this.logoParts[1][0];
                    } else {
                        this.logoParts[1][1] = -this.images[1].getWidth() - 20;
                    }

                    // Part 2 follows the same rules with a speed cap of 30.
                    if (this.logoParts[2][1] < this.images[3].getWidth()) {
                        if (this.logoTimer > -50) {
                            if (this.logoParts[2][0] < 30) {
                                this.logoParts[2][0] += 2;
                            }
                        } else if (this.logoParts[2][0] != 0) {
                            this.logoParts[2][0]--;
                        } else {
                            this.logoParts[2][0] = 0;
                        }
                        this.logoParts[2][1] += this.logoParts[2][0];
                    } else {
                        this.logoParts[2][1] = -this.images[2].getWidth() - 20;
                    }

                    graphics.drawImage(this.images[0], 120, 160, 3);
                    // Everything after this is clipped to a band as tall as images[3] plus 10 px,
                    // centred vertically, so parts that scroll out of the band disappear.
                    graphics.setClip(0, (320 - this.images[3].getHeight()) / 2 - 5, 240, this.images[3].getHeight() + 10);
                    // At speed 10 or more the part is drawn with images[6]. Below that, logoTimer
                    // -4 or later keeps the normal image, and earlier values switch to the
                    // alternate one with its own vertical nudge.
                    if (this.logoParts[2][0] < 10) {
                        if (this.logoTimer >= -4) {
                            graphics.drawImage(this.images[2], (240 - this.images[2].getWidth()) / 2 + 52, (320 - this.images[2].getHeight()) / 2 + this.logoParts[2][1], 20);
                        } else {
                            graphics.drawImage(this.images[4], (240 - this.images[4].getWidth()) / 2 + 52, (320 - this.images[4].getHeight()) / 2 + this.logoParts[2][1] + 12, 20);
                        }
                    } else {
                        graphics.drawImage(this.images[6], (240 - this.images[2].getWidth()) / 2 + 52, (320 - this.images[3].getHeight()) / 2 + this.logoParts[2][1], 20);
                    }

                    if (this.logoParts[0][0] < 10) {
                        if (this.logoTimer >= -4) {
                            graphics.drawImage(this.images[3], (240 - this.images[3].getWidth()) / 2 - 52, (320 - this.images[3].getHeight()) / 2 + this.logoParts[0][1], 20);
                        } else {
                            graphics.drawImage(this.images[5], (240 - this.images[5].getWidth()) / 2 - 52, (320 - this.images[5].getHeight()) / 2 + this.logoParts[0][1] + 12, 20);
                        }
                    } else {
                        graphics.drawImage(this.images[6], (240 - this.images[3].getWidth()) / 2 - 52, (320 - this.images[3].getHeight()) / 2 + this.logoParts[0][1], 20);
                    }

                    if (this.logoParts[1][0] < 10) {
                        if (this.logoTimer >= -4) {
                            graphics.drawImage(this.images[1], (240 - this.images[1].getWidth()) / 2, (320 - this.images[1].getHeight()) / 2 + this.logoParts[1][1], 20);
                        } else {
                            // Part 1's alternate look reuses images[3], nudged 2 px down.
                            graphics.drawImage(this.images[3], (240 - this.images[3].getWidth()) / 2, (320 - this.images[3].getHeight()) / 2 + this.logoParts[1][1] + 2, 20);
                        }
                    } else {
                        graphics.drawImage(this.images[6], (240 - this.images[1].getWidth()) / 2, (320 - this.images[3].getHeight()) / 2 + this.logoParts[1][1], 20);
                    }
                }
                break;
            case 1:
                // blinkTick cycles 0 to 9, so one blink cycle lasts ten paints.
                if (this.blinkTick < 9) {
                    this.blinkTick++;
                } else {
                    this.blinkTick = 0;
                }

                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                switch (this.menuScreen) {
                case 0:
                    graphics.drawImage(this.images[0], 0, 0, 20);
                    // Each arrow's clip is a quarter of the arrow image wide. The left arrow's
                    // clip starts where the image is drawn, so it shows offset 0, or offset 15 in
                    // the second half of the blink. The right clip starts 29 px into the image, or
                    // 44 px when it blinks, so it exposes a different region.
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

                    // The menu strip shows through a 100 by 17 window at 80,280, one entry at a
                    // time.
                    graphics.setClip(80, 280, 100, 17);
                    // Each menu entry is 17 px tall, matching the 17 px clip. menuIndex 2 draws
                    // the strip at y 246, so its third entry sits in the window at 280.
                    graphics.drawImage(this.images[1], (240 - this.images[1].getWidth()) / 2, 280 - this.menuIndex * 17, 20);
                    break;
                case 1:
                    // The help screen only shows the centred images[3]; helpLines is not drawn
                    // here.
                    graphics.drawImage(this.images[3], 120, 160, 3);
                    break;
                case 2:
                    // isMuted() picks the musicOptionItems line by index. Note that `240 - w >> 1` parses
                    // as (240 - w) >> 1 because shift binds looser than minus. A 100 px wide
                    // string gives x = 70.
                    drawOutlinedText(graphics, this.musicOptionItems[this.music.isMuted()], 240 - this.font.stringWidth(this.musicOptionItems[this.music.isMuted()]) >> 1,
                            320 - this.charWidth >> 1, 16777215);
                    break;
                // The about screen draws a white heading at the top left and centres images[2].
                case 8:
                    graphics.setColor(-1);
                    graphics.drawString("关于：", 10, 10, 20);
                    graphics.drawImage(this.images[2], 120, 160, 3);
                    break;
                case 9:
                    // difficultyImage is loaded on this screen's first paint and kept. A failed
                    // load leaves it null.
                    if (this.difficultyImage == null) {
                        try {
                            this.difficultyImage = Image.createImage("/nandu.png");
                        } catch (IOException e) {
                        }
                    }

                    graphics.drawImage(this.images[0], 120, 0, 17);
                    this.images[0].getHeight();
                    // Both indices advance on every paint of this screen, wrapping at 6 and 8
                    // frames.
                    this.frameIndex0 = (this.frameIndex0 + 1) % this.animFrames[0].length;
                    this.frameIndex1 = (this.frameIndex1 + 1) % this.animFrames[1].length;
                    // The selector and its arrows are drawn only while no left or right press is
                    // animating.
                    if (!this.animating) {
                        graphics.setColor(16777215);
                        // The clip is one third of the image high and the offset steps by 21 px,
                        // so one of three stacked options shows; difficulty 2 draws the image at
                        // y 238.
                        graphics.setClip(99, 280, this.difficultyImage.getWidth(), this.difficultyImage.getHeight() / 3);
                        graphics.drawImage(this.difficultyImage, (240 - this.difficultyImage.getWidth()) / 2, 280 - this.difficulty * 21, 20);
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
                // Menu screen 10 shows the more-games image over the backdrop, with a confirm and
                // return footer.
                case 10:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.dialogBackground, 0, 0, 0);
                    graphics.drawImage(this.moreGamesImage, 120, 160, 3);
                    this.drawFooter(graphics, CONFIRM, RETURN, false);
                    break;
                default:
                    break;
                }

                // This runs after every menuScreen, including the default case, so softKeyLabels
                // needs a row for every menuScreen value reached here (up to 10).
                this.drawSoftKeyLabels(graphics, this.softKeyLabels[this.menuScreen][0], this.softKeyLabels[this.menuScreen][1]);
                break;
            // The select screen draws in this order: background, header, cards, info panel, stats
            // and soft keys, so later pieces cover earlier ones.
            case 2:
                graphics.setClip(0, 0, 240, 320);
                // The screen is cleared to a solid colour before the centred backdrop image is
                // drawn.
                graphics.setColor(465978);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(this.images[0], 120, 160, 3);
                // The header is animation 7, frame 0, drawn from images[2] alone at
                // headerPosition.
                this.renderer.drawPartsSingle(graphics, this.images[2], this.selectModules, this.selectFrames, 7, 0, this.headerPosition[0], this.headerPosition[1], 1);

                // Each of the four cards uses animation i + 1. The selected card gets frame 0 and
                // the others get frame 1.
                for (int i = 0; i < 4; i++) {
                    this.renderer.drawPartsArray(graphics, new Image[]{this.images[1], this.images[2]}, this.selectModules, this.selectFrames, i + 1, this.fighterIndex == i ? 0 : 1,
                            this.cardPositions[i][0], this.cardPositions[i][1], 1);
                }

                // panelFrame is consumed here. When it equals fighterIndex * 3 + 2, frame 2 is drawn for
                // one paint and panelFrame falls back to fighterIndex * 3.
                if (this.panelFrame == this.fighterIndex * 3 + 2) {
                    this.renderer.drawPartsArray(graphics, new Image[]{this.images[1], this.images[2]}, this.selectModules, this.selectFrames, 0, 2, this.panelPosition[0], this.panelPosition[1], 1);
                    this.panelFrame = this.fighterIndex * 3;
                } else {
                    this.renderer.drawPartsArray(graphics, new Image[]{this.images[1], this.images[2]}, this.selectModules, this.selectFrames, 0, this.fighterIndex * 3, this.panelPosition[0], this.panelPosition[1], 1);
                }

                // Each stat row draws its label from animation 5, then its value from animation 8
                // + i, using the fighter's fighterStats entry as the frame.
                for (int i = 0; i < 3; i++) {
                    this.renderer.drawPartsSingle(graphics, this.images[2], this.selectModules, this.selectFrames, 5, i, this.statPositions[i][0], this.statPositions[i][1], 1);
                    this.renderer.drawPartsSingle(graphics, this.images[2], this.selectModules, this.selectFrames, i + 8, this.fighterStats[this.fighterIndex][i], this.statPositions[i][0] + i * 7,
                            this.statPositions[i][1] + CHARACTER_PREPARE_STEP, 1);
                }

                // Both soft key graphics come from animation 6, frames 0 and 1.
                for (int i = 0; i < 2; i++) {
                    this.renderer.drawPartsSingle(graphics, this.images[2], this.selectModules, this.selectFrames, 6, i, this.softKeyPositions[i][0], this.softKeyPositions[i][1], 1);
                }
                break;
            case 3:
                // If any draw call in the play scene throws, the rest of that scene is skipped for
                // this paint, but the pause overlay below is still drawn.
                try {
                    switch (this.screenState) {
                    // The intro draws only the background, the fighter in phase 0 and the start
                    // image.
                    case 0:
                        this.background.draw(graphics, this.images);
                        this.fighter.phase = 0;
                        this.fighter.paint(graphics, new Image[]{this.images[17]});
                        this.drawStatusImage(graphics);
                        break;
                    // Enemies are drawn before the fighter, so the fighter and everything drawn
                    // after it appear on top of them.
                    case 1:
                        this.background.draw(graphics, this.images);
                        this.drawEnemies(graphics);
                        this.drawHud(graphics);
                        // hurtTimer counts down while the player blinks. In state 1 it stops
                        // while paused is set; states 2, 3 and 5 decrement on every paint. With
                        // hurtTimer % 4 > 1, the values 7 and 6 give phase 1 and 5 and 4 give
                        // phase 0, so each look holds for two paints.
                        if (this.hurtTimer > 0) {
                            if (!this.paused) {
                                this.hurtTimer--;
                            }
                            // blink while the counter runs down
                            if (this.hurtTimer % 4 > 1) {
                                this.fighter.phase = 1;
                                this.fighter.paint(graphics, new Image[]{this.images[17]});
                            } else {
                                this.fighter.phase = 0;
                                this.fighter.paint(graphics, new Image[]{this.images[17]});
                            }
                        } else if (this.powerUp != 0) {
                            this.fighter.phase = 1;
                            this.fighter.paint(graphics, new Image[]{this.images[17]});
                        } else {
                            this.fighter.phase = 0;
                            this.fighter.paint(graphics, new Image[]{this.images[17]});
                        }

                        this.drawEffects(graphics);
                        this.drawTrails(graphics, new Image[]{this.images[8]});
                        this.drawExplosions(graphics, new Image[]{this.images[7], this.images[8], this.images[9]});
                        this.drawRing(graphics);
                        this.drawShots(graphics);
                        this.drawMissiles(graphics);
                        this.drawDrops(graphics);
                        this.drawHud(graphics);
                        break;
                    // The warning phase draws no enemies. drawStatusImage adds the blinking alarm
                    // image on top.
                    case 2:
                        this.background.draw(graphics, this.images);
                        this.drawHud(graphics);
                        if (this.hurtTimer > 0) {
                            this.hurtTimer--;
                            if (this.hurtTimer % 4 > 1) {
                                this.fighter.phase = 1;
                                this.fighter.paint(graphics, new Image[]{this.images[17]});
                            } else {
                                this.fighter.phase = 0;
                                this.fighter.paint(graphics, new Image[]{this.images[17]});
                            }
                        } else if (this.powerUp != 0) {
                            this.fighter.phase = 1;
                            this.fighter.paint(graphics, new Image[]{this.images[17]});
                        } else {
                            this.fighter.phase = 0;
                            this.fighter.paint(graphics, new Image[]{this.images[17]});
                        }

                        this.drawEffects(graphics);
                        this.drawTrails(graphics, new Image[]{this.images[8]});
                        this.drawExplosions(graphics, new Image[]{this.images[7], this.images[8], this.images[9]});
                        this.drawRing(graphics);
                        this.drawShots(graphics);
                        this.drawMissiles(graphics);
                        this.drawDrops(graphics);
                        this.drawHud(graphics);
                        this.drawStatusImage(graphics);
                        break;
                    // The boss phase draws the boss under the enemies and the fighter.
                    case 3:
                        this.background.draw(graphics, this.images);
                        this.drawHud(graphics);
                        // boss only draws for modes 1 to 4, and in states 3 and 5 only once
                        // bossArrived is set; state 4 draws it without that check.
                        if (this.bossArrived) {
                            switch (this.boss.mode) {
                            case 1:
                                this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 2:
                                this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 3:
                                this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 4:
                                this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            default:
                                break;
                            }
                        }

                        this.drawEnemies(graphics);
                        if (this.hurtTimer > 0) {
                            this.hurtTimer--;
                            if (this.hurtTimer % 4 > 1) {
                                this.fighter.phase = 1;
                                this.fighter.paint(graphics, new Image[]{this.images[17]});
                            } else {
                                this.fighter.phase = 0;
                                this.fighter.paint(graphics, new Image[]{this.images[17]});
                            }
                        } else if (this.powerUp != 0) {
                            this.fighter.phase = 1;
                            this.fighter.paint(graphics, new Image[]{this.images[17]});
                        } else {
                            this.fighter.phase = 0;
                            this.fighter.paint(graphics, new Image[]{this.images[17]});
                        }

                        this.drawEffects(graphics);
                        this.drawTrails(graphics, new Image[]{this.images[8]});
                        this.drawExplosions(graphics, new Image[]{this.images[7], this.images[8], this.images[9]});
                        this.drawRing(graphics);
                        this.drawShots(graphics);
                        this.drawMissiles(graphics);
                        this.drawDrops(graphics);
                        this.drawHud(graphics);
                        break;
                    // After the boss falls, the fighter is drawn plainly with no hurt blink, and
                    // no shots, missiles, drops or beam are drawn.
                    case 4:
                        this.background.draw(graphics, this.images);
                        this.drawHud(graphics);
                        switch (this.boss.mode) {
                        case 1:
                            this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                            break;
                        case 2:
                            this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                            break;
                        case 3:
                            this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                            break;
                        case 4:
                            this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                            break;
                        default:
                            break;
                        }

                        this.fighter.phase = 0;
                        this.fighter.paint(graphics, new Image[]{this.images[17]});
                        this.drawEffects(graphics);
                        this.drawTrails(graphics, new Image[]{this.images[8]});
                        this.drawExplosions(graphics, new Image[]{this.images[7], this.images[8], this.images[9]});
                        this.drawHud(graphics);
                        break;
                    // The failed phase draws no beam ring. drawStatusImage adds the failed image
                    // on top.
                    case 5:
                        this.background.draw(graphics, this.images);
                        this.drawHud(graphics);
                        if (this.bossArrived) {
                            switch (this.boss.mode) {
                            case 1:
                                this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 2:
                                this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 3:
                                this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            case 4:
                                this.boss.paint(graphics, new Image[]{this.images[10], this.images[11]});
                                break;
                            default:
                                break;
                            }
                        }

                        if (this.hurtTimer > 0) {
                            this.hurtTimer--;
                            if (this.hurtTimer % 4 > 1) {
                                this.fighter.phase = 1;
                                this.fighter.paint(graphics, new Image[]{this.images[17]});
                            } else {
                                this.fighter.phase = 0;
                                this.fighter.paint(graphics, new Image[]{this.images[17]});
                            }
                        } else if (this.powerUp != 0) {
                            this.fighter.phase = 1;
                            this.fighter.paint(graphics, new Image[]{this.images[17]});
                        } else {
                            this.fighter.phase = 0;
                            this.fighter.paint(graphics, new Image[]{this.images[17]});
                        }

                        this.drawEffects(graphics);
                        this.drawTrails(graphics, new Image[]{this.images[8]});
                        this.drawExplosions(graphics, new Image[]{this.images[7], this.images[8], this.images[9]});
                        this.drawShots(graphics);
                        this.drawMissiles(graphics);
                        this.drawDrops(graphics);
                        this.drawHud(graphics);
                        this.drawStatusImage(graphics);
                        break;
                    // State 6 draws only the background, the fighter and the HUD while the
                    // background scrolls.
                    case 6:
                        this.background.draw(graphics, this.images);
                        this.fighter.phase = 0;
                        this.fighter.paint(graphics, new Image[]{this.images[17]});
                        this.drawHud(graphics);
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                }

                // pause menu drawn over the game scene
                if (this.paused) {
                    // The pause panel opens over three paints using hudFrames animation 2, frames
                    // 0 to 2.
                    this.renderer.drawPartsSingle(graphics, this.images[5], this.hudModules, this.hudFrames, 2, this.animStep, 120, 160, 1);
                    if (this.animStep < 2) {
                        this.animStep++;
                    } else if (this.infoOpen) {
                        // The help view covers the whole screen with images[18] and offers only a
                        // return key.
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.drawImage(this.images[18], 120, 160, 3);
                        this.drawSoftKeyLabels(graphics, "", RETURN);
                    } else if (this.soundViewOpen) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                        drawOutlinedText(graphics, this.musicOptionItems[this.music.isMuted()], 240 - this.font.stringWidth(this.musicOptionItems[this.music.isMuted()]) >> 1,
                                320 - this.charWidth >> 1, 16777215);
                        this.drawSoftKeyLabels(graphics, "更改", RETURN);
                    } else {
                        // Each row is drawn from images[6] with hudFrames animation 0, using the
                        // row number as the frame.
                        for (int i = 0; i < 5; i++) {
                            // Five rows at the y positions in pauseItemY. The cursor row uses frame
                            // 2 - blinkStep, which settles on frame 0 once blinkStep reaches 2.
                            this.renderer.drawPartsSingle(graphics, this.images[6], this.hudModules, this.hudFrames, 0, i, 120, this.pauseItemY[i], 1);
                            if (i == this.pauseCursor) {
                                this.renderer.drawPartsSingle(graphics, this.images[6], this.hudModules, this.hudFrames, 1, 2 - this.blinkStep, 85, this.pauseItemY[i] + 11, 1);
                            }

                            // The bar image goes at 58,190, over a rectangle filled in the current
                            // colour, and the clip is then opened to the full screen again.
                            graphics.setClip(58, 190, 122, 25);
                            graphics.fillRect(58, 190, 122, 25);
                            graphics.drawImage(this.barImage, 58, 190, 20);
                            graphics.setClip(0, 0, 240, 320);
                        }

                        // blinkStep stops at 2, so the cursor frame settles on 0.
                        if (this.blinkStep < 2) {
                            this.blinkStep++;
                        }
                    }
                }
                break;
            case 4:
                // The shop repaints only while dirty is set and clears it at the end, so any
                // change to shopCursor, coins, itemSlots or shopItemPrices must set dirty again or the
                // screen keeps the old frame.
                if (this.dirty) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.images[0], 0, 0, 0);
                    // The first visible row is shopCursor - 1, clamped at 0, so the selected entry
                    // is always one of the two rows. shopCursor 0 shows rows 0 and 1 with row 0
                    // highlighted; shopCursor 4 shows rows 3 and 4 with the lower row highlighted.
                    int first = this.shopCursor - 1;
                    if (first < 0) {
                        first = 0;
                    }

                    // Icons are laid out three per row in 20-pixel cells, so item n is drawn from
                    // column n % 3 and row n / 3. For example, item 4 is shifted 20 px left and 20
                    // px up inside a 20 by 20 clip.
                    for (int row = 0; row < 2; row++) {
                        graphics.setClip(27, 190 + row * 20, 20, 20);
                        if (first + row < 3) {
                            graphics.drawImage(this.images[2], 27 - (first + row) * 20, 190 + row * 20, 0);
                        } else if (first + row < 6) {
                            graphics.drawImage(this.images[2], 27 - (first + row - 3) * 20, 190 + row * 20 - 20, 0);
                        } else {
                            graphics.drawImage(this.images[2], 27 - (first + row - 6) * 20, 190 + row * 20 - 40, 0);
                        }
                    }

                    graphics.setClip(0, 0, 240, 320);

                    // The highlighted row is row 0 only when shopCursor is 0, and row 1 otherwise,
                    // because the visible list starts one row above the cursor.
                    for (int row = 0; row < 2; row++) {
                        int color = 16777215;
                        if (this.shopCursor < 1) {
                            if (row == this.shopCursor) {
                                color = 16734720;
                            }
                        } else if (row == 1) {
                            color = 16734720;
                        }

                        drawOutlinedText(graphics, this.shopItemNames[first + row], 52, 190 + row * 20 + (20 - this.charWidth >> 1) + 1, color);
                        graphics.setClip(0, 0, 240, 320);
                        // The pointer is drawn once per row, at the same place both times: y 195
                        // for cursor 0 and y 215 for any other cursor.
                        if (this.shopCursor == 0) {
                            graphics.drawImage(this.pointerImage, 170, 195, 20);
                        } else {
                            graphics.drawImage(this.pointerImage, 170, 215, 20);
                        }
                    }

                    // The description and price are drawn as one string, in a spacing two pixels
                    // wider than charWidth.
                    this.drawWrappedText(graphics, (new StringBuffer(String.valueOf(this.shopItemDescriptions[this.shopCursor]))).append(this.shopItemPrices[this.shopCursor]).toString(), 10, 98, 8, this.charWidth + 2, 16755968);

                    // five-digit coin counter, drawn from the last digit
                    int remaining = this.coins;
                    for (int digit = 4; digit >= 0; digit--) {
                        int value = remaining % 10;
                        remaining /= 10;
                        // Each 10 by 12 clip shows one digit of images[1], shifted left by value *
                        // 10. For example, 1230 coins shows 0, 1, 2, 3, 0 from left to right.
                        graphics.setClip(160 + digit * 10, 268, 10, 12);
                        graphics.drawImage(this.images[1], 160 + digit * 10 - value * 10, 268, 0);
                    }

                    // The slot labels at x 82, 52 and 22 show digits 7, 3 and 1 from the same
                    // digit strip, drawn 70, 30 and 10 px left of their clips.
                    for (int slot = 1; slot < 4; slot++) {
                        int x = 112 - slot * 30;
                        graphics.setClip(x, 261, 10, 12);
                        if (slot == 1) {
                            graphics.drawImage(this.images[1], x - 70, 261, 0);
                        } else if (slot == 2) {
                            graphics.drawImage(this.images[1], x - 30, 261, 0);
                        } else if (slot == 3) {
                            graphics.drawImage(this.images[1], x - 10, 261, 0);
                        }

                        // Slots run right to left, so slot 1 shows itemSlots[2]; -1 leaves a slot
                        // empty. Icon n is taken from column n % 3 and row n / 3 of a sheet with
                        // 10 px cells, so icon 4 is column 1, row 1.
                        if (this.itemSlots[3 - slot] != -1) {
                            graphics.setClip(x + 11, 261, 10, 10);
                            graphics.drawImage(this.images[3], x + 11 - 10 * (this.itemSlots[3 - slot] % 3), 261 - 10 * (this.itemSlots[3 - slot] / 3), 0);
                        }
                    }

                    // Buying is offered only when coins covers the price and at least one slot
                    // holds -1.
                    if (this.coins >= this.shopItemPrices[this.shopCursor]) {
                        boolean full = true;
                        for (int slot = 1; slot < 4; slot++) {
                            if (this.itemSlots[slot - 1] == -1) {
                                full = false;
                                break;
                            }
                        }

                        if (!full) {
                            this.drawSoftKeyLabels(graphics, "购买", "离开");
                        } else {
                            this.drawSoftKeyLabels(graphics, "", "离开");
                        }
                    } else {
                        this.drawSoftKeyLabels(graphics, "", "离开");
                    }

                    // Clearing dirty here means the shop frame stays on screen until the next key
                    // or tick change sets it again.
                    this.dirty = false;
                }
                break;
            // The ending screen clears to black and draws the top image and then the scrolling
            // content.
            case 5:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // The top image switches from slot 0 to slot 1 once creditsY has counted down to
                // 200.
                if (this.creditsY > 200) {
                    graphics.drawImage(this.images[0], 120, 0, 17);
                } else {
                    graphics.drawImage(this.images[1], 120, 0, 17);
                }

                // Here 320 + (creditsY - 400) equals creditsY - 80. At creditsY 300 the content's
                // top is at y 220.
                graphics.drawImage(this.images[2], 120, 320 + (this.creditsY - 400), 17);
                break;
            // The exit confirm is text only: a question in the middle and YES and NO at the bottom
            // corners.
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
                // failure before moreGamesImage is retried on the next paint; quitImage or
                // storyImage failing after it stays null.
                if (this.moreGamesImage == null) {
                    try {
                        this.dialogBackground = Image.createImage("/logo/last.png");
                        this.soundPromptImage = Image.createImage("/logo/shengyin_logo.png");
                        this.buttonImage = Image.createImage("/logo/button.png");
                        this.moreGamesImage = Image.createImage("/logo/youxi.png");
                        this.quitImage = Image.createImage("/logo/tuichu.png");
                        this.storyImage = Image.createImage("/juqing.png");
                    } catch (IOException e) {
                    }
                }

                // The prompt image is drawn at the top left even before the black band is applied
                // over its bottom part.
                graphics.drawImage(this.soundPromptImage, LOGO_CONTINUE_X, 0, 0);
                // Until logoTimer reaches 20, the bottom band from y 214 down to 320 (106 px) is
                // blacked out.
                if (this.logoTimer < 20) {
                    graphics.setClip(0, LOGO_CONTINUE_Y, 240, 106);
                    graphics.setColor(0);
                    graphics.fillRect(0, LOGO_CONTINUE_Y, 240, 106);
                }
                break;
            // The story screen is entered without a reload. Its only image is loaded here if mode
            // 100's batch did not load it.
            case 101:
                if (this.storyImage == null) {
                    try {
                        this.storyImage = Image.createImage("/juqing.png");
                    } catch (IOException e) {
                    }
                }

                // The post-increment counts paints, so the story image stays for 300 paints. After
                // that the mode switches to 3 and reloadRequested is set, which shows the loading screen.
                // playerShots is left null, so any later use needs a new Vector.
                if (this.storyTimer++ < 300) {
                    graphics.drawImage(this.storyImage, 0, 0, 20);
                    graphics.setColor(-1);
                    graphics.drawString("跳过", 240, 320, 40);
                } else {
                    this.playerShots.removeAllElements();
                    this.playerShots = null;
                    this.gameMode = 3;
                    this.levelIndex = 0;
                    this.reloadRequested = true;
                    this.storyTimer = 0;
                }
                break;
            // This mode draws the same paused page as the suspended branch above.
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

            // Dialogs draw after the mode's own screen, so they cover every mode. dialogType 1 is
            // the quit prompt and 2 is the more-games prompt.
            if (this.dialogType == 1) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.dialogBackground, 0, 0, 0);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.quitImage, 120, 160, 3);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.buttonImage, 0, 320, 36);
                graphics.setColor(-1);
                // YES and NO sit on the button strip at x 30 and 210, anchored bottom-left and
                // bottom-right at y 303.
                graphics.drawString(YES, 30, 303, 36);
                graphics.drawString(NO, 210, 303, 40);
            } else if (this.dialogType == 2) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.dialogBackground, 0, 0, 0);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.moreGamesImage, 120, 160, 3);
                this.drawFooter(graphics, CONFIRM, "退出", false);
            }
        }
    }

    /**
     * Draws the bottom button strip and two labels at y 303. The left label is anchored
     * BOTTOM|LEFT at x 26 and the right one BOTTOM|RIGHT at x 214, after the clip is opened to the
     * full screen.
     */
    private void drawFooter(Graphics g, String leftLabel, String rightLabel, boolean unusedFlag) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.buttonImage, 0, 320, 36);
        g.setColor(0xFFFFFF);
        g.drawString(leftLabel, 26, 303, 36);
        g.drawString(rightLabel, 214, 303, 40);
    }

    /**
     * The HUD frame comes first, hudFrames animation 3 at 5,75, so the bars and icons drawn next
     * sit on top of it.
     */
    private void drawHud(Graphics g) {
        this.renderer.drawPartsSingle(g, this.images[5], this.hudModules, this.hudFrames, 3, 0, 5, 75, 1);
        // The health bar is a 3-pixel column of images[5] that is 80 px tall at 100 health and
        // grows up from y 86. For example, health 50 gives a clip from y 46 with height 40.
        g.setClip(4, 86 - this.fighter.health * 80 / 100, 3, this.fighter.health * 80 / 100);
        g.drawImage(this.images[5], -10, 107, 36);
        // This bar grows down from y=96, 1 px per 20 superCharge. At 500 it is 25 px, the same
        // point at which invincibleImage appears.
        g.setClip(4, 96, 3, this.superCharge / 20);
        // The charge bar draws images[5] with its top at y 96, so the clip set above shows its
        // first superCharge / 20 rows.
        g.drawImage(this.images[5], -10, 96, 20);
        // The top-right HUD piece is hudFrames animation 6, drawn at 200,15.
        this.renderer.drawPartsSingle(g, this.images[5], this.hudModules, this.hudFrames, 6, 0, 200, 15, 1);
        g.setClip(0, 0, 240, 320);
        if (this.superCharge >= 500) {
            g.drawImage(this.invincibleImage, 142, 0, 20);
        }

        // Slots 0, 1 and 2 show at x 173, 197 and 221, each as a 10 by 10 cell of images[19],
        // where icon n is column n % 3 and row n / 3.
        int index;
        for (index = 0; index < 3; ++index) {
            if (this.itemSlots[index] != -1) {
                g.setClip(200 + 24 * (index - 1) - 3, 13, 10, 10);
                int column = this.itemSlots[index] % 3;
                int row = this.itemSlots[index] / 3;
                g.drawImage(this.images[19], 200 + 24 * (index - 1) - 3 - column * 10, 13 - row * 10, 0);
            }
        }

        // The coin label is drawn at the bottom left, followed by five digits 8 px apart from x 14
        // to x 46.
        this.renderer.drawPartsSingle(g, this.images[5], this.hudModules, this.hudFrames, 8, 0, 30, 310, 1);
        int remaining = this.coins;

        // draw five digits, least significant on the right
        for (index = 4; index >= 0; --index) {
            int digit = remaining % 10;
            remaining /= 10;
            this.renderer.drawPartsSingle(g, this.images[5], this.hudModules, this.hudFrames, 9, digit, 14 + (index << 3), 310, 1);
        }
    }

    /**
     * Draws the left label at x 2 and the right label right-aligned to x 238, both with their top
     * at 318 - charWidth. Each is outlined, and each is clipped to its own width, so an empty
     * label draws nothing and the clip is left narrow afterwards.
     */
    private void drawSoftKeyLabels(Graphics g, String leftLabel, String rightLabel) {
        int top = 318 - this.charWidth;
        int rightX = 238 - this.font.stringWidth(rightLabel);
        g.setClip(2, top, this.font.stringWidth(leftLabel), this.charWidth);
        drawOutlinedText(g, leftLabel, 2, top, 16777215);
        g.setClip(rightX, top, this.font.stringWidth(rightLabel), this.charWidth);
        drawOutlinedText(g, rightLabel, rightX, top, 16777215);
    }

    /**
     * Draws the text one character at a time from x 10 and y 98, spacing characters by the spacing
     * argument. The first eight characters go on the first line and every later one on a second
     * line, one spacing lower.
     */
    private void drawWrappedText(Graphics g, String text, int x, int y, int unused, int spacing, int color) {
        int length = text.length();

        int pos;
        for (pos = 0; pos < 8; ++pos) {
            if (pos < length) {
                // For example, with spacing 14 the fifth character (index 4) goes at x 66 and the
                // tenth (index 9) at x 24 on the second line.
                drawOutlinedText(g, text.substring(pos, pos + 1), 10 + pos * spacing, 98, color);
            }
        }

        // characters past the eighth go on a second line
        for (pos = 8; pos < length; ++pos) {
            drawOutlinedText(g, text.substring(pos, pos + 1), 10 + (pos - 8) * spacing, spacing + 98, color);
        }

    }

    /**
     * Draws the text eight times in black, offset by one pixel in every direction, and then once
     * in the given colour on top, giving a one-pixel outline. The anchor 0 means TOP|LEFT, and the
     * colour is left set afterwards.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int color) {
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

    /**
     * Records the raw code, the held-key bit and the direction flags, which handleKeyInput uses
     * later. Mode changes for the confirm screen, the story skip, the sound prompt and the dialogs
     * are made directly here.
     */
    protected final void keyPressed(int key) {
        this.keyCode = key;
        // While the game is suspended, only -6 is accepted: it clears the flag and resumes unmuted
        // music. No other key is recorded.
        if (Main.suspended) {
            if (this.keyCode == -6) {
                Main.suspended = false;
                if (!this.music.muted) {
                    this.music.resume();
                }
            }

        } else {
            // The key is mapped before the guard, so a call that returns early because of
            // handlingKey still performed the mapping.
            int mapped = KeyMapper.mapKeyCode(this.keyCode);
            // guard against re-entrant key handling
            if (this.handlingKey) {
                return;
            }
            this.handlingKey = true;
            // heldKeys is a bitmask of held keys, and keyReleased clears each bit.
            this.heldKeys |= mapped;
            this.handlingKey = false;
            // On the exit confirm, -6 returns to the menu with a reload, and -7 goes back to play,
            // unpausing and resuming unmuted music.
            if (this.gameMode == 6) {
                if (this.keyCode == -6) {
                    this.gameMode = 1;
                    this.reloadRequested = true;
                } else if (this.keyCode == -7) {
                    this.gameMode = 3;
                    this.paused = false;
                    if (!this.music.muted) {
                        this.music.resume();
                    }
                }
            }

            // -7 on the story page skips straight to level 0, doing the same things as the story
            // timer running out.
            if (this.gameMode == 101 && this.keyCode == -7) {
                // After this, playerShots is null.
                this.playerShots.removeAllElements();
                this.playerShots = null;
                this.gameMode = 3;
                this.levelIndex = 0;
                this.reloadRequested = true;
                this.storyTimer = 0;
            }

            // On the sound prompt, -6 starts the logo with its jingle and -7 starts it muted. Both
            // request the reload that sets up the logo.
            if (this.gameMode == 100) {
                if (this.keyCode == -6) {
                    this.gameMode = 0;
                    logoSoundOn = true;
                    try {
                        System.out.println("音乐初始化了");
                        // The jingle is read from the MIDlet's resources and realized. Its volume
                        // is set to 60 on VolumeControl's 0 to 100 scale when that control exists.
                        this.logoPlayer = Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
                        this.logoPlayer.realize();
                        VolumeControl volume = (VolumeControl)this.logoPlayer.getControl("VolumeControl");
                        System.out.println("初始化音乐");
                        if (volume != null) {
                            volume.setLevel(60);
                        }
                    } catch (Exception e) {
                        System.out.println("初始化音乐失败");
                    }

                    try {
                        System.out.println("音乐播放");
                        // logoSoundOn was just set true, so the player is started rather than
                        // closed.
                        if (logoSoundOn) {
                            System.out.println("有");

                            if (this.logoPlayer != null) {
                                this.logoPlayer.start();
                            }
                        } else {
                            this.logoPlayer.close();
                            this.logoPlayer = null;
                        }
                    } catch (Exception e) {
                    }

                    // The reload is requested whether or not the player could be created or
                    // started.
                    this.reloadRequested = true;
                } else if (this.keyCode == -7) {
                    // Choosing no sound sets muted, so later resume calls are skipped; the menu
                    // still prepares its tune.
                    this.music.muted = true;
                    this.gameMode = 0;
                    this.reloadRequested = true;
                }
            }

            // In the quit dialog, -6 moves on to the more-games dialog, and -7 closes it and
            // returns to the main menu.
            if (this.dialogType == 1) {
                if (this.keyCode == -6) {
                    this.dialogType = 2;
                } else if (this.keyCode == -7) {
                    this.helpScroll = 10;
                    this.setMenuScreen(0);
                    this.dialogType = 0;
                }
            } else if (this.dialogType == 2) {
                // In the more-games dialog, -6 sends a platform request before ending the game,
                // and -7 ends it directly.
                if (this.keyCode == -6) {
                    try {
                        this.midlet.platformRequest("http://games.example/go/more");
                    } catch (Exception e) {
                    }

                    // Setting stopped on the MIDlet is how this class ends the game; it does not
                    // exit by itself.
                    this.midlet.stopped = true;
                } else if (this.keyCode == -7) {
                    this.midlet.stopped = true;
                }
            }

            // Both the navigation values and the digit codes 50, 52, 54 and 56 (keys 2, 4, 8 and
            // 6) set the matching direction flag.
            switch(mapped) {
                case -4:
                case 54:
                    this.rightHeld = true;
                    break;
                case -3:
                case 52:
                    this.leftHeld = true;
                    break;
                case -2:
                case 56:
                    this.downHeld = true;
                    break;
                case -1:
                case 50:
                    this.upHeld = true;
            }

            // pressedKey holds the last mapped key until any release clears it.
            this.pressedKey = mapped;
        }
    }

    /**
     * Clears every key field except lastHeldKeys. The next handleKeyInput therefore sees no new
     * keys, and then copies the cleared state.
     */
    public final void reset() {
        this.keyCode = 0;
        this.newKeys = 0;
        this.upHeld = false;
        this.downHeld = false;
        this.leftHeld = false;
        this.rightHeld = false;
        this.pressedKey = 0;
        this.heldKeys = 0;
    }

    /**
     * Clears the released key's bit and its direction flag. pressedKey is cleared on any release,
     * even of a key other than the one stored.
     */
    protected final void keyReleased(int key) {
        int mapped = KeyMapper.mapKeyCode(key);
        // The held-key bits are cleared only when some of them are still set in heldKeys.
        if ((this.heldKeys & mapped) != 0) {
            this.heldKeys &= ~mapped;
        }

        switch(mapped) {
            case -4:
            case 54:
                this.rightHeld = false;
                break;
            case -3:
            case 52:
                this.leftHeld = false;
                break;
            case -2:
            case 56:
                this.downHeld = false;
                break;
            case -1:
            case 50:
                this.upHeld = false;
        }

        this.pressedKey = 0;
    }

    // Per-frame update of the game canvas.
    public final void tick() {
        // Every branch requests reloadStage by setting reloadRequested. The reload tick skips painting
        // and key handling.
        if (this.reloadRequested) {
            // The flag is cleared only after reloadStage returns, so paints during the load still
            // see it set.
            this.reloadStage();
            this.reloadRequested = false;
        } else {
            // Outside a reload, each mode advances its state, and then the screen is painted and
            // keys are handled.
            switch (this.gameMode) {
                case 0:
                    // The logo ticks once per tick. Its parts start moving once logoTimer is at or
                    // below 0 in paint.
                    --this.logoTimer;
                    // logoTimer keeps falling below 0 until logoStep exceeds 20. Only then is
                    // soundPromptImage dropped and state 1 reloaded.
                    if (this.logoTimer < 0 && this.logoStep > 20) {
                        // Leaving the logo drops the prompt image, which is not part of the images
                        // array, and loads the menu.
                        this.gameMode = 1;
                        this.soundPromptImage = null;
                        this.reloadRequested = true;
                    }
                    break;
                case 1:
                    // play() is called on every menu tick while sound is on.
                    if (this.soundOn) {
                        this.music.play();
                    }
                    break;
                // The select screen keeps its tune playing and rebuilds the fighter sprite every
                // tick.
                case 2:
                    if (this.soundOn) {
                        this.music.play();
                    }

                    // fighterIndex 0 to 3 picks the map passed to loadSprite and sets weaponType to
                    // the same number; any other value loads nothing. This runs on every tick
                    // spent in state 2.
                    switch(this.fighterIndex) {
                        case 0:
                            this.fighter.mode = 0;
                            this.weaponType = 0;
                            this.fighter.setPosition(193, 320);
                            this.fighter.setOffset(3, 4);
                            this.fighter.loadSprite(this.fighter1Modules, this.fighterFrames, 0, 0, null);
                            break;
                        case 1:
                            this.fighter.mode = 0;
                            this.weaponType = 1;
                            this.fighter.setPosition(193, 320);
                            this.fighter.setOffset(3, 4);
                            this.fighter.loadSprite(this.fighter2Modules, this.fighterFrames, 0, 0, null);
                            break;
                        case 2:
                            this.fighter.mode = 0;
                            this.weaponType = 2;
                            this.fighter.setPosition(193, 320);
                            this.fighter.setOffset(3, 4);
                            this.fighter.loadSprite(this.fighter3Modules, this.fighterFrames, 0, 0, null);
                            break;
                        case 3:
                            this.fighter.mode = 0;
                            this.weaponType = 3;
                            this.fighter.setPosition(193, 320);
                            this.fighter.setOffset(3, 4);
                            this.fighter.loadSprite(this.fighter4Modules, this.fighterFrames, 0, 0, null);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    try {
                        // While paused, this break leaves the gameMode switch, so no play state
                        // updates, but the repaint and key handling below still run.
                        if (this.paused) {
                            break;
                        }

                        switch(this.screenState) {
                            // The intro scrolls the background, moves the fighter in and moves the
                            // start banner.
                            case 0:
                                if (this.soundOn) {
                                    this.music.play();
                                }

                                this.background.scroll();
                                this.updateState();
                                this.updateIntro();
                                break;
                            // The wave state spawns enemies from waveTable, moves and fires them,
                            // runs every other update, and checks for the fighter's death.
                            case 1:
                                if (this.soundOn) {
                                    this.music.play();
                                }

                                this.background.scroll();
                                this.updateState();
                                // waveDone is assumed true and then cleared by any row that still
                                // has a spawn pending.
                                if (this.waveRunning) {
                                    this.waveDone = true;
                                    this.bossArrived = false;
                                    // waveTick advances once per tick in this phase. It is the
                                    // clock for the spawn table and for type 2 firing.
                                    this.waveTick += 1;
                                    // Each row holds [0] the spawn tick on waveTick, [1..2] the
                                    // start position in pixels, [3] the action count, and five
                                    // values per action from [4]. Counted from the end, it holds
                                    // [len-4] the exit mode, [len-3] the drop, [len-2] the base
                                    // hit points and [len-1] the type. An empty table skips the
                                    // loop, so the wave ends as soon as no enemy is left.
                                    int count = this.waveTable.length;

                                    // Every row is checked against waveTick each tick, so a row
                                    // whose spawn tick is passed but never matched exactly never
                                    // spawns.
                                    for(int row = 0; row < count; ++row) {
                                        // This test does not depend on row. waveDone survives
                                        // only once waveTick is at least 100 past the spawn tick
                                        // in the last row, so the last row must hold the latest
                                        // spawn tick. Otherwise an empty wave can stop spawning
                                        // before later rows are reached.
                                        if (this.waveTick < this.waveTable[count - 1][0] + 100) {
                                            this.waveDone = false;
                                        }

                                        // A row spawns on exactly one tick, when waveTick equals
                                        // its first value.
                                        if (this.waveTick == this.waveTable[row][0]) {
                                            this.waveDone = false;
                                            int rowLength = this.waveTable[row].length;
                                            // enemy: [0] type, [1..2] position (8 fraction bits), [3..4] velocity,
                                            // [5..6] acceleration, [7] image index, [8..9] half size, [12] hit points,
                                            // [13] dropped item or -1, [14] action count, five values per action,
                                            // last: how it leaves after its actions
                                            int[] enemy = new int[14 + this.waveTable[row][3] * 5 + 2];
                                            enemy[0] = this.waveTable[row][rowLength - 1];
                                            // Table positions are whole pixels, and shifting them
                                            // left by 8 turns them into 8.8 fixed point.
                                            enemy[1] = this.waveTable[row][1] << 8;
                                            enemy[2] = this.waveTable[row][2] << 8;
                                            // Table values [4..7] are also the first action's four
                                            // motion values, so the enemy starts out moving as its
                                            // action 0 describes.
                                            enemy[3] = this.waveTable[row][4];
                                            enemy[4] = this.waveTable[row][5];
                                            enemy[5] = this.waveTable[row][6];
                                            enemy[6] = this.waveTable[row][7];
                                            // Types 0 to 3 use images 12 to 15. Higher types reuse
                                            // them by type % 4, so type 5 uses image 13 and type 7
                                            // uses image 15.
                                            if (enemy[0] > 3) {
                                                enemy[7] = enemy[0] % 4 + 12;
                                            } else {
                                                enemy[7] = enemy[0] + 12;
                                            }

                                            // The half width and half height come from the enemy's
                                            // image, so that image must have loaded.
                                            enemy[8] = this.images[enemy[7]].getWidth() >> 1;
                                            enemy[9] = this.images[enemy[7]].getHeight() >> 1;

                                            enemy[10] = 0;
                                            enemy[11] = 0;
                                            // Base hit points scale with difficulty + 1, so base
                                            // 10 at difficulty 2 gives 30. difficulty also
                                            // indexes fireIntervals, so it must stay inside
                                            // that array.
                                            enemy[12] = this.waveTable[row][rowLength - 2] * (this.difficulty + 1);
                                            // The drop is the item type placed when the enemy
                                            // dies, with -1 meaning no drop.
                                            enemy[13] = this.waveTable[row][rowLength - 3];
                                            enemy[14] = this.waveTable[row][3];

                                            // Each action is copied as five values: x velocity, y
                                            // velocity, x acceleration, y acceleration and a
                                            // timer.
                                            for(int action = 0; action < enemy[14]; ++action) {
                                                for(int value = 0; value < 5; ++value) {
                                                    enemy[15 + action * 5 + value] = this.waveTable[row][4 + action * 5 + value];
                                                }
                                            }

                                            // The exit mode is stored in the last slot, where the
                                            // end of the action list reads it.
                                            enemy[enemy.length - 1] = this.waveTable[row][rowLength - 4];
                                            this.enemies.addElement(enemy);
                                        }
                                    }

                                    // With the wave over and no enemy left, waveRunning is
                                    // cleared, and the next tick enters screenState 2 with a
                                    // 100-tick countdown.
                                    if (this.waveDone && this.enemies.size() == 0) {
                                        this.waveRunning = false;
                                    }
                                } else if (this.enemies.size() == 0) {
                                    // With spawning over and the screen clear, the warning state
                                    // begins with a fresh countdown and banner counter.
                                    this.screenState = 2;
                                    this.countdown = 100;
                                    this.bannerTimer = 0;
                                }

                                // The enemies are walked from the end so that removeElementAt does
                                // not skip the next entry.
                                if (this.enemies != null) {
                                    int size = this.enemies.size();

                                    for(int index = size - 1; index >= 0; --index) {
                                        int[] enemy = (int[])this.enemies.elementAt(index);
                                        // Positions gain the velocity and the velocity then gains
                                        // the acceleration, all in 8.8 fixed point, so a velocity
                                        // of 256 is one pixel per tick.
                                        if (enemy[3] != 0) {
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

                                        // Enemies more than 50 px outside the screen are removed
                                        // without an explosion or a reward.
                                        if (enemy[1] >> 8 >= -50 && enemy[1] >> 8 <= 290 && enemy[2] >> 8 >= -50 && enemy[2] >> 8 <= 370) {
                                            // Contact needs the cooldown hurtTimer at 0 and
                                            // powerUp other than 1. It costs the player 25 and
                                            // the enemy 5 hit points, and hurtTimer is set to 20
                                            // only if the player survives.
                                            if (this.boxesOverlap(enemy[1] >> 8, enemy[2] >> 8, enemy[8], enemy[9], this.fighter.posX, this.fighter.posY, this.fighter.offsetX, this.fighter.offsetY) && this.hurtTimer == 0 && this.powerUp != 1) {
                                                this.fighter.damage(25);
                                                if (this.fighter.alive) {
                                                    this.hurtTimer = 20;
                                                }

                                                enemy[12] -= 5;
                                            } else if (this.beamFiring && this.beamCharge % 2 == 0 && this.boxesOverlap(this.fighter.posX, this.fighter.posY - 14 >> 1, 3, this.fighter.posY - 14 >> 1, enemy[1] >> 8, enemy[2] >> 8, enemy[8], enemy[9])) {
                                                --enemy[12];
                                                // A small explosion marks every fourth beam tick
                                                // while the enemy survives.
                                                if (this.beamCharge % 4 == 0 && enemy[12] > 0) {
                                                    this.addExplosion(enemy[1] >> 8, enemy[2] >> 8, 1);
                                                }
                                            }

                                            if (enemy[12] > 0) {
                                                // only the first action whose timer still runs is handled
                                                for(int action = 0; action < enemy[14] && enemy[15 + action * 5 + 4] <= 10000; ++action) {
                                                    // Actions whose timer is 0 or below are finished and
                                                    // skipped. The first one still counting down is the
                                                    // only one that runs.
                                                    if (enemy[15 + action * 5 + 4] > 0) {
                                                        if (--enemy[15 + action * 5 + 4] <= 0) {
                                                            // When a timer expires, the next action's four
                                                            // motion values take over. After the last action,
                                                            // the exit mode sets the motion instead.
                                                            if (action < enemy[14] - 1) {
                                                                enemy[3] = enemy[15 + (action + 1) * 5];
                                                                enemy[4] = enemy[15 + (action + 1) * 5 + 1];
                                                                enemy[5] = enemy[15 + (action + 1) * 5 + 2];
                                                                enemy[6] = enemy[15 + (action + 1) * 5 + 3];
                                                            } else {
                                                                // The exit modes are 0 left and up, 1 right and up,
                                                                // 2 left and down, 3 right and down, 4 up and 5
                                                                // down. Any other value keeps the last motion.
                                                                switch(enemy[enemy.length - 1]) {
                                                                    case 0:
                                                                        // -1280 >> 8 is -5, so the enemy leaves at 5 px per
                                                                        // tick sideways, while a vertical acceleration of
                                                                        // -320 adds 1.25 px per tick every tick.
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
                                                        // fireIntervals[difficulty] fires. With a limit
                                                        // of 30 and three such enemies, one of them fires
                                                        // about every 10 to 11 ticks.
                                                        ++this.fireTimer;
                                                        // Example: with difficulty 0 the limit is 8, so the
                                                        // ninth increment fires and resets the timer.
                                                        if (this.fireTimer > this.fireIntervals[this.difficulty]) {
                                                            this.fireTimer = 0;
                                                            switch(enemy[0]) {
                                                                // Type 1 aims at the fighter at about 4 px per tick.
                                                                // For example, dx 30 and dy 40 with a distance of 50
                                                                // give steps of 2 and 3, which are stored as 512 and
                                                                // 768.
                                                                case 1: {
                                                                    int distance = TrigMath.approxDistance(enemy[1] >> 8, this.fighter.posX, enemy[2] >> 8, this.fighter.posY);
                                                                    // A distance of 0 is replaced by 1 to avoid dividing
                                                                    // by zero when the enemy sits on the fighter.
                                                                    if (distance == 0) distance = 1;
                                                                    int stepX = 4 * (this.fighter.posX - (enemy[1] >> 8)) / distance;
                                                                    int stepY = 4 * (this.fighter.posY - (enemy[2] >> 8)) / distance;
                                                                    int[] bullet = new int[8];
                                                                    bullet[0] = enemy[1];
                                                                    bullet[1] = enemy[2];
                                                                    bullet[2] = stepX << 8;
                                                                    bullet[3] = stepY << 8;
                                                                    bullet[4] = 2;
                                                                    bullet[5] = 2;
                                                                    this.enemyBullets.addElement(bullet);
                                                                    break;
                                                                }
                                                                case 2:
                                                                    // Type 2 fires by waveTick modulo 150. Phase 101 to
                                                                    // 149 fires a five-shot fan, phase 0 to 99 fires one
                                                                    // shot whose angle grows by 4 per phase step, and
                                                                    // phase 100 fires nothing although fireTimer was
                                                                    // reset. Which side of x 120 the enemy is on picks
                                                                    // the direction.
                                                                    if (this.waveTick % 150 > 100) {
                                                                        if (enemy[1] >> 8 > 120) {
                                                                            // Five bullets at 30 to 70 degrees, or 150 down to
                                                                            // 110 on the other side. Since cos(180 - a) is
                                                                            // -cos(a), the two fans are horizontal mirror
                                                                            // images.
                                                                            for(int angle = 30; angle <= 70; angle += 10) {
                                                                                int[] bullet = new int[8];
                                                                                bullet[0] = enemy[1];
                                                                                bullet[1] = enemy[2];
                                                                                bullet[2] = TrigMath.mulCos(4, angle);
                                                                                bullet[3] = TrigMath.mulSin(4, angle);
                                                                                bullet[4] = 2;
                                                                                bullet[5] = 2;
                                                                                // Enemy bullets keep the mulCos and mulSin results
                                                                                // unshifted as 8.8 velocities, and bullet[6] = 1
                                                                                // selects shot animation 1.
                                                                                bullet[6] = 1;
                                                                                this.enemyBullets.addElement(bullet);
                                                                            }
                                                                        } else {
                                                                            for(int angle = 150; angle >= 110; angle -= 10) {
                                                                                int[] bullet = new int[8];
                                                                                bullet[0] = enemy[1];
                                                                                bullet[1] = enemy[2];
                                                                                bullet[2] = TrigMath.mulCos(4, angle);
                                                                                bullet[3] = TrigMath.mulSin(4, angle);
                                                                                bullet[4] = 2;
                                                                                bullet[5] = 2;
                                                                                bullet[6] = 1;
                                                                                this.enemyBullets.addElement(bullet);
                                                                            }
                                                                        }
                                                                    } else if (this.waveTick % 150 < 100) {
                                                                        if (enemy[1] >> 8 > 120) {
                                                                            int[] bullet = new int[8];
                                                                            bullet[0] = enemy[1];
                                                                            bullet[1] = enemy[2];
                                                                            // The angle is four times the phase, so phase 99
                                                                            // gives angle 396, and the other side adds 60.
                                                                            bullet[2] = TrigMath.mulCos(4, (this.waveTick % 150) << 2);
                                                                            bullet[3] = TrigMath.mulSin(4, (this.waveTick % 150) << 2);
                                                                            bullet[4] = 2;
                                                                            bullet[5] = 2;
                                                                            bullet[6] = 1;
                                                                            this.enemyBullets.addElement(bullet);
                                                                        } else {
                                                                            int[] bullet = new int[8];
                                                                            bullet[0] = enemy[1];
                                                                            bullet[1] = enemy[2];
                                                                            bullet[2] = TrigMath.mulCos(4, ((this.waveTick % 150) << 2) + 60);
                                                                            bullet[3] = TrigMath.mulSin(4, ((this.waveTick % 150) << 2) + 60);
                                                                            bullet[4] = 2;
                                                                            bullet[5] = 2;
                                                                            bullet[6] = 1;
                                                                            this.enemyBullets.addElement(bullet);
                                                                        }
                                                                    }
                                                                    break;
                                                                // Type 3 drops two bullets straight down at 1280, or
                                                                // 5 px per tick, one from the enemy and one 8 px to
                                                                // its left. The expression shifts after subtracting,
                                                                // so ((x) - 8) << 8.
                                                                case 3: {
                                                                    int[] bullet = new int[8];
                                                                    bullet[0] = (enemy[1] >> 8) - 8 << 8;
                                                                    bullet[1] = enemy[2];
                                                                    bullet[3] = 1280;
                                                                    bullet[4] = 2;
                                                                    bullet[5] = 2;
                                                                    bullet[6] = 1;
                                                                    this.enemyBullets.addElement(bullet);
                                                                    int[] secondBullet = new int[8];
                                                                    secondBullet[0] = enemy[1];
                                                                    secondBullet[1] = enemy[2];
                                                                    secondBullet[3] = 1280;
                                                                    secondBullet[4] = 2;
                                                                    secondBullet[5] = 2;
                                                                    secondBullet[6] = 1;
                                                                    this.enemyBullets.addElement(secondBullet);
                                                                    break;
                                                                }
                                                                // Type 4 fires two bullets, at 0 and 180 degrees, in
                                                                // shot animation 2.
                                                                case 4:
                                                                    for(int shot = 0; shot < 2; ++shot) {
                                                                        int[] bullet = new int[8];
                                                                        bullet[0] = enemy[1];
                                                                        bullet[1] = enemy[2];
                                                                        bullet[2] = TrigMath.mulCos(4, shot * 180);
                                                                        bullet[3] = TrigMath.mulSin(4, shot * 180);
                                                                        bullet[4] = 2;
                                                                        bullet[5] = 2;
                                                                        bullet[6] = 2;
                                                                        this.enemyBullets.addElement(bullet);
                                                                    }
                                                                    break;
                                                                // Type 5 fires a ring of eight bullets, 45 degrees
                                                                // apart.
                                                                case 5:
                                                                    for(int shot = 0; shot < 8; ++shot) {
                                                                        int[] bullet = new int[8];
                                                                        bullet[0] = enemy[1];
                                                                        bullet[1] = enemy[2];
                                                                        bullet[2] = TrigMath.mulCos(4, shot * 45);
                                                                        bullet[3] = TrigMath.mulSin(4, shot * 45);
                                                                        bullet[4] = 2;
                                                                        bullet[5] = 2;
                                                                        bullet[6] = 2;
                                                                        this.enemyBullets.addElement(bullet);
                                                                    }
                                                                    break;
                                                                // Type 7 fires four bullets 90 degrees apart in shot
                                                                // animation 3. Types 0 and 6 fire nothing.
                                                                case 7:
                                                                    for(int shot = 0; shot < 4; ++shot) {
                                                                        int[] bullet = new int[8];
                                                                        bullet[0] = enemy[1];
                                                                        bullet[1] = enemy[2];
                                                                        bullet[2] = TrigMath.mulCos(4, shot * 90);
                                                                        bullet[3] = TrigMath.mulSin(4, shot * 90);
                                                                        bullet[4] = 2;
                                                                        bullet[5] = 2;
                                                                        bullet[6] = 3;
                                                                        this.enemyBullets.addElement(bullet);
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        // Only the first running action counts down and
                                                        // fires each tick, so firing happens in no other
                                                        // action.
                                                        break;
                                                    }
                                                }
                                            } else {
                                                // A killed enemy leaves a type 0 explosion and is
                                                // removed from the list.
                                                this.addExplosion(enemy[1] >> 8, enemy[2] >> 8, 0);
                                                this.enemies.removeElementAt(index);
                                                if (enemy[13] != -1) {
                                                    // A drop starts at the enemy's position in whole
                                                    // pixels, moving 2 px right and 2 px up per tick.
                                                    int[] drop = new int[6];
                                                    drop[0] = enemy[13];
                                                    drop[1] = enemy[1] >> 8;
                                                    drop[2] = enemy[2] >> 8;
                                                    drop[3] = 2;
                                                    drop[4] = -2;
                                                    this.drops.addElement(drop);
                                                }

                                                // Each kill pays 20 coins, or 40 while powerUp is 3.
                                                this.coins += this.powerUp == 3 ? 40 : 20;
                                            }
                                        } else {
                                            this.enemies.removeElementAt(index);
                                        }
                                    }
                                }

                                // The other lists update after the enemies, so bullets fired this
                                // tick move once before they are drawn.
                                this.updateEffects();
                                this.updateTrails();
                                this.updateExplosions();
                                this.updateProjectiles();
                                this.updateMissiles();
                                this.updateDrops();
                                // updateState has already decremented fighter.tickCounter this
                                // tick, so this sees the value after the decrement.
                                if (!this.fighter.alive && this.fighter.tickCounter == 120) {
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
                            // The warning state keeps everything moving, but no enemies spawn.
                            case 2:
                                this.background.scroll();
                                this.updateIntro();
                                this.updateState();
                                this.updateEffects();
                                this.updateTrails();
                                this.updateExplosions();
                                this.updateRing();
                                this.updateProjectiles();
                                this.updateMissiles();
                                this.updateDrops();
                                if (this.soundOn) {
                                    // The countdown advances only with sound on. It runs from 100
                                    // to -1, so the boss fight starts after 101 ticks.
                                    --this.countdown;
                                    if (this.countdown < 0) {
                                        this.screenState = 3;
                                        this.bossArrived = true;
                                    }
                                }

                                break;
                            case 3:
                                // The tune is replayed only while music.state reads 3.
                                if (this.soundOn && this.music.state == 3) {
                                    this.music.play();
                                }

                                this.background.scroll();
                                // The boss does not update until the warning has ended.
                                if (this.bossArrived) {
                                    this.boss.update();
                                }

                                this.updateState();
                                this.updateEffects();
                                this.updateTrails();
                                this.updateExplosions();
                                this.updateRing();
                                this.updateProjectiles();
                                this.updateMissiles();
                                this.updateDrops();
                                // Both checks need the boss to be dead. A counter of 120 clears
                                // the enemy bullets and missiles and prepares the end tune,
                                // and a counter of 0 or below sends the player off with velocity
                                // -8.
                                if (this.boss.tickCounter <= 0 && !this.boss.alive) {
                                    // The fighter keeps speedY -8, and updateState case 4 moves it
                                    // without clamping, so it flies off the top.
                                    this.screenState = 4;
                                    this.fighter.speedX = 0;
                                    this.fighter.speedY = -8;
                                } else if (!this.boss.alive && this.boss.tickCounter == 120) {
                                    // The enemy bullet and missile lists are dropped, and their
                                    // update and draw methods skip null lists.
                                    if (this.enemyBullets != null) {
                                        this.enemyBullets.removeAllElements();
                                        this.enemyBullets = null;
                                    }

                                    if (this.missiles != null) {
                                        this.missiles.removeAllElements();
                                        this.missiles = null;
                                    }

                                    if (this.soundOn) {
                                        this.music.stop();
                                        this.music.resourceName = "/level_end.mid";
                                        this.music.loop = false;
                                        this.music.prepare();
                                    }
                                }

                                // In the boss phase the failed screen begins when the fighter's
                                // counter reads 119, rather than 120 as in the wave phase.
                                if (!this.fighter.alive && this.fighter.tickCounter == 119) {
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
                            // After the boss falls, only the background, the boss, the fighter and
                            // the effects update. Shots, bullets, missiles and drops are frozen.
                            case 4:
                                this.background.scroll();
                                this.boss.update();
                                this.updateState();
                                this.updateEffects();
                                this.updateTrails();
                                this.updateExplosions();
                                // From posY near 300 at -8 px per tick, the fighter passes -50
                                // after about 44 ticks.
                                if (this.fighter.posY < -50) {
                                    // Once the player is above y -50, a levelIndex below 3 leads to
                                    // state 4 with the remaining health kept in savedHealth;
                                    // otherwise state 5 follows.
                                    if (this.levelIndex < 3) {
                                        this.savedHealth = this.fighter.health;
                                        this.superCharge = 0;
                                        this.gameMode = 4;
                                    } else {
                                        this.gameMode = 5;
                                    }

                                    this.reloadRequested = true;
                                }

                                break;
                            // The failed state stops the beam and keeps the scene moving until
                            // endCountdown runs out.
                            case 5:
                                this.beamFiring = false;
                                this.background.scroll();
                                if (this.bossArrived) {
                                    this.boss.update();
                                }

                                this.updateIntro();
                                this.updateState();
                                this.updateEffects();
                                this.updateTrails();
                                this.updateExplosions();
                                this.updateProjectiles();
                                this.updateMissiles();
                                this.updateDrops();
                                if (this.soundOn) {
                                    if (this.music.state == 3) {
                                        this.music.play();
                                    }

                                    --this.endCountdown;
                                    if (this.endCountdown < 0) {
                                        // Every play list is dropped before returning to the menu.
                                        // The draw and update methods check for null, and
                                        // loadLevel rebuilds the lists.
                                        this.enemies = null;
                                        this.enemyBullets = null;
                                        this.playerShots = null;
                                        this.missiles = null;
                                        this.drops = null;
                                        this.explosions = null;
                                        this.trails = null;
                                        this.effects = null;
                                        this.music.stop();
                                        this.gameMode = 1;
                                        this.reloadRequested = true;
                                    }
                                }

                                break;
                            // State 6 scrolls the background until its tileY reaches 6, then
                            // resets the tiles and plays the warning tune in state 2.
                            case 6:
                                if (this.background.tileY < 6) {
                                    this.background.scroll();
                                    break;
                                }

                                this.screenState = 2;
                                this.background.tileY = 0;
                                this.background.tileX = 0;
                                this.bannerTimer = 0;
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
                // The shop's tick only runs the message timer. All drawing waits for dirty.
                case 4:
                    // shopMessageTime counts down to -1 and then stays there, since -1 fails this
                    // test. For example, 30 takes 31 ticks.
                    if (this.shopMessageTime >= 0) {
                        --this.shopMessageTime;
                        if (this.shopMessageTime < 0) {
                            // A leave message (4) moves to the next level once its time runs out,
                            // and that level's images load on the next tick.
                            if (this.shopMessage == 4) {
                                this.gameMode = 3;
                                // levelIndex goes up to 3 at most here. The dialog ends in state 1
                                // instead of 3 only when levelIndex is already above 3.
                                if (this.levelIndex < 3) {
                                    ++this.levelIndex;
                                }

                                if (this.levelIndex > 3) {
                                    this.gameMode = 1;
                                }

                                this.reloadRequested = true;
                            } else {
                                // Any other shopMessage moves to 5 and leaves shopMessageTime at -1,
                                // so the countdown stays stopped.
                                this.shopMessage = 5;
                                this.shopMessageTime = -1;
                            }

                            // Every timer expiry marks the shop dirty so the changed state is
                            // drawn.
                            this.dirty = true;
                        }
                    }
                    break;
                // creditsY drops from 400 and passes below 0 after 401 ticks, at which point the
                // menu reloads.
                case 5:
                    --this.creditsY;
                    if (this.creditsY < 0) {
                        this.gameMode = 1;
                        this.reloadRequested = true;
                    }
                    break;
                // logoTimer starts at 0 from the constructor, so the bottom band of the prompt
                // stays hidden for the first 20 ticks.
                case 100:
                    // logoTimer climbs to 20 and stops there.
                    if (this.logoTimer < 20) {
                        ++this.logoTimer;
                    }
                    break;
                default:
                    break;
            }

            // serviceRepaints waits for the paint to finish, so each frame shows this tick's
            // update before the keys are handled.
            this.repaint();
            this.serviceRepaints();
            this.handleKeyInput();
        }
    }

    // Level loading, the stage and boss setup,
    // the status and effect drawing, and the per-frame update of projectiles and their hits.
    private void setMenuScreen(int which) {
        // Switches the menu sub-screen and resets its animation counters. It also sets difficulty
        // back to 0, so every screen change starts the difficulty choice over.
        menuScreen = which;
        animCounter = 0;
        animating = false;
        frameIndex0 = 0;
        frameIndex1 = 0;
        difficulty = 0;
    }

    /**
     * Splits text into lines at each '/' and whenever a line would exceed charsPerLine + 1
     * characters. For "ab/cd" it adds "ab" and then, after the loop, "cd".
     */
    private Vector wrapText(String text) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length() && start < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            // The slash itself is dropped, and the character after it is stepped over without
            // being tested, though it still starts the next line.
            if (ch.compareTo("/") == 0) {
                lines.addElement(text.substring(start, i));
                i++;
                start = i;
            } else if (i - start > charsPerLine) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        // The remainder is always added, so empty text yields one empty line and text ending in
        // '/' yields an empty last line.
        lines.addElement(text.substring(start));
        return lines;
    }

    /**
     * Builds a level from scratch. It reads the wave file, makes the boss and its emitters, makes
     * the fighter from savedHealth, creates every list and resets the play state to the intro.
     */
    private void loadLevel() {
        background = new ScrollingBackground(this);
        try {
            // The level number in the file name is levelIndex + 1. Any read failure is swallowed,
            // which can leave waveTable null or with unfilled rows.
            InputStream in = getClass().getResourceAsStream("/level_" + (levelIndex + 1) + ".wx");
            waveTable = null;
            // The file holds a row count, then for each row a length followed by that many 32-bit
            // big-endian ints.
            int n = readInt(in);
            waveTable = new int[n][];
            for (int i = 0; i < n; i++) {
                int m = readInt(in);
                waveTable[i] = new int[m];
                for (int j = 0; j < m; j++) {
                    waveTable[i][j] = readInt(in);
                }
            }
            in.close();
        } catch (Exception e) {
        }
        // The enemy list is created even when the file could not be read, so tick can still test
        // its size.
        enemies = new Vector();

        boss = new BossController(this);
        // The boss mode is levelIndex + 1, which is one of the modes 1 to 4 that paint draws.
        boss.mode = levelIndex + 1;
        // Boss health scales with difficulty; a value of 2 gives 300.
        boss.health = 100 * (difficulty + 1);
        // The boss starts 100 px above the top edge, and its hit box is 40 px to each side of its
        // centre.
        boss.setPosition(120, -100);
        boss.setOffset(40, 40);
        switch (levelIndex) {
            case 0: {
                boss.loadSprite(boss1Modules, boss1Frames, 0, 0, boss1GunOffsets);
                // Each emitter takes an x,y pair from the fifth loadSprite argument, so a length of
                // 6 gives 3 emitters.
                PatternEmitter[] emitters = new PatternEmitter[boss1GunOffsets[0][0].length >> 1];
                for (int i = 0; i < boss1GunOffsets[0][0].length >> 1; i++) {
                    emitters[i] = new PatternEmitter(boss);
                    // Each emitter gets the boss position at creation time as its origin, along
                    // with an interval of 20 and 1000 health.
                    emitters[i].setOrigin(boss.posX, boss.posY);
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
                // The emitter array is handed to the boss, and the hit tests later read it back as
                // boss.guns, in the same order as the offset pairs.
                boss.setGuns(emitters);
                break;
            }
            case 1: {
                boss.loadSprite(boss2Modules, boss2Frames, 0, 0, boss2GunOffsets);
                PatternEmitter[] emitters = new PatternEmitter[boss2GunOffsets[0][0].length >> 1];
                for (int i = 0; i < boss2GunOffsets[0][0].length >> 1; i++) {
                    emitters[i] = new PatternEmitter(boss);
                    emitters[i].setOrigin(boss.posX, boss.posY);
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
                boss.setGuns(emitters);
                break;
            }
            case 2: {
                boss.loadSprite(boss3Modules, boss3Frames, 0, 0, boss3GunOffsets);
                PatternEmitter[] emitters = new PatternEmitter[boss3GunOffsets[0][0].length >> 1];
                for (int i = 0; i < boss3GunOffsets[0][0].length >> 1; i++) {
                    emitters[i] = new PatternEmitter(boss);
                    emitters[i].setOrigin(boss.posX, boss.posY);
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
                boss.setGuns(emitters);
                boss.speedX = 0;
                boss.speedY = 2048;
                break;
            }
            case 3: {
                boss.loadSprite(boss4Modules, boss4Frames, 0, 0, boss4GunOffsets);
                PatternEmitter[] emitters = new PatternEmitter[boss4GunOffsets[0][0].length >> 1];
                for (int i = 0; i < boss4GunOffsets[0][0].length >> 1; i++) {
                    emitters[i] = new PatternEmitter(boss);
                    emitters[i].setOrigin(boss.posX, boss.posY);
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
                boss.setGuns(emitters);
                break;
            }
            default:
                break;
        }

        // A new fighter starts at x 120, y 350 below the screen with speedY -8. The intro turns it
        // around at y 213 and stops it at 320 - offsetY - 15, which is 301 for offset 4.
        fighter = new BossController(this);
        fighter.mode = 0;
        fighter.health = savedHealth;
        fighter.setPosition(120, 350);
        fighter.speedX = 0;
        fighter.speedY = -8;
        fighter.setOffset(3, 4);
        // Any timed power-up from the previous level is dropped at the level start.
        powerUp = 0;
        switch (fighterIndex) {
            case 0:
                fighter.loadSprite(fighter1Modules, fighterFrames, 0, 0, null);
                break;
            case 1:
                fighter.loadSprite(fighter2Modules, fighterFrames, 0, 0, null);
                break;
            case 2:
                fighter.loadSprite(fighter3Modules, fighterFrames, 0, 0, null);
                break;
            case 3:
                fighter.loadSprite(fighter4Modules, fighterFrames, 0, 0, null);
                break;
            default:
                break;
        }

        // Every play list is recreated here, which the state 5 exit relies on after it nulls them
        // all.
        enemyBullets = new Vector();
        playerShots = new Vector();
        missiles = new Vector();
        drops = new Vector();
        explosions = new Vector();
        trails = new Vector();
        effects = new Vector();
        beamFiring = false;
        ringSize = 5;
        ringStep = 2;
        beamCharge = 0;

        debugMode2 = false;
        maxLives = 5;
        deathCount = 2;
        killCount = 0;
        animStep = 0;
        blinkStep = 0;
        pauseCursor = 0;

        // The level starts unpaused, with the pause menu state reset.
        paused = false;

        // The level begins in the intro state with waves pending and the boss absent.
        screenState = 0;
        bannerTimer = 0;
        waveTick = 0;
        waveRunning = true;
        waveDone = false;
        bossArrived = false;

        // The level start tune plays once, and updateState switches to the looping main tune when
        // the intro ends.
        if (soundOn) {
            music.resourceName = "/level_start.mid";
            music.loop = false;
            music.prepare();
        }
        bannerTimer = 0;
    }

    /**
     * Called when the canvas leaves the screen. It sets the global suspended flag, so paint shows
     * only the paused page and keyPressed waits for -6, and it pauses the music.
     */
    protected final void hideNotify() {
        Main.suspended = true;
        music.pause();
    }

    /**
     * Nothing is resumed here. Play continues only after the -6 key in keyPressed.
     */
    protected final void showNotify() {
    }

    private void updateIntro() {
        if (screenState == 0) {
            // bannerTimer doubles as the intro counter here. It advances 4 per frame until it
            // passes the screen width plus the text width; a 48-pixel text takes 72 frames to
            // reach 288.
            if (bannerTimer < 240 + font.stringWidth("任务开始")) {
                bannerTimer += 4;
                return;
            }
        } else if (screenState == 2) {
            // In the warning state bannerTimer runs 0 to 20 and wraps, a 21-tick cycle.
            // drawStatusImage shows the alarm for values above 8, which is 12 of those ticks.
            if (bannerTimer < 20) {
                bannerTimer++;
                return;
            }
            bannerTimer = 0;
        }
    }

    /**
     * Draws the start, alarm or failed image for states 0, 2 and 5. It loads each one lazily into
     * images slots 1 to 3 and nulls the other two, so only one is held at a time.
     */
    private void drawStatusImage(Graphics g) {
        if (screenState == 0) {
            g.setClip(0, 0, 240, 320);
            // A null slot means the image has not been loaded yet. If loadImage returns null, the
            // load is retried on the next paint.
            if (images[1] == null) {
                images[1] = loadImage("/start.png");
                images[3] = images[2] = null;
            }
            g.drawImage(images[1], 120, 160, 3);
            return;
        }
        if (screenState == 2) {
            g.setClip(0, 0, 240, 320);
            if (images[2] == null) {
                images[2] = loadImage("/alarm.png");
                images[3] = images[1] = null;
            }
            // The alarm shows only in the later part of each blink cycle.
            if (bannerTimer > 8) {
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
     * Moves each effect up 3 px per tick and counts down its delay. Each time the delay runs out,
     * it shrinks the size by 3 and the thickness by 1 and sets the delay to 1, removing the effect
     * once the thickness drops below 0.
     */
    private void updateEffects() {
        if (effects == null) {
            return;
        }
        int count = effects.size();
        for (int i = count - 1; i >= 0; i--) {
            int[] effect = (int[]) effects.elementAt(i);
            effect[2] -= 3;
            effect[5]--;
            // Example: {0, 0, 4, 6, 2, 1} shrinks on ticks 2, 4 and 6 and is removed on the sixth
            // tick, when its thickness goes from 0 to -1.
            if (effect[5] < 0) {
                effect[3] -= 3;
                effect[4]--;
                effect[5] = 1;
                if (effect[4] < 0) {
                    effects.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Draws each effect as a plus-shaped cross from two crossing rectangles, an outer colour with
     * a one-pixel inset inner colour, centred at the fighter's position plus dx and dy. Types 0
     * and 1 draw the same way.
     */
    private void drawEffects(Graphics g) {
        if (effects == null) {
            return;
        }
        int count = effects.size();
        for (int i = count - 1; i >= 0; i--) {
            int[] e = (int[]) effects.elementAt(i);
            // Effects wait hidden until their delay is 2 or less, so the staggered delays from
            // handleKeyInput make the crosses appear one after another.
            if (e[5] <= 2) {
                switch (e[0]) {
                    case 0:
                        g.setClip(fighter.posX + e[1] - e[3], fighter.posY + e[2] - e[3], e[3] << 1, e[3] << 1);
                        g.setColor(16724787);
                        g.fillRect(fighter.posX + e[1] - e[3], fighter.posY + e[2] - e[4], e[3] << 1, e[4] << 1);
                        g.fillRect(fighter.posX + e[1] - e[4], fighter.posY + e[2] - e[3], e[4] << 1, e[3] << 1);
                        g.setColor(13382451);
                        g.fillRect(fighter.posX + e[1] - e[3] + 1, fighter.posY + e[2] - e[4] + 1, (e[3] << 1) - 2, (e[4] << 1) - 2);
                        g.fillRect(fighter.posX + e[1] - e[4] + 1, fighter.posY + e[2] - e[3] + 1, (e[4] << 1) - 2, (e[3] << 1) - 2);
                        break;
                    case 1:
                        g.setClip(fighter.posX + e[1] - e[3], fighter.posY + e[2] - e[3], e[3] << 1, e[3] << 1);
                        g.setColor(16724787);
                        g.fillRect(fighter.posX + e[1] - e[3], fighter.posY + e[2] - e[4], e[3] << 1, e[4] << 1);
                        g.fillRect(fighter.posX + e[1] - e[4], fighter.posY + e[2] - e[3], e[4] << 1, e[3] << 1);
                        g.setColor(13382451);
                        g.fillRect(fighter.posX + e[1] - e[3] + 1, fighter.posY + e[2] - e[4] + 1, (e[3] << 1) - 2, (e[4] << 1) - 2);
                        g.fillRect(fighter.posX + e[1] - e[4] + 1, fighter.posY + e[2] - e[3] + 1, (e[4] << 1) - 2, (e[3] << 1) - 2);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Moves enemy bullets and hits the fighter, then moves player shots and hits the boss or its
     * guns, and finally hits the enemies.
     */
    private void updateProjectiles() {
        int enemy;
        int count;
        if (enemyBullets != null) {
            count = enemyBullets.size();
            for (int i = count - 1; i >= 0; i--) {
                int[] proj = (int[]) enemyBullets.elementAt(i);

                // powerUp 4 halves the enemy bullet steps by shifting them right one bit.
                proj[0] += powerUp == 4 ? proj[2] >> 1 : proj[2];
                proj[1] += powerUp == 4 ? proj[3] >> 1 : proj[3];
                int projX = proj[0] >> 8;
                int projY = proj[1] >> 8;

                // A bullet is removed as soon as its centre leaves the screen, with no margin.
                if (projX >= 0 && projX <= 240 && projY >= 0 && projY <= 320) {
                    int hw = proj[4];
                    int hh = proj[5];
                    if (boxesOverlap(projX, projY, hw, hh, fighter.posX, fighter.posY, fighter.offsetX, fighter.offsetY)) {
                        // While hurtTimer is nonzero, or with weapon type 1, a hit does no
                        // damage, but the bullet is still removed.
                        if (hurtTimer == 0 && powerUp != 1) {
                            fighter.damage(8);
                            if (fighter.alive) {
                                // A surviving player gets 20 frames of hurtTimer after a hit.
                                hurtTimer = 20;
                            }
                        }
                        enemyBullets.removeElementAt(i);
                    }
                } else {
                    enemyBullets.removeElementAt(i);
                }
            }
        }
        // playerShots is the only list here whose positions are whole pixels.
        if (playerShots != null) {
            count = playerShots.size();
            for (int p = count - 1; p >= 0; p--) {
                int[] pr = (int[]) playerShots.elementAt(p);
                // Weapon 1 shots spawn with size 0. Once above posY - 14 they grow to 10 by 4,
                // then 20 by 8, and only after that drift sideways by their step of ±1.
                switch (weaponType) {
                    case 1:
                        pr[1] += pr[3];
                        if (pr[1] < fighter.posY - 14) {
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
                    // Weapons 0 and 3 move in straight lines at their fixed steps.
                    case 0:
                    case 3:
                        pr[0] += pr[2];
                        pr[1] += pr[3];
                        break;
                    // Large weapon 2 shots pulse: a width of 20 or more shrinks by 3, and 17 or
                    // less grows by 3. A 20 by 20 shot therefore alternates between 20 and 17,
                    // while shots of size 10 or less never pulse.
                    case 2:
                        pr[0] += pr[2];
                        pr[1] += pr[3];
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

                // Shots are removed 10 px outside the screen.
                if (pr[0] < -10 || pr[0] > 250 || pr[1] < -10 || pr[1] > 330) {
                    playerShots.removeElementAt(p);
                } else {
                    if (gameMode == 3) {
                        // The boss is only hit while its subState is 0 or more.
                        if (boss.subState >= 0) {
                            // A body hit needs the boss's stunTimer to be 0 or below; otherwise
                            // the shot is tested against the guns instead.
                            if (boxesOverlap(pr[0], pr[1], pr[4], pr[5], boss.posX, boss.posY, boss.offsetX, boss.offsetY) && boss.stunTimer <= 0) {
                                // Weapon type 2 doubles the damage, which is then scaled by
                                // shotDamage for the shot type.
                                boss.damage((powerUp == 2 ? 2 : 1) * shotDamage[weaponType]);
                                if (boss.alive) {
                                    addExplosion(pr[0], pr[1], 1);
                                }
                                // Weapons 0 and 3 are spent on the hit. Weapon 1 passes through
                                // and can hit again on later ticks. A large weapon 2 shot splits
                                // into four.
                                switch (weaponType) {
                                    case 0:
                                    case 3:
                                        playerShots.removeElementAt(p);
                                        break;
                                    case 1:
                                        break;
                                    case 2:
                                        if (pr[4] > 10 && pr[5] > 10) {
                                            int ang = 45;
                                            for (int s = 0; s < 4; s++) {
                                                // The four splinters fly at 45, 135, 225 and 315
                                                // degrees, about 7 px per tick, with a 10 by 10 box,
                                                // which is too small to pulse or split again.
                                                int vx = TrigMath.mulCos(10, ang) >> 8;
                                                int vy = TrigMath.mulSin(10, ang) >> 8;
                                                int[] sp = {pr[0], pr[1], vx, vy, 10, 10};
                                                playerShots.addElement(sp);
                                                ang += 90;
                                            }
                                        }
                                        playerShots.removeElementAt(p);
                                        break;
                                    default:
                                        break;
                                }

                            } else {
                                // Each live gun is tested as a 1 by 1 box at its offset for the
                                // boss's current step.
                                enemyLoop:
                                for (enemy = 0; enemy < boss.guns.length; enemy++) {
                                    // Each target sits at the boss position plus its x,y pair in
                                    // gunOffsets for the current step, and is tested as a 1 by 1
                                    // box.
                                    int ex = boss.posX + boss.gunOffsets[0][boss.step][enemy << 1];
                                    int ey = boss.posY + boss.gunOffsets[0][boss.step][(enemy << 1) + 1];
                                    // Guns already destroyed are skipped, so their positions no
                                    // longer absorb shots.
                                    if (boxesOverlap(pr[0], pr[1], pr[4], pr[5], ex, ey, 1, 1) && !boss.guns[enemy].dead) {
                                        boss.guns[enemy].applyDamage((powerUp == 2 ? 2 : 1) * shotDamage[weaponType]);
                                        addExplosion(ex, ey, 1);
                                        // A gun destroyed by this hit gets a trail that stays on
                                        // it and a large explosion.
                                        if (boss.guns[enemy].dead) {
                                            addTrail(ex, ey, enemy);
                                            addExplosion(ex, ey, 0);
                                        }

                                        // other weapon types stop at the first enemy they hit
                                        switch (weaponType) {
                                            case 1:
                                                break enemyLoop;
                                            case 0:
                                            case 3:
                                                playerShots.removeElementAt(p);
                                                break enemyLoop;
                                            case 2:
                                                playerShots.removeElementAt(p);
                                                break enemyLoop;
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

            // The second pass over the enemies uses the list as the boss pass left it, so shots
            // spent or split above are not counted again.
            count = playerShots.size();
            for (int p = count - 1; p >= 0; p--) {
                int[] pr = (int[]) playerShots.elementAt(p);
                // The whole method returns here unless gameMode is 3, so no shot reaches the
                // entries in enemies then.
                if (gameMode != 3) {
                    return;
                }
                enemyHits:
                for (int e = enemies.size() - 1; e >= 0; e--) {
                    int[] en = (int[]) enemies.elementAt(e);
                    // Enemy boxes use a quarter of the image size as their half extents. For
                    // example, a 40 by 30 image gives 10 by 7.
                    if (boxesOverlap(pr[0], pr[1], pr[4], pr[5], en[1] >> 8, en[2] >> 8, en[8] >> 1, en[9] >> 1)) {

                        // en[12] loses powerLevel times shotDamage for the shot type, doubled
                        // under weapon type 2. The small explosion plays only if it survives.
                        en[12] -= (powerUp == 2 ? 2 * powerLevel : powerLevel) * shotDamage[weaponType];
                        if (en[12] > 0) {
                            addExplosion(pr[0], pr[1], 1);
                        }

                        // Weapon 1 only breaks out of the switch, so one such shot damages every
                        // enemy it overlaps in the same tick.
                        switch (weaponType) {
                            case 0:
                            case 3:
                                try {
                                    playerShots.removeElementAt(p);
                                } catch (Exception e2) {
                                }
                                break enemyHits;
                            case 1:
                                break;
                            case 2:
                                if (pr[4] > 10 && pr[5] > 10) {
                                    int ang = 45;
                                    for (int s = 0; s < 4; s++) {
                                        int vx = TrigMath.mulCos(10, ang) >> 8;
                                        int vy = TrigMath.mulSin(10, ang) >> 8;
                                        int[] sp = {pr[0], pr[1], vx, vy, 10, 10};
                                        playerShots.addElement(sp);
                                        ang += 90;
                                    }
                                }
                                playerShots.removeElementAt(p);
                                break enemyHits;
                            default:
                                break;
                        }

                    }
                }
            }
            return;
        }
    }

    private void drawShots(Graphics graphics) {
        // This resets any clip left by an earlier draw, such as the per-image clip set in
        // drawEnemies.
        graphics.setClip(0, 0, 240, 320);
        if (this.enemyBullets != null) {
            int count = this.enemyBullets.size();
            for (int index = 0; index < count; index++) {
                int[] shot = (int[]) this.enemyBullets.elementAt(index);
                // positions are kept in 8.8 fixed point
                int x = shot[0] >> 8;
                int y = shot[1] >> 8;
                // Only bullets whose centre is on screen are drawn.
                if (x >= 0 && x <= 240 && y >= 0 && y <= 320) {
                    // shot[7] flips between 0 and 1 on every paint, alternating the bullet's two
                    // frames.
                    shot[7] = 1 - shot[7];
                    this.renderer.drawPartsIndexed(graphics, this.images[4], this.shotModules, this.shotFrames, shot[6], 0, shot[7], x, y, 1);
                }
            }
        }
        // Player shots are drawn with the sprite for the current weaponType, not one stored in the
        // shot.
        if (this.playerShots != null) {
            int count = this.playerShots.size();
            for (int index = 0; index < count; index++) {
                int[] shot = (int[]) this.playerShots.elementAt(index);
                // Positions in playerShots are plain pixels, unlike enemyBullets, which are 8.8 fixed
                // point.
                if (shot[0] >= 0 && shot[0] <= 240 && shot[1] >= 0 && shot[1] <= 320) {
                    switch (this.weaponType) {
                        case 0:
                            this.drawWeaponSprite(graphics, shot[0], shot[1], 4);
                            break;
                        case 1:
                            // Weapon 1 shots stay invisible until they clear the ship, matching
                            // the point where they start growing.
                            if (shot[1] < this.fighter.posY - 14) {
                                this.drawWeaponSprite(graphics, shot[0], shot[1], shot[4]);
                            }
                            break;
                        case 2:
                            this.drawWeaponSprite(graphics, shot[0], shot[1], shot[4]);
                            break;
                        case 3:
                            // Weapon 3 passes the shot's x step so that drawWeaponSprite can pick
                            // the frame for its angle.
                            this.drawWeaponSprite(graphics, shot[0], shot[1], shot[2]);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Draws one player shot with the shot animation for weaponType. powerLevel picks the sub-list
     * for weapon 0 and the frame for weapon 1.
     */
    private void drawWeaponSprite(Graphics graphics, int x, int y, int direction) {
        switch (this.weaponType) {
            case 0:
                // powerLevel - 1 selects the power level. updateDrops caps powerLevel at
                // 3, and it must be at least 1 here or the index becomes -1.
                this.renderer.drawPartsIndexed(graphics, this.images[4], this.shotModules, this.shotFrames, 6, this.powerLevel - 1, 0, x, y, 1);
                return;
            case 1:
                // Weapon 1 uses shotFrames animation 8, frames 0 to 2, one per power level.
                this.renderer.drawPartsIndexed(graphics, this.images[4], this.shotModules, this.shotFrames, 8, 0, this.powerLevel - 1, x, y, 1);
                return;
            case 2:
                this.renderer.drawPartsIndexed(graphics, this.images[4], this.shotModules, this.shotFrames, 5, 0, 0, x, y, 1);
                return;
            case 3:
                // the spread shot picks its frame from the horizontal step of its angle
                if (direction == TrigMath.mulCos(12, 270) >> 8) {
                    this.renderer.drawPartsIndexed(graphics, this.images[4], this.shotModules, this.shotFrames, 7, 0, 0, x, y, 1);
                    return;
                }
                if (direction == TrigMath.mulCos(12, 245) >> 8) {
                    this.renderer.drawPartsIndexed(graphics, this.images[4], this.shotModules, this.shotFrames, 7, 0, 2, x, y, 1);
                    return;
                }
                if (direction == TrigMath.mulCos(12, 295) >> 8) {
                    this.renderer.drawPartsIndexed(graphics, this.images[4], this.shotModules, this.shotFrames, 7, 0, 1, x, y, 1);
                    return;
                }
                if (direction == TrigMath.mulCos(12, 225) >> 8) {
                    this.renderer.drawPartsIndexed(graphics, this.images[4], this.shotModules, this.shotFrames, 7, 0, 4, x, y, 1);
                    return;
                }
                if (direction == TrigMath.mulCos(12, 315) >> 8) {
                    this.renderer.drawPartsIndexed(graphics, this.images[4], this.shotModules, this.shotFrames, 7, 0, 3, x, y, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves each missile along its heading and removes it when it leaves the screen or hits the
     * fighter. While steering time remains, it turns it one step toward the fighter every 10
     * ticks.
     */
    private void updateMissiles() {
        if (this.missiles == null) {
            return;
        }
        for (int index = this.missiles.size() - 1; index >= 0; index--) {
            int[] missile = (int[]) this.missiles.elementAt(index);
            // missile[4] is the speed, missile[5] one of 12 headings 30 degrees apart
            int dx = TrigMath.mulCos(missile[4], missile[5] * 30);
            int dy = TrigMath.mulSin(missile[4], missile[5] * 30);
            // The position is kept in 8.8 fixed point, so dx and dy are added unshifted.
            missile[0] += dx;
            missile[1] += dy;
            int x = missile[0] >> 8;
            int y = missile[1] >> 8;
            // The off-screen margin is the missile's own width or height.
            if (x >= -missile[2] && x <= 240 + missile[2] && y >= -missile[3] && y <= 320 + missile[3]) {
                // The hit box uses half the missile's size as its half extents.
                if (boxesOverlap(x, y, missile[2] >> 1, missile[3] >> 1, this.fighter.posX, this.fighter.posY, this.fighter.offsetX, this.fighter.offsetY)) {
                    // A hit always removes the missile, but it deals 8 damage only while
                    // hurtTimer is 0 and powerUp is not 1. hurtTimer is set to 20 only if
                    // the player survives the hit.
                    if (this.hurtTimer == 0 && this.powerUp != 1) {
                        this.fighter.damage(8);
                        if (this.fighter.alive) {
                            this.hurtTimer = 20;
                        }
                    }
                    this.missiles.removeElementAt(index);
                } else if (--missile[6] >= 0 && --missile[7] <= 0) {
                    // homing: missile[6] counts the remaining steering time, missile[7] the delay to the next turn
                    missile[7] = 10;
                    // The target heading points from the missile toward the fighter: one of two
                    // headings per quadrant, or an axis heading when the two are level or in line.
                    // For example, a missile 50 px left of and 20 px above the fighter gets
                    // heading 1.
                    int relX = x - this.fighter.posX;
                    int relY = y - this.fighter.posY;
                    int target = missile[5];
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
                    // The box size follows the heading: 15 by 6 when horizontal, 6 by 15 when
                    // vertical, and 15 by 9 or 9 by 15 for the headings between.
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
                this.missiles.removeElementAt(index);
            }
        }
    }

    private void drawMissiles(Graphics graphics) {
        if (this.missiles == null) {
            return;
        }
        for (int index = this.missiles.size() - 1; index >= 0; index--) {
            int[] missile = (int[]) this.missiles.elementAt(index);
            // The missile's heading is also its frame, choosing one of the twelve missileFrames
            // entries.
            int x = missile[0] >> 8;
            int y = missile[1] >> 8;
            this.renderer.drawPartsIndexed(graphics, this.images[29], this.missileModules, this.missileFrames, 0, 0, missile[5], x, y, 1);
        }
    }

    /**
     * Animates the ring while there is charge. While the beam fires, every eighth tick it damages
     * the boss body or, if the beam misses the body, any gun it crosses, and it counts the beam
     * down.
     */
    private void updateRing() {
        if (this.beamCharge <= 0) {
            return;
        }
        // ringSize moves in steps of 2 and turns back once it goes above 12 or below 4.
        this.ringSize += this.ringStep;
        if (this.ringSize > 12) {
            this.ringStep = -2;
        } else if (this.ringSize < 4) {
            this.ringStep = 2;
        }
        // Beam damage lands only on ticks where beamCharge is a multiple of 8.
        if (this.beamFiring) {
            if (this.beamCharge % 8 == 0) {
                // The beam box here is the same one used against enemies: three pixels to each
                // side of the fighter's x, from y 0 to posY - 14.
                if (!boxesOverlap(this.fighter.posX, this.fighter.posY - 14 >> 1, 3, this.fighter.posY - 14 >> 1, this.boss.posX, this.boss.posY, this.boss.offsetX, this.boss.offsetY)) {
                    for (int part = 0; part < this.boss.guns.length; part++) {
                        if (boxesOverlap(this.fighter.posX, this.fighter.posY - 14 >> 1, 3, this.fighter.posY - 14 >> 1, this.boss.posX + this.boss.gunOffsets[0][this.boss.step][part << 1],
                                this.boss.posY + this.boss.gunOffsets[0][this.boss.step][(part << 1) + 1], 1, 1) && !this.boss.guns[part].dead) {
                            this.boss.guns[part].applyDamage(this.powerUp == 2 ? 6 : 3);
                            this.addExplosion(this.boss.posX + this.boss.gunOffsets[0][this.boss.step][part << 1], this.boss.posY + this.boss.gunOffsets[0][this.boss.step][(part << 1) + 1], 1);
                            if (this.boss.guns[part].dead) {
                                this.addTrail(this.boss.posX + this.boss.gunOffsets[0][this.boss.step][part << 1], this.boss.posY + this.boss.gunOffsets[0][this.boss.step][(part << 1) + 1], part);
                                this.addExplosion(this.boss.posX + this.boss.gunOffsets[0][this.boss.step][part << 1], this.boss.posY + this.boss.gunOffsets[0][this.boss.step][(part << 1) + 1], 0);
                            }
                        }
                    }
                } else {
                    // The body takes 5, or 10 under powerUp 2. The gun hits above deal 3 or 6.
                    this.boss.damage(this.powerUp == 2 ? 10 : 5);
                    this.addExplosion(this.fighter.posX, this.boss.posY, 1);
                }
            }
            // While beamFiring is set, beamCharge is the beam's remaining time. Otherwise
            // updateState charges it up to 100.
            if (--this.beamCharge <= 0) {
                this.beamFiring = false;
            }
        }
    }

    /**
     * Draws the charge ring and the beam, and only while the beam is firing.
     */
    private void drawRing(Graphics graphics) {
        if (this.beamCharge <= 0) {
            return;
        }
        int width = this.ringSize;
        int height = this.ringSize;
        // Charging alone draws nothing, even though beamCharge is above 0.
        if (this.beamFiring) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16777215);
            // A filled circle of diameter ringSize, centred just above the ship at posY - 14, with
            // three outlines each one pixel larger.
            graphics.fillArc(this.fighter.posX - width / 2 + 1, this.fighter.posY - 14 - height / 2, width, height, 0, 360);
            graphics.setColor(8314623);
            graphics.drawArc(this.fighter.posX - width / 2 - 1 + 1, this.fighter.posY - 14 - height / 2 - 1, width + 1, height + 1, 0, 360);
            graphics.setColor(5744086);
            graphics.drawArc(this.fighter.posX - width / 2 - 2 + 1, this.fighter.posY - 14 - height / 2 - 2, width + 3, height + 3, 0, 360);
            graphics.setColor(2261181);
            graphics.drawArc(this.fighter.posX - width / 2 - 3 + 1, this.fighter.posY - 14 - height / 2 - 3, width + 5, height + 5, 0, 360);
            // the beam runs from the top of the screen down to the player and jitters by one pixel
            graphics.setColor(16777215);
            // The beam stops 18 pixels above posY, just above the ring centred at posY - 14.
            // Adding beamCharge % 2 shifts all six one-pixel columns together.
            graphics.fillRect(this.fighter.posX - 1 + this.beamCharge % 2, 0, 1, this.fighter.posY - 18);
            graphics.fillRect(this.fighter.posX + this.beamCharge % 2, 0, 1, this.fighter.posY - 18);
            graphics.setColor(5744086);
            graphics.fillRect(this.fighter.posX - 2 + this.beamCharge % 2, 0, 1, this.fighter.posY - 18);
            graphics.fillRect(this.fighter.posX + 1 + this.beamCharge % 2, 0, 1, this.fighter.posY - 18);
            graphics.setColor(2261181);
            graphics.fillRect(this.fighter.posX - 3 + this.beamCharge % 2, 0, 1, this.fighter.posY - 18);
            graphics.fillRect(this.fighter.posX + 2 + this.beamCharge % 2, 0, 1, this.fighter.posY - 18);
            // Each paint sets the size back to 8 and flips the step, while updateRing adds that
            // step once per tick. The ring therefore alternates between 10 and 6 while firing.
            this.ringSize = 8;
            this.ringStep = -this.ringStep;
        }
    }

    /**
     * Queues an explosion with frame -1, so updateExplosions' first increment lands on frame 0.
     * explosions must already exist, which loadLevel ensures.
     */
    public final void addExplosion(int x, int y, int type) {
        int[] explosion = {x, y, type, -1};
        this.explosions.addElement(explosion);
    }

    private void updateExplosions() {
        if (this.explosions != null) {
            for (int index = this.explosions.size() - 1; index >= 0; index--) {
                int[] explosion = (int[]) this.explosions.elementAt(index);
                explosion[3]++;
                // An explosion lasts as many ticks as its type has frames: 6, 2, 8 or 3.
                if (explosion[3] >= this.explosionFrames[0][explosion[2]].length) {
                    this.explosions.removeElementAt(index);
                }
            }
        }
    }

    private void drawExplosions(Graphics graphics, Image[] frames) {
        if (this.explosions != null) {
            for (int index = this.explosions.size() - 1; index >= 0; index--) {
                int[] explosion = (int[]) this.explosions.elementAt(index);
                // An explosion drawn before its first update shows frame 0.
                if (explosion[3] < 0) {
                    explosion[3] = 0;
                }
                this.renderer.drawFramesIndexed(graphics, frames, this.explosionModules, this.explosionFrames, 0, explosion[2], explosion[3], explosion[0], explosion[1], 1);
            }
        }
    }

    /**
     * Creates a trail on gun part at frame 0. updateTrails keeps it attached to that gun.
     */
    private void addTrail(int x, int y, int part) {
        int[] trail = new int[4];
        trail[0] = x;
        trail[1] = y;
        trail[3] = part;
        this.trails.addElement(trail);
    }

    private void updateTrails() {
        if (this.trails != null) {
            int count = this.trails.size();
            for (int index = 0; index < count; index++) {
                int[] trail = (int[]) this.trails.elementAt(index);
                // The trail frame cycles through the three trail frames, one per tick.
                trail[2] = (trail[2] + 1) % this.trailFrames[0][0].length;
                // trails stay attached to the destroyed part of the boss
                trail[0] = this.boss.posX + this.boss.gunOffsets[0][this.boss.step][trail[3] << 1];
                trail[1] = this.boss.posY + this.boss.gunOffsets[0][this.boss.step][(trail[3] << 1) + 1];
            }
        }
    }

    private void drawTrails(Graphics graphics, Image[] frames) {
        if (this.trails != null) {
            int count = this.trails.size();
            for (int index = 0; index < count; index++) {
                int[] trail = (int[]) this.trails.elementAt(index);
                // Trails are drawn from images[8] with animation 0, sub-list 0, at the current
                // frame.
                this.renderer.drawFramesIndexed(graphics, frames, this.trailModules, this.trailFrames, 0, 0, trail[2], trail[0], trail[1], 1);
            }
        }
    }

    /**
     * Moves the fighter for the current play state. In states 1, 2, 3 and 5 it also runs the death
     * explosions, the super charge, screen clamping, the tilt step, the beam charge and the
     * power-up timer.
     */
    private void updateState() {
        switch (this.screenState) {
            case 0:
                this.fighter.step = 0;
                if (this.fighter.speedX != 0) {
                    this.fighter.posX += this.fighter.speedX;
                }
                if (this.fighter.speedY != 0) {
                    this.fighter.posY += this.fighter.speedY;
                }
                // The intro flies the fighter up at -8 until y 213, then lets it sink at 1 px per
                // tick.
                if (this.fighter.posY <= 213 && this.fighter.speedY < 0) {
                    this.fighter.speedY = 1;
                    return;
                }
                // Once the fighter has sunk to 15 px above its bottom limit, waves begin with the
                // looping main tune.
                if (this.fighter.posY >= 320 - this.fighter.offsetY - 15 && this.fighter.speedY > 0) {
                    this.fighter.speedY = 0;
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
                // A dead fighter does not move. Its counter ticks down, adding an explosion around
                // it whenever the value before the decrement is a multiple of 8.
                if (!this.fighter.alive) {
                    this.fighter.step = 0;
                    if (this.fighter.tickCounter-- % 8 == 0) {
                        int offsetX = TrigMath.randomInt(this.fighter.offsetX << 2);
                        int offsetY = TrigMath.randomInt(this.fighter.offsetY << 2);
                        this.addExplosion(this.fighter.posX - (this.fighter.offsetX << 1) + offsetX, this.fighter.posY - (this.fighter.offsetY << 1) + offsetY, 0);
                    }
                    return;
                }
                // superCharge rises one per tick, reaching 500, the amount key 0 spends, after 500
                // ticks.
                if (++this.superCharge > 1000) {
                    this.superCharge = 1000;
                }
                if (this.fighter.speedX != 0) {
                    this.fighter.posX += this.fighter.speedX;
                }
                if (this.fighter.speedY != 0) {
                    this.fighter.posY += this.fighter.speedY;
                }
                // The fighter is kept on screen by its half size on each side.
                if (this.fighter.posX - this.fighter.offsetX < 0) {
                    this.fighter.posX = this.fighter.offsetX;
                } else if (this.fighter.posX + this.fighter.offsetX > 240) {
                    this.fighter.posX = 240 - this.fighter.offsetX;
                }
                if (this.fighter.posY - this.fighter.offsetY < 0) {
                    this.fighter.posY = this.fighter.offsetY;
                } else if (this.fighter.posY + this.fighter.offsetY > 320) {
                    this.fighter.posY = 320 - this.fighter.offsetY;
                }
                // The fighter's step tilts it: 1 when moving left, 2 when moving right, and 0
                // otherwise.
                if (this.fighter.speedX < 0) {
                    this.fighter.step = 1;
                } else if (this.fighter.speedX > 0) {
                    this.fighter.step = 2;
                } else {
                    this.fighter.step = 0;
                }
                // Charging needs the beam to be off, and it stops at 100.
                if (!this.beamFiring && this.beamCharge < 100) {
                    this.beamCharge++;
                }
                // The temporary weapon falls back to type 0 once powerUpTimer counts below 0.
                if (this.powerUp != 0 && --this.powerUpTimer < 0) {
                    this.powerUp = 0;
                    return;
                }
                break;
            // The fly-out state moves the fighter with no clamping, so it can leave the top of the
            // screen.
            case 4:
                this.fighter.step = 0;
                if (this.fighter.speedX != 0) {
                    this.fighter.posX += this.fighter.speedX;
                }
                if (this.fighter.speedY != 0) {
                    this.fighter.posY += this.fighter.speedY;
                }
                break;
            default:
                break;
        }
    }

    private static int readInt(InputStream stream) {
        try {
            // Reads four bytes as a big-endian int. For example, 0, 0, 1, 44 gives 300. An
            // exception prints a message and yields 0.
            return 0 + (stream.read() << 24) + (stream.read() << 16) + (stream.read() << 8) + stream.read();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("读整数").append(ex).toString());
            return 0;
        }
    }

    private void drawEnemies(Graphics graphics) {
        if (this.enemies == null) {
            return;
        }
        for (int index = this.enemies.size() - 1; index >= 0; index--) {
            int[] enemy = (int[]) this.enemies.elementAt(index);
            // enemy[7] indexes images, and enemy[1] and enemy[2] are 8.8 fixed-point positions.
            int width = this.images[enemy[7]].getWidth();
            int height = this.images[enemy[7]].getHeight();
            int x = enemy[1] >> 8;
            int y = enemy[2] >> 8;
            // Each enemy is drawn centred and clipped to its own image bounds. That clip is left
            // set, which is why drawShots opens the clip again.
            graphics.setClip(x - (width >> 1), y - (height >> 1), width, height);
            graphics.drawImage(this.images[enemy[7]], x, y, 3);
        }
    }

    /**
     * Moves each drop, bouncing it off the screen edges, advances its animation counter, and
     * removes it with a power level gain when it touches the fighter.
     */
    private void updateDrops() {
        if (this.drops == null) {
            return;
        }
        for (int index = this.drops.size() - 1; index >= 0; index--) {
            int[] item = (int[]) this.drops.elementAt(index);
            if (item[3] != 0) {
                item[1] += item[3];
            }
            if (item[4] != 0) {
                item[2] += item[4];
            }
            // Horizontally the step reverses outside 0 to 240; vertically it is set to 2 above the
            // top and -2 below the bottom, so drops keep bouncing until they are picked up.
            if (item[1] < 0 || item[1] > 240) {
                item[3] = -item[3];
            }
            if (item[2] < 0) {
                item[4] = 2;
            } else if (item[2] > 320) {
                item[4] = -2;
            }
            // Types 0 to 2 animate over 15 ticks and types 3 to 5 over 9. Other types keep their
            // counter.
            if (item[0] < 3) {
                item[5] = (item[5] + 1) % 15;
            } else if (item[0] < 6) {
                item[5] = (item[5] + 1) % 9;
            }
            // Picking an item up raises powerLevel, which stops at 3, and removes the item.
            if (boxesOverlap(item[1], item[2], 10, 5, this.fighter.posX, this.fighter.posY, this.fighter.offsetX, this.fighter.offsetY)) {
                this.powerLevel++;
                if (this.powerLevel >= 3) {
                    this.powerLevel = 3;
                }
                this.drops.removeElementAt(index);
            }
        }
    }

    private void drawDrops(Graphics graphics) {
        if (this.drops == null) {
            return;
        }
        for (int index = this.drops.size() - 1; index >= 0; index--) {
            int[] item = (int[]) this.drops.elementAt(index);
            // The counter divided by 3 gives frames 0 to 4 for sheet 0 and 0 to 2 for sheet 1.
            // Types 6 and above are not drawn.
            if (item[0] < 3) {
                this.renderer.drawPartsIndexed(graphics, this.images[16], this.dropModules[0], this.dropFrames[0], 0, 0, item[5] / 3, item[1], item[2], 1);
            } else if (item[0] < 6) {
                this.renderer.drawPartsIndexed(graphics, this.images[16], this.dropModules[1], this.dropFrames[1], 0, 0, item[5] / 3, item[1], item[2], 1);
            }
        }
    }

    /**
     * Canvas whose handleKeyInput routes each newly pressed key by gameMode: 1 for the menu, where
     * menuScreen picks the sub-screen, 2 for level select, 3 for play with its pause menu, and 4 for
     * the shop.
     */
    private void handleKeyInput() {

        // 本帧新按下的键
        newKeys = ~lastHeldKeys & heldKeys;
        // The snapshot must be taken after newKeys is computed. Swapping these two lines would
        // turn the mask into ~heldKeys & heldKeys, which is always 0.
        lastHeldKeys = heldKeys;
        // Any new key, in any mode, sets dirty, which is what makes the shop redraw after cursor
        // moves and purchases.
        if (newKeys != 0) {
            dirty = true;
        }
        // Each branch handles only newKeys, except in play, where movement, items and firing read
        // the held flags and pressedKey.
        switch (gameMode) {
            case 1:
                switch (menuScreen) {
                	case 0:
                        switch (newKeys) {
                            // Left (or 4) moves up the menu and right (or 6) moves down, both
                            // wrapping around the six entries.
                            case -3:
                            case 52:
                                animating = true;
                                // menuIndex wraps within 0 to mainMenuItems.length-1. With an empty
                                // mainMenuItems, up leaves it at -1.
                                menuIndex--;
                                if (menuIndex < 0) {
                                    menuIndex = mainMenuItems.length - 1;
                                }
                                return;

                            case -4:
                            case 54:
                                animating = true;
                                menuIndex++;
                                if (menuIndex > mainMenuItems.length - 1) {
                                    menuIndex = 0;
                                }
                                return;

                            // Confirm acts on menuIndex: 0 opens difficulty, 1 sends a platform
                            // request and ends the game, 2 opens help, 3 opens sound, 4 opens
                            // about and 5 asks to quit.
                            case -5:
                            case -6:
                            case 53:
                                switch (menuIndex) {
                                	case 0:  // 开始
                                        setMenuScreen(9);
                                        return;

                                    // The quit dialog opens only when no dialog is already
                                    // showing.
                                    case 5:
                                        if (dialogType == 0) {
                                            dialogType = 1;
                                            return;
                                        }
                                        break;

                                    case 1: // 更多游戏
                                        try {
                                            midlet.platformRequest("http://games.example/go/more");
                                        } catch (Exception e) {
                                        }
                                        midlet.stopped = true;
                                        return;
                                        
                                    // helpLines is rebuilt from a text that marks line breaks with
                                    // '/', which wrapText turns into separate lines.
                                    case 2: // 游戏说明
                                        setMenuScreen(1);
                                        helpLines = null;
                                        helpLines = new Vector();
                                        helpLines = wrapText("[游戏简介]/  /"             
                                                			 + "·游戏内容：/"             
                                                			 + "这是一款射击类的游戏。在游戏中，玩家操纵自己的战机，将入侵的敌人打败。/"
                                                			 + "·关于道具：/"
                                                			 + "在游戏中，有一些必要的道具，玩家可以用来增强自己的能力。/"
                                                			 + "·任务失败条件：/"
                                                			 + "玩家的战机能量消耗完，被炸毁。/"
                                                			 + "·任务完成条件：/"
                                                			 + "击败守关的大型战斗机器。/"
                                                			 + " /[游戏操作]/  /"
                                                			 + "·移动操作：/"
                                                			 + "左右移动：导航左、右键，数字4、6键。/"
                                                			 + "向上：导航上键，数字2键。/"
                                                			 + "向下：导航下键，数字8键。/"
                                                			 + "·使用道具：/"
                                                			 + "数字键1、3、7键使用对应的道具。/"
                                                			 + "·游戏中菜单：/"
                                                			 + "使用右软键可以调出游戏中菜单。");
                                        return;

                                    case 3: // 声音设置
 									    setMenuScreen(2);
                                        return;

                                    case 4:
                                        setMenuScreen(8);
                                        return;

                                    case 9:
 									    setMenuScreen(3);
                                        return;
                                }
                                break;
                        }
                        
                        break;
                        
                    // On the help screen, up raises helpScroll by 10 up to 10 and down lowers it
                    // to the bound given by the line count.
                    case 1:
                        switch (newKeys) {
                            case -1:
                            case 50:
                                helpScroll += 10;
                                if (helpScroll > 10) {
                                    helpScroll = 10;
                                    return;
                                }

                                return;
                            case -2:
                            case 56:
                                helpScroll -= 10;
                                // helpScroll is kept between 290 - helpLines.size()*charWidth and 10.
                                // Example: 30 lines at charWidth 12 give a range of -70 to 10.
                                // When the text is shorter than 280 pixels, the lower bound
                                // exceeds 10, and a down press moves helpScroll up to that bound.
                                if (helpScroll + (helpLines.size() * charWidth) < 290) {
                                    helpScroll = 290 - (helpLines.size() * charWidth);
                                    return;
                                }

                                return;
                            case -7:
                                helpScroll = 10;
                                // Back resets helpScroll to 10, so the text reopens at its starting
                                // offset.
                                setMenuScreen(0);
                                break;
                        }
                        break;
                        
                    // Confirm on the sound screen prepares the menu tune again and then unmutes it
                    // if muted, or mutes it otherwise.
                    case 2:
                        switch (newKeys) {
                            case -5:
                            case -6:
                            case 53:
                                if (music.isMuted() == 1) {
                                    music.resourceName = "/menu.mid";
                                    music.prepare();
                                    music.unmute();
                                    return;
                                }
                                music.resourceName = "/menu.mid";
                                music.prepare();
                                music.mute();
                                return;
                            case -7:
                                hitCount = 0;
                                setMenuScreen(0);
                                break;
                        }
                        break;
                    case 8:
                    	switch (newKeys) {
                            case -7:
                                helpScroll = 10;
                                setMenuScreen(0);
                                break;
                        }
                        break;
                    // On the difficulty screen, left and right step the choice and start the
                    // selector animation.
                    case 9:
                    	switch (newKeys) {
                            case -3:
                            case 52:
                                animating = true;
                                // Adding 2 modulo 3 steps back by one: 0 to 2, 2 to 1, 1 to 0.
                                // difficulty stays in 0 to 2 as long as it starts non-negative.
                                difficulty = (difficulty + 2) % 3;
                                return;
                            case -4:
                            case 54:
                                animating = true;
                                difficulty = (difficulty + 1) % 3;
                                return;

                            case -5:
                            case -6:
                            case 53:
                            	// Confirm moves to mode 2 and raises reloadRequested, so the mode
                            	// switch is picked up.
                            	gameMode = 2;
                            	reloadRequested = true;
                                return;                                
                           
                            case -7:
                                hitCount = 0;
                                setMenuScreen(0);
                                break;
                        }
                        break;
                    // On menu screen 10, -6 sends the platform request and ends the game, and -7
                    // returns to the main menu.
                    case 10:
                    	switch (newKeys) {
                            case -6: // 更多
                                try {
                                    midlet.platformRequest("http://games.example/go/more");
                                } catch (Exception e) {
                                }
                                midlet.stopped = true;
                                return;
                        		
                            case -7:
                                helpScroll = 10;
                                setMenuScreen(0);
                                break;
                        }
                        break;
                }
                break;
                
            // On fighter select, left and right cycle through the four fighters, confirm goes to
            // the story page, and -7 returns to the menu.
            case 2: //选择关卡
            	switch (newKeys) {
                    case -3:
                    case 52:
                        fighterIndex--;
                        if (fighterIndex < 0) {
                            fighterIndex = 3;
                        }
                        // fighterIndex wraps within 0 to 3, and panelFrame follows as 2, 5, 8 or 11.
                        panelFrame = 2 + fighterIndex * 3;
                        return;

                    case -4:
                    case 54:
                        fighterIndex++;
                        if (fighterIndex > 3) {
                            fighterIndex = 0;
                        }
                        panelFrame = 2 + fighterIndex * 3;
                        return;

                    case -5:
                    case -6:
                    case 53:
                        // Confirm enters mode 101, while -7 returns to mode 1 and raises
                        // reloadRequested.
                        gameMode = 101;
                        return;
                	
                    case -7:
                    	gameMode = 1;
                    	reloadRequested = true;
                        break;
                }
                
                break;
                
            // During play, input goes either to the pause menu or to the ship, never to both in
            // the same tick.
            case 3:  // 游戏进行中
                if (paused) {
                	// Up either scrolls the help view or moves the cursor up, but never above row
                	// 0.
                	if (newKeys == -1 && !menuChosen) {
                		if (infoOpen) {
                            helpScroll += 10;
                            if (helpScroll > 10) {
                                helpScroll = 10;
                                return;
                            }
                            return;
                        }

                        if (pauseCursor > 0) {
                            pauseCursor--;
                            blinkStep = 0;
                        }
                	} else if (newKeys == -2 && !menuChosen) {
                		if (infoOpen) {
                            helpScroll -= 10;
                            if (helpScroll + (helpLines.size() * charWidth) < 290) {
                                helpScroll = 290 - (helpLines.size() * charWidth);
                                return;
                            }
                            return;
                        }

                        // pauseCursor stays within 0 to pauseMenuItems.length-2. With fewer than two
                        // help pages, down never moves it.
                        if (pauseCursor < pauseMenuItems.length - 2) {
                            pauseCursor++;
                            blinkStep = 0;
                        }
                	} else if (newKeys == -5 || newKeys == -6 || newKeys == 53) {
                    	menuChosen = true;

                        switch (pauseCursor) {
                            // Resuming clears paused and restarts the music unless it is muted.
                            case 0: // 继续游戏
                                paused = false;
            					if (!music.muted) {
            						music.resume();
            					}
                                break;
                            // Help opens once; a further confirm while it is showing does nothing.
                            case 1: // 游戏说明
                            	if (!infoOpen) {
                            		infoOpen = true;
                            		helpLines = null;
                                    helpLines = new Vector();
                                    helpLines = wrapText("[游戏简介]/  /"             
                                                			 + "·游戏内容：/"             
                                                			 + "这是一款射击类的游戏。在游戏中，玩家操纵自己的战机，将入侵的敌人打败。/"
                                                			 + "·关于道具：/"
                                                			 + "在游戏中，有一些必要的道具，玩家可以用来增强自己的能力。/"
                                                			 + "·任务失败条件：/"
                                                			 + "玩家的战机能量消耗完，被炸毁。/"
                                                			 + "·任务完成条件：/"
                                                			 + "击败守关的大型战斗机器。/"
                                                			 + " /[游戏操作]/  /"
                                                			 + "·移动操作：/"
                                                			 + "左右移动：导航左、右键，数字4、6键。/"
                                                			 + "向上：导航上键，数字2键。/"
                                                			 + "向下：导航下键，数字8键。/"
                                                			 + "·使用道具：/"
                                                			 + "数字键1、3、7键使用对应的道具。/"
                                                			 + "·游戏中菜单：/"
                                                			 + "使用右软键可以调出游戏中菜单。");
                            	}
                                break;
                            case 2: // 声音
                            	// The first confirm on this item only sets soundViewOpen. Only a
                            	// confirm made while it is already set toggles the mute state.
                            	if (!soundViewOpen) {
                                    soundViewOpen = true;
                                    break;
                                }
         						if (music.isMuted() == 1) {
         							music.unmute();
         							break;
         						}
         						music.mute();
                                break;
                            // Row 3 switches to the exit confirm with paused still set; keyPressed
                            // either returns to the menu or unpauses from there.
                            case 3:
                            	gameMode = 6;
                                break;
                            case 4: // 退出
                            	midlet.stopped = true;
                                break;
                        }

                        break;
                	} else if (newKeys == -7) {
     					if (infoOpen) {
     						infoOpen = false;
     					} else if (soundViewOpen) {
     						soundViewOpen = false;
     					}
     					paused = false;
     					if (!music.muted) {
     						music.resume();
     					}
     				}
                    // While paused, no other play input is handled this tick.
                    break;
                }

                // 右软键打开游戏中菜单
                if (newKeys == -6) {
                    paused = true;
                    animStep = 0;
                    blinkStep = 0;
                    pauseCursor = 0;
                    soundViewOpen = false;
                    infoOpen = false;
                    menuChosen = false;
                    break;
                }

                switch (screenState) {
                	case 0:
                		break;
                    case 1:
                    case 2:
                    case 3:
                        // A dead fighter takes no input, and the rest of the play input is
                        // skipped.
                        if (!fighter.alive) break;
                        
                        // Velocity is zeroed every frame, so releasing all keys stops the ship.
                        // The first two flags set vertical speed and the last two set horizontal
                        // speed. When both opposing flags are set, the later line wins: downHeld
                        // over upHeld, and rightHeld over leftHeld.
                        fighter.speedX = 0;
                        fighter.speedY = 0;
                        
                        if( upHeld ) fighter.speedY =-4;
                        if( downHeld ) fighter.speedY =4;
                        if( leftHeld ) fighter.speedX =-4;
                        if( rightHeld ) fighter.speedX =4;
                        // Diagonal movement scales both components by 3/4, so ±4 becomes ±3.
                        if( fighter.speedX!=0 && fighter.speedY!=0 ) {
                            fighter.speedX=fighter.speedX*3/4;
                            fighter.speedY=fighter.speedY*3/4;
                        }
                        
                        // 48+1, 48+3 and 48+7 are Canvas.KEY_NUM1, KEY_NUM3 and KEY_NUM7, each
                        // bound to one slot of itemSlots, where -1 means empty. Values 0 to 2 add
                        // 35, 70 or 105 health, capped at maxHealth, and value 2 sets health to
                        // maxHealth outright. Values 3, 4 and 5 select powerUp 2, 3 and 4 and
                        // set powerUpTimer to 100. The slot is emptied after use whatever it held,
                        // including values above 5 that match no branch.
                        if( pressedKey==48+1 ) {
                            if( itemSlots[0]!=-1 ) {
                                if( itemSlots[0]<3 ) {
                                    // Four crosses above the ship with delays 1, 2, 6 and 10, so
                                    // drawEffects shows them in turn.
                                    effects.addElement( new int[]{ 0, 0, 4, 6, 2, 1 });
                                    effects.addElement( new int[]{ 0, 8, 6, 6, 2, 2 });
                                    effects.addElement( new int[]{ 0, -8, 8, 6, 2, 6 });
                                    effects.addElement( new int[]{ 0, 0, 12, 6, 2, 10 });
                                    // Items 0, 1 and 2 heal 35, 70 and 105. For example, 80 health
                                    // plus 35 gives 115, which is capped at 100.
                                    fighter.health+=35*(1+itemSlots[0]);
                                    if( fighter.health>maxHealth ) fighter.health=maxHealth;
                                    if( itemSlots[0]==2 ) fighter.health=maxHealth;
                                } else {
                                    // Items 3, 4 and 5 give powerUp 2, 3 and 4 for 100 ticks.
                                    if( itemSlots[0]==3 ) { powerUp=2; powerUpTimer=100; }
                                    else if( itemSlots[0]==5 ) { powerUp=4; powerUpTimer=100; }
                                    else if( itemSlots[0]==4 ) { powerUp=3; powerUpTimer=100; }
                                }

                                itemSlots[0]=-1;
                            }
                        } else if( pressedKey==48+3 ) {
                            if( itemSlots[1]!=-1 ) {
                                if( itemSlots[1]<3 ) {
                                    effects.addElement( new int[]{ 0, 0, 4, 6, 2, 1 });
                                    effects.addElement( new int[]{ 0, 8, 6, 6, 2, 2 });
                                    effects.addElement( new int[]{ 0, -8, 8, 6, 2, 6 });
                                    effects.addElement( new int[]{ 0, 0, 12, 6, 2, 10 });
                                    fighter.health+=35*(1+itemSlots[1]);
                                    if( fighter.health>maxHealth ) fighter.health=maxHealth;
                                    if( itemSlots[1]==2 ) fighter.health=maxHealth;
                                } else {
                                    if( itemSlots[1]==3 ) { powerUp=2; powerUpTimer=100; }
                                    else if( itemSlots[1]==5 ) { powerUp=4; powerUpTimer=100; }
                                    else if( itemSlots[1]==4 ) { powerUp=3; powerUpTimer=100; }
                                }

                                itemSlots[1]=-1;
                            }
                        } else if( pressedKey==48+7 ) {
                            if( itemSlots[2]!=-1 ) {
                                if( itemSlots[2]<3 ) {
                                    effects.addElement( new int[]{ 0, 0, 4, 6, 2, 1 });
                                    effects.addElement( new int[]{ 0, 8, 6, 6, 2, 2 });
                                    effects.addElement( new int[]{ 0, -8, 8, 6, 2, 6 });
                                    effects.addElement( new int[]{ 0, 0, 12, 6, 2, 10 });
                                    fighter.health+=35*(1+itemSlots[2]);
                                    if( fighter.health>maxHealth ) fighter.health=maxHealth;
                                    if( itemSlots[2]==2 ) fighter.health=maxHealth;
                                } else {
                                    if( itemSlots[2]==3 ) { powerUp=2; powerUpTimer=100; }
                                    else if( itemSlots[2]==5 ) { powerUp=4; powerUpTimer=100; }
                                    else if( itemSlots[2]==4 ) { powerUp=3; powerUpTimer=100; }
                                }

                                itemSlots[2]=-1;
                            }
                        }
                        
                        // While autoFire is set, shots are fired automatically on every cooldown
                        // expiry. Otherwise a shot needs the fire key tested further down.
                        if( autoFire ) {
                            // 48 is Canvas.KEY_NUM0. With superCharge at 500 or more it trades
                            // 500 of it for powerUp 1, and with fewer it does nothing. In both cases
                            // no shot is fired this frame.
                            if( pressedKey==48 ) {
                                // Without 500 charge, pressing 0 does nothing, but it still blocks
                                // firing.
                                if( superCharge>=500 ) {
                                    powerUp=1;
                                    powerUpTimer=100;
                                    superCharge-=500;
                                }
                                break;
                            }
                            
                            // While the beam fires, no shots are fired.
                            if( beamFiring ) break;
                            
                            // The post-decrement means a cooldown of 2 fires once every 4 ticks:
                            // the tests see 2, 1, 0 and then -1, which passes.
                            if( fireCooldown--<0 ) {
                                switch( weaponType ) {
                                    case 0:
                                        // Each velocity component is the TrigMath result shifted
                                        // right 8 bits, which divides by 256 rounding toward
                                        // negative infinity. The centre shot uses angle 270, and
                                        // the side shots use 245/295 and 225/315, 25 and 45 either
                                        // side. The fifth element 2+(powerLevel<<2) gives 2,
                                        // 6, 10 and 14 for powerLevel 0 to 3.
                                        playerShots.addElement( new int[] { fighter.posX, fighter.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 2+(powerLevel<<2), 7});
                                        fireCooldown = 2;
                                        break;
                                    // Weapon 1 fires six shots in two columns, 10 px either side
                                    // of the ship at three heights, drifting outward by 1 px per
                                    // tick once they grow.
                                    case 1:
                                        playerShots.addElement( new int[] { fighter.posX-10, fighter.posY-14, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        playerShots.addElement( new int[] { fighter.posX+10, fighter.posY-14, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        playerShots.addElement( new int[] { fighter.posX-10, fighter.posY-6, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        playerShots.addElement( new int[] { fighter.posX+10, fighter.posY-6, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        playerShots.addElement( new int[] { fighter.posX-10, fighter.posY+2, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        playerShots.addElement( new int[] { fighter.posX+10, fighter.posY+2, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        fireCooldown = 8;
                                        break;

                                    case 2:
                                        // A powerLevel outside 1 to 3 fires nothing and leaves
                                        // fireCooldown below zero, so the test passes again next
                                        // frame.
                                        switch( powerLevel ) {
                                            // Level 3 fires three large shots in a triangle, level
                                            // 2 two shots side by side, and level 1 one shot, all
                                            // every 14 ticks.
                                            case 3:
                                                playerShots.addElement( new int[] { fighter.posX, fighter.posY-30, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                playerShots.addElement( new int[] { fighter.posX-10, fighter.posY-20, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                playerShots.addElement( new int[] { fighter.posX+10, fighter.posY-20, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                fireCooldown = 12;
                                                break;
                                            case 2:
                                                playerShots.addElement( new int[] { fighter.posX-5, fighter.posY-30, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                playerShots.addElement( new int[] { fighter.posX+5, fighter.posY-30, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                fireCooldown = 12;
                                                break;
                                            case 1:
                                                playerShots.addElement( new int[] { fighter.posX, fighter.posY-30, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                fireCooldown = 12;
                                                break;
                                        }
                                        break;

                                    // Weapon 3 fans out at 270 degrees and 25 and 45 degrees
                                    // either side, adding shots per level: 1, 3 and then 5, every
                                    // 6 ticks.
                                    case 3:
                                        switch( powerLevel ) {
                                            case 3:
                                                playerShots.addElement( new int[] { fighter.posX, fighter.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                                playerShots.addElement( new int[] { fighter.posX-5, fighter.posY-14, (TrigMath.mulCos( 12, 245 )>>8), (TrigMath.mulSin( 12, 245 )>>8), 6, 7 });
                                                playerShots.addElement( new int[] { fighter.posX+5, fighter.posY-14, (TrigMath.mulCos( 12, 295 )>>8), (TrigMath.mulSin( 12, 295 )>>8), 6, 7 });
                                                playerShots.addElement( new int[] { fighter.posX-8, fighter.posY-14, (TrigMath.mulCos( 12, 225 )>>8), (TrigMath.mulSin( 12, 225 )>>8), 6, 7 });
                                                playerShots.addElement( new int[] { fighter.posX+8, fighter.posY-14, (TrigMath.mulCos( 12, 315 )>>8), (TrigMath.mulSin( 12, 315 )>>8), 6, 7 });
                                                fireCooldown = 4;
                                                break;
                                            case 2:
                                                playerShots.addElement( new int[] { fighter.posX, fighter.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                                playerShots.addElement( new int[] { fighter.posX-5, fighter.posY-14, (TrigMath.mulCos( 12, 245 )>>8), (TrigMath.mulSin( 12, 245 )>>8), 6, 7 });
                                                playerShots.addElement( new int[] { fighter.posX+5, fighter.posY-14, (TrigMath.mulCos( 12, 295 )>>8), (TrigMath.mulSin( 12, 295 )>>8), 6, 7 });
                                                fireCooldown = 4;
                                                break;
                                            case 1:
                                                playerShots.addElement( new int[] { fighter.posX, fighter.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                                fireCooldown = 4;
                                                break;
                                        }
                                        break;
                                }
                            }
                            break;
                        }

                        // 未按开火键：计数满100后置位canShoot
                        if( pressedKey!=-5 && pressedKey!=53 ) {
                            // In the manual branch, while the fire key is not held, beamCharge
                            // climbs to 100, and the next tick without fire starts the beam.
                            // updateState also adds one per tick in these states.
                            if (!beamFiring) {
                            	if (beamCharge < 100) {
                                    beamCharge++;
                                    break;
                                }
                                beamFiring = true;
                            }
                            break;
                        }

                        if( beamFiring ) break;
                        // Pressing fire while the beam is off throws away any charge before
                        // shooting.
                        beamCharge = 0;

                        // Manual fire uses the same cooldown rule as the automatic branch.
                        if( fireCooldown--<0 ) {
                            switch( weaponType ) {
                                case 0:
                                    playerShots.addElement( new int[] { fighter.posX, fighter.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 2+(powerLevel<<2), 7});
                                    fireCooldown = 2;
                                    break;
                                case 1:
                                    playerShots.addElement( new int[] { fighter.posX-10, fighter.posY-14, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    playerShots.addElement( new int[] { fighter.posX+10, fighter.posY-14, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    playerShots.addElement( new int[] { fighter.posX-10, fighter.posY-6, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    playerShots.addElement( new int[] { fighter.posX+10, fighter.posY-6, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    playerShots.addElement( new int[] { fighter.posX-10, fighter.posY+2, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    playerShots.addElement( new int[] { fighter.posX+10, fighter.posY+2, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    fireCooldown = 8;
                                    break;

                                // Unlike the automatic branch, weapon 2 here fires a single shot
                                // with 20, 20, whatever powerLevel is.
                                case 2:
                                    playerShots.addElement( new int[] { fighter.posX, fighter.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 20, 20 });
                                    fireCooldown = 12;
                                    break;

                                case 3:
                                    switch( powerLevel ) {
                                        case 3:
                                            playerShots.addElement( new int[] { fighter.posX, fighter.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                            playerShots.addElement( new int[] { fighter.posX-5, fighter.posY-14, (TrigMath.mulCos( 12, 245 )>>8), (TrigMath.mulSin( 12, 245 )>>8), 6, 7 });
                                            playerShots.addElement( new int[] { fighter.posX+5, fighter.posY-14, (TrigMath.mulCos( 12, 295 )>>8), (TrigMath.mulSin( 12, 295 )>>8), 6, 7 });
                                            playerShots.addElement( new int[] { fighter.posX-8, fighter.posY-14, (TrigMath.mulCos( 12, 225 )>>8), (TrigMath.mulSin( 12, 225 )>>8), 6, 7 });
                                            playerShots.addElement( new int[] { fighter.posX+8, fighter.posY-14, (TrigMath.mulCos( 12, 315 )>>8), (TrigMath.mulSin( 12, 315 )>>8), 6, 7 });
                                            fireCooldown = 4;
                                            break;
                                        case 2:
                                            playerShots.addElement( new int[] { fighter.posX, fighter.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                            playerShots.addElement( new int[] { fighter.posX-5, fighter.posY-14, (TrigMath.mulCos( 12, 245 )>>8), (TrigMath.mulSin( 12, 245 )>>8), 6, 7 });
                                            playerShots.addElement( new int[] { fighter.posX+5, fighter.posY-14, (TrigMath.mulCos( 12, 295 )>>8), (TrigMath.mulSin( 12, 295 )>>8), 6, 7 });
                                            fireCooldown = 4;
                                            break;
                                        case 1:
                                            playerShots.addElement( new int[] { fighter.posX, fighter.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                            fireCooldown = 4;
                                            break;
                                    }
                                    break;
                            }
                        }
                        break;
                        
                    default:
                        break;
                }

                break;
            case 4:  // 商店

                // In the shop, up and down move the cursor, confirm tries to buy, and -7 leaves.
                switch (newKeys) {
                    case -1:
                    case 50:
                        // While shopMessage is 4, navigation and purchase input are ignored. Only -7
                        // switches into that state, setting shopMessageTime to 5.
                        if (shopMessage != 4) {
                            shopCursor--;
                            if (shopCursor < 0) {
                                shopCursor = 0;
                            }

                            return;
                        }
                        break;

                    case -2:
                    case 56:
                        if (shopMessage != 4) {
                            shopCursor++;
                            // The cursor is clamped to 0 to 5 without wrapping, so shopItemPrices must hold
                            // at least six entries.
                            if (shopCursor > 5) {
                                shopCursor = 5;
                            }

                            return;
                        }
                        break;

                    case -5:
                    case -6:
                    case 53:
                        if (shopMessage != 4) {
                            if (coins >= shopItemPrices[shopCursor]) {
                            	// gotSlot stays 1 when every slot is full, and then no coins are
                            	// taken.
                            	int gotSlot = 1;
                                // The first empty slot among itemSlots[0..2] is used, via index
                                // i-1, and coins is reduced only when a slot is found. The
                                // outcome goes into shopMessage: 1 means bought, 2 means no free
                                // slot with coins unchanged, and 3 means not enough coins. Each
                                // outcome sets shopMessageTime to 40.
                                for (int i = 1; i < 4; i++) {
                                    if (itemSlots[i - 1] == -1) {
                                        itemSlots[i - 1] = shopCursor;
                                        coins -= shopItemPrices[shopCursor];
                                        gotSlot = 0;
                                        break;
                                    }
                                }
                                // Both purchase outcomes show their message for 40 ticks before
                                // tick replaces it with message 5.
                                if (gotSlot == 1) {
                                    shopMessage = 2;
                                    shopMessageTime = 40;
                                } else {
                                    shopMessage = 1;
                                    shopMessageTime = 40;
                                }
                            } else {
                                // Not having enough coins shows message 3, and the cursor and
                                // slots stay as they were.
                                shopMessage = 3;
                                shopMessageTime = 40;
                                return;
                            }
                            
                            return;
                        }
                        break;
                        
                    // Leaving sets message 4 with 5 ticks, and tick moves to the next level when
                    // that runs out six ticks later.
                    case -7:
                        if (shopMessage != 4) {
                            shopMessage = 4;
                            shopMessageTime = 5;
                            return;
                        }
                        break;
                }
                
                break;
        }
    }
    
    /**
     * Tests two boxes given as centres with half widths and half heights. They overlap unless the
     * gap on some axis is strictly greater than the sum of the halves, so boxes that just touch
     * count as overlapping.
     */
    private static boolean boxesOverlap(
            int x1,
            int y1,
            int hw1,
            int hh1,
            int x2,
            int y2,
            int hw2,
            int hh2) {
        // Example: centres 10 apart with half widths 4 and 6 give 10 > 10, which is false, so x
        // still overlaps.
        if (TrigMath.abs(x1 - x2) > (hw1 + hw2)) {
            return false;
        }

        if (TrigMath.abs(y1 - y2) > (hh1 + hh2)) {
            return false;
        }
        return true; //碰撞发生true
    }

}
