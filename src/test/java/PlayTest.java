/*
 * Exercises play through the headless phone, sharing one running midlet, so each test builds the
 * state it needs. Most start from Phone.quiet, an empty cleared street with the player at column
 * 5, row 14. The others start from nextWave, the second wave just spawned with its first enemy
 * against the player. Each test then sets fields or grid cells directly, presses or holds keys,
 * and polls the canvas until the expected effect shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    @Test
    public void loadingBuildsTheStage() throws Exception {
        // Slots 0 to 3 hold world 1 stage 1's first wave of four; blockImages[9] is the
        // untriggered switch image.
        GameCanvas canvas = Phone.play();
        // maxPoints, 8, is the full value of both health and power in these tests.
        assertEquals(8, canvas.maxPoints);
        assertNotNull(canvas.digitStrip);
        assertNotNull(canvas.hpState);
        assertNotNull(canvas.map.blockImages[9]);
        assertTrue(canvas.houseOffsets[1] > 0);
        assertEquals(4, canvas.waveSizes[0]);
        for (int i = 0; i < 4; i++) {
            assertNotNull(canvas.enemies[i]);
        }
    }

    @Test
    public void walkTurnsOnTheSecondPressAndDashesOnADoubleTap() throws Exception {
        final GameCanvas canvas = Phone.quiet();
        int scroll = canvas.scrollTiles;
        Phone.hold(canvas, Phone.RIGHT, 300);
        // With no wave on, walking right scrolls the street.
        assertTrue(canvas.scrollTiles > scroll);
        int col = canvas.playerCol;
        // One left press while facing right leaves the player facing right.
        Phone.press(canvas, Phone.LEFT);
        assertFalse(canvas.facingLeft);
        // After a 400 ms gap, holding left turns the player and walks them left.
        Thread.sleep(400);
        Phone.hold(canvas, Phone.LEFT, 300);
        assertTrue(canvas.facingLeft);
        assertTrue(canvas.playerCol < col);
        // Absolute street column, scroll plus screen column, so a dash counts whether it moves the
        // player or scrolls the street.
        int street = canvas.scrollTiles + canvas.playerCol;
        // Two quick right presses start a dash, and the player still faces left once it ends.
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.RIGHT);
        assertTrue(canvas.dashing);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !canvas.dashing;
            }
        }, 2000));
        assertTrue(canvas.facingLeft);
        assertTrue(canvas.scrollTiles + canvas.playerCol > street);
    }

    @Test
    public void walkingRightAtTheRightEdgeScrollsWithNoWaveOn() throws Exception {
        GameCanvas canvas = Phone.quiet();
        // The rightmost screen column, of 0 to 19, at which the player's body fits; a width of 3
        // would give 17.
        int edge = 20 - canvas.playerWidth;
        canvas.playerCol = edge;
        int scroll = canvas.scrollTiles;
        Phone.hold(canvas, Phone.RIGHT, 300);
        assertTrue(canvas.scrollTiles > scroll);
        // The street scrolls instead, so the player stays at the edge.
        assertEquals(edge, canvas.playerCol);
    }

    @Test
    public void rowsChangeWhereTheTilesAllow() throws Exception {
        GameCanvas canvas = Phone.quiet();
        Phone.hold(canvas, Phone.DOWN, 250);
        assertTrue(canvas.playerRow > 14);
        int row = canvas.playerRow;
        // A plain block, type 4, in the row above at column 6, under the player's body that starts
        // at column 5, stops the move up.
        Phone.grid(canvas)[row - 1][6] = 4;
        Phone.hold(canvas, Phone.UP, 250);
        assertEquals(row, canvas.playerRow);
    }

    @Test
    public void vaultLandsBeyondTheObstacle() throws Exception {
        final GameCanvas canvas = Phone.quiet();
        byte[] street = Phone.grid(canvas)[14];
        // A vaultable object two columns wide at columns 8 and 9 of the player's row; holding 3
        // vaults the player to column 10, just past it.
        street[8] = 2;
        street[9] = 2;
        Phone.hold(canvas, Canvas.KEY_NUM3, 150);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.playerCol == 10;
            }
        }, 2000));
    }

    @Test
    public void damageTileBlinksAndCostsHp() throws Exception {
        final GameCanvas canvas = Phone.quiet();
        Phone.grid(canvas)[14][5] = 7;
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.hazardActive;
            }
        }, 2000));
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !canvas.hazardActive;
            }
        }, 3000));
        // With maxPoints 8, the hazard leaves 3 health, 5 below full.
        assertEquals(canvas.maxPoints - 5, canvas.health);
    }

    // Scrolls to the next wave and puts its first enemy right in front of the player.
    private static GameCanvas nextWave() throws Exception {
        final GameCanvas canvas = Phone.quiet();
        // The first wave was cleared: the second one spawns at scroll step waveSpacing.
        canvas.wave = 0;
        canvas.waveStart = 0;
        canvas.scrollTiles = canvas.waveSpacing - 1;
        canvas.keyPressed(Phone.RIGHT);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.waveActive;
            }
        }, 2000));
        // The key is held only until the wave is on.
        canvas.keyReleased(Phone.RIGHT);
        assertEquals(1, canvas.wave);
        Enemy enemy = canvas.enemies[0];
        // Puts enemy 0's left edge on the first tile past the player's body and on the player's
        // row: at row 14, y = 40 + 14 * 9 = 166.
        enemy.x = (canvas.playerCol + canvas.playerWidth) * 9;
        enemy.y = 40 + canvas.playerRow * 9;
        return canvas;
    }

    @Test
    public void scrollingSpawnsTheNextWaveAndMovesTheTiles() throws Exception {
        GameCanvas canvas = nextWave();
        assertEquals(canvas.waveSpacing, canvas.scrollTiles);
        assertEquals(canvas.waveSizes[canvas.wave], canvas.npcsLeft);
        int first = canvas.waveStart;
        // Layout entries for a wave run from waveStart, so slot 1 comes from entry waveStart + 1,
        // whose [2] is the enemy type.
        int[] spawn = canvas.spawnLayouts[canvas.world - 1][canvas.stage - 1][first + 1];
        assertEquals(spawn[2], canvas.enemies[1].type);
        // Each object whose first column is on screen, 0 to 20, must sit in the grid at its row
        // and screen column with its type; at scroll 12, {17, 22, 2} would be at row 17, column
        // 10.
        for (byte[] object : canvas.map.objects[canvas.world - 1][canvas.stage - 1]) {
            int col = object[1] - canvas.scrollTiles;
            if (col >= 0 && col <= 20) {
                assertEquals(object[2], Phone.grid(canvas)[object[0]][col]);
            }
        }
    }

    @Test
    public void enemyWindsUpAttacksAndKnocksThePlayerBack() throws Exception {
        final GameCanvas canvas = nextWave();
        final Enemy enemy = canvas.enemies[0];
        // The enemy placed against the player winds up, then lands a hit that hurts the player,
        // knocks them back and lowers health.
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return enemy.state == 6;
            }
        }, 5000));
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.hurt;
            }
        }, 5000));
        assertTrue(canvas.knockback > 0);
        assertTrue(canvas.health < canvas.maxPoints);
    }

    @Test
    public void punchHurtsTheEnemyAhead() throws Exception {
        GameCanvas canvas = nextWave();
        final Enemy enemy = canvas.enemies[0];
        final int hp = enemy.hp;
        // A punch with the enemy on the tile just ahead lowers its hp.
        Phone.press(canvas, Phone.FIRE);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return enemy.hp < hp;
            }
        }, 2000));
    }

    @Test
    public void barSpecialCostsAThirdOfThePowerAndHurtsTheEnemies() throws Exception {
        final GameCanvas canvas = nextWave();
        canvas.power = canvas.maxPoints;
        Phone.press(canvas, Canvas.KEY_POUND);
        assertTrue(canvas.barActive);
        // Integer division: 8 - 8 / 3 = 6 power left.
        assertEquals(canvas.maxPoints - canvas.maxPoints / 3, canvas.power);
        final Enemy enemy = canvas.enemies[2];
        final int hp = enemy.hp;
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return enemy.hp < hp;
            }
        }, 3000));
    }

    @Test
    public void frisbeeCostsFivePowerAndHitsTheEnemyOnItsRow() throws Exception {
        GameCanvas canvas = nextWave();
        canvas.power = 7;
        final Enemy enemy = canvas.enemies[0];
        // 27 px is three tiles, moving the enemy off the tile ahead but keeping it on the same
        // row.
        enemy.x += 27;
        final int hp = enemy.hp;
        Phone.press(canvas, Canvas.KEY_NUM0);
        assertTrue(canvas.throwing);
        assertEquals(2, canvas.power);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return enemy.hp < hp;
            }
        }, 2000));
        // A second press at power 2 leaves power unchanged.
        Phone.press(canvas, Canvas.KEY_NUM0);
        assertEquals(2, canvas.power);
    }

    @Test
    public void clearedWavePaysAndFlashesGo() throws Exception {
        final GameCanvas canvas = nextWave();
        int before = canvas.score;
        // At 3 hp each, the bar special fells the whole wave.
        for (int i = 0; i < canvas.npcsLeft; i++) {
            canvas.enemies[i].hp = 3;
        }
        canvas.power = canvas.maxPoints;
        Phone.press(canvas, Canvas.KEY_POUND);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.goFlash;
            }
        }, 3000));
        // Felling the last enemy ends the wave and adds to the score, and the GO flash then turns
        // itself off.
        assertFalse(canvas.waveActive);
        assertTrue(canvas.score > before);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !canvas.goFlash;
            }
        }, 3000));
    }

    @Test
    public void typeThreeLeavesAHealthPickup() throws Exception {
        final GameCanvas canvas = nextWave();
        Enemy enemy = canvas.enemies[1];
        // Enemy 1 becomes a type 3 with 3 hp at x 90, tile 10, so the bar special fells it and a
        // drop is recorded.
        enemy.type = 3;
        enemy.hp = 3;
        enemy.x = 90;
        canvas.power = canvas.maxPoints;
        Phone.press(canvas, Canvas.KEY_POUND);
        final int drop = canvas.dropCount;
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.dropCount > drop;
            }
        }, 3000));
        int[] pickup = canvas.drops[drop];
        // The rest of the wave is removed so nothing hurts the player on the way to the pickup.
        for (int i = 0; i < canvas.npcsLeft; i++) {
            canvas.enemies[i].removed = true;
        }
        canvas.health = 2;
        // The player starts 4 rows above the pickup's stored row and one column short of it;
        // walking right collects it.
        canvas.playerRow = pickup[0] - 4;
        canvas.playerCol = pickup[1] - canvas.playerWidth - 1;
        Phone.hold(canvas, Phone.RIGHT, 200);
        // Health 2 plus 5 from the pickup gives 7, and the pickup's [2] drops to 0 once taken.
        assertEquals(7, canvas.health);
        assertEquals(0, pickup[2]);
    }

    @Test
    public void knockdownCostsALifeAndRefillsHp() throws Exception {
        final GameCanvas canvas = Phone.quiet();
        // Health 1 on the damage floor knocks the player down with a life to spare.
        canvas.lives = 2;
        canvas.health = 1;
        Phone.grid(canvas)[14][5] = 7;
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.knockedDown;
            }
        }, 3000));
        Phone.grid(canvas)[14][5] = 0;
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.graceActive;
            }
        }, 5000));
        // One life is spent, health is refilled and play goes on in state 2, unlike GameOverTest
        // with no lives left.
        assertEquals(1, canvas.lives);
        assertTrue(canvas.health >= canvas.maxPoints);
        assertEquals(2, canvas.state);
    }

    @Test
    public void pauseByKeyOrHidingAndLeaveToTheTitle() throws Exception {
        GameCanvas canvas = Phone.quiet();
        // The left soft key toggles between play, 2, and pause, 6; hideNotify also pauses, and the
        // right soft key leaves the pause for the menu.
        Phone.press(canvas, Phone.SOFT_LEFT);
        assertEquals(6, canvas.state);
        Phone.press(canvas, Phone.SOFT_LEFT);
        assertEquals(2, canvas.state);
        canvas.hideNotify();
        assertEquals(6, canvas.state);
        Phone.press(canvas, Phone.SOFT_RIGHT);
        Phone.await(canvas, 1);
    }

    @Test
    public void starTogglesSoundDuringPlay() throws Exception {
        GameCanvas canvas = Phone.quiet();
        boolean sound = canvas.soundOn;
        Phone.press(canvas, Canvas.KEY_STAR);
        assertEquals(!sound, canvas.soundOn);
        Phone.press(canvas, Canvas.KEY_STAR);
        assertEquals(sound, canvas.soundOn);
        assertEquals(2, canvas.state);
    }

    @Test
    public void typeThreeAttackLungesTowardsThePlayer() throws Exception {
        final GameCanvas canvas = nextWave();
        final Enemy enemy = canvas.enemies[0];
        enemy.type = 3;
        enemy.width = 5;
        enemy.facingLeft = true;
        // Attack state 3 is set by hand with frame 0, so the whole attack plays out facing left.
        enemy.frame = 0;
        final int x = enemy.x;
        enemy.state = 3;
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return enemy.state != 3;
            }
        }, 3000));
        // Two attack frames after the first, one tile each.
        assertEquals(x - 18, enemy.x);
    }

    @Test
    public void housesBlocksAndEnemiesAnimate() throws Exception {
        final GameCanvas canvas = nextWave();
        final byte house = canvas.animFrame;
        final byte block = canvas.animIndex;
        final byte walk = canvas.npcWalkFrames[1];
        // Polls until the house frame, the block animation index and slot 1's walk frame have all
        // moved from their starting values.
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return canvas.animFrame != house && canvas.animIndex != block && canvas.npcWalkFrames[1] != walk;
            }
        }, 2000));
    }
}
