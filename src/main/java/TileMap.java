import javax.microedition.lcdui.Image;

/**
 * The street map: the tile grid of the visible window, the level data (obstacles per stage, the
 * span of each obstacle type, the switches of worlds 2 to 4) and the obstacle images. A tile is
 * 9 x 9 px; rows 0 to 9 are the building band, rows 10 to 19 the street. Tile and object types:
 * 0 free, 2 and 6 vaultable, 3 with overlay and 3-frame strip, 4 plain, 5 walkable decoration
 * with 2-frame strip, 7 walkable damage floor, 8 to 10 with 4-frame strip, 11 to 14 switch blocks
 * (11 breaks, 12 breaks and drops a pickup, 13 and 14 vanish and stop the enemy on their cell).
 */
public final class TileMap {

    public int tileWidth = 9, tileHeight = 9;

    /**
     * [world - 1][stage - 1][row][screen column]: the type of the object covering each cell of
     * the visible window, 0 if free. Rows 20 and 21 are margin for the probes one cell below the
     * screen; columns 20 to 44 hold the enemies that spawn right of the screen (a wave spawns up
     * to column 32, and a boss probes ten columns beyond its x).
     */
    public byte[][][][] tiles = new byte[4][3][22][45];

    /**
     * [world - 1][stage - 1][i] = {row, absolute column, type}, sorted by column. A switch block
     * that breaks gets row 0; loadStage restores it.
     * No object stands in row 19: an enemy that walks into one drops a row, and below row 19 it
     * would be out of reach.
     */
    public byte[][][][] objects = {
        {
            {{11, 12, 4}, {17, 22, 2}, {13, 31, 5}, {18, 45, 3}, {12, 58, 7}, {17, 75, 2}, {11, 91, 4}},
            {{17, 13, 6}, {11, 24, 5}, {18, 34, 8}, {13, 47, 2}, {15, 62, 4}, {18, 74, 6}, {11, 92, 8}},
            {{17, 12, 9}, {18, 25, 7}, {11, 33, 10}, {18, 45, 3}, {12, 60, 6}, {17, 78, 9}, {11, 93, 10}}
        },
        {
            {{17, 21, 2}, {11, 30, 11}, {11, 46, 4}, {18, 62, 12}, {11, 75, 5}, {17, 92, 11}},
            {{17, 22, 6}, {11, 30, 13}, {18, 44, 8}, {12, 61, 11}, {11, 75, 7}, {18, 91, 13}},
            {{17, 22, 3}, {12, 32, 14}, {18, 44, 12}, {13, 61, 9}, {11, 76, 2}, {18, 92, 14}}
        },
        {
            {{18, 12, 4}, {11, 26, 11}, {18, 34, 10}, {11, 48, 5}, {13, 63, 6}, {18, 76, 11}},
            {{18, 22, 2}, {11, 30, 12}, {12, 45, 3}, {18, 62, 13}, {11, 77, 7}, {18, 92, 12}},
            {{18, 22, 8}, {11, 31, 11}, {18, 44, 14}, {12, 61, 9}, {11, 76, 5}, {18, 92, 11}}
        },
        {
            {{12, 13, 6}, {11, 25, 12}, {18, 34, 4}, {12, 45, 10}, {13, 60, 7}, {18, 77, 12}},
            {{17, 13, 2}, {11, 27, 11}, {17, 36, 3}, {11, 46, 13}, {11, 60, 5}, {18, 78, 11}},
            {{18, 13, 9}, {11, 24, 14}, {18, 33, 12}, {12, 47, 8}, {18, 63, 6}, {11, 78, 14}}
        }
    };

    /**
     * Number of objects per stage, flattened as (world - 1) * 3 + (stage - 1).
     */
    public byte[] objectCounts = {7, 7, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6};

    /**
     * Row type - 2 for types 2 to 14; [1] is the span in columns, [0] is unused.
     */
    public byte[][] objectSpans = {{0, 2}, {0, 3}, {0, 2}, {0, 4}, {0, 3}, {0, 3}, {0, 2}, {0, 2},
            {0, 3}, {0, 3}, {0, 3}, {0, 3}, {0, 3}};

    /**
     * [world - 2][stage - 1][i] = {row (0 = empty), absolute column, unused, state}, one entry per
     * switch block (types 11 to 14) with the same row and column as its object. State 0 intact,
     * 1 hit, 2 handled.
     */
    public byte[][][][] switches = {
        {
            {{11, 30, 0, 0}, {18, 62, 0, 0}, {17, 92, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
            {{11, 30, 0, 0}, {12, 61, 0, 0}, {18, 91, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
            {{12, 32, 0, 0}, {18, 44, 0, 0}, {18, 92, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}
        },
        {
            {{11, 26, 0, 0}, {18, 76, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
            {{11, 30, 0, 0}, {18, 62, 0, 0}, {18, 92, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
            {{11, 31, 0, 0}, {18, 44, 0, 0}, {18, 92, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}
        },
        {
            {{11, 25, 0, 0}, {18, 77, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
            {{11, 27, 0, 0}, {11, 46, 0, 0}, {18, 78, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
            {{11, 24, 0, 0}, {18, 33, 0, 0}, {11, 78, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}
        }
    };

    /**
     * [type - 2] for types 2 to 10; [9] is an untriggered switch block, [8] a triggered one.
     */
    public Image[] blockImages = {null, null, null, null, null, null, null, null, null, null};

    public Image twoFrameStrip;

    public Image threeFrameStrip;

    public Image fourFrameStrip;

    public Image overlayImage;

    /**
     * Loads the images still missing, so repeated calls are cheap.
     */
    public final void load() {
        try {
            for (int i = 0; i < 10; i++) {
                if (this.blockImages[i] == null) {
                    this.blockImages[i] = Image.createImage("/img/block_" + i + ".png");
                }
            }
            if (this.twoFrameStrip == null) {
                this.twoFrameStrip = Image.createImage("/img/block_strip2.png");
            }
            if (this.threeFrameStrip == null) {
                this.threeFrameStrip = Image.createImage("/img/block_strip3.png");
            }
            if (this.fourFrameStrip == null) {
                this.fourFrameStrip = Image.createImage("/img/block_strip4.png");
            }
            if (this.overlayImage == null) {
                this.overlayImage = Image.createImage("/img/block_overlay.png");
            }
        } catch (Exception exception) {
            System.out.println("map img err");
        }
    }

    /**
     * Makes a stage fresh: clears its grid and restores what play changes. Only switch blocks
     * lose their row when they break, and each one's switch entry keeps that row, since play
     * changes only the entry's state.
     */
    public final void loadStage(byte world, byte stage) {
        byte[][] grid = this.tiles[world - 1][stage - 1];
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                grid[row][col] = 0;
            }
        }
        if (world > 1) {
            byte[][] stageSwitches = this.switches[world - 2][stage - 1];
            byte[][] stageObjects = this.objects[world - 1][stage - 1];
            for (int i = 0; i < stageSwitches.length; i++) {
                stageSwitches[i][3] = 0;
                for (int j = 0; j < stageObjects.length; j++) {
                    if (stageSwitches[i][0] != 0 && stageObjects[j][2] > 10 && stageObjects[j][1] == stageSwitches[i][1]) {
                        stageObjects[j][0] = stageSwitches[i][0];
                    }
                }
            }
        }
    }
}
