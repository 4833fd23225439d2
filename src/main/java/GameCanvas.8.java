import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    byte state = -2;
    boolean dirty;
    int stage2 = 1;

    private int frameCount = 0;
    int sTimer = 0;
    public int screenWidth;
    public int screenHeight;
    public int screenOffset;
    public int counter = 0;

    boolean loaded = false;
    boolean gameOver2 = false;
    boolean hidden = false;
    boolean soundOn2 = false;
    boolean attackHeld = false;

    public byte flagB;
    boolean animating2;
    boolean facingLeft;
    public boolean bossFight;
    Font font = Font.getDefaultFont();
    PlayState playState;
    public byte bossPhase;
    public int scoreBonus;

    public Image backBuffer;

    //game
    public byte world = 1;
    public byte stage = 1;

    TileMap map = new TileMap();
    HouseImages backdrop = new HouseImages();

    public byte animFrame = 0;
    public byte slot = 0;
    public int cursorX;
    public int cursorY;

    // sound and images
    public boolean soundOn;
    SoundPlayer sound = new SoundPlayer();
    public byte musicTrack;
    public boolean bossAlive;
    public boolean bossEnraged;
    public boolean blink2;
    public Image gameOverImage;
    public boolean blinkOn = false;

    public byte maxBlocks = 10; // number of blocks

    public byte bounceCount;
    public byte lastDirection;

    public Enemy npc[] = new Enemy[8];
    public byte enemyHealth[] = new byte[8];
    public byte enemyDirs[] = new byte[8];
    public byte enemyTimers[] = new byte[8];
    public byte bonusState = 1;
    public byte pushState = 1;
    public byte blink[] = new byte[8];
    public byte enemyKind;
    public byte chaseMode;
    public byte enemyCounts[] = new byte[5];
    public byte attackCharges;
    public byte attackTimer;
    public int drops[][] = new int[10][3];

    public boolean animating;
    public boolean bombActive;
    public byte attackMode = 0;
    public boolean autoRun = false;
    public boolean eventPending = false;
    public byte direction;
    public boolean attacking;
    public boolean airborne;
    public int heatLevel;
    public int coinCount;
    public int cameraY;

    public byte[] fireTarget = new byte[4];

    public int scrollOffset2;

    public boolean enemyAlert;
    public int playerCol;
    public int playerRow;

    public byte ammo;
    public byte chargeFrame;

    private void drawSlot(Graphics g, int p_index) {
        // The clip is half the cat image wide, and slot picks the half: 0 shows the left half, 1
        // shows the right. For example, with a 48 px image, slot 1 shifts the drawing 24 px left.
        g.setClip(p_index + 5, 118 - backdrop.cat.getHeight() + 5, backdrop.cat.getWidth() / 2, backdrop.cat.getHeight());
        g.drawImage(backdrop.cat, (p_index + 5) - slot * backdrop.cat.getWidth() / 2, 118 - backdrop.cat.getHeight() + 5, 0);
        // Restores the play-area clip, which starts at y 40.
        g.setClip(0, 40, screenWidth, 78 + (backdrop.footpathImage).getHeight());
    }

    /*
     *Function to stop every active npc
     */
    private void freezeNpcs() {
        // Only npcs outside states 5 and 7 that are neither invulnerable nor disabled are set to
        // state 4.
        for (int i = 0; i < enemyCounts[enemyKind]; i++) {
            if (npc[i].state != 7 && npc[i].state != 5 && npc[i].invulnerable == false && npc[i].disabled == false) {
                npc[i].state = 4;
            }
        }
    }

    /*
     *Function checks whether a block or an npc stands next to the player;
     *touched npcs are stopped and touched blocks are marked
     */
    private boolean handleObstacle() {
        if (bombActive == false) {
            if (facingLeft == false) {
                // Tiles 11 to 14 are blocks; any other tile goes to the npc check.
                if (map.tiles[world - 1][stage - 1][playerRow][playerCol + ammo] > 14 || map.tiles[world - 1][stage - 1][playerRow][playerCol + ammo] < 11) {
                    byte statNoPass = 0;
                    for (int i = 0; i < enemyCounts[enemyKind]; i++) {
                        // 40 is the pixel top of the tile rows. An npc blocks only when it is on
                        // the player's row and starts between the player's column and the column
                        // just past the player's ammo-wide span.
                        if (npc[i].y == (40 + playerRow * map.tileHeight) && npc[i].x <= (playerCol + ammo) * map.tileWidth && playerCol <= npc[i].x / map.tileWidth && npc[i].state != 7 && npc[i].state != 5 && npc[i].invulnerable == false && npc[i].disabled == false) {
                            npc[i].state = 4;
                            statNoPass++;
                        }
                    }
                    if (statNoPass > 0) {
                        return true;
                    }
                } else {
                    if (world > 1) {
                        for (int i = 0; i < maxBlocks; i++) {
                            // blocks has no entry for world 1, hence world - 2 and the world > 1
                            // guard. [0] is the row and [1] a scrolled column, hence minus
                            // scrollOffset2. The flag at [3] goes from 0 to 1 and is never cleared
                            // here.
                            if (map.blocks[world - 2][stage - 1][i][0] == playerRow && map.blocks[world - 2][stage - 1][i][1] - scrollOffset2 == playerCol + ammo) {
                                if (map.blocks[world - 2][stage - 1][i][3] == 0) {
                                    map.blocks[world - 2][stage - 1][i][3] = 1;
                                }

                                return true;
                            }
                        }
                    }
                }
            } else if (facingLeft) {
                if (playerCol - 1 >= 0) {
                    if (map.tiles[world - 1][stage - 1][playerRow][playerCol - 1] > 14 || map.tiles[world - 1][stage - 1][playerRow][playerCol - 1] < 11) {
                        byte statNoPass = 0;
                        for (int i = 0; i < enemyCounts[enemyKind]; i++) {
                            if (npc[i].y == (40 + playerRow * map.tileHeight) && npc[i].x + npc[i].width * map.tileWidth >= playerCol * map.tileWidth && playerCol >= npc[i].x / map.tileWidth && npc[i].state != 7 && npc[i].state != 5 && npc[i].invulnerable == false && npc[i].disabled == false) {
                                npc[i].state = 4;
                                statNoPass++;
                            }
                        }
                        if (statNoPass > 0) {
                            return true;
                        }
                    } else if (world > 1) {
                        for (int i = 0; i < maxBlocks; i++) {
                            // Seen from the left, a block's far column is its start + 3. Entries
                            // with row 0 are skipped in this direction.
                            if (map.blocks[world - 2][stage - 1][i][0] != 0 && map.blocks[world - 2][stage - 1][i][0] == playerRow && map.blocks[world - 2][stage - 1][i][1] + 3 - scrollOffset2 == playerCol - 1) {
                                if (map.blocks[world - 2][stage - 1][i][3] == 0) {
                                    map.blocks[world - 2][stage - 1][i][3] = 1;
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
        for (byte i = 0; i < enemyCounts[enemyKind]; i++) {
            // Removed or disabled npcs are not updated, and no npc is updated during a boss fight.
            if (npc[i].removed == true || npc[i].disabled == true) {
                //--- no action
            } else if (bossFight) {
                //-- no action
            } else {
                if (npc[i].invulnerable) {
                    // frameCount is shared by all npcs. With two invulnerable npcs it advances
                    // twice per update, so each loses invulnerability sooner, and both share one
                    // blinkOn.
                    frameCount++;
                    if (frameCount % 30 == 0) {
                        npc[i].invulnerable = false;
                        frameCount = 0;
                        blinkOn = false;
                    } else if (frameCount % 2 == 0) {
                        blinkOn = !blinkOn;
                    }
                }
                toggleNpc(i);
                if (npc[i].state == 1 || npc[i].state == 6) {
                    if (npc[i].state == 1) {
                        // All npc timing comes from moduli of stage2. Resetting stage2 to 1 on a
                        // tile 7 event restarts these rhythms.
                        if (stage2 % 10 == 0) {
                            npc[i].state = 2;
                        }
                    } else {
                        if (stage2 % 3 == 0) {
                            // State 6 waits stageTable[type][6] steps, one every third tick,
                            // before attacking.
                            if (npc[i].waitFrame < stageTable[npc[i].type][6]) {
                                npc[i].waitFrame++;
                            } else {
                                npc[i].state = 3;
                                npc[i].waitFrame = 0;
                            }
                        }
                    }
                } else if (npc[i].state == 2) { // npc in moving state
                    // speed must stay below 4 here and below 5 for the attack step, or the modulus
                    // is zero and throws ArithmeticException. Speed 0 animates every 4th tick;
                    // speed 3 animates every tick.
                    if (stage2 % (4 - npc[i].speed) == 0) {
                        advanceNpcState(i); // cycle the animation frame
                    }
                    if (stage2 % (5 - npc[i].speed) == 0) {
                        updateNpcAttack(i);
                    }
                }    // state 3: run the attack animation, then cycle back
                else if (npc[i].state == 3) {
                    if (stage2 % 3 == 0) {

                        if (npc[i].type == 0 || npc[i].type == 2 || npc[i].type == 4 || npc[i].type == 7) {
                            // Types 0, 2, 4 and 7 toggle enemyTimers between 0 and 1 on each
                            // attack step; any other value becomes 0.
                            enemyTimers[i] = (byte) (enemyTimers[i] == 0 ? 1 : 0);
                        }
                        // The attack lasts stageTable[type][7] frames. Type 3 fires on every frame
                        // after the first.
                        if (npc[i].attackFrame < stageTable[npc[i].type][7] - 1) {
                            npc[i].attackFrame++;
                            if (npc[i].attackFrame > 0 && npc[i].type == 3) {
                                if (npc[i].facingRight) {
                                    fireRight(i);
                                } else {
                                    fireLeft(i);
                                }
                            }

                        } else {
                            npc[i].attackFrame = 0;

                            // Types 5 and 6 alternate. Type 5 becomes 6 after every second
                            // finished attack, and type 6 becomes 5 after every fourth.
                            // bounceCount and lastDirection are shared by all npcs.
                            if (npc[i].type == 5) {
                                bounceCount++;
                                if (bounceCount % 2 == 0) {
                                    npc[i].type = 6;
                                }
                            } else if (npc[i].type == 6) {
                                lastDirection++;
                                if (lastDirection % 4 == 0) {
                                    npc[i].type = 5;
                                }
                            }
                            //-- cycle back to state 2
                            npc[i].state = 2;


                        }
                    }

                }
                else if (npc[i].state == 7) {
                    if (stage2 % 2 == 0) {
                        if (npc[i].type == 3) {
                            if (npc[i].facingRight) {
                                if (bonusState == 1) {
                                    bonusState = 2;
                                }
                            } else if (bonusState == 1) {
                                bonusState = 0;
                            }
                        } else if (npc[i].type == 5 || npc[i].type == 6) {
                            if (npc[i].facingRight) {
                                // pushState stays within 0 to 3. bonusState leaves 1 only once per
                                // effect.
                                if (pushState < 3) {
                                    pushState++;
                                }
                            } else if (pushState > 0) {
                                pushState--;
                            }
                        }
                    }

                    if (stage2 % 20 == 0) // effect breaks after some moves
                    {
                        // Types 5 and 6 get pushState 1 or 2 by facing, the same values toggleNpc
                        // sets on turning.
                        npc[i].state = 1;
                        bonusState = 1;
                        if (npc[i].type == 5 || npc[i].type == 6) {
                            if (npc[i].facingRight) {
                                pushState = 1;
                            } else {
                                pushState = 2;
                            }
                        }
                    }
                } // state 5: blink, then remove
                else if (npc[i].state == 5) {
                    // blink[i] rises by one every second tick. After five counts removeNpc marks
                    // the npc removed, so this loop skips it from then on.
                    if (blink[i] < 5) {
                        if (stage2 % 2 == 0) {
                            blink[i]++;
                        }
                    } else // blinking done, the npc is removed
                    {
                        bonusState = 1;
                        removeNpc(i);
                    }//terminate the npc for ever

                }
            }
        }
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
            npc[npcNo].removed = true;
            if (attackCharges > 0) {
                attackCharges--;
                // Rewards are paid only while attackCharges is above zero. cameraY is capped at
                // 99999 and coinCount at heatLevel.
                cameraY += (5 * npc[npcNo].reward);

                if (cameraY >= 99999) {
                    cameraY = 99999;
                }

                coinCount += npc[npcNo].reward;
                if (coinCount > heatLevel) {
                    coinCount = heatLevel;
                }

                //--| record a drop where the npc was removed
                if (npc[npcNo].type == 3) {
                    // attackTimer is incremented first, so the first drop goes in row 0 of the 10
                    // rows. Each drop holds the tile row, the tile column + 2, and a flag.
                    attackTimer++;
                    drops[attackTimer - 1][0] = npc[npcNo].y / map.tileHeight; // rows
                    drops[attackTimer - 1][1] = npc[npcNo].x / map.tileWidth + 2;
                    drops[attackTimer - 1][2] = 1; // flag; 0,1
                }

                if (attackCharges == 0) {
                    // enemyCounts has five entries, so enemyKind 4 is the last kind. Clearing it
                    // plays the completion tune, then starts the boss fight on stage 3 or saves
                    // and sets state 3 otherwise.
                    if (enemyKind < 4) {
                        enemyAlert = false;
                    } else //-- complete game and end.
                    {
                        sound.release();
                        sound.load("/sound/complete.mid");
                        musicTrack = 1;
                        if (soundOn) {
                            sound.play(1);
                        }
                        enemyKind = 0;
                        if (stage == 3) {
                            bossFight = true;
                            bossAlive = false;
                            bossEnraged = false;
                            bossPhase = 2;
                        } else {
                            saveProgress();
                            state = 3;
                        }
                        resetInput();
                    }

                    // Loaded once, on first need. A failed load leaves it null, so the next clear
                    // tries again.
                    if (gameOverImage == null) {
                        try {
                            gameOverImage = Image.createImage("/img/GO.png");
                        } catch (Exception e) {
                        }
                    }
                    blink2 = true;
                    if (chaseMode < 4) {
                        chaseMode++;
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
            System.out.println("remove npc err");
        }
    }

    private void advanceNpcState(byte npcNo) {
        switch (npc[npcNo].state) {
            case 1: {
                if (enemyDirs[npcNo] == 0) {
                    enemyDirs[npcNo] = 1;
                } else {
                    enemyDirs[npcNo] = 0;
                }

                break;
            }
            case 2: {
                if (npc[npcNo].facingRight) {
                    // enemyHealth cycles 0 to 3, forward when facing right and backward otherwise.
                    // A 4 set by toggleNpc wraps to 0 on the next forward step.
                    if (enemyHealth[npcNo] < 3) {
                        enemyHealth[npcNo]++;
                    } else {
                        enemyHealth[npcNo] = 0;
                    }
                } else {
                    if (enemyHealth[npcNo] > 0) {
                        enemyHealth[npcNo]--;
                    } else {
                        enemyHealth[npcNo] = 3;
                    }
                }
                break;
            }
            case 3: {
                // enemyTimers toggles within its pair, 0 and 1 or 2 and 3. toggleNpc picks the
                // pair when the npc turns.
                if (enemyTimers[npcNo] < 2) {
                    enemyTimers[npcNo] = enemyTimers[npcNo] == 0 ? (byte) 1 : 0;
                } else {
                    enemyTimers[npcNo] = enemyTimers[npcNo] == 3 ? (byte) 2 : 3;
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
        if (animating == false && (animating2 || attacking || bombActive || autoRun)) {

            if (animating2 && bombActive == false && airborne == false) {
                if (facingLeft) {
                    // chargeFrame cycles 0 to 5. Facing left it counts down with 0 wrapping to 5;
                    // otherwise it counts up with 5 wrapping to 0.
                    chargeFrame = chargeFrame <= 0 ? (byte) 5 : --chargeFrame;
                } else {
                    chargeFrame = chargeFrame > 4 ? 0 : ++chargeFrame;
                }
            }

            //---check the tile in front of the player
            if (attacking) {
                // With direction 1 the probed column is playerCol + ammo + 1; with direction 0 it
                // is playerCol - 1. Only tiles 2 and 6 are targets, and tileSpans is indexed by
                // tile value minus 2.
                if (map.tiles[world - 1][stage - 1][playerRow][playerCol + direction * (ammo + 2) - 1] == 2 || map.tiles[world - 1][stage - 1][playerRow][playerCol + direction * (ammo + 2) - 1] == 6) {

                    fireTarget[0] = (byte) (playerRow);
                    // fireTarget[1] is the target's first column. Facing right (direction 1) it is
                    // the column just past the player's span. Facing left (direction 0) the span
                    // from tileSpans is subtracted. For example, playerCol 6, ammo 2, direction 0
                    // and span 3 give 6 - 1 - 3 = 2.
                    fireTarget[1] = (byte) (playerCol + direction * ammo + 2 * direction - 1 + (direction - 1) * map.tileSpans[map.tiles[world - 1][stage - 1][playerRow][playerCol + direction * ammo + 2 * direction - 1] - 2][1]);
                    fireTarget[2] = map.tiles[world - 1][stage - 1][playerRow][playerCol + direction * ammo + 2 * direction - 1];
                    fireTarget[3] = map.tileSpans[map.tiles[world - 1][stage - 1][playerRow][playerCol + direction * ammo + 2 * direction - 1] - 2][1];

                    // The landing column lies ammo tiles beyond the far side of the target:
                    // fireTarget[1] + span + ammo facing right, fireTarget[1] - ammo facing left.
                    // The range test against 0 and 20 comes before the tile reads, so those reads
                    // only see in-range columns. The landing tile must be 0, 5 or 7.
                    if ((fireTarget[1] + direction * fireTarget[3] + (2 * direction - 1) * ammo >= 0) && (fireTarget[1] + direction * fireTarget[3] + (2 * direction - 1) * ammo <= 20 && (map.tiles[world - 1][stage - 1][playerRow][(fireTarget[1] + direction * fireTarget[3] + (2 * direction - 1) * ammo)] == 0 || map.tiles[world - 1][stage - 1][playerRow][(fireTarget[1] + direction * fireTarget[3] + (2 * direction - 1) * ammo)] == 5 || map.tiles[world - 1][stage - 1][playerRow][(fireTarget[1] + direction * fireTarget[3] + (2 * direction - 1) * ammo)] == 7))) {
                        // animating is set when i reaches ammo, so any ammo of zero or more sets
                        // it.
                        for (byte i = 0; i < ammo + 1; i++) {
                            if (i == ammo) {
                                animating = true;
                            }
                        }
                    }
                }
            } else if (soundOn2 == false && (bombActive == false || attackMode != 2) && (facingLeft == false || autoRun == false)) {
                if (attackHeld || (bombActive && attackMode == 1) || (facingLeft == false && autoRun)) {
                    try {
                        // A left step needs a tile of 0, 5 or 7 and no pending event. playerCol -
                        // 1 >= 0 is tested first so the index stays in range.
                        if (playerCol - 1 >= 0 && (map.tiles[world - 1][stage - 1][playerRow][playerCol - 1] == 0 || map.tiles[world - 1][stage - 1][playerRow][playerCol - 1] == 5 || map.tiles[world - 1][stage - 1][playerRow][playerCol - 1] == 7) && eventPending == false) {
                            if (stage == 2) {
                                if (world != 4) {
                                    // Door bounds are pixels divided by tileWidth. On stage 2 the
                                    // player may only move within the door span and above row 10.
                                    // At or left of the door start, scrollOffset2 is clamped so
                                    // the player's world column equals the door start.
                                    if ((scrollOffset2 + playerCol < backdrop.doorPositions[world - 1][0] / map.tileWidth || scrollOffset2 + playerCol + ammo > backdrop.doorPositions[world - 1][1] / map.tileWidth)) {
                                        stopPlayer();
                                    } else if (playerRow >= 10) {
                                        stopPlayer();
                                    } else if (scrollOffset2 + playerCol <= backdrop.doorPositions[world - 1][0] / map.tileWidth) {
                                        scrollOffset2 = backdrop.doorPositions[world - 1][0] / map.tileWidth - playerCol;
                                    } else {
                                        stopPlayer();
                                    }
                                } else {
                                    stopPlayer();
                                }
                            } else if (stage == 3) {
                                if (world != 4) {
                                    // Stage 3 has two window spans per world, and the same rules
                                    // apply to whichever span holds the player.
                                    if ((scrollOffset2 + playerCol < backdrop.windowBounds[world - 1][0][0] / map.tileWidth || scrollOffset2 + playerCol + ammo > backdrop.windowBounds[world - 1][0][1] / map.tileWidth) && (scrollOffset2 + playerCol < backdrop.windowBounds[world - 1][1][0] / map.tileWidth || scrollOffset2 + playerCol + ammo > backdrop.windowBounds[world - 1][1][1] / map.tileWidth)) {
                                        stopPlayer();
                                    } else if (playerRow >= 10) {
                                        stopPlayer();
                                    } else if (scrollOffset2 + playerCol >= backdrop.windowBounds[world - 1][0][0] / map.tileWidth && scrollOffset2 + playerCol + ammo <= backdrop.windowBounds[world - 1][0][1] / map.tileWidth) {
                                        if (scrollOffset2 + playerCol <= backdrop.windowBounds[world - 1][0][0] / map.tileWidth) {
                                            scrollOffset2 = backdrop.windowBounds[world - 1][0][0] / map.tileWidth - playerCol;
                                        } else {
                                            stopPlayer();
                                        }

                                    } else if (scrollOffset2 + playerCol >= backdrop.windowBounds[world - 1][1][0] / map.tileWidth && scrollOffset2 + playerCol + ammo < backdrop.windowBounds[world - 1][1][1] / map.tileWidth) {
                                        if (scrollOffset2 + playerCol <= backdrop.windowBounds[world - 1][1][1] / map.tileWidth) {
                                            scrollOffset2 = backdrop.windowBounds[world - 1][1][0] / map.tileWidth - playerCol;
                                        } else {
                                            stopPlayer();
                                        }
                                    }
                                } else {
                                    stopPlayer();
                                }
                            } else {
                                stopPlayer();
                            }
                            // Landing on tile 7 raises eventPending and restarts stage2 at 1.
                            if (map.tiles[world - 1][stage - 1][playerRow][playerCol] == 7) {
                                eventPending = true;
                                stage2 = 1;
                            }
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }

                } else if (gameOver2) {
                    if (playerRow - 1 >= 0) {
                        for (int i = 0; i < ammo; i++) {
                            // Moving up needs every one of the ammo tiles in the row above to
                            // pass. The step happens only when the last one does.
                            if (map.tiles[world - 1][stage - 1][playerRow - 1][playerCol + i] == 0 || map.tiles[world - 1][stage - 1][playerRow - 1][playerCol + i] == 5 || map.tiles[world - 1][stage - 1][playerRow - 1][playerCol + i] == 7 || eventPending == true) {
                                if (i == ammo - 1) {
                                    playerRow = clampStep(playerRow, playerCol, ammo);
                                }
                            } else {
                                break;
                            }
                        }
                        if (map.tiles[world - 1][stage - 1][playerRow][playerCol] == 7) {
                            eventPending = true;
                            stage2 = 1;
                        }
                    }
                } else if (hidden == true && playerRow < 19) {
                    // playerRow < 19 keeps the row below at most 19.
                    for (int i = 0; i < ammo; i++) {
                        if (map.tiles[world - 1][stage - 1][playerRow + 1][playerCol + i] == 0 || map.tiles[world - 1][stage - 1][playerRow + 1][playerCol + i] == 5 || map.tiles[world - 1][stage - 1][playerRow + 1][playerCol + i] == 7 || eventPending == true) {
                            if (i == ammo - 1) {
                                playerRow++;
                            }
                        } else {
                            break;
                        }
                    }
                    if (map.tiles[world - 1][stage - 1][playerRow][playerCol] == 7) {
                        eventPending = true;
                        stage2 = 1;
                    }
                }
            } else if ((map.tiles[world - 1][stage - 1][playerRow][playerCol + ammo] == 0 || map.tiles[world - 1][stage - 1][playerRow][playerCol + ammo] == 5 || map.tiles[world - 1][stage - 1][playerRow][playerCol + ammo] == 7) && eventPending == false) {
                if (stage == 2) {
                    if (world != 4) {
                        if ((scrollOffset2 + playerCol < backdrop.doorPositions[world - 1][0] / map.tileWidth || scrollOffset2 + playerCol + ammo > backdrop.doorPositions[world - 1][1] / map.tileWidth)) {
                            advanceScroll(enemyAlert);
                        } else if (playerRow >= 10) {
                            advanceScroll(enemyAlert);
                        } else if (isInsideBound(scrollOffset2 + playerCol, ammo, backdrop.doorPositions[world - 1][1])) {
                            advanceScroll(enemyAlert);
                        } else {
                            // This keeps the player's right edge on the door end. For example, a
                            // door end of 160 px with tileWidth 8 is column 20; playerCol 5 and
                            // ammo 2 give scrollOffset2 13, and 13 + 5 + 2 = 20.
                            scrollOffset2 = backdrop.doorPositions[world - 1][1] / map.tileWidth - playerCol - ammo;
                        }
                    } else {
                        advanceScroll(enemyAlert);
                    }

                } else if (stage == 3) {
                    if (world != 4) {
                        if ((scrollOffset2 + playerCol < backdrop.windowBounds[world - 1][0][0] / map.tileWidth || scrollOffset2 + playerCol + ammo > backdrop.windowBounds[world - 1][0][1] / map.tileWidth) && (scrollOffset2 + playerCol < backdrop.windowBounds[world - 1][1][0] / map.tileWidth || scrollOffset2 + playerCol + ammo > backdrop.windowBounds[world - 1][1][1] / map.tileWidth)) {
                            advanceScroll(enemyAlert);
                        } else if (playerRow >= 10) {
                            advanceScroll(enemyAlert);
                        } else if (scrollOffset2 + playerCol >= backdrop.windowBounds[world - 1][0][0] / map.tileWidth && scrollOffset2 + playerCol + ammo <= backdrop.windowBounds[world - 1][0][1] / map.tileWidth) {
                            if (isInsideBound(scrollOffset2 + playerCol, ammo, backdrop.windowBounds[world - 1][0][1])) {
                                advanceScroll(enemyAlert);
                            } else {
                                scrollOffset2 = backdrop.windowBounds[world - 1][0][1] / map.tileWidth - playerCol - ammo;
                            }
                        } else if (scrollOffset2 + playerCol >= backdrop.windowBounds[world - 1][1][0] / map.tileWidth && scrollOffset2 + playerCol + ammo < backdrop.windowBounds[world - 1][1][1] / map.tileWidth) {
                            if (isInsideBound(scrollOffset2 + playerCol, ammo, backdrop.windowBounds[world - 1][1][1] / map.tileWidth)) {
                                advanceScroll(enemyAlert);
                            } else {
                                scrollOffset2 = backdrop.windowBounds[world - 1][1][1] / map.tileWidth - playerCol - ammo;
                            }
                        }
                    } else {
                        advanceScroll(enemyAlert);
                    }

                } else {
                    advanceScroll(enemyAlert);
                }
                if (map.tiles[world - 1][stage - 1][playerRow][playerCol] == 7) {
                    eventPending = true;
                    stage2 = 1;
                }
            }
        }
    }

    /*
     * Function : checks whether position plus length ends before the bound (given in pixels)
     * param: position in tiles, length in tiles, bound in pixels
     * return : boolean
     */
    private boolean isInsideBound(int positon, int length, int maxbound) {
        // Strictly less than. For example, position 10, length 3, bound 112 and tileWidth 8 give
        // 13 < 14, which is true.
        if ((positon + length < maxbound / map.tileWidth)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     *Function turns the npc around once it has passed the player or reached the edge
     */
    private void toggleNpc(int i) {
        if (npc[i].facingRight) {
            if (npc[i].state != 4 && npc[i].state != 5 && npc[i].state != 3)
            {
                // A right-facing npc turns when its right edge is at or left of the player's left
                // edge, or its x is 0. States 3, 4 and 5 keep it from turning.
                if (npc[i].x + npc[i].width * map.tileWidth <= playerCol * map.tileWidth || npc[i].x == 0) {
                    npc[i].facingRight = false;
                    if (npc[i].type == 5 || npc[i].type == 6) {
                        pushState = 2;
                    }
                    // Turning resets the three frame arrays to 0. Turning back sets enemyHealth 4
                    // and enemyTimers 2.
                    enemyDirs[i] = 0;
                    enemyHealth[i] = 0;
                    enemyTimers[i] = 0;
                }
            }
        } else if (npc[i].state != 4 && npc[i].state != 5) {
            // A left-facing npc turns once its left edge reaches the pixel just past the player's
            // span, or its right edge reaches column 20. State 3 does not stop this turn.
            if (npc[i].x >= (playerCol + ammo) * map.tileWidth || npc[i].x / map.tileWidth + npc[i].width == 20) {
                npc[i].facingRight = true;
                if (npc[i].type == 5 || npc[i].type == 6) {
                    pushState = 1;
                }
                enemyHealth[i] = 4;
                enemyTimers[i] = 2;
            }
        }
    }
}
