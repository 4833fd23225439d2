import com.zalranor.bj.midp.util.TextBox;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public int screenWidth;
    public int screenHeight;
    public int scrollY;
    public int scrollX = 0;
    public boolean gameOver = false;
    boolean loaded = false;
    boolean hidden = false;
    boolean soundOn2 = false;
    boolean attackHeld = false;
    public byte animPhase;
    public byte flagB;
    public long startTime;
    public long lastFrameTime;
    public long currentTime;
    boolean animating2;
    boolean facingLeft;
    byte state = -2;
    boolean dirty;
    public boolean bossFight;
    /**
     * Uses MIDP Font constants: system face, plain style, and large size (16) here, small size (8)
     * on the next line.
     */
    Font bigFont = Font.getFont(0, 0, 16);
    Font smallFont = Font.getFont(0, 0, 8);
    Font defaultFont = Font.getDefaultFont();
    Dialogue strings;
    public byte bossPhase;
    /**
     * Starts at 1, not 0, because with 0 the state -2 check (frameCount % 40 == 0) would pass on
     * the very first tick.
     */
    int frameCount = 1;
    public int scoreBonus;
    public Image mainImage;
    public byte world = 1;
    public byte stage = 1;
    TileMap map = new TileMap();
    HouseImages backdrop = new HouseImages();
    public byte animFrame = 0;
    public byte blinkState = 0;
    public byte blinkA = 0;
    public byte blinkB = 0;
    public byte blinkFlag = 0;
    public byte blinkResult = 0;
    public boolean bossDefeated = false;
    public byte bobX = 0;
    public byte slot = 0;
    public byte bobCounter = 0;
    public byte animIndex = 0;
    public boolean bobUp;
    public Image musicIcon;
    public Image menuImage;
    public int labelY;
    public boolean menuOpen;
    public byte initStep = 0;
    public boolean firstRun = true;
    public byte buttonPad;
    public boolean soundOn;
    SoundPlayer sound = new SoundPlayer();
    public byte musicTrack;
    public Image bronzeImage;
    public boolean bossAlive;
    public boolean bossEnraged;
    StringBuffer textBuffer;
    TextBox messageBox;
    public int backdropHeight;
    public int[] blockOffsets = new int[10];
    public boolean blink2;
    public byte blinkTick;
    int stepCount = 0;
    public Image[] rainImages = new Image[2];
    public byte bossPhase2;
    int counter = 0;
    public Image[] npcMoveImages = new Image[8];
    public Image[] npcStopImages = new Image[8];
    public Image[] npcFightImages = new Image[8];
    public Image[] hurtImages = new Image[8];
    public Image[] bossFireImages = new Image[4];
    public Image[] buttonFrames = new Image[2];
    public Image[] crownImages = new Image[3];
    public Enemy[] enemies = new Enemy[8];
    public byte enemyOffset;
    public byte attackCharges;
    public byte attackTimer;
    public int[][] drops = new int[10][3];
    public byte barOffset;
    public boolean cooldownDone;
    public boolean busy;
    public int flickerCount;
    public boolean arrowActive;
    public boolean inRange;
    public boolean animating;
    public boolean bombActive;
    public byte attackMode = 0;
    public boolean alertShown = false;
    public boolean autoRun = false;
    public boolean eventPending = false;
    public boolean blinkVisible = false;
    public boolean barActive;
    public boolean airborne;
    public boolean crouching;
    public boolean climbing;
    public byte idleTimer = 5;
    public int heatLevel;
    public int ammoCount;
    public byte dodgeProgress;
    public byte comboHits;
    public int deathTimer = 0;
    public boolean flashToggle;
    public int scrollOffset2;
    public boolean enemyAlert;
    public int playerCol;
    public int playerRow;
    public byte ammo;
    public byte bobPhase;
    public byte arrowFrame;
    public byte bonusStage;
    public byte attackDelay;

    /**
     * Failures are ignored, which leaves the image null.
     */
    private void loadMusicIcons() {
        try {
            this.musicIcon = Image.createImage("/img/music.png");
            this.menuImage = Image.createImage("/img/ON_OFF.png");
        } catch (Exception e) {
        }
    }

    private void advanceAnimation() {
        // On every second tick, animFrame cycles 0, 1, 2 and the blink group toggles together.
        // bobX ping-pongs between 0 and 8 with bossDefeated as its direction, holding one tick at
        // each end, so a full swing takes 18 even ticks (36 ticks).
        if(frameCount % 2 == 0) {
            // bossPhase2 alternates only in world 2.
            if(world == 2) {
                bossPhase2 = (byte)(bossPhase2 == 0 ? 1 : 0);
            }

            animFrame = (byte)(animFrame < 2 ? animFrame + 1 : 0);

            if(blinkState == 0) {
                blinkState = 1;
                blinkA = 1;
                blinkB = 1;
                blinkResult = 1;
            } else {
                blinkState = 0;
                blinkA = 0;
                blinkB = 0;
                blinkResult = 0;
            }
            if(bossDefeated) {
                if(bobX > 0) {
                    --bobX;
                } else {
                    bossDefeated = false;
                }
            } else if(bobX < 8) {
                ++bobX;
            } else {
                bossDefeated = true;
            }
        }
        if(frameCount % 30 == 0) {
            slot = (byte)(slot == 0 ? 1 : 0);
        }
        // On every third tick, animIndex cycles 0..3 and bobCounter ping-pongs 0..2, with bobUp as
        // its direction.
        if(frameCount % 3 == 0) {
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
        if(frameCount % 20 == 0) {
            blinkFlag = (byte)(blinkFlag == 0 ? 1 : 0);
        }
    }

    /**
     * Game loop: each pass is one tick and sleeps 50 ms before repainting, so a check on
     * frameCount % N fires at most once every N*50 ms. The state value picks the screen: -2 and -1
     * are startup waits, 0 and 1 are menu animations, 9 loads a stage or returns to the title
     * depending on dirty, 2 is play, and 3 and 5 are slide transitions. The loop ends when loaded
     * is cleared. Any exception also ends the thread, after printing the state.
     */
    public final void run() {
        try {
            while(true) {
                if(!this.loaded) {
                    return;
                }
                if(this.state == -2) {
                    // frameCount counts 1..40 here, so the first wait lasts 40 ticks, about 2 s of
                    // sleep. Resetting to 0 makes the next state start from 1 after the increment
                    // at the end of the loop.
                    if(this.frameCount % 40 == 0) {
                        this.state = -1;
                        this.frameCount = 0;
                    }
                } else if(this.state == -1) {
                    // firstRun limits progress and title loading to the first tick of state -1,
                    // even though this branch runs on every tick for 20 ticks.
                    if(this.firstRun) {
                        this.loadProgress();
                        this.loadTitleAssets();
                        this.initStep = 1;
                        this.firstRun = false;
                    }
                    if(this.frameCount % 20 == 0) {
                        this.state = 0;
                        this.loadMusicIcons();
                    }
                } else if(this.state == 0) {
                    if(this.frameCount % 2 == 0) {
                        if(this.menuOpen) {
                            // labelY bounces between 86 and 92, one pixel every second tick.
                            // menuOpen serves only as the direction flag.
                            if(this.labelY > 86) {
                                --this.labelY;
                            } else {
                                this.menuOpen = false;
                            }
                        } else if(this.labelY < 92) {
                            ++this.labelY;
                        } else {
                            this.menuOpen = true;
                        }
                    }
                } else if(this.state == 1) {
                    if(this.frameCount % 2 == 0) {
                        if(this.buttonPad == 0) {
                            this.buttonPad = 1;
                        } else {
                            this.buttonPad = 0;
                        }
                    }
                } else if(this.state == 9) {
                    // With dirty false, this builds the stage for the current world and stage.
                    // With dirty true, it tears down the play assets and goes back to the title
                    // (state 1).
                    if(!this.dirty) {
                        // Stage 3 loads the boss assets: the npc 5 set in world 2, and the npc 7
                        // set in every other world. The text key is built from the world, so world
                        // 2 gives "fight.2.0".
                        if(this.stage == 3) {
                            if(this.world == 2) {
                                this.loadNpc5Assets();
                            } else {
                                this.loadNpc7Assets();
                            }

                            this.textBuffer = null;
                            this.textBuffer = new StringBuffer(this.strings.getText(new StringBuffer()
                                    .append("fight.").append(this.world).append(".0").toString()));
                            this.messageBox = new TextBox(20, this.textBuffer, this.smallFont, 16777215);
                            // loadSpeakAssets must run before setWidth, which reads the width of
                            // bronzeImage. The box gets what is left of 156 pixels beside that
                            // image.
                            this.loadSpeakAssets();
                            this.messageBox.setWidth(156 - this.bronzeImage.getWidth());
                        } else if(this.stage == 1) {
                            this.textBuffer = null;
                            this.textBuffer = new StringBuffer(this.strings.getText(new StringBuffer()
                                    .append("begin.").append(this.world).append(".0").toString()));
                            this.messageBox = new TextBox(20, this.textBuffer, this.smallFont, 16777215);
                            this.loadSpeakAssets();
                            this.messageBox.setWidth(156 - this.bronzeImage.getWidth());
                        }

                        this.blockOffsets[0] = 0;
                        this.loadHudAssets();
                        this.map.load();
                        this.backdrop.loadGroundImages();
                        // In world 4, backdropHeight keeps its previous value.
                        if(this.world != 4) {
                            this.backdropHeight = this.backdrop.footpathImage.getHeight();
                        }

                        this.backdrop.loadBrickImages();
                        this.computeBlockOffsets();
                        this.loadFuryAssets();
                        this.loadNpcAssets();
                        // The previous tune is released before play.mid is loaded. Gameplay music
                        // is started with -1 and sets musicTrack to -1, while the title and
                        // game-over tunes use 1.
                        this.sound.release();
                        this.sound.load("/sound/play.mid");
                        if(this.soundOn) {
                            this.sound.play(-1);
                        }

                        this.musicTrack = -1;
                        this.state = 2;
                    } else {
                        this.unloadFuryAssets();
                        this.unloadStageAssets();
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
                    // While bossFight is set, nothing in the play state advances except
                    // frameCount.
                    if(!this.bossFight) {
                        this.advanceAnimation();
                        // Grows once per play tick, not once per even tick.
                        ++this.scoreBonus;
                        if(this.eventPending) {
                            if(this.frameCount > 20) {
                                this.eventPending = false;
                                this.blinkVisible = false;
                                this.frameCount = 1;
                            } else if(this.frameCount % 4 == 0) {
                                this.blinkVisible = !this.blinkVisible;
                                // Each toggle costs one point. Dropping below 0 clamps to 0 and
                                // starts the same knockdown as an enemy hit, which also cancels
                                // the event.
                                --this.ammoCount;
                                if(this.ammoCount < 0) {
                                    this.ammoCount = 0;
                                    this.deathTimer = 0;
                                    this.airborne = true;
                                    this.bombActive = false;
                                    this.eventPending = false;
                                    this.blinkVisible = false;
                                    this.attackMode = 0;
                                }
                            }
                        }

                        if(this.blink2 && this.frameCount % 4 == 0) {
                            if(this.blinkTick < 6) {
                                ++this.blinkTick;
                            } else {
                                this.blink2 = false;
                            }
                        }

                        if(this.frameCount % 2 == 0) {
                            if(this.climbing) {
                                // climbing follows recovery from a knockdown. While it lasts,
                                // checkEnemyHits is skipped, which gives 11 even ticks with no
                                // enemy hits.
                                ++this.counter;
                                if(this.counter > 10) {
                                    this.climbing = false;
                                    this.counter = 0;
                                }
                            } else {
                                this.checkEnemyHits();
                            }

                            this.movePlayer();
                            if(this.bombActive || this.autoRun) {
                                // This falls to the outer else-branch for mode 1, or for autoRun
                                // while facing right. There attackDelay counts up to 3, then
                                // either only autoRun is cleared or the knockback ends facing
                                // right, with attackDelay back at 0.
                                if(this.attackMode != 1 && (this.facingLeft || !this.autoRun)) {
                                    // This falls to the else-branch below for mode 2, or for
                                    // autoRun while facing left. There attackDelay counts down to
                                    // 0 and is left at 3, and a knockback ends with facingLeft
                                    // set.
                                    if(this.attackMode != 2 && (!this.facingLeft || !this.autoRun)) {
                                        // Modes 3 and 4 are two-tick recoils. Mode 3 starts
                                        // attackDelay at -1 and ends when it reaches 1. Mode 4
                                        // starts at 4 and ends when it falls to 2, then leaves
                                        // attackDelay at 3.
                                        if(this.attackMode == 3 || this.attackMode == 4) {
                                            if(this.attackMode == 3) {
                                                ++this.attackDelay;
                                                if(this.attackDelay >= 1) {
                                                    this.attackDelay = 0;
                                                    this.attackMode = 0;
                                                    this.bombActive = false;
                                                }
                                            } else {
                                                --this.attackDelay;
                                                if(this.attackDelay <= 2) {
                                                    this.attackDelay = 3;
                                                    this.attackMode = 0;
                                                    this.bombActive = false;
                                                }
                                            }
                                        }
                                    } else if(this.attackDelay > 0) {
                                        --this.attackDelay;
                                    } else {
                                        if(this.autoRun) {
                                            this.autoRun = false;
                                        } else {
                                            this.facingLeft = true;
                                            this.attackMode = 0;
                                            this.bombActive = false;
                                        }

                                        this.attackDelay = 3;
                                    }
                                } else if(this.attackDelay < 3) {
                                    ++this.attackDelay;
                                } else {
                                    if(this.autoRun) {
                                        this.autoRun = false;
                                    } else {
                                        this.attackMode = 0;
                                        this.bombActive = false;
                                        this.facingLeft = false;
                                    }

                                    this.attackDelay = 0;
                                }
                            } else if(this.animating) {
                                if(this.facingLeft) {
                                    // Facing left, bonusStage runs from 3 down to -1 and then
                                    // calls finishAttack. Facing right, it runs from 0 up to 4 and
                                    // calls advanceScroll. Each end resets it to the start value
                                    // for the same direction.
                                    if(this.bonusStage > -1) {
                                        --this.bonusStage;
                                        if(this.bonusStage == -1) {
                                            this.finishAttack();
                                            this.animating = false;
                                            this.bonusStage = 3;
                                        }
                                    }
                                } else if(this.bonusStage < 4) {
                                    ++this.bonusStage;
                                    if(this.bonusStage == 4) {
                                        this.advanceScroll(this.enemyAlert);
                                        this.animating = false;
                                        this.bonusStage = 0;
                                    }
                                }
                            } else if(this.arrowActive) {
                                // handleObstacle sets the length of the arrow sweep. When it
                                // returns true, the sweep is a full 0..8 run, reversed when facing
                                // left. Otherwise it is only half, 0..4 or 8..4. The end values 0
                                // and 8 match what checkEnemyHits sets for each facing.
                                this.inRange = this.handleObstacle();
                                if(this.inRange) {
                                    if(!this.facingLeft) {
                                        if(this.arrowFrame < 8) {
                                            ++this.arrowFrame;
                                        } else {
                                            this.arrowFrame = 0;
                                            this.arrowActive = false;
                                        }
                                    } else if(this.arrowFrame > 0) {
                                        --this.arrowFrame;
                                    } else {
                                        this.arrowFrame = 8;
                                        this.arrowActive = false;
                                    }
                                } else if(!this.facingLeft) {
                                    if(this.arrowFrame < 4) {
                                        ++this.arrowFrame;
                                    } else {
                                        this.arrowFrame = 0;
                                        this.arrowActive = false;
                                    }
                                } else if(this.arrowFrame > 4) {
                                    --this.arrowFrame;
                                } else {
                                    this.arrowFrame = 8;
                                    this.arrowActive = false;
                                }
                            } else if(this.alertShown) {
                                // dodgeProgress goes 0, 3, ..., 18, 21, so the dodge shows 7
                                // alternating arrowFrame steps before it ends on the eighth even
                                // tick.
                                if(this.dodgeProgress < 20) {
                                    this.dodgeProgress += 3;
                                    if(this.arrowFrame == 1) {
                                        this.arrowFrame = 0;
                                    } else {
                                        this.arrowFrame = 1;
                                    }
                                } else {
                                    this.arrowFrame = 0;
                                    this.dodgeProgress = 0;
                                    this.alertShown = false;
                                }
                            } else if(this.airborne) {
                                ++this.deathTimer;
                                // deathTimer > 15 means 16 even ticks on the ground. idleTimer
                                // then acts as the count of recoveries left. From its initial 5,
                                // five knockdowns recover and the sixth goes to game over (state
                                // 5) with over.mid.
                                if(this.deathTimer > 15) {
                                    this.airborne = false;
                                    this.crouching = true;
                                    if(this.idleTimer > 0) {
                                        --this.idleTimer;
                                    } else {
                                        this.onGameOver();
                                        this.sound.release();
                                        this.sound.load("/sound/over.mid");
                                        this.musicTrack = 1;
                                        if(this.soundOn) {
                                            this.sound.play(1);
                                        }

                                        this.state = 5;
                                    }
                                }
                            } else if(!this.crouching && !this.barActive) {
                                if(!this.animating2) {
                                    this.bobPhase = (byte)(this.bobPhase == 0 ? 1 : 0);
                                    // Tile 7 under the player starts the blinking damage event
                                    if(this.frameCount % 4 == 0 && this.map.tiles[this.world - 1][this.stage - 1][this.playerRow][this.playerCol] == 7 && !this.eventPending) {
                                        this.eventPending = true;
                                        // Restarting frameCount times the event from 1. The branch
                                        // above toggles blinkVisible at 4, 8, 12, 16 and 20,
                                        // taking 1 from ammoCount each time, and ends at 21. Every
                                        // other frameCount % N cadence in this state restarts its
                                        // phase as well.
                                        this.frameCount = 1;
                                    }
                                }
                            } else {
                                this.flashToggle = !this.flashToggle;
                                if(this.crouching) {
                                    // The refill adds 3 per even tick and can pass heatLevel by up
                                    // to 2 before it stops.
                                    if(this.ammoCount < this.heatLevel) {
                                        this.ammoCount += 3;
                                    } else {
                                        this.ammoCount = this.ammoCount;
                                        this.crouching = false;
                                        this.climbing = true;
                                        this.counter = 0;
                                    }
                                } else if(!this.cooldownDone) {
                                    // Bar sequence: barOffset rises to 4, then flickerCount counts
                                    // down with busy toggling, so flickerStep runs on every other
                                    // step (8 times from 15). Then barOffset falls back to 0, and
                                    // the fields are reset, flickerCount to 15, for the next run.
                                    if(this.barOffset < 4) {
                                        ++this.barOffset;
                                    } else {
                                        this.cooldownDone = true;
                                    }
                                } else if(this.flickerCount > 0) {
                                    this.busy = !this.busy;
                                    if(this.busy) {
                                        this.flickerStep();
                                    }

                                    --this.flickerCount;
                                } else {
                                    this.busy = false;
                                    if(this.barOffset > 0) {
                                        --this.barOffset;
                                    } else {
                                        this.barActive = false;
                                        this.cooldownDone = false;
                                        this.barOffset = 0;
                                        this.flickerCount = 15;
                                    }
                                }
                            }
                        }

                        // Runs on every play tick, not only on even ticks, as long as charges
                        // remain.
                        if(this.enemyAlert && this.attackCharges > 0) {
                            this.releaseCharge();
                        }
                    }
                } else if(this.state == 3 || this.state == 5) {
                    // Slide the transition in, then move on to the next stage or world
                    if(this.frameCount % 2 == 0 && !this.gameOver) {
                        // With screenWidth 176, the slide takes 9 even ticks and stops at scrollX
                        // 90. gameOver then marks the slide as finished.
                        if(this.scrollX < this.screenWidth / 2) {
                            this.scrollX += 10;
                        } else {
                            this.gameOver = true;
                        }
                    }

                    // State 5 only slides. Only state 3 moves on: to the next stage, to the next
                    // world after stage 3, or to state 4 after world 4.
                    if(this.gameOver && this.state != 5) {
                        if(this.stage < 3) {
                            this.unloadStageAssets();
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

                                this.textBuffer = null;
                                this.textBuffer = new StringBuffer(this.strings.getText(new StringBuffer()
                                        .append("fight.").append(this.world).append(".0").toString()));
                                this.messageBox = new TextBox(20, this.textBuffer, this.smallFont, 16777215);
                                this.loadSpeakAssets();
                                this.messageBox.setWidth(156 - this.bronzeImage.getWidth());
                            }

                            this.map.load();
                            this.backdrop.loadGroundImages();
                            this.computeBlockOffsets();
                            this.enemyOffset = 0;
                            this.scrollOffset2 = 0;

                            // The old enemies are cleared before createNpcs fills the table for
                            // the new stage.
                            for(int i = 0; i < 8; ++i) {
                                this.enemies[i] = null;
                            }

                            this.createNpcs(this.world, this.stage, (byte)0);
                            this.resetGameState();
                            this.scrollX = 0;
                            this.sound.release();
                            this.sound.load("/sound/play.mid");
                            if(this.soundOn) {
                                this.sound.play(-1);
                            }

                            this.musicTrack = -1;
                            this.state = 2;
                        } else if(this.world < 4) {
                            this.unloadStageAssets();
                            this.resetDrops();
                            this.unloadNpc7Assets();
                            this.unloadNpc5Assets();
                            ++this.world;
                            this.stage = 1;
                            this.map.load();
                            this.backdrop.loadGroundImages();
                            this.computeBlockOffsets();
                            this.loadNpcAssets();
                            this.textBuffer = null;
                            this.textBuffer = new StringBuffer(this.strings.getText(new StringBuffer()
                                    .append("begin.").append(this.world).append(".0").toString()));
                            this.messageBox = new TextBox(20, this.textBuffer, this.smallFont, 16777215);
                            this.loadSpeakAssets();
                            this.messageBox.setWidth(156 - this.bronzeImage.getWidth());

                            // The rain images are loaded once and kept for all later worlds.
                            for(int i = 0; i < 2; ++i) {
                                if(this.rainImages[i] == null) {
                                    this.rainImages[i] = Image.createImage(new StringBuffer()
                                            .append("/img/rain").append(i).append(".png").toString());
                                }
                            }

                            this.resetGameState();
                            this.scrollX = 0;
                            // World 2 starts with bossAlive set and bossEnraged clear; every other
                            // world starts the other way round.
                            if(this.world == 2) {
                                this.bossAlive = true;
                                this.bossEnraged = false;
                            } else {
                                this.bossAlive = false;
                                this.bossEnraged = true;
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
                if(this.frameCount > 10000) {
                    this.frameCount = 0;
                } else {
                    ++this.frameCount;
                }

                Thread.sleep(50L);
                this.repaint();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("game_status=").append(this.state).toString());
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
            this.buttonFrames[i] = null;
            this.npcFightImages[5 + i] = null;
        }

        for(i = 0; i < 3; ++i) {
            this.crownImages[i] = null;
        }

        this.npcMoveImages[5] = null;
        this.hurtImages[5] = null;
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
                if(this.buttonFrames[i] == null) {
                    this.buttonFrames[i] = Image.createImage(new StringBuffer()
                            .append("/img/npc/light_").append(i).append(".png").toString());
                }

                if(this.npcFightImages[5 + i] == null) {
                    this.npcFightImages[5 + i] = Image.createImage(new StringBuffer()
                            .append("/img/npc/npc_").append(5 + i).append("_fight.png").toString());
                }
            }

            for(int i = 0; i < 3; ++i) {
                if(this.crownImages[i] == null) {
                    this.crownImages[i] = Image.createImage(new StringBuffer()
                            .append("/img/npc/laser_").append(i).append(".png").toString());
                }
            }

            if(this.npcMoveImages[5] == null) {
                this.npcMoveImages[5] = Image.createImage("/img/npc/npc_5_move.png");
            }

            if(this.hurtImages[5] == null) {
                this.hurtImages[5] = Image.createImage("/img/npc/npc_5_by_attack.png");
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
        this.hurtImages[7] = null;
    }

    /**
     * Same rules as loadNpc5Assets. The npc 7 set uses index 7 of all four npc arrays.
     */
    private void loadNpc7Assets() {
        try {
            for(int i = 0; i < 4; ++i) {
                if(this.bossFireImages[i] == null) {
                    this.bossFireImages[i] = Image.createImage(new StringBuffer()
                            .append("/img/npc/boss_fire_").append(i).append(".png").toString());
                }
            }

            if(this.npcMoveImages[7] == null) {
                this.npcMoveImages[7] = Image.createImage("/img/npc/npc_7_move.png");
            }

            if(this.npcFightImages[7] == null) {
                this.npcFightImages[7] = Image.createImage("/img/npc/npc_7_fight.png");
            }

            if(this.hurtImages[7] == null) {
                this.hurtImages[7] = Image.createImage("/img/npc/npc_7_by_attack.png");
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
        this.attackTimer = 0;

        for(int i = 0; i < 10; ++i) {
            this.drops[i][2] = 0;
        }
    }

    /**
     * Runs only when the player is in none of the hit, knockdown, recovery, bar or autoRun states.
     * bombActive is tested once, before the loop, so several enemies can land hits in one call,
     * each subtracting its damage.
     */
    private void checkEnemyHits() {
        if(!this.bombActive && !this.airborne && !this.crouching && !this.barActive && !this.autoRun) {
            for(int i = 0; i < this.enemies.length; ++i) {
                if(this.enemies[i] != null) {
                    int enemyX = this.enemies[i].x;
                    int enemyY = this.enemies[i].y;
                    byte enemyType = this.enemies[i].type;
                    boolean flipped = this.enemies[i].flipped;
                    boolean dead = this.enemies[i].dead;
                    byte action = this.enemies[i].action;
                    byte damage = this.enemies[i].damage;
                    byte frame = this.enemies[i].frame;
                    if(!dead) {
                        // An attacking enemy on the player's row hits when the player is within its reach
                        if(action == 3 && frame >= stageTable[enemyType][7] - 2 && (enemyY - 40) / 9 == this.playerRow) {
                            // A flipped enemy measures from playerCol plus ammo and reaches from
                            // stageTable[enemyType][2] tiles before enemyX to
                            // stageTable[enemyType][4] tiles after it. The other side measures
                            // from playerCol alone, covers enemyX up to the sum of both spans past
                            // it, and doubles the damage.
                            if(flipped) {
                                if((this.playerCol + this.ammo) * 9 >= enemyX - stageTable[enemyType][2] * 9 && (this.playerCol + this.ammo) * 9 <= enemyX + stageTable[enemyType][4] * 9) {
                                    this.bombActive = true;
                                    this.arrowFrame = (byte)(this.facingLeft ? 8 : 0);
                                    this.alertShown = false;
                                    this.ammoCount -= damage;
                                    // Enemy type 1 counts hits in comboHits, and any other type
                                    // resets the count. When flipped, the count grows on every
                                    // hit, but only a player facing right can reach mode 1 on the
                                    // third hit. Unflipped, it grows only while facing left, where
                                    // the third hit gives mode 2.
                                    if(enemyType == 1) {
                                        ++this.comboHits;
                                        if(!this.facingLeft) {
                                            if(this.comboHits >= 3) {
                                                this.attackMode = 1;
                                                this.comboHits = 0;
                                            } else {
                                                // Starting at -1 makes mode 3 last two even ticks:
                                                // -1 to 0, then 0 to 1.
                                                this.attackDelay = -1;
                                                this.attackMode = 3;
                                            }
                                        } else {
                                            this.attackMode = 4;
                                            this.attackDelay = 4;
                                        }
                                    } else {
                                        this.comboHits = 0;
                                        if(!this.facingLeft) {
                                            this.attackMode = 1;
                                        } else {
                                            this.attackMode = 4;
                                            this.attackDelay = 4;
                                        }
                                    }
                                }
                            } else if(this.playerCol * 9 <= enemyX + stageTable[enemyType][4] * 9 + stageTable[enemyType][2] * 9 && this.playerCol * 9 >= enemyX) {
                                this.bombActive = true;
                                this.arrowFrame = (byte)(this.facingLeft ? 8 : 0);
                                this.alertShown = false;
                                this.ammoCount -= 2 * damage;
                                if(enemyType == 1) {
                                    if(this.facingLeft) {
                                        ++this.comboHits;
                                        if(this.comboHits >= 3) {
                                            this.attackMode = 2;
                                            this.comboHits = 0;
                                        } else {
                                            this.attackMode = 4;
                                            this.attackDelay = 4;
                                        }
                                    } else {
                                        this.attackMode = 3;
                                        this.attackDelay = -1;
                                    }
                                } else {
                                    this.comboHits = 0;
                                    if(this.facingLeft) {
                                        this.attackMode = 2;
                                    } else {
                                        this.attackMode = 3;
                                        this.attackDelay = -1;
                                    }
                                }
                            }
                        }

                        // Checked after every enemy, hit or not: a negative ammoCount is clamped
                        // to 0 and starts the knockdown.
                        if(this.ammoCount < 0) {
                            this.ammoCount = 0;
                            this.deathTimer = 0;
                            this.airborne = true;
                            this.bombActive = false;
                            this.attackMode = 0;
                        }
                    }
                }
            }

        }
    }

}
