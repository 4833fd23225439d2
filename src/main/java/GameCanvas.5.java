import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen. The anchors used are 36 for BOTTOM|LEFT, 20 for TOP|LEFT, and 0, which drawImage
 * takes as TOP|LEFT. Play y coordinates start 40 pixels down, below a top band kept outside the
 * play clip.
 */
public final class GameCanvas extends Canvas implements Runnable {
    byte state = -2;
    boolean dirty;
    int stage2 = 1;
    int frameCount = 0;
    int counter = 0;
    public int screenWidth;
    public int screenHeight;
    public int scrollY;
    public int scrollX = 0;
    public boolean gameOver = false;
    boolean hidden = false;
    public byte animPhase;
    public byte flagB;
    public long startTime;
    public long currentTime;
    boolean animating2;
    boolean facingLeft;
    TileMap map = new TileMap();
    public Image[] hurtImages = new Image[8];
    public Image[] bossFireImages = new Image[4];
    public int cellWidth = 30;
    /**
     * Eight slots; every loop bounded by enemyCounts must stay within them.
     */
    public Enemy[] enemies = new Enemy[8];
    public byte bonusState = 1;
    public byte pushState = 1;
    public byte enemyKind;
    public byte[] enemyCounts = new byte[5];
    public Image manRunImage;
    public Image flashImage;
    public Image arrowImage2;
    public Image fireImage;
    public Image bombImage2;
    public Image okImage;
    public Image bulletImage;
    public Image manRestImage;
    public Image beamImage;
    public Image[] barImages = new Image[2];
    public Image bulletImage2;
    public byte barOffset;
    public boolean busy;
    public boolean arrowActive;
    public boolean animating;
    public boolean bombActive;
    public byte attackMode = 0;
    public boolean alertShown = false;
    public boolean autoRun = false;
    public boolean blinkVisible = false;
    public boolean barActive;
    public boolean airborne;
    public boolean crouching;
    public byte dodgeProgress;
    public byte playerState;
    public boolean flashToggle;
    public byte[] fireTarget = new byte[4];
    public int chargeHeight;
    public int flashHeight;
    public int arrowHeight;
    public int fireHeight;
    public int bombHeight;
    public int manRestHeight;
    public int manRestHalfWidth;
    public int barLift;
    public int playerCol;
    public int playerRow;
    public byte ammo;
    public byte chargeFrame;
    public byte bobPhase;
    public byte arrowFrame;
    public byte bonusStage;
    public byte attackDelay;

    private void drawUnitStatus(Graphics graphics, byte index) {
        byte extraOffset = 0;
        // Clips to the play area below the 40-pixel top band.
        graphics.setClip(0, 40, this.screenWidth, this.screenHeight - 40);
        byte health = this.enemies[index].health;
        // Even health, including 0, picks icon 0, and health 1 picks icon 1. Any other odd health
        // picks icon 2; this includes negative values, since -1 % 2 is -1 in Java.
        byte icon = (byte)((health % 2 == 0) ? 0 : ((health == 1) ? 1 : 2));
        if (this.enemies[index].facingRight) {
            // Anchor 10 is RIGHT|VCENTER, so facing right the status extends left of x. The
            // mirrored draw uses anchor 6 (LEFT|VCENTER), starting 7 pixels inside the unit's
            // right edge.
            graphics.drawImage(this.bossFireImages[icon], this.enemies[index].x, this.enemies[index].y - 31, 10);
        } else {
            // transform 2 mirrors the sprite horizontally
            graphics.drawRegion(this.bossFireImages[icon], 0, 0, this.bossFireImages[icon].getWidth(), this.bossFireImages[icon].getHeight(), 2, this.enemies[index].x + this.enemies[index].widthTiles * this.map.tileWidth - 7, this.enemies[index].y - 31, 6);
        }
        if (this.enemies[index].health > 0) {
            byte icons;
            // At most two icons are drawn. From health 3 up, the row shifts one more tile outward
            // instead of growing.
            if (this.enemies[index].health < 3) {
                icons = this.enemies[index].health;
            } else {
                icons = 2;
                extraOffset = 1;
            }
            for (byte k = 0; k < icons; ++k) {
                if (this.enemies[index].facingRight) {
                    // Each further icon sits its width plus 10 pixels farther out, beyond the
                    // status image.
                    graphics.drawImage(this.bossFireImages[3], this.enemies[index].x - this.bossFireImages[icon].getWidth() - k * (this.bossFireImages[3].getWidth() + 10) - extraOffset * this.map.tileWidth, this.enemies[index].y - 31, 10);
                } else {
                    graphics.drawRegion(this.bossFireImages[3], 0, 0, this.bossFireImages[3].getWidth(), this.bossFireImages[3].getHeight(), 2, this.enemies[index].x + this.enemies[index].widthTiles * this.map.tileWidth + this.bossFireImages[icon].getWidth() + k * (this.bossFireImages[3].getWidth() + 10) + extraOffset * this.map.tileWidth, this.enemies[index].y - 31, 6);
                }
            }
        }
    }

    private void drawUnit(Graphics graphics, byte index, int frames) {
        // The result moves both the clip and the image right by that many cellWidth pixels.
        byte hitOffset = this.getHitState(index);
        byte sprite;
        // Kind 6 shares sprite 5.
        if (this.enemies[index].kind == 6) {
            sprite = 5;
        } else {
            sprite = this.enemies[index].kind;
        }
        // Each image is a strip of equal frames. The clip is one frame wide, and the image is
        // shifted left by frame times frame width so that only that frame shows. Facing right
        // shifts by frames - 1 to show the last frame. Mirroring reverses the strip, so drawing at
        // x shows that same last frame.
        graphics.setClip(this.enemies[index].x + hitOffset * this.cellWidth, this.enemies[index].y - this.hurtImages[sprite].getHeight(), this.hurtImages[sprite].getWidth() / frames, this.hurtImages[sprite].getHeight());
        if (this.enemies[index].facingRight) {
            graphics.drawImage(this.hurtImages[sprite], this.enemies[index].x - (frames - 1) * this.hurtImages[sprite].getWidth() / frames + hitOffset * this.cellWidth, this.enemies[index].y, 36);
        } else {
            graphics.drawRegion(this.hurtImages[sprite], 0, 0, this.hurtImages[sprite].getWidth(), this.hurtImages[sprite].getHeight(), 2, this.enemies[index].x + hitOffset * this.cellWidth, this.enemies[index].y, 36);
        }
    }

    private void drawUnitEffect(Graphics graphics, byte index) {
        int frames;
        byte frame;
        byte mirroredFrame;
        byte sprite;
        byte hitOffset = this.getHitState(index);
        if (this.enemies[index].kind == 3) {
            byte bonusState = this.bonusState;
            frames = 3;
            frame = bonusState;
            mirroredFrame = bonusState;
            sprite = 3;
        } else if (this.enemies[index].kind == 5 || this.enemies[index].kind == 6) {
            byte pushState = this.pushState;
            frames = 4;
            frame = pushState;
            mirroredFrame = pushState;
            sprite = 5;
        } else {
            frames = 2;
            frame = 1;
            mirroredFrame = 0;
            sprite = this.enemies[index].kind;
        }
        // Mirrored, index k shows source frame frames - 1 - k. Kinds 3, 5 and 6 therefore show the
        // reverse frame when mirrored. Other kinds use 1 and 0 to show frame 1 both ways.
        // bonusState must stay within 0 to 2 and pushState within 0 to 3, or the offset runs past
        // the strip.
        graphics.setClip(this.enemies[index].x + hitOffset * this.cellWidth, this.enemies[index].y - this.hurtImages[sprite].getHeight(), this.hurtImages[sprite].getWidth() / frames, this.hurtImages[sprite].getHeight());
        if (this.enemies[index].facingRight) {
            graphics.drawImage(this.hurtImages[sprite], this.enemies[index].x - frame * this.hurtImages[sprite].getWidth() / frames + hitOffset * this.cellWidth, this.enemies[index].y, 36);
        } else {
            graphics.drawRegion(this.hurtImages[sprite], 0, 0, this.hurtImages[sprite].getWidth(), this.hurtImages[sprite].getHeight(), 2, this.enemies[index].x - mirroredFrame * this.hurtImages[sprite].getWidth() / frames + hitOffset * this.cellWidth, this.enemies[index].y, 36);
        }
    }

    private void drawEffects(final Graphics graphics) {
        // Any exception caught below ends drawing for this frame. Causes include an enemy count
        // above the eight slots or a fireTarget[2] below 2. The clip reset at the end is then
        // skipped, so the clip may stay one frame wide.
        try {
            // Only one effect is drawn per call. The order of these branches decides which one
            // wins when several flags are set.
            if (this.animating) {
                if (this.facingLeft) {
                    // Mirroring reverses the four-frame strip, so stage 3 mirrored and stage 0
                    // unmirrored both show source frame 0 on the player. Other stages draw at the
                    // tile fireTarget names: [0] is the row and [1] the column. [2] minus 2 picks
                    // the tile image whose height lifts the flame, so [2] must be at least 2.
                    if (this.bonusStage == 3) {
                        graphics.setClip(this.playerCol * 9, 40 + this.playerRow * 9 - this.fireHeight, this.fireImage.getWidth() / 4, this.fireHeight);
                        graphics.drawRegion(this.fireImage, 0, 0, this.fireImage.getWidth(), this.fireImage.getHeight(), 2, -this.bonusStage * this.fireImage.getWidth() / 4 + this.playerCol * 9, 40 + this.playerRow * 9 - this.flashHeight, 20);
                    } else {
                        graphics.setClip(this.fireTarget[1] * this.map.tileWidth - 10, 40 + this.fireTarget[0] * this.map.tileHeight - this.map.tileImages[this.fireTarget[2] - 2].getHeight() + 10, this.fireImage.getWidth() / 4, this.fireHeight);
                        graphics.drawRegion(this.fireImage, 0, 0, this.fireImage.getWidth(), this.fireImage.getHeight(), 2, -this.bonusStage * this.fireImage.getWidth() / 4 + this.fireTarget[1] * this.map.tileWidth - 10, 40 + this.fireTarget[0] * this.map.tileHeight - this.map.tileImages[this.fireTarget[2] - 2].getHeight() + 10, 0);
                    }
                } else if (this.bonusStage == 0) {
                    graphics.setClip(this.playerCol * 9, 40 + this.playerRow * 9 - this.fireHeight, this.fireImage.getWidth() / 4, this.fireHeight);
                    graphics.drawImage(this.fireImage, -this.bonusStage * this.fireImage.getWidth() / 4 + this.playerCol * 9, 40 + this.playerRow * 9 - this.flashHeight, 20);
                } else {
                    graphics.setClip(this.fireTarget[1] * this.map.tileWidth - 10, 40 + this.playerRow * this.map.tileHeight - this.map.tileImages[this.fireTarget[2] - 2].getHeight() + 10, this.fireImage.getWidth() / 4, this.fireHeight);
                    graphics.drawImage(this.fireImage, -this.bonusStage * this.fireImage.getWidth() / 4 + this.fireTarget[1] * this.map.tileWidth - 10, 40 + this.fireTarget[0] * this.map.tileHeight - this.map.tileImages[this.fireTarget[2] - 2].getHeight() + 10, 0);
                }
            } else if (this.arrowActive) {
                if (this.facingLeft) {
                    graphics.setClip(this.playerCol * 9 - 10 - 5, 40 + this.playerRow * 9 - this.arrowHeight, this.arrowImage2.getWidth() / 6, this.arrowHeight);
                    byte arrowFrame;
                    // In the mirrored six-frame strip, index k shows source frame 5 - k. For
                    // example, arrowFrame 4 gives index 5 (source 0) and arrowFrame 5 gives index
                    // 4 (source 1).
                    if (this.arrowFrame > 3) {
                        arrowFrame = (byte)(5 - this.arrowFrame % 2);
                    } else {
                        arrowFrame = this.arrowFrame;
                    }
                    graphics.drawRegion(this.arrowImage2, 0, 0, this.arrowImage2.getWidth(), this.arrowImage2.getHeight(), 2, -arrowFrame * this.arrowImage2.getWidth() / 6 + this.playerCol * 9 - 10 - 5, 40 + this.playerRow * 9, 36);
                } else {
                    graphics.setClip(this.playerCol * 9 + 5, 40 + this.playerRow * 9 - this.arrowHeight, this.arrowImage2.getWidth() / 6, this.arrowHeight);
                    byte arrowFrame;
                    // Facing right, arrowFrame 0 to 4 alternates frames 0 and 1, and 5 and 6 give
                    // frames 2 and 3.
                    if (this.arrowFrame < 5) {
                        arrowFrame = (byte)(this.arrowFrame % 2);
                    } else {
                        arrowFrame = (byte)(this.arrowFrame - 3);
                    }
                    graphics.drawImage(this.arrowImage2, -arrowFrame * this.arrowImage2.getWidth() / 6 + this.playerCol * 9 + 5, 40 + this.playerRow * 9, 36);
                }
            } else if (this.animating2) {
                graphics.setClip(this.playerCol * 9, 40 + this.playerRow * 9 - this.chargeHeight, this.manRunImage.getWidth() / 6, this.chargeHeight);
                if (this.facingLeft) {
                    graphics.drawRegion(this.manRunImage, 0, 0, this.manRunImage.getWidth(), this.manRunImage.getHeight(), 2, -this.chargeFrame * this.manRunImage.getWidth() / 6 + this.playerCol * 9, 40 + this.playerRow * 9, 36);
                } else {
                    graphics.drawImage(this.manRunImage, -this.chargeFrame * this.manRunImage.getWidth() / 6 + this.playerCol * 9, 40 + this.playerRow * 9, 36);
                }
            } else if (this.bombActive || this.autoRun) {
                graphics.setClip(this.playerCol * 9, 40 + this.playerRow * 9 - this.bombHeight, this.bombImage2.getWidth() / 4, this.bombHeight);
                // Modes 1 and 3 draw unmirrored and modes 2 and 4 draw mirrored; autoRun follows
                // the facing. With bombActive and any other mode nothing is drawn, but the clip is
                // still reset.
                if (this.attackMode == 1 || this.attackMode == 3 || (!this.facingLeft && this.autoRun)) {
                    graphics.drawImage(this.bombImage2, -this.attackDelay * this.bombImage2.getWidth() / 4 + this.playerCol * this.map.tileWidth, 40 + this.playerRow * this.map.tileHeight, 36);
                } else if (this.attackMode == 2 || this.attackMode == 4 || (this.facingLeft && this.autoRun)) {
                    graphics.drawRegion(this.bombImage2, 0, 0, this.bombImage2.getWidth(), this.bombImage2.getHeight(), 2, -this.attackDelay * this.bombImage2.getWidth() / 4 + this.playerCol * this.map.tileWidth, 40 + this.playerRow * this.map.tileHeight, 36);
                }
                graphics.setClip(0, 40, this.screenWidth, this.screenHeight - 40);
            } else if (this.airborne) {
                // This branch sets no clip of its own, so the clip in force on entry applies.
                graphics.drawImage(this.bulletImage, this.playerCol * 9, 40 + this.playerRow * 9, 36);
            } else if (this.crouching || this.barActive) {
                graphics.setClip(this.playerCol * 9, 40 + this.playerRow * 9 - this.manRestHeight, this.manRestHalfWidth, this.manRestHeight);
                // manRestImage holds two frames side by side, each manRestHalfWidth wide, and
                // flashToggle picks which one shows.
                if (this.flashToggle) {
                    graphics.drawImage(this.manRestImage, this.playerCol * 9, 40 + this.playerRow * 9 - this.manRestHeight, 0);
                } else {
                    graphics.drawImage(this.manRestImage, this.playerCol * 9 - this.manRestHalfWidth, 40 + this.playerRow * 9 - this.manRestHeight, 0);
                }
                if (this.barActive) {
                    for (byte row = 0; row < 3; ++row) {
                        // Bars are drawn at six spots. The first set is at x 0, 20, 40, stepping
                        // down 10 from 30 above the base. The second is at x 40, 20, 0, stepping
                        // down 10 from 10 below the base. barLift / 2 raises the whole group; for
                        // example, row 1 puts both bars at x 20, at base - 20 and base + 20.
                        graphics.setClip(20 * row, this.screenHeight - this.barLift / 2 - 30 + row * 10 - this.barImages[0].getHeight(), this.barImages[0].getWidth() / 5, this.barImages[0].getHeight());
                        graphics.drawImage(this.barImages[0], 20 * row - this.barOffset * this.barImages[0].getWidth() / 5, this.screenHeight - this.barLift / 2 - 30 + row * 10, 36);
                        graphics.setClip(40 - row * 20, this.screenHeight - this.barLift / 2 + 10 + row * 10 - this.barImages[0].getHeight(), this.barImages[0].getWidth() / 5, this.barImages[0].getHeight());
                        graphics.drawImage(this.barImages[0], 40 - row * 20 - this.barOffset * this.barImages[0].getWidth() / 5, this.screenHeight - this.barLift / 2 + 10 + row * 10, 36);
                    }
                    graphics.setClip(40 + this.barImages[0].getWidth() / 5, this.screenHeight - this.barLift / 2 - this.barImages[1].getHeight(), this.barImages[1].getWidth() / 5, this.barImages[1].getHeight());
                    graphics.drawImage(this.barImages[1], 40 + this.barImages[0].getWidth() / 5 - this.barOffset * this.barImages[1].getWidth() / 5, this.screenHeight - this.barLift / 2, 36);
                    if (this.busy) {
                        // The clip widens back to the play area so the bullets are not cut to one
                        // bar frame.
                        graphics.setClip(0, 40, this.screenWidth, this.screenHeight - 40);
                        graphics.drawImage(this.bulletImage2, 40 + 2 * this.barImages[0].getWidth() / 5 + 12, this.screenHeight - this.barLift / 2 - 39, 0);
                        // Step 0 draws the same spot twice, because its vertical offset is zero.
                        // Steps 1 and 2 fan out 10 and 20 pixels up and down, moving 20 pixels
                        // left per step.
                        for (byte step = 0; step < 3; ++step) {
                            for (byte side = 0; side < 2; ++side) {
                                graphics.drawImage(this.bulletImage2, 40 + this.barImages[0].getWidth() / 5 + 12 - step * 20, this.screenHeight - this.barLift / 2 - 39 + (2 * side - 1) * step * 10, 0);
                            }
                        }
                    }
                }
                graphics.setClip(0, 40, this.screenWidth, this.screenHeight - 40);
            } else if (this.alertShown) {
                if (this.dodgeProgress != 0 && this.dodgeProgress != 1 && this.dodgeProgress != 20) {
                    // beam reach grows up to step 10, then shrinks again
                    if (this.dodgeProgress <= 10) {
                        // Worked numbers: dodgeProgress 2 gives reach 0, 10 gives 8, 11 gives 8
                        // again and 19 gives 0. Values 0, 1 and 20 draw no beam.
                        this.playerState = (byte)(this.dodgeProgress - 2);
                    } else {
                        this.playerState = (byte)(19 - this.dodgeProgress);
                    }
                    if (this.facingLeft) {
                        // Facing left, the beam is drawn only while its column is not negative.
                        // The hit test below runs either way.
                        if (this.playerCol - this.playerState >= 0) {
                            graphics.drawImage(this.beamImage, (this.playerCol - this.playerState) * this.map.tileWidth, 40 + this.playerRow * this.map.tileHeight - 27, 36);
                        }
                        // enemyCounts[enemyKind] must not exceed the 8 enemy slots.
                        for (byte k = 0; k < this.enemyCounts[this.enemyKind]; ++k) {
                            // This hit test runs on every paint. The beam column must fall in the
                            // enemy's tile span [x / tileWidth, x / tileWidth + widthTiles), and
                            // the enemy's bottom y must equal the player's row bottom. Enemies in
                            // state 7 or 5 are skipped. A hit sets state 4 and restarts arrowFrame
                            // at 1.
                            if (this.playerCol - this.playerState >= this.enemies[k].x / this.map.tileWidth && this.playerCol - this.playerState < this.enemies[k].x / this.map.tileWidth + this.enemies[k].widthTiles && this.playerRow * this.map.tileHeight + 40 == this.enemies[k].y && this.enemies[k].state != 7 && this.enemies[k].state != 5) {
                                this.enemies[k].state = 4;
                                this.arrowFrame = 1;
                            }
                        }
                    } else {
                        // Facing right, the beam starts ammo columns ahead of the player. It is
                        // drawn only up to column 20, but the hit test below runs either way.
                        if (this.playerCol + this.playerState + this.ammo <= 20) {
                            graphics.drawImage(this.beamImage, (this.playerCol + this.ammo + this.playerState) * this.map.tileWidth, 40 + this.playerRow * this.map.tileHeight - 27, 36);
                        }
                        for (byte k = 0; k < this.enemyCounts[this.enemyKind]; ++k) {
                            if (this.playerCol + this.ammo + this.playerState >= this.enemies[k].x / this.map.tileWidth && this.playerCol + this.ammo + this.playerState < this.enemies[k].x / this.map.tileWidth + this.enemies[k].widthTiles && this.playerRow * this.map.tileHeight + 40 == this.enemies[k].y && this.enemies[k].state != 7 && this.enemies[k].state != 5) {
                                this.enemies[k].state = 4;
                                this.arrowFrame = 1;
                            }
                        }
                    }
                }
                graphics.setClip(this.playerCol * 9, 40 + this.playerRow * 9 - this.okImage.getHeight(), this.okImage.getWidth() / 3, this.okImage.getHeight());
                if (this.facingLeft) {
                    byte frame;
                    // Mirroring reverses the three-frame strip, so index k shows source frame 2 -
                    // k. Both branches therefore show the same source frame: idle (0 or 20) shows
                    // frame 0, step 1 shows frame 1, and any beam step shows frame 2.
                    if (this.dodgeProgress != 0 && this.dodgeProgress != 20) {
                        if (this.dodgeProgress == 1) {
                            frame = 1;
                        } else {
                            frame = 0;
                        }
                    } else {
                        frame = 2;
                    }
                    graphics.drawRegion(this.okImage, 0, 0, this.okImage.getWidth(), this.okImage.getHeight(), 2, -frame * this.okImage.getWidth() / 3 + this.playerCol * this.map.tileWidth, 40 + this.playerRow * this.map.tileHeight, 36);
                } else {
                    byte frame;
                    if (this.dodgeProgress != 0 && this.dodgeProgress != 20) {
                        if (this.dodgeProgress == 1) {
                            frame = 1;
                        } else {
                            frame = 2;
                        }
                    } else {
                        frame = 0;
                    }
                    graphics.drawImage(this.okImage, -frame * this.okImage.getWidth() / 3 + this.playerCol * this.map.tileWidth, 40 + this.playerRow * this.map.tileHeight, 36);
                }
            } else if (!this.blinkVisible) {
                graphics.setClip(this.playerCol * 9, 40 + this.playerRow * 9 - this.flashHeight, this.flashImage.getWidth() / 2, this.flashHeight);
                // turn around once the pending turn has waited 300 ms
                if ((!this.facingLeft && this.animPhase == 1) || (this.facingLeft && this.flagB == 1)) {
                    this.currentTime = System.currentTimeMillis();
                    if (this.currentTime - this.startTime >= 300L) {
                        // The flip happens inside paint, so the draw just below already uses the
                        // new facing. Both pending flags are cleared, whichever one triggered the
                        // flip.
                        this.facingLeft = !this.facingLeft;
                        this.animPhase = 0;
                        this.flagB = 0;
                    }
                }
                if (this.facingLeft) {
                    graphics.drawRegion(this.flashImage, 0, 0, this.flashImage.getWidth(), this.flashImage.getHeight(), 2, -this.bobPhase * this.flashImage.getWidth() / 2 + this.playerCol * 9, 40 + this.playerRow * 9, 36);
                } else {
                    graphics.drawImage(this.flashImage, -this.bobPhase * this.flashImage.getWidth() / 2 + this.playerCol * 9, 40 + this.playerRow * 9, 36);
                }
            }
            // Restores the play-area clip for later drawing. This is skipped when an exception is
            // caught.
            graphics.setClip(0, 40, this.screenWidth, this.screenHeight - 40);
        }
        catch (Exception ex) {
            System.out.println("draw fury err");
        }
    }
}
