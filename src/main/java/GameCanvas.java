import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Because the class is final, no subclass can override its Canvas methods.
 */
public final class GameCanvas extends Canvas
{
    private int[][] tileLayout;
    private int[][] collisionLayout;
    private int[][] objectLayout;
    private int[][] spawnPoints;
    private int[][][][] animationFrames;
    private int[][] frameOffsets;
    private int[][][][] enemyAnimations;
    private int[][][] enemyFrameData;
    private int[][] enemyOffsets;
    private int[][][][] itemAnimations;
    private int[][][] itemFrameData;
    private int[][] itemOffsets;
    private int[][][][] effectAnimations;
    private int[][][] effectFrameData;
    private int[][] effectOffsets;
    /**
     * Because this field is final, every constructor must assign it exactly once, and it cannot be
     * replaced later. Since it is public, any class can still change the arrays it holds.
     */
    public final int[][][][] spriteTables;
    private int[][][] mapLayers;
    private Main midlet;
    private int screenWidth;
    private int screenHeight;
    private boolean running;
    private boolean paused;
    private boolean initialized;
    private World world;
    private EffectManager effectManager;
    private Hud hud;
    private Actor selectedActor;
    public Actor hero;
    public Level level;
    private Image backgroundImage;
    private Image tilesImage;
    private Image[] spriteImages;
    public int gameState;
    /**
     * These are public raw Vectors, so other classes can add or remove elements directly. Elements
     * come back as Object, so each read needs a cast to the stored type.
     */
    public Vector enemies;
    public Vector items;
    private Vector projectiles;
    private Vector effects;
    private Vector pendingEvents;
    private Vector messages;
    private Image fontImage;
    private String[][] dialogLines;
    private String[] menuItems;
    private Image logoImage;
    private int menuIndex;
    private String[] textLines;
    private boolean textVisible;
    private int textScroll;
    private int[][] pathNodes;
    private int[][][] routeTable;
    private Font font;
    private int fontHeight;
    private int cameraX;
    private int cameraY;
    private boolean cameraLocked;
    private int frameCounter;
    private int tickCount;
    private int timer;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private boolean keyHeld;
    private boolean keyLocked;
    private int[][] keyMap;
    /**
     * As a byte, this only holds -128 to 127, and a wider value assigned with a cast wraps around.
     */
    private byte difficulty;
    private String[] helpLines;
    private int helpPage;
    private Player musicPlayer;
    /**
     * This flag is static, so every GameCanvas instance shares it. It keeps its value while the
     * class stays loaded, and creating a new canvas does not reset it.
     */
    private static boolean soundInitialized = false;
    private String[] creditsLines;
    private int creditsOffset;
    private int loadProgress;
    private int loadStep;
    private Vector scoreEntries;
    private int score;
    private int highScore;
    private int lives;
    private boolean gameOver;
    private int[][][] stageData;
    private int stageIndex;
    private Image arrowImage;
    private Image cursorImage;
    private Image panelImage;
    private Image iconImage;
    /**
     * This has the same byte range limit as difficulty.
     */
    private byte sceneMode;
    private Image portraitImage;
    private String[] speakerNames;
    private String[] itemNames;
    private String[][] itemDescriptions;
    private int inventoryIndex;
    private int inventoryScroll;
    private StringBuffer inputBuffer;
    private boolean inputActive;
    private String[] shopItems;
    private int[][] shopPrices;
    private int[][][] questData;
    private int[][] questFlags;
    private int[] stats;
    private int[] maxStats;
    private int[][] equipment;
    private int[][] skillTable;
    private int experience;
    private int playerLevel;
    private Image mapImage;
    private String[] skillNames;
    private String[] statusNames;
    private int[] statusTimers;
    private int targetX;
    private int targetY;
    private int moveX;
    private int moveY;
    private int attackTimer;
    private int hurtTimer;
    private int comboCount;
    private int[][] hitBoxes;
    private int bossHealth;
    private int bossMaxHealth;
    private boolean bossActive;
    private boolean bossDefeated;
    private int shakeTimer;
    private int shakeX;
    private int shakeY;
    private int[] scoreDigits;
    private boolean scoreChanged;
    private String[] tutorialLines;
    private int[][] doorPositions;
    private int[][][][] doorAnimations;
    private int[] switchStates;
    private int[][] trapPositions;
    private int[][][][] trapAnimations;
    /**
     * Like enemies and items, this public raw Vector can be changed from outside, and each element
     * needs a cast when read.
     */
    public Vector pickups;
    private boolean transitionActive;
    private int transitionStep;
    private int transitionTarget;
    private int fadeLevel;
    public boolean redrawRequested;
    private int menuScroll;
    private int menuCount;
    private int confirmIndex;
    private int[][] npcPositions;
    private int[][][][] npcAnimations;
    private int[][] platformPositions;
    private int[][][][] platformAnimations;
    private int[][] ladderPositions;
    private int worldWidth;
    private int worldHeight;
    private int viewColumns;
    private int viewRows;
    private int[] layerSpeeds;
    private int touchX;
    private int touchY;
    private int dragStartX;
    private int dragStartY;
    private int softKeyLeft;
    private int softKeyRight;
    private boolean touchActive;
    private boolean dragging;
    private boolean touchReleased;
    private Image buttonImage;
    private int[] buttonStates;
    private int saveSlot;
    private int saveCount;
    private int[][][] cutsceneData;
    private int[][][][][] cutsceneFrames;
    private Vector cutsceneQueue;
}
