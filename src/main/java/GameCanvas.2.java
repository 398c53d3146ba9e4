import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Full-screen MIDP canvas that holds the sprite tables, the screen and menu state, the object
 * lists and the shop data. The constructor only fills tables and defaults, then hands off to
 * initialize().
 */
public final class GameCanvas extends Canvas {

  // module tables: {image, x, y, width, height[, transform]}
  private int[][] modules27x28;

  private int[][] modules26x29;

  private int[][] modules21x32;

  private int[][] modules20x28;

  private int[][][][] smallSpriteFrames;

  private int[][] modules78x81;

  private int[][][][] frames78x81;

  private int[][][] points78x81;

  private int[][] modules74x93;

  private int[][][][] frames74x93;

  private int[][][] points74x93;

  private int[][] modules80x175;

  private int[][][][] frames80x175;

  private int[][][] points80x175;

  private int[][] modules81x179;

  public final int[][][][] frames81x179;

  private int[][][] points81x179;

  private Main midlet;

  private int screen;

  private int screenStep;

  private boolean started;

  private boolean firstFrame;

  private boolean firstUpdate;

  private CanvasWorker worker;

  private MusicPlayer music;

  public GameModel model;

  public GameState state;

  private Image backgroundImage;

  private Image foregroundImage;

  private Image[] levelImages;

  public int frameDelay;

  public Vector actorList;

  public Vector projectileList;

  private Vector itemList;

  private Vector explosionList;

  private Vector messageList;

  private Vector pendingList;

  private Image overlayImage;

  private String[][] levelImagePaths;

  private String[] menuImagePaths;

  private Image menuImage;

  private int menuStep;

  private String[] shopImagePaths;

  private boolean shopLoaded;

  private int shopCursor;

  private int[][] levelModules;

  private int[][][] levelFrames;

  private Font font;

  private int charWidth;

  private int textOffsetX;

  private int textOffsetY;

  private boolean textScrolling;

  private int cursorX;

  private int cursorY;

  private boolean upPressed;

  private boolean downPressed;

  private boolean leftPressed;

  private boolean rightPressed;

  private int[][] touchPoints;

  private byte logoStep;

  private String[] logoPaths;

  private int logoIndex;

  private String[] endingImagePaths;

  private int endingScroll;

  private int charsPerLine;

  private int lineSpacing;

  private Vector endingLines;

  private int endingLine;

  private int endingTimer;

  private int endingStep;

  private boolean endingDone;

  private int[][][] panelFrames;

  private int panelIndex;

  private Image titleImage;

  private Image startImage;

  private Image aboutImage;

  private Image helpImage;

  private byte menuMode;

  private Image selectImage;

  private String[] mainMenuItems;

  private String[] musicOptionItems;

  private String[][] softKeyLabels;

  private int menuIndex;

  private int menuOffset;

  private StringBuffer textBuffer;

  private boolean musicEnabled;

  private String[] selectImagePaths;

  private int[][] selectModules;

  private int[][][] selectFrames;

  private int[][] cardPositions;

  private int[] titlePosition;

  private int[] headerPosition;

  private int[][] optionPositions;

  private int[][] softKeyPositions;

  private int selectedCard;

  private int selectedStage;

  private Image shopImage;

  private String[] shopItemNames;

  private String[] shopItemDescriptions;

  private int[] shopItemPrices;

  private int shopIndex;

  private int shopMessageIndex;

  private int shopMessageTime;

  private int coins;

  private int score;

  private int hitCount;

  private int killCount;

  private int[][] hitBoxes;

  private int health;

  private int maxHealth;

  private boolean attackBoost;

  private boolean moneyBoost;

  private int attackBoostTimer;

  private int moneyBoostTimer;

  private int slowTimer;

  private int[] pauseItemY;

  private boolean pauseShown;

  private String[] pauseMenuItems;

  private int[][] hudIconModules;

  private int[][][][] hudIconFrames;

  private int[] weaponStats;

  private int[][] bulletModules;

  private int[][][][] bulletFrames;

  public Vector dropList;

  private boolean bossActive;

  private int spawnInterval;

  private int spawnStep;

  private int spawnTimer;

  public boolean finished;

  private int fireInterval;

  private int fireStep;

  private int fireTimer;

  private int[][] effectModules;

  private int[][][][] effectFrames;

  private int[][] sparkModules;

  private int[][][][] sparkFrames;

  private int[][] shotPatterns;

  private int energy;

  private int maxEnergy;

  private int bossHealth;

  private int bossPhase;

  private int[] inventorySlots;

  private int inventoryCursor;

  private int stageProgress;

  private int waveIndex;

  private int currentStage;

  private int difficulty;

  private int difficultyCursor;

  private boolean showTips;

  private boolean levelCleared;

  private boolean levelFailed;

  private Image difficultyImage;

  private int[] difficultySpeeds;

  private int digitOffset;

  private int digitTimer;

  private int[][][] digitModules;

  private int[][][][][] digitFrames;

  private Vector storyLines;

  /**
   * Order matters here: every table and default is assigned first, then full-screen mode, then the
   * worker, state and music, and initialize() runs last.
   */
  public GameCanvas(Main midlet) {
    modules27x28 = new int[][] { { 0, 27, 0, 27, 28 }, { 0, 0, 0, 26, 28 }, { 0, 0, 0, 26, 28, 4 },
        { 0, 27, 28, 27, 28 }, { 0, 0, 28, 26, 28 }, { 0, 0, 28, 26, 28, 4 } };
    modules26x29 = new int[][] { { 0, 26, 0, 26, 29 }, { 0, 0, 0, 25, 29 }, { 0, 0, 0, 25, 29, 4 },
        { 0, 26, 29, 26, 29 }, { 0, 0, 29, 25, 29 }, { 0, 0, 29, 25, 29, 4 } };
    modules21x32 = new int[][] { { 0, 22, 0, 21, 32 }, { 0, 0, 0, 21, 32 }, { 0, 0, 0, 21, 32, 4 },
        { 0, 22, 32, 21, 32 }, { 0, 0, 32, 21, 32 }, { 0, 0, 32, 21, 32, 4 } };
    modules20x28 = new int[][] { { 0, 21, 0, 23, 28 }, { 0, 0, 0, 20, 28 }, { 0, 0, 0, 20, 28, 4 },
        { 0, 21, 28, 23, 28 }, { 0, 0, 28, 20, 28 }, { 0, 0, 28, 20, 28, 4 } };
    // These frames use module indices 0–5, and each of the four small module tables above has
    // exactly six entries. In each table, entries 2 and 5 are entries 1 and 4 with transform 4.
    smallSpriteFrames = new int[][][][] { { { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 } },
        { { 3, 0, 0 }, { 4, 0, 0 }, { 5, 0, 0 } } } };
    modules78x81 = new int[][] { { 0, 0, 0, 78, 81 }, { 0, 0, 0, 78, 81, 4 }, { 1, 0, 0, 78, 81 },
        { 1, 0, 0, 78, 81, 4 } };
    // Frames are flat lists of {module, dx, dy} triples, so each length stays a multiple of three
    // and each module index must exist in the matching module table. Frame 0 draws module 0 at dx
    // -39 and its transform-4 copy, module 1, at dx 39.
    frames78x81 = new int[][][][] { { { { 0, -39, -1, 1, 39, -1 } }, { { 2, -39, -1, 3, 39, -1 } } } };
    // The values read as x,y pairs and are mirror-symmetric: every point has a partner with the
    // same y and negated x, e.g. (-63, 3) and (63, 3).
    points78x81 = new int[][][] { { { -63, 3, -42, 4, -16, -9, 63, 3, 42, 4, 16, -9 } } };
    modules74x93 = new int[][] { { 0, 0, 0, 74, 93 }, { 0, 0, 0, 74, 93, 4 }, { 1, 0, 0, 74, 93 },
        { 1, 0, 0, 74, 93, 4 } };
    frames74x93 = new int[][][][] { { { { 0, 37, 0, 1, -37, 0 } }, { { 2, 37, 0, 3, -37, 0 } } } };
    // Ten values make five pairs: (0, 19) on the centre line, then (39, 27) with (-39, 27) and
    // (39, -38) with (-39, -38).
    points74x93 = new int[][][] { { { 0, 19, 39, 27, -39, 27, 39, -38, -39, -38 } } };
    // Modules 0 and 1 come from image 1 at 80x175, starting one pixel in. Modules 2 and 3 come
    // from image 0 at 81x180, so the two frames below differ in size.
    modules80x175 = new int[][] { { 1, 1, 0, 80, 175 }, { 1, 1, 0, 80, 175, 4 }, { 0, 0, 0, 81, 180 },
        { 0, 0, 0, 81, 180, 4 } };
    frames80x175 = new int[][][][] { { { { 0, -41, -1, 1, 39, -1 } }, { { 2, -41, 0, 3, 40, 0 } } } };
    points80x175 = new int[][][] { { { -47, -35, 47, -35, -27, 8, 27, 8, -33, 78, 33, 78 } } };
    // Two entries, and frames81x179 draws both: module 0 at dx -41 and module 1 at dx 40.
    modules81x179 = new int[][] { { 0, 0, 0, 81, 179 }, { 0, 0, 0, 81, 179, 4 } };
    frames81x179 = new int[][][][] { { { { 0, -41, -1, 1, 40, -1 } } } };
    points81x179 = new int[][][] { { { -40, -33, 40, -33, -24, -8, 24, -8, -40, 8, 40, 8, -24, 32, 24, 32, -40,
        51, 40, 51, -24, 73, 24, 73 } } };
    screenStep = 0;
    started = false;
    firstFrame = true;
    firstUpdate = true;
    backgroundImage = null;
    foregroundImage = null;
    levelImages = null;
    frameDelay = 50;
    actorList = null;
    projectileList = null;
    itemList = null;
    explosionList = null;
    messageList = null;
    pendingList = null;
    overlayImage = null;
    // There is one row for each stage index 0–7, and rows 4–7 repeat rows 0–3 exactly. Every row
    // has 20 entries in the same column order. Only columns 10–15 differ between rows.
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
    menuImage = null;
    menuStep = 0;
    shopImagePaths = new String[] { "/shop.png", "/UI_d.png", "/sa1_20x.png", "/sa1_10x.png" };
    shopLoaded = false;
    shopCursor = 0;
    // There are 59 modules, indices 0–58, and 58 is the highest index levelFrames uses. Entries
    // 0–16 read image 1; the rest read image 0.
    levelModules = new int[][] {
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
    // Group 4 uses modules 34–38, which all end at sheet row 130 (50+80, 62+68, 77+53, 96+34,
    // 113+17), so they are one strip cut at shrinking heights. Group 5 uses modules 39–42, which
    // all start at row 0. Group 9 has ten frames: frame n draws module 49+n, an 8x10 cell at sheet
    // x 18+8n.
    levelFrames = new int[][][] {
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
    // Font.getFont(0, 0, 8) is FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL. A different size changes
    // charWidth and with it charsPerLine.
    font = Font.getFont(0, 0, 8);
    // The cell width is the measured width of the one-character sample string plus 2 pixels of
    // gap. stringWidth never returns a negative, so this is at least 2 and the division for
    // charsPerLine cannot divide by zero.
    charWidth = font.stringWidth("\u7684") + 2;
    font.getHeight();
    textOffsetX = 0;
    textOffsetY = 0;
    textScrolling = false;
    cursorX = 0;
    cursorY = 0;
    upPressed = false;
    downPressed = false;
    leftPressed = false;
    rightPressed = false;
    touchPoints = new int[3][2];
    logoStep = 0;
    logoPaths = new String[] { "/logo/l1.png", "/logo/l2.png", "/logo/l3.png", "/logo/l4.png", "/logo/l5.png",
        "/logo/l6.png", "/logo/l7.png" };
    logoIndex = 0;
    endingImagePaths = new String[] { "/ending.png", "/ending.png", "/end_content.png" };
    endingScroll = 400;
    // This is integer division over a 210-pixel line, minus one character of slack. With charWidth
    // 14 it gives 210/14 - 1 = 14 characters. It reads charWidth, so it must stay below the line
    // that sets it.
    charsPerLine = 210 / charWidth - 1;
    lineSpacing = 10;
    endingLines = null;
    endingLine = 0;
    endingTimer = 0;
    endingStep = 0;
    endingDone = false;
    // panelFrames uses module indices 0–32, which matches the 33 entries here.
    int[][] panelModules = {
        { 5, 0, 0, 31, 3 }, { 5, 0, 3, 20, 4 }, { 5, 0, 3, 11, 4 }, { 5, 5, 3, 15, 4 }, { 5, 11, 3, 9, 4 },
        { 5, 0, 3, 6, 4 }, { 5, 13, 3, 7, 4 }, { 5, 31, 0, 14, 9 }, { 5, 45, 0, 14, 9 }, { 5, 0, 111, 81, 33 },
        { 5, 0, 9, 18, 17 }, { 5, 18, 9, 18, 17 }, { 5, 36, 9, 18, 17 }, { 5, 54, 9, 18, 17 },
        { 5, 0, 43, 18, 17 }, { 5, 18, 43, 18, 17 }, { 5, 36, 43, 18, 17 }, { 5, 54, 43, 18, 17 },
        { 5, 0, 60, 18, 17 }, { 5, 18, 60, 18, 17 }, { 5, 36, 60, 18, 17 }, { 5, 54, 60, 18, 17 },
        { 5, 0, 26, 18, 17 }, { 5, 18, 26, 18, 17 }, { 5, 36, 26, 18, 17 }, { 5, 54, 26, 18, 17 },
        { 5, 0, 94, 18, 17 }, { 5, 18, 94, 18, 17 }, { 5, 36, 94, 18, 17 }, { 5, 54, 94, 18, 17 },
        { 5, 0, 157, 30, 12 }, { 5, 0, 145, 103, 12 }, { 5, 30, 157, 54, 18 } };
    // In group 2, frame n keeps module 9 at (-1, 0) and adds cells 10+4n through 13+4n at x -32,
    // -11, 10 and 31. For n = 4 that is modules 26–29.
    panelFrames = new int[][][] {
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
    panelIndex = 0;
    titleImage = null;
    startImage = null;
    aboutImage = null;
    helpImage = null;
    menuMode = 0;
    selectImage = null;
    mainMenuItems = new String[] { "\u5f00\u59cb\u6e38\u620f", "\u5e2e\u52a9\u8bf4\u660e",
        "\u66f4\u591a\u6e38\u620f", "\u6e38\u620f\u9009\u9879", "\u5173\u4e8e\u6e38\u620f",
        "\u9000\u51fa\u6e38\u620f" };
    musicOptionItems = new String[] { "\u97f3\u4e50\u6548\u679c\uff1a\u5f00",
        "\u97f3\u4e50\u6548\u679c\uff1a\u5173" };
    // There are eleven rows of two labels each, the same count as the two entries in
    // softKeyPositions.
    softKeyLabels = new String[][] { { "", "" }, { "", "\u8fd4\u56de" }, { "\u66f4\u6539", "\u8fd4\u56de" },
        { "\u786e\u5b9a", "\u8fd4\u56de" }, { "\u786e\u5b9a", "\u8fd4\u56de" }, { "", "\u8fd4\u56de" },
        { "\u786e\u5b9a", "\u8fd4\u56de" }, { "\u786e\u5b9a", "\u8fd4\u56de" }, { "", "\u8fd4\u56de" },
        { "\u786e\u5b9a", "\u8fd4\u56de" }, { "", "" } };
    menuIndex = 0;
    menuOffset = 0;
    textBuffer = new StringBuffer();
    musicEnabled = true;
    selectImagePaths = new String[] { "/select.png", "/D1.png", "/UI_z.png" };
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
    // Group 0 runs in threes. For k = 0..3, frames 3k and 3k+1 end with module 9, 11, 12 or 13.
    // Frame 3k+2 replaces module 7 with module 10 at (0, -1) and drops that last triple.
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
    // Four card slots sit on one row at y 102, with x gaps of 50, 52 and 50.
    cardPositions = new int[][] { { 44, 102 }, { 94, 102 }, { 146, 102 }, { 196, 102 } };
    titlePosition = new int[] { 60, 228 };
    headerPosition = new int[] { 120, 36 };
    // Three option rows share x 190, and y steps by 27: 190, 217, 244.
    optionPositions = new int[][] { { 190, 190 }, { 190, 217 }, { 190, 244 } };
    softKeyPositions = new int[][] { { 21, 303 }, { 218, 303 } };
    int[][] cardModules = { { 0, 0, 0, 86, 100 }, { 0, 86, 0, 86, 100 }, { 0, 172, 0, 86, 100 },
        { 0, 258, 0, 86, 100 } };
    int[][] iconModules = { { 0, 0, 0, 18, 18 }, { 0, 18, 0, 18, 18 }, { 0, 36, 0, 18, 18 },
        { 0, 54, 0, 18, 18 } };
    int[][][][] iconFrames = { { { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 }, { 3, 0, 0 } } } };
    selectedCard = 0;
    selectedStage = 0;
    shopImage = null;
    shopItemNames = new String[] { "\u7d27\u6025\u62a2\u4fee", "\u6218\u573a\u4fee\u7406",
        "\u673a\u4f53\u66f4\u65b0", "\u72c2\u66b4\u5c04\u51fb", "\u8d85\u7ea7\u5bcc\u8c6a",
        "\u673a\u52a8\u56de\u907f" };
    shopItemDescriptions = new String[] { "\u56de\u590d\u6700\u5927\u4f53\u529b\u503c\u768430%-",
        "\u56de\u590d\u6700\u5927\u4f53\u529b\u503c\u768460%-",
        "\u4f53\u529b\u7acb\u5373\u56de\u590d\u4e3a\u6ee1\u503c-",
        "\u673a\u4f53\u653b\u51fb\u529b\u63d0\u9ad8\uff0c\u6301\u7eed3\u79d2-",
        "\u6301\u7eed5\u79d2\u5185\uff0c\u83b7\u5f97\u91d1\u94b1\u52a0\u500d-",
        "\u51cf\u6162\u5c4f\u5e55\u4e2d\u70ae\u5f39\u7684\u901f\u5ea6-" };
    // shopItemNames, shopItemDescriptions and shopItemPrices are parallel six-entry arrays. Item i
    // costs shopItemPrices[i]; for example, index 3 costs 700.
    shopItemPrices = new int[] { 100, 200, 400, 700, 700, 800 };
    String[] shopMessages = { "\u6b22\u8fce\u5149\u4e34\uff0c\u60a8\u9700\u8981\u70b9\u4ec0\u4e48?",
        "\u8d2d\u4e70\u6210\u529f\uff01",
        "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u7269\u54c1\u680f\u5df2\u6ee1\uff01",
        "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u94b1\u4e0d\u591f\uff01",
        "\u611f\u8c22\u60a8\u7684\u60e0\u987e\uff0c\u518d\u89c1\uff01",
        "\u65b9\u5411\u952e\u79fb\u52a8\u5149\u6807\uff0c\u786e\u5b9a\u952e\u8d2d\u4e70\uff01\u53f3\u8f6f\u952e\u79bb\u5f00" };
    shopIndex = 0;
    shopMessageIndex = 0;
    shopMessageTime = 40;
    coins = 0;
    score = 0;
    hitCount = 0;
    killCount = 0;
    hitBoxes = null;
    health = 100;
    maxHealth = 100;
    attackBoost = false;
    moneyBoost = false;
    attackBoostTimer = 0;
    moneyBoostTimer = 0;
    slowTimer = 0;
    // There are five y positions, index for index with the five pauseMenuItems. The gaps run 23,
    // 24, 24, 24.
    pauseItemY = new int[] { 106, 129, 153, 177, 201 };
    pauseShown = false;
    pauseMenuItems = new String[] { "\u8fd4\u56de\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3 ", "",
        "\u56de\u4e3b\u83dc\u5355" };
    // There are 21 modules, indices 0–20, which covers every index hudIconFrames draws.
    hudIconModules = new int[][] {
        { 0, 29, 21, 6, 6 }, { 0, 35, 21, 6, 6 }, { 0, 29, 27, 6, 6 }, { 0, 35, 27, 6, 6 }, { 0, 0, 0, 7, 7 },
        { 0, 7, 1, 5, 5 }, { 0, 29, 33, 9, 9 }, { 0, 38, 33, 9, 9 }, { 0, 29, 42, 9, 9 }, { 0, 38, 42, 9, 9 },
        { 0, 101, 0, 7, 67 }, { 0, 0, 7, 4, 21 }, { 0, 5, 7, 3, 24 }, { 0, 9, 7, 4, 21 }, { 0, 66, 52, 6, 12 },
        { 0, 66, 41, 9, 11 }, { 0, 18, 33, 9, 11 }, { 0, 66, 31, 10, 10 }, { 0, 18, 44, 10, 10 },
        { 0, 50, 0, 3, 26 }, { 0, 47, 0, 3, 22 } };
    // Group 6 grows from three to six to nine triples across its three frames, all built from
    // modules 11–13.
    hudIconFrames = new int[][][][] {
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
    weaponStats = new int[] { 2, 1, 6, 2 };
    int[] purplePalette = { 9660888, 16776960, 16741120 };
    int[] bluePalette = { 2261181, 16776960, 16741120 };
    bulletModules = new int[][] {
        { 0, 0, 0, 6, 15, 1 }, { 0, 15, 3, 15, 9, 4 }, { 0, 6, 0, 9, 15, 4 }, { 0, 0, 0, 6, 15 },
        { 0, 6, 0, 9, 15 }, { 0, 15, 3, 15, 9 }, { 0, 0, 0, 6, 15, 3 }, { 0, 15, 3, 15, 9, 5 },
        { 0, 6, 0, 9, 15, 5 }, { 0, 0, 0, 6, 15, 5 }, { 0, 6, 0, 9, 15, 2 }, { 0, 15, 3, 15, 9, 2 } };
    bulletFrames = new int[][][][] { { { { 0, -4, 4 }, { 1, -1, 0 }, { 2, -1, 0 }, { 3, 0, 0 }, { 4, 0, 0 },
        { 5, 0, 0 }, { 6, -5, 4 }, { 7, -1, 0 }, { 8, -1, 0 }, { 9, 0, 0 }, { 10, -1, 0 }, { 11, -1, 0 } } } };
    dropList = null;
    bossActive = false;
    spawnInterval = 5;
    spawnStep = 2;
    spawnTimer = 0;
    finished = false;
    fireInterval = 5;
    fireStep = 2;
    fireTimer = 0;
    effectModules = new int[][] {
        { 0, 93, 0, 32, 37 }, { 0, 45, 0, 48, 48 }, { 0, 1, 0, 44, 46 }, { 0, 0, 46, 48, 48 },
        { 0, 48, 47, 48, 49 }, { 0, 96, 48, 47, 43 }, { 0, 144, 0, 26, 26 }, { 0, 143, 26, 29, 30 },
        { 2, 0, 0, 80, 80 }, { 0, 48, 48, 48, 48 }, { 0, 97, 48, 46, 43 }, { 1, 4, 0, 15, 15 },
        { 1, 4, 16, 18, 18 }, { 1, 1, 34, 24, 21 }, { 1, 1, 55, 24, 24 } };
    effectFrames = new int[][][][] { {
        { { 0, 1, -5 }, { 1, 1, -5 }, { 2, 1, -5 }, { 3, 1, -5 }, { 4, 1, -5 }, { 5, 1, -5 } },
        { { 6, 0, -1 }, { 7, 0, -1 } },
        { { 2, 1, -5 }, { 8, 1, -5 }, { 2, 1, -5 }, { 8, 1, -5 }, { 1, 1, -5 }, { 3, 1, -5 }, { 9, 1, -5 },
            { 10, 1, -5 } },
        { { 11, 0, -1, 12, 1, 10 }, { 12, 1, -1, 13, 2, 13, 13, 1, 28 },
            { 13, 0, -1, 12, 2, 10, 13, 0, 25, 14, 0, 40 } } } };
    sparkModules = new int[][] { { 0, 4, 0, 15, 15 }, { 0, 4, 16, 18, 18 }, { 0, 1, 34, 24, 21 },
        { 0, 1, 55, 24, 24 } };
    sparkFrames = new int[][][][] { { { { 0, 0, -1, 1, 1, 10 }, { 1, 1, -1, 2, 2, 13, 2, 1, 28 },
        { 2, 0, -1, 1, 2, 10, 2, 0, 25, 3, 0, 40 } } } };
    shotPatterns = new int[][] { { 2, 1, 1 }, { 1, 2, 0 }, { 2, 0, 1 }, { 1, 1, 1 } };
    energy = 100;
    maxEnergy = 100;
    bossHealth = 0;
    bossPhase = 0;
    // All three slots start at -1, which is outside the 0–5 range of shop item indices.
    inventorySlots = new int[] { -1, -1, -1 };
    inventoryCursor = 0;
    stageProgress = 0;
    waveIndex = 0;
    currentStage = 1;
    difficulty = 2;
    difficultyCursor = 0;
    int[][][] itemModules = { { { 0, 0, 0, 25, 25 } }, { { 0, 0, 0, 27, 27 } }, { { 0, 0, 0, 53, 45 } },
        { { 0, 0, 0, 50, 51 } } };
    int[][][][][] itemFrames = { { { { new int[6] } } }, { { { new int[6] } } }, { { { new int[6] } } },
        { { { new int[6] } } } };
    showTips = true;
    levelCleared = false;
    levelFailed = false;
    String[] difficultyNames = { "\u7b80\u5355", "\u4e00\u822c", "\u56f0\u96be" };
    difficultyImage = null;
    // There are three entries, one for each entry in difficultyNames.
    difficultySpeeds = new int[] { 8, 6, 4 };
    digitOffset = 0;
    digitTimer = 0;
    // Sheet 0 is a 5x3 grid of 20x13 cells, stepping 20 across and 13 down. Sheet 1 is a 3x3 grid
    // of 10x22 cells, stepping 10 across and 22 down.
    digitModules = new int[][][] {
        { { 0, 0, 0, 20, 13 }, { 0, 20, 0, 20, 13 }, { 0, 40, 0, 20, 13 }, { 0, 60, 0, 20, 13 },
            { 0, 80, 0, 20, 13 }, { 0, 0, 13, 20, 13 }, { 0, 20, 13, 20, 12 }, { 0, 40, 13, 20, 13 },
            { 0, 60, 13, 20, 13 }, { 0, 80, 13, 20, 13 }, { 0, 0, 26, 20, 13 }, { 0, 20, 26, 20, 13 },
            { 0, 40, 26, 20, 13 }, { 0, 60, 26, 20, 13 }, { 0, 80, 26, 20, 13 } },
        { { 0, 0, 0, 10, 22 }, { 0, 10, 0, 10, 22 }, { 0, 20, 0, 10, 22 }, { 0, 0, 22, 10, 22 },
            { 0, 10, 22, 10, 22 }, { 0, 20, 22, 10, 22 }, { 0, 0, 44, 10, 22 }, { 0, 10, 44, 10, 22 },
            { 0, 20, 44, 10, 22 } } };
    // The frames follow those grids. Sheet 0 has three rows of five frames and sheet 1 has three
    // rows of three, each frame one module at (0, 0).
    digitFrames = new int[][][][][] {
        { { { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 }, { 3, 0, 0 }, { 4, 0, 0 } },
            { { 5, 0, 0 }, { 6, 0, 0 }, { 7, 0, 0 }, { 8, 0, 0 }, { 9, 0, 0 } },
            { { 10, 0, 0 }, { 11, 0, 0 }, { 12, 0, 0 }, { 13, 0, 0 }, { 14, 0, 0 } } } },
        { { { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 } }, { { 3, 0, 0 }, { 4, 0, 0 }, { 5, 0, 0 } },
            { { 6, 0, 0 }, { 7, 0, 0 }, { 8, 0, 0 } } } } };
    storyLines = null;
    setFullScreenMode(true);
    this.midlet = midlet;
    screen = 100;
    // The worker receives this before state and music are assigned on the following lines. Both
    // are still null if the worker reads them while it is being built.
    worker = new CanvasWorker(this);
    state = new GameState();
    // "audio/midi" is the MIME type that matches the .mid resource passed in.
    music = new MusicPlayer("/menu.mid", "audio/midi", true);
    // Called only after every field and table above has a value, so nothing it reads from them is
    // null at this point.
    initialize();
    System.getProperty("microedition.platform");
  }
}
