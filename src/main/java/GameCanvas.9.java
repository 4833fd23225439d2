import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    // 系统
    byte state = -2;
    boolean dirty;
    int step = 1;
    int frameIndex = 0;
    int timer = 0;
    public int screenWidth;   // canvas width
    public int screenHeight;  // canvas height
    public int scrollY;
    public int counter = 0;
    public boolean gameOver = false;
    boolean loaded = false;
    boolean leftHeld = false;
    boolean rightHeld = false;
    boolean upHeld = false;
    boolean downHeld = false;
    boolean attackHeld;       // flag for attack button held
    boolean facingLeft;
    public boolean bossFight;
    Font defaultFont = Font.getDefaultFont();
    Dialogue strings;

    // 图像
    public Image backBuffer;
    public int imageX;
    public int imageY;

    Random random = new Random();	// 随机数

    // 游戏数据
    public byte world = 1;       // current world
    public byte stage = 1;       // current stage
    public byte difficulty = 1;
    public byte savedStage = 1;
    TileMap map = new TileMap();
    HouseImages backdrop = new HouseImages();
    public int cursorX;
    public int cursorY;
    public byte arrowState;

    // 音乐
    public boolean soundOn;
    SoundPlayer sound = new SoundPlayer();
    public byte musicTrack;

    protected int scrollOffset = 0;
    StringBuffer textBuffer;

    // 人物
    public byte spawnTimer;
    public Enemy[] enemy = new Enemy[8];
    public byte enemyKind;
    /**
     * Scroll steps between enemy waves.
     */
    public byte chaseSpeed = 15;
    /**
     * One count per enemy kind, indexed by enemyKind 0..4.
     */
    public byte[] enemyCounts = new byte[5];
    public byte enemyOffset;
    public byte attackCharges;
    public byte attackTimer;
    public int[][] fuego = new int[10][3];   // {row, col, active}

    // 主人公相关
    public boolean animating;
    public boolean hurt;
    public boolean bombActive = false;
    public boolean autoRun = false;
    public byte facing;
    public boolean attacking;
    public boolean punching;
    public boolean kicking;
    public boolean jumping;
    public byte idleTimer = 5;
    public int maxPower;
    public int power;
    public int health;
    public byte[] fireTarget = new byte[4];
    public int scrollOffset2;
    public int scrollOffset3;
    public boolean scrollLocked;
    public int playerCol;
    public int playerRow;
    public byte ammo;
    public byte playerFrame;
    public byte direction;
    /**
     * The state to return to from exit prompt 7: 1 menu, 2 state 5, 3 state 4.
     */
    public byte returnB = 0;

    // The play field starts 40 px below the top; tiles 0, 5 and 7 can be walked through.
    private void dropNpc(byte i) {
        for (int j = 0; j < enemy[i].width; j++) {
            // Looks at the row just below, under every column the NPC occupies. Any tile other
            // than 0, 5 or 7 blocks the fall.
            if (map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight + 1][enemy[i].x / map.tileWidth + j] != 0
                    && map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight + 1][enemy[i].x / map.tileWidth + j] != 5
                    && map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight + 1][enemy[i].x / map.tileWidth + j] != 7) {
                return;
            }
            // Moves only after all columns pass. It stops at row 20, so the deepest reachable row
            // is 20.
            if (j == enemy[i].width - 1) {
                if ((enemy[i].y - 40) / map.tileHeight < 20) {
                    enemy[i].y += map.tileHeight;
                }
            }
        }
    }

    private void liftNpc(byte i) {
        for (int j = 0; j < enemy[i].width; j++) {
            // Row above is blocked: the NPC turns right at x 0, otherwise left, and stays on its
            // row.
            if (map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight - 1][enemy[i].x / map.tileWidth + j] != 0
                    && map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight - 1][enemy[i].x / map.tileWidth + j] != 5
                    && map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight - 1][enemy[i].x / map.tileWidth + j] != 7) {
                if (enemy[i].x > 0) {
                    enemy[i].movingLeft = true;
                } else {
                    enemy[i].movingLeft = false;
                }
                return;
            }
            // 直上方
            if (j == enemy[i].width - 1) {
                // Rising goes through clampStep, so the NPC climbs at most one row per call and
                // stops at that stage's limit. With tileHeight 8, y = 136 (row 12) becomes row 11,
                // y = 128.
                enemy[i].y = clampStep((enemy[i].y - 40) / map.tileHeight, enemy[i].x / map.tileWidth, enemy[i].width)
                        * map.tileHeight + 40;
            }
        }
    }

    private void checkNpcTarget(byte i) {
        if (enemy[i].movingLeft) {
            // playerCol + ammo is taken as the player's right end. Chasing left stops once the
            // NPC's reach covers it. The NPC switches to state 6 only on the player's exact row
            // and not left of the player.
            if (enemy[i].x - enemy[i].range * map.tileWidth > (playerCol + ammo) * map.tileWidth) {
                patrolLeft(i);
            } else if (enemy[i].x - enemy[i].range * map.tileWidth <= (playerCol + ammo) * map.tileWidth
                    && enemy[i].x >= playerCol * map.tileWidth
                    && enemy[i].y == playerRow * map.tileHeight + 40) {
                enemy[i].state = 6;
            }
        } else {
            // Mirrors the left case: patrols right while its right edge plus range is short of the
            // player's left column.
            if (enemy[i].x + enemy[i].width * map.tileWidth + enemy[i].range * map.tileWidth < playerCol * map.tileWidth) {
                patrolRight(i);
            } else if (enemy[i].x / map.tileWidth + enemy[i].width + enemy[i].range >= playerCol
                    && enemy[i].x / map.tileWidth <= playerCol
                    && enemy[i].y == playerRow * map.tileHeight + 40) {
                enemy[i].state = 6;
            }
        }
    }

    private void alignNpcRow(byte i) {
        try {
            // Vertical alignment comes first. The horizontal target check runs only when the NPC
            // is on the player's row.
            if (enemy[i].y - 40 < playerRow * map.tileHeight) {
                // 纵向运动
                dropNpc(i);
                return;
            } else if (enemy[i].y - 40 > playerRow * map.tileHeight) {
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
            // Only NPCs in state 2 act. While the player is animating they drop to state 1.
            if (enemy[i].state != 2) return;
            if (animating) {
                enemy[i].state = 1;
            } else {
                if (enemy[i].mode == 0) {
                    alignNpcRow(i);
                } else if (enemy[i].mode == 1) {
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
            if (map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight][enemy[i].x / map.tileWidth - 1] != 0
                    && map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight][enemy[i].x / map.tileWidth - 1] != 5
                    && map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight][enemy[i].x / map.tileWidth - 1] != 7) {
                if (enemy[i].y < screenHeight) {
                    enemy[i].y += map.tileHeight;
                }
                return;
            }
            if (enemy[i].descending) {
                return;
            }
            // Keeping x above one tile means a step left never goes below 0. At the edge the NPC
            // turns right.
            if (enemy[i].x > map.tileWidth) {
                // Once the NPC is wholly left of the player it turns around and realigns.
                if (enemy[i].x + enemy[i].width * map.tileWidth <= playerCol * map.tileWidth) {
                    enemy[i].movingLeft = false;
                    alignNpcRow(i);
                } else {
                    enemy[i].movingLeft = true;
                    if (stage == 2 && world != 4) {
                        // Door and window bounds are world pixels: scrolled tiles times tileWidth
                        // plus screen x. Example: scrollOffset2 3, tileWidth 16, x 32 gives 80.
                        if (scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.doorPositions[world - 1][0]
                                && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                                <= backdrop.doorPositions[world - 1][1]) {
                            // The span limits apply only in rows 0-9. From row 10 down the NPC
                            // walks through freely.
                            if ((enemy[i].y - 40) / map.tileHeight < 10) {
                                if (scrollOffset2 * map.tileWidth + enemy[i].x > backdrop.doorPositions[world - 1][0]) {
                                    enemy[i].x -= map.tileWidth;
                                } else {
                                    // Snaps the left edge onto the span's left bound so the NPC
                                    // never steps past it.
                                    enemy[i].x = backdrop.doorPositions[world - 1][0] - scrollOffset2 * map.tileWidth;
                                }
                            } else {
                                enemy[i].x -= map.tileWidth;
                            }
                        } else {
                            enemy[i].x -= map.tileWidth;
                        }
                    } else if (stage == 3 && world != 4) {
                        if ((scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.windowBounds[world - 1][0][0]
                                && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                                <= backdrop.windowBounds[world - 1][0][1])
                                || (scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.windowBounds[world - 1][1][0]
                                && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                                <= backdrop.windowBounds[world - 1][1][1])) {
                            if ((enemy[i].y - 40) / map.tileHeight < 10) {
                                if (scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.windowBounds[world - 1][0][0]
                                        && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                                        <= backdrop.windowBounds[world - 1][0][1]) {
                                    if (scrollOffset2 * map.tileWidth + enemy[i].x > backdrop.windowBounds[world - 1][0][0]) {
                                        enemy[i].x -= map.tileWidth;
                                    } else {
                                        enemy[i].x = backdrop.windowBounds[world - 1][0][0] - scrollOffset2 * map.tileWidth;
                                    }
                                } else if (scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.windowBounds[world - 1][1][0]
                                        && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                                        <= backdrop.windowBounds[world - 1][1][1]) {
                                    if (scrollOffset2 * map.tileWidth + enemy[i].x > backdrop.windowBounds[world - 1][1][0]) {
                                        enemy[i].x -= map.tileWidth;
                                    } else {
                                        enemy[i].x = backdrop.windowBounds[world - 1][1][0] - scrollOffset2 * map.tileWidth;
                                    }
                                }
                            } else {
                                enemy[i].x -= map.tileWidth;
                            }
                        } else {
                            enemy[i].x -= map.tileWidth;
                        }
                    } else {
                        enemy[i].x -= map.tileWidth;
                    }
                }
            } else {
                enemy[i].movingLeft = false;
                alignNpcRow(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("npc_x=" + (enemy[i].x));
        }
    }

    private void patrolRight(int i) {
        // Descending NPCs fall like blocked ones and never move right here.
        if ((map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight][enemy[i].x / map.tileWidth + enemy[i].width] != 0
                && map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight][enemy[i].x / map.tileWidth + enemy[i].width] != 5
                && map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight][enemy[i].x / map.tileWidth + enemy[i].width] != 7)
                || enemy[i].descending) {
            if (enemy[i].y < screenHeight) {
                enemy[i].y += map.tileHeight;
            }
        } else if (enemy[i].x + enemy[i].width * map.tileWidth < 240) {
            if (stage == 2 && world != 4) {
                if (scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.doorPositions[world - 1][0]
                        && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                        <= backdrop.doorPositions[world - 1][1]) {
                    if ((enemy[i].y - 40) / map.tileHeight < 10) {
                        if (canStepRight(scrollOffset2 + enemy[i].x / map.tileWidth, enemy[i].width,
                                backdrop.doorPositions[world - 1][1])) {
                            enemy[i].x += map.tileWidth;
                            return;
                        } else {
                            // Snaps the right edge onto the span's right bound instead of stepping
                            // past it.
                            enemy[i].x = backdrop.doorPositions[world - 1][1]
                                    - (scrollOffset2 + enemy[i].width) * map.tileWidth;
                        }
                    } else {
                        enemy[i].x += map.tileWidth;
                        return;
                    }
                } else {
                    enemy[i].x += map.tileWidth;
                    return;
                }
            } else if (stage == 3 && world != 4) {
                if ((scrollOffset2 * map.tileWidth + enemy[i].x < backdrop.windowBounds[world - 1][0][0]
                        || (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x > backdrop.windowBounds[world - 1][0][1])
                        && (scrollOffset2 * map.tileWidth + enemy[i].x < backdrop.windowBounds[world - 1][1][0]
                        || (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x > backdrop.windowBounds[world - 1][1][1])) {
                    enemy[i].x += map.tileWidth;
                    return;
                } else {
                    if ((enemy[i].y - 40) / map.tileHeight < 10) {
                        if (scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.windowBounds[world - 1][0][0]
                                && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                                <= backdrop.windowBounds[world - 1][0][1]) {
                            if (canStepRight(scrollOffset2 + enemy[i].x / map.tileWidth, enemy[i].width,
                                    backdrop.windowBounds[world - 1][0][1])) {
                                enemy[i].x += map.tileWidth;
                                return;
                            } else {
                                enemy[i].x = backdrop.windowBounds[world - 1][0][1]
                                        - (scrollOffset2 + enemy[i].width) * map.tileWidth;
                            }
                        } else if (scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.windowBounds[world - 1][1][0]
                                && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                                <= backdrop.windowBounds[world - 1][1][1]) {
                            if (canStepRight(scrollOffset2 + enemy[i].x / map.tileWidth, enemy[i].width,
                                    backdrop.windowBounds[world - 1][1][1] / map.tileWidth)) {
                                enemy[i].x += map.tileWidth;
                                return;
                            } else {
                                enemy[i].x = backdrop.windowBounds[world - 1][1][1]
                                        - (scrollOffset2 + enemy[i].width) * map.tileWidth;
                            }
                        }
                    } else {
                        enemy[i].x += map.tileWidth;
                        return;
                    }
                }
            } else {
                enemy[i].x += map.tileWidth;
                return;
            }
        }
    }

    private void patrolLeft(int i) {
        if (map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight][enemy[i].x / map.tileWidth - 1] != 0
                && map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight][enemy[i].x / map.tileWidth - 1] != 5
                && map.tiles[world - 1][stage - 1][(enemy[i].y - 40) / map.tileHeight][enemy[i].x / map.tileWidth - 1] != 7) {
            if (enemy[i].y < screenHeight) {
                enemy[i].y += map.tileHeight;
            }
            return;
        } else if (!enemy[i].descending && enemy[i].x > map.tileWidth) {
            if (stage == 2 && world != 4) {
                if (scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.doorPositions[world - 1][0]
                        && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                        <= backdrop.doorPositions[world - 1][1]) {
                    if ((enemy[i].y - 40) / map.tileHeight < 10) {
                        if (scrollOffset2 * map.tileWidth + enemy[i].x > backdrop.doorPositions[world - 1][0]) {
                            enemy[i].x -= map.tileWidth;
                            return;
                        } else {
                            enemy[i].x = backdrop.doorPositions[world - 1][0] - scrollOffset2 * map.tileWidth;
                        }
                    } else {
                        enemy[i].x -= map.tileWidth;
                        return;
                    }
                } else {
                    enemy[i].x -= map.tileWidth;
                    return;
                }
            } else if (stage == 3 && world != 4) {
                if ((scrollOffset2 * map.tileWidth + enemy[i].x < backdrop.windowBounds[world - 1][0][0]
                        || (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x > backdrop.windowBounds[world - 1][0][1])
                        && (scrollOffset2 * map.tileWidth + enemy[i].x < backdrop.windowBounds[world - 1][1][0]
                        || (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x > backdrop.windowBounds[world - 1][1][1])) {
                    enemy[i].x -= map.tileWidth;
                    return;
                } else {
                    if ((enemy[i].y - 40) / map.tileHeight < 10) {
                        if (scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.windowBounds[world - 1][0][0]
                                && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                                <= backdrop.windowBounds[world - 1][0][1]) {
                            if (scrollOffset2 * map.tileWidth + enemy[i].x > backdrop.windowBounds[world - 1][0][0]) {
                                enemy[i].x -= map.tileWidth;
                                return;
                            } else {
                                enemy[i].x = backdrop.windowBounds[world - 1][0][0] - scrollOffset2 * map.tileWidth;
                            }
                        } else if (scrollOffset2 * map.tileWidth + enemy[i].x >= backdrop.windowBounds[world - 1][1][0]
                                && (scrollOffset2 + enemy[i].width) * map.tileWidth + enemy[i].x
                                <= backdrop.windowBounds[world - 1][1][1]) {
                            if (scrollOffset2 * map.tileWidth + enemy[i].x > backdrop.windowBounds[world - 1][1][0]) {
                                enemy[i].x -= map.tileWidth;
                                return;
                            } else {
                                enemy[i].x = backdrop.windowBounds[world - 1][1][0] - scrollOffset2 * map.tileWidth;
                            }
                        }
                    } else {
                        enemy[i].x -= map.tileWidth;
                        return;
                    }
                }
            } else {
                enemy[i].x -= map.tileWidth;
                return;
            }
        }
    }

    // Moves the player right, or scrolls the stage once the player can go no further.
    private void advanceScroll(boolean moveOnly) {
        if (!autoRun) {
            direction = 0;
        }
        // The player spans columns playerCol to playerCol + ammo within a 20-column field. Nothing
        // happens once that end reaches 20. Scrolling happens only below it and only when moveOnly
        // is false.
        if (playerCol + ammo < 20) {
            if (animating) {
                // fireTarget[2] must be at least 2 to index moveSteps. Example: playerCol 17, ammo
                // 2, step 3 gives 22, then clamps to 20 - 2 = 18.
                playerCol += map.moveSteps[fireTarget[2] - 2][1] + ammo;
                if (playerCol + ammo >= 20) {
                    playerCol = 20 - ammo;
                }
                collectPickups(facing);
                return;
            }
            if (moveOnly) {
                playerCol++;
                collectPickups(facing);
                return;
            }
            scrollOffset2++;
            if (world == 4) {
                // scrollOffset3 cycles through 0..46, 47 positions, and only in world 4.
                if (scrollOffset3 < 46) {
                    scrollOffset3 = scrollOffset3 + 1;
                } else {
                    scrollOffset3 = 0;
                }
            }
            collectPickups(facing);
            scrollBackground();
            // New enemy waves start only on multiples of chaseSpeed scroll steps (15, 30, 45 by
            // default) while unlocked. Steps taken while locked are skipped, so a multiple passed
            // during the lock gives no wave.
            if (scrollOffset2 % chaseSpeed == 0 && !scrollLocked) {
                scrollLocked = true;
                if (enemyKind < 4) {
                    spawnTimer = 0;
                    // enemyOffset grows by the count of the kind just finished before enemyKind
                    // moves on. attackCharges then takes the new kind's count. enemyKind stays
                    // within 0..4, the bounds of enemyCounts.
                    enemyOffset += enemyCounts[enemyKind];
                    enemyKind++;
                    attackCharges = enemyCounts[enemyKind];
                } else {
                    // After kind 4 the sequence wraps to 0 without touching enemyOffset or
                    // attackCharges.
                    enemyKind = 0;
                }
                spawnWave(world, stage, enemyKind);
            }
        }
    }

    // Picks up items at the player's position; each one restores 5 health up to the maximum.
    private void collectPickups(byte side) {
        // Only the first attackTimer entries are checked; it must not exceed 10.
        for (int i = 0; i < attackTimer; i++) {
            // The column test shifts by facing. With side 0 the player's column must sit one past
            // the pickup (col 6 takes a pickup at col 5). With side 1 the player's right end must
            // equal it (col 3 with ammo 2 takes col 5). Rows stored in fuego count the 40 px
            // header as whole tiles: with tileHeight 8 the pickup row is playerRow + 5.
            if (fuego[i][2] != 0 && playerCol + side * ammo == fuego[i][1] + 1 - side
                    && playerRow + 40 / map.tileHeight == fuego[i][0]) {
                // Each pickup adds 5 health, capped at maxPower.
                if (health < maxPower) {
                    health += 5;
                    if (health > maxPower) {
                        health = maxPower;
                    }
                }
                // The pickup is used up even when health is already full.
                fuego[i][2] = 0;
            }
        }
    }

    private void moveLeft() {
        if (!autoRun) {
            direction = 8;
        }
        if (playerCol > 0) {
            if (animating) {
                playerCol -= map.moveSteps[fireTarget[2] - 2][1] + ammo;
                if (playerCol < 0) {
                    playerCol = 0;
                }
                collectPickups(facing);
                return;
            }
            playerCol--;
            collectPickups(facing);
            return;
        }
        // The wave lock is released only when the player is back at column 0 and attackCharges is
        // 0.
        if (attackCharges == 0) {
            scrollLocked = false;
            playerCol = 0;
        }
    }

    // Row an NPC climbs to: row 5 is the upper limit over a ladder area, row 10 elsewhere.
    private int clampStep(int row, int col, byte width) {
        if (stage != 1 && world != 4) {
            // Returning row unchanged means the NPC is already at or above the limit and does not
            // rise. Inside a door or window span the limit is row 5, elsewhere row 10. Otherwise
            // the row goes up by one.
            if (stage == 2
                    ? (scrollOffset2 + col >= backdrop.doorPositions[world - 1][0] / map.tileWidth
                            && scrollOffset2 + col + width <= backdrop.doorPositions[world - 1][1] / map.tileWidth
                            ? row <= 5 : row <= 10)
                    : (scrollOffset2 + col >= backdrop.windowBounds[world - 1][0][0] / map.tileWidth
                            && scrollOffset2 + col + width <= backdrop.windowBounds[world - 1][0][1] / map.tileWidth
                            || scrollOffset2 + col >= backdrop.windowBounds[world - 1][1][0] / map.tileWidth
                            && scrollOffset2 + col + width <= backdrop.windowBounds[world - 1][1][1] / map.tileWidth
                            ? row <= 5 : row <= 10)) {
                return row;
            }
        } else if (row <= 10) {
            row = 10;
            return row;
        }
        row--;
        return row;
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
            handleFirePress();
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
            // power must be above 5, so a bomb never leaves it below 1.
            if (power > 5 && !punching && !kicking && !hurt && !jumping) {
                power -= 5;
                bombActive = true;
            }
            return;
        }
        if (key == KEY_NUM1) {
            if (facingLeft) {
                punching = true;
            }
            return;
        }
        if (key == KEY_NUM3) {
            if (!facingLeft) {
                punching = true;
            }
            return;
        }
        if (key == KEY_STAR) {
            // In state 1 the star key is ignored; the menu toggles sound through arrowState 2.
            if (state != 1) {
                soundOn = !soundOn;
                System.out.println("temp_play_times=" + musicTrack);
                if (soundOn) {
                    sound.play(musicTrack);
                } else {
                    sound.stop();
                }
            }
            return;
        }
        if (key == KEY_POUND) {
            // Costs a third of maxPower, rounded down: 30 costs 10. Blocked during any other
            // attack, hurt or jump.
            if (power >= maxPower / 3 && !punching && !kicking && !hurt && !jumping && !bombActive && !attackHeld) {
                power -= maxPower / 3;
                attacking = true;
            }
            return;
        }
        // Only keys not matched above reach getGameAction, so a numeric key never triggers twice.
        int gameAction = getGameAction(key);
        if (gameAction == FIRE) {
            handleFirePress();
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
        // Releasing any key clears every held flag and the punch, even if other keys are still
        // down.
        downHeld = false;
        upHeld = false;
        leftHeld = false;
        rightHeld = false;
        attackHeld = false;
        punching = false;
        // Resets to the standing frame for the current facing: 5 when facing left, 0 when facing
        // right.
        playerFrame = facingLeft ? (byte) 5 : (byte) 0;
    }

    private void handleSoftLeft() {
        if (state == 0) {
            releaseImages();
            state = 1;
            if (soundOn) {
                sound.play(1);
            }
            return;
        }
        if (state == 1) {
            switch (arrowState) {
                case 0:
                    // Case 0 starts from world 1 stage 1. Case 1 keeps the current world and
                    // stage.
                    world = 1;
                    stage = 1;
                    resetGameState();
                    idleTimer = 5;
                    state = 9;
                    sound.release();
                    dirty = false;
                    unloadTitleAssets();
                    return;
                case 1:
                    resetGameState();
                    idleTimer = 5;
                    state = 9;
                    sound.release();
                    dirty = false;
                    unloadTitleAssets();
                    return;
                case 2:
                    soundOn = !soundOn;
                    if (soundOn) {
                        sound.play(1);
                    } else {
                        sound.stop();
                    }
                    updateMenuCursor();
                    return;
                case 3:
                    setSpeechText(strings.getText("explain.show"), defaultFont);
                    scrollOffset = 0;
                    state = 8;
                    return;
                case 4:
                    // Marks the menu as the state to return to if the exit prompt is cancelled.
                    returnB = 1;
                    state = 7;
                    return;
                default:
                    return;
            }
        }
        if (state == 8) {
            textBuffer = null;
            scrollOffset = 0;
            state = 1;
            return;
        }
        if (state == 7) {
            sound.release();
            GameMidlet.quit();
            return;
        }
        if (state == 8) {
            scrollOffset = 0;
            state = 1;
            return;
        }
        // Pausing is not possible during a boss fight.
        if (state == 2 && !bossFight) {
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
            // with dirty true, unlike the menu's dirty false.
            sound.release();
            sound.load("/sound/menu.mid");
            state = 9;
            dirty = true;
        }
    }

    private void handleSoftRight() {
        if (state == 1) {
            returnB = 1;
            state = 7;
            if (soundOn) {
                sound.stop();
            }
            return;
        }
        if (state == 8) {
            scrollOffset = 0;
            state = 1;
            return;
        }
        if (state == 7) {
            // go back to the screen the exit prompt was opened from
            if (returnB == 1) {
                // Returning to the menu restarts track 1 if sound is on.
                state = 1;
                if (soundOn) {
                    sound.play(1);
                }
            } else if (returnB == 2) {
                state = 5;
            } else if (returnB == 3) {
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
            dirty = true;
            return;
        }
        if (state == 5) {
            // Remembers state 5 or 4 in returnB so cancelling the prompt goes back there.
            returnB = 2;
            state = 7;
        } else if (state == 4) {
            returnB = 3;
            state = 7;
        }
    }
}
