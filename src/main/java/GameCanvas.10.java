import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Game screen whose input handling and dialogue flow all switch on gameState; each handler acts
 * only on the states it checks and leaves the others alone.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // Draw only 156 pixels wide
    protected final static int TEXT_WIDTH = 156;
    // Draw only 6 lines of text
    protected final static int MAX_LINES = 6;

    byte gameState = -2;
    boolean firstLoad;
    int tickCount = 0;
    public int score;
    public int timer = 0;
    public boolean paused = false;
    boolean upPressed = false;
    boolean downPressed = false;
    boolean rightPressed = false;
    boolean leftPressed = false;
    public byte leftTaps;
    public byte rightTaps;
    public long firstTapTime;
    public long secondTapTime;
    boolean moved;
    boolean facingLeft;
    public boolean bossFight;
    Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    Font dialogueFont = Font.getDefaultFont();
    Dialogue strings;
    public byte bossPhase;
    Random random = new Random();
    public byte world = 1;
    public byte stage = 1;
    public byte savedWorld = 1;
    public byte savedStage = 1;
    TileMap map = new TileMap();
    HouseImages backdrop = new HouseImages();
    public byte bossHp = 0;
    public byte menuIndex;
    public byte menuCursor;
    public boolean soundOn;
    SoundPlayer sound = new SoundPlayer();
    public Image bronzeImage;
    public boolean heroSpeaking;
    public boolean bossSpeaking;
    public int textPage;
    protected int currentScroll = 0;
    StringBuffer strBuf;
    com.zalranor.bj.midp.util.TextWrapper messageBox;
    public byte messageScroll;
    public int totalLines;
    public int[] records = new int[10];
    public byte resultStep;
    public boolean arrowActive;
    public boolean inRange;
    public boolean stunned;
    public boolean bombActive;
    public boolean alertShown = false;
    public boolean doubleTap = false;
    public boolean doorBlocked = false;
    public byte direction;
    public boolean airborne;
    public boolean crouching;
    public byte lives = 5;
    public byte animFrame;
    public byte spriteOffset;
    public byte dashOffset;
    public byte infoPage = 0;

    private void updateState() {
        if (gameState == 0) {
            releaseImages();
            gameState = 1;
            // The menu starts track 1 only when sound is on; entry 2 starts or stops the same
            // track as it toggles.
            if (soundOn) {
                sound.play(1);
            }
        } else if (gameState == 1) {
            switch (menuIndex) {
                case 0:
                    world = 1;
                    stage = 1;
                    // New game forces world and stage to 1, while entry 1 keeps whatever
                    // loadProgress or saveProgress left in them.
                    resetGameState();
                    lives = 5;
                    gameState = 9;
                    sound.release();
                    firstLoad = false;
                    unloadTitleAssets();
                    break;
                case 1:
                    resetGameState();
                    lives = 5;
                    gameState = 9;
                    sound.release();
                    firstLoad = false;
                    unloadTitleAssets();
                    break;
                case 2:
                    soundOn = !soundOn;
                    if (soundOn) {
                        sound.play(1);
                    } else {
                        sound.stop();
                    }
                    updateMenuCursor();
                    break;
                case 3:
                    setSpeechText(strings.get("explain.show"), this.dialogueFont);
                    // Help text opens at its top; state 8 is scrolled by the up and down handlers.
                    currentScroll = 0;
                    gameState = 8;
                    break;
                case 4:
                    infoPage = 1;
                    gameState = 7;
                    break;
            }
        } else if (gameState == 2) {
            if (bossFight) {
                // textPage is incremented before the limit check, so after a reset to 0 the first
                // page shown is 1. In world 1 the intro keys run from begin.1.1 to begin.1.4. A
                // world outside 1-4 gets 0 pages and ends the phase on the first call.
                textPage++;
                strBuf = null;
                // Boss dialogue phase: show introductory lines for the current boss.
                if (bossPhase == 0) {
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
                    if (textPage > totalPages) {
                        strBuf = null;
                        bossFight = false;
                        // Move on to the fight dialogue.
                        bossPhase = 1;
                        textPage = 0;
                        return;
                    }
                    // Load each snippet of boss intro text by key and break it into lines.
                    strBuf = null;
                    strBuf = new StringBuffer(strings.get("begin." + world + "." + textPage));
                    messageBox = new com.zalranor.bj.midp.util.TextWrapper(
                            20,
                            strBuf,
                            smallFont,
                            0xFFFFFF
                    );
                    // Lines wrap to the text width minus the portrait width, so bronzeImage must
                    // be loaded before any boss dialogue starts.
                    messageBox.wrap(TEXT_WIDTH - bronzeImage.getWidth());
                    // Alternate the speaking portrait by page, depending on the world.
                    if (textPage % 2 == 0) {
                        messageScroll = 0;
                        if (world != 1 && world != 2) {
                            bossSpeaking = true;
                            heroSpeaking = false;
                        } else {
                            bossSpeaking = false;
                            heroSpeaking = true;
                        }
                    } else {
                        messageScroll = 0;
                        if (world != 3 && world != 4) {
                            bossSpeaking = true;
                            heroSpeaking = false;
                        } else {
                            bossSpeaking = false;
                            heroSpeaking = true;
                        }
                    }
                    return;
                } else if (bossPhase == 1) {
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
                    if (textPage > totalPages) {
                        sound.play(-1);
                        bossFight = false;
                        // Move to the post-fight phase.
                        bossPhase = 2;
                        textPage = 0;
                        strBuf = null;
                        freezeNpcs();
                        return;
                    }
                    // Show each in-battle line, one at a time.
                    strBuf = null;
                    // Speaker flags and messageScroll are not touched here, so they keep their
                    // values from the last intro page.
                    strBuf = new StringBuffer(strings.get("fight." + world + "." + textPage));
                    messageBox = new com.zalranor.bj.midp.util.TextWrapper(
                            20,
                            strBuf,
                            smallFont,
                            0xFFFFFF
                    );
                    messageBox.wrap(TEXT_WIDTH - bronzeImage.getWidth());
                    return;
                } else if (bossPhase == 2) {
                    // Closing dialogue after the fight; it ends after page 3.
                    if (textPage > 3) {
                        strBuf = null;
                        bossPhase = 0;
                        textPage = 0;
                        // Closing pages run from fight_over.<world>.1 to .3; only after the third
                        // is progress saved and state 3 entered with resultStep 0.
                        saveProgress();
                        resultStep = 0;
                        gameState = 3;
                        return;
                    }
                    messageScroll = 0;
                    strBuf = null;
                    strBuf = new StringBuffer(strings.get("fight_over." + world + "." + textPage));
                    messageBox = new com.zalranor.bj.midp.util.TextWrapper(
                            20,
                            strBuf,
                            smallFont,
                            0xFFFFFF
                    );
                    messageBox.wrap(TEXT_WIDTH - bronzeImage.getWidth());

                    // Even-numbered pages show the boss speaking, odd-numbered ones the hero.
                    if (textPage % 2 == 0) {
                        bossSpeaking = true;
                        heroSpeaking = false;
                    } else {
                        bossSpeaking = false;
                        heroSpeaking = true;
                    }
                    return;
                }
            } else {
                // Fire only when no other action is in progress.
                if (!alertShown && !airborne
                        && !bombActive && !crouching) {
                    arrowActive = true;
                }
            }
        } else if (gameState == 5 || gameState == 4) {
            sound.release();
            sound.load("/sound/menu.mid");
            gameState = 9;
            // Unlike the menu entries, which set firstLoad false, this path reloads the menu music
            // and sets it true.
            firstLoad = true;
        }
    }

    /**
     * Maps menuIndex 0-4 to a cursor 0-5. For example, index 3 gives cursor 4, and index 2 gives 2
     * with sound on or 3 with it off.
     */
    private void updateMenuCursor() {
        // The sound entry takes two cursor slots (on and off), so later entries shift by one.
        menuCursor = (byte) ((menuIndex < 2) ? menuIndex :
                (menuIndex == 2 ? (soundOn ? 2 : 3) : menuIndex + 1));
    }

    private void handleLeftPress() {
        // A left press clears any pending right tap count, so a double tap needs two presses of
        // the same key with no other horizontal press between them.
        rightTaps = 0;
        if (gameState == 0) {
            soundOn = !soundOn;
        } else if (gameState == 1) {
            if (menuIndex > 0) {
                menuIndex--;
                updateMenuCursor();
            } else {
                // Wraps from the first entry to the last; cursor 5 matches what updateMenuCursor
                // gives for index 4.
                menuIndex = 4;
                menuCursor = (byte) (menuIndex + 1);
            }
        } else if (!stunned && !bombActive &&
                !alertShown && !bossFight &&
                !airborne && !crouching && !doubleTap && !doorBlocked) {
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
                        doubleTap = true;
                        dashOffset = 0;
                        leftTaps = 0;
                    }
                    firstTapTime = 0L;
                    secondTapTime = 0L;
                } else {
                    leftTaps = 0;
                }
                walk = leftTaps == 2 && !doubleTap;
            }
            if (walk) {
                leftPressed = true;
                moved = true;
                animFrame = 8;
                spriteOffset = 0;
                direction = 0;
                facingLeft = true;
                spriteOffset = 3;
                leftTaps = 0;
            }
        }

        // Reset assorted state flags for the appropriate scene.
        arrowActive = false;
        inRange = false;
        animFrame = 0;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
    }

    private void handleRightPress() {
        // A right press clears any pending left tap count for the same reason.
        leftTaps = 0;
        if (gameState == 0) {
            soundOn = !soundOn;
        } else if (gameState == 1) {
            if (menuIndex < 4) {
                menuIndex++;
                updateMenuCursor();
            } else {
                // Wraps past the last entry back to the first, where index and cursor are both 0.
                menuIndex = 0;
                menuCursor = 0;
            }
        } else if (!stunned && !bombActive &&
                !alertShown && !bossFight &&
                !airborne && !crouching && !doubleTap && !doorBlocked) {
            boolean walk = true;
            // Same as the left-hand logic: when facing left, turning right takes two taps, and two
            // taps under 300 ms dash with dashOffset 3 instead of 0.
            if (facingLeft) {
                // Two taps within 300 ms count as a double tap.
                if (rightTaps == 0) {
                    firstTapTime = System.currentTimeMillis();
                    rightTaps++;
                } else if (rightTaps == 1) {
                    secondTapTime = System.currentTimeMillis();
                    rightTaps++;
                    if (secondTapTime - firstTapTime < 300L) {
                        doubleTap = true;
                        dashOffset = 3;
                        rightTaps = 0;
                    }
                    firstTapTime = 0L;
                    secondTapTime = 0L;
                } else {
                    rightTaps = 0;
                }
                walk = rightTaps == 2 && !doubleTap;
            }
            if (walk) {
                rightPressed = true;
                moved = true;
                animFrame = 0;
                facingLeft = false;
                spriteOffset = 0;
                direction = 1;
                rightTaps = 0;
            }
        }
        // Reset assorted state flags for the appropriate scene.
        arrowActive = false;
        inRange = false;
        animFrame = 0;
        leftPressed = false;
        upPressed = false;
        downPressed = false;
    }

    private void handleUpPress() {
        if (gameState == 1) {
            upPressed = true;
        } else if (gameState == 8) {
            if (currentScroll > 0) {
                currentScroll--;
            }
        } else if (gameState == 2) {
            if (!arrowActive && !stunned && !bombActive &&
                    !alertShown && !bossFight && !airborne && !crouching && !doorBlocked) {
                upPressed = true;
                moved = true;
                arrowActive = false;
                inRange = false;
                animFrame = 0;
            }
            if (bossFight && messageScroll > 0) {
                messageScroll--;
            }
        }
        // Vertical presses clear the other three direction flags in every state.
        leftPressed = false;
        rightPressed = false;
        downPressed = false;
    }

    private void handleDownPress() {
        if (gameState == 1) {
            downPressed = true;
        } else if (gameState == 8) {
            // Scrolling stops once the last MAX_LINES lines are visible, so with 10 lines the
            // scroll can reach 4. A text of 6 lines or fewer never scrolls.
            if (currentScroll < totalLines - MAX_LINES) {
                currentScroll++;
            }
        } else if (gameState == 2) {
            if (!arrowActive && !stunned && !bombActive &&
                    !alertShown && !bossFight && !airborne && !crouching && !doorBlocked) {
                downPressed = true;
                moved = true;
                arrowActive = false;
                inRange = false;
                animFrame = 0;
            }
            // Boss text scroll stays between 0 and 8; handleUpPress holds the lower bound.
            if (bossFight && messageScroll < 8) {
                messageScroll++;
            }
        }
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
    }

    private void loadProgress() {
        try {
            if (GameMidlet.instance.recordStore.getRecord("fury", 1) != "") {
                String saved = GameMidlet.instance.recordStore.getRecord("fury", 1);
                // The record holds four single-digit characters: best world, best stage, then the
                // world and stage to play next. Any read or parse exception is only logged, and
                // the fields keep their previous values.
                savedWorld = (byte) Integer.parseInt(String.valueOf(saved.charAt(0)));
                savedStage = (byte) Integer.parseInt(String.valueOf(saved.charAt(1)));
                world = (byte) Integer.parseInt(String.valueOf(saved.charAt(2)));
                stage = (byte) Integer.parseInt(String.valueOf(saved.charAt(3)));
            } else {
                savedWorld = 1;
                savedStage = 1;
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
            if (world > savedWorld || (world == savedWorld && stage > savedStage)) {
                savedWorld = world;
                savedStage = stage;
                result.append(savedWorld);
                result.append(savedStage);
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
                if (GameMidlet.instance.recordStore.getRecord("fury", 1) != "") {
                    GameMidlet.instance.recordStore.setRecord("fury", 1, result.toString());
                } else {
                    GameMidlet.instance.recordStore.addRecord("fury", result.toString());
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
        if (gameState == 2) {
            gameState = 6;
            sound.stop();
        }
    }

    public final void hideNotify() {
        if (gameState == 2) {
            gameState = 6;
            sound.stop();
        }
    }
}
