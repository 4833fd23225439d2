import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    byte state = -2;
    boolean started;
    int round = 1;
    int frameCount = 0;
    int tick = 0;
    public int screenWidth;
    public int screenHeight;
    public int scrollY;
    public int scrollX = 0;
    public boolean gameOver = false;
    boolean isPaused = false;
    boolean leftPressed = false;
    boolean rightPressed = false;
    boolean upPressed = false;
    boolean downPressed = false;
    public byte animFrame;
    public byte animPhase;
    public long startTime;
    public long lastFrameTime;
    public long currentTime;
    boolean jumping;
    boolean falling;
    public boolean showIntro;
    /**
     * Face system (0) and style plain (0). Size 16 is large and 8 is small.
     */
    Font bigFont = Font.getFont(0, 0, 16);
    Font smallFont = Font.getFont(0, 0, 8);
    Font defaultFont = Font.getDefaultFont();
    Dialogue strings;
    public byte introStep;
    public int score;
    public Image backgroundImage;
    public int backgroundX;
    public int backgroundY;
    Random random = new Random();
    public byte world = 1;
    public byte stage = 1;
    public byte difficulty = 1;
    public byte gameMode = 1;
    TileMap map = new TileMap();
    EnemyData enemyData = new EnemyData();
    public byte menuIndex = 0;
    public byte menuPage = 0;
    public byte optionIndex = 0;
    public byte soundVolume = 0;
    public byte optionPage = 0;
    public byte confirmIndex = 0;
    public boolean menuOpen = false;
    public byte pauseIndex = 0;
    public byte tipIndex = 0;
    public byte shopIndex = 0;
    public byte itemIndex = 0;
    public boolean refresh;
    public Image msgBoard;
    public Image msgBoardTop;
    public Image msgBoardBottom;
    public Image msgBoardLeft;
    public Image msgBoardRight;
    public Graphics gfx;
    public int timer;
    public Image splashImage;
    public Image[] loadingImages = new Image[2];
    public Image introImage;
    public Image musicPointImage;
    public Image introBackground;
    public int playerX;
    public boolean playerMoving;
    public byte menuCursor = 0;
    public boolean soundOn = true;
    public boolean vibrateOn = false;
    public Image cursorImage;
    public Image cursorImageAlt;
    public int cursorX;
    public int cursorY;
    public Image panelImage;
    public byte comboCount;
    public byte hitCount;
    public byte missCount;
    public boolean waiting;
    Scenery scenery = new Scenery();
    public byte sceneIndex;
    public Image playerImage;
    public Image playerJumpImage;
    public Image playerHurtImage;
    public Image shadowImage;
    public Image coinImage;
    public Image starImage;
    public Image heartImage;
    public Image bombImage;
    public Image keyImage;
    public boolean secondWorld;
    public boolean laterWorld;
    public int distance;
    public Image digitsImage;
    public Image hudImage;
    public Image barImage;
    public Image iconImage;
    public Image pauseImage;
    public Image winImage;
    public Image loseImage;
    public Image bonusImage;
    public Image timeImage;
    public Image levelImage;
    public Image goImage;
    public Image readyImage;
    public Image bgTopImage;
    public Image bgMiddleImage;
    public Image bgBottomImage;
    public Image frameImage;
    protected int scrollOffset = 0;
    StringBuffer textBuffer;
    com.zalranor.bj.midp.util.Util util;
    public byte textLine;
    public int textX;
    public int textY;
    public int[] enemyOffsets = new int[10];
    public int[][] enemyStates = new int[10][4];
    public boolean bonusActive;
    public byte bonusCount;
    public Image effectImage;
    public Image[] effectImages = new Image[2];
    public byte effectFrame;
    /**
     * Four groups of three lists of triples. {-1, -1, -1} pads each list, and lists hold 29 or 30
     * entries, so read up to the first -1 rather than a fixed length.
     */
    public int[][][][] itemLayouts = {{{{16, 8, 0}, {12, 10, 1}, {15, 14, 0}, {18, 18, 1}, {13, 37, 1}, {16, 39, 0}, {18, 42, 0},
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
    public boolean itemsPlaced = false;
    public byte itemCount = 10;
    public int[][] enemyStats = {{30, 1, 2, 1, 3, 1, 2, 4}, {30, 2, 0, 1, 3, 2, 2, 7}, {30, 1, 2, 2, 4, 3, 2, 4},
            {60, 1, 2, 3, 5, 4, 2, 3}, {50, 1, 2, 3, 4, 3, 2, 7}, {150, 1, 3, 5, 10, 10, 5, 10},
            {150, 1, 0, 6, 10, 10, 2, 3}, {300, 2, 3, 8, 5, 15, 2, 4}};
    public Image[] enemyImages = new Image[8];
    public Image[] enemyHitImages = new Image[8];
    public Image[] enemyDeadImages = new Image[8];
    public Image[] enemyAttackImages = new Image[8];
    public Image[] bulletImages = new Image[2];
    public Image[] explosionImages = new Image[6];
    public Image[] itemImages = new Image[4];
    public int spawnDelay = 30;
    public Image[] buttonImages = new Image[2];
    public Image[] numberImages = new Image[3];
    public byte enemyIndex;
    public byte enemyWave;
    public Image enemyShadow;
    public Actor[] actors = new Actor[8];
    public byte[] actorTypes = new byte[8];
    public byte[] actorStates = new byte[8];
    public byte[] actorFrames = new byte[8];
    public byte actorSpeed = 1;
    public byte actorStep = 1;
    public byte[] actorTimers = new byte[8];
    public byte killCount;
    public byte escapeCount;
    public byte hitPoints = 15;
    public byte[] slotValues = new byte[5];
    public byte slotIndex;
    public byte currentSlotValue;
    public byte bonusStep;
    public Image slotImage;
    public int[][] particles = new int[10][3];
    public Image resultImage;
    public Image rankImage;
    public Image medalImage;
    public Image clearImage;
    public Image failImage;
    public Image nextImage;
    public Image retryImage;
    public Image titleTextImage;
    public Image creditImage;
    public Image[] arrowImages = new Image[2];
    public Image helpImage;
    public byte tipStep;
    public boolean tipShown;
    public boolean tipDone;
    public int tipTimer;
    public boolean holdLeft;
    public boolean holdRight;
    public boolean holdUp;
    public boolean holdDown;
    public byte holdTimer = 0;
    public boolean levelStarted = false;
    public boolean levelCleared = false;
    public boolean levelFailed = false;
    public boolean levelPaused = false;
    public byte playerLane;
    public boolean playerJumping;
    public boolean playerFalling;
    public boolean playerHit;
    public boolean playerDead;
    public boolean playerWon;
    public byte lifeCount = 5;
    public int startTick;
    public int elapsedTicks;
    public int endTick;
    public byte hitFlash;
    public byte hitShake;
    public int distanceTravelled;
    public byte bonusLevel;
    public int bestScore = 0;
    public boolean newRecord;
    public byte[] stars = new byte[4];
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int boardY;
    public int mapRow;
    public int mapStep;
    public boolean mapDirty;
    public int viewTop;
    public int viewRows;
    public byte playerLives;
    public byte powerLevel;
    public byte powerTimer;
    public byte shieldLevel;
    public byte shieldTimer;
    public byte speedLevel;
    public byte speedTimer = 0;

    public GameCanvas(Display display) {
        try {
            splashImage = Image.createImage("/img/MLColorSmall.png");
            for (int i = 0; i < 2; i++) {
                loadingImages[i] = Image.createImage("/img/logo_" + i + ".png");
            }
            loadCommonImages();
            // initGameState runs before initLevel. initLevel reads world and stage and overwrites
            // showIntro, introStep and the world flags set here.
            initGameState();
            initLevel();
            state = -2;
            setFullScreenMode(true);
            // Size is fixed at 176x220 rather than read from getWidth/getHeight. This gives
            // scrollY = (220 - 176) / 2 = 22 and boardY = 220 - 40 - 78 - 12 = 90.
            screenWidth = 176;
            screenHeight = 220;
            scrollY = (screenHeight - screenWidth) / 2;
            boardY = screenHeight - 40 - 78 - 12;
            isPaused = true;
            strings = new Dialogue(GameMidlet.instance, "/data/speak.txt");
            // The thread starts last, after every field above is set. If anything earlier throws,
            // the catch only prints, and the thread is never started.
            new Thread(this).start();
        } catch (Exception e) {
            System.out.println("GameCanvas err");
        }
    }

    private void initLevel() {
        levelFailed = false;
        levelPaused = false;
        levelCleared = false;
        animFrame = 0;
        animPhase = 0;
        distanceTravelled = 0;
        mapRow = 0;
        mapStep = 0;
        round = 1;
        killCount = 0;
        escapeCount = 0;
        powerLevel = 0;
        powerTimer = 0;
        shieldLevel = 2;
        shieldLevel = 0;
        shieldTimer = 0;
        speedLevel = 0;
        playerLane = 1;
        viewRows = 14;
        viewTop = 0;
        playerLives = 3;
        bonusLevel = 0;
        map.loadStage(world, stage);
        mapDirty = true;
        playerWon = false;
        jumping = false;
        falling = false;
        holdLeft = false;
        holdRight = false;
        holdUp = false;
        holdDown = false;
        playerHit = false;
        playerDead = false;
        playerJumping = false;
        tipStep = 0;
        tipShown = false;
        tipDone = false;
        tipTimer = 10;
        newRecord = false;
        hitShake = 0;
        hitFlash = 0;
        slotIndex = 0;
        // the last slot is larger, and larger still on the third stage
        for (int i = 0; i < 5; i++) {
            if (i == 4) {
                if (stage == 3) {
                    slotValues[4] = 7;
                } else {
                    slotValues[4] = 6;
                }
            } else {
                slotValues[i] = 4;
            }
        }
        bonusActive = false;
        bonusCount = 0;
        // Must follow the loop. With the values set above this is always 4.
        currentSlotValue = slotValues[0];
        // Needs map.loadStage and mapRow = 0 above it, since it writes into the freshly loaded
        // grid relative to mapRow.
        updateMapObjects();
        for (int i = 0; i < 4; i++) {
            stars[i] = 0;
        }
        elapsedTicks = 0;
        // World 1 sets neither flag, world 2 sets secondWorld, and any higher world sets
        // laterWorld.
        if (world == 2) {
            secondWorld = true;
            laterWorld = false;
        } else {
            secondWorld = false;
            if (world == 1) {
                laterWorld = false;
            } else {
                laterWorld = true;
            }
        }
        // On stage 1 the intro starts at step 0 and textBuffer is kept. Other stages drop
        // textBuffer and skip the intro.
        if (stage == 1) {
            showIntro = true;
            introStep = 0;
            return;
        }
        textBuffer = null;
        showIntro = false;
    }

    private void initGameState() {
        comboCount = 0;
        timer = 0;
        bonusStep = 0;
        hitCount = 0;
        missCount = 0;
        enemyIndex = 0;
        enemyWave = 0;
        score = 0;
        if (stage == 1) {
            showIntro = true;
            introStep = 0;
        } else {
            textBuffer = null;
            showIntro = false;
            // Later stages start at introStep 3, past the intro.
            introStep = 3;
        }
        secondWorld = false;
        laterWorld = false;
        distance = 0;
        playerX = 86;
        playerMoving = false;
        effectFrame = 0;
    }

    private void resetView() {
        gameOver = false;
        scrollX = 0;
    }

    // Writes the stage's objects into the tile grid for the rows visible from mapRow.
    private void updateMapObjects() {
        // Counts are flattened as three stages per world, e.g. world 2 stage 3 reads
        // objectCounts[5].
        for (int i = 0; i < map.objectCounts[(world - 1) * 3 + (stage - 1)]; i++) {
            try {
                if (map.objects[world - 1][stage - 1][i][1] - mapRow >= 0 && map.objects[world - 1][stage - 1][i][1] - mapRow <= 20) {
                    // Field [2] is the tile type and also selects objectTypes[type - 2], so types
                    // start at 2. objectTypes[..][1] is how many rows the object spans. Field [0]
                    // is the column, field [1] the row.
                    for (int row = 0; row < map.objectTypes[map.objects[world - 1][stage - 1][i][2] - 2][1]; row++) {
                        map.tiles[world - 1][stage - 1][map.objects[world - 1][stage - 1][i][0]][map.objects[world - 1][stage - 1][i][1] - mapRow + row] = map.objects[world - 1][stage - 1][i][2];
                    }
                    // Clears the cell just past the object's last row. When mapRow was one
                    // smaller, that cell held the object's last row, so the stale tile is erased
                    // as the view advances.
                    map.tiles[world - 1][stage - 1][map.objects[world - 1][stage - 1][i][0]][map.objects[world - 1][stage - 1][i][1] - mapRow
                            + map.objectTypes[map.objects[world - 1][stage - 1][i][2] - 2][1]] = 0;
                    continue;
                }
                // The object has scrolled partly or wholly above row 0, so only the trailing cell
                // is cleared and no rows are written. Example: height 3 at relative row -1 clears
                // row 2.
                if (map.objects[world - 1][stage - 1][i][1] - mapRow >= -map.objectTypes[map.objects[world - 1][stage - 1][i][2] - 2][1]
                        && map.objects[world - 1][stage - 1][i][1] - mapRow < 0) {
                    map.tiles[world - 1][stage - 1][map.objects[world - 1][stage - 1][i][0]][map.objects[world - 1][stage - 1][i][1] - mapRow
                            + map.objectTypes[map.objects[world - 1][stage - 1][i][2] - 2][1]] = 0;
                    continue;
                }
                // Reached only when the object is neither in view nor just above it. An object
                // more than 20 rows past mapRow ends the whole pass, so objects must be listed in
                // ascending row order. Any object listed after the first far-off one is never
                // written.
                if (map.objects[world - 1][stage - 1][i][1] - mapRow < -4 || map.objects[world - 1][stage - 1][i][1] - mapRow <= 20) {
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
        introImage = null;
        introBackground = null;
    }

    private void loadStageEnemies() {
        int offset = 0;
        for (int n = 0; n < 10; n++) {
            // An id of zero or less ends the list. There are at most 10 entries, matching the
            // length of enemyOffsets.
            if (enemyData.enemyTable[world - 1][stage - 1][n][0] <= 0) {
                return;
            }
            enemyData.loadEnemy(enemyData.enemyTable[world - 1][stage - 1][n][0]);
            // sum of the spacing of all earlier enemies
            for (int k = n; k > 0; k--) {
                offset += enemyData.enemyTable[world - 1][stage - 1][k - 1][2];
            }
            enemyOffsets[n] = offset;
            offset = 0;
            // The offset is stored before setupEnemy(n) runs for that index.
            setupEnemy(n);
        }
    }
}
