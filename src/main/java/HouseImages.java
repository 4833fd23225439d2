/*
 * Caches the images used to draw houses, ground and bricks. Each load reads a resource into its
 * field only while that field is still null, and fields are cleared again by house type.
 * loadHouseImages and releaseHouseImages switch on the same type codes 1 to 31, and several fields
 * are shared by more than one type, so clearing one type can drop an image another type also uses.
 * loadGroundImages picks its images from the world and stage of GameMidlet.instance.canvas. The
 * int tables near the end are public constants that no method in this class reads.
 */
import javax.microedition.lcdui.Image;

public final class HouseImages implements Runnable {

    /**
     * Loaded by loadGroundImages for any world other than 4; nothing in releaseHouseImages clears
     * it.
     */
    public Image footpathImage;

    /**
     * Loaded only when the world is not 4 and the stage is not 1. Stage 1 never loads it but does
     * not clear it either, so it keeps an image loaded in an earlier stage.
     */
    public Image cornerImage;

    /**
     * Nineteen slots, filled by loadBrickImages from brick_0.png to brick_18.png. The loop bound
     * there is the literal 19, so it must be changed together with this length, or an index error
     * is thrown and silently caught.
     */
    public Image[] brickImages = {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};

    /**
     * Shared by types 1 and 11; releasing either type clears it for both.
     */
    public Image yellowWindows;

    /**
     * Shared by types 7 and 11.
     */
    public Image fColourWindows;

    /**
     * Used only by type 8.
     */
    public Image brownDoor;

    /**
     * Shared by types 5 and 7.
     */
    public Image redWindows;

    /**
     * Shared by types 3 and 13.
     */
    public Image hairShopDoor;

    public Image hairDoorFrame;

    /**
     * Two slots, loaded by type 3 from facia_hair_shop_0.png and facia_hair_shop_1.png.
     */
    public Image[] hairShopFacia = {null, null};

    /**
     * Used only by type 7.
     */
    public Image pinkWindows;

    /**
     * Used only by type 6, together with the shared cat image.
     */
    public Image greenWall;

    /**
     * Used only by type 2.
     */
    public Image blackDoor;

    /**
     * Two slots, loaded by type 4 from ATM_0.png and ATM_1.png.
     */
    public Image[] atmImages = {null, null};

    public Image bankLogo;

    /**
     * Shared by types 7, 11 and 13, so releasing any of them clears it for the others.
     */
    public Image fColourDoorHeader;

    /**
     * Shared by types 9, 12 and 13.
     */
    public Image brownWindows;

    public Image kfcTablet;

    public Image kfcWindows;

    public Image[] kfcDoors = {null, null};

    public Image[] kfcRedWalls = {null, null};

    public Image kfcBlackWall;

    /**
     * Shared by types 2, 6, 17 and 18. Releasing any one of them clears it, and the next load of
     * any of them reads the file again.
     */
    public Image cat;

    public Image house211Door;

    public Image house211Windows;

    public Image house211Ding;

    public Image house211Background;

    public Image house211Background2;

    public Image house211DingUp;

    public Image house212Drink;

    public Image house213Pillar;

    public Image bank;

    public Image house213Cement;

    public Image house213Front;

    public Image house213Side;

    public Image house213Up;

    public Image bastDoor;

    public Image basketWindows;

    public Image bastJ;

    public Image net;

    /**
     * Shared by types 19 and 21.
     */
    public Image house217Up;

    public Image house217Door;

    public Image house217Windows;

    public Image house217Title;

    public Image house218Blank;

    public Image[] house218Windows = {null, null};

    public Image coffeeImage;

    public Image house218Color;

    public Image[] house218Titles = {null, null};

    public Image house228Pillar;

    public Image house228Door;

    public Image house228Windows;

    /**
     * Three rows of two tiles, loaded only in world 4 from floor_row_col.png.
     */
    public Image[][] floorTiles = new Image[3][2];

    /**
     * Shared by types 25, 27 and 28.
     */
    public Image sky;

    public Image house411Down;

    public Image house411BlackWindows;

    /**
     * Used by types 26 and 29.
     */
    public Image house26Windows;

    /**
     * Shared by types 23 and 29.
     */
    public Image house411Door;

    /**
     * Shared by types 25, 27 and 31.
     */
    public Image chimney;

    public Image[] pipes = {null, null};

    /**
     * Shared by types 25, 27 and 30.
     */
    public Image safetyRail;

    public Image drainPipe;

    public Image[] house41Blanks2 = {null, null};

    public Image house318;

    public Image ladder;

    /**
     * Shared by types 26 and 29.
     */
    public Image smokePipe;

    public Image fence;

    public Image shed;

    /**
     * Four groups of three rows, each row holding ten int triples. Shorter rows are padded at the
     * end with new int[3] entries. The first value of every other triple lies between 1 and 31,
     * the same range of type codes the load and release switches handle. The second values include
     * negatives such as -3, -9 and -15.
     */
    public int[][][][] houseLayouts = {{{{1, 1, 110}, {2, 2, 42}, {3, 0, 40}, {4, 0, 35}, {5, 3, 108}, {6, 0, 35}, {7, 4, 155}, {8, 0, 31}, {9, 5, 100}, {10, 6, 112}}, {{10, 6, 112}, {6, 0, 35}, {11, 4, 140}, {12, -3, 70}, {7, 1, 155}, {4, 0, 35}, {13, 3, 123}, {2, 2, 42}, new int[3], new int[3]}, {{11, 4, 140}, {4, 0, 35}, {10, 6, 112}, {12, -3, 70}, {13, 2, 123}, {6, 0, 35}, {9, 5, 100}, {12, -3, 70}, {3, 0, 40}, new int[3]}}, {{{14, 7, 123}, {15, 0, 35}, {16, 1, 116}, {8, 0, 31}, {10, 6, 112}, {17, 8, 45}, {19, 9, 77}, {18, 8, 45}, {20, 10, 137}, new int[3]}, {{20, 10, 137}, {15, 0, 25}, {7, 11, 155}, {8, 0, 31}, {19, 9, 77}, {16, 11, 116}, {12, -3, 70}, {21, 11, 147}, new int[3], new int[3]}, {{21, 11, 147}, {12, -9, 70}, {20, 10, 137}, {15, 0, 25}, {16, 11, 116}, {12, -9, 70}, {7, 10, 155}, {8, 0, 31}, new int[3], new int[3]}}, {{{14, 7, 123}, {2, 14, 42}, {3, 0, 40}, {4, 0, 35}, {5, 12, 108}, {6, 0, 35}, {7, 13, 155}, {21, 11, 147}, {22, 0, 60}, new int[3]}, {{16, 11, 116}, {22, 0, 60}, {7, 13, 155}, {12, -9, 70}, {21, 11, 147}, {6, 0, 35}, {7, 13, 155}, {4, 0, 35}, new int[3], new int[3]}, {{2, 2, 42}, {7, 16, 155}, {12, -9, 70}, {5, 7, 108}, {22, 0, 42}, {19, 9, 77}, {12, -15, 70}, {7, 16, 155}, {6, 0, 35}, new int[3]}}, {{{23, 11, 147}, {24, 17, 74}, {25, 18, 104}, {26, 19, 147}, {27, 18, 104}, {28, 0, 104}, new int[3], new int[3], new int[3], new int[3]}, {{28, 0, 114}, {27, 18, 114}, {29, 19, 116}, {30, 18, 76}, {23, 11, 147}, {31, 18, 126}, new int[3], new int[3], new int[3], new int[3]}, {{31, 18, 126}, {29, 19, 116}, {28, 0, 114}, {23, 19, 157}, {30, 18, 76}, {27, 18, 114}, new int[3], new int[3], new int[3], new int[3]}}};

    /**
     * Shaped 4 by 3 like the groups and rows of houseLayouts. Every entry is 10, which is the
     * length of each houseLayouts row including its padding triples.
     */
    public byte[][] houseCounts = {{10, 10, 10}, {10, 10, 10}, {10, 10, 10}, {10, 10, 10}};

    /**
     * Three ascending pairs. Their spans are 63, 70 and 70; for example, 350 - 287 = 63.
     */
    public int[][] doorPositions = {{287, 350}, {534, 604}, {324, 394}};

    /**
     * Three entries, each holding two ascending pairs. Every pair spans exactly 70; for example,
     * 357 - 287 = 70.
     */
    public int[][][] windowBounds = {{{287, 357}, {599, 669}}, {{147, 217}, {495, 565}}, {{190, 260}, {487, 557}}};

    /**
     * Loads ground images for the current canvas world and stage. It reads GameMidlet.instance, so
     * createGame must have run first.
     */
    public final void loadGroundImages() {
        // Any exception is caught and ignored, including a missing resource or a null
        // GameMidlet.instance. Fields the method had not reached stay as they were, so code that
        // draws them must tolerate null.
        try {
            // World 4 uses only the six floor tiles. Every other world uses the footpath and,
            // outside stage 1, the corner.
            if (GameMidlet.instance.canvas.world == 4) {
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 2; col++) {
                        // The null check keeps repeat calls cheap: only tiles never loaded, or
                        // whose load failed, are read again. For example, row 2, col 1 reads
                        // /img/house/floor_2_1.png.
                        if (this.floorTiles[row][col] == null) {
                            this.floorTiles[row][col] = Image.createImage("/img/house/floor_" + row + "_" + col + ".png");
                        }
                    }
                }
            } else {
                if (this.footpathImage == null) {
                    this.footpathImage = Image.createImage("/img/footpath.png");
                }
                // Stage 1 skips the corner image. Because of the null check, the corner is read at
                // most once across later stages.
                if (GameMidlet.instance.canvas.stage != 1 &&
                        this.cornerImage == null) {
                    this.cornerImage = Image.createImage("/img/corner.png");
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Clears the image fields for one house type so their memory can be reclaimed; it uses the
     * same type codes as loadHouseImages. A type outside 1 to 31 matches no case and changes
     * nothing. Shared fields are cleared by whichever type is released. For example,
     * releaseHouseImages(2) also drops cat for types 6, 17 and 18, which read it again on their
     * next loadHouseImages call.
     */
    public final void releaseHouseImages(int houseType) {
        switch (houseType) {
            case 1:
                this.yellowWindows = null;
                return;
            case 2:
                // Type 2 clears both its door and the shared cat.
                this.blackDoor = null;
                this.cat = null;
                return;
            case 3:
                this.hairDoorFrame = null;
                this.hairShopDoor = null;
                for (int index = 0; index < 2; index++)
                    this.hairShopFacia[index] = null;
                return;
            case 4:
                for (int index = 0; index < 2; index++)
                    this.atmImages[index] = null;
                this.bankLogo = null;
                return;
            case 5:
                this.redWindows = null;
                return;
            case 6:
                this.greenWall = null;
                this.cat = null;
                return;
            case 7:
                // Type 7 also clears redWindows, which type 5 uses, and fColourWindows and
                // fColourDoorHeader, which type 11 uses.
                this.fColourWindows = null;
                this.fColourDoorHeader = null;
                this.pinkWindows = null;
                this.redWindows = null;
                return;
            case 8:
                this.brownDoor = null;
                return;
            case 9:
                this.brownWindows = null;
                return;
            case 10:
                this.kfcTablet = null;
                this.kfcWindows = null;
                for (int index = 0; index < 2; index++) {
                    this.kfcDoors[index] = null;
                    this.kfcRedWalls[index] = null;
                }
                this.kfcBlackWall = null;
                return;
            case 11:
                this.yellowWindows = null;
                this.fColourWindows = null;
                this.fColourDoorHeader = null;
                return;
            case 12:
                this.brownWindows = null;
                return;
            case 13:
                // Type 13 clears images it shares with types 9, 12, 3, 7 and 11.
                this.brownWindows = null;
                this.hairShopDoor = null;
                this.fColourDoorHeader = null;
                return;
            case 14:
                this.house211Background = null;
                this.house211Ding = null;
                this.house211Background2 = null;
                this.house211DingUp = null;
                this.house211Door = null;
                this.house211Windows = null;
                return;
            case 15:
                this.house212Drink = null;
                return;
            case 16:
                this.bank = null;
                this.house213Pillar = null;
                this.house213Side = null;
                this.house213Cement = null;
                this.house213Front = null;
                return;
            // Types 17 and 18 clear the same set, including the shared cat.
            case 17:
            case 18:
                this.basketWindows = null;
                this.bastDoor = null;
                this.bastJ = null;
                this.net = null;
                this.cat = null;
                return;
            case 19:
                this.house217Title = null;
                this.house217Windows = null;
                this.house217Up = null;
                this.house217Door = null;
                return;
            case 20:
                for (int index = 0; index < 2; index++) {
                    this.house218Windows[index] = null;
                    this.house218Titles[index] = null;
                }
                this.house218Blank = null;
                this.house218Color = null;
                this.coffeeImage = null;
                return;
            case 21:
                this.house228Windows = null;
                this.house228Door = null;
                this.house228Pillar = null;
                // Type 21 also clears house217Up, which type 19 uses.
                this.house217Up = null;
                return;
            case 22:
                this.house318 = null;
                return;
            case 23:
                this.house411BlackWindows = null;
                this.house411Down = null;
                this.house411Door = null;
                return;
            case 24:
                for (int index = 0; index < 2; index++)
                    this.house41Blanks2[index] = null;
                return;
            // Types 25 and 27 clear the same set; sky, chimney and safetyRail are shared with
            // types 28, 31 and 30.
            case 25:
            case 27:
                this.sky = null;
                this.chimney = null;
                for (int index = 0; index < 2; index++)
                    this.pipes[index] = null;
                this.safetyRail = null;
                this.drainPipe = null;
                return;
            case 26:
                this.house26Windows = null;
                this.ladder = null;
                this.smokePipe = null;
                return;
            case 28:
                // Type 28 clears the shared sky as well as its own shed and fence.
                this.sky = null;
                this.shed = null;
                this.fence = null;
                return;
            case 29:
                this.house26Windows = null;
                this.house411Door = null;
                this.smokePipe = null;
                return;
            case 30:
                this.safetyRail = null;
                return;
            case 31:
                this.chimney = null;
                return;
        }
    }

    /**
     * Reads brick_0.png through brick_18.png into brickImages on every call, with no null check,
     * so slots already loaded are replaced. If one read fails, the exception is swallowed and
     * every later index keeps its previous value, which is null on the first call.
     */
    public final void loadBrickImages() {
        try {
            for (int index = 0; index < 19; index++)
                this.brickImages[index] = Image.createImage("/img/house/brick_" + index + ".png");
        } catch (Exception exception) {
        }
    }

    /**
     * Loads, for one house type, each image field that is still null, so a second call for a
     * loaded type reads nothing. In most cases, an else return after the last field only ends the
     * method early. It has the same effect as break, because nothing follows the switch, and the
     * fields checked before it have already been loaded. A failed read ends the whole case: images
     * loaded before it stay set, later ones stay null, and only the type code is printed. Types
     * outside 1 to 31 do nothing.
     */
    public final void loadHouseImages(int houseType) {
        try {
            switch (houseType) {
                case 1:
                    if (this.yellowWindows == null) {
                        this.yellowWindows = Image.createImage("/img/house/yellow_colour_widows.png");
                    } else
                        return;
                    break;
                // Types 2, 6, 17 and 18 all load cat. Whichever runs first reads the file, and the
                // others find the field set.
                case 2:
                    if (this.blackDoor == null) {
                        this.blackDoor = Image.createImage("/img/house/black_door.png");
                    }
                    if (this.cat == null) {
                        this.cat = Image.createImage("/img/house/cat.png");
                    } else
                        return;
                    break;
                case 3:
                    if (this.hairDoorFrame == null) {
                        this.hairDoorFrame = Image.createImage("/img/house/hair_door_frame .png");
                    }
                    if (this.hairShopDoor == null) {
                        this.hairShopDoor = Image.createImage("/img/house/hair_shop_door.png");
                    }
                    // Loops over both facia slots. For example, index 1 reads
                    // /img/house/facia_hair_shop_1.png.
                    for (int index = 0; index < 2; index++)
                        if (this.hairShopFacia[index] == null)
                            this.hairShopFacia[index] = Image.createImage("/img/house/facia_hair_shop_" + index + ".png");
                    break;
                case 4:
                    // The ATM slots are filled before bankLogo is checked, so missing slots are
                    // loaded even when the logo is already present.
                    for (int index = 0; index < 2; index++)
                        if (this.atmImages[index] == null)
                            this.atmImages[index] = Image.createImage("/img/house/ATM_" + index + ".png");
                    if (this.bankLogo == null) {
                        this.bankLogo = Image.createImage("/img/house/bank_logo.png");
                    } else
                        return;
                    break;
                case 5:
                    if (this.redWindows == null) {
                        this.redWindows = Image.createImage("/img/house/red_colour_widows.png");
                    } else
                        return;
                    break;
                case 6:
                    if (this.greenWall == null) {
                        this.greenWall = Image.createImage("/img/house/green_wall.png");
                    }
                    if (this.cat == null) {
                        this.cat = Image.createImage("/img/house/cat.png");
                    } else
                        return;
                    break;
                // Type 7 needs four images, including redWindows, which it shares with type 5.
                case 7:
                    if (this.fColourWindows == null) {
                        this.fColourWindows = Image.createImage("/img/house/f_colour_widwos.png");
                    }
                    if (this.fColourDoorHeader == null) {
                        this.fColourDoorHeader = Image.createImage("/img/house/f_colour_door_header.png");
                    }
                    if (this.pinkWindows == null) {
                        this.pinkWindows = Image.createImage("/img/house/pink_colour_widows.png");
                    }
                    if (this.redWindows == null) {
                        this.redWindows = Image.createImage("/img/house/red_colour_widows.png");
                    } else
                        return;
                    break;
                case 8:
                    if (this.brownDoor == null) {
                        this.brownDoor = Image.createImage("/img/house/brown_door.png");
                    } else
                        return;
                    break;
                case 9:
                    if (this.brownWindows == null) {
                        this.brownWindows = Image.createImage("/img/house/brown_widows.png");
                    } else
                        return;
                    break;
                case 10:
                    if (this.kfcTablet == null) {
                        this.kfcTablet = Image.createImage("/img/house/KFC_tablet.png");
                    }
                    if (this.kfcWindows == null) {
                        this.kfcWindows = Image.createImage("/img/house/KFC_widows.png");
                    }
                    // Fills the two door slots and the two red-wall slots in the same pass. For
                    // example, index 0 reads KFC_door_0.png and KFC_red_wall_0.png.
                    for (int index = 0; index < 2; index++) {
                        if (this.kfcDoors[index] == null)
                            this.kfcDoors[index] = Image.createImage("/img/house/KFC_door_" + index + ".png");
                        if (this.kfcRedWalls[index] == null)
                            this.kfcRedWalls[index] = Image.createImage("/img/house/KFC_red_wall_" + index + ".png");
                    }
                    if (this.kfcBlackWall == null) {
                        this.kfcBlackWall = Image.createImage("/img/house/KFC_black_wall.png");
                    } else
                        return;
                    break;
                // Type 11 reuses yellowWindows from type 1 and the two fColour images from type 7.
                case 11:
                    if (this.yellowWindows == null) {
                        this.yellowWindows = Image.createImage("/img/house/yellow_colour_widows.png");
                    }
                    if (this.fColourWindows == null) {
                        this.fColourWindows = Image.createImage("/img/house/f_colour_widwos.png");
                    }
                    if (this.fColourDoorHeader == null) {
                        this.fColourDoorHeader = Image.createImage("/img/house/f_colour_door_header.png");
                    } else
                        return;
                    break;
                case 12:
                    if (this.brownWindows == null) {
                        this.brownWindows = Image.createImage("/img/house/brown_widows.png");
                    } else
                        return;
                    break;
                // Type 13 reuses brownWindows, hairShopDoor and fColourDoorHeader, which types 9,
                // 3 and 7 also load.
                case 13:
                    if (this.brownWindows == null) {
                        this.brownWindows = Image.createImage("/img/house/brown_widows.png");
                    }
                    if (this.hairShopDoor == null) {
                        this.hairShopDoor = Image.createImage("/img/house/hair_shop_door.png");
                    }
                    if (this.fColourDoorHeader == null) {
                        this.fColourDoorHeader = Image.createImage("/img/house/f_colour_door_header.png");
                    } else
                        return;
                    break;
                // Type 14 loads six images. It returns early only when the last of them,
                // house211Windows, is already set.
                case 14:
                    if (this.house211Background == null) {
                        this.house211Background = Image.createImage("/img/house/2-1-1_bg.png");
                    }
                    if (this.house211Ding == null) {
                        this.house211Ding = Image.createImage("/img/house/2-1-1_ding.png");
                    }
                    if (this.house211Background2 == null) {
                        this.house211Background2 = Image.createImage("/img/house/2-1-1_bg2.png");
                    }
                    if (this.house211DingUp == null) {
                        this.house211DingUp = Image.createImage("/img/house/2-1-1_ding_up.png");
                    }
                    if (this.house211Door == null) {
                        this.house211Door = Image.createImage("/img/house/2-1-1_door.png");
                    }
                    if (this.house211Windows == null) {
                        this.house211Windows = Image.createImage("/img/house/2-1-1_widwos.png");
                    } else
                        return;
                    break;
                case 15:
                    if (this.house212Drink == null) {
                        this.house212Drink = Image.createImage("/img/house/2-1-2_drink.png");
                    } else
                        return;
                    break;
                // Type 16 loads six images, the last being house213Up.
                case 16:
                    if (this.bank == null) {
                        this.bank = Image.createImage("/img/house/bank.png");
                    }
                    if (this.house213Pillar == null) {
                        this.house213Pillar = Image.createImage("/img/house/2-1-3_zhuzi.png");
                    }
                    if (this.house213Side == null) {
                        this.house213Side = Image.createImage("/img/house/2-1-3_pang.png");
                    }
                    if (this.house213Cement == null) {
                        this.house213Cement = Image.createImage("/img/house/2-1-3_cemen.png");
                    }
                    if (this.house213Front == null) {
                        this.house213Front = Image.createImage("/img/house/2-1-3_zheng.png");
                    }
                    if (this.house213Up == null) {
                        this.house213Up = Image.createImage("/img/house/2-1-3_up.png");
                    } else
                        return;
                    break;
                // Types 17 and 18 load the same five images.
                case 17:
                case 18:
                    if (this.basketWindows == null) {
                        this.basketWindows = Image.createImage("/img/house/basket_widows.png");
                    }
                    if (this.bastDoor == null) {
                        this.bastDoor = Image.createImage("/img/house/bast_door.png");
                    }
                    if (this.bastJ == null) {
                        this.bastJ = Image.createImage("/img/house/bast_j.png");
                    }
                    if (this.net == null) {
                        this.net = Image.createImage("/img/house/net.png");
                    }
                    if (this.cat == null) {
                        this.cat = Image.createImage("/img/house/cat.png");
                    } else
                        return;
                    break;
                case 19:
                    if (this.house217Title == null) {
                        this.house217Title = Image.createImage("/img/house/2-1-7_title.png");
                    }
                    if (this.house217Windows == null) {
                        this.house217Windows = Image.createImage("/img/house/2-1-7_windows.png");
                    }
                    if (this.house217Up == null) {
                        this.house217Up = Image.createImage("/img/house/2-1-7_up.png");
                    }
                    if (this.house217Door == null) {
                        this.house217Door = Image.createImage("/img/house/2-1-7_door.png");
                    } else
                        return;
                    break;
                case 20:
                    // Fills both window slots and both title slots. For example, index 1 reads
                    // 2-1-8_widows_1.png and 2-1-8_title_1.png.
                    for (int index = 0; index < 2; index++) {
                        if (this.house218Windows[index] == null)
                            this.house218Windows[index] = Image.createImage("/img/house/2-1-8_widows_" + index + ".png");
                        if (this.house218Titles[index] == null)
                            this.house218Titles[index] = Image.createImage("/img/house/2-1-8_title_" + index + ".png");
                    }
                    if (this.house218Blank == null) {
                        this.house218Blank = Image.createImage("/img/house/2-1-8_blank.png");
                    }
                    if (this.house218Color == null) {
                        this.house218Color = Image.createImage("/img/house/2-1-8_color.png");
                    }
                    if (this.coffeeImage == null) {
                        this.coffeeImage = Image.createImage("/img/house/coofe.png");
                    } else
                        return;
                    break;
                case 21:
                    if (this.house228Windows == null) {
                        this.house228Windows = Image.createImage("/img/house/2-2-8_widows.png");
                    }
                    if (this.house228Door == null) {
                        this.house228Door = Image.createImage("/img/house/2-2-8_door.png");
                    }
                    if (this.house228Pillar == null) {
                        this.house228Pillar = Image.createImage("/img/house/2-2-8_zhuzi.png");
                    }
                    // Type 21 also loads house217Up, shared with type 19.
                    if (this.house217Up == null) {
                        this.house217Up = Image.createImage("/img/house/2-1-7_up.png");
                    } else
                        return;
                    break;
                case 22:
                    if (this.house318 == null) {
                        this.house318 = Image.createImage("/img/house/3-1-8.png");
                    } else
                        return;
                    break;
                case 23:
                    if (this.house411BlackWindows == null) {
                        this.house411BlackWindows = Image.createImage("/img/house/4-1-1_black_widows.png");
                    }
                    if (this.house411Down == null) {
                        this.house411Down = Image.createImage("/img/house/4-1-1_down.png");
                    }
                    if (this.house411Door == null) {
                        this.house411Door = Image.createImage("/img/house/4-1-1_door.png");
                    } else
                        return;
                    break;
                // Type 24 has no early return and breaks after its loop. For example, index 1
                // reads /img/house/4-1_blank1.png.
                case 24:
                    for (int index = 0; index < 2; index++)
                        if (this.house41Blanks2[index] == null)
                            this.house41Blanks2[index] = Image.createImage("/img/house/4-1_blank" + index + ".png");
                    break;
                // Types 25 and 27 share this case. sky is shared with type 28, chimney with type
                // 31 and safetyRail with type 30, so they are read only if still null.
                case 25:
                case 27:
                    if (this.sky == null) {
                        this.sky = Image.createImage("/img/house/sky.png");
                    }
                    if (this.chimney == null) {
                        this.chimney = Image.createImage("/img/house/guolu.png");
                    }
                    for (int index = 0; index < 2; index++)
                        if (this.pipes[index] == null)
                            this.pipes[index] = Image.createImage("/img/house/guandao_" + index + ".png");
                    if (this.safetyRail == null) {
                        this.safetyRail = Image.createImage("/img/house/anqu.png");
                    }
                    if (this.drainPipe == null) {
                        this.drainPipe = Image.createImage("/img/house/youtong.png");
                    } else
                        return;
                    break;
                case 26:
                    // Reads the same file as house211Windows in type 14, but into its own field,
                    // so each field holds its own Image object.
                    if (this.house26Windows == null) {
                        this.house26Windows = Image.createImage("/img/house/2-1-1_widwos.png");
                    }
                    if (this.ladder == null) {
                        this.ladder = Image.createImage("/img/house/tizi.png");
                    }
                    if (this.smokePipe == null) {
                        this.smokePipe = Image.createImage("/img/house/yantong.png");
                    } else
                        return;
                    break;
                case 28:
                    if (this.sky == null) {
                        this.sky = Image.createImage("/img/house/sky.png");
                    }
                    if (this.shed == null) {
                        this.shed = Image.createImage("/img/house/peng.png");
                    }
                    if (this.fence == null) {
                        this.fence = Image.createImage("/img/house/tie.png");
                    } else
                        return;
                    break;
                // Type 29 combines house26Windows and smokePipe from type 26 with house411Door
                // from type 23.
                case 29:
                    if (this.house26Windows == null) {
                        this.house26Windows = Image.createImage("/img/house/2-1-1_widwos.png");
                    }
                    if (this.house411Door == null) {
                        this.house411Door = Image.createImage("/img/house/4-1-1_door.png");
                    }
                    if (this.smokePipe == null) {
                        this.smokePipe = Image.createImage("/img/house/yantong.png");
                    } else
                        return;
                    break;
                case 30:
                    if (this.safetyRail == null) {
                        this.safetyRail = Image.createImage("/img/house/anqu.png");
                    } else
                        return;
                    break;
                case 31:
                    if (this.chimney == null) {
                        this.chimney = Image.createImage("/img/house/guolu.png");
                    } else
                        return;
                    break;
            }
        } catch (Exception e) {
            // Prints only the type code; the exception itself is dropped, and the method returns
            // normally.
            System.out.println("temp_house_type=" + houseType);
        }
    }

    public final void run() {
    }
}
