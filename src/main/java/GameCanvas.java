import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalranor.bj.midp.util.TextWrapper;

public final class GameCanvas extends Canvas implements Runnable {
    // Draw only 156 pixels wide
    protected final static int TEXT_WIDTH = 156;
    // Draw only 6 lines of text
    protected final static int MAX_LINES = 6;
    byte state = -2;
    boolean backToTitle;
    int gameTick = 1;
    int invulnerableTicks = 0;
    int graceTicks = 0;
    public int screenWidth;
  public static final byte startY = 40;
  /**
   * endY - startY is 78, the height of the building band; the footpath strip lies below endY.
   */
  public static final byte endY = 118;
    public int screenHeight;
    public int letterbox;
    public int borderWidth = 0;
    public boolean slideDone = false;
    boolean running = false;
    boolean upPressed = false;
    boolean downPressed = false;
    boolean rightPressed = false;
    boolean leftPressed = false;
    public byte leftTaps;
    public byte rightTaps;
    public long firstTapTime;
    public long lastFrameTime;
    public long secondTapTime;
    boolean walking;
    boolean facingLeft;
    public boolean inDialogue;
    Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font defaultFont = Font.getDefaultFont();
    Dialogue strings;
    public byte dialoguePhase;
    public int playTicks;
    public Image digitStrip;
    public int digitStripWidth;
    public int digitStripHeight;
    Random random = new Random();
    public byte world = 1;
    public byte stage = 1;
    public byte bestWorld = 1;
    public byte bestStage = 1;
    TileMap map = new TileMap();
    HouseImages backdrop = new HouseImages();
    public byte animFrame = 0;
    public byte bankLogoFrame = 0;
    public byte coffeeFrame = 0;
    public byte redWallFrame = 0;
    public byte bankFrontFrame = 0;
    public byte blockStripFrame = 0;
    public boolean bobReversed = false;
    public byte bobX = 0;
    public byte catFrame = 0;
    public byte bobCounter = 0;
    public byte animIndex = 0;
    public boolean bobUp;
    public Image msgBoard;
    public Image msgBoardTop;
    public Image msgBoardBottom;
    public Image msgBoardLeft;
    public Image msgBoardRight;
    public Graphics gfx;
    public int loadingProgress;
    public Image splashImage;
    public Image[] loadingImages = new Image[2];
    public Image musicIcon;
    public Image musicPointImage;
    public Image onOffImage;
    public int musicIconY;
    public boolean musicIconRising;
    public byte loadingImageIndex = 0;
    public boolean firstRun = true;
    public boolean assetsReady = false;
    public Image titleImage;
    public Image menuStrip;
    public int menuStripWidth;
    public int menuStripHeight;
    public Image menuArrow;
    public byte menuIndex;
    public byte menuBand;
    public byte arrowWobble;
    public boolean soundOn;
    SoundPlayer sound = new SoundPlayer();
    public byte musicLoops;
    public Image speakUpBank;
    public Image speakBank;
    public Image speakBox;
    public Image womanImage;
    public Image furySmall;
    public Image furyLarge;
    public Image voidoidImage;
    public Image tRexImage;
    public Image sharpImage;
    public boolean heroSpeaking;
    public boolean otherSpeaking;
    public int pageIndex;
    public Image furyLogo;
    public Image scoreLogo;
    public Image smallMapBox;
    public Image smallMap;
    public Image scoreBox;
    public Image hpBox;
    public Image bigGun;
    public Image gun;
    public Image gunBox;
    public Image gunBg;
    public Image hpState;
    public Image powerCell;
    public Image blueBg;
    public Image hpCell;
    public Image hudImage;
    public Image hpLogo;
    protected int textScroll = 0;
    StringBuffer textBuffer;
    TextWrapper messageBox;
    public byte messageScroll;
    public int lineCount;
    public int footpathHeight;
    public int[] houseOffsets = new int[maxNumHouses];
  /**
   * Bounds the house index passed to drawHouse.
   */
  public static final int maxNumHouses = 10;
    public int[][] houseCells = new int[maxNumHouses][4];
    public boolean goFlash;
    public byte goFlashTicks;
    public Image goImage;
    public Image[] rainImages = new Image[2];
    public byte rainFrame;
    /**
     * Four groups of three lists of triples. {-1, -1, -1} pads each list, and lists hold 29 or 30
     * entries, so read up to the first -1 rather than a fixed length.
     */
    public int[][][][] spawnLayouts = {{{{16, 8, 0}, {12, 10, 1}, {15, 14, 0}, {18, 18, 1}, {13, 37, 1}, {16, 39, 0}, {18, 42, 0},
            {15, 40, 0}, {14, 52, 2}, {16, 55, 0}, {18, 60, 1}, {15, 58, 0}, {12, 68, 2}, {15, 66, 1}, {17, 70, 1},
            {15, 72, 0}, {13, 82, 2}, {16, 86, 0}, {17, 80, 1}, {19, 84, 0}, {15, 85, 1}, {14, 88, 1}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}},
            {{12, 8, 2}, {16, 12, 1}, {15, 14, 0}, {14, 10, 1}, {13, 37, 2}, {16, 39, 1}, {18, 42, 2}, {15, 40, 2},
            {14, 55, 2}, {16, 52, 2}, {18, 56, 0}, {17, 50, 1}, {12, 68, 2}, {15, 70, 2}, {17, 66, 1}, {14, 67, 2},
            {13, 84, 2}, {16, 88, 2}, {17, 85, 3}, {19, 82, 1}, {15, 89, 0}, {18, 86, 1}, {-1, -1, -1}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}},
            {{12, 20, 2}, {16, 12, 2}, {15, 8, 1}, {14, 15, 2}, {13, 40, 1}, {16, 38, 0}, {18, 39, 2}, {16, 42, 2},
            {14, 52, 2}, {16, 55, 2}, {18, 58, 0}, {17, 53, 2}, {12, 68, 2}, {15, 72, 1}, {17, 75, 1}, {16, 71, 1},
            {13, 82, 7}, {16, 85, 2}, {17, 88, 1}, {19, 83, 0}, {15, 84, 1}, {18, 80, 2}, {16, 83, 2}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}}},
            {{{14, 18, 1}, {16, 15, 1}, {15, 12, 1}, {13, 10, 2}, {15, 36, 1}, {13, 43, 2}, {16, 40, 1}, {18, 45, 1},
            {16, 55, 1}, {14, 53, 1}, {18, 52, 2}, {15, 58, 2}, {15, 68, 2}, {12, 70, 1}, {17, 66, 2}, {14, 72, 1},
            {13, 88, 1}, {16, 85, 1}, {17, 83, 1}, {19, 80, 1}, {15, 81, 2}, {12, 86, 2}, {-1, -1, -1}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}},
            {{14, 15, 1}, {16, 12, 1}, {15, 17, 1}, {13, 10, 2}, {13, 38, 2}, {16, 39, 1}, {18, 36, 1}, {17, 40, 2},
            {14, 52, 1}, {16, 55, 1}, {18, 57, 2}, {13, 58, 1}, {12, 68, 1}, {15, 67, 2}, {17, 69, 2}, {18, 66, 2},
            {13, 82, 1}, {16, 85, 1}, {17, 83, 1}, {19, 88, 1}, {15, 81, 2}, {14, 89, 2}, {-1, -1, -1}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}},
            {{12, 15, 2}, {16, 12, 2}, {15, 19, 0}, {14, 14, 2}, {13, 38, 1}, {16, 42, 0}, {18, 40, 2}, {16, 44, 2},
            {14, 55, 2}, {16, 52, 2}, {18, 57, 0}, {17, 54, 2}, {12, 68, 2}, {15, 66, 1}, {17, 69, 1}, {16, 72, 1},
            {13, 85, 6}, {16, 82, 2}, {17, 88, 1}, {19, 89, 0}, {15, 81, 1}, {18, 86, 2}, {16, 84, 2}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}}},
            {{{14, 18, 1}, {16, 20, 1}, {15, 15, 1}, {13, 11, 2}, {13, 38, 2}, {16, 37, 1}, {18, 40, 1}, {17, 42, 2},
            {16, 55, 1}, {14, 58, 1}, {18, 52, 2}, {15, 53, 2}, {15, 68, 2}, {12, 69, 1}, {17, 72, 2}, {14, 70, 1},
            {13, 82, 1}, {16, 85, 1}, {17, 88, 1}, {19, 84, 1}, {15, 80, 2}, {12, 88, 2}, {-1, -1, -1}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}},
            {{14, 20, 1}, {16, 12, 1}, {15, 15, 1}, {13, 17, 2}, {13, 36, 2}, {16, 38, 1}, {18, 40, 1}, {17, 42, 2},
            {14, 55, 1}, {16, 53, 1}, {18, 51, 2}, {13, 57, 1}, {12, 68, 1}, {15, 70, 2}, {17, 67, 2}, {18, 71, 2},
            {13, 82, 1}, {16, 85, 1}, {17, 83, 1}, {19, 88, 1}, {15, 86, 2}, {14, 90, 2}, {-1, -1, -1}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}},
            {{12, 20, 2}, {16, 12, 2}, {15, 15, 1}, {14, 17, 2}, {13, 38, 1}, {16, 40, 0}, {18, 36, 2}, {16, 42, 2},
            {14, 55, 2}, {16, 53, 2}, {18, 50, 0}, {17, 57, 2}, {12, 68, 2}, {15, 70, 1}, {17, 72, 1}, {16, 76, 1},
            {13, 82, 7}, {16, 85, 2}, {17, 88, 1}, {19, 81, 0}, {15, 83, 1}, {18, 90, 2}, {16, 84, 2}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}}},
            {{{14, 18, 4}, {16, 20, 1}, {15, 15, 1}, {13, 17, 2}, {13, 40, 2}, {16, 42, 4}, {18, 38, 1}, {17, 36, 2},
            {16, 52, 4}, {14, 55, 4}, {18, 57, 2}, {15, 58, 2}, {15, 66, 2}, {12, 68, 4}, {17, 70, 2}, {14, 72, 1},
            {13, 82, 4}, {16, 85, 1}, {17, 81, 2}, {19, 88, 4}, {15, 83, 2}, {12, 90, 2}, {-1, -1, -1}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}},
            {{14, 20, 4}, {16, 15, 1}, {15, 17, 1}, {13, 21, 2}, {13, 42, 2}, {16, 44, 4}, {18, 38, 1}, {17, 40, 2},
            {14, 55, 4}, {16, 57, 1}, {18, 58, 2}, {13, 60, 1}, {12, 68, 1}, {15, 69, 4}, {17, 72, 2}, {18, 70, 2},
            {13, 85, 4}, {16, 88, 4}, {17, 83, 1}, {19, 90, 1}, {15, 82, 2}, {14, 81, 2}, {-1, -1, -1}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}},
            {{12, 20, 2}, {16, 12, 2}, {15, 25, 1}, {14, 15, 4}, {13, 42, 1}, {16, 44, 0}, {18, 38, 4}, {16, 40, 2},
            {14, 52, 2}, {16, 55, 4}, {18, 54, 0}, {17, 57, 2}, {12, 68, 2}, {15, 70, 4}, {17, 72, 1}, {16, 75, 1},
            {13, 85, 7}, {16, 83, 2}, {17, 81, 1}, {19, 88, 0}, {15, 90, 4}, {18, 92, 2}, {16, 86, 2}, {-1, -1, -1},
            {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}}}};
    public boolean blinkOn = false;
    public byte maxSwitches = 10;
    public int[][] npcStats = {{30, 1, 2, 1, 3, 1, 2, 4}, {30, 2, 0, 1, 3, 2, 2, 7}, {30, 1, 2, 2, 4, 3, 2, 4},
            {60, 1, 2, 3, 5, 4, 2, 3}, {50, 1, 2, 3, 4, 3, 2, 7}, {150, 1, 3, 5, 10, 10, 5, 10},
            {150, 1, 0, 6, 10, 10, 2, 3}, {300, 2, 3, 8, 5, 15, 2, 4}};
    public Image[] npcMoveImages = new Image[8];
    public Image[] npcStopImages = new Image[8];
    public Image[] npcFightImages = new Image[8];
    public Image[] npcHurtImages = new Image[8];
    public Image[] fireImages = new Image[2];
    public Image[] npc4FireImages = new Image[6];
    public Image[] bossFireImages = new Image[4];
    public int cellWidth = 30;
    public Image[] lightImages = new Image[2];
    public Image[] laserImages = new Image[3];
    public byte type5Attacks;
    public byte type6Attacks;
    public Image digitImage;
    public Enemy[] enemies = new Enemy[8];
    public byte[] npcWalkFrames = new byte[8];
    public byte[] npcIdleFrames = new byte[8];
    public byte[] npcAttackFrames = new byte[8];
    public byte type3StaggerFrame = 1;
    public byte type5StaggerFrame = 1;
    public byte[] npcBlinks = new byte[8];
    public byte wave;
    public byte wavesCleared;
    public byte waveSpacing = 15;
    public byte[] waveSizes = new byte[5];
    public byte waveStart;
    public byte npcsLeft;
    public byte dropCount;
    public Image dropImage;
    public int[][] drops = new int[10][3];
    public Image manRunImage;
    public Image manStopImage;
    public Image fightImage;
    public Image manJumpImage;
    public Image manHurtImage;
    public Image throwImage;
    public Image manDeadImage;
    public Image manRestImage;
    public Image frisbeeImage;
    public Image[] barImages = new Image[2];
    public Image bulletImage;
    public byte barFrame;
    public boolean barExtended;
    public boolean barFlicker;
    public int flickerCount;
    public boolean punching;
    public boolean inRange;
    public boolean vaulting;
    public boolean hurt;
    public byte knockback = 0;
    public boolean throwing = false;
    public boolean dashing = false;
    public boolean hazardActive = false;
    public boolean hazardHidden = false;
    public byte direction;
    public boolean barActive;
    public boolean vaultRequested;
    public boolean knockedDown;
    public boolean recovering;
    public boolean graceActive;
    public byte lives = 5;
    public int maxPoints;
    public int power;
    public int health;
    public byte throwStep;
    public byte comboHits;
    public int score;
    public byte frisbeeReach;
    public int knockdownTicks = 0;
    public boolean restToggle;
    public byte[] vaultTarget = new byte[4];
    public int manRunHeight;
    public int manStopHeight;
    public int fightHeight;
    public int manJumpHeight;
    public int manHurtHeight;
    public int manRestHeight;
    public int manRestHalfWidth;
    public int groundHeight;
    public int scrollTiles;
    public int floorPhase;
    public boolean waveActive;
    public int playerCol;
    public int playerRow;
    public byte playerWidth;
    public byte runFrame;
    public byte idleFrame;
    public byte punchFrame;
    public byte vaultFrame;
    public byte knockbackFrame;
    public byte quitReturn = 0;

    public GameCanvas(Display display) {
        try {
            splashImage = Image.createImage("/img/MLColorSmall.png");
            for (int i = 0; i < 2; i++) {
                loadingImages[i] = Image.createImage("/img/logo_" + i + ".png");
            }
            loadCommonImages();
            // initGameState runs before initLevel. initLevel reads world and stage and overwrites
            // inDialogue, dialoguePhase and the speaker flags set here.
            initGameState();
            initLevel();
            state = -2;
            setFullScreenMode(true);
            // Size is fixed at 176x220 rather than read from getWidth/getHeight. This gives
            // letterbox = (220 - 176) / 2 = 22 and groundHeight = 220 - 40 - 78 - 12 = 90.
            screenWidth = 176;
            screenHeight = 220;
            letterbox = (screenHeight - screenWidth) / 2;
            groundHeight = screenHeight - startY - 78 - 12;
            running = true;
            strings = new Dialogue(GameMidlet.instance, "/data/speak.txt");
            // The thread starts last, after every field above is set. If anything earlier throws,
            // the catch only prints, and the thread is never started.
            new Thread(this).start();
        } catch (Exception e) {
            System.out.println("GameCanvas err");
        }
    }

    private void initLevel() {
        hazardActive = false;
        hazardHidden = false;
        dashing = false;
        leftTaps = 0;
        rightTaps = 0;
        score = 0;
        scrollTiles = 0;
        floorPhase = 0;
        gameTick = 1;
        wave = 0;
        wavesCleared = 0;
        runFrame = 0;
        idleFrame = 0;
        punchFrame = 0;
        vaultFrame = 0;
        knockbackFrame = 0;
        direction = 1;
        playerRow = 14;
        playerCol = 0;
        playerWidth = 3;
        frisbeeReach = 0;
        map.loadStage(world, stage);
        waveActive = true;
        graceActive = false;
        walking = false;
        facingLeft = false;
        punching = false;
        inRange = false;
        vaulting = false;
        hurt = false;
        knockedDown = false;
        recovering = false;
        barActive = false;
        barFrame = 0;
        barExtended = false;
        barFlicker = false;
        flickerCount = 10;
        restToggle = false;
        comboHits = 0;
        throwStep = 0;
        waveStart = 0;
        // the last slot is larger, and larger still on the third stage
        for (int i = 0; i < 5; i++) {
            if (i == 4) {
                if (stage == 3) {
                    waveSizes[4] = 7;
                } else {
                    waveSizes[4] = 6;
                }
            } else {
                waveSizes[i] = 4;
            }
        }
        goFlash = false;
        goFlashTicks = 0;
        // Must follow the loop. With the values set above this is always 4.
        npcsLeft = waveSizes[0];
        // Needs map.loadStage and scrollTiles = 0 above it, since it writes into the freshly loaded
        // grid relative to scrollTiles.
        updateMapObjects();
        for (int i = 0; i < 4; i++) {
            vaultTarget[i] = 0;
        }
        power = 0;
        // World 1 sets neither flag, world 2 sets heroSpeaking, and any higher world sets
        // otherSpeaking.
        if (world == 2) {
            heroSpeaking = true;
            otherSpeaking = false;
        } else {
            heroSpeaking = false;
            if (world == 1) {
                otherSpeaking = false;
            } else {
                otherSpeaking = true;
            }
        }
        // On stage 1 the intro starts at step 0 and textBuffer is kept. Other stages drop
        // textBuffer and skip the intro.
        if (stage == 1) {
            inDialogue = true;
            dialoguePhase = 0;
            return;
        }
        textBuffer = null;
        inDialogue = false;
    }

    private void initGameState() {
        menuIndex = 0;
        loadingProgress = 0;
        dropCount = 0;
        menuBand = 0;
        arrowWobble = 0;
        type5Attacks = 0;
        type6Attacks = 0;
        playTicks = 0;
        if (stage == 1) {
            inDialogue = true;
            dialoguePhase = 0;
        } else {
            textBuffer = null;
            inDialogue = false;
            // Later stages start at dialoguePhase 3, past the intro.
            dialoguePhase = 3;
        }
        heroSpeaking = false;
        otherSpeaking = false;
        pageIndex = 0;
        musicIconY = 86;
        musicIconRising = false;
        rainFrame = 0;
    }

    private void resetSlide() {
        slideDone = false;
        borderWidth = 0;
    }

    // Writes the stage's objects into the tile grid for the columns visible from scrollTiles.
    private void updateMapObjects() {
        // Counts are flattened as three stages per world, e.g. world 2 stage 3 reads
        // objectCounts[5].
        for (int i = 0; i < map.objectCounts[(world - 1) * 3 + (stage - 1)]; i++) {
            try {
                if (map.objects[world - 1][stage - 1][i][1] - scrollTiles >= 0 && map.objects[world - 1][stage - 1][i][1] - scrollTiles <= 20) {
                    // Field [2] is the tile type and also selects objectSpans[type - 2], so types
                    // start at 2. objectSpans[..][1] is how many columns the object spans. Field
                    // [0] is the row, field [1] the column.
                    for (int col = 0; col < map.objectSpans[map.objects[world - 1][stage - 1][i][2] - 2][1]; col++) {
                        map.tiles[world - 1][stage - 1][map.objects[world - 1][stage - 1][i][0]][map.objects[world - 1][stage - 1][i][1] - scrollTiles + col] = map.objects[world - 1][stage - 1][i][2];
                    }
                    // Clears the cell just past the object's last column. When scrollTiles was one
                    // smaller, that cell held the object's last column, so the stale tile is
                    // erased as the view advances.
                    map.tiles[world - 1][stage - 1][map.objects[world - 1][stage - 1][i][0]][map.objects[world - 1][stage - 1][i][1] - scrollTiles
                            + map.objectSpans[map.objects[world - 1][stage - 1][i][2] - 2][1]] = 0;
                    continue;
                }
                // The object has scrolled partly or wholly left of column 0, so only the trailing
                // cell is cleared and no columns are written. Example: span 3 at relative column -1
                // clears column 2.
                if (map.objects[world - 1][stage - 1][i][1] - scrollTiles >= -map.objectSpans[map.objects[world - 1][stage - 1][i][2] - 2][1]
                        && map.objects[world - 1][stage - 1][i][1] - scrollTiles < 0) {
                    map.tiles[world - 1][stage - 1][map.objects[world - 1][stage - 1][i][0]][map.objects[world - 1][stage - 1][i][1] - scrollTiles
                            + map.objectSpans[map.objects[world - 1][stage - 1][i][2] - 2][1]] = 0;
                    continue;
                }
                // Reached only when the object is neither in view nor just above it. An object more
                // than 20 columns past scrollTiles ends the whole pass, so objects must be listed
                // in ascending column order. Any object listed after the first far-off one is never
                // written.
                if (map.objects[world - 1][stage - 1][i][1] - scrollTiles < -4 || map.objects[world - 1][stage - 1][i][1] - scrollTiles <= 20) {
                    continue;
                }
                return;
            } catch (Exception e) {
                System.out.println("change map bar");
            }
        }
    }

    private void loadCommonImages() {
        try {
            msgBoard = Image.createImage("/img/msgboard.png");
            // cut the message board's edges into separate images
            msgBoardTop = Image.createImage(10, 5);
            // gfx is a shared field and is left drawing into msgBoardRight.
            gfx = msgBoardTop.getGraphics();
            gfx.drawImage(msgBoard, -5, 0, 0);
            msgBoardBottom = Image.createImage(10, 5);
            gfx = msgBoardBottom.getGraphics();
            gfx.drawImage(msgBoard, -5, -15, 0);
            msgBoardLeft = Image.createImage(5, 10);
            gfx = msgBoardLeft.getGraphics();
            gfx.drawImage(msgBoard, 0, -5, 0);
            msgBoardRight = Image.createImage(5, 10);
            gfx = msgBoardRight.getGraphics();
            gfx.drawImage(msgBoard, -15, -5, 0);
            musicPointImage = Image.createImage("/img/music_point.png");
            repaint();
        } catch (Exception e) {
            System.out.println("load common image fail");
        }
    }

    private void releaseSplashImages() {
        // Drops the references so these images can be garbage-collected.
        splashImage = null;
        for (int i = 0; i < 2; i++) {
            loadingImages[i] = null;
        }
        musicIcon = null;
        onOffImage = null;
    }

    private void loadHouses() {
        int offset = 0;
        for (int n = 0; n < maxNumHouses; n++) {
            // An id of zero or less ends the list. There are at most 10 entries, matching the
            // length of houseOffsets.
            if (backdrop.houseLayouts[world - 1][stage - 1][n][0] <= 0) {
                return;
            }
            backdrop.loadHouseImages(backdrop.houseLayouts[world - 1][stage - 1][n][0]);
            // sum of the widths of all earlier houses
            for (int k = n; k > 0; k--) {
                offset += backdrop.houseLayouts[world - 1][stage - 1][k - 1][2];
            }
            houseOffsets[n] = offset;
            offset = 0;
            // The offset is stored before measureHouse(n) runs for that index.
            measureHouse(n);
        }
    }

    private void measureHouse(int house)
    {
        // A code of 0 marks an empty slot, so its row is zeroed and nothing is measured.
        if(backdrop.houseLayouts[world - 1][stage - 1][house][1] == 0)
        {
            for(int i = 0; i < 4; i++)
            {
                houseCells[house][i] = 0;//clear
            }
            return;
        }
        // The absolute value of the code is a 1-based index into brickImages; its sign picks the
        // count rule below.
        houseCells[house][0] = backdrop.brickImages[ Math.abs(backdrop.houseLayouts[world - 1][stage - 1][house][1])- 1].getWidth();//width
        houseCells[house][1] = backdrop.brickImages[ Math.abs(backdrop.houseLayouts[world - 1][stage - 1][house][1])- 1].getHeight();//height
        // Integer division drops any remainder; e.g. a length of 100 with 20-pixel bricks spans 5.
        houseCells[house][2] = backdrop.houseLayouts[world - 1][stage - 1][house][2] / houseCells[house][0];//span
        
        if(backdrop.houseLayouts[world - 1][stage - 1][house][1] < 0)
        {
            houseCells[house][3] = 4;
        }
        else
        {
            // Positive codes fit as many rows as 78 pixels allow, e.g. a 26-pixel brick gives 78 /
            // 26 = 3; negative codes always use 4.
            houseCells[house][3] = 78 / houseCells[house][1];
        }
    }
    private void releaseHouses()
    {
        for (int house = 0; house < maxNumHouses; house++)
        {
            for (int field = 0; field < 4; field++)
            {
                houseCells[house][field] = 0;
            }
            // The row is cleared before this test, so the terminating row is cleared too; rows
            // after it keep their old values.
            if (backdrop.houseLayouts[world - 1][stage - 1][house][0] <= 0)break;
            backdrop.releaseHouseImages(backdrop.houseLayouts[world - 1][stage - 1][house][0]);
        }
    }
    private void drawDialog(Graphics g, String t){
        // A 60-pixel-high frame centred vertically with 10-pixel side margins.
        drawFrame(g, 10, screenHeight / 2 - 30, screenWidth - 20, 60, 0);
        g.setColor(0xffffff);
        g.setFont(defaultFont);
        g.drawString(t, screenWidth / 2, (screenHeight - defaultFont.getHeight()) / 2 + 1, Graphics.HCENTER | Graphics.TOP);
    }
    private void drawFrame(Graphics g, int x, int y, int width, int height, int c){
        // Frames under 10 pixels in either direction are skipped, since the two 5-pixel borders
        // would leave no interior.
        if(width < 10)
        {
            System.out.println("width must >10 ");
            return;
        }
        if(height < 10)
        {
            System.out.println("height must >10 ");
            return;
        }
        // Edge tiles are placed 10 pixels apart between the 5-pixel corners; the edge images are
        // drawn as 5-pixel-thick strips.
        for(int u = x + 5; u < x + width - 5; u += 10)
        {
            g.drawImage(msgBoardTop, u, y, 0);
            g.drawImage(msgBoardBottom, u, y + height - 5, 0);
        }
        for(int u = y + 5; u < y + height - 5; u += 10)
        {
            g.drawImage(msgBoardLeft, x, u, 0);
            g.drawImage(msgBoardRight, x + width - 5, u, 0);
        }
        g.setColor(c);
        g.fillRect(x + 5, y + 5, width - 10, height - 10);
        // each corner is clipped out of the same corner image, anchored at that corner
        g.setClip(x,y,5,5);
        g.drawImage(msgBoard,x, y,0);
        g.setClip(x + width - 5,y,5,5);
        g.drawImage(msgBoard,x + width, y,Graphics.RIGHT | Graphics.TOP);
        g.setClip(x,y + height - 5,5,5);
        g.drawImage(msgBoard,x, y + height,Graphics.LEFT | Graphics.BOTTOM);
        g.setClip( x + width - 5,y + height - 5, 5, 5);
        g.drawImage(msgBoard,x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
        // The clip is reset to the full screen, not to whatever the caller had set.
        g.setClip(0,0,screenWidth,screenHeight);

    }
    private void loadTitleAssets(){
        try
        {
            // Null checks let this run again after unloadTitleAssets without reloading images
            // still held.
            if(titleImage == null)
            {
                titleImage = Image.createImage("/img/title.png");
            }
            if(assetsReady == false){
                // Until assetsReady is set, each step advances the loading bar by 10 and repaints,
                // sleeping 50 ms so the loading screen can show the change.
                this.loadingProgress += 10;
                this.repaint();
                Thread.sleep(50);
            }
            if(menuStrip == null)
            {
                menuStrip = Image.createImage("/img/menu.png");
            }
            menuStripWidth = menuStrip.getWidth();  
            menuStripHeight = menuStrip.getHeight();  
            if(assetsReady == false)
            {                    
                this.loadingProgress += 10;
                this.repaint();
                Thread.sleep(50);
                // Switches the loading screen to loadingImages[1].
                loadingImageIndex = 1;
            }
            if(menuArrow == null)
            {
                menuArrow = Image.createImage("/img/point.png");
            }
            if(assetsReady == false){
                // Sets the bar to full width whatever the earlier steps reached.
                this.loadingProgress = 100;
                this.repaint();
                Thread.sleep(50);
            }
            else{
                // On later visits the running music is released before menu.mid is loaded again.
                sound.release();
            }
            sound.load("/sound/menu.mid");
        }
        catch(Exception e)
        {
            // Any failure, including an interrupted sleep, skips every remaining step.
            System.out.println("load title err");
        }

    }
    private void unloadTitleAssets(){
        titleImage = null;  menuStrip = null; menuArrow = null;
    }
    private void loadHudAssets(){
        try               {    
            furyLogo = Image.createImage("/img/state/fury_logo.png");
            scoreLogo = Image.createImage("/img/state/score_logo.png");  
            smallMapBox= Image.createImage("/img/state/s_map_box.png");
            smallMap= Image.createImage("/img/state/small_map.png"); 
            scoreBox = Image.createImage("/img/state/score_commbox.png");
            hpBox = Image.createImage("/img/state/HP_commbox.png");  
            bigGun = Image.createImage("/img/state/big_gun.png");
            gun = Image.createImage("/img/state/gun.png");
            gunBox = Image.createImage("/img/state/gun_commbox.png");
            gunBg = Image.createImage("/img/state/gun_bg.png");
            hpState = Image.createImage("/img/state/HP_state.png");
            powerCell = Image.createImage("/img/state/gun_state.png");
            blueBg = Image.createImage("/img/state/blue_bg.png");  
            hpCell = Image.createImage("/img/state/HP_bg.png");
            hpLogo = Image.createImage("/img/state/hp_logo.png");  
            digitStrip = Image.createImage("/img/source.png");
            digitStripWidth= digitStrip.getWidth();
            digitStripHeight = digitStrip.getHeight();
            // e.g. a 60-pixel HP box and 6-pixel HP cells give 60 / 6 - 2 = 8; health starts at
            // the same value.
            maxPoints = hpBox.getWidth() / hpState.getWidth() - 2;
            health = maxPoints;
            // the static part of the status bar is drawn once into an off-screen image
            hudImage = Image.createImage(screenWidth, 40);
            // drawHud needs every source image, so it must run before they are set to null below;
            // gun, hpState, powerCell, hpCell and digitStrip stay loaded.
            drawHud(hudImage.getGraphics());
            furyLogo = null;
            scoreLogo = null;
            smallMapBox = null;
            smallMap = null;
            scoreBox = null;
            hpBox = null;
            bigGun = null;
            gunBox = null;
            gunBg = null;
            blueBg = null;
            hpLogo = null;
        }
        catch(Exception e){ return; } 
    }
    private void unloadLargeSpeakImages(){
        furyLarge = null; sharpImage = null; tRexImage = null; voidoidImage = null;
    }

    private void loadSpeakAssets(){
        try
        {
            // Only stages 1 and 3 touch speech images; other stages leave them as they are.
            if (stage == 1 || stage == 3) {
                if(speakUpBank == null)
                {
                    speakUpBank = Image.createImage("/img/speak/speak_up_bank.png");  
                }
                if(speakBank == null)
                {
                    speakBank = Image.createImage("/img/speak/speak_bank.png"); 
                }
                if(speakBox == null)
                {
                    speakBox = Image.createImage("/img/speak/speak_box.png"); 
                }
                if (furySmall == null) {
                    furySmall = Image.createImage("/img/speak/fury_small.png");
                }

                if(womanImage == null)
                {
                    womanImage = Image.createImage("/img/speak/woman.png"); 
                }
                if(stage == 3)
                {
                    if(furyLarge == null)
                    {
                        furyLarge = Image.createImage("/img/speak/fury_large.png");  
                    }
                    if(sharpImage == null)
                    {
                        sharpImage = Image.createImage("/img/speak/sharp.png");  
                    }
                    // World 2 uses the tRexImage portrait, every other world voidoidImage.
                    if(world == 2)
                    {            
                        if(tRexImage == null)
                        {
                            tRexImage = Image.createImage("/img/speak/T-Rex.png"); 
                        }           
                    }
                    else 
                    {
                        if(voidoidImage == null)
                        {
                            voidoidImage = Image.createImage("/img/speak/Voidoid.png"); 
                        }
                    }
                }
                else
                {
                    // Stage 1 drops the large stage-3 portraits.
                    furyLarge = null;
                    sharpImage = null;
                    tRexImage = null;
                    voidoidImage = null;
                }      
            }
        }
        catch(Exception e)
        {
            System.out.println("load speak img err");
        }
    }
    private void loadFuryAssets(){
        try
        {
            manRunImage = Image.createImage("/img/man_run.png");
            manRunHeight = manRunImage.getHeight();
            manStopImage = Image.createImage("/img/man_stop.png");     
            manStopHeight = manStopImage.getHeight();
            fightImage = Image.createImage("/img/fury_Fight.png"); 
            fightHeight = fightImage.getHeight();
            manJumpImage = Image.createImage("/img/man_jump.png");     
            manJumpHeight = manJumpImage.getHeight();
            manHurtImage = Image.createImage("/img/by_attack.png");    
            manHurtHeight = manHurtImage.getHeight();
            throwImage= Image.createImage("/img/reng.png");
            manDeadImage = Image.createImage("/img/man_dead.png");
            manRestImage = Image.createImage("/img/man_rest.png"); 
            manRestHeight = manRestImage.getHeight();
            manRestHalfWidth = manRestImage.getWidth() / 2;
            frisbeeImage = Image.createImage("/img/frisbee.png");     
            for(int v = 0; v < 2; v++)
            {
                barImages[v]= Image.createImage("/img/kill_" + v + ".png");  
            }
            bulletImage= Image.createImage("/img/bullet.png");     
        }
        catch(Exception e)
        {
             System.out.println("load fury image fail");
        }

    }
    private void unloadFuryAssets(){
        manRunImage = null;
        manStopImage = null;
        fightImage = null;
        manJumpImage = null;
        manHurtImage = null;
        throwImage = null;
        manDeadImage = null;
        manRestImage = null;
        frisbeeImage = null;
        for(int i = 0; i < 2; i++)
        {
            barImages[i] = null;
        }
        bulletImage = null;
    }
    private void unloadNpcAssets(){
        // Loads use at most 5 NPC types, so only slots 0 to 4 are cleared; rainImages stay loaded.
        for(int i = 0; i < 5; i++)
        {
            npcFightImages[i] = null;
            npcMoveImages[i] = null;
            npcStopImages[i] = null;
            npcHurtImages[i] = null;
        }
        for(int u = 0; u < 2; u++)
        {
            fireImages[u] = null;
        }
        for(int f = 0; f < 6; f++)
        {
            npc4FireImages[f] = null;
        }        
        digitImage = null;
        dropImage = null;
        for(int p = 0; p < 8; p++)
        {
            enemies[p] = null ;
        }
    }
    private void loadNpcAssets(){
        try
        {
            int types = 0;
            // Number of NPC types per world: 4, 3, 4, 5; any other world loads no NPC types.
            switch(world){
                case 1:
                    types = 4;
                    break;
                case 2:
                    for(int p = 0; p < 2; p++)
                    {
                        if(rainImages[p] == null)
                        {
                            rainImages[p] = Image.createImage("/img/rain" + p + ".png");
                        }
                    }
                    types = 3;
                    break;
                case 3:
                    types = 4;
                    break;
                case 4:
                    types = 5;
                    break;
            }
         
            for(int u = 0; u < types; u++)
            { 
                // Type 3 has no stop image.
                if(u != 3 && u != 5 && u != 6)
                {
                    if(npcStopImages[u] == null)
                        npcStopImages[u] = Image.createImage("/img/npc/npc_" + u + "_stop.png");    
                }                 
                if(npcFightImages[u] == null)
                    npcFightImages[u] = Image.createImage("/img/npc/npc_" + u + "_fight.png");
                if(u != 6)
                {                 
                    if(npcHurtImages[u] == null)
                        npcHurtImages[u] = Image.createImage("/img/npc/npc_" + u + "_by_attack.png");
                    if(npcMoveImages[u] == null)
                        npcMoveImages[u] = Image.createImage("/img/npc/npc_" + u + "_move.png");   
                }
            }
            for(int u = 0; u < 2; u++)
                if(fireImages[u] == null)
                    fireImages[u] = Image.createImage("/img/npc/fire_" + u+".png");

            if(world == 4)
            {
                for(int f = 0; f < 6; f++)
                {
                    if(npc4FireImages[f] == null)
                        npc4FireImages[f] = Image.createImage("/img/npc/the_fire_" + f + ".png");
                }
            }
            if(digitImage == null)
                digitImage = Image.createImage("/img/npc/npc_1_fire.png"); 
            if(dropImage == null)
                dropImage = Image.createImage("/img/HP_start.png");       
            
            // Spawning starts from the first layout row with no scroll.
            waveStart = 0;
            scrollTiles = 0;
            createNpcs(world, stage, (byte)0);
        }
        catch(Exception e) {System.out.println("load npc err"); }

    }
    private void createNpcs(byte world, byte stage, byte waveIndex)
    {
        try
        {
            byte variant;
            boolean facesLeft;
            byte type;
            byte mode;
            // Spawns at most waveSizes[waveIndex] entries, reading layout rows from waveStart
            // on, and stops early at a row whose first value is -1. Slots are filled from 0, so a
            // count above 8 throws on the enemy arrays and the catch below ends spawning.
            for(int i = 0; i < waveSizes[waveIndex]; i++)
            {
                if(spawnLayouts[world - 1][stage - 1][i + waveStart][0] == -1)
                {
                    break;
                }
                // Spawn x is the layout column minus scrollTiles, in tiles; e.g. column 12 with
                // scrollTiles at 0 and 9-pixel tiles gives x = 108.
                int x = (spawnLayouts[world - 1][stage - 1][i+ waveStart][1] - scrollTiles) * map.tileWidth;
                // Rows sit below the 40-pixel status bar; e.g. row 3 with 9-pixel tiles gives y =
                // 3 * 9 + 40 = 67.
                int y = spawnLayouts[world - 1][stage - 1][i+ waveStart][0] * map.tileHeight + startY;
                npcWalkFrames[i] = 0;
                npcAttackFrames[i] = 0;
                npcBlinks[i] = 0;
                npcIdleFrames[i] = 0;              
                // Codes 13 and 14 become npcStats rows 2 and 4 with variant 1 facing left; any
                // other code is used directly as the npcStats row with variant 2.
                if(spawnLayouts[world - 1][stage - 1][i+ waveStart][2] == 13)
                {
                    variant = 1;
                    facesLeft = true;
                    type = 2;
                }
                else if(spawnLayouts[world - 1][stage - 1][i + waveStart][2] == 14)
                {
                    variant = 1;
                    facesLeft = true;
                    type = 4;
                }
                else
                {
                    variant = 2;
                    facesLeft = false;
                    type = (byte)spawnLayouts[world - 1][stage - 1][i + waveStart][2];
                }    
                int hp = npcStats[type][0];
                byte speed = (byte)npcStats[type][1];
                int range = npcStats[type][2];
                byte damage = (byte)npcStats[type][3];
                byte width = (byte)npcStats[type][4];
                int reward = npcStats[type][5];
                // Types 5, 6 and 7 always start with mode 0.
                if(type == 5 || type == 6|| type == 7)
                {
                    mode = 0;
                }
                else
                {
                    // Math.abs can return Integer.MIN_VALUE, but MIN_VALUE % 2 is 0, so mode
                    // is always 0 or 1.
                    mode = (byte)(Math.abs(random.nextInt()) % 2);
                }          
                enemies[i] = new Enemy(x, y, (byte)3, (byte)2, true, type, variant, hp, speed, range, damage, width, (byte)0, (byte)0, reward, false,  facesLeft, mode, false) ;
            }
            // this.stage is the field, which the parameter of the same name hides elsewhere in
            // this method. Boss mode starts only for waveIndex 4 on stage 3, replacing the running
            // music with the boss track.
            if(waveIndex == 4 && this.stage == 3)
            {
                inDialogue = true;
                heroSpeaking = false;
                otherSpeaking = false;
                dialoguePhase = 1;
                sound.release();
                sound.load("/sound/boss.mid");
                musicLoops = -1;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("creat npc err");
        }
    }
    /**
     * Draws the static 40-pixel status bar; every image it uses must already be loaded.
     */
    private void drawHud(Graphics g){
        g.setColor(0x000000); 
        g.fillRect(0,0,screenWidth,40);
        // The translation is never undone, so the Graphics passed in should serve only this
        // drawing.
        g.translate(0,1);
        g.drawImage(furyLogo,0,0,0);
        g.drawImage(scoreLogo,furyLogo.getWidth()+1,0,0);  
        g.drawImage(scoreBox,screenWidth-scoreBox.getWidth(),0,0);
        g.drawImage(hpLogo,furyLogo.getWidth()+1,scoreLogo.getHeight()+1,0);  
        g.drawImage(hpBox,furyLogo.getWidth()+1+hpLogo.getWidth(),scoreBox.getHeight()+2,0); 
        g.drawImage(gunBg,furyLogo.getWidth()+1+hpLogo.getWidth(),scoreBox.getHeight()+2+hpBox.getHeight()+2,0);  
        g.drawImage(gunBox,furyLogo.getWidth()+1,40-blueBg.getHeight()-1-gunBox.getHeight(),0); 
        g.drawImage(bigGun,furyLogo.getWidth()+1+(gunBox.getWidth()-bigGun.getWidth())/2,40-blueBg.getHeight()-1-(gunBox.getHeight()+bigGun.getHeight())/2,0);  
        for(int i = 0; i < 3; i++)
        {
            g.drawImage(gun,furyLogo.getWidth()+1+hpLogo.getWidth()+i*gun.getWidth(),40-blueBg.getHeight()-1-gun.getHeight(),0); 
        }
        g.drawImage(smallMapBox ,screenWidth-smallMapBox.getWidth() ,scoreBox.getHeight()+2,0); 
        g.drawImage(smallMap,screenWidth-(smallMapBox.getWidth()+smallMap.getWidth())/2,scoreBox.getHeight()+2+(smallMapBox.getHeight()-smallMap.getHeight())/2,0);
        g.drawImage(blueBg,0,40-blueBg.getHeight()-1,0);   

    }
    private void drawTitle(Graphics g){
        g.setColor(0xffffff);
        g.fillRect(0,0,screenWidth,screenHeight);
        g.drawImage(musicIcon,13,musicIconY,0);
        g.drawImage(onOffImage,74,93,0);
        // The marker sits under whichever sound choice is active.
        if(soundOn)
        {   
          g.drawImage(musicPointImage,77,110,0); 
        }
        else
        {       
          g.drawImage(musicPointImage,113,110,0);    
        }

    }
    protected final void paint(Graphics g)
    {
        // state: -2 splash, -1 loading bar, 0 title, 1 menu, 2 play, 3 and 5 border screens, 4 win
        // message, 6 pause, 7 quit prompt, 8 text pages, 9 loading text.
        if(state == -2)
        {
            g.setColor(0xffffff);
            g.fillRect(0,0,screenWidth,screenHeight);
            g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if(state == -1)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(loadingImages[loadingImageIndex], (screenWidth - loadingImages[loadingImageIndex].getWidth()) / 2, (screenHeight - loadingImages[loadingImageIndex].getHeight()) / 2, 0);
            g.setColor(255, 255, 255);
            g.drawRect((screenWidth-100)/2,(screenHeight-loadingImages[loadingImageIndex].getHeight())/2+60,101,6);
            g.setColor(0xff0066);
            // The outline is 101 wide and the fill starts one pixel in, so loadingProgress at 100
            // fills the bar exactly.
            g.fillRect((screenWidth-100)/2+1,(screenHeight-loadingImages[loadingImageIndex].getHeight())/2+61,loadingProgress,5);
            return;
        }
        if(state == 0)
        {
            drawTitle(g);
            return;
        }
        if(state == 1)
        {
            drawMenuButtons(g);
            return;
        }
        
        if(state == 8)
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // The bottom 15 rows are kept free for the arrows and the label.
            g.setClip(0,0,screenWidth,screenHeight - 15);
            drawText(g, 10, 10);
            g.setClip(0,0,screenWidth,screenHeight);
            // Six lines fit on a page; this arrow shows while more lines lie below the current
            // page.
            if(textScroll < lineCount-MAX_LINES)
            {
                // The two rotations turn the pointer image into two opposite arrows either side of
                // the centre.
                g.drawRegion(musicPointImage, 0, 0, musicPointImage.getWidth(), musicPointImage.getHeight(), Sprite.TRANS_ROT90,  screenWidth / 2 - 5, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
            }
            if(textScroll > 0)
            {
                g.drawRegion(musicPointImage, 0, 0, musicPointImage.getWidth(), musicPointImage.getHeight(), Sprite.TRANS_ROT270, screenWidth / 2 + 5, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
            }
            drawLeftLabel(g, "Title");
        }
        else if(state == 9){
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.setFont(bigFont);
            g.drawString("Loading", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
        else if(state == 7)
        {
            drawDialog(g, "Quit game, sure?");
            drawLeftLabel(g, "OK");
            drawRightLabel(g, "BACK");
        }
        else if(state == 2)
        {
            g.setClip(0,0, screenWidth,screenHeight);
            drawPlayfield(g);    
        }
        else if(state == 3)
        {
            drawScreenBorder(g);
        }
        else if(state == 5)
        {
            drawScreenBorder(g);
            if(slideDone){ 
                g.setFont(bigFont);
                g.setColor(0xffffff);
                g.drawString("GAME OVER", screenWidth / 2, (screenHeight - bigFont.getHeight())/2, Graphics.HCENTER | Graphics.BOTTOM);
                drawLeftLabel(g, "Title");
            } 
            return;
        }
        else if(state == 6)
        {
            g.setColor(0xff0000);
            g.setFont(bigFont);
            g.drawString("—PAUSE—", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
            drawLeftLabel(g, "Continue");
            drawRightLabel(g, "Title");
        }
        else if(state == 4){
            g.setFont(bigFont);
            g.setColor(0xffffff);
            g.drawString("VERY GOOD", screenWidth / 2, (screenHeight - bigFont.getHeight())/2, Graphics.HCENTER | Graphics.BOTTOM);
            drawLeftLabel(g, "Title");
        }                  
    }

    /**
     * Paints a black frame of width borderWidth on the left and right sides and borderWidth +
     * letterbox on the top and bottom, with an outline just inside it. Any drawing error is printed
     * and the frame is left partly drawn.
     */
    private void drawScreenBorder(Graphics gfx)
    {
        try
        {
            gfx.setColor(0x000000);
            gfx.drawRect(borderWidth, letterbox + borderWidth, 
                         screenWidth - 2 * borderWidth, screenHeight - 2 * (borderWidth + letterbox));
            gfx.fillRect(0, 0, borderWidth, screenHeight);
            gfx.fillRect(screenWidth - borderWidth, 0, borderWidth, screenHeight);
            gfx.fillRect(0, 0, screenWidth, borderWidth + letterbox);
            gfx.fillRect(0, screenHeight - (borderWidth + letterbox), screenWidth, borderWidth + letterbox);
        }
        catch (Exception exception)
        {
            System.out.println("draw screen err");
        }
    }

    private void drawMenuButtons(Graphics gfx)
    {
        gfx.setColor(0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        // The arrows and strip coordinates assume the title image's layout at x 56, y 192, not
        // the screen size.
        gfx.drawImage(titleImage, 0, 0, 0);
        gfx.drawImage(menuArrow, 56 - menuArrow.getWidth() - 2 * (arrowWobble + 1), 192 + (menuArrow.getHeight() - menuStripHeight / 6) / 2, 0);
        // The right button is the left button mirrored, placed the same distance past the window's
        // right edge.
        gfx.drawRegion(menuArrow, 0, 0, menuArrow.getWidth(), menuArrow.getHeight(), Sprite.TRANS_MIRROR, 56 + menuStripWidth + 2 * (arrowWobble + 1), 192 + (menuArrow.getHeight() - menuStripHeight / 6) / 2, 0);
        // The window is one sixth of menuStripHeight tall, and shifting menuStrip up by menuBand
        // windows shows its menuBand-th band. With menuStripHeight 120 and menuBand 2, the band is
        // 20 px and the image sits at y 152, showing rows 40 to 59.
        gfx.setClip(56, 192, menuStripWidth, menuStripHeight / 6);
        gfx.drawImage(menuStrip, 56, 192 - menuBand * menuStripHeight / 6, 0);
        drawLeftLabel(gfx, "Ok");
        drawRightLabel(gfx, "Exit");
    }

    // Draws the five score digits, each clipped out of the digit strip
    private void drawScoreDigits(Graphics gfx)
    {
        gfx.setClip(96, 3, digitStripWidth / 10, digitStripHeight);
        gfx.drawImage(digitStrip, 96 - score / 10000 * digitStripWidth / 10, 3, 0);
        gfx.setClip(96 + digitStripWidth / 10, 3, digitStripWidth / 10, digitStripHeight);
        gfx.drawImage(digitStrip, 96 + (1 - score / 1000 % 10) * digitStripWidth / 10, 3, 0);
        gfx.setClip(96 + 2 * digitStripWidth / 10, 3, digitStripWidth / 10, digitStripHeight);
        gfx.drawImage(digitStrip, 96 + (2 - score % 1000 / 100) * digitStripWidth / 10, 3, 0);
        gfx.setClip(96 + 3 * digitStripWidth / 10, 3, digitStripWidth / 10, digitStripHeight);
        gfx.drawImage(digitStrip, 96 + (3 - score % 100 / 10) * digitStripWidth / 10, 3, 0);
        gfx.setClip(96 + 4 * digitStripWidth / 10, 3, digitStripWidth / 10, digitStripHeight);
        gfx.drawImage(digitStrip, 96 + (4 - score % 10) * digitStripWidth / 10, 3, 0);
    }

    private void drawPlayfield(Graphics gfx)
    {
        try
        {
            gfx.drawImage(hudImage, 0, 0, 0);
            drawScoreDigits(gfx);
            gfx.setClip(0, 0, screenWidth, 40);
            // Icons are laid out in a row starting at x 57, one icon width apart. The first row
            // shows health copies and the second shows power copies.
            for (int i = 0; i < health; i++)
                gfx.drawImage(hpCell, 57 + i * hpCell.getWidth(), 17, 0);

            for (int i = 0; i < power; i++)
                gfx.drawImage(powerCell, 57 + i * powerCell.getWidth(), 26, 0);
            gfx.setClip(0, startY, screenWidth, screenHeight - startY);
            if (world != 4)
            {
                // Repeats the ground image at every pixel column, bottom-left anchored,
                // groundHeight above the screen bottom.
                for (int i = 0; i < screenWidth; i++)
                    gfx.drawImage(backdrop.footpathImage, i, screenHeight - groundHeight, Graphics.LEFT | Graphics.BOTTOM);

                if (stage == 3)
                    for (int i = 0; i < 2; i++)
                    {
                        // Scenery moves 9 px per scrollTiles step. A pit is drawn only once its
                        // left edge has reached the screen, inset by footpathHeight on both sides
                        // of a 70 px span.
                        if (backdrop.windowBounds[world - 1][i][0] - scrollTiles * map.tileWidth <= screenWidth)
                        {
                            gfx.setColor(0x545454);
                            gfx.fillRect(backdrop.windowBounds[world - 1][i][0] - scrollTiles * map.tileWidth + footpathHeight, startY, 70 - 2 * footpathHeight, screenHeight);
                        }
                    }

            }
            // Blacks out the band from y 40 to 118, then draws only the scenery items whose span
            // overlaps the screen. Entry [2] is an item's width, so an item is kept until it has
            // scrolled fully off the left.
            gfx.setClip(0, startY, screenWidth, 90);
            gfx.setColor(0);
            gfx.fillRect(0, startY, screenWidth, 78);
            for (int i = 0; i < backdrop.houseCounts[world - 1][stage - 1]; i++)
                if (houseOffsets[i] - scrollTiles * map.tileWidth < screenWidth && houseOffsets[i] - scrollTiles * map.tileWidth >= -backdrop.houseLayouts[world - 1][stage - 1][i][2])
                    drawHouse(backdrop.houseLayouts[world - 1][stage - 1][i][0], i, gfx, houseOffsets[i] - scrollTiles * map.tileWidth);

            gfx.setClip(0, startY, screenWidth, screenHeight - startY);
            if (world == 4)
            {
                // Three stacked rows, each alternating two images five times from x -200 -
                // floorPhase. Each row is pushed right by the first-image widths of the rows above
                // it and down by their heights.
                for (int i = 0; i < 5; i++)
                {
                    for (int i2 = 0; i2 < 2; i2++)
                    {
                        gfx.drawImage(backdrop.floorTiles[0][i2], -200 - floorPhase + i2 * backdrop.floorTiles[0][0].getWidth() + i * (backdrop.floorTiles[0][0].getWidth() + backdrop.floorTiles[0][1].getWidth()), endY, 0);
                        gfx.drawImage(backdrop.floorTiles[1][i2], -200 - floorPhase + backdrop.floorTiles[0][0].getWidth() + i2 * backdrop.floorTiles[1][0].getWidth() + i * (backdrop.floorTiles[1][0].getWidth() + backdrop.floorTiles[1][1].getWidth()), endY + backdrop.floorTiles[0][0].getHeight(), 0);
                        gfx.drawImage(backdrop.floorTiles[2][i2], -200 - floorPhase + backdrop.floorTiles[0][0].getWidth() + backdrop.floorTiles[1][0].getWidth() + i2 * backdrop.floorTiles[2][0].getWidth() + i * (backdrop.floorTiles[2][0].getWidth() + backdrop.floorTiles[2][1].getWidth()), endY + backdrop.floorTiles[0][0].getHeight() + backdrop.floorTiles[1][0].getHeight(), 0);
                    }

                }

            }
            else
            {
                gfx.setColor(0x545454);
                gfx.fillRect(0, endY + footpathHeight, screenWidth, groundHeight);
                gfx.setColor(0x848484);
                // Draws 25 lane dashes, 45 px apart, at the same 9 px per step scroll as the
                // scenery.
                for (int i = 0; i < 25; i++)
                    gfx.fillRect(5 + i * 45 - scrollTiles * map.tileWidth, screenHeight - (groundHeight + 3) / 2, 25, 3);

            }
            // drops rows are {row, column, active}, and only the first dropCount are live. Moving
            // them here means every repaint advances them while no wave is on after a cleared one.
            // A drop that passes column 0 is deactivated rather than drawn.
            for (int i = 0; i < dropCount; i++)
            {
                if (drops[i][2] != 0)
                {
                    if (!waveActive && wavesCleared != 0)
                        drops[i][1] -= scrollTiles - (wavesCleared - 1) * waveSpacing;

                    if (drops[i][1] >= 0)
                        gfx.drawImage(dropImage, drops[i][1] * map.tileWidth, drops[i][0] * map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                    else
                        drops[i][2] = 0;
                }
            }

            // Layers go after the ground and drops so blocks and sprites cover them.
            drawLayers(gfx);
            if (goFlash && goFlashTicks % 2 == 0)
                gfx.drawImage(goImage, screenWidth / 3, screenHeight / 2, Graphics.LEFT | Graphics.BOTTOM);

            if (world == 2)
                drawRainImages(gfx);

            drawSpeechBubble(gfx);
        }
        catch (Exception exception)
        {
            // Any failure skips the rest of this frame, including the speech bubble and the Pause
            // label.
            exception.printStackTrace();
            System.out.println("paint play err");
            return;
        }
    }

    private void drawLeftLabel(Graphics gfx, String label)
    {
        // Clips to the full canvas height, not screenHeight, so the label can sit below the play
        // area. Its black box is 2 px larger than the text, anchored bottom-left. The right label
        // is anchored bottom-right.
        gfx.setClip(0, 0, screenWidth, getHeight());
        gfx.setColor(0);
        gfx.setFont(smallFont);
        gfx.fillRect(0, getHeight() - 1 - smallFont.getHeight() - 1, smallFont.stringWidth(label) + 2, smallFont.getHeight() + 2);
        gfx.setColor(0xffffff);
        gfx.drawString(label, 1, getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
    }

    private void drawRightLabel(Graphics gfx, String label)
    {
        gfx.setClip(0, 0, screenWidth, getHeight());
        gfx.setColor(0);
        gfx.setFont(smallFont);
        gfx.fillRect(screenWidth - smallFont.stringWidth(label) - 2, getHeight() - 1 - smallFont.getHeight() - 1, smallFont.stringWidth(label) + 2, smallFont.getHeight() + 2);
        gfx.setColor(0xffffff);
        gfx.setFont(smallFont);
        gfx.drawString(label, screenWidth - 1, getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private void drawRainImages(Graphics gfx)
    {
        for (int i = 0; i < 3; i++)
        {
            // Tiles a 3 by 4 grid of one rain frame. rainFrame indexes a two-element array, so it
            // must stay 0 or 1.
            for (int i2 = 0; i2 < 4; i2++)
                gfx.drawImage(rainImages[rainFrame], i * rainImages[rainFrame].getWidth(), i2 * rainImages[rainFrame].getHeight(), 0);

        }

    }

    private void drawSpeechBubble(Graphics gfx)
    {
        // During a dialogue the Pause label is never drawn, and dialoguePhase 3 or higher draws
        // nothing.
        if (inDialogue)
        {
            try
            {
                if (dialoguePhase < 3)
                {
                    if (dialoguePhase == 1)
                    {
                        // Phase 1 is a full black screen. World 2 shows T-Rex where other
                        // worlds show Voidoid.
                        gfx.setClip(0, 0, screenWidth, screenHeight);
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                        gfx.drawImage(furyLarge, 76, screenHeight - 62, Graphics.RIGHT | Graphics.BOTTOM);
                        if (world == 2)
                            gfx.drawImage(tRexImage, 127, 28, 0);
                        else
                            gfx.drawImage(voidoidImage, 141, screenHeight - 62, Graphics.LEFT | Graphics.BOTTOM);
                        gfx.drawImage(sharpImage, 83, 9, 0);
                        gfx.setClip(0, screenHeight - speakBox.getHeight(), screenWidth, speakBox.getHeight());
                        messageBox.draw(gfx, speakBox.getWidth() + 3, screenHeight - speakBox.getHeight() + 1 - 10 * messageScroll, TEXT_WIDTH - speakBox.getWidth(), textScroll, 30, 2, 1);
                        return;
                    }

                    for (int i = 0; i < 2; i++)
                    {
                        // Two speakUpBank strips stacked upward from the bottom-left. speakBank is
                        // drawn at the left edge (i 0) and right-aligned (i 1).
                        gfx.drawImage(speakUpBank, 0, screenHeight - i * (speakBox.getHeight() + speakUpBank.getHeight()), Graphics.LEFT | Graphics.BOTTOM);
                        gfx.drawImage(speakBank, i * (screenWidth - speakBank.getWidth()), screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                    }

                    if (dialoguePhase == 0 || dialoguePhase == 2)
                    {
                        gfx.setColor(0x314f8a);
                        gfx.fillRect(speakBank.getWidth(), screenHeight - speakBox.getHeight() - speakUpBank.getHeight(), screenWidth - 2 * speakBank.getWidth(), speakBox.getHeight() - speakUpBank.getHeight());
                        gfx.setColor(0);
                        gfx.fillRect(speakBank.getWidth(), screenHeight - speakUpBank.getHeight() - 2 * (smallFont.getHeight() + 1), screenWidth - 2 * speakBank.getWidth(), 2 * (smallFont.getHeight() + 1));
                    }
                    // The portrait goes at the bottom-left when heroSpeaking, otherwise
                    // bottom-right when otherSpeaking.
                    if (heroSpeaking || otherSpeaking)
                    {
                        if (heroSpeaking)
                        {
                            gfx.drawImage(speakBox, 0, screenHeight - speakUpBank.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                            gfx.drawImage(furySmall, 0, screenHeight - speakUpBank.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                        }
                        else if (otherSpeaking)
                        {
                            gfx.drawImage(speakBox, screenWidth, screenHeight - speakUpBank.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
                            gfx.drawImage(womanImage, screenWidth, screenHeight - speakUpBank.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
                        }
                    }
                    if (dialoguePhase == 0)
                    {
                        gfx.setClip(0, screenHeight - speakUpBank.getHeight() - 2 * smallFont.getHeight(), screenWidth, speakUpBank.getHeight() + 2 * smallFont.getHeight() - 2);
                        int side;
                        // Worlds 1 and 2 put the text on the opposite side to other worlds for the
                        // same page. In world 1 with pageIndex 0, side is 1, so the text starts at
                        // speakBox width + 3, clear of a left portrait. Text moves up 10 px per
                        // messageScroll step.
                        if (world != 1 && world != 2)
                            side = pageIndex % 2;
                        else
                            side = 1 - pageIndex % 2;
                        messageBox.draw(gfx, side * (speakBox.getWidth() + 3) + pageIndex % 2 * 3, screenHeight - speakUpBank.getHeight() - 2 * (smallFont.getHeight() + 1) - 10 * messageScroll, TEXT_WIDTH - speakBox.getWidth(), textScroll, 30, 2, 1);
                        return;
                    }
                    if (dialoguePhase == 2)
                    {
                        gfx.setClip(0, screenHeight - speakUpBank.getHeight() - 2 * (smallFont.getHeight() + 2), screenWidth, speakUpBank.getHeight() + 2 * (smallFont.getHeight() + 2));
                        messageBox.draw(gfx, pageIndex % 2 * (speakBox.getWidth() + 3) + pageIndex % 2 * 3, screenHeight - speakUpBank.getHeight() - 2 * (smallFont.getHeight() + 1) - 10 * messageScroll, TEXT_WIDTH - speakBox.getWidth(), textScroll, 30, 2, 1);
                    }
                }
                return;
            }
            catch (Exception exception)
            {
                System.out.println("draw speak err");
                exception.printStackTrace();
                return;
            }
        }
        drawLeftLabel(gfx, "Pause");
    }

    private void setPageText(String line, Font font)
    {
        // A new wrapper is built for every line. lineCount is cached here and is only correct for
        // the last text set.
        textBuffer = new StringBuffer(line);
        messageBox = new TextWrapper(60, textBuffer, font, 0xffffff);
        messageBox.setWidth(TEXT_WIDTH);
        lineCount = messageBox.getLineCount();
    }

    private void drawText(Graphics gfx, int x, int y)
    {
        messageBox.draw(gfx, x, y, TEXT_WIDTH, textScroll, 30, 2, 0);
    }

    // Draws blocks, enemies and the player row by row so lower rows overlap upper ones
    private void drawLayers(Graphics gfx)
    {
        int firstRow;
        // Drawing starts at row 0 only for stages 2 and 3 outside world 4. Otherwise rows 0 to 9
        // are skipped.
        if ((stage == 2 || stage == 3) && world != 4)
            firstRow = 0;
        else
            firstRow = 10;
        for (int row = firstRow; row < 20; row++)
        {
            // Rows are drawn top to bottom so lower rows overlap upper ones. map.objectCounts is
            // flat with three stages per world. Blocks within 4 columns left of the view or 20
            // right of it are drawn.
            for (int object = 0; object < map.objectCounts[(world - 1) * 3 + (stage - 1)]; object++)
                if (map.objects[world - 1][stage - 1][object][1] - scrollTiles >= -4 && map.objects[world - 1][stage - 1][object][1] - scrollTiles <= 20 && row == map.objects[world - 1][stage - 1][object][0])
                    drawBlock(gfx, object);

            if (npcsLeft > 0 && waveActive)
                for (byte b = 0; b < waveSizes[wave]; b++)
                {
                    if (row == (enemies[b].y - startY) / map.tileHeight)
                        drawSprite(gfx, b);
                }

            // The player is drawn with its own row so later rows can cover it.
            if (row == playerRow)
                drawPlayer(gfx);

        }

        // Restores the play-area clip, since drawBlock leaves narrow sprite clips behind.
        gfx.setClip(0, startY, screenWidth, screenHeight - startY);
    }

    private void drawBlock(Graphics gfx, int idx)
    {
        gfx.setClip(0, startY, screenWidth, screenHeight - startY);
        try
        {
            // Block entries are {row, column, type}. Types above 10 follow a switch, and switches
            // start at world 2, so in world 1 such blocks draw nothing. A switch with row 0 is
            // empty.
            if (map.objects[world - 1][stage - 1][idx][2] > 10)
            {
                if (world > 1)
                    for (int i = 0; i < maxSwitches; i++)
                    {
                        if (map.switches[world - 2][stage - 1][i][0] != 0 && map.switches[world - 2][stage - 1][i][0] == map.objects[world - 1][stage - 1][idx][0] && map.switches[world - 2][stage - 1][i][1] == map.objects[world - 1][stage - 1][idx][1])
                        {
                            // Switch state: 0 draws image 9, 1 draws image 8 and moves to 2 once
                            // the punch sweep is far enough and in range, and 2 triggers the
                            // block's effect.
                            if (map.switches[world - 2][stage - 1][i][3] == 0)
                            {
                                gfx.drawImage(map.blockImages[9], (map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                                return;
                            }
                            if (map.switches[world - 2][stage - 1][i][3] == 1)
                            {
                                gfx.drawImage(map.blockImages[8], (map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                                if (!facingLeft ? (punchFrame >= 5 && inRange) : (punchFrame >= 2 && inRange))
                                    map.switches[world - 2][stage - 1][i][3] = 2;

                                if (map.switches[world - 2][stage - 1][i][3] == 2)
                                {
                                    // Type 12 drops a health pickup one column to the right. Its
                                    // row includes the 40 px header in cell units, which is why the
                                    // drop is drawn without adding 40.
                                    if (map.objects[world - 1][stage - 1][idx][2] == 12)
                                    {
                                        dropCount++;
                                        drops[dropCount - 1][0] = startY / map.tileHeight + map.objects[world - 1][stage - 1][idx][0];
                                        drops[dropCount - 1][1] = map.objects[world - 1][stage - 1][idx][1] - scrollTiles + 1;
                                        drops[dropCount - 1][2] = 1;
                                        for (int i2 = 0; i2 < 3; i2++)
                                            map.tiles[world - 1][stage - 1][map.objects[world - 1][stage - 1][idx][0]][map.objects[world - 1][stage - 1][idx][1] - scrollTiles + i2] = 0;

                                        // Zeroing the row also stops this switch matching again,
                                        // since switch rows of 0 never match.
                                        map.objects[world - 1][stage - 1][idx][0] = 0;
                                        continue;
                                    }
                                    // Types above 12 deactivate the first active enemy standing on
                                    // the switch cell.
                                    if (map.objects[world - 1][stage - 1][idx][2] > 12)
                                    {
                                        for (int i2 = 0; i2 < waveSizes[wave]; i2++)
                                            if (enemies[i2].x == (map.switches[world - 2][stage - 1][i][1] - scrollTiles) * map.tileWidth && enemies[i2].y - startY == map.switches[world - 2][stage - 1][i][0] * map.tileHeight && enemies[i2].active)
                                            {
                                                if (enemies[i2].active)
                                                {
                                                    enemies[i2].active = false;
                                                    map.objects[world - 1][stage - 1][idx][0] = 0;
                                                }
                                                return;
                                            }

                                    }
                                    else
                                    {
                                        for (int i2 = 0; i2 < 3; i2++)
                                            map.tiles[world - 1][stage - 1][map.objects[world - 1][stage - 1][idx][0]][map.objects[world - 1][stage - 1][idx][1] - scrollTiles + i2] = 0;

                                        map.objects[world - 1][stage - 1][idx][0] = 0;
                                        continue;
                                    }
                                }
                            }
                        }
                    }

                return;
            }
            // Image index is type minus 2, so drawn types start at 2.
            if (map.objects[world - 1][stage - 1][idx][2] != 0)
            {
                byte type = map.objects[world - 1][stage - 1][idx][2];
                gfx.drawImage(map.blockImages[type - 2], (map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                if (type == 5)
                {
                    // Shows one half of the two-frame strip above the block, chosen by
                    // blockStripFrame and shifted 5 px per bobX. While bobX moves back it is drawn
                    // mirrored.
                    gfx.setClip((map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth + bobX * 5, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight - map.twoFrameStrip.getHeight(), map.twoFrameStrip.getWidth() / 2, map.twoFrameStrip.getHeight());
                    if (bobReversed)
                    {
                        gfx.drawRegion(map.twoFrameStrip, 0, 0, map.twoFrameStrip.getWidth(), map.twoFrameStrip.getHeight(), Sprite.TRANS_MIRROR, (map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth - blockStripFrame * map.twoFrameStrip.getWidth() / 2 + bobX * 5, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                        return;
                    }
                    gfx.drawImage(map.twoFrameStrip, (map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth - blockStripFrame * map.twoFrameStrip.getWidth() / 2 + bobX * 5, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                    return;
                }
                if (type == 3)
                {
                    gfx.drawImage(map.overlayImage, (map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth + 10, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight - 15, Graphics.LEFT | Graphics.BOTTOM);
                    gfx.setClip((map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth + 15, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight - 30, map.threeFrameStrip.getWidth() / 3, map.threeFrameStrip.getHeight());
                    gfx.drawImage(map.threeFrameStrip, (map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth + 15 - bobCounter * map.threeFrameStrip.getWidth() / 3, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight - 30, 0);
                    return;
                }
                // Centres one frame of the four-frame strip over the block image, with animIndex
                // choosing the frame. Type 8 uses stripOffset 3 instead of 10, so its strip sits 7
                // px higher.
                if (type >= 8)
                {
                    int stripOffset = 10;
                    if (type == 8)
                        stripOffset = 3;
                    gfx.setClip((map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth + (map.blockImages[type - 2].getWidth() - map.fourFrameStrip.getWidth() / 4) / 2, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight - map.blockImages[type - 2].getHeight() - map.fourFrameStrip.getHeight() + stripOffset, map.fourFrameStrip.getWidth() / 4, map.fourFrameStrip.getHeight());
                    gfx.drawImage(map.fourFrameStrip, (map.objects[world - 1][stage - 1][idx][1] - scrollTiles) * map.tileWidth + (map.blockImages[type - 2].getWidth() - map.fourFrameStrip.getWidth() / 4) / 2 - animIndex * map.fourFrameStrip.getWidth() / 4, startY + map.objects[world - 1][stage - 1][idx][0] * map.tileHeight - map.blockImages[type - 2].getHeight() - map.fourFrameStrip.getHeight() + stripOffset, 0);
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            System.out.println("draw bar err");
        }
    }

    private byte cellShift(byte i)
    {
        // Only states 5 and 6 with reversed set give -1. Every other case gives 0.
        if (enemies[i].state == 5 || enemies[i].state == 6)
        {
            if (enemies[i].reversed)
                return -1;

            return 0;
        }
        return 0;
    }
	
	/**
	 * Draws one unit by its state. Sprite sheets are horizontal strips: the clip is one column
	 * wide and the image is shifted left by column * column width. Mirroring reverses column
	 * order, so mirrored offsets differ from plain ones.
	 */
	private void drawSprite(Graphics g, byte index){
		byte cellPos;
		try {
		if(enemies[index].removed || enemies[index].invisible){
			g.setClip(0, startY, screenWidth, screenHeight - startY);
		return;
		}
		switch(enemies[index].state){
		case 1:
		case 6:
		if(enemies[index].type == 3 || enemies[index].type == 5 || enemies[index].type == 6){
			byte walkIndex = (enemies[index].type == 6) ? 5 : enemies[index].type;
			// The walk sheet has 4 columns. cellShift moves the whole sprite by whole cells of
			// cellWidth. Mirroring puts column 0 at 3/4 of the width, so the mirrored draw starts
			// at -3/4 width.
			g.setClip(enemies[index].x + (cellPos = cellShift(index)) * cellWidth, enemies[index].y - npcMoveImages[walkIndex].getHeight(), npcMoveImages[walkIndex].getWidth() / 4, npcMoveImages[walkIndex].getHeight());
			// A blinking unit is skipped whenever blinkOn is set, giving a flicker.
			if(!enemies[index].invulnerable || (enemies[index].invulnerable && !blinkOn)){
				if(enemies[index].facingLeft) g.drawImage(npcMoveImages[walkIndex], enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else g.drawRegion(npcMoveImages[walkIndex], 0, 0, npcMoveImages[walkIndex].getWidth(), npcMoveImages[walkIndex].getHeight(), Sprite.TRANS_MIRROR, -npcMoveImages[walkIndex].getWidth() * 3 / 4 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
			}
		} else {
			g.setClip(enemies[index].x, enemies[index].y - npcStopImages[enemies[index].type].getHeight(), npcStopImages[enemies[index].type].getWidth() / 2, npcStopImages[enemies[index].type].getHeight());
			if(!enemies[index].invulnerable || (enemies[index].invulnerable && !blinkOn)){
				// The still sheet has 2 columns, and npcIdleFrames[index] picks the column.
				if(enemies[index].facingLeft) g.drawImage(npcStopImages[enemies[index].type], -npcIdleFrames[index] * npcStopImages[enemies[index].type].getWidth() / 2 + enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else g.drawRegion(npcStopImages[enemies[index].type], 0, 0, npcStopImages[enemies[index].type].getWidth(), npcStopImages[enemies[index].type].getHeight(), Sprite.TRANS_MIRROR, -(1 - npcIdleFrames[index]) * npcStopImages[enemies[index].type].getWidth() / 2 + enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		break;
		case 2:
			byte walkType = (enemies[index].type == 6) ? 5 : enemies[index].type;
			g.setClip(enemies[index].x + (cellPos = cellShift(index)) * cellWidth, enemies[index].y - npcMoveImages[walkType].getHeight(), npcMoveImages[walkType].getWidth() / 4, npcMoveImages[walkType].getHeight());
			if(!enemies[index].invulnerable || (enemies[index].invulnerable && !blinkOn)){
				// In state 2 the column comes from npcWalkFrames[index].
				if(enemies[index].facingLeft) g.drawImage(npcMoveImages[walkType], -npcWalkFrames[index] * npcMoveImages[walkType].getWidth() / 4 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else g.drawRegion(npcMoveImages[walkType], 0, 0, npcMoveImages[walkType].getWidth(), npcMoveImages[walkType].getHeight(), Sprite.TRANS_MIRROR, -(3 - npcWalkFrames[index]) * npcMoveImages[walkType].getWidth() / 4 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
			}
		break;
		case 3:
		if(enemies[index].type == 0 || enemies[index].type == 2 || enemies[index].type == 4 || enemies[index].type == 7){
		g.setClip(enemies[index].x, enemies[index].y - npcFightImages[enemies[index].type].getHeight(), npcFightImages[enemies[index].type].getWidth(), npcFightImages[enemies[index].type].getHeight());
			if(enemies[index].facingLeft){			
				if (!enemies[index].invulnerable || (enemies[index].invulnerable && !blinkOn)){
					if(npcAttackFrames[index] == 0)
						g.drawImage(npcMoveImages[enemies[index].type], -2 * npcMoveImages[enemies[index].type].getWidth() / 4 + enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					else
						g.drawImage(npcFightImages[enemies[index].type], enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				}
				// The clip is widened again so the fire pieces drawn next, which lie
				// outside the unit's box, are not cut off.
				g.setClip(0, startY, screenWidth, screenHeight - startY);
				if(enemies[index].type == 0 || enemies[index].type == 2){
					if(enemies[index].frame != 0){
						g.drawImage(fireImages[0], enemies[index].x, enemies[index].y - 22, Graphics.RIGHT | Graphics.BOTTOM);
						// The fire starts at frame 2. For example, frame 4 draws fireImages[0]
						// plus two fireImages[1] pieces spaced 5 px apart, each centred on the
						// first piece by half the height difference.
						for (int k = 2; k < enemies[index].frame; k++)
							g.drawImage(fireImages[1], enemies[index].x - fireImages[0].getWidth() - (k - 1) * (fireImages[1].getWidth() + 5), enemies[index].y - 22 - (fireImages[0].getHeight() - fireImages[1].getHeight()) / 2, Graphics.LEFT | Graphics.BOTTOM);
					}
				} else {
				if(enemies[index].type == 4){
					// Fire pieces are drawn only while frame is below npcStats[4][7] - 1, and
					// frame also indexes npc4FireImages (6 entries).
					if(enemies[index].frame < npcStats[4][7] - 1)
						g.drawImage(npc4FireImages[enemies[index].frame], enemies[index].x, enemies[index].y - 32, Graphics.RIGHT | Graphics.VCENTER);
				} else 
				if(enemies[index].type == 7)
					drawBossFire(g, index);
				}
				
    		} else {			
					if (!enemies[index].invulnerable || (enemies[index].invulnerable && !blinkOn)){
					if(npcAttackFrames[index] == 0)
						g.drawRegion(npcMoveImages[enemies[index].type], 0, 0, npcMoveImages[enemies[index].type].getWidth(), npcMoveImages[enemies[index].type].getHeight(), Sprite.TRANS_MIRROR, -npcMoveImages[enemies[index].type].getWidth() / 4 + enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					else
					g.drawRegion(npcFightImages[enemies[index].type], 0, 0, npcFightImages[enemies[index].type].getWidth(), npcFightImages[enemies[index].type].getHeight(), Sprite.TRANS_MIRROR, enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					}
					g.setClip(0, startY, screenWidth, screenHeight - startY);
					if(enemies[index].type == 0 || enemies[index].type == 2){
						if(enemies[index].frame != 0){
							g.drawRegion(fireImages[0], 0, 0, fireImages[0].getWidth(), fireImages[0].getHeight(), Sprite.TRANS_MIRROR, enemies[index].x + npcFightImages[enemies[index].type].getWidth(), enemies[index].y - 22, Graphics.LEFT | Graphics.BOTTOM);
							for (int k = 2; k < enemies[index].frame; k++){
								g.drawRegion(fireImages[1], 0, 0, fireImages[1].getWidth(), fireImages[1].getHeight(), Sprite.TRANS_MIRROR, enemies[index].x + fireImages[0].getWidth() + (k - 1) * (fireImages[1].getWidth() + 5), enemies[index].y - 22 - (fireImages[0].getHeight() - fireImages[1].getHeight()) / 2, Graphics.LEFT | Graphics.BOTTOM);	
								// The mirrored fire stops at the first piece that reaches the
								// player's column on the same row. Rows start 40 px down, below
								// the top strip.
								if(enemies[index].y == startY + playerRow * map.tileHeight && enemies[index].x + fireImages[0].getWidth() + (k - 1) * (fireImages[1].getWidth() + 5) >= playerCol * map.tileWidth)
								break;
								}						
						}
					} else {
					if(enemies[index].type == 4){
						if(enemies[index].frame < npcStats[4][7] - 1)
							g.drawRegion(npc4FireImages[enemies[index].frame], 0, 0, npc4FireImages[enemies[index].frame].getWidth(), npc4FireImages[enemies[index].frame].getHeight(), Sprite.TRANS_MIRROR, enemies[index].x + enemies[index].width * map.tileWidth, enemies[index].y - 32, Graphics.LEFT | Graphics.VCENTER);
					} else 
					if(enemies[index].type == 7)
						drawBossFire(g, index);
					}					
				}
		}else{
		if(enemies[index].type == 1){
			g.setClip(enemies[index].x, enemies[index].y - npcFightImages[enemies[index].type].getHeight(), npcFightImages[enemies[index].type].getWidth() / 2, npcFightImages[enemies[index].type].getHeight());
			if(enemies[index].facingLeft){
				// Type 1 fight sheet has 2 columns. Frame 0 shows the second column; later frames
				// show the first column plus a countdown digit.
				if(enemies[index].frame == 0)
					g.drawImage(npcFightImages[1], enemies[index].x - npcFightImages[1].getWidth() / 2, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else {
					g.drawImage(npcFightImages[1], enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					if(5 - enemies[index].frame >= 0){
						// digitImage has 4 columns and shows column 5 - frame. For example, frame
						// 3 shows column 2.
						g.setClip(enemies[index].x - 10, enemies[index].y - npcFightImages[1].getHeight() - 6, digitImage.getWidth() / 4, digitImage.getHeight());
						g.drawImage(digitImage, -(5 - enemies[index].frame) * digitImage.getWidth() / 4 + enemies[index].x - 10, enemies[index].y - npcFightImages[1].getHeight() - 6, 0);
					}
				}
			} else {
				if(enemies[index].frame == 0)
					g.drawRegion(npcFightImages[1], 0, 0, npcFightImages[1].getWidth(), npcFightImages[1].getHeight(), Sprite.TRANS_MIRROR, enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else {
					g.drawRegion(npcFightImages[1], 0, 0, npcFightImages[1].getWidth(), npcFightImages[1].getHeight(), Sprite.TRANS_MIRROR, enemies[index].x + npcFightImages[1].getWidth() / 2, enemies[index].y, Graphics.RIGHT | Graphics.BOTTOM);
					// In the mirrored strip digit column 5 - frame is column frame - 2, so the
					// right-anchored strip ends 5 - frame columns right of the clip.
					if(enemies[index].frame - 2 <= 3){
						g.setClip(enemies[index].x + npcFightImages[1].getWidth() / 2 - digitImage.getWidth() / 4 + 5, enemies[index].y - npcFightImages[1].getHeight() - 6, digitImage.getWidth() / 4, digitImage.getHeight());
						g.drawRegion(digitImage, 0, 0, digitImage.getWidth(), digitImage.getHeight(), Sprite.TRANS_MIRROR, enemies[index].x + npcFightImages[1].getWidth() / 2 + (5 - enemies[index].frame) * digitImage.getWidth() / 4 + 5, enemies[index].y - npcFightImages[1].getHeight() - 6, Graphics.RIGHT | Graphics.TOP);
					}
				}
			}
		} else
		if(enemies[index].type == 3 || enemies[index].type == 6){
			byte fightColumn;
			cellPos = cellShift(index);
			g.setClip(enemies[index].x + cellPos * cellWidth, enemies[index].y - npcFightImages[enemies[index].type].getHeight(), npcFightImages[enemies[index].type].getWidth() / 3, npcFightImages[enemies[index].type].getHeight());
			// The type 3/6 fight sheet has 3 columns, so frame 3 reuses the last column.
			if(enemies[index].frame == 3) fightColumn = 2;
			else fightColumn = enemies[index].frame;
			if(!enemies[index].invulnerable || (enemies[index].invulnerable && !blinkOn)){
				if(enemies[index].facingLeft) g.drawImage(npcFightImages[enemies[index].type], -fightColumn * npcFightImages[enemies[index].type].getWidth() / 3 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else g.drawRegion(npcFightImages[enemies[index].type], 0, 0, npcFightImages[enemies[index].type].getWidth(), npcFightImages[enemies[index].type].getHeight(), Sprite.TRANS_MIRROR, -(2 - fightColumn) * npcFightImages[enemies[index].type].getWidth() / 3 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
			}
		} else
		if(enemies[index].type == 5){
			cellPos = cellShift(index);
			// For type 5, frames 0, 1 and 9 use the walk sheet; the rest use the 2-column fight
			// sheet, with column frame % 2.
			if(enemies[index].frame != 0 && enemies[index].frame != 1 && enemies[index].frame != 9){
				g.setClip(enemies[index].x + cellPos * cellWidth, enemies[index].y - npcFightImages[5].getHeight(), npcFightImages[5].getWidth() / 2, npcFightImages[5].getHeight());
				if(enemies[index].facingLeft){
					if (!enemies[index].invulnerable || (enemies[index].invulnerable && !blinkOn))
						g.drawImage(npcFightImages[5], -(enemies[index].frame % 2) * npcFightImages[5].getWidth() / 2 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					if(enemies[index].frame % 2 == 0){
						// Laser index is frame / 2 - 1: frames 2, 4, 6 give 0, 1, 2, and frame 8
						// also gives 2 because laserImages holds only 3 images.
						byte laserIndex = (enemies[index].frame / 2 == 4) ? 2 : (byte)(enemies[index].frame / 2 - 1);
						g.setClip(0, startY, screenWidth, screenHeight - startY);
						g.drawImage(laserImages[laserIndex], enemies[index].x + 13 + cellPos * cellWidth, enemies[index].y - npcFightImages[5].getHeight() + 20, Graphics.RIGHT | Graphics.TOP);
						}
					} else {
					if (!enemies[index].invulnerable || (enemies[index].invulnerable && !blinkOn))
						g.drawRegion(npcFightImages[5], 0, 0, npcFightImages[5].getWidth(), npcFightImages[5].getHeight(), Sprite.TRANS_MIRROR, -(1 - enemies[index].frame % 2) * npcFightImages[5].getWidth() / 2 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					if(enemies[index].frame % 2 == 0){
						byte laserIndex = (enemies[index].frame / 2 == 4) ? 2 : (byte)(enemies[index].frame / 2 - 1);
						g.setClip(0, startY, screenWidth, screenHeight - startY);
						g.drawRegion(laserImages[laserIndex], 0, 0, laserImages[laserIndex].getWidth(), laserImages[laserIndex].getHeight(), Sprite.TRANS_MIRROR, enemies[index].x + npcFightImages[5].getWidth() / 2 - 13 + cellPos * cellWidth, enemies[index].y - npcFightImages[5].getHeight() + 20, Graphics.LEFT | Graphics.TOP);
					}
					}
			} else {
				g.setClip(enemies[index].x + cellPos * cellWidth, enemies[index].y - npcMoveImages[5].getHeight(), npcMoveImages[5].getWidth() / 4, npcFightImages[5].getHeight());
				if(enemies[index].facingLeft){
					if (!enemies[index].invulnerable || (enemies[index].invulnerable && !blinkOn))
						g.drawImage(npcMoveImages[5], enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					// Frames 0 and 1 also show lightImages[frame] above the unit.
					if(enemies[index].frame == 0 || enemies[index].frame == 1){
						g.setClip(0, startY, screenWidth, screenHeight - startY);
						g.drawImage(lightImages[enemies[index].frame], enemies[index].x + 12 + cellPos * cellWidth, enemies[index].y - npcFightImages[5].getHeight() - 2, Graphics.HCENTER | Graphics.VCENTER);
					}
				} else {
				if (!enemies[index].invulnerable || (enemies[index].invulnerable && !blinkOn))
					g.drawRegion(npcMoveImages[5], 0, 0, npcMoveImages[5].getWidth(), npcMoveImages[5].getHeight(), Sprite.TRANS_MIRROR, -npcMoveImages[5].getWidth() * 3 / 4 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				if(enemies[index].frame == 0 || enemies[index].frame == 1){
					g.setClip(0, startY, screenWidth, screenHeight - startY);
					g.drawRegion(lightImages[enemies[index].frame], 0, 0, lightImages[enemies[index].frame].getWidth(), lightImages[enemies[index].frame].getHeight(), Sprite.TRANS_MIRROR, enemies[index].x + npcMoveImages[5].getWidth() / 4 - 12 + cellPos * cellWidth, enemies[index].y - npcFightImages[5].getHeight() - 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				}
			}
		}
		}
		break;
		case 4: // 扣血状态
			cellPos = cellShift(index);
			byte spriteType = (enemies[index].type == 6) ? 5 : enemies[index].type;
			// The hurt frame shows only on odd punchFrame values or while barFlicker. On other paints
			// the walk frame is drawn and the unit returns to state 1, so the hurt pose flickers.
			if(punchFrame % 2 == 1 || barFlicker){
			// Hurt sheets have 3 columns for type 3, 4 for types 5 and 6, and 2 otherwise. The
			// same divisor is used for the mirrored offset.
			g.setClip(enemies[index].x + cellPos * cellWidth, enemies[index].y - npcHurtImages[spriteType].getHeight(), npcHurtImages[spriteType].getWidth() / ((enemies[index].type == 3) ? 3 : ((enemies[index].type == 5 || enemies[index].type == 6) ? 4 : 2)), npcHurtImages[spriteType].getHeight()); 
			// Damage is applied while painting: each paint in this state takes 5 hp when
			// throwing is set, otherwise 1, so the paint rate sets how fast hp drains. The hp >
			// 0 test runs before the subtraction, so hp can end below zero.
			if(enemies[index].hp > 0){
				int xOffset = 0;
				if(throwing)
					enemies[index].hp -= 5;
				else
					enemies[index].hp -= 1;
				// For types 5 and 7 (type 6 counts as 5), every fifth of npcStats[spriteType][0]
				// sends the unit back to state 3 blinking and restarts invulnerableTicks. The table value
				// must be at least 5, or this divides by zero.
				if((spriteType == 5 || spriteType == 7) && enemies[index].hp > 0 && enemies[index].hp % (npcStats[spriteType][0] / 5) == 0){
					enemies[index].invulnerable = true;
					enemies[index].state = 3;
					invulnerableTicks = 0;
					}
				// On each half of npcStats[spriteType][0] the unit switches to state 7 and
				// nothing is drawn this paint; this overrides the state 3 set above. For example,
				// with a table value of 100, hp 80 only triggers the fifth rule, while hp 50 ends
				// in state 7.
				if(enemies[index].hp % (npcStats[spriteType][0] / 2) == 0){
					xOffset = 1;
					if(enemies[index].hp > 0){
						enemies[index].state = 7;
						break;
					}
					}
				if(enemies[index].facingLeft) g.drawImage(npcHurtImages[spriteType], enemies[index].x - xOffset * npcHurtImages[spriteType].getWidth() / 2 + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else g.drawRegion(npcHurtImages[spriteType], 0, 0, npcHurtImages[spriteType].getWidth(), npcHurtImages[spriteType].getHeight(), Sprite.TRANS_MIRROR, enemies[index].x - ((enemies[index].type == 3) ? 2 : ((enemies[index].type == 5 || enemies[index].type == 6) ? 3 : 1)) * npcHurtImages[spriteType].getWidth() / ((enemies[index].type == 3) ? 3 : ((enemies[index].type == 5 || enemies[index].type == 6) ? 4 : 2)) - 15 + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
			} else
				enemies[index].state = 5;
			} else {
				g.setClip(enemies[index].x + cellPos * cellWidth, enemies[index].y - npcMoveImages[spriteType].getHeight(), npcMoveImages[spriteType].getWidth() / 4, npcMoveImages[spriteType].getHeight()); 
				if(enemies[index].hp > 0){
					if(enemies[index].facingLeft) g.drawImage(npcMoveImages[spriteType], enemies[index].x - 2 * npcMoveImages[spriteType].getWidth() / 4 + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					else g.drawRegion(npcMoveImages[spriteType], 0, 0, npcMoveImages[spriteType].getWidth(), npcMoveImages[spriteType].getHeight(), Sprite.TRANS_MIRROR, enemies[index].x - npcMoveImages[spriteType].getWidth() / 4 + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					enemies[index].state = 1;
				}
			}
		break;
		case 5: // 闪烁状态
			// A dying unit is drawn only on even blink counts, so it flashes.
			if(npcBlinks[index] % 2 == 0){
			if(enemies[index].type == 3)
			drawDyingUnit(g, index, 3);
			else
			drawDyingUnit(g, index, 2);
			}			
		break;
		case 7:
			drawStaggeredUnit(g, index);
		break;
		default:
		break;
		}
		// Every path ends with the clip set to the play area below the 40 px top strip. An
		// exception skips this line, so the clip can be left narrowed.
		g.setClip(0, startY, screenWidth, screenHeight - startY);
		} catch (Exception e) {
			// Any failure while drawing one unit is logged, and the rest of that unit's drawing is
			// dropped for this paint.
			System.out.println("draw npc err");
			e.printStackTrace();
		}
	}

    private void drawBossFire(Graphics graphics, byte index) {
        byte extraOffset = 0;
        // Clips to the play area below the 40-pixel top band.
        graphics.setClip(0, startY, this.screenWidth, this.screenHeight - startY);
        byte frame = this.enemies[index].frame;
        // Even frame, including 0, picks icon 0, and frame 1 picks icon 1. Any other odd frame
        // picks icon 2; this includes negative values, since -1 % 2 is -1 in Java.
        byte icon = (byte)((frame % 2 == 0) ? 0 : ((frame == 1) ? 1 : 2));
        if (this.enemies[index].facingLeft) {
            // Facing left, the fire is right-anchored and extends left of x. The mirrored draw
            // is left-anchored, starting 7 pixels inside the unit's right edge.
            graphics.drawImage(this.bossFireImages[icon], this.enemies[index].x, this.enemies[index].y - 31, Graphics.RIGHT | Graphics.VCENTER);
        } else {
            graphics.drawRegion(this.bossFireImages[icon], 0, 0, this.bossFireImages[icon].getWidth(), this.bossFireImages[icon].getHeight(), Sprite.TRANS_MIRROR, this.enemies[index].x + this.enemies[index].width * this.map.tileWidth - 7, this.enemies[index].y - 31, Graphics.LEFT | Graphics.VCENTER);
        }
        if (this.enemies[index].frame > 0) {
            byte icons;
            // At most two icons are drawn. From frame 3 up, the row shifts one more tile outward
            // instead of growing.
            if (this.enemies[index].frame < 3) {
                icons = this.enemies[index].frame;
            } else {
                icons = 2;
                extraOffset = 1;
            }
            for (byte k = 0; k < icons; ++k) {
                if (this.enemies[index].facingLeft) {
                    // Each further icon sits its width plus 10 pixels farther out, beyond the
                    // status image.
                    graphics.drawImage(this.bossFireImages[3], this.enemies[index].x - this.bossFireImages[icon].getWidth() - k * (this.bossFireImages[3].getWidth() + 10) - extraOffset * this.map.tileWidth, this.enemies[index].y - 31, Graphics.RIGHT | Graphics.VCENTER);
                } else {
                    graphics.drawRegion(this.bossFireImages[3], 0, 0, this.bossFireImages[3].getWidth(), this.bossFireImages[3].getHeight(), Sprite.TRANS_MIRROR, this.enemies[index].x + this.enemies[index].width * this.map.tileWidth + this.bossFireImages[icon].getWidth() + k * (this.bossFireImages[3].getWidth() + 10) + extraOffset * this.map.tileWidth, this.enemies[index].y - 31, Graphics.LEFT | Graphics.VCENTER);
                }
            }
        }
    }

    private void drawDyingUnit(Graphics graphics, byte index, int frames) {
        // The result moves both the clip and the image right by that many cellWidth pixels.
        byte hitOffset = this.cellShift(index);
        byte sprite;
        // Kind 6 shares sprite 5.
        if (this.enemies[index].type == 6) {
            sprite = 5;
        } else {
            sprite = this.enemies[index].type;
        }
        // Each image is a strip of equal frames. The clip is one frame wide, and the image is
        // shifted left by frame times frame width so that only that frame shows. Facing left
        // shifts by frames - 1 to show the last frame. Mirroring reverses the strip, so drawing at
        // x shows that same last frame.
        graphics.setClip(this.enemies[index].x + hitOffset * this.cellWidth, this.enemies[index].y - this.npcHurtImages[sprite].getHeight(), this.npcHurtImages[sprite].getWidth() / frames, this.npcHurtImages[sprite].getHeight());
        if (this.enemies[index].facingLeft) {
            graphics.drawImage(this.npcHurtImages[sprite], this.enemies[index].x - (frames - 1) * this.npcHurtImages[sprite].getWidth() / frames + hitOffset * this.cellWidth, this.enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            graphics.drawRegion(this.npcHurtImages[sprite], 0, 0, this.npcHurtImages[sprite].getWidth(), this.npcHurtImages[sprite].getHeight(), Sprite.TRANS_MIRROR, this.enemies[index].x + hitOffset * this.cellWidth, this.enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    private void drawStaggeredUnit(Graphics graphics, byte index) {
        int frames;
        byte frame;
        byte mirroredFrame;
        byte sprite;
        byte hitOffset = this.cellShift(index);
        if (this.enemies[index].type == 3) {
            frames = 3;
            frame = this.type3StaggerFrame;
            mirroredFrame = (byte)(2 - this.type3StaggerFrame);
            sprite = 3;
        } else if (this.enemies[index].type == 5 || this.enemies[index].type == 6) {
            frames = 4;
            frame = this.type5StaggerFrame;
            mirroredFrame = (byte)(3 - this.type5StaggerFrame);
            sprite = 5;
        } else {
            frames = 2;
            frame = 1;
            mirroredFrame = 0;
            sprite = this.enemies[index].type;
        }
        // Mirrored, index k shows source frame frames - 1 - k, so mirroredFrame is frames - 1 -
        // frame and both ways show the same frame. Other kinds use 1 and 0 to show frame 1.
        // type3StaggerFrame must stay within 0 to 2 and type5StaggerFrame within 0 to 3, or the
        // offset runs past the strip.
        graphics.setClip(this.enemies[index].x + hitOffset * this.cellWidth, this.enemies[index].y - this.npcHurtImages[sprite].getHeight(), this.npcHurtImages[sprite].getWidth() / frames, this.npcHurtImages[sprite].getHeight());
        if (this.enemies[index].facingLeft) {
            graphics.drawImage(this.npcHurtImages[sprite], this.enemies[index].x - frame * this.npcHurtImages[sprite].getWidth() / frames + hitOffset * this.cellWidth, this.enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            graphics.drawRegion(this.npcHurtImages[sprite], 0, 0, this.npcHurtImages[sprite].getWidth(), this.npcHurtImages[sprite].getHeight(), Sprite.TRANS_MIRROR, this.enemies[index].x - mirroredFrame * this.npcHurtImages[sprite].getWidth() / frames + hitOffset * this.cellWidth, this.enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    private void drawPlayer(final Graphics graphics) {
        // Any exception caught below ends drawing for this frame. Causes include an enemy count
        // above the eight slots or a vaultTarget[2] below 2. The clip reset at the end is then
        // skipped, so the clip may stay one frame wide.
        try {
            // Only one effect is drawn per call. The order of these branches decides which one
            // wins when several flags are set.
            if (this.vaulting) {
                if (this.facingLeft) {
                    // Mirroring reverses the four-frame strip, so frame 3 mirrored and frame 0
                    // unmirrored both show source frame 0 on the player. Other stages draw at the
                    // tile vaultTarget names: [0] is the row and [1] the column. [2] minus 2 picks
                    // the tile image whose height lifts the jump, so [2] must be at least 2.
                    if (this.vaultFrame == 3) {
                        graphics.setClip(this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - this.manJumpHeight, this.manJumpImage.getWidth() / 4, this.manJumpHeight);
                        graphics.drawRegion(this.manJumpImage, 0, 0, this.manJumpImage.getWidth(), this.manJumpImage.getHeight(), Sprite.TRANS_MIRROR, -this.vaultFrame * this.manJumpImage.getWidth() / 4 + this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - this.manStopHeight, Graphics.LEFT | Graphics.TOP);
                    } else {
                        graphics.setClip(this.vaultTarget[1] * this.map.tileWidth - 10, startY + this.vaultTarget[0] * this.map.tileHeight - this.map.blockImages[this.vaultTarget[2] - 2].getHeight() + 10, this.manJumpImage.getWidth() / 4, this.manJumpHeight);
                        graphics.drawRegion(this.manJumpImage, 0, 0, this.manJumpImage.getWidth(), this.manJumpImage.getHeight(), Sprite.TRANS_MIRROR, -this.vaultFrame * this.manJumpImage.getWidth() / 4 + this.vaultTarget[1] * this.map.tileWidth - 10, startY + this.vaultTarget[0] * this.map.tileHeight - this.map.blockImages[this.vaultTarget[2] - 2].getHeight() + 10, 0);
                    }
                } else if (this.vaultFrame == 0) {
                    graphics.setClip(this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - this.manJumpHeight, this.manJumpImage.getWidth() / 4, this.manJumpHeight);
                    graphics.drawImage(this.manJumpImage, -this.vaultFrame * this.manJumpImage.getWidth() / 4 + this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - this.manStopHeight, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.setClip(this.vaultTarget[1] * this.map.tileWidth - 10, startY + this.vaultTarget[0] * this.map.tileHeight - this.map.blockImages[this.vaultTarget[2] - 2].getHeight() + 10, this.manJumpImage.getWidth() / 4, this.manJumpHeight);
                    graphics.drawImage(this.manJumpImage, -this.vaultFrame * this.manJumpImage.getWidth() / 4 + this.vaultTarget[1] * this.map.tileWidth - 10, startY + this.vaultTarget[0] * this.map.tileHeight - this.map.blockImages[this.vaultTarget[2] - 2].getHeight() + 10, 0);
                }
            } else if (this.punching) {
                if (this.facingLeft) {
                    graphics.setClip(this.playerCol * this.map.tileWidth - 10 - 5, startY + this.playerRow * this.map.tileHeight - this.fightHeight, this.fightImage.getWidth() / 6, this.fightHeight);
                    byte column;
                    // In the mirrored six-frame strip, index k shows source frame 5 - k. For
                    // example, punchFrame 4 gives index 5 (source 0) and punchFrame 5 gives index
                    // 4 (source 1).
                    if (this.punchFrame > 3) {
                        column = (byte)(5 - this.punchFrame % 2);
                    } else {
                        column = this.punchFrame;
                    }
                    graphics.drawRegion(this.fightImage, 0, 0, this.fightImage.getWidth(), this.fightImage.getHeight(), Sprite.TRANS_MIRROR, -column * this.fightImage.getWidth() / 6 + this.playerCol * this.map.tileWidth - 10 - 5, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    graphics.setClip(this.playerCol * this.map.tileWidth + 5, startY + this.playerRow * this.map.tileHeight - this.fightHeight, this.fightImage.getWidth() / 6, this.fightHeight);
                    byte column;
                    // Facing right, punchFrame 0 to 4 alternates frames 0 and 1, and 5 and 6 give
                    // frames 2 and 3.
                    if (this.punchFrame < 5) {
                        column = (byte)(this.punchFrame % 2);
                    } else {
                        column = (byte)(this.punchFrame - 3);
                    }
                    graphics.drawImage(this.fightImage, -column * this.fightImage.getWidth() / 6 + this.playerCol * this.map.tileWidth + 5, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                }
            } else if (this.walking) {
                graphics.setClip(this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - this.manRunHeight, this.manRunImage.getWidth() / 6, this.manRunHeight);
                if (this.facingLeft) {
                    graphics.drawRegion(this.manRunImage, 0, 0, this.manRunImage.getWidth(), this.manRunImage.getHeight(), Sprite.TRANS_MIRROR, -this.runFrame * this.manRunImage.getWidth() / 6 + this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    graphics.drawImage(this.manRunImage, -this.runFrame * this.manRunImage.getWidth() / 6 + this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                }
            } else if (this.hurt || this.dashing) {
                graphics.setClip(this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - this.manHurtHeight, this.manHurtImage.getWidth() / 4, this.manHurtHeight);
                // Modes 1 and 3 draw unmirrored and modes 2 and 4 draw mirrored; dashing follows
                // the facing. With hurt and any other mode nothing is drawn, but the clip is
                // still reset.
                if (this.knockback == 1 || this.knockback == 3 || (!this.facingLeft && this.dashing)) {
                    graphics.drawImage(this.manHurtImage, -this.knockbackFrame * this.manHurtImage.getWidth() / 4 + this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                } else if (this.knockback == 2 || this.knockback == 4 || (this.facingLeft && this.dashing)) {
                    graphics.drawRegion(this.manHurtImage, 0, 0, this.manHurtImage.getWidth(), this.manHurtImage.getHeight(), Sprite.TRANS_MIRROR, -this.knockbackFrame * this.manHurtImage.getWidth() / 4 + this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                }
                graphics.setClip(0, startY, this.screenWidth, this.screenHeight - startY);
            } else if (this.knockedDown) {
                // This branch sets no clip of its own, so the clip in force on entry applies.
                graphics.drawImage(this.manDeadImage, this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
            } else if (this.recovering || this.barActive) {
                graphics.setClip(this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - this.manRestHeight, this.manRestHalfWidth, this.manRestHeight);
                // manRestImage holds two frames side by side, each manRestHalfWidth wide, and
                // restToggle picks which one shows.
                if (this.restToggle) {
                    graphics.drawImage(this.manRestImage, this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - this.manRestHeight, 0);
                } else {
                    graphics.drawImage(this.manRestImage, this.playerCol * this.map.tileWidth - this.manRestHalfWidth, startY + this.playerRow * this.map.tileHeight - this.manRestHeight, 0);
                }
                if (this.barActive) {
                    for (byte row = 0; row < 3; ++row) {
                        // Bars are drawn at six spots. The first set is at x 0, 20, 40, stepping
                        // down 10 from 30 above the base. The second is at x 40, 20, 0, stepping
                        // down 10 from 10 below the base. groundHeight / 2 raises the whole group;
                        // for example, row 1 puts both bars at x 20, at base - 20 and base + 20.
                        graphics.setClip(20 * row, this.screenHeight - this.groundHeight / 2 - 30 + row * 10 - this.barImages[0].getHeight(), this.barImages[0].getWidth() / 5, this.barImages[0].getHeight());
                        graphics.drawImage(this.barImages[0], 20 * row - this.barFrame * this.barImages[0].getWidth() / 5, this.screenHeight - this.groundHeight / 2 - 30 + row * 10, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.setClip(40 - row * 20, this.screenHeight - this.groundHeight / 2 + 10 + row * 10 - this.barImages[0].getHeight(), this.barImages[0].getWidth() / 5, this.barImages[0].getHeight());
                        graphics.drawImage(this.barImages[0], 40 - row * 20 - this.barFrame * this.barImages[0].getWidth() / 5, this.screenHeight - this.groundHeight / 2 + 10 + row * 10, Graphics.LEFT | Graphics.BOTTOM);
                    }
                    graphics.setClip(40 + this.barImages[0].getWidth() / 5, this.screenHeight - this.groundHeight / 2 - this.barImages[1].getHeight(), this.barImages[1].getWidth() / 5, this.barImages[1].getHeight());
                    graphics.drawImage(this.barImages[1], 40 + this.barImages[0].getWidth() / 5 - this.barFrame * this.barImages[1].getWidth() / 5, this.screenHeight - this.groundHeight / 2, Graphics.LEFT | Graphics.BOTTOM);
                    if (this.barFlicker) {
                        // The clip widens back to the play area so the bullets are not cut to one
                        // bar frame.
                        graphics.setClip(0, startY, this.screenWidth, this.screenHeight - startY);
                        graphics.drawImage(this.bulletImage, 40 + 2 * this.barImages[0].getWidth() / 5 + 12, this.screenHeight - this.groundHeight / 2 - 39, 0);
                        // Step 0 draws the same spot twice, because its vertical offset is zero.
                        // Steps 1 and 2 fan out 10 and 20 pixels up and down, moving 20 pixels
                        // left per step.
                        for (byte step = 0; step < 3; ++step) {
                            for (byte side = 0; side < 2; ++side) {
                                graphics.drawImage(this.bulletImage, 40 + this.barImages[0].getWidth() / 5 + 12 - step * 20, this.screenHeight - this.groundHeight / 2 - 39 + (2 * side - 1) * step * 10, 0);
                            }
                        }
                    }
                }
                graphics.setClip(0, startY, this.screenWidth, this.screenHeight - startY);
            } else if (this.throwing) {
                if (this.throwStep != 0 && this.throwStep != 1 && this.throwStep != 20) {
                    // frisbee reach grows up to step 10, then shrinks again
                    if (this.throwStep <= 10) {
                        // Worked numbers: throwStep 2 gives reach 0, 10 gives 8, 11 gives 8
                        // again and 19 gives 0. Values 0, 1 and 20 draw no frisbee.
                        this.frisbeeReach = (byte)(this.throwStep - 2);
                    } else {
                        this.frisbeeReach = (byte)(19 - this.throwStep);
                    }
                    if (this.facingLeft) {
                        // Facing left, the frisbee is drawn only while its column is not negative.
                        // The hit test below runs either way.
                        if (this.playerCol - this.frisbeeReach >= 0) {
                            graphics.drawImage(this.frisbeeImage, (this.playerCol - this.frisbeeReach) * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - 27, Graphics.LEFT | Graphics.BOTTOM);
                        }
                        // waveSizes[wave] must not exceed the 8 enemy slots.
                        for (byte k = 0; k < this.waveSizes[this.wave]; ++k) {
                            // This hit test runs on every paint. The frisbee column must fall in
                            // the enemy's tile span [x / tileWidth, x / tileWidth + width), and the
                            // enemy's bottom y must equal the player's row bottom. Enemies in state
                            // 7 or 5 are skipped. A hit sets state 4 and restarts punchFrame at 1.
                            if (this.playerCol - this.frisbeeReach >= this.enemies[k].x / this.map.tileWidth && this.playerCol - this.frisbeeReach < this.enemies[k].x / this.map.tileWidth + this.enemies[k].width && this.playerRow * this.map.tileHeight + startY == this.enemies[k].y && this.enemies[k].state != 7 && this.enemies[k].state != 5) {
                                this.enemies[k].state = 4;
                                this.punchFrame = 1;
                            }
                        }
                    } else {
                        // Facing right, the frisbee starts playerWidth columns ahead of the player.
                        // It is drawn only up to column 20, but the hit test below runs either way.
                        if (this.playerCol + this.frisbeeReach + this.playerWidth <= 20) {
                            graphics.drawImage(this.frisbeeImage, (this.playerCol + this.playerWidth + this.frisbeeReach) * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - 27, Graphics.LEFT | Graphics.BOTTOM);
                        }
                        for (byte k = 0; k < this.waveSizes[this.wave]; ++k) {
                            if (this.playerCol + this.playerWidth + this.frisbeeReach >= this.enemies[k].x / this.map.tileWidth && this.playerCol + this.playerWidth + this.frisbeeReach < this.enemies[k].x / this.map.tileWidth + this.enemies[k].width && this.playerRow * this.map.tileHeight + startY == this.enemies[k].y && this.enemies[k].state != 7 && this.enemies[k].state != 5) {
                                this.enemies[k].state = 4;
                                this.punchFrame = 1;
                            }
                        }
                    }
                }
                graphics.setClip(this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - this.throwImage.getHeight(), this.throwImage.getWidth() / 3, this.throwImage.getHeight());
                if (this.facingLeft) {
                    byte frame;
                    // Mirroring reverses the three-frame strip, so index k shows source frame 2 -
                    // k. Both branches therefore show the same source frame: idle (0 or 20) shows
                    // frame 0, step 1 shows frame 1, and any flight step shows frame 2.
                    if (this.throwStep != 0 && this.throwStep != 20) {
                        if (this.throwStep == 1) {
                            frame = 1;
                        } else {
                            frame = 0;
                        }
                    } else {
                        frame = 2;
                    }
                    graphics.drawRegion(this.throwImage, 0, 0, this.throwImage.getWidth(), this.throwImage.getHeight(), Sprite.TRANS_MIRROR, -frame * this.throwImage.getWidth() / 3 + this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    byte frame;
                    if (this.throwStep != 0 && this.throwStep != 20) {
                        if (this.throwStep == 1) {
                            frame = 1;
                        } else {
                            frame = 2;
                        }
                    } else {
                        frame = 0;
                    }
                    graphics.drawImage(this.throwImage, -frame * this.throwImage.getWidth() / 3 + this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                }
            } else if (!this.hazardHidden) {
                graphics.setClip(this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight - this.manStopHeight, this.manStopImage.getWidth() / 2, this.manStopHeight);
                // turn around once the pending turn has waited 300 ms
                if ((!this.facingLeft && this.leftTaps == 1) || (this.facingLeft && this.rightTaps == 1)) {
                    this.secondTapTime = System.currentTimeMillis();
                    if (this.secondTapTime - this.firstTapTime >= 300L) {
                        // The flip happens inside paint, so the draw just below already uses the
                        // new facing. Both pending flags are cleared, whichever one triggered the
                        // flip.
                        this.facingLeft = !this.facingLeft;
                        this.leftTaps = 0;
                        this.rightTaps = 0;
                    }
                }
                if (this.facingLeft) {
                    graphics.drawRegion(this.manStopImage, 0, 0, this.manStopImage.getWidth(), this.manStopImage.getHeight(), Sprite.TRANS_MIRROR, -this.idleFrame * this.manStopImage.getWidth() / 2 + this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    graphics.drawImage(this.manStopImage, -this.idleFrame * this.manStopImage.getWidth() / 2 + this.playerCol * this.map.tileWidth, startY + this.playerRow * this.map.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
            // Restores the play-area clip for later drawing. This is skipped when an exception is
            // caught.
            graphics.setClip(0, startY, this.screenWidth, this.screenHeight - startY);
        }
        catch (Exception ex) {
            System.out.println("draw fury err");
        }
    }

  /**
   * Draws building cell number house with its left edge at addX, and type picks the facade.
   * world and stage are 1-based. house must be below maxNumHouses, because it indexes both
   * houseCells and the current stage's layout. The cell width in pixels is houseLayouts[world -
   * 1][stage - 1][house][2]. Cases that narrow the clip afterwards reset it to (0, startY,
   * screenWidth, 78 + footpath height), not to whatever clip the caller had set.
   */
  private void drawHouse(int type, int house, Graphics g, int addX) {
    //drawing brick or boundary wall
    if ( (backdrop.houseLayouts[world - 1][stage - 1][house][1] != 0)) {
      // The grid has houseCells[house][3] rows and [2] columns, each cell [0] wide and [1] high,
      // starting at startY.
      for (int subY = 0; subY < houseCells[house][3]; subY++) {
        // Type 9 leaves the top grid row empty; its own case adds a staggered row over the second
        // one.
        if ( (type == 9 && subY == 0)) {
          continue;
        }
        for (int subX = 0; subX < houseCells[house][2]; subX++) {
          g.drawImage(backdrop.brickImages[ (Math.abs(backdrop.houseLayouts[world - 1][
              stage - 1][house][1])) - 1], addX +
                      subX * houseCells[house][0],
                      startY + subY * houseCells[house][1], Graphics.LEFT | Graphics.TOP);
        }
      }
    }
    // Items pinned to the right edge are right-anchored at addX + width.
    switch (type) {
      //paprola wala building
      case 14: //top right 1 way
        // Both background images are drawn at every pixel column across the width, the second 4
        // pixels lower. The draw count therefore grows with the width.
        for (int subX = 0; subX < backdrop.houseLayouts[world - 1][stage - 1][
             house][2]; subX++) {
          g.drawImage(backdrop.house211Background, addX + subX,
                      startY + backdrop.house211Ding.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
          g.drawImage(backdrop.house211Background2, addX + subX,
                      startY + backdrop.house211Ding.getHeight() + 4, 0);
        }
        // As many DingUp tiles as fit whole in the Ding width (integer division). They are centred
        // under the Ding by the same (width - Ding width) / 2 offset.
        for (int subX = 0;
             subX < backdrop.house211Ding.getWidth() / backdrop.house211DingUp.getWidth();
             subX++) {
          g.drawImage(backdrop.house211DingUp, addX +
                      subX * backdrop.house211DingUp.getWidth() +
                      (backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                       backdrop.house211Ding.getWidth()) / 2, startY +
                      backdrop.house211Ding.getHeight(), 0);
        }
        g.drawImage(backdrop.house211Ding,
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][2] / 2,
                    startY, Graphics.HCENTER | Graphics.TOP);
        // The door is drawn twice, right-anchored and left-anchored at the centre, so the two
        // copies meet in the middle.
        g.drawImage(backdrop.house211Door,
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][2] / 2,
                    endY, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(backdrop.house211Door,
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][2] / 2,
                    endY, Graphics.LEFT | Graphics.BOTTOM);
        // Two windows on each side. The left ones step right from one cell in. The right ones are
        // right-anchored and step left from one cell in, mirroring the left pair.
        for (int subX = 0; subX < 2; subX++) {
          g.drawImage(backdrop.house211Windows,
                      addX + (subX + 1) * houseCells[house][0] +
                      (subX) * backdrop.house211Windows.getWidth(),
                      endY - houseCells[house][1] * 2, Graphics.LEFT | Graphics.BOTTOM);
          g.drawImage(backdrop.house211Windows,
                      addX +
                      backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                      houseCells[house][0] -
                      subX * (houseCells[house][0] +
                              backdrop.house211Windows.getWidth()),
                      endY - houseCells[house][1] * 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        break;
        //shivaji statue
      case 15: //top right 2 way
        g.drawImage(backdrop.house212Drink, addX, startY, 0);
        break;
        //big bank building
      case 16: //left 3 way
        // A 16-pixel band across the top. The bank sign is centred at startY + 8, the middle of
        // that band.
        g.setColor(0xe96f86);
        g.fillRect(addX, startY, backdrop.houseLayouts[world - 1][stage - 1][house][
                   2], 16);
        g.drawImage(backdrop.bank, addX + backdrop.houseLayouts[world - 1][stage - 1][
                    house][2] / 2, startY + 8, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(backdrop.house213Pillar, addX + 2, endY, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(backdrop.house213Pillar,
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][2],
                    endY, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(backdrop.house213Side,
                    addX +
                    houseCells[house][0], endY, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(backdrop.house213Side, 0, 0, backdrop.house213Side.getWidth(),
                     backdrop.house213Side.getHeight(), Sprite.TRANS_MIRROR,
                     addX + backdrop.houseLayouts[world - 1][stage - 1][house][
                     2] - houseCells[house][0], endY, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(backdrop.house213Cement,
                    addX + houseCells[house][0] + backdrop.house213Side.getWidth(),
                    endY, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(backdrop.house213Cement, 0, 0, backdrop.house213Cement.getWidth(),
                     backdrop.house213Cement.getHeight(), Sprite.TRANS_MIRROR,
                     addX +
                     backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                     houseCells[house][0] - backdrop.house213Side.getWidth(),
                     endY, Graphics.RIGHT | Graphics.BOTTOM);
        // Each half of the front shows through a window half the image wide. With shift 0, the
        // left window shows the right half of the mirrored copy and the right window shows the
        // left half of the normal copy. With shift 1, both copies move half a width, so the other
        // halves show.
        g.setClip(addX +
                  backdrop.houseLayouts[world - 1][stage - 1][house][2] / 2 -
                  backdrop.house213Front.getWidth() / 2,
                  endY - 4 - backdrop.house213Front.getHeight(),
                  backdrop.house213Front.getWidth() / 2,
                  backdrop.house213Front.getHeight());
        g.drawRegion(backdrop.house213Front, 0, 0, backdrop.house213Front.getWidth(),
                     backdrop.house213Front.getHeight(), Sprite.TRANS_MIRROR,
                     addX + backdrop.houseLayouts[world - 1][stage - 1][house][
                     2] / 2 + bankFrontFrame * backdrop.house213Front.getWidth() / 2,
                     endY - 4, Graphics.RIGHT | Graphics.BOTTOM);
        g.setClip(addX +
                  backdrop.houseLayouts[world - 1][stage - 1][house][2] / 2,
                  endY - 4 - backdrop.house213Front.getHeight(),
                  backdrop.house213Front.getWidth() / 2,
                  backdrop.house213Front.getHeight());
        g.drawImage(backdrop.house213Front, addX + backdrop.houseLayouts[world - 1][
                    stage - 1][house][2] / 2 -
                    bankFrontFrame * backdrop.house213Front.getWidth() / 2, endY - 4,
                    Graphics.LEFT | Graphics.BOTTOM);
        // setClip replaces the clip rather than intersecting it. 78 is endY - startY, so this
        // window runs from startY down through the footpath strip under endY.
        g.setClip(0, startY, screenWidth, 78 + backdrop.footpathImage.getHeight());
        g.drawImage(backdrop.house213Up, addX +
                    backdrop.houseLayouts[world - 1][stage - 1][house][2] / 2,
                    endY - backdrop.house213Cement.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
        break;

        //hair center
      case 13: //top 2 way
        // Two rows of three windows. Rows are two cell heights apart plus one window height.
        for (int subY = 0; subY < 2; subY++) {
          for (int subX = 0; subX < 3; subX++) {
            g.drawImage(backdrop.brownWindows, addX + (subX + 1) * houseCells[house][
                        0] + (subX) * backdrop.brownWindows.getWidth(),
                        endY - houseCells[house][1] * 2 * (subY + 1) -
                        backdrop.brownWindows.getHeight() * subY, Graphics.LEFT | Graphics.BOTTOM);
          }
        }
        g.drawImage(backdrop.hairShopDoor,
                    addX +
                    backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                    (backdrop.fColourDoorHeader.getWidth() - backdrop.hairShopDoor.getWidth()) /
                    2, endY, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(backdrop.fColourDoorHeader,
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][2],
                    endY - backdrop.hairShopDoor.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        break;
        //atm center
      case 4: //4 way atm
        g.setColor(0);
        // A black fill over the whole 78-pixel band goes down before the ATM images. The lower
        // image sits on endY and the upper one 2 pixels above it.
        g.fillRect(addX, startY, backdrop.houseLayouts[world - 1][stage - 1][house][2], endY - startY);
        g.drawImage(backdrop.atmImages[1],
                    addX + (backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                            backdrop.atmImages[1].getWidth()) / 2, endY,
                    Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(backdrop.atmImages[0],
                    addX + (backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                            backdrop.atmImages[0].getWidth()) / 2,
                    endY - backdrop.atmImages[1].
                    getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
        // This window is half the logo wide, centred in the cell, and 22 pixels tall from startY.
        // The logo is vertically centred at 51, which is startY + 22 / 2. bankLogoFrame 0 puts the
        // logo's left edge on the window's left edge, so its first half shows; 1 moves it half a
        // logo left. Example: with width 64 and a 20-pixel logo, the window is at addX + 27 and 10
        // wide, and the logo sits at addX + 27 or addX + 17.
        g.setClip(addX +
                  (backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                   backdrop.bankLogo.getWidth() / 2) / 2,
                  startY, backdrop.bankLogo.getWidth() / 2,
                  22);
        g.drawImage(backdrop.bankLogo, addX + (backdrop.houseLayouts[world - 1][stage - 1][
                    house][2] - (1 + bankLogoFrame * 2) * backdrop.bankLogo.getWidth() /
                    2) / 2,
                    51, Graphics.LEFT | Graphics.VCENTER);
        g.setClip(0, startY, screenWidth, 78 + backdrop.footpathImage.getHeight());
        break;
        //drinks wala
      case 3: //left 3 way
        g.drawImage(backdrop.hairDoorFrame, addX, endY, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(backdrop.hairShopDoor, addX + (backdrop.hairDoorFrame.getWidth() - backdrop.hairShopDoor.getWidth()) / 2, endY,
                    Graphics.LEFT | Graphics.BOTTOM);
        // The strip holds three frames, each a third of its width. The window is the third just
        // left of addX. animFrame 0 shows the rightmost frame, 1 the middle and 2 the leftmost.
        // Values outside 0 to 2 leave the window empty.
        g.setClip(addX - backdrop.hairShopFacia[0].getWidth() / 3,
                  endY + 3 - backdrop.hairShopFacia[0].getHeight(),
                  backdrop.hairShopFacia[0].getWidth() / 3,
                  backdrop.hairShopFacia[0].getHeight());
        g.drawImage(backdrop.hairShopFacia[0],
                    addX + animFrame * backdrop.hairShopFacia[0].getWidth() / 3, endY + 3,
                    Graphics.RIGHT | Graphics.BOTTOM);
        g.setClip(0, startY, screenWidth, 78 + backdrop.footpathImage.getHeight());
        g.setColor(0x4f4c9b);
        // This fill runs from y 40 (startY) down to the top of the door, 78 minus the door height.
        g.fillRect(addX, startY, backdrop.hairDoorFrame.getWidth(), 78 - backdrop.hairDoorFrame.getHeight());
        g.drawImage(backdrop.hairShopFacia[1], addX + 1, endY - backdrop.hairDoorFrame.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        break;
      case 1: //4 way
        try {
          for (int subY = 0; subY < 2; subY++) {
            for (int subX = 0; subX < 3; subX++) {
              g.drawImage(backdrop.yellowWindows,
                          addX + (subX + 1) * houseCells[house][0] +
                          (subX) *
                          (backdrop.yellowWindows.getWidth()),
                          endY - houseCells[house][1] * 3 * (subY + 1) -
                          subY * (backdrop.yellowWindows.getHeight()), Graphics.LEFT | Graphics.BOTTOM);
            }
          }
        }
        catch (Exception exep) {
          exep.printStackTrace();
        }
        break;
      case 2: //4 way
        //doorway
        g.drawImage(backdrop.blackDoor,
                    addX + (backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                            backdrop.blackDoor.getWidth()) / 2, endY - houseCells[house][1] * 3, Graphics.LEFT | Graphics.BOTTOM);
        // World 1 gets a darker fill behind the slot than the other worlds.
        if (world == 1) {
          g.setColor(0x161616);
        }
        else {
          g.setColor(0x525252);
        }
        g.fillRect(addX, endY - houseCells[house][1] * 3,
                   backdrop.houseLayouts[world - 1][stage - 1][house][2],
                   houseCells[house][1] * 3);
        drawCat(g, addX);
        break;
      case 5: //4 way
        for (int subY = 0; subY < 2; subY++) {
          for (int subX = 0; subX < 2; subX++) {
            g.drawImage(backdrop.redWindows,
                        addX + (subX + 2) * houseCells[house][0] +
                        (subX) *
                        (backdrop.redWindows.getWidth()),
                        endY - houseCells[house][1] * 2 * (subY + 1) -
                        subY * (backdrop.redWindows.getHeight()), Graphics.LEFT | Graphics.BOTTOM);
          }
        }
        break;
      case 6: //4 way
        g.drawImage(backdrop.greenWall, addX, endY, Graphics.LEFT | Graphics.BOTTOM);
        drawCat(g, addX);
        break;
      case 7: //top 3 way
        // One brick more than the column count, shifted half a cell left, so the staggered row
        // overhangs both edges by half a cell.
        for (int subX = 0; subX < houseCells[house][2] + 1; subX++) {
          g.drawImage(backdrop.brickImages[ (Math.abs(backdrop.houseLayouts[world - 1][
              stage - 1][house][1])) - 1], addX +
                      subX * houseCells[house][0] -
                      houseCells[house][0] / 2, startY + 2 * houseCells[house][1], 0);
        }
        g.drawImage(backdrop.fColourWindows, addX + houseCells[house][0],
                    endY, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(backdrop.fColourDoorHeader,
                    addX + houseCells[house][0] -
                    (backdrop.fColourDoorHeader.getWidth() -
                     backdrop.fColourWindows.getWidth()) /
                    2, startY + 5 * houseCells[house][1], 0);
        //2 way
        //pinkish windows
        for (int subY = 0; subY < 2; subY++) {
          for (int subX = 0; subX < 2; subX++) {
            g.drawImage(backdrop.pinkWindows,
                        addX +
                        backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                        (subX) *
                        (backdrop.redWindows.getWidth() + houseCells[house][0]),
                        endY - houseCells[house][1] * 2 * (subY + 1) -
                        houseCells[house][1] / 2 -
                        subY * (backdrop.pinkWindows.getHeight()),
                        Graphics.RIGHT | Graphics.BOTTOM);
          }
        }
        break;
      case 9: //top 3 way
        // Same staggered row as type 7, placed one cell below startY.
        for (int subX = 0; subX < houseCells[house][2] + 1; subX++) {
          g.drawImage(backdrop.brickImages[ (Math.abs(backdrop.houseLayouts[world - 1][
              stage - 1][house][1])) - 1], addX +
                      subX * houseCells[house][0] -
                      houseCells[house][0] / 2, startY + houseCells[house][1], 0);
        }
        //redwindows
        for (int subX = 0; subX < 3; subX++) {
          // Three windows counted from the right edge and anchored top-right; the first sits one
          // and a half cells in.
          g.drawImage(backdrop.brownWindows,
                      addX + backdrop.houseLayouts[world - 1][stage - 1][house][
                      2] -
                      (subX + 1) * houseCells[house][0] -
                      houseCells[house][0] / 2 -
                      subX * backdrop.brownWindows.getWidth(),
                      startY + 4 * houseCells[house][1], Graphics.RIGHT | Graphics.TOP);
        }
        break;
      case 8: //4 way
        g.drawImage(backdrop.brownDoor, addX, endY, Graphics.LEFT | Graphics.BOTTOM);
        break;
      case 10: //kfc
        // This first clip stops at endY, so the tablet strip and windows stay out of the footpath
        // strip. The clip is widened again inside the door loop.
        g.setClip(0, startY, screenWidth, endY - startY);
        // One tablet draw per pixel column across the width.
        for (int subX = 0; subX < backdrop.houseLayouts[world - 1][stage - 1][
             house][2]; subX++) {
          g.drawImage(backdrop.kfcTablet, addX + subX, startY, 0);
        }
        for (int subX = 0; subX < 3; subX++) {
          g.drawImage(backdrop.kfcWindows,
                      addX +
                      houseCells[house][0] / 2 +
                      subX * (backdrop.kfcWindows.getWidth() +
                              houseCells[house][0] /
                              4),
                      startY + backdrop.kfcTablet.getHeight() + 4, 0);
          g.drawImage(backdrop.kfcWindows,
                      addX +
                      backdrop.houseLayouts[world - 1]
                      [stage - 1][house][2] -
                      houseCells[house][0] / 2 -
                      subX * (backdrop.kfcWindows.getWidth() +
                              houseCells[house][0] /
                              4),
                      startY + backdrop.kfcTablet.getHeight() + 4, Graphics.RIGHT | Graphics.TOP);
        }
        for (int subX = 0; subX < 2; subX++) {
          g.drawImage(backdrop.kfcDoors[subX], addX +
                      backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                      2 + (subX - 1) * backdrop.kfcDoors[0].getWidth(),
                      endY, Graphics.LEFT | Graphics.BOTTOM);
          // This window is half a red wall wide, beside door subX. redWallFrame 0 or 1 shifts the
          // wall by half its width to pick which half shows. The window height follows
          // kfcRedWalls[subX], while its x and width follow kfcRedWalls[0].
          g.setClip(addX +
                    backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                    2 - backdrop.kfcDoors[0].getWidth() +
                    (subX - 1) * backdrop.kfcRedWalls[0].getWidth() / 2 +
                    subX * 2 * backdrop.kfcDoors[0].getWidth(),
                    endY - backdrop.kfcDoors[0].getHeight(),
                    backdrop.kfcRedWalls[0].getWidth() / 2,
                    backdrop.kfcRedWalls[subX].getHeight());
          g.drawImage(backdrop.kfcRedWalls[subX],
                      addX +
                      backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                      2 - backdrop.kfcDoors[0].getWidth() +
                      (subX - 1 - redWallFrame) * backdrop.kfcRedWalls[0].getWidth() / 2 +
                      subX * 2 * backdrop.kfcDoors[0].getWidth(),
                      endY - backdrop.kfcDoors[0].getHeight(), 0);
          g.setClip(0, startY, screenWidth, 78 + backdrop.footpathImage.getHeight());
          // Four black wall tiles stacked downward from the bottom edge of the red wall.
          for (int k2 = 0; k2 < 4; k2++) {
            g.drawImage(backdrop.kfcBlackWall, addX +
                        backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                        2 - backdrop.kfcDoors[0].getWidth() +
                        (subX - 1) * backdrop.kfcRedWalls[0].getWidth() / 2 +
                        subX * 2 * backdrop.kfcDoors[0].getWidth(),
                        endY - backdrop.kfcDoors[0].getHeight() +
                        backdrop.kfcRedWalls[0].getHeight() +
                        k2 * backdrop.kfcBlackWall.getHeight(), 0);
          }
        }
        break;

      case 11: //4 way with yellowwindows and red bricks
        for (int subY = 0; subY < 2; subY++) {
          for (int subX = 0; subX < 3; subX++) {
            g.drawImage(backdrop.yellowWindows,
                        addX + houseCells[house][0] +
                        subX * backdrop.yellowWindows.getHeight() +
                        subX * houseCells[house][0],
                        endY - houseCells[house][1] * 4 - subY *
                        backdrop.yellowWindows.getHeight() - subY * 2 *
                        houseCells[house][1], Graphics.LEFT | Graphics.BOTTOM);
          }
        }
        g.drawImage(backdrop.fColourWindows,
                    addX + (backdrop.fColourDoorHeader.getWidth() -
                            backdrop.fColourWindows.getWidth()) / 2,
                    endY, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(backdrop.fColourDoorHeader, addX,
                    endY - backdrop.fColourWindows.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        break;

      case 12: //4 way
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(backdrop.brownWindows,
                      addX + houseCells[house][0] + subY *
                      (backdrop.brownWindows.getWidth() + 2 * houseCells[house][1]),
                      startY - backdrop.brownWindows.getHeight() / 2, 0);
        }
        //drawing footpath
        g.setColor(0x545454);
        // The grey fill starts below the brick rows (rows times cell height). It ends at endY plus
        // the footpath image height, the same bottom as the reset clip.
        g.fillRect(addX, startY + houseCells[house][3] * houseCells[house][1],
                   backdrop.houseLayouts[world - 1][stage - 1]
                   [house][2], (78 + backdrop.footpathImage.getHeight()) - houseCells[house][3] *
                   houseCells[house][1]);

        // Each pixel row draws a rotated footpath image at both side edges. The loop stops 3 rows
        // short of the fill's bottom.
        for (int subY = 0;
             subY < ( (78 + backdrop.footpathImage.getHeight()) -
                     houseCells[house][3] * houseCells[house][1] - 3);
             subY++) {
          //2 way
          g.drawRegion(backdrop.footpathImage, 0, 0, backdrop.footpathImage.getWidth(),
                       backdrop.footpathImage.getHeight(), Sprite.TRANS_MIRROR_ROT270,
                       addX,
                       startY + houseCells[house][3] * houseCells[house][1] +
                       subY, 0);
          g.drawRegion(backdrop.footpathImage, 0, 0, backdrop.footpathImage.getWidth(),
                       backdrop.footpathImage.getHeight(), Sprite.TRANS_MIRROR_ROT90,
                       addX + backdrop.houseLayouts[world - 1][stage - 1]
                       [house][2],
                       startY + houseCells[house][3] * houseCells[house][1] +
                       subY, Graphics.RIGHT | Graphics.TOP);
        }
        // The corner pieces hang 4 pixels past each side, and the left one mirrors the right.
        g.drawImage(backdrop.cornerImage,
                    addX + backdrop.houseLayouts[world - 1][stage - 1]
                    [house][2] + 4,
                    endY + backdrop.footpathImage.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        g.drawRegion(backdrop.cornerImage, 0, 0, backdrop.cornerImage.getWidth(),
                     backdrop.cornerImage.getHeight(), Sprite.TRANS_MIRROR, addX - 4,
                     endY + backdrop.footpathImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        break;
      case 17: //2 way top
      case 18: //top 2 way
        g.drawImage(backdrop.basketWindows, addX + houseCells[house][0], startY,
                    0);
        g.drawImage(backdrop.basketWindows,
                    addX + backdrop.houseLayouts[world - 1][stage - 1]
                    [house][2] - houseCells[house][0], startY, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(backdrop.bastDoor,
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                    2, startY + 5 * houseCells[house][1], Graphics.HCENTER | Graphics.TOP);
        // Type 17 draws the corner piece and net as they are. Type 18 mirrors both and is the only
        // one of the two that calls drawCat.
        if (type == 17) {
          g.drawImage(backdrop.bastJ, addX, endY, Graphics.LEFT | Graphics.BOTTOM);
          //basket
          g.drawImage(backdrop.net, addX, endY, Graphics.LEFT | Graphics.BOTTOM);
        }
        else {
          g.drawRegion(backdrop.bastJ, 0, 0, backdrop.bastJ.getWidth(),
                       backdrop.bastJ.getHeight(), Sprite.TRANS_MIRROR,
                       addX, endY, Graphics.LEFT | Graphics.BOTTOM);
          //basket
          g.drawRegion(backdrop.net, 0, 0, backdrop.net.getWidth(), backdrop.net.getHeight(),
                       Sprite.TRANS_MIRROR, addX, endY, Graphics.LEFT | Graphics.BOTTOM);
          drawCat(g, addX);
        }
        break;
      case 19: //top 3 way
        g.drawImage(backdrop.house217Title, addX +
                    backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                    2, startY, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(backdrop.house217Windows, addX + houseCells[house][0],
                    startY + backdrop.house217Title.getHeight() + 3 * houseCells[house][
                    1] / 2, 0);
        g.drawImage(backdrop.house217Windows,
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][
                    2] - houseCells[house][0],
                    startY + backdrop.house217Title.getHeight() + 3 *
                    houseCells[house][1] / 2, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(backdrop.house217Up,
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                    2, startY + backdrop.house217Title.getHeight(), Graphics.HCENTER | Graphics.TOP);
        //3 way death area
        g.setColor(0xb8b9bb);
        g.fillRect(addX, endY - houseCells[house][1] * 3,
                   backdrop.houseLayouts[world - 1][stage - 1][house][2],
                   houseCells[house][1]);
        g.drawImage(backdrop.house217Door,
                    addX +
                    backdrop.houseLayouts[world - 1][stage - 1][house][2] / 2,
                    endY - houseCells[house][1] / 2, Graphics.HCENTER | Graphics.BOTTOM);
        break;

      case 20: //4 way
        // blue windows from top
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(backdrop.house218Titles[0],
                      addX + houseCells[house][0] / 2,
                      endY - (subY + 1) * (2 * houseCells[house][1] +
                                           backdrop.house218Titles[0].getHeight()), 0);
          g.drawImage(backdrop.house218Titles[0],
                      addX +
                      backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                      houseCells[house][0] / 2,
                      endY - (subY + 1) * (2 * houseCells[house][1] +
                                           backdrop.house218Titles[0].getHeight()), Graphics.RIGHT | Graphics.TOP);
        }
        //flash ad
        g.drawImage(backdrop.house218Blank,
                    addX + 3 * houseCells[house][0] - 16,
                    startY + 6 * houseCells[house][1], 0);
        g.drawImage(backdrop.house218Blank,
                    addX +
                    backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                    3 *
                    houseCells[house][0] - 16, startY + 6 *
                    houseCells[house][1], Graphics.RIGHT | Graphics.TOP);
        // Fills the strip one pixel column at a time. It starts 3 * cell width - 13 from addX and
        // runs 9 * cell width - 6 columns. With 8-pixel cells, that is from addX + 11 for 66
        // columns.
        for (int subX = 0; subX < 9 * houseCells[house][0] - 6; subX++) {
          g.drawImage(backdrop.house218Color, addX + 3 *
                      houseCells[house][0] + 3 + subX + -16,
                      startY + 6 * houseCells[house][1], 0);
        }
        // The coffee window is half the image wide, centred in the cell and vertically centred on
        // the colour strip. coffeeFrame 0 centres the image a quarter width right of the cell
        // centre, so its left half shows. coffeeFrame 1 centres it a quarter width left, so its
        // right half shows.
        g.setClip(addX +
                  (backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                   backdrop.coffeeImage.getWidth() / 2) / 2,
                  startY + 6 * houseCells[house][1] +
                  (backdrop.house218Color.getHeight() -
                   backdrop.coffeeImage.getHeight()) / 2, backdrop.coffeeImage.getWidth() / 2,
                  backdrop.coffeeImage.getHeight());
        g.drawImage(backdrop.coffeeImage, addX +
                    backdrop.houseLayouts[world - 1][stage - 1][house][2] / 2 +
                    (1 - 2 * coffeeFrame) * backdrop.coffeeImage.getWidth() / 4,
                    startY + 6 * houseCells[house][1] +
                    backdrop.house218Color.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, startY, screenWidth, 78 + backdrop.footpathImage.getHeight());
        // The panel row alternates outward from a centred Panels[0]. From left to right the
        // indices run 0,1,0,1,0,1,0,1,0, nine panels in all.
        g.drawImage(backdrop.house218Windows[0],
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                    2,
                    startY + 6 * houseCells[house][1] +
                    backdrop.house218Color.getHeight(), Graphics.HCENTER | Graphics.TOP);
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(backdrop.house218Windows[1], addX +
                      (backdrop.houseLayouts[world - 1][stage - 1][house][2] - backdrop.house218Windows[0].getWidth()) / 2 -
                      subY * (backdrop.house218Windows[1].getWidth() + backdrop.house218Windows[0].getWidth()),
                      startY + 6 * houseCells[house][1] +
                      backdrop.house218Color.getHeight(), Graphics.RIGHT | Graphics.TOP);
          g.drawImage(backdrop.house218Windows[1],
                      addX +
                      (backdrop.houseLayouts[world - 1][stage - 1][house][2] +
                       backdrop.house218Windows[0].getWidth()) / 2 +
                      subY * (backdrop.house218Windows[1].getWidth() + backdrop.house218Windows[0].getWidth()),
                      startY + 6 * houseCells[house][1] +
                      backdrop.house218Color.getHeight(), Graphics.LEFT | Graphics.TOP);
          g.drawImage(backdrop.house218Windows[0], addX + (backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                      backdrop.house218Windows[0].getWidth()) / 2 -
                      (subY + 1) *
                      (backdrop.house218Windows[1].getWidth() + backdrop.house218Windows[0].getWidth()),
                      startY + 6 * houseCells[house][1] +
                      backdrop.house218Color.getHeight(), Graphics.LEFT | Graphics.TOP);
          g.drawImage(backdrop.house218Windows[0],
                      addX +
                      (backdrop.houseLayouts[world - 1][stage - 1][house][2] +
                       backdrop.house218Windows[0].getWidth()) / 2 +
                      (subY + 1) * (backdrop.house218Windows[1].getWidth() + backdrop.house218Windows[0].getWidth()),
                      startY + 6 * houseCells[house][1] +
                      backdrop.house218Color.getHeight(), Graphics.RIGHT | Graphics.TOP);
        }
        // Four title tiles along the bottom, two on each side of the centre line.
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(backdrop.house218Titles[1],
                      addX +
                      backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                      2 - subY * backdrop.house218Titles[1].getWidth(), endY, Graphics.RIGHT | Graphics.BOTTOM);
          g.drawImage(backdrop.house218Titles[1],
                      addX +
                      backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                      2 + subY * backdrop.house218Titles[1].getWidth(), endY, Graphics.LEFT | Graphics.BOTTOM);
        }
        break;
      case 21: //2 way
        for (int subX = 0; subX < 2; subX++) {
          for (int subY = 0; subY < 2; subY++) {
            g.drawImage(backdrop.house228Windows,
                        addX + (subX + 1) * (houseCells[house][0] + backdrop.house228Windows.getWidth()),
                        endY - (subY + 1) * (2 * houseCells[house][1] +
                                             backdrop.house228Windows.getHeight()), Graphics.RIGHT | Graphics.TOP);
            g.drawImage(backdrop.house228Windows,
                        addX +
                        backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                        (subX + 1) * (houseCells[house][0] + backdrop.house228Windows.getWidth()),
                        endY - (subY + 1) * (2 * houseCells[house][1] +
                                             backdrop.house228Windows.getHeight()), Graphics.LEFT | Graphics.TOP);
          }
        }
        //reds
        g.drawImage(backdrop.house228Door, addX +
                    backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                    2,
                    endY, Graphics.HCENTER | Graphics.BOTTOM);
        // The pillars flank the door: one right-anchored at its left edge, the other left-anchored
        // at its right edge.
        g.drawImage(backdrop.house228Pillar, addX +
                    (backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                     backdrop.house228Door.getWidth()) / 2, endY, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(backdrop.house228Pillar, addX +
                    (backdrop.houseLayouts[world - 1][stage - 1][house][2] +
                     backdrop.house228Door.getWidth()) / 2, endY, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(backdrop.house217Up, addX +
                    backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                    2, startY + 4 * houseCells[house][1], Graphics.HCENTER | Graphics.TOP);
        break;
      case 22: //4 way
        g.drawImage(backdrop.house318, addX, startY, 0);
        break;
      case 23: //2 way
        //windows blackish
        for (int subY = 0; subY < 2; subY++) {
          for (int subX = 0; subX < 3; subX++) {
            g.drawImage(backdrop.house411BlackWindows, addX + houseCells[house][0] +
                        (backdrop.house411BlackWindows.getWidth() + houseCells[house][0]) *
                        subX, startY + subY * (backdrop.house411BlackWindows.getHeight() +
                        houseCells[house][1]), 0);
          }
          //window
          g.drawImage(backdrop.house411BlackWindows, addX +
                      backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                      houseCells[house][0],
                      startY + subY * (backdrop.house411BlackWindows.getHeight() +
                                       houseCells[house][1]), Graphics.RIGHT | Graphics.TOP);
        }
        //doors
        g.drawImage(backdrop.house411Down, addX, endY, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(backdrop.house411Door,
                    addX + (backdrop.houseLayouts[world - 1][stage - 1][house][2] - 3 *
                            houseCells[house][0]), endY, Graphics.RIGHT | Graphics.BOTTOM);
        break;
      case 24:
        //windows whitish
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(backdrop.house41Blanks2[0], addX + subY *
                      backdrop.house41Blanks2[0].getWidth(), startY, 0);
          g.drawImage(backdrop.house41Blanks2[1], addX + 2 *
                      backdrop.house41Blanks2[0].getWidth() + subY *
                      backdrop.house41Blanks2[1].getWidth(), startY, 0);
        }
        g.setColor(0x3a4a4a);
        g.fillRect(addX, endY - 2 * houseCells[house][0],
                   backdrop.houseLayouts[world - 1][stage - 1][house][2],
                   2 * houseCells[house][0]);
        break;
      case 29: //1 way
        //windwosn
        g.drawImage(backdrop.house26Windows,
                    addX - 3 * houseCells[house][0],
                    startY - 2 * houseCells[house][1], 0);
        g.drawImage(backdrop.house26Windows, addX +
                    backdrop.houseLayouts[world - 1][stage - 1][house][2] - 3 *
                    houseCells[house][0], startY - 2 *
                    houseCells[house][1], Graphics.RIGHT | Graphics.TOP);
        //doorway
        g.drawImage(backdrop.house411Door,
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][2] /
                    2,
                    endY, Graphics.HCENTER | Graphics.BOTTOM);
        //chimney
        g.drawImage(backdrop.smokePipe,
                    addX +
                    houseCells[house][0] / 2,
                    startY, Graphics.RIGHT | Graphics.TOP);
        break;
      case 25: //2 way sky
      case 27: //sky
        //sky
        g.drawImage(backdrop.sky, addX, startY, 0);
        //pit
        g.setColor(0x3a4a4a);
        g.fillRect(addX, endY - 2 * houseCells[house][0],
                   backdrop.houseLayouts[world - 1][stage - 1][house][2],
                   2 * houseCells[house][0]);
        // Type 25 adds pipes and a rotated chimney at the right edge. Type 27 gets a mirrored
        // chimney at the centre plus a rail and drain pipe.
        if (type == 25) {
          for (int subX = 0; subX < 2; subX++) {
            for (int subY = 0; subY < 2; subY++) {
              g.drawImage(backdrop.pipes[subY], addX - houseCells[house][0] +
                          subX * (backdrop.pipes[0].getWidth() + houseCells[house][0]),
                          startY + subY * backdrop.pipes[0].getHeight(), 0);
            }
          }
          g.drawRegion(backdrop.chimney, 0, 0, backdrop.chimney.getWidth(), backdrop.chimney.getHeight(), Sprite.TRANS_ROT90,
                       addX +
                       backdrop.houseLayouts[world - 1][stage - 1][house][2], endY - houseCells[house][1], Graphics.RIGHT | Graphics.BOTTOM);
        }
        else {
          g.drawRegion(backdrop.chimney, 0, 0, backdrop.chimney.getWidth(), backdrop.chimney.getHeight(), Sprite.TRANS_MIRROR,
                       addX +
                       backdrop.houseLayouts[world - 1][stage - 1][house][2] / 2,
                       endY, Graphics.HCENTER | Graphics.BOTTOM);
          g.drawImage(backdrop.safetyRail, addX, endY, Graphics.LEFT | Graphics.BOTTOM);
          g.drawImage(backdrop.drainPipe,
                      addX + backdrop.houseLayouts[world - 1][stage - 1][house][2],
                      endY, Graphics.RIGHT | Graphics.BOTTOM);
        }
        break;
      case 26: //1 way powai
        //windows
        for (int subX = 0; subX < 2; subX++) {
          for (int subY = 0; subY < 2; subY++) {
            g.drawImage(backdrop.house26Windows,
                        addX +
                        backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                        houseCells[house][0] -
                        (subX) * (backdrop.house26Windows.getWidth() + 2 * houseCells[house][0]),
                        startY + subY * (backdrop.house26Windows.getHeight() + 3 * houseCells[house][1]),
                        Graphics.RIGHT | Graphics.TOP);
          }
        }
        //ladder
        for (int subY = 0; subY < 6; subY++) {
          // Six ladder segments stacked upward from one ladder height above endY. The bottom space
          // is taken by the rotated copy drawn next.
          g.drawImage(backdrop.ladder,
                      addX + houseCells[house][0],
                      endY - (subY + 1) * backdrop.ladder.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }
        g.drawRegion(backdrop.ladder, 0, 0, backdrop.ladder.getWidth(), backdrop.ladder.getHeight(), Sprite.TRANS_ROT180,
                     addX + houseCells[house][0],
                     endY, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(backdrop.smokePipe,
                    addX +
                    3 * houseCells[house][0] / 2 + backdrop.ladder.getWidth(), startY, 0);
        break;
        //road
      case 28: //1 way
        //windwosn
        g.drawImage(backdrop.sky, addX, startY, 0);
        //shed
        for (int subY = 0; subY < 6; subY++) {
          // Six sheds and twelve fence pieces are drawn whatever the cell width.
          g.drawImage(backdrop.shed, addX + subY * backdrop.shed.getWidth(),
                      endY - backdrop.fence.getHeight(),
                      Graphics.LEFT | Graphics.BOTTOM);
        }
        for (int subY = 0; subY < 12; subY++) {
          g.drawImage(backdrop.fence,
                      addX + subY * backdrop.fence.getWidth(), endY, Graphics.LEFT | Graphics.BOTTOM);
        }
        break;
      case 30: //1 way
        g.setColor(0x3c4a4b);
        g.fillRect(addX, endY - 3 * houseCells[house][1],
                   backdrop.houseLayouts[world - 1][stage - 1][house][2],
                   3 * houseCells[house][1]);
        g.drawImage(backdrop.safetyRail,
                    addX + backdrop.houseLayouts[world - 1][stage - 1][house][2] -
                    houseCells[house][0],
                    endY - houseCells[house][1], Graphics.RIGHT | Graphics.BOTTOM);
        break;
      case 31: //1 way powai
        g.setColor(0x3c4a4b);
        g.fillRect(addX, endY - 3 * houseCells[house][1],
                   backdrop.houseLayouts[world - 1][stage - 1][house][2],
                   3 * houseCells[house][1]);
        //chimney
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(backdrop.chimney,
                      addX + 2 * houseCells[house][0] +
                      subY * (backdrop.chimney.getWidth() +
                              houseCells[house][0]),
                      endY, Graphics.LEFT | Graphics.BOTTOM);
        }
        break;
      default:
        break;
    }
  }

    /**
     * Failures are ignored, which leaves the image null.
     */
    private void loadMusicIcons() {
        try {
            this.musicIcon = Image.createImage("/img/music.png");
            this.onOffImage = Image.createImage("/img/ON_OFF.png");
        } catch (Exception e) {
        }
    }

    private void advanceAnimation() {
        // On every second tick, animFrame cycles 0, 1, 2 and the bank logo, coffee, red wall
        // and block strip frames toggle together.
        // bobX ping-pongs between 0 and 8 with bobReversed as its direction, holding one tick at
        // each end, so a full swing takes 18 even ticks (36 ticks).
        if(gameTick % 2 == 0) {
            // rainFrame alternates only in world 2.
            if(world == 2) {
                rainFrame = (byte)(rainFrame == 0 ? 1 : 0);
            }

            animFrame = (byte)(animFrame < 2 ? animFrame + 1 : 0);

            if(bankLogoFrame == 0) {
                bankLogoFrame = 1;
                coffeeFrame = 1;
                redWallFrame = 1;
                blockStripFrame = 1;
            } else {
                bankLogoFrame = 0;
                coffeeFrame = 0;
                redWallFrame = 0;
                blockStripFrame = 0;
            }
            if(bobReversed) {
                if(bobX > 0) {
                    --bobX;
                } else {
                    bobReversed = false;
                }
            } else if(bobX < 8) {
                ++bobX;
            } else {
                bobReversed = true;
            }
        }
        if(gameTick % 30 == 0) {
            catFrame = (byte)(catFrame == 0 ? 1 : 0);
        }
        // On every third tick, animIndex cycles 0..3 and bobCounter ping-pongs 0..2, with bobUp as
        // its direction.
        if(gameTick % 3 == 0) {
            animIndex = (byte)(animIndex < 3 ? animIndex + 1 : 0);
            if(bobUp == true) {
                if(bobCounter < 2) {
                    ++bobCounter;
                } else {
                    bobUp = false;
                }
            } else if(bobCounter > 0) {
                --bobCounter;
            } else {
                bobUp = true;
            }
        }
        if(gameTick % 20 == 0) {
            bankFrontFrame = (byte)(bankFrontFrame == 0 ? 1 : 0);
        }
    }

    /**
     * Game loop: each pass is one tick and sleeps 50 ms before repainting, so a check on
     * gameTick % N fires at most once every N*50 ms. The state value picks the screen: -2 and -1
     * are startup waits, 0 and 1 are menu animations, 9 loads a stage or returns to the title
     * depending on backToTitle, 2 is play, and 3 and 5 are slide transitions. The loop ends when
     * running is cleared. Any exception also ends the thread, after printing the state.
     */
    public final void run() {
        try {
            while(true) {
                if(!this.running) {
                    return;
                }
                if(this.state == -2) {
                    // gameTick counts 1..40 here, so the first wait lasts 40 ticks, about 2 s of
                    // sleep. Resetting to 0 makes the next state start from 1 after the increment
                    // at the end of the loop.
                    if(this.gameTick % 40 == 0) {
                        this.state = -1;
                        this.gameTick = 0;
                    }
                } else if(this.state == -1) {
                    // firstRun limits progress and title loading to the first tick of state -1,
                    // even though this branch runs on every tick for 20 ticks.
                    if(this.firstRun) {
                        this.loadProgress();
                        this.loadTitleAssets();
                        this.loadingImageIndex = 1;
                        this.firstRun = false;
                    }
                    if(this.gameTick % 20 == 0) {
                        this.loadMusicIcons();
                        this.state = 0;
                    }
                } else if(this.state == 0) {
                    if(this.gameTick % 2 == 0) {
                        if(this.musicIconRising) {
                            // musicIconY bounces between 86 and 92, one pixel every second tick.
                            // musicIconRising serves only as the direction flag.
                            if(this.musicIconY > 86) {
                                --this.musicIconY;
                            } else {
                                this.musicIconRising = false;
                            }
                        } else if(this.musicIconY < 92) {
                            ++this.musicIconY;
                        } else {
                            this.musicIconRising = true;
                        }
                    }
                } else if(this.state == 1) {
                    if(this.gameTick % 2 == 0) {
                        if(this.arrowWobble == 0) {
                            this.arrowWobble = 1;
                        } else {
                            this.arrowWobble = 0;
                        }
                    }
                } else if(this.state == 9) {
                    // With backToTitle false, this builds the stage for the current world and
                    // stage. With backToTitle true, it tears down the play assets and goes back to
                    // the title (state 1).
                    if(!this.backToTitle) {
                        // Stage 3 loads the boss assets: the npc 5 set in world 2, and the npc 7
                        // set in every other world. The text key is built from the world, so world
                        // 2 gives "fight.2.0".
                        if(this.stage == 3) {
                            if(this.world == 2) {
                                this.loadNpc5Assets();
                            } else {
                                this.loadNpc7Assets();
                            }

                            this.textBuffer = new StringBuffer(this.strings.getText("fight." + this.world + ".0"));
                            this.messageBox = new TextWrapper(20, this.textBuffer, this.smallFont, 0xffffff);
                            // loadSpeakAssets must run before setWidth, which reads the width of
                            // speakBox. The box gets what is left of 156 pixels beside that
                            // image.
                            this.loadSpeakAssets();
                            this.messageBox.setWidth(TEXT_WIDTH - this.speakBox.getWidth());
                        } else if(this.stage == 1) {
                            this.textBuffer = new StringBuffer(this.strings.getText("begin." + this.world + ".0"));
                            this.messageBox = new TextWrapper(20, this.textBuffer, this.smallFont, 0xffffff);
                            this.loadSpeakAssets();
                            this.messageBox.setWidth(TEXT_WIDTH - this.speakBox.getWidth());
                        }

                        this.houseOffsets[0] = 0;
                        this.loadHudAssets();
                        this.map.load();
                        this.backdrop.loadGroundImages();
                        // In world 4, footpathHeight keeps its previous value.
                        if(this.world != 4) {
                            this.footpathHeight = this.backdrop.footpathImage.getHeight();
                        }

                        this.backdrop.loadBrickImages();
                        this.loadHouses();
                        this.loadFuryAssets();
                        this.loadNpcAssets();
                        // The previous tune is released before play.mid is loaded. Gameplay music
                        // is started with -1 and sets musicLoops to -1, while the title and
                        // game-over tunes use 1.
                        this.sound.release();
                        this.sound.load("/sound/play.mid");
                        if(this.soundOn) {
                            this.sound.play(-1);
                        }

                        this.musicLoops = -1;
                        this.state = 2;
                    } else {
                        this.unloadFuryAssets();
                        this.releaseHouses();
                        this.unloadNpc5Assets();
                        this.unloadNpc7Assets();
                        this.unloadNpcAssets();
                        this.loadTitleAssets();
                        if(this.soundOn) {
                            this.sound.play(1);
                        }

                        this.state = 1;
                    }
                } else if(this.state == 2) {
                    // While inDialogue is set, nothing in the play state advances except
                    // gameTick.
                    if(!this.inDialogue) {
                        this.advanceAnimation();
                        // Grows once per play tick, not once per even tick.
                        ++this.playTicks;
                        if(this.hazardActive) {
                            if(this.gameTick > 20) {
                                this.hazardActive = false;
                                this.hazardHidden = false;
                                this.gameTick = 1;
                            } else if(this.gameTick % 4 == 0) {
                                this.hazardHidden = !this.hazardHidden;
                                // Each toggle costs one point. Dropping below 0 clamps to 0 and
                                // starts the same knockdown as an enemy hit, which also cancels
                                // the event.
                                --this.health;
                                if(this.health < 0) {
                                    this.health = 0;
                                    this.knockdownTicks = 0;
                                    this.knockedDown = true;
                                    this.hurt = false;
                                    this.hazardActive = false;
                                    this.hazardHidden = false;
                                    this.knockback = 0;
                                }
                            }
                        }

                        if(this.goFlash && this.gameTick % 4 == 0) {
                            if(this.goFlashTicks < 6) {
                                ++this.goFlashTicks;
                            } else {
                                this.goFlash = false;
                            }
                        }

                        if(this.gameTick % 2 == 0) {
                            if(this.graceActive) {
                                // graceActive follows recovery from a knockdown. While it lasts,
                                // checkEnemyHits is skipped, which gives 11 even ticks with no
                                // enemy hits.
                                ++this.graceTicks;
                                if(this.graceTicks > 10) {
                                    this.graceActive = false;
                                    this.graceTicks = 0;
                                }
                            } else {
                                this.checkEnemyHits();
                            }

                            this.movePlayer();
                            if(this.hurt || this.dashing) {
                                // This falls to the outer else-branch for mode 1, or for dashing
                                // while facing right. There knockbackFrame counts up to 3, then
                                // either only dashing is cleared or the knockback ends facing
                                // right, with knockbackFrame back at 0.
                                if(this.knockback != 1 && (this.facingLeft || !this.dashing)) {
                                    // This falls to the else-branch below for mode 2, or for
                                    // dashing while facing left. There knockbackFrame counts down
                                    // to 0 and is left at 3, and a knockback ends with facingLeft
                                    // set.
                                    if(this.knockback != 2 && (!this.facingLeft || !this.dashing)) {
                                        // Modes 3 and 4 are two-tick recoils. Mode 3 starts
                                        // knockbackFrame at -1 and ends when it reaches 1. Mode 4
                                        // starts at 4 and ends when it falls to 2, then leaves
                                        // knockbackFrame at 3.
                                        if(this.knockback == 3 || this.knockback == 4) {
                                            if(this.knockback == 3) {
                                                ++this.knockbackFrame;
                                                if(this.knockbackFrame >= 1) {
                                                    this.knockbackFrame = 0;
                                                    this.knockback = 0;
                                                    this.hurt = false;
                                                }
                                            } else {
                                                --this.knockbackFrame;
                                                if(this.knockbackFrame <= 2) {
                                                    this.knockbackFrame = 3;
                                                    this.knockback = 0;
                                                    this.hurt = false;
                                                }
                                            }
                                        }
                                    } else if(this.knockbackFrame > 0) {
                                        --this.knockbackFrame;
                                    } else {
                                        if(this.dashing) {
                                            this.dashing = false;
                                        } else {
                                            this.facingLeft = true;
                                            this.knockback = 0;
                                            this.hurt = false;
                                        }

                                        this.knockbackFrame = 3;
                                    }
                                } else if(this.knockbackFrame < 3) {
                                    ++this.knockbackFrame;
                                } else {
                                    if(this.dashing) {
                                        this.dashing = false;
                                    } else {
                                        this.knockback = 0;
                                        this.hurt = false;
                                        this.facingLeft = false;
                                    }

                                    this.knockbackFrame = 0;
                                }
                            } else if(this.vaulting) {
                                if(this.facingLeft) {
                                    // Facing left, vaultFrame runs from 3 down to -1 and then
                                    // calls moveLeft. Facing right, it runs from 0 up to 4 and
                                    // calls advanceScroll. Each end resets it to the start value
                                    // for the same direction.
                                    if(this.vaultFrame > -1) {
                                        --this.vaultFrame;
                                        if(this.vaultFrame == -1) {
                                            this.moveLeft();
                                            this.vaulting = false;
                                            this.vaultFrame = 3;
                                        }
                                    }
                                } else if(this.vaultFrame < 4) {
                                    ++this.vaultFrame;
                                    if(this.vaultFrame == 4) {
                                        this.advanceScroll(this.waveActive);
                                        this.vaulting = false;
                                        this.vaultFrame = 0;
                                    }
                                }
                            } else if(this.punching) {
                                // checkPunchHit sets the length of the punch sweep. When it
                                // returns true, the sweep is a full 0..8 run, reversed when facing
                                // left. Otherwise it is only half, 0..4 or 8..4. The end values 0
                                // and 8 match what checkEnemyHits sets for each facing.
                                this.inRange = this.checkPunchHit();
                                if(this.inRange) {
                                    if(!this.facingLeft) {
                                        if(this.punchFrame < 8) {
                                            ++this.punchFrame;
                                        } else {
                                            this.punchFrame = 0;
                                            this.punching = false;
                                        }
                                    } else if(this.punchFrame > 0) {
                                        --this.punchFrame;
                                    } else {
                                        this.punchFrame = 8;
                                        this.punching = false;
                                    }
                                } else if(!this.facingLeft) {
                                    if(this.punchFrame < 4) {
                                        ++this.punchFrame;
                                    } else {
                                        this.punchFrame = 0;
                                        this.punching = false;
                                    }
                                } else if(this.punchFrame > 4) {
                                    --this.punchFrame;
                                } else {
                                    this.punchFrame = 8;
                                    this.punching = false;
                                }
                            } else if(this.throwing) {
                                // throwStep goes 0, 3, ..., 18, 21, so the throw shows 7
                                // alternating punchFrame steps before it ends on the eighth even
                                // tick.
                                if(this.throwStep < 20) {
                                    this.throwStep += 3;
                                    if(this.punchFrame == 1) {
                                        this.punchFrame = 0;
                                    } else {
                                        this.punchFrame = 1;
                                    }
                                } else {
                                    this.punchFrame = 0;
                                    this.throwStep = 0;
                                    this.throwing = false;
                                }
                            } else if(this.knockedDown) {
                                ++this.knockdownTicks;
                                // knockdownTicks > 15 means 16 even ticks on the ground. lives
                                // then acts as the count of recoveries left. From its initial 5,
                                // five knockdowns recover and the sixth goes to game over (state
                                // 5) with over.mid.
                                if(this.knockdownTicks > 15) {
                                    this.knockedDown = false;
                                    this.recovering = true;
                                    if(this.lives > 0) {
                                        --this.lives;
                                    } else {
                                        this.resetSlide();
                                        this.sound.release();
                                        this.sound.load("/sound/over.mid");
                                        this.musicLoops = 1;
                                        if(this.soundOn) {
                                            this.sound.play(1);
                                        }

                                        this.state = 5;
                                    }
                                }
                            } else if(!this.recovering && !this.barActive) {
                                if(!this.walking) {
                                    this.idleFrame = (byte)(this.idleFrame == 0 ? 1 : 0);
                                    // Tile 7 under the player starts the blinking damage event
                                    if(this.gameTick % 4 == 0 && this.map.tiles[this.world - 1][this.stage - 1][this.playerRow][this.playerCol] == 7 && !this.hazardActive) {
                                        this.hazardActive = true;
                                        // Restarting gameTick times the event from 1. The branch
                                        // above toggles hazardHidden at 4, 8, 12, 16 and 20,
                                        // taking 1 from health each time, and ends at 21. Every
                                        // other gameTick % N cadence in this state restarts its
                                        // phase as well.
                                        this.gameTick = 1;
                                    }
                                }
                            } else {
                                this.restToggle = !this.restToggle;
                                if(this.recovering) {
                                    // The refill adds 3 per even tick and can pass maxPoints by up
                                    // to 2 before it stops.
                                    if(this.health < this.maxPoints) {
                                        this.health += 3;
                                    } else {
                                        this.recovering = false;
                                        this.graceActive = true;
                                        this.graceTicks = 0;
                                    }
                                } else if(!this.barExtended) {
                                    // Bar sequence: barFrame rises to 4, then flickerCount counts
                                    // down with barFlicker toggling, so hurtNpcs runs on every
                                    // other step (8 times from 15). Then barFrame falls back to 0,
                                    // and the fields are reset, flickerCount to 15, for the next
                                    // run.
                                    if(this.barFrame < 4) {
                                        ++this.barFrame;
                                    } else {
                                        this.barExtended = true;
                                    }
                                } else if(this.flickerCount > 0) {
                                    this.barFlicker = !this.barFlicker;
                                    if(this.barFlicker) {
                                        this.hurtNpcs();
                                    }

                                    --this.flickerCount;
                                } else {
                                    this.barFlicker = false;
                                    if(this.barFrame > 0) {
                                        --this.barFrame;
                                    } else {
                                        this.barActive = false;
                                        this.barExtended = false;
                                        this.barFrame = 0;
                                        this.flickerCount = 15;
                                    }
                                }
                            }
                        }

                        // Runs on every play tick, not only on even ticks, as long as npcs remain
                        // in the wave.
                        if(this.waveActive && this.npcsLeft > 0) {
                            this.updateNpcs();
                        }
                    }
                } else if(this.state == 3 || this.state == 5) {
                    // Slide the transition in, then move on to the next stage or world
                    if(this.gameTick % 2 == 0 && !this.slideDone) {
                        // With screenWidth 176, the slide takes 9 even ticks and stops at
                        // borderWidth 90. slideDone then marks the slide as finished.
                        if(this.borderWidth < this.screenWidth / 2) {
                            this.borderWidth += 10;
                        } else {
                            this.slideDone = true;
                        }
                    }

                    // State 5 only slides. Only state 3 moves on: to the next stage, to the next
                    // world after stage 3, or to state 4 after world 4.
                    if(this.slideDone && this.state != 5) {
                        if(this.stage < 3) {
                            this.releaseHouses();
                            this.resetDrops();
                            ++this.stage;
                            // Called after the stage images are dropped, so they can be reclaimed
                            // before the next stage loads.
                            System.gc();
                            if(this.stage == 3) {
                                if(this.world == 2) {
                                    this.unloadNpc7Assets();
                                    this.unloadNpcAssets();
                                    this.loadNpc5Assets();
                                    this.loadNpcAssets();
                                } else {
                                    this.unloadNpc5Assets();
                                    this.loadNpc7Assets();
                                }

                                this.textBuffer = new StringBuffer(this.strings.getText("fight." + this.world + ".0"));
                                this.messageBox = new TextWrapper(20, this.textBuffer, this.smallFont, 0xffffff);
                                this.loadSpeakAssets();
                                this.messageBox.setWidth(TEXT_WIDTH - this.speakBox.getWidth());
                            }

                            this.map.load();
                            this.backdrop.loadGroundImages();
                            this.loadHouses();
                            this.waveStart = 0;
                            this.scrollTiles = 0;

                            // The old enemies are cleared before createNpcs fills the table for
                            // the new stage.
                            for(int i = 0; i < 8; ++i) {
                                this.enemies[i] = null;
                            }

                            this.createNpcs(this.world, this.stage, (byte)0);
                            this.initLevel();
                            this.borderWidth = 0;
                            this.sound.release();
                            this.sound.load("/sound/play.mid");
                            if(this.soundOn) {
                                this.sound.play(-1);
                            }

                            this.musicLoops = -1;
                            this.state = 2;
                        } else if(this.world < 4) {
                            this.releaseHouses();
                            this.resetDrops();
                            this.unloadNpc7Assets();
                            this.unloadNpc5Assets();
                            ++this.world;
                            this.stage = 1;
                            this.map.load();
                            this.backdrop.loadGroundImages();
                            this.loadHouses();
                            this.loadNpcAssets();
                            this.textBuffer = new StringBuffer(this.strings.getText("begin." + this.world + ".0"));
                            this.messageBox = new TextWrapper(20, this.textBuffer, this.smallFont, 0xffffff);
                            this.loadSpeakAssets();
                            this.messageBox.setWidth(TEXT_WIDTH - this.speakBox.getWidth());

                            // The rain images are loaded once and kept for all later worlds.
                            for(int i = 0; i < 2; ++i) {
                                if(this.rainImages[i] == null) {
                                    this.rainImages[i] = Image.createImage("/img/rain" + i + ".png");
                                }
                            }

                            this.initLevel();
                            this.borderWidth = 0;
                            // World 2 starts with heroSpeaking set and otherSpeaking clear; every
                            // other world starts the other way round.
                            if(this.world == 2) {
                                this.heroSpeaking = true;
                                this.otherSpeaking = false;
                            } else {
                                this.heroSpeaking = false;
                                this.otherSpeaking = true;
                            }

                            this.sound.release();
                            this.sound.load("/sound/play.mid");
                            if(this.soundOn) {
                                this.sound.play(-1);
                            }

                            this.state = 2;
                        } else {
                            this.state = 4;
                        }
                    }
                }

                // Wraps after 10000 to keep the counter small. The wrapped value 0 passes every
                // modulo check on the next tick.
                if(this.gameTick > 10000) {
                    this.gameTick = 0;
                } else {
                    ++this.gameTick;
                }

                Thread.sleep(50L);
                this.repaint();
            }
        } catch (Exception e) {
            System.out.println("game_status=" + this.state);
            e.printStackTrace();
        }
    }

    /**
     * Dropping the references lets the npc 5 images be reclaimed. The matching load recreates only
     * these slots.
     */
    private void unloadNpc5Assets() {
        int i;
        for(i = 0; i < 2; ++i) {
            this.lightImages[i] = null;
            this.npcFightImages[5 + i] = null;
        }

        for(i = 0; i < 3; ++i) {
            this.laserImages[i] = null;
        }

        this.npcMoveImages[5] = null;
        this.npcHurtImages[5] = null;
    }

    /**
     * Each load fills only empty slots, so a repeat call loads nothing new. The first image that
     * fails leaves its slot and every later slot in this method null, since the exception ends the
     * try. The npc 5 set occupies index 5 of the move and hurt arrays and indexes 5 and 6 of
     * npcFightImages.
     */
    private void loadNpc5Assets() {
        try {
            for(int i = 0; i < 2; ++i) {
                if(this.lightImages[i] == null) {
                    this.lightImages[i] = Image.createImage("/img/npc/light_" + i + ".png");
                }

                if(this.npcFightImages[5 + i] == null) {
                    this.npcFightImages[5 + i] = Image.createImage("/img/npc/npc_" + (5 + i) + "_fight.png");
                }
            }

            for(int i = 0; i < 3; ++i) {
                if(this.laserImages[i] == null) {
                    this.laserImages[i] = Image.createImage("/img/npc/laser_" + i + ".png");
                }
            }

            if(this.npcMoveImages[5] == null) {
                this.npcMoveImages[5] = Image.createImage("/img/npc/npc_5_move.png");
            }

            if(this.npcHurtImages[5] == null) {
                this.npcHurtImages[5] = Image.createImage("/img/npc/npc_5_by_attack.png");
            }
        } catch (Exception e) {
        }
    }

    private void unloadNpc7Assets() {
        for(int i = 0; i < 4; ++i) {
            this.bossFireImages[i] = null;
        }

        this.npcMoveImages[7] = null;
        this.npcFightImages[7] = null;
        this.npcStopImages[7] = null;
        this.npcHurtImages[7] = null;
    }

    /**
     * Same rules as loadNpc5Assets. The npc 7 set uses index 7 of all four npc arrays.
     */
    private void loadNpc7Assets() {
        try {
            for(int i = 0; i < 4; ++i) {
                if(this.bossFireImages[i] == null) {
                    this.bossFireImages[i] = Image.createImage("/img/npc/boss_fire_" + i + ".png");
                }
            }

            if(this.npcMoveImages[7] == null) {
                this.npcMoveImages[7] = Image.createImage("/img/npc/npc_7_move.png");
            }

            if(this.npcFightImages[7] == null) {
                this.npcFightImages[7] = Image.createImage("/img/npc/npc_7_fight.png");
            }

            if(this.npcHurtImages[7] == null) {
                this.npcHurtImages[7] = Image.createImage("/img/npc/npc_7_by_attack.png");
            }

            if(this.npcStopImages[7] == null) {
                this.npcStopImages[7] = Image.createImage("/img/npc/npc_7_stop.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the third value of each drop row is cleared; the first two keep their values.
     */
    private void resetDrops() {
        this.dropCount = 0;

        for(int i = 0; i < 10; ++i) {
            this.drops[i][2] = 0;
        }
    }

    /**
     * Runs only when the player is in none of the hit, knockdown, recovery, bar or dashing states.
     * hurt is tested once, before the loop, so several enemies can land hits in one call,
     * each subtracting its damage.
     */
    private void checkEnemyHits() {
        if(!this.hurt && !this.knockedDown && !this.recovering && !this.barActive && !this.dashing) {
            for(int i = 0; i < this.enemies.length; ++i) {
                if(this.enemies[i] != null) {
                    int enemyX = this.enemies[i].x;
                    int enemyY = this.enemies[i].y;
                    byte enemyType = this.enemies[i].type;
                    boolean enemyFacingLeft = this.enemies[i].facingLeft;
                    boolean removed = this.enemies[i].removed;
                    byte enemyState = this.enemies[i].state;
                    byte damage = this.enemies[i].damage;
                    byte frame = this.enemies[i].frame;
                    if(!removed) {
                        // An attacking enemy on the player's row hits when the player is within its
                        // reach
                        if(enemyState == 3 && frame >= npcStats[enemyType][7] - 2 && (enemyY - startY) / this.map.tileHeight == this.playerRow) {
                            // An enemy facing left measures from playerCol plus playerWidth and
                            // reaches from npcStats[enemyType][2] tiles before enemyX to
                            // npcStats[enemyType][4] tiles after it. The other side measures
                            // from playerCol alone, covers enemyX up to the sum of both spans past
                            // it, and doubles the damage.
                            if(enemyFacingLeft) {
                                if((this.playerCol + this.playerWidth) * this.map.tileWidth >= enemyX - npcStats[enemyType][2] * this.map.tileWidth && (this.playerCol + this.playerWidth) * this.map.tileWidth <= enemyX + npcStats[enemyType][4] * this.map.tileWidth) {
                                    this.hurt = true;
                                    this.punchFrame = (byte)(this.facingLeft ? 8 : 0);
                                    this.throwing = false;
                                    this.health -= damage;
                                    // Enemy type 1 counts hits in comboHits, and any other type
                                    // resets the count. When the enemy faces left, the count grows
                                    // on every hit, but only a player facing right can reach mode 1
                                    // on the third hit. When the enemy faces right, the count grows
                                    // only while the player faces left, where the third hit gives
                                    // mode 2.
                                    if(enemyType == 1) {
                                        ++this.comboHits;
                                        if(!this.facingLeft) {
                                            if(this.comboHits >= 3) {
                                                this.knockback = 1;
                                                this.comboHits = 0;
                                            } else {
                                                // Starting at -1 makes mode 3 last two even ticks:
                                                // -1 to 0, then 0 to 1.
                                                this.knockbackFrame = -1;
                                                this.knockback = 3;
                                            }
                                        } else {
                                            this.knockback = 4;
                                            this.knockbackFrame = 4;
                                        }
                                    } else {
                                        this.comboHits = 0;
                                        if(!this.facingLeft) {
                                            this.knockback = 1;
                                        } else {
                                            this.knockback = 4;
                                            this.knockbackFrame = 4;
                                        }
                                    }
                                }
                            } else if(this.playerCol * this.map.tileWidth <= enemyX + npcStats[enemyType][4] * this.map.tileWidth + npcStats[enemyType][2] * this.map.tileWidth && this.playerCol * this.map.tileWidth >= enemyX) {
                                this.hurt = true;
                                this.punchFrame = (byte)(this.facingLeft ? 8 : 0);
                                this.throwing = false;
                                this.health -= 2 * damage;
                                if(enemyType == 1) {
                                    if(this.facingLeft) {
                                        ++this.comboHits;
                                        if(this.comboHits >= 3) {
                                            this.knockback = 2;
                                            this.comboHits = 0;
                                        } else {
                                            this.knockback = 4;
                                            this.knockbackFrame = 4;
                                        }
                                    } else {
                                        this.knockback = 3;
                                        this.knockbackFrame = -1;
                                    }
                                } else {
                                    this.comboHits = 0;
                                    if(this.facingLeft) {
                                        this.knockback = 2;
                                    } else {
                                        this.knockback = 3;
                                        this.knockbackFrame = -1;
                                    }
                                }
                            }
                        }

                        // Checked after every enemy, hit or not: a negative health is clamped
                        // to 0 and starts the knockdown.
                        if(this.health < 0) {
                            this.health = 0;
                            this.knockdownTicks = 0;
                            this.knockedDown = true;
                            this.hurt = false;
                            this.knockback = 0;
                        }
                    }
                }
            }

        }
    }

    private void drawCat(Graphics g, int x) {
        // The clip is half the cat image wide, and catFrame picks the half: 0 shows the left half,
        // 1 shows the right. For example, with a 48 px image, catFrame 1 shifts the drawing 24 px
        // left.
        g.setClip(x + 5, endY - backdrop.cat.getHeight() + 5, backdrop.cat.getWidth() / 2, backdrop.cat.getHeight());
        g.drawImage(backdrop.cat, (x + 5) - catFrame * backdrop.cat.getWidth() / 2, endY - backdrop.cat.getHeight() + 5, 0);
        // Restores the play-area clip, which starts at y 40.
        g.setClip(0, startY, screenWidth, 78 + backdrop.footpathImage.getHeight());
    }

    /*
     *Function to hurt every active npc
     */
    private void hurtNpcs() {
        // Only npcs outside states 5 and 7 that are neither invulnerable nor disabled are set to
        // state 4.
        for (int i = 0; i < waveSizes[wave]; i++) {
            if (enemies[i].state != 7 && enemies[i].state != 5 && enemies[i].invulnerable == false && enemies[i].disabled == false) {
                enemies[i].state = 4;
            }
        }
    }

    /*
     *Function checks whether a block or an npc stands next to the player;
     *touched npcs are hurt and touched switch blocks are marked hit
     */
    private boolean checkPunchHit() {
        if (hurt == false) {
            if (facingLeft == false) {
                // Tiles 11 to 14 are blocks; any other tile goes to the npc check.
                if (map.tiles[world - 1][stage - 1][playerRow][playerCol + playerWidth] > 14 || map.tiles[world - 1][stage - 1][playerRow][playerCol + playerWidth] < 11) {
                    byte hits = 0;
                    for (int i = 0; i < waveSizes[wave]; i++) {
                        // 40 is the pixel top of the tile rows. An npc blocks only when it is on
                        // the player's row and starts between the player's column and the column
                        // just past the player's playerWidth-wide span.
                        if (enemies[i].y == (startY + playerRow * map.tileHeight) && enemies[i].x <= (playerCol + playerWidth) * map.tileWidth && playerCol <= enemies[i].x / map.tileWidth && enemies[i].state != 7 && enemies[i].state != 5 && enemies[i].invulnerable == false && enemies[i].disabled == false) {
                            enemies[i].state = 4;
                            hits++;
                        }
                    }
                    if (hits > 0) {
                        return true;
                    }
                } else {
                    if (world > 1) {
                        for (int i = 0; i < maxSwitches; i++) {
                            // map.switches has no entry for world 1, hence world - 2 and the world
                            // > 1 guard. [0] is the row and [1] a scrolled column, hence minus
                            // scrollTiles. The flag at [3] goes from 0 to 1 and is never cleared
                            // here.
                            if (map.switches[world - 2][stage - 1][i][0] == playerRow && map.switches[world - 2][stage - 1][i][1] - scrollTiles == playerCol + playerWidth) {
                                if (map.switches[world - 2][stage - 1][i][3] == 0) {
                                    map.switches[world - 2][stage - 1][i][3] = 1;
                                }

                                return true;
                            }
                        }
                    }
                }
            } else if (facingLeft) {
                if (playerCol - 1 >= 0) {
                    if (map.tiles[world - 1][stage - 1][playerRow][playerCol - 1] > 14 || map.tiles[world - 1][stage - 1][playerRow][playerCol - 1] < 11) {
                        byte hits = 0;
                        for (int i = 0; i < waveSizes[wave]; i++) {
                            if (enemies[i].y == (startY + playerRow * map.tileHeight) && enemies[i].x + enemies[i].width * map.tileWidth >= playerCol * map.tileWidth && playerCol >= enemies[i].x / map.tileWidth && enemies[i].state != 7 && enemies[i].state != 5 && enemies[i].invulnerable == false && enemies[i].disabled == false) {
                                enemies[i].state = 4;
                                hits++;
                            }
                        }
                        if (hits > 0) {
                            return true;
                        }
                    } else if (world > 1) {
                        for (int i = 0; i < maxSwitches; i++) {
                            // Seen from the left, a block's far column is its start + 3. Entries
                            // with row 0 are skipped in this direction.
                            if (map.switches[world - 2][stage - 1][i][0] != 0 && map.switches[world - 2][stage - 1][i][0] == playerRow && map.switches[world - 2][stage - 1][i][1] + 3 - scrollTiles == playerCol - 1) {
                                if (map.switches[world - 2][stage - 1][i][3] == 0) {
                                    map.switches[world - 2][stage - 1][i][3] = 1;
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
     *Function to handle npc movement states
     */
    private void updateNpcs() {
        for (byte i = 0; i < waveSizes[wave]; i++) {
            // Removed or disabled npcs are not updated, and no npc is updated during a
            // dialogue.
            if (enemies[i].removed == true || enemies[i].disabled == true) {
                //--- no action
            } else if (inDialogue) {
                //-- no action
            } else {
                if (enemies[i].invulnerable) {
                    // invulnerableTicks is shared by all npcs. With two invulnerable npcs it
                    // advances twice per update, so each loses invulnerability sooner, and both
                    // share one blinkOn.
                    invulnerableTicks++;
                    if (invulnerableTicks % 30 == 0) {
                        enemies[i].invulnerable = false;
                        invulnerableTicks = 0;
                        blinkOn = false;
                    } else if (invulnerableTicks % 2 == 0) {
                        blinkOn = !blinkOn;
                    }
                }
                turnNpc(i);
                if (enemies[i].state == 1 || enemies[i].state == 6) {
                    if (enemies[i].state == 1) {
                        // All npc timing comes from moduli of gameTick. Resetting gameTick to 1 on
                        // a tile 7 event restarts these rhythms.
                        if (gameTick % 10 == 0) {
                            enemies[i].state = 2;
                        }
                    } else {
                        if (gameTick % 3 == 0) {
                            // State 6 waits npcStats[type][6] steps, one every third tick,
                            // before attacking.
                            if (enemies[i].waitFrame < npcStats[enemies[i].type][6]) {
                                enemies[i].waitFrame++;
                            } else {
                                enemies[i].state = 3;
                                enemies[i].waitFrame = 0;
                            }
                        }
                    }
                } else if (enemies[i].state == 2) { // npc in moving state
                    // speed must stay below 4 here and below 5 for the attack step, or the modulus
                    // is zero and throws ArithmeticException. Speed 0 animates every 4th tick;
                    // speed 3 animates every tick.
                    if (gameTick % (4 - enemies[i].speed) == 0) {
                        advanceNpcFrame(i); // cycle the animation frame
                    }
                    if (gameTick % (5 - enemies[i].speed) == 0) {
                        stepNpc(i);
                    }
                }    // state 3: run the attack animation, then cycle back
                else if (enemies[i].state == 3) {
                    if (gameTick % 3 == 0) {

                        if (enemies[i].type == 0 || enemies[i].type == 2 || enemies[i].type == 4 || enemies[i].type == 7) {
                            // Types 0, 2, 4 and 7 toggle npcAttackFrames between 0 and 1 on each
                            // attack step; any other value becomes 0.
                            npcAttackFrames[i] = (byte) (npcAttackFrames[i] == 0 ? 1 : 0);
                        }
                        // The attack lasts npcStats[type][7] frames. Type 3 lunges on every frame
                        // after the first.
                        if (enemies[i].frame < npcStats[enemies[i].type][7] - 1) {
                            enemies[i].frame++;
                            if (enemies[i].frame > 0 && enemies[i].type == 3) {
                                if (enemies[i].facingLeft) {
                                    lungeLeft(i);
                                } else {
                                    lungeRight(i);
                                }
                            }

                        } else {
                            enemies[i].frame = 0;

                            // Types 5 and 6 alternate. Type 5 becomes 6 after every second
                            // finished attack, and type 6 becomes 5 after every fourth.
                            // type5Attacks and type6Attacks are shared by all npcs.
                            if (enemies[i].type == 5) {
                                type5Attacks++;
                                if (type5Attacks % 2 == 0) {
                                    enemies[i].type = 6;
                                }
                            } else if (enemies[i].type == 6) {
                                type6Attacks++;
                                if (type6Attacks % 4 == 0) {
                                    enemies[i].type = 5;
                                }
                            }
                            //-- cycle back to state 2
                            enemies[i].state = 2;


                        }
                    }

                }
                else if (enemies[i].state == 7) {
                    if (gameTick % 2 == 0) {
                        if (enemies[i].type == 3) {
                            if (enemies[i].facingLeft) {
                                if (type3StaggerFrame == 1) {
                                    type3StaggerFrame = 2;
                                }
                            } else if (type3StaggerFrame == 1) {
                                type3StaggerFrame = 0;
                            }
                        } else if (enemies[i].type == 5 || enemies[i].type == 6) {
                            if (enemies[i].facingLeft) {
                                // type5StaggerFrame stays within 0 to 3. type3StaggerFrame leaves 1
                                // only once per effect.
                                if (type5StaggerFrame < 3) {
                                    type5StaggerFrame++;
                                }
                            } else if (type5StaggerFrame > 0) {
                                type5StaggerFrame--;
                            }
                        }
                    }

                    if (gameTick % 20 == 0) // effect breaks after some moves
                    {
                        // Types 5 and 6 get type5StaggerFrame 1 or 2 by facing, the same values
                        // turnNpc sets on turning.
                        enemies[i].state = 1;
                        type3StaggerFrame = 1;
                        if (enemies[i].type == 5 || enemies[i].type == 6) {
                            if (enemies[i].facingLeft) {
                                type5StaggerFrame = 1;
                            } else {
                                type5StaggerFrame = 2;
                            }
                        }
                    }
                } // state 5: blink, then remove
                else if (enemies[i].state == 5) {
                    // npcBlinks[i] rises by one every second tick. After five counts removeNpc
                    // marks the npc removed, so this loop skips it from then on.
                    if (npcBlinks[i] < 5) {
                        if (gameTick % 2 == 0) {
                            npcBlinks[i]++;
                        }
                    } else // blinking done, the npc is removed
                    {
                        type3StaggerFrame = 1;
                        removeNpc(i);
                    }//terminate the npc for ever

                }
            }
        }
    }

    // A type-3 enemy's attack, at each attack frame after the first, for one facing left: it
    // lunges one tile towards the player.
    private void lungeLeft(byte i) {
        patrolLeft(i);
    }

    // The same for a type-3 enemy facing right.
    private void lungeRight(byte i) {
        patrolRight(i);
    }

    /*
     * Function : to remove the npc
     * param: index of the npc
     * return : void
     */
    private void removeNpc(byte npcNo) {
        // Any exception is printed and swallowed, so updateNpcs carries on with the remaining
        // npcs.
        try {
            enemies[npcNo].removed = true;
            if (npcsLeft > 0) {
                npcsLeft--;
                // Rewards are paid only while npcsLeft is above zero. score is capped at
                // 99999 and power at maxPoints.
                score += (5 * enemies[npcNo].reward);

                if (score >= 99999) {
                    score = 99999;
                }

                power += enemies[npcNo].reward;
                if (power > maxPoints) {
                    power = maxPoints;
                }

                //--| record a drop where the npc was removed
                if (enemies[npcNo].type == 3) {
                    // dropCount is incremented first, so the first drop goes in row 0 of the 10
                    // rows. Each drop holds the tile row, the tile column + 2, and a flag.
                    dropCount++;
                    drops[dropCount - 1][0] = enemies[npcNo].y / map.tileHeight; // rows
                    drops[dropCount - 1][1] = enemies[npcNo].x / map.tileWidth + 2;
                    drops[dropCount - 1][2] = 1; // flag; 0,1
                }

                if (npcsLeft == 0) {
                    // waveSizes has five entries, so wave 4 is the last wave. Clearing it plays the
                    // completion tune, then starts the closing dialogue on stage 3 or saves and
                    // sets state 3 otherwise.
                    if (wave < 4) {
                        waveActive = false;
                    } else //-- complete game and end.
                    {
                        sound.release();
                        sound.load("/sound/complete.mid");
                        musicLoops = 1;
                        if (soundOn) {
                            sound.play(1);
                        }
                        wave = 0;
                        if (stage == 3) {
                            inDialogue = true;
                            heroSpeaking = false;
                            otherSpeaking = false;
                            dialoguePhase = 2;
                        } else {
                            saveProgress();
                            state = 3;
                        }
                        resetSlide();
                    }

                    // Loaded once, on first need. A failed load leaves it null, so the next clear
                    // tries again.
                    if (goImage == null) {
                        try {
                            goImage = Image.createImage("/img/GO.png");
                        } catch (Exception e) {
                        }
                    }
                    goFlash = true;
                    if (wavesCleared < 4) {
                        wavesCleared++;
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
            System.out.println("remove npc err");
        }
    }

    private void advanceNpcFrame(byte npcNo) {
        switch (enemies[npcNo].state) {
            case 1: {
                if (npcIdleFrames[npcNo] == 0) {
                    npcIdleFrames[npcNo] = 1;
                } else {
                    npcIdleFrames[npcNo] = 0;
                }

                break;
            }
            case 2: {
                if (enemies[npcNo].facingLeft) {
                    // npcWalkFrames cycles 0 to 3, forward when facing left and backward otherwise.
                    // A 4 set by turnNpc wraps to 0 on the next forward step.
                    if (npcWalkFrames[npcNo] < 3) {
                        npcWalkFrames[npcNo]++;
                    } else {
                        npcWalkFrames[npcNo] = 0;
                    }
                } else {
                    if (npcWalkFrames[npcNo] > 0) {
                        npcWalkFrames[npcNo]--;
                    } else {
                        npcWalkFrames[npcNo] = 3;
                    }
                }
                break;
            }
            case 3: {
                // npcAttackFrames toggles within its pair, 0 and 1 or 2 and 3. turnNpc picks the
                // pair when the npc turns.
                if (npcAttackFrames[npcNo] < 2) {
                    npcAttackFrames[npcNo] = npcAttackFrames[npcNo] == 0 ? (byte) 1 : 0;
                } else {
                    npcAttackFrames[npcNo] = npcAttackFrames[npcNo] == 3 ? (byte) 2 : 3;
                }
            }
            break;
        }
    }

    /*
     * Function : to change the player row and paths by verifying the player current
     * param: player state based
     * return : void
     * precondition : if player touched pathways,else player moves
     */
    private void movePlayer() {
        if (vaulting == false && (walking || vaultRequested || hurt || dashing)) {

            if (walking && hurt == false && knockedDown == false) {
                if (facingLeft) {
                    // runFrame cycles 0 to 5. Facing left it counts down with 0 wrapping to 5;
                    // otherwise it counts up with 5 wrapping to 0.
                    runFrame = runFrame <= 0 ? 5 : --runFrame;
                } else {
                    runFrame = runFrame > 4 ? 0 : ++runFrame;
                }
            }

            //---check the tile in front of the player
            if (vaultRequested) {
                // With direction 1 the probed column is playerCol + playerWidth + 1; with direction
                // 0 it is playerCol - 1. Only tiles 2 and 6 are targets, and map.objectSpans is
                // indexed by tile value minus 2.
                if (map.tiles[world - 1][stage - 1][playerRow][playerCol + direction * (playerWidth + 2) - 1] == 2 || map.tiles[world - 1][stage - 1][playerRow][playerCol + direction * (playerWidth + 2) - 1] == 6) {

                    vaultTarget[0] = (byte) (playerRow);
                    // vaultTarget[1] is the target's first column. Facing right (direction 1) it is
                    // the column just past the player's span. Facing left (direction 0) the span
                    // from map.objectSpans is subtracted. For example, playerCol 6, playerWidth 2,
                    // direction 0 and span 3 give 6 - 1 - 3 = 2.
                    vaultTarget[1] = (byte) (playerCol + direction * playerWidth + 2 * direction - 1 + (direction - 1) * map.objectSpans[map.tiles[world - 1][stage - 1][playerRow][playerCol + direction * playerWidth + 2 * direction - 1] - 2][1]);
                    vaultTarget[2] = map.tiles[world - 1][stage - 1][playerRow][playerCol + direction * playerWidth + 2 * direction - 1];
                    vaultTarget[3] = map.objectSpans[map.tiles[world - 1][stage - 1][playerRow][playerCol + direction * playerWidth + 2 * direction - 1] - 2][1];

                    // The landing column lies playerWidth tiles beyond the far side of the target:
                    // vaultTarget[1] + span + playerWidth facing right, vaultTarget[1] -
                    // playerWidth facing left. The range test against 0 and 20 comes before the
                    // tile reads, so those reads only see in-range columns. The landing tile must
                    // be 0, 5 or 7.
                    if ((vaultTarget[1] + direction * vaultTarget[3] + (2 * direction - 1) * playerWidth >= 0) && (vaultTarget[1] + direction * vaultTarget[3] + (2 * direction - 1) * playerWidth <= 20 && (map.tiles[world - 1][stage - 1][playerRow][(vaultTarget[1] + direction * vaultTarget[3] + (2 * direction - 1) * playerWidth)] == 0 || map.tiles[world - 1][stage - 1][playerRow][(vaultTarget[1] + direction * vaultTarget[3] + (2 * direction - 1) * playerWidth)] == 5 || map.tiles[world - 1][stage - 1][playerRow][(vaultTarget[1] + direction * vaultTarget[3] + (2 * direction - 1) * playerWidth)] == 7))) {
                        // vaulting is set when i reaches playerWidth, so any playerWidth of zero or
                        // more sets it.
                        for (byte i = 0; i < playerWidth + 1; i++) {
                            if (i == playerWidth) {
                                vaulting = true;
                            }
                        }
                    }
                }
            } else if (rightPressed == false && (hurt == false || knockback != 2) && (facingLeft == false || dashing == false)) {
                if (leftPressed || (hurt && knockback == 1) || (facingLeft == false && dashing)) {
                    try {
                        // A left step needs a tile of 0, 5 or 7 and no hazard running. playerCol -
                        // 1 >= 0 is tested first so the index stays in range.
                        if (playerCol - 1 >= 0 && (map.tiles[world - 1][stage - 1][playerRow][playerCol - 1] == 0 || map.tiles[world - 1][stage - 1][playerRow][playerCol - 1] == 5 || map.tiles[world - 1][stage - 1][playerRow][playerCol - 1] == 7) && hazardActive == false) {
                            if (stage == 2) {
                                if (world != 4) {
                                    // Door bounds are pixels divided by tileWidth. On stage 2 the
                                    // player may only move within the door span and above row 10.
                                    // At or left of the door start, scrollTiles is clamped so
                                    // the player's world column equals the door start.
                                    if ((scrollTiles + playerCol < backdrop.doorPositions[world - 1][0] / map.tileWidth || scrollTiles + playerCol + playerWidth > backdrop.doorPositions[world - 1][1] / map.tileWidth)) {
                                        moveLeft();
                                    } else if (playerRow >= 10) {
                                        moveLeft();
                                    } else if (scrollTiles + playerCol <= backdrop.doorPositions[world - 1][0] / map.tileWidth) {
                                        scrollTiles = backdrop.doorPositions[world - 1][0] / map.tileWidth - playerCol;
                                    } else {
                                        moveLeft();
                                    }
                                } else {
                                    moveLeft();
                                }
                            } else if (stage == 3) {
                                if (world != 4) {
                                    // Stage 3 has two window spans per world, and the same rules
                                    // apply to whichever span holds the player.
                                    if ((scrollTiles + playerCol < backdrop.windowBounds[world - 1][0][0] / map.tileWidth || scrollTiles + playerCol + playerWidth > backdrop.windowBounds[world - 1][0][1] / map.tileWidth) && (scrollTiles + playerCol < backdrop.windowBounds[world - 1][1][0] / map.tileWidth || scrollTiles + playerCol + playerWidth > backdrop.windowBounds[world - 1][1][1] / map.tileWidth)) {
                                        moveLeft();
                                    } else if (playerRow >= 10) {
                                        moveLeft();
                                    } else if (scrollTiles + playerCol >= backdrop.windowBounds[world - 1][0][0] / map.tileWidth && scrollTiles + playerCol + playerWidth <= backdrop.windowBounds[world - 1][0][1] / map.tileWidth) {
                                        if (scrollTiles + playerCol <= backdrop.windowBounds[world - 1][0][0] / map.tileWidth) {
                                            scrollTiles = backdrop.windowBounds[world - 1][0][0] / map.tileWidth - playerCol;
                                        } else {
                                            moveLeft();
                                        }

                                    } else if (scrollTiles + playerCol >= backdrop.windowBounds[world - 1][1][0] / map.tileWidth && scrollTiles + playerCol + playerWidth <= backdrop.windowBounds[world - 1][1][1] / map.tileWidth) {
                                        if (scrollTiles + playerCol <= backdrop.windowBounds[world - 1][1][0] / map.tileWidth) {
                                            scrollTiles = backdrop.windowBounds[world - 1][1][0] / map.tileWidth - playerCol;
                                        } else {
                                            moveLeft();
                                        }
                                    }
                                } else {
                                    moveLeft();
                                }
                            } else {
                                moveLeft();
                            }
                            // Landing on tile 7 raises hazardActive and restarts gameTick at 1.
                            if (map.tiles[world - 1][stage - 1][playerRow][playerCol] == 7) {
                                hazardActive = true;
                                gameTick = 1;
                            }
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }

                } else if (upPressed) {
                    if (playerRow - 1 >= 0) {
                        for (int i = 0; i < playerWidth; i++) {
                            // Moving up needs every one of the playerWidth tiles in the row above
                            // to pass. The step happens only when the last one does.
                            if (map.tiles[world - 1][stage - 1][playerRow - 1][playerCol + i] == 0 || map.tiles[world - 1][stage - 1][playerRow - 1][playerCol + i] == 5 || map.tiles[world - 1][stage - 1][playerRow - 1][playerCol + i] == 7 || hazardActive == true) {
                                if (i == playerWidth - 1) {
                                    playerRow = clampStep(playerRow, playerCol, playerWidth);
                                }
                            } else {
                                break;
                            }
                        }
                        if (map.tiles[world - 1][stage - 1][playerRow][playerCol] == 7) {
                            hazardActive = true;
                            gameTick = 1;
                        }
                    }
                } else if (downPressed == true && playerRow < 19) {
                    // playerRow < 19 keeps the row below at most 19.
                    for (int i = 0; i < playerWidth; i++) {
                        if (map.tiles[world - 1][stage - 1][playerRow + 1][playerCol + i] == 0 || map.tiles[world - 1][stage - 1][playerRow + 1][playerCol + i] == 5 || map.tiles[world - 1][stage - 1][playerRow + 1][playerCol + i] == 7 || hazardActive == true) {
                            if (i == playerWidth - 1) {
                                playerRow++;
                            }
                        } else {
                            break;
                        }
                    }
                    if (map.tiles[world - 1][stage - 1][playerRow][playerCol] == 7) {
                        hazardActive = true;
                        gameTick = 1;
                    }
                }
            } else if ((map.tiles[world - 1][stage - 1][playerRow][playerCol + playerWidth] == 0 || map.tiles[world - 1][stage - 1][playerRow][playerCol + playerWidth] == 5 || map.tiles[world - 1][stage - 1][playerRow][playerCol + playerWidth] == 7) && hazardActive == false) {
                if (stage == 2) {
                    if (world != 4) {
                        if ((scrollTiles + playerCol < backdrop.doorPositions[world - 1][0] / map.tileWidth || scrollTiles + playerCol + playerWidth > backdrop.doorPositions[world - 1][1] / map.tileWidth)) {
                            advanceScroll(waveActive);
                        } else if (playerRow >= 10) {
                            advanceScroll(waveActive);
                        } else if (isInsideBound(scrollTiles + playerCol, playerWidth, backdrop.doorPositions[world - 1][1])) {
                            advanceScroll(waveActive);
                        } else {
                            // This keeps the player's right edge on the door end. For example, a
                            // door end of 180 px with tileWidth 9 is column 20; playerCol 5 and
                            // playerWidth 3 give scrollTiles 12, and 12 + 5 + 3 = 20.
                            scrollTiles = backdrop.doorPositions[world - 1][1] / map.tileWidth - playerCol - playerWidth;
                        }
                    } else {
                        advanceScroll(waveActive);
                    }

                } else if (stage == 3) {
                    if (world != 4) {
                        if ((scrollTiles + playerCol < backdrop.windowBounds[world - 1][0][0] / map.tileWidth || scrollTiles + playerCol + playerWidth > backdrop.windowBounds[world - 1][0][1] / map.tileWidth) && (scrollTiles + playerCol < backdrop.windowBounds[world - 1][1][0] / map.tileWidth || scrollTiles + playerCol + playerWidth > backdrop.windowBounds[world - 1][1][1] / map.tileWidth)) {
                            advanceScroll(waveActive);
                        } else if (playerRow >= 10) {
                            advanceScroll(waveActive);
                        } else if (scrollTiles + playerCol >= backdrop.windowBounds[world - 1][0][0] / map.tileWidth && scrollTiles + playerCol + playerWidth <= backdrop.windowBounds[world - 1][0][1] / map.tileWidth) {
                            if (isInsideBound(scrollTiles + playerCol, playerWidth, backdrop.windowBounds[world - 1][0][1])) {
                                advanceScroll(waveActive);
                            } else {
                                scrollTiles = backdrop.windowBounds[world - 1][0][1] / map.tileWidth - playerCol - playerWidth;
                            }
                        } else if (scrollTiles + playerCol >= backdrop.windowBounds[world - 1][1][0] / map.tileWidth && scrollTiles + playerCol + playerWidth < backdrop.windowBounds[world - 1][1][1] / map.tileWidth) {
                            if (isInsideBound(scrollTiles + playerCol, playerWidth, backdrop.windowBounds[world - 1][1][1])) {
                                advanceScroll(waveActive);
                            } else {
                                scrollTiles = backdrop.windowBounds[world - 1][1][1] / map.tileWidth - playerCol - playerWidth;
                            }
                        }
                    } else {
                        advanceScroll(waveActive);
                    }

                } else {
                    advanceScroll(waveActive);
                }
                if (map.tiles[world - 1][stage - 1][playerRow][playerCol] == 7) {
                    hazardActive = true;
                    gameTick = 1;
                }
            }
        }
    }

    /*
     * Function : checks whether position plus length ends before the bound (given in pixels)
     * param: position in tiles, length in tiles, bound in pixels
     * return : boolean
     */
    private boolean isInsideBound(int position, int length, int bound) {
        // Strictly less than. For example, position 10, length 3, bound 126 and tileWidth 9 give
        // 13 < 14, which is true.
        if ((position + length < bound / map.tileWidth)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     *Function turns the npc around once it has passed the player or reached the edge
     */
    private void turnNpc(int i) {
        if (enemies[i].facingLeft) {
            if (enemies[i].state != 4 && enemies[i].state != 5 && enemies[i].state != 3)
            {
                // A left-facing npc turns when its right edge is at or left of the player's left
                // edge, or its x is 0. States 3, 4 and 5 keep it from turning.
                if (enemies[i].x + enemies[i].width * map.tileWidth <= playerCol * map.tileWidth || enemies[i].x == 0) {
                    enemies[i].facingLeft = false;
                    if (enemies[i].type == 5 || enemies[i].type == 6) {
                        type5StaggerFrame = 2;
                    }
                    // Turning resets the three frame arrays to 0. Turning back sets npcWalkFrames 4
                    // and npcAttackFrames 2.
                    npcIdleFrames[i] = 0;
                    npcWalkFrames[i] = 0;
                    npcAttackFrames[i] = 0;
                }
            }
        } else if (enemies[i].state != 4 && enemies[i].state != 5) {
            // A right-facing npc turns once its left edge reaches the pixel just past the player's
            // span, or its right edge reaches column 20. State 3 does not stop this turn.
            if (enemies[i].x >= (playerCol + playerWidth) * map.tileWidth || enemies[i].x / map.tileWidth + enemies[i].width == 20) {
                enemies[i].facingLeft = true;
                if (enemies[i].type == 5 || enemies[i].type == 6) {
                    type5StaggerFrame = 1;
                }
                npcWalkFrames[i] = 4;
                npcAttackFrames[i] = 2;
            }
        }
    }

    // The play field starts 40 px below the top; tiles 0, 5 and 7 can be walked through.
    private void dropNpc(byte i) {
        for (int j = 0; j < enemies[i].width; j++) {
            // Looks at the row just below, under every column the NPC occupies. Any tile other
            // than 0, 5 or 7 blocks the fall.
            if (map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight + 1][enemies[i].x / map.tileWidth + j] != 0
                    && map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight + 1][enemies[i].x / map.tileWidth + j] != 5
                    && map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight + 1][enemies[i].x / map.tileWidth + j] != 7) {
                return;
            }
            // Moves only after all columns pass. It stops at row 20, so the deepest reachable row
            // is 20.
            if (j == enemies[i].width - 1) {
                if ((enemies[i].y - startY) / map.tileHeight < 20) {
                    enemies[i].y += map.tileHeight;
                }
            }
        }
    }

    private void liftNpc(byte i) {
        for (int j = 0; j < enemies[i].width; j++) {
            // Row above is blocked: the NPC turns right at x 0, otherwise left, and stays on its
            // row.
            if (map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight - 1][enemies[i].x / map.tileWidth + j] != 0
                    && map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight - 1][enemies[i].x / map.tileWidth + j] != 5
                    && map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight - 1][enemies[i].x / map.tileWidth + j] != 7) {
                if (enemies[i].x > 0) {
                    enemies[i].facingLeft = true;
                } else {
                    enemies[i].facingLeft = false;
                }
                return;
            }
            // 直上方
            if (j == enemies[i].width - 1) {
                // Rising goes through clampStep, so the NPC climbs at most one row per call and
                // stops at that stage's limit. With tileHeight 9, y = 148 (row 12) becomes row 11,
                // y = 139.
                enemies[i].y = clampStep((enemies[i].y - startY) / map.tileHeight, enemies[i].x / map.tileWidth, enemies[i].width)
                        * map.tileHeight + startY;
            }
        }
    }

    private void checkNpcTarget(byte i) {
        if (enemies[i].facingLeft) {
            // playerCol + playerWidth is taken as the player's right end. Chasing left stops once
            // the NPC's reach covers it. The NPC switches to state 6 only on the player's exact row
            // and not left of the player.
            if (enemies[i].x - enemies[i].range * map.tileWidth > (playerCol + playerWidth) * map.tileWidth) {
                patrolLeft(i);
            } else if (enemies[i].x - enemies[i].range * map.tileWidth <= (playerCol + playerWidth) * map.tileWidth
                    && enemies[i].x >= playerCol * map.tileWidth
                    && enemies[i].y == playerRow * map.tileHeight + startY) {
                enemies[i].state = 6;
            }
        } else {
            // Mirrors the left case: patrols right while its right edge plus range is short of the
            // player's left column.
            if (enemies[i].x + enemies[i].width * map.tileWidth + enemies[i].range * map.tileWidth < playerCol * map.tileWidth) {
                patrolRight(i);
            } else if (enemies[i].x / map.tileWidth + enemies[i].width + enemies[i].range >= playerCol
                    && enemies[i].x / map.tileWidth <= playerCol
                    && enemies[i].y == playerRow * map.tileHeight + startY) {
                enemies[i].state = 6;
            }
        }
    }

    private void alignNpcRow(byte i) {
        try {
            // Vertical alignment comes first. The horizontal target check runs only when the NPC
            // is on the player's row.
            if (enemies[i].y - startY < playerRow * map.tileHeight) {
                // 纵向运动
                dropNpc(i);
                return;
            } else if (enemies[i].y - startY > playerRow * map.tileHeight) {
                // 纵向运动
                liftNpc(i);
                return;
            }

            checkNpcTarget(i);
        } catch (Exception e) {
        }
    }

    private void stepNpc(byte i) {
        try {
            // Only NPCs in state 2 act. While the player is vaulting they drop to state 1.
            if (enemies[i].state != 2) return;
            if (vaulting) {
                enemies[i].state = 1;
            } else {
                if (enemies[i].mode == 0) {
                    alignNpcRow(i);
                } else if (enemies[i].mode == 1) {
                    moveNpcLeft(i);
                    return;
                } else {
                    checkNpcTarget(i);
                }
            }
        } catch (Exception e) {}
    }

    private void moveNpcLeft(byte i) {
        try {
            // A blocked tile to the left makes the NPC fall one tile, while above screen bottom,
            // instead of moving.
            if (map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight][enemies[i].x / map.tileWidth - 1] != 0
                    && map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight][enemies[i].x / map.tileWidth - 1] != 5
                    && map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight][enemies[i].x / map.tileWidth - 1] != 7) {
                if (enemies[i].y < screenHeight) {
                    enemies[i].y += map.tileHeight;
                }
                return;
            }
            if (enemies[i].descending) {
                return;
            }
            // Keeping x above one tile means a step left never goes below 0. At the edge the NPC
            // turns right.
            if (enemies[i].x > map.tileWidth) {
                // Once the NPC is wholly left of the player it turns around and realigns.
                if (enemies[i].x + enemies[i].width * map.tileWidth <= playerCol * map.tileWidth) {
                    enemies[i].facingLeft = false;
                    alignNpcRow(i);
                } else {
                    enemies[i].facingLeft = true;
                    if (stage == 2 && world != 4) {
                        // Door and window bounds are world pixels: scrolled tiles times tileWidth
                        // plus screen x. Example: scrollTiles 3, tileWidth 9, x 36 gives 63.
                        if (scrollTiles * map.tileWidth + enemies[i].x >= backdrop.doorPositions[world - 1][0]
                                && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                                <= backdrop.doorPositions[world - 1][1]) {
                            // The span limits apply only in rows 0-9. From row 10 down the NPC
                            // walks through freely.
                            if ((enemies[i].y - startY) / map.tileHeight < 10) {
                                if (scrollTiles * map.tileWidth + enemies[i].x > backdrop.doorPositions[world - 1][0]) {
                                    enemies[i].x -= map.tileWidth;
                                } else {
                                    // Snaps the left edge onto the span's left bound so the NPC
                                    // never steps past it.
                                    enemies[i].x = backdrop.doorPositions[world - 1][0] - scrollTiles * map.tileWidth;
                                }
                            } else {
                                enemies[i].x -= map.tileWidth;
                            }
                        } else {
                            enemies[i].x -= map.tileWidth;
                        }
                    } else if (stage == 3 && world != 4) {
                        if ((scrollTiles * map.tileWidth + enemies[i].x >= backdrop.windowBounds[world - 1][0][0]
                                && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                                <= backdrop.windowBounds[world - 1][0][1])
                                || (scrollTiles * map.tileWidth + enemies[i].x >= backdrop.windowBounds[world - 1][1][0]
                                && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                                <= backdrop.windowBounds[world - 1][1][1])) {
                            if ((enemies[i].y - startY) / map.tileHeight < 10) {
                                if (scrollTiles * map.tileWidth + enemies[i].x >= backdrop.windowBounds[world - 1][0][0]
                                        && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                                        <= backdrop.windowBounds[world - 1][0][1]) {
                                    if (scrollTiles * map.tileWidth + enemies[i].x > backdrop.windowBounds[world - 1][0][0]) {
                                        enemies[i].x -= map.tileWidth;
                                    } else {
                                        enemies[i].x = backdrop.windowBounds[world - 1][0][0] - scrollTiles * map.tileWidth;
                                    }
                                } else if (scrollTiles * map.tileWidth + enemies[i].x >= backdrop.windowBounds[world - 1][1][0]
                                        && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                                        <= backdrop.windowBounds[world - 1][1][1]) {
                                    if (scrollTiles * map.tileWidth + enemies[i].x > backdrop.windowBounds[world - 1][1][0]) {
                                        enemies[i].x -= map.tileWidth;
                                    } else {
                                        enemies[i].x = backdrop.windowBounds[world - 1][1][0] - scrollTiles * map.tileWidth;
                                    }
                                }
                            } else {
                                enemies[i].x -= map.tileWidth;
                            }
                        } else {
                            enemies[i].x -= map.tileWidth;
                        }
                    } else {
                        enemies[i].x -= map.tileWidth;
                    }
                }
            } else {
                enemies[i].facingLeft = false;
                alignNpcRow(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("npc_x=" + (enemies[i].x));
        }
    }

    private void patrolRight(int i) {
        // Descending NPCs fall like blocked ones and never move right here.
        if ((map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight][enemies[i].x / map.tileWidth + enemies[i].width] != 0
                && map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight][enemies[i].x / map.tileWidth + enemies[i].width] != 5
                && map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight][enemies[i].x / map.tileWidth + enemies[i].width] != 7)
                || enemies[i].descending) {
            if (enemies[i].y < screenHeight) {
                enemies[i].y += map.tileHeight;
            }
        } else if (enemies[i].x + enemies[i].width * map.tileWidth < 240) {
            if (stage == 2 && world != 4) {
                if (scrollTiles * map.tileWidth + enemies[i].x >= backdrop.doorPositions[world - 1][0]
                        && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                        <= backdrop.doorPositions[world - 1][1]) {
                    if ((enemies[i].y - startY) / map.tileHeight < 10) {
                        if (isInsideBound(scrollTiles + enemies[i].x / map.tileWidth, enemies[i].width,
                                backdrop.doorPositions[world - 1][1])) {
                            enemies[i].x += map.tileWidth;
                            return;
                        } else {
                            // Snaps the right edge onto the span's right bound instead of stepping
                            // past it.
                            enemies[i].x = backdrop.doorPositions[world - 1][1]
                                    - (scrollTiles + enemies[i].width) * map.tileWidth;
                        }
                    } else {
                        enemies[i].x += map.tileWidth;
                        return;
                    }
                } else {
                    enemies[i].x += map.tileWidth;
                    return;
                }
            } else if (stage == 3 && world != 4) {
                if ((scrollTiles * map.tileWidth + enemies[i].x < backdrop.windowBounds[world - 1][0][0]
                        || (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x > backdrop.windowBounds[world - 1][0][1])
                        && (scrollTiles * map.tileWidth + enemies[i].x < backdrop.windowBounds[world - 1][1][0]
                        || (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x > backdrop.windowBounds[world - 1][1][1])) {
                    enemies[i].x += map.tileWidth;
                    return;
                } else {
                    if ((enemies[i].y - startY) / map.tileHeight < 10) {
                        if (scrollTiles * map.tileWidth + enemies[i].x >= backdrop.windowBounds[world - 1][0][0]
                                && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                                <= backdrop.windowBounds[world - 1][0][1]) {
                            if (isInsideBound(scrollTiles + enemies[i].x / map.tileWidth, enemies[i].width,
                                    backdrop.windowBounds[world - 1][0][1])) {
                                enemies[i].x += map.tileWidth;
                                return;
                            } else {
                                enemies[i].x = backdrop.windowBounds[world - 1][0][1]
                                        - (scrollTiles + enemies[i].width) * map.tileWidth;
                            }
                        } else if (scrollTiles * map.tileWidth + enemies[i].x >= backdrop.windowBounds[world - 1][1][0]
                                && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                                <= backdrop.windowBounds[world - 1][1][1]) {
                            if (isInsideBound(scrollTiles + enemies[i].x / map.tileWidth, enemies[i].width,
                                    backdrop.windowBounds[world - 1][1][1] / map.tileWidth)) {
                                enemies[i].x += map.tileWidth;
                                return;
                            } else {
                                enemies[i].x = backdrop.windowBounds[world - 1][1][1]
                                        - (scrollTiles + enemies[i].width) * map.tileWidth;
                            }
                        }
                    } else {
                        enemies[i].x += map.tileWidth;
                        return;
                    }
                }
            } else {
                enemies[i].x += map.tileWidth;
                return;
            }
        }
    }

    private void patrolLeft(int i) {
        if (map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight][enemies[i].x / map.tileWidth - 1] != 0
                && map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight][enemies[i].x / map.tileWidth - 1] != 5
                && map.tiles[world - 1][stage - 1][(enemies[i].y - startY) / map.tileHeight][enemies[i].x / map.tileWidth - 1] != 7) {
            if (enemies[i].y < screenHeight) {
                enemies[i].y += map.tileHeight;
            }
            return;
        } else if (!enemies[i].descending && enemies[i].x > map.tileWidth) {
            if (stage == 2 && world != 4) {
                if (scrollTiles * map.tileWidth + enemies[i].x >= backdrop.doorPositions[world - 1][0]
                        && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                        <= backdrop.doorPositions[world - 1][1]) {
                    if ((enemies[i].y - startY) / map.tileHeight < 10) {
                        if (scrollTiles * map.tileWidth + enemies[i].x > backdrop.doorPositions[world - 1][0]) {
                            enemies[i].x -= map.tileWidth;
                            return;
                        } else {
                            enemies[i].x = backdrop.doorPositions[world - 1][0] - scrollTiles * map.tileWidth;
                        }
                    } else {
                        enemies[i].x -= map.tileWidth;
                        return;
                    }
                } else {
                    enemies[i].x -= map.tileWidth;
                    return;
                }
            } else if (stage == 3 && world != 4) {
                if ((scrollTiles * map.tileWidth + enemies[i].x < backdrop.windowBounds[world - 1][0][0]
                        || (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x > backdrop.windowBounds[world - 1][0][1])
                        && (scrollTiles * map.tileWidth + enemies[i].x < backdrop.windowBounds[world - 1][1][0]
                        || (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x > backdrop.windowBounds[world - 1][1][1])) {
                    enemies[i].x -= map.tileWidth;
                    return;
                } else {
                    if ((enemies[i].y - startY) / map.tileHeight < 10) {
                        if (scrollTiles * map.tileWidth + enemies[i].x >= backdrop.windowBounds[world - 1][0][0]
                                && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                                <= backdrop.windowBounds[world - 1][0][1]) {
                            if (scrollTiles * map.tileWidth + enemies[i].x > backdrop.windowBounds[world - 1][0][0]) {
                                enemies[i].x -= map.tileWidth;
                                return;
                            } else {
                                enemies[i].x = backdrop.windowBounds[world - 1][0][0] - scrollTiles * map.tileWidth;
                            }
                        } else if (scrollTiles * map.tileWidth + enemies[i].x >= backdrop.windowBounds[world - 1][1][0]
                                && (scrollTiles + enemies[i].width) * map.tileWidth + enemies[i].x
                                <= backdrop.windowBounds[world - 1][1][1]) {
                            if (scrollTiles * map.tileWidth + enemies[i].x > backdrop.windowBounds[world - 1][1][0]) {
                                enemies[i].x -= map.tileWidth;
                                return;
                            } else {
                                enemies[i].x = backdrop.windowBounds[world - 1][1][0] - scrollTiles * map.tileWidth;
                            }
                        }
                    } else {
                        enemies[i].x -= map.tileWidth;
                        return;
                    }
                }
            } else {
                enemies[i].x -= map.tileWidth;
                return;
            }
        }
    }

    // Moves the player right, or scrolls the stage once the player can go no further.
    private void advanceScroll(boolean moveOnly) {
        if (!dashing) {
            punchFrame = 0;
        }
        // The player spans columns playerCol to playerCol + playerWidth within a 20-column field.
        // Once that end reaches 20 the player stops there while moveOnly is true; with moveOnly
        // false the stage scrolls, at the edge as anywhere else.
        if (playerCol + playerWidth < 20 || !moveOnly) {
            if (vaulting) {
                // vaultTarget[2] must be at least 2 to index map.objectSpans. Example: playerCol
                // 17, playerWidth 2, step 3 gives 22, then clamps to 20 - 2 = 18.
                playerCol += map.objectSpans[vaultTarget[2] - 2][1] + playerWidth;
                if (playerCol + playerWidth >= 20) {
                    playerCol = 20 - playerWidth;
                }
                collectPickups(direction);
                return;
            }
            if (moveOnly) {
                playerCol++;
                collectPickups(direction);
                return;
            }
            scrollTiles++;
            if (world == 4) {
                // floorPhase cycles through 0..46, 47 positions, and only in world 4.
                if (floorPhase < 46) {
                    floorPhase = floorPhase + 1;
                } else {
                    floorPhase = 0;
                }
            }
            collectPickups(direction);
            updateMapObjects();
            // New enemy waves start only on multiples of waveSpacing scroll steps (15, 30, 45 by
            // default) while unlocked. Steps taken while locked are skipped, so a multiple passed
            // during the lock gives no wave.
            if (scrollTiles % waveSpacing == 0 && !waveActive) {
                waveActive = true;
                if (wave < 4) {
                    goFlashTicks = 0;
                    // waveStart grows by the size of the wave just finished before wave
                    // moves on. npcsLeft then takes the new wave's size. wave stays
                    // within 0..4, the bounds of waveSizes.
                    waveStart += waveSizes[wave];
                    wave++;
                    npcsLeft = waveSizes[wave];
                } else {
                    // After wave 4 the sequence wraps to 0 without touching waveStart or
                    // npcsLeft.
                    wave = 0;
                }
                createNpcs(world, stage, wave);
            }
        }
    }

    // Picks up items at the player's position; each one restores 5 health up to the maximum.
    private void collectPickups(byte side) {
        // Only the first dropCount entries are checked; it must not exceed 10.
        for (int i = 0; i < dropCount; i++) {
            // The column test shifts by facing. With side 0 the player's column must sit one past
            // the pickup (col 6 takes a pickup at col 5). With side 1 the player's right end must
            // equal it (col 3 with playerWidth 2 takes col 5). Rows stored in drops count the 40 px
            // header as whole tiles: with tileHeight 9 the pickup row is playerRow + 4.
            if (drops[i][2] != 0 && playerCol + side * playerWidth == drops[i][1] + 1 - side
                    && playerRow + startY / map.tileHeight == drops[i][0]) {
                // Each pickup adds 5 health, capped at maxPoints.
                if (health < maxPoints) {
                    health += 5;
                    if (health > maxPoints) {
                        health = maxPoints;
                    }
                }
                // The pickup is used up even when health is already full.
                drops[i][2] = 0;
            }
        }
    }

    private void moveLeft() {
        if (!dashing) {
            punchFrame = 8;
        }
        if (playerCol > 0) {
            if (vaulting) {
                playerCol -= map.objectSpans[vaultTarget[2] - 2][1] + playerWidth;
                if (playerCol < 0) {
                    playerCol = 0;
                }
                collectPickups(direction);
                return;
            }
            playerCol--;
            collectPickups(direction);
            return;
        }
        // The wave lock is released only when the player is back at column 0 and npcsLeft is
        // 0.
        if (npcsLeft == 0) {
            waveActive = false;
            playerCol = 0;
        }
    }

    // Row an NPC or the player climbs to: row 5 is the upper limit over a ladder area, row 10
    // elsewhere.
    private int clampStep(int row, int col, byte width) {
        if (stage != 1 && world != 4) {
            // Returning row unchanged means the NPC is already at or above the limit and does not
            // rise. Inside a door or window span the limit is row 5, elsewhere row 10. Otherwise
            // the row goes up by one.
            if (stage == 2
                    ? (scrollTiles + col >= backdrop.doorPositions[world - 1][0] / map.tileWidth
                            && scrollTiles + col + width <= backdrop.doorPositions[world - 1][1] / map.tileWidth
                            ? row <= 5 : row <= 10)
                    : (scrollTiles + col >= backdrop.windowBounds[world - 1][0][0] / map.tileWidth
                            && scrollTiles + col + width <= backdrop.windowBounds[world - 1][0][1] / map.tileWidth
                            || scrollTiles + col >= backdrop.windowBounds[world - 1][1][0] / map.tileWidth
                            && scrollTiles + col + width <= backdrop.windowBounds[world - 1][1][1] / map.tileWidth
                            ? row <= 5 : row <= 10)) {
                return row;
            }
        } else if (row <= 10) {
            return 10;
        }
        return row - 1;
    }

    public final void keyPressed(int key) {
        // -6/-202 and -7/-203 are the left and right soft keys
        if (key == -6 || key == -202) {
            handleSoftLeft();
            return;
        }
        if (key == -7 || key == -203) {
            handleSoftRight();
            return;
        }
        if (key == KEY_NUM5) {
            handleFire();
            return;
        }
        if (key == KEY_NUM2) {
            handleUpPress();
            return;
        }
        if (key == KEY_NUM8) {
            handleDownPress();
            return;
        }
        if (key == KEY_NUM4) {
            handleLeftPress();
            return;
        }
        if (key == KEY_NUM6) {
            handleRightPress();
            return;
        }
        if (key == KEY_NUM0) {
            // power must be above 5, so a throw never leaves it below 1.
            if (power > 5 && !vaultRequested && !knockedDown && !hurt && !recovering) {
                power -= 5;
                throwing = true;
            }
            return;
        }
        if (key == KEY_NUM1) {
            if (facingLeft) {
                vaultRequested = true;
            }
            return;
        }
        if (key == KEY_NUM3) {
            if (!facingLeft) {
                vaultRequested = true;
            }
            return;
        }
        if (key == KEY_STAR) {
            // In state 1 the star key is ignored; the menu toggles sound through menuIndex 2.
            if (state != 1) {
                soundOn = !soundOn;
                System.out.println("temp_play_times=" + musicLoops);
                if (soundOn) {
                    sound.play(musicLoops);
                } else {
                    sound.stop();
                }
            }
            return;
        }
        if (key == KEY_POUND) {
            // Costs a third of maxPoints, rounded down: 30 costs 10. Blocked during any other
            // attack, hurt or jump.
            if (power >= maxPoints / 3 && !vaultRequested && !knockedDown && !hurt && !recovering && !throwing && !walking) {
                power -= maxPoints / 3;
                barActive = true;
            }
            return;
        }
        // Only keys not matched above reach getGameAction, so a numeric key never triggers twice.
        int gameAction = getGameAction(key);
        if (gameAction == FIRE) {
            handleFire();
            return;
        }
        if (gameAction == UP) {
            handleUpPress();
            return;
        }
        if (gameAction == DOWN) {
            handleDownPress();
            return;
        }
        if (gameAction == LEFT) {
            handleLeftPress();
            return;
        }
        if (gameAction == RIGHT) {
            handleRightPress();
        }
    }

    public final void keyRepeated(int key) {
        // Auto-repeat re-runs the press handling, including power costs, so holding 0 spends 5 per
        // repeat.
        keyPressed(key);
    }

    public final void keyReleased(int key) {
        // Releasing any key clears every held flag and the vault request, even if other keys are
        // still down.
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        walking = false;
        vaultRequested = false;
        // Resets to the standing frame for the current facing: 5 when facing left, 0 when facing
        // right.
        runFrame = facingLeft ? (byte) 5 : (byte) 0;
    }

    private void handleSoftLeft() {
        if (state == 0) {
            releaseSplashImages();
            state = 1;
            if (soundOn) {
                sound.play(1);
            }
            return;
        }
        if (state == 1) {
            switch (menuIndex) {
                case 0:
                    // Case 0 starts from world 1 stage 1. Case 1 keeps the current world and
                    // stage.
                    world = 1;
                    stage = 1;
                    initLevel();
                    lives = 5;
                    state = 9;
                    sound.release();
                    backToTitle = false;
                    unloadTitleAssets();
                    return;
                case 1:
                    initLevel();
                    lives = 5;
                    state = 9;
                    sound.release();
                    backToTitle = false;
                    unloadTitleAssets();
                    return;
                case 2:
                    soundOn = !soundOn;
                    if (soundOn) {
                        sound.play(1);
                    } else {
                        sound.stop();
                    }
                    updateMenuBand();
                    return;
                case 3:
                    setPageText(strings.getText("explain.show"), defaultFont);
                    textScroll = 0;
                    state = 8;
                    return;
                case 4:
                    // Marks the menu as the state to return to if the exit prompt is cancelled.
                    quitReturn = 1;
                    state = 7;
                    return;
                default:
                    return;
            }
        }
        if (state == 8) {
            textBuffer = null;
            textScroll = 0;
            state = 1;
            return;
        }
        if (state == 7) {
            sound.release();
            GameMidlet.quit();
            return;
        }
        if (state == 8) {
            textScroll = 0;
            state = 1;
            return;
        }
        // Pausing is not possible during a dialogue.
        if (state == 2 && !inDialogue) {
            state = 6;
            sound.stop();
            return;
        }
        if (state == 6) {
            state = 2;
            if (soundOn) {
                sound.play(-1);
            }
        } else if (state == 5 || state == 4) {
            // The current sound is released before the menu music loads. State 9 is then entered
            // with backToTitle true, unlike the menu's backToTitle false.
            sound.release();
            sound.load("/sound/menu.mid");
            state = 9;
            backToTitle = true;
        }
    }

    private void handleSoftRight() {
        if (state == 1) {
            quitReturn = 1;
            state = 7;
            if (soundOn) {
                sound.stop();
            }
            return;
        }
        if (state == 8) {
            textScroll = 0;
            state = 1;
            return;
        }
        if (state == 7) {
            // go back to the screen the exit prompt was opened from
            if (quitReturn == 1) {
                // Returning to the menu restarts track 1 if sound is on.
                state = 1;
                if (soundOn) {
                    sound.play(1);
                }
            } else if (quitReturn == 2) {
                state = 5;
            } else if (quitReturn == 3) {
                state = 4;
            }
            return;
        }
        if (state == 6) {
            // Abandons the paused game and loads the menu music, like the left soft key from
            // states 4 and 5.
            System.gc();
            sound.release();
            sound.load("/sound/menu.mid");
            state = 9;
            backToTitle = true;
            return;
        }
        if (state == 5) {
            // Remembers state 5 or 4 in quitReturn so cancelling the prompt goes back there.
            quitReturn = 2;
            state = 7;
        } else if (state == 4) {
            quitReturn = 3;
            state = 7;
        }
    }

    private void handleFire() {
        if (state == 0) {
            releaseSplashImages();
            state = 1;
            // The menu starts track 1 only when sound is on; entry 2 starts or stops the same
            // track as it toggles.
            if (soundOn) {
                sound.play(1);
            }
        } else if (state == 1) {
            switch (menuIndex) {
                case 0:
                    world = 1;
                    stage = 1;
                    // New game forces world and stage to 1, while entry 1 keeps whatever
                    // loadProgress or saveProgress left in them.
                    initLevel();
                    lives = 5;
                    state = 9;
                    sound.release();
                    backToTitle = false;
                    unloadTitleAssets();
                    break;
                case 1:
                    initLevel();
                    lives = 5;
                    state = 9;
                    sound.release();
                    backToTitle = false;
                    unloadTitleAssets();
                    break;
                case 2:
                    soundOn = !soundOn;
                    if (soundOn) {
                        sound.play(1);
                    } else {
                        sound.stop();
                    }
                    updateMenuBand();
                    break;
                case 3:
                    setPageText(strings.getText("explain.show"), this.defaultFont);
                    // Help text opens at its top; state 8 is scrolled by the up and down handlers.
                    textScroll = 0;
                    state = 8;
                    break;
                case 4:
                    quitReturn = 1;
                    state = 7;
                    break;
            }
        } else if (state == 2) {
            if (inDialogue) {
                // pageIndex is incremented before the limit check, so after a reset to 0 the first
                // page shown is 1. In world 1 the intro keys run from begin.1.1 to begin.1.4. A
                // world outside 1-4 gets 0 pages and ends the phase on the first call.
                pageIndex++;
                textBuffer = null;
                // Intro dialogue phase: show the world's introductory lines.
                if (dialoguePhase == 0) {
                    int totalPages = 0;
                    switch (world) {
                        case 1:
                            totalPages = 4;
                            break;
                        case 2:
                            totalPages = 3;
                            break;
                        case 3:
                            totalPages = 2;
                            break;
                        case 4:
                            totalPages = 1;
                            break;
                    }
                    if (pageIndex > totalPages) {
                        textBuffer = null;
                        inDialogue = false;
                        // Move on to the fight dialogue.
                        dialoguePhase = 1;
                        pageIndex = 0;
                        return;
                    }
                    // Load each snippet of intro text by key and break it into lines.
                    textBuffer = new StringBuffer(strings.getText("begin." + world + "." + pageIndex));
                    messageBox = new TextWrapper(
                            20,
                            textBuffer,
                            smallFont,
                            0xFFFFFF
                    );
                    // Lines wrap to the text width minus the portrait width, so speakBox must
                    // be loaded before any boss dialogue starts.
                    messageBox.setWidth(TEXT_WIDTH - speakBox.getWidth());
                    // Alternate the speaking portrait by page, depending on the world.
                    if (pageIndex % 2 == 0) {
                        messageScroll = 0;
                        if (world != 1 && world != 2) {
                            otherSpeaking = true;
                            heroSpeaking = false;
                        } else {
                            otherSpeaking = false;
                            heroSpeaking = true;
                        }
                    } else {
                        messageScroll = 0;
                        if (world != 3 && world != 4) {
                            otherSpeaking = true;
                            heroSpeaking = false;
                        } else {
                            otherSpeaking = false;
                            heroSpeaking = true;
                        }
                    }
                    return;
                } else if (dialoguePhase == 1) {
                    int totalPages = 0;
                    // Each world has its own number of fight lines.
                    switch (world) {
                        case 1:
                            totalPages = 1;
                            break;
                        case 2:
                            totalPages = 1;
                            break;
                        case 3:
                            totalPages = 2;
                            break;
                        case 4:
                            totalPages = 0;
                            break;
                    }
                    // World 4 has 0 fight pages, so its first call ends this phase at once. World
                    // 3 shows fight.3.1 and fight.3.2.
                    if (pageIndex > totalPages) {
                        sound.play(-1);
                        inDialogue = false;
                        // Move to the post-fight phase.
                        dialoguePhase = 2;
                        pageIndex = 0;
                        textBuffer = null;
                        hurtNpcs();
                        return;
                    }
                    // Show each in-battle line, one at a time.
                    // Speaker flags and messageScroll are not touched here, so they keep their
                    // values from the last intro page.
                    textBuffer = new StringBuffer(strings.getText("fight." + world + "." + pageIndex));
                    messageBox = new TextWrapper(
                            20,
                            textBuffer,
                            smallFont,
                            0xFFFFFF
                    );
                    messageBox.setWidth(TEXT_WIDTH - speakBox.getWidth());
                    return;
                } else if (dialoguePhase == 2) {
                    // Closing dialogue after the fight; it ends after page 3.
                    if (pageIndex > 3) {
                        textBuffer = null;
                        dialoguePhase = 0;
                        pageIndex = 0;
                        // Closing pages run from fight_over.<world>.1 to .3; only after the third
                        // is progress saved and state 3 entered with wave 0.
                        saveProgress();
                        wave = 0;
                        state = 3;
                        return;
                    }
                    messageScroll = 0;
                    textBuffer = new StringBuffer(strings.getText("fight_over." + world + "." + pageIndex));
                    messageBox = new TextWrapper(
                            20,
                            textBuffer,
                            smallFont,
                            0xFFFFFF
                    );
                    messageBox.setWidth(TEXT_WIDTH - speakBox.getWidth());

                    // Even-numbered pages show the other speaker, odd-numbered ones the hero.
                    if (pageIndex % 2 == 0) {
                        otherSpeaking = true;
                        heroSpeaking = false;
                    } else {
                        otherSpeaking = false;
                        heroSpeaking = true;
                    }
                    return;
                }
            } else {
                // Fire only when no other action is in progress.
                if (!throwing && !knockedDown
                        && !hurt && !recovering) {
                    punching = true;
                }
            }
        } else if (state == 5 || state == 4) {
            sound.release();
            sound.load("/sound/menu.mid");
            state = 9;
            // Unlike the menu entries, which set backToTitle false, this path reloads the menu
            // music and sets it true.
            backToTitle = true;
        }
    }

    /**
     * Maps menuIndex 0-4 to a band 0-5. For example, index 3 gives band 4, and index 2 gives 2
     * with sound on or 3 with it off.
     */
    private void updateMenuBand() {
        // The sound entry takes two bands (on and off), so later entries shift by one.
        menuBand = (byte) ((menuIndex < 2) ? menuIndex :
                (menuIndex == 2 ? (soundOn ? 2 : 3) : menuIndex + 1));
    }

    private void handleLeftPress() {
        // A left press clears any pending right tap count, so a double tap needs two presses of
        // the same key with no other horizontal press between them.
        rightTaps = 0;
        if (state == 0) {
            soundOn = !soundOn;
        } else if (state == 1) {
            if (menuIndex > 0) {
                menuIndex--;
                updateMenuBand();
            } else {
                // Wraps from the first entry to the last; band 5 matches what updateMenuBand
                // gives for index 4.
                menuIndex = 4;
                menuBand = (byte) (menuIndex + 1);
            }
        } else if (!vaulting && !hurt &&
                !throwing && !inDialogue &&
                !knockedDown && !recovering && !dashing && !hazardActive) {
            boolean walk = true;
            // When facing right, a left press does not walk at once. The first tap only stores its
            // time. A second tap within 300 ms starts a dash and clears the count. A slower second
            // tap leaves the count at 2, so the hero turns and walks. Any later call with a count
            // past 1 just resets it.
            if (!facingLeft) {
                // Two taps within 300 ms count as a double tap.
                if (leftTaps == 0) {
                    firstTapTime = System.currentTimeMillis();
                    leftTaps++;
                } else if (leftTaps == 1) {
                    secondTapTime = System.currentTimeMillis();
                    leftTaps++;
                    if (secondTapTime - firstTapTime < 300L) {
                        dashing = true;
                        knockbackFrame = 0;
                        leftTaps = 0;
                    }
                    firstTapTime = 0L;
                    secondTapTime = 0L;
                } else {
                    leftTaps = 0;
                }
                walk = leftTaps == 2 && !dashing;
            }
            if (walk) {
                leftPressed = true;
                walking = true;
                punchFrame = 8;
                direction = 0;
                facingLeft = true;
                vaultFrame = 3;
                leftTaps = 0;
            }
        }

        // Reset assorted state flags for the appropriate scene.
        punching = false;
        inRange = false;
        punchFrame = 0;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
    }

    private void handleRightPress() {
        // A right press clears any pending left tap count for the same reason.
        leftTaps = 0;
        if (state == 0) {
            soundOn = !soundOn;
        } else if (state == 1) {
            if (menuIndex < 4) {
                menuIndex++;
                updateMenuBand();
            } else {
                // Wraps past the last entry back to the first, where index and band are both 0.
                menuIndex = 0;
                menuBand = 0;
            }
        } else if (!vaulting && !hurt &&
                !throwing && !inDialogue &&
                !knockedDown && !recovering && !dashing && !hazardActive) {
            boolean walk = true;
            // Same as the left-hand logic: when facing left, turning right takes two taps, and two
            // taps under 300 ms dash with knockbackFrame 3 instead of 0.
            if (facingLeft) {
                // Two taps within 300 ms count as a double tap.
                if (rightTaps == 0) {
                    firstTapTime = System.currentTimeMillis();
                    rightTaps++;
                } else if (rightTaps == 1) {
                    secondTapTime = System.currentTimeMillis();
                    rightTaps++;
                    if (secondTapTime - firstTapTime < 300L) {
                        dashing = true;
                        knockbackFrame = 3;
                        rightTaps = 0;
                    }
                    firstTapTime = 0L;
                    secondTapTime = 0L;
                } else {
                    rightTaps = 0;
                }
                walk = rightTaps == 2 && !dashing;
            }
            if (walk) {
                rightPressed = true;
                walking = true;
                punchFrame = 0;
                facingLeft = false;
                vaultFrame = 0;
                direction = 1;
                rightTaps = 0;
            }
        }
        // Reset assorted state flags for the appropriate scene.
        punching = false;
        inRange = false;
        punchFrame = 0;
        leftPressed = false;
        upPressed = false;
        downPressed = false;
    }

    private void handleUpPress() {
        if (state == 1) {
            upPressed = true;
        } else if (state == 8) {
            if (textScroll > 0) {
                textScroll--;
            }
        } else if (state == 2) {
            if (!punching && !vaulting && !hurt &&
                    !throwing && !inDialogue && !knockedDown && !recovering && !hazardActive) {
                upPressed = true;
                walking = true;
                punching = false;
                inRange = false;
                punchFrame = 0;
            }
            if (inDialogue && messageScroll > 0) {
                messageScroll--;
            }
        }
        // Vertical presses clear the other three direction flags in every state.
        leftPressed = false;
        rightPressed = false;
        downPressed = false;
    }

    private void handleDownPress() {
        if (state == 1) {
            downPressed = true;
        } else if (state == 8) {
            // Scrolling stops once the last MAX_LINES lines are visible, so with 10 lines the
            // scroll can reach 4. A text of 6 lines or fewer never scrolls.
            if (textScroll < lineCount - MAX_LINES) {
                textScroll++;
            }
        } else if (state == 2) {
            if (!punching && !vaulting && !hurt &&
                    !throwing && !inDialogue && !knockedDown && !recovering && !hazardActive) {
                downPressed = true;
                walking = true;
                punching = false;
                inRange = false;
                punchFrame = 0;
            }
            // Dialogue text scroll stays between 0 and 8; handleUpPress holds the lower bound.
            if (inDialogue && messageScroll < 8) {
                messageScroll++;
            }
        }
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
    }

    private void loadProgress() {
        try {
            if (GameMidlet.instance.recordStore.getString("fury", 1) != "") {
                String saved = GameMidlet.instance.recordStore.getString("fury", 1);
                // The record holds four single-digit characters: best world, best stage, then the
                // world and stage to play next. Any read or parse exception is only logged, and
                // the fields keep their previous values.
                bestWorld = (byte) Integer.parseInt(String.valueOf(saved.charAt(0)));
                bestStage = (byte) Integer.parseInt(String.valueOf(saved.charAt(1)));
                world = (byte) Integer.parseInt(String.valueOf(saved.charAt(2)));
                stage = (byte) Integer.parseInt(String.valueOf(saved.charAt(3)));
            } else {
                bestWorld = 1;
                bestStage = 1;
                world = 1;
                stage = 1;
            }
        } catch (Exception e) {
            System.out.println("read rote1 fail");
        }
    }

    private void saveProgress() {
        StringBuffer result = new StringBuffer();
        try {
            // Writes only when the cleared stage lies beyond the best one saved, so replaying an
            // earlier stage never lowers the record.
            if (world > bestWorld || (world == bestWorld && stage > bestStage)) {
                bestWorld = world;
                bestStage = stage;
                result.append(bestWorld);
                result.append(bestStage);
                // Clearing stage 3 points the next-play digits at stage 1 of the following world.
                // World 2 stage 3 gives "2331", while world 1 stage 2 gives "1213".
                if (stage == 3) {
                    if (world < 4) {
                        result.append(world + 1);
                    }
                    result.append(1);
                } else {
                    result.append(world);
                    result.append(stage + 1);
                }
                if (GameMidlet.instance.recordStore.getString("fury", 1) != "") {
                    GameMidlet.instance.recordStore.updateString("fury", 1, result.toString());
                } else {
                    GameMidlet.instance.recordStore.addString("fury", result.toString());
                }
            }
        } catch (Exception e) {
            System.out.println("write result fail");
            e.printStackTrace();
        }
    }

    public final void showNotify() {
        // Only play state 2 moves to state 6, with sound stopped; any other state is left
        // unchanged. Both visibility callbacks do the same.
        if (state == 2) {
            state = 6;
            sound.stop();
        }
    }

    public final void hideNotify() {
        if (state == 2) {
            state = 6;
            sound.stop();
        }
    }
}
