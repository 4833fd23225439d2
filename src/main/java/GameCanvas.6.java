import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas
extends Canvas
implements Runnable {

  byte state = -2;

  boolean dirty;

  int frameCount = 0;

  public int scrw;

  public static final byte startY = 40;

  /**
   * endY - startY is 78, the height of the building band; the footpath strip lies below endY.
   */
  public static final byte endY = 118;

  HouseImages hi = new HouseImages();

//x-position for showing animation frawing
  public byte animFrame = 0;
  // level number in a world
  public byte world = 1;

  /**
   * 1-based like world; drawCell reads houseLayouts[world - 1][stage - 1].
   */
  public byte stage = 1;

  /**
   * Only 0 and 1 line a half of the bank logo up with its window in type 4.
   */
  public byte blinkState = 0;

  /**
   * Only 0 and 1 line a half of the coffee image up with its window in type 20.
   */
  public byte blinkA = 0;

  /**
   * 0 or 1 picks which half of each red wall shows in type 10.
   */
  public byte blinkB = 0;

  /**
   * 0 or 1 picks which half of the front image shows through each window in type 16.
   */
  public byte shift = 0;

  /**
   * Bounds the iterator passed to drawCell.
   */
  public static final int maxNumHouses = 10;

  /**
   * One row per building cell: [0] cell width and [1] cell height in pixels, [2] columns and [3]
   * rows of the brick grid.
   */
  public int[][] slotTable = new int[maxNumHouses][4];

  /**
   * Draws building cell number iterator with its left edge at addX, and type picks the facade.
   * world and stage are 1-based. iterator must be below maxNumHouses, because it indexes both
   * slotTable and the current stage's layout. The cell width in pixels is houseLayouts[world -
   * 1][stage - 1][iterator][2]. Cases that narrow the clip afterwards reset it to (0, startY,
   * scrw, 78 + footpath height), not to whatever clip the caller had set.
   */
  private void drawCell(int type, int iterator, Graphics g, int addX) {
    //drawing brick or boundary wall
    if ( (hi.houseLayouts[world - 1][stage - 1][iterator][1] != 0)) {
      // The grid has slotTable[iterator][3] rows and [2] columns, each cell [0] wide and [1] high,
      // starting at startY.
      for (int subY = 0; subY < slotTable[iterator][3]; subY++) {
        // Type 9 leaves the top grid row empty; its own case adds a staggered row over the second
        // one.
        if ( (type == 9 && subY == 0)) {
          continue;
        }
        for (int subX = 0; subX < slotTable[iterator][2]; subX++) {
          g.drawImage(hi.brickImages[ (Math.abs(hi.houseLayouts[world - 1][
              stage - 1][iterator][1])) - 1], addX +
                      subX * slotTable[iterator][0],
                      startY + subY * slotTable[iterator][1], 20);
        }
      }
    }
    // Anchors are Graphics bit flags: 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM. 0,
    // 20 and 20 | 4 all mean TOP | LEFT, and 24 means TOP | RIGHT. Items pinned to the right edge
    // are right-anchored at addX + width.
    switch (type) {
      //paprola wala building
      case 14: //top right 1 way
        // Both background images are drawn at every pixel column across the width, the second 4
        // pixels lower. The draw count therefore grows with the width.
        for (int subX = 0; subX < hi.houseLayouts[world - 1][stage - 1][
             iterator][2]; subX++) {
          g.drawImage(hi.house211Background, addX + subX,
                      startY + hi.house211Ding.getHeight(), 32 | 4);
          g.drawImage(hi.house211Background2, addX + subX,
                      startY + hi.house211Ding.getHeight() + 4, 0);
        }
        // As many DingUp tiles as fit whole in the Ding width (integer division). They are centred
        // under the Ding by the same (width - Ding width) / 2 offset.
        for (int subX = 0;
             subX < hi.house211Ding.getWidth() / hi.house211DingUp.getWidth();
             subX++) {
          g.drawImage(hi.house211DingUp, addX +
                      subX * hi.house211DingUp.getWidth() +
                      (hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                       hi.house211Ding.getWidth()) / 2, startY +
                      hi.house211Ding.getHeight(), 0);
        }
        g.drawImage(hi.house211Ding,
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][2] / 2,
                    startY, 16 | 1);
        // The door is drawn twice, right-anchored and left-anchored at the centre, so the two
        // copies meet in the middle.
        g.drawImage(hi.house211Door,
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][2] / 2,
                    endY, 32 | 8);
        g.drawImage(hi.house211Door,
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][2] / 2,
                    endY, 32 | 4);
        // Two windows on each side. The left ones step right from one cell in. The right ones are
        // right-anchored and step left from one cell in, mirroring the left pair.
        for (int subX = 0; subX < 2; subX++) {
          g.drawImage(hi.house211Windows,
                      addX + (subX + 1) * slotTable[iterator][0] +
                      (subX) * hi.house211Windows.getWidth(),
                      endY - slotTable[iterator][1] * 2, 32 | 4);
          g.drawImage(hi.house211Windows,
                      addX +
                      hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                      slotTable[iterator][0] -
                      subX * (slotTable[iterator][0] +
                              hi.house211Windows.getWidth()),
                      endY - slotTable[iterator][1] * 2, 32 | 8);
        }
        break;
        //shivaji statue
      case 15: //top right 2 way
        g.drawImage(hi.house212Drink, addX, startY + 0, 0);
        break;
        //big bank building
      case 16: //left 3 way
        // A 16-pixel band across the top. The bank sign is centred at startY + 8, the middle of
        // that band.
        g.setColor(0xe96f86);
        g.fillRect(addX, startY, hi.houseLayouts[world - 1][stage - 1][iterator][
                   2], 16);
        g.drawImage(hi.bank, addX + hi.houseLayouts[world - 1][stage - 1][
                    iterator][2] / 2, startY + 8, 2 | 1);
        g.drawImage(hi.house213Pillar, addX + 2, endY, 32 | 4);
        g.drawImage(hi.house213Pillar,
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][2],
                    endY, 32 | 8);
        g.drawImage(hi.house213Side,
                    addX +
                    slotTable[iterator][0], endY, 32 | 4);
        g.drawRegion(hi.house213Side, 0, 0, hi.house213Side.getWidth(),
                     hi.house213Side.getHeight(), Sprite.TRANS_MIRROR,
                     addX + hi.houseLayouts[world - 1][stage - 1][iterator][
                     2] - slotTable[iterator][0], endY, 32 | 8);
        g.drawImage(hi.house213Cement,
                    addX + slotTable[iterator][0] + hi.house213Side.getWidth(),
                    endY - 0, 32 | 4);
        g.drawRegion(hi.house213Cement, 0, 0, hi.house213Cement.getWidth(),
                     hi.house213Cement.getHeight(), Sprite.TRANS_MIRROR,
                     addX +
                     hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                     slotTable[iterator][0] - hi.house213Side.getWidth(),
                     endY - 0, 32 | 8);
        // Each half of the front shows through a window half the image wide. With shift 0, the
        // left window shows the right half of the mirrored copy and the right window shows the
        // left half of the normal copy. With shift 1, both copies move half a width, so the other
        // halves show.
        g.setClip(addX +
                  hi.houseLayouts[world - 1][stage - 1][iterator][2] / 2 -
                  hi.house213Front.getWidth() / 2,
                  endY - 4 - hi.house213Front.getHeight(),
                  hi.house213Front.getWidth() / 2,
                  hi.house213Front.getHeight());
        g.drawRegion(hi.house213Front, 0, 0, hi.house213Front.getWidth(),
                     hi.house213Front.getHeight(), Sprite.TRANS_MIRROR,
                     addX + hi.houseLayouts[world - 1][stage - 1][iterator][
                     2] / 2 + shift * hi.house213Front.getWidth() / 2,
                     endY - 4, 32 | 8);
        g.setClip(addX +
                  hi.houseLayouts[world - 1][stage - 1][iterator][2] / 2,
                  endY - 4 - hi.house213Front.getHeight(),
                  hi.house213Front.getWidth() / 2,
                  hi.house213Front.getHeight());
        g.drawImage(hi.house213Front, addX + hi.houseLayouts[world - 1][
                    stage - 1][iterator][2] / 2 -
                    shift * hi.house213Front.getWidth() / 2, endY - 4,
                    32 | 4);
        // setClip replaces the clip rather than intersecting it. 78 is endY - startY, so this
        // window runs from startY down through the footpath strip under endY.
        g.setClip(0, startY, scrw, 78 + hi.footpathImage.getHeight());
        g.drawImage(hi.house213Up, addX +
                    hi.houseLayouts[world - 1][stage - 1][iterator][2] / 2,
                    endY - hi.house213Cement.getHeight(), 32 | 1);
        break;

        //hair center
      case 13: //top 2 way
        // Two rows of three windows. Rows are two cell heights apart plus one window height.
        for (int subY = 0; subY < 2; subY++) {
          for (int subX = 0; subX < 3; subX++) {
            g.drawImage(hi.redWindows, addX + (subX + 1) * slotTable[iterator][
                        0] + (subX) * hi.redWindows.getWidth(),
                        endY - slotTable[iterator][1] * 2 * (subY + 1) -
                        hi.redWindows.getHeight() * subY, 32 | 4);
          }
        }
        g.drawImage(hi.hairShopFacia,
                    addX +
                    hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                    (hi.fColourDoorHeader.getWidth() - hi.hairShopFacia.getWidth()) /
                    2, endY, 32 | 8);
        g.drawImage(hi.fColourDoorHeader,
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][2],
                    endY - hi.hairShopFacia.getHeight(), 32 | 8);
        break;
        //atm center
      case 4: //4 way atm
        g.setColor(0);
        // A black fill over the whole 78-pixel band goes down before the ATM images. The lower
        // image sits on endY and the upper one 2 pixels above it.
        g.fillRect(addX, startY, hi.houseLayouts[world - 1][stage - 1][iterator][2], endY - startY);
        g.drawImage(hi.atmImages[1],
                    addX + (hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                            hi.atmImages[1].getWidth()) / 2, endY,
                    32 | 4);
        g.drawImage(hi.atmImages[0],
                    addX + (hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                            hi.atmImages[0].getWidth()) / 2,
                    endY - hi.atmImages[1].
                    getHeight() - 2, 32 | 4);
        // This window is half the logo wide, centred in the cell, and 22 pixels tall from startY.
        // The logo is vertically centred at 51, which is startY + 22 / 2. blinkState 0 puts the
        // logo's left edge on the window's left edge, so its first half shows; 1 moves it half a
        // logo left. Example: with width 64 and a 20-pixel logo, the window is at addX + 27 and 10
        // wide, and the logo sits at addX + 27 or addX + 17.
        g.setClip(addX +
                  (hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                   hi.bankLogo.getWidth() / 2) / 2,
                  startY, hi.bankLogo.getWidth() / 2,
                  22);
        g.drawImage(hi.bankLogo, addX + (hi.houseLayouts[world - 1][stage - 1][
                    iterator][2] - (1 + blinkState * 2) * hi.bankLogo.getWidth() /
                    2) / 2,
                    51, 2 | 4);
        g.setClip(0, startY, scrw, 78 + hi.footpathImage.getHeight());
        break;
        //drinks wala
      case 3: //left 3 way
        g.drawImage(hi.hairShopDoor, addX, endY, 32 | 4);
        g.drawImage(hi.hairShopFacia, addX + (hi.hairShopDoor.getWidth() - hi.hairShopFacia.getWidth()) / 2, endY,
                    32 | 4);
        // The strip holds three frames, each a third of its width. The window is the third just
        // left of addX. animFrame 0 shows the rightmost frame, 1 the middle and 2 the leftmost.
        // Values outside 0 to 2 leave the window empty.
        g.setClip(addX - hi.bastJ[0].getWidth() / 3,
                  endY + 3 - hi.bastJ[0].getHeight(),
                  hi.bastJ[0].getWidth() / 3,
                  hi.bastJ[0].getHeight());
        g.drawImage(hi.bastJ[0],
                    addX + animFrame * hi.bastJ[0].getWidth() / 3, endY + 3,
                    32 | 8);
        g.setClip(0, startY, scrw, 78 + hi.footpathImage.getHeight());
        g.setColor(0x4f4c9b);
        // This fill runs from y 40 (startY) down to the top of the door, 78 minus the door height.
        g.fillRect(addX, 40, hi.hairShopDoor.getWidth(), 78 - hi.hairShopDoor.getHeight());
        g.drawImage(hi.bastJ[1], addX + 1, endY - hi.hairShopDoor.getHeight(), 32 | 4);
        break;
      case 1: //4 way
        try {
          for (int subY = 0; subY < 2; subY++) {
            for (int subX = 0; subX < 3; subX++) {
              g.drawImage(hi.yellowWindows,
                          addX + (subX + 1) * slotTable[iterator][0] +
                          (subX) *
                          (hi.yellowWindows.getWidth()),
                          endY - slotTable[iterator][1] * 3 * (subY + 1) -
                          subY * (hi.yellowWindows.getHeight()), 32 | 4);
            }
          }
        }
        catch (Exception exep) {
          exep.printStackTrace();
        }
        break;
      case 2: //4 way
        //doorway
        g.drawImage(hi.blackDoor,
                    addX + (hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                            hi.blackDoor.getWidth()) / 2, endY - slotTable[iterator][1] * 3, 32 | 4);
        // World 1 gets a darker fill behind the slot than the other worlds.
        if (world == 1) {
          g.setColor(0x161616);
        }
        else {
          g.setColor(0x525252);
        }
        g.fillRect(addX, endY - slotTable[iterator][1] * 3,
                   hi.houseLayouts[world - 1][stage - 1][iterator][2],
                   slotTable[iterator][1] * 3);
        drawSlot(g, addX);
        break;
      case 5: //4 way
        for (int subY = 0; subY < 2; subY++) {
          for (int subX = 0; subX < 2; subX++) {
            g.drawImage(hi.gridWindows,
                        addX + (subX + 2) * slotTable[iterator][0] +
                        (subX) *
                        (hi.gridWindows.getWidth()),
                        endY - slotTable[iterator][1] * 2 * (subY + 1) -
                        subY * (hi.gridWindows.getHeight()), 32 | 4);
          }
        }
        break;
      case 6: //4 way
        g.drawImage(hi.greenWall, addX, endY - 0, 32 | 4);
        drawSlot(g, addX);
        break;
      case 7: //top 3 way
        // One brick more than the column count, shifted half a cell left, so the staggered row
        // overhangs both edges by half a cell.
        for (int subX = 0; subX < slotTable[iterator][2] + 1; subX++) {
          g.drawImage(hi.brickImages[ (Math.abs(hi.houseLayouts[world - 1][
              stage - 1][iterator][1])) - 1], addX +
                      subX * slotTable[iterator][0] -
                      slotTable[iterator][0] / 2, startY + 2 * slotTable[iterator][1], 0);
        }
        g.drawImage(hi.fColourWindows, addX + slotTable[iterator][0],
                    endY - 0, 32 | 4);
        g.drawImage(hi.fColourDoorHeader,
                    addX + slotTable[iterator][0] -
                    (hi.fColourDoorHeader.getWidth() -
                     hi.fColourWindows.getWidth()) /
                    2, startY + 5 * slotTable[iterator][1], 0);
        //2 way
        //pinkish windows
        for (int subY = 0; subY < 2; subY++) {
          for (int subX = 0; subX < 2; subX++) {
            g.drawImage(hi.pinkWindows,
                        addX +
                        hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                        (subX) *
                        (hi.gridWindows.getWidth() + slotTable[iterator][0]),
                        endY - slotTable[iterator][1] * 2 * (subY + 1) -
                        slotTable[iterator][1] / 2 -
                        subY * (hi.pinkWindows.getHeight()),
                        32 | 8);
          }
        }
        break;
      case 9: //top 3 way
        // Same staggered row as type 7, placed one cell below startY.
        for (int subX = 0; subX < slotTable[iterator][2] + 1; subX++) {
          g.drawImage(hi.brickImages[ (Math.abs(hi.houseLayouts[world - 1][
              stage - 1][iterator][1])) - 1], addX +
                      subX * slotTable[iterator][0] -
                      slotTable[iterator][0] / 2, startY + slotTable[iterator][1], 0);
        }
        //redwindows
        for (int subX = 0; subX < 3; subX++) {
          // Three windows counted from the right edge and anchored top-right; the first sits one
          // and a half cells in.
          g.drawImage(hi.redWindows,
                      addX + hi.houseLayouts[world - 1][stage - 1][iterator][
                      2] -
                      (subX + 1) * slotTable[iterator][0] -
                      slotTable[iterator][0] / 2 -
                      subX * hi.redWindows.getWidth(),
                      startY + 4 * slotTable[iterator][1], 16 | 8);
        }
        break;
      case 8: //4 way
        g.drawImage(hi.brownDoor, addX, endY - 0, 32 | 4);
        break;
      case 10: //kfc
        // This first clip stops at endY, so the tablet strip and windows stay out of the footpath
        // strip. The clip is widened again inside the door loop.
        g.setClip(0, startY, scrw, endY - startY);
        // One tablet draw per pixel column across the width.
        for (int subX = 0; subX < hi.houseLayouts[world - 1][stage - 1][
             iterator][2]; subX++) {
          g.drawImage(hi.kfcTablet, addX + subX, startY, 0);
        }
        for (int subX = 0; subX < 3; subX++) {
          g.drawImage(hi.kfcWindows,
                      addX +
                      slotTable[iterator][0] / 2 +
                      subX * (hi.kfcWindows.getWidth() +
                              slotTable[iterator][0] /
                              4),
                      startY + hi.kfcTablet.getHeight() + 4, 0);
          g.drawImage(hi.kfcWindows,
                      addX +
                      hi.houseLayouts[world - 1]
                      [stage - 1][iterator][2] -
                      slotTable[iterator][0] / 2 -
                      subX * (hi.kfcWindows.getWidth() +
                              slotTable[iterator][0] /
                              4),
                      startY + hi.kfcTablet.getHeight() + 4, 24);
        }
        for (int subX = 0; subX < 2; subX++) {
          g.drawImage(hi.kfcDoors[subX], addX +
                      hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                      2 + (subX - 1) * hi.kfcDoors[0].getWidth(),
                      endY, 32 | 4);
          // This window is half a red wall wide, beside door subX. blinkB 0 or 1 shifts the wall
          // by half its width to pick which half shows. The window height follows
          // kfcRedWalls[subX], while its x and width follow kfcRedWalls[0].
          g.setClip(addX +
                    hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                    2 - hi.kfcDoors[0].getWidth() +
                    (subX - 1) * hi.kfcRedWalls[0].getWidth() / 2 +
                    subX * 2 * hi.kfcDoors[0].getWidth(),
                    endY - hi.kfcDoors[0].getHeight(),
                    hi.kfcRedWalls[0].getWidth() / 2,
                    hi.kfcRedWalls[subX].getHeight());
          g.drawImage(hi.kfcRedWalls[subX],
                      addX +
                      hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                      2 - hi.kfcDoors[0].getWidth() +
                      (subX - 1 - blinkB) * hi.kfcRedWalls[0].getWidth() / 2 +
                      subX * 2 * hi.kfcDoors[0].getWidth(),
                      endY - hi.kfcDoors[0].getHeight(), 0);
          g.setClip(0, startY, scrw, 78 + hi.footpathImage.getHeight());
          // Four black wall tiles stacked downward from the bottom edge of the red wall.
          for (int k2 = 0; k2 < 4; k2++) {
            g.drawImage(hi.kfcBlackWall, addX +
                        hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                        2 - hi.kfcDoors[0].getWidth() +
                        (subX - 1) * hi.kfcRedWalls[0].getWidth() / 2 +
                        subX * 2 * hi.kfcDoors[0].getWidth(),
                        endY - hi.kfcDoors[0].getHeight() +
                        hi.kfcRedWalls[0].getHeight() +
                        k2 * hi.kfcBlackWall.getHeight(), 0);
          }
        }
        break;

      case 11: //4 way with yellowwindows and red bricks
        for (int subY = 0; subY < 2; subY++) {
          for (int subX = 0; subX < 3; subX++) {
            g.drawImage(hi.yellowWindows,
                        addX + slotTable[iterator][0] +
                        subX * hi.yellowWindows.getHeight() +
                        subX * slotTable[iterator][0],
                        endY - slotTable[iterator][1] * 4 - subY *
                        hi.yellowWindows.getHeight() - subY * 2 *
                        slotTable[iterator][1], 32 | 4);
          }
        }
        g.drawImage(hi.fColourWindows,
                    addX + (hi.fColourDoorHeader.getWidth() -
                            hi.fColourWindows.getWidth()) / 2,
                    endY, 32 | 4);
        g.drawImage(hi.fColourDoorHeader, addX,
                    endY - hi.fColourWindows.getHeight(), 32 | 4);
        break;

      case 12: //4 way
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(hi.redWindows,
                      addX + slotTable[iterator][0] + subY *
                      (hi.redWindows.getWidth() + 2 * slotTable[iterator][1]),
                      startY - hi.redWindows.getHeight() / 2, 0);
        }
        //drawing footpath
        g.setColor(0x545454);
        // The grey fill starts below the brick rows (rows times cell height). It ends at endY plus
        // the footpath image height, the same bottom as the reset clip.
        g.fillRect(addX, startY + slotTable[iterator][3] * slotTable[iterator][1],
                   hi.houseLayouts[world - 1][stage - 1]
                   [iterator][2], (78 + hi.footpathImage.getHeight()) - slotTable[iterator][3] *
                   slotTable[iterator][1]);

        // Each pixel row draws a rotated footpath image at both side edges. The loop stops 3 rows
        // short of the fill's bottom.
        for (int subY = 0;
             subY < ( (78 + hi.footpathImage.getHeight()) -
                     slotTable[iterator][3] * slotTable[iterator][1] - 3);
             subY++) {
          //2 way
          g.drawRegion(hi.footpathImage, 0, 0, hi.footpathImage.getWidth(),
                       hi.footpathImage.getHeight(), Sprite.TRANS_MIRROR_ROT270,
                       addX,
                       startY + slotTable[iterator][3] * slotTable[iterator][1] +
                       subY, 0);
          g.drawRegion(hi.footpathImage, 0, 0, hi.footpathImage.getWidth(),
                       hi.footpathImage.getHeight(), Sprite.TRANS_MIRROR_ROT90,
                       addX + hi.houseLayouts[world - 1][stage - 1]
                       [iterator][2],
                       startY + slotTable[iterator][3] * slotTable[iterator][1] +
                       subY, 16 | 8);
        }
        // The corner pieces hang 4 pixels past each side, and the left one mirrors the right.
        g.drawImage(hi.cornerImage,
                    addX + hi.houseLayouts[world - 1][stage - 1]
                    [iterator][2] + 4,
                    endY + hi.footpathImage.getHeight(), 32 | 8);
        g.drawRegion(hi.cornerImage, 0, 0, hi.cornerImage.getWidth(),
                     hi.cornerImage.getHeight(), Sprite.TRANS_MIRROR, addX - 4,
                     endY + hi.footpathImage.getHeight(), 32 | 4);
        break;
      case 17: //2 way top
      case 18: //top 2 way
        g.drawImage(hi.basketWindows, addX + slotTable[iterator][0], startY,
                    0);
        g.drawImage(hi.basketWindows,
                    addX + hi.houseLayouts[world - 1][stage - 1]
                    [iterator][2] - slotTable[iterator][0], startY, 16 | 8);
        g.drawImage(hi.bastDoor,
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                    2, startY + 5 * slotTable[iterator][1], 16 | 1);
        // Type 17 draws the corner piece and net as they are. Type 18 mirrors both and is the only
        // one of the two that calls drawSlot.
        if (type == 17) {
          g.drawImage(hi.bastJ2, addX, endY - 0, 32 | 4);
          //basket
          g.drawImage(hi.net, addX, endY - 0, 32 | 4);
        }
        else {
          g.drawRegion(hi.bastJ2, 0, 0, hi.bastJ2.getWidth(),
                       hi.bastJ2.getHeight(), Sprite.TRANS_MIRROR,
                       addX, endY - 0, 32 | 4);
          //basket
          g.drawRegion(hi.net, 0, 0, hi.net.getWidth(), hi.net.getHeight(),
                       Sprite.TRANS_MIRROR, addX, endY - 0, 32 | 4);
          drawSlot(g, addX);
        }
        break;
      case 19: //top 3 way
        g.drawImage(hi.house217Top, addX +
                    hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                    2, startY + 0, 16 | 1);
        g.drawImage(hi.house217Windows, addX + slotTable[iterator][0],
                    startY + hi.house217Top.getHeight() + 3 * slotTable[iterator][
                    1] / 2, 0);
        g.drawImage(hi.house217Windows,
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][
                    2] - slotTable[iterator][0],
                    startY + hi.house217Top.getHeight() + 3 *
                    slotTable[iterator][1] / 2, 16 | 8);
        g.drawImage(hi.house217Up,
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                    2, startY + hi.house217Top.getHeight() + 0, 16 | 1);
        //3 way death area
        g.setColor(0xb8b9bb);
        g.fillRect(addX, endY - slotTable[iterator][1] * 3,
                   hi.houseLayouts[world - 1][stage - 1][iterator][2],
                   slotTable[iterator][1]);
        g.drawImage(hi.house217Door,
                    addX +
                    hi.houseLayouts[world - 1][stage - 1][iterator][2] / 2,
                    endY - slotTable[iterator][1] / 2, 32 | 1);
        break;

      case 20: //4 way
        // blue windows from top
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(hi.house218Titles[0],
                      addX + slotTable[iterator][0] / 2,
                      endY - (subY + 1) * (2 * slotTable[iterator][1] +
                                           hi.house218Titles[0].getHeight()), 0);
          g.drawImage(hi.house218Titles[0],
                      addX +
                      hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                      slotTable[iterator][0] / 2,
                      endY - (subY + 1) * (2 * slotTable[iterator][1] +
                                           hi.house218Titles[0].getHeight()), 16 | 8);
        }
        //flash ad
        g.drawImage(hi.house218Blank,
                    addX + 3 * slotTable[iterator][0] - 16,
                    startY + 6 * slotTable[iterator][1], 0);
        g.drawImage(hi.house218Blank,
                    addX +
                    hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                    3 *
                    slotTable[iterator][0] - 16, startY + 6 *
                    slotTable[iterator][1], 16 | 8);
        // Fills the strip one pixel column at a time. It starts 3 * cell width - 13 from addX and
        // runs 9 * cell width - 6 columns. With 8-pixel cells, that is from addX + 11 for 66
        // columns.
        for (int subX = 0; subX < 9 * slotTable[iterator][0] - 6; subX++) {
          g.drawImage(hi.house218Color, addX + 3 *
                      slotTable[iterator][0] + 3 + subX + -16,
                      startY + 6 * slotTable[iterator][1], 0);
        }
        // The coffee window is half the image wide, centred in the cell and vertically centred on
        // the colour strip. blinkA 0 centres the image a quarter width right of the cell centre,
        // so its left half shows. blinkA 1 centres it a quarter width left, so its right half
        // shows.
        g.setClip(addX +
                  (hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                   hi.coffeeImage.getWidth() / 2) / 2,
                  startY + 6 * slotTable[iterator][1] +
                  (hi.house218Color.getHeight() -
                   hi.coffeeImage.getHeight()) / 2, hi.coffeeImage.getWidth() / 2,
                  hi.coffeeImage.getHeight());
        g.drawImage(hi.coffeeImage, addX +
                    hi.houseLayouts[world - 1][stage - 1][iterator][2] / 2 +
                    (1 - 2 * blinkA) * hi.coffeeImage.getWidth() / 4,
                    startY + 6 * slotTable[iterator][1] +
                    hi.house218Color.getHeight() / 2, 2 | 1);
        g.setClip(0, startY, scrw, 78 + hi.footpathImage.getHeight());
        // The panel row alternates outward from a centred Panels[0]. From left to right the
        // indices run 0,1,0,1,0,1,0,1,0, nine panels in all.
        g.drawImage(hi.house218Panels[0],
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                    2,
                    startY + 6 * slotTable[iterator][1] +
                    hi.house218Color.getHeight(), 16 | 1);
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(hi.house218Panels[1], addX +
                      (hi.houseLayouts[world - 1][stage - 1][iterator][2] - hi.house218Panels[0].getWidth()) / 2 -
                      subY * (hi.house218Panels[1].getWidth() + hi.house218Panels[0].getWidth()),
                      startY + 6 * slotTable[iterator][1] +
                      hi.house218Color.getHeight(), 16 | 8);
          g.drawImage(hi.house218Panels[1],
                      addX +
                      (hi.houseLayouts[world - 1][stage - 1][iterator][2] +
                       hi.house218Panels[0].getWidth()) / 2 +
                      subY * (hi.house218Panels[1].getWidth() + hi.house218Panels[0].getWidth()),
                      startY + 6 * slotTable[iterator][1] +
                      hi.house218Color.getHeight(), 20 | 4);
          g.drawImage(hi.house218Panels[0], addX + (hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                      hi.house218Panels[0].getWidth()) / 2 -
                      (subY + 1) *
                      (hi.house218Panels[1].getWidth() + hi.house218Panels[0].getWidth()),
                      startY + 6 * slotTable[iterator][1] +
                      hi.house218Color.getHeight(), 20 | 4);
          g.drawImage(hi.house218Panels[0],
                      addX +
                      (hi.houseLayouts[world - 1][stage - 1][iterator][2] +
                       hi.house218Panels[0].getWidth()) / 2 +
                      (subY + 1) * (hi.house218Panels[1].getWidth() + hi.house218Panels[0].getWidth()),
                      startY + 6 * slotTable[iterator][1] +
                      hi.house218Color.getHeight(), 16 | 8);
        }
        // Four title tiles along the bottom, two on each side of the centre line.
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(hi.house218Titles[1],
                      addX +
                      hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                      2 - subY * hi.house218Titles[1].getWidth(), endY, 32 | 8);
          g.drawImage(hi.house218Titles[1],
                      addX +
                      hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                      2 + subY * hi.house218Titles[1].getWidth(), endY, 32 | 4);
        }
        break;
      case 21: //2 way
        for (int subX = 0; subX < 2; subX++) {
          for (int subY = 0; subY < 2; subY++) {
            g.drawImage(hi.house228Windows,
                        addX + (subX + 1) * (slotTable[iterator][0] + hi.house228Windows.getWidth()),
                        endY - (subY + 1) * (2 * slotTable[iterator][1] +
                                             hi.house228Windows.getHeight()), 16 | 8);
            g.drawImage(hi.house228Windows,
                        addX +
                        hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                        (subX + 1) * (slotTable[iterator][0] + hi.house228Windows.getWidth()),
                        endY - (subY + 1) * (2 * slotTable[iterator][1] +
                                             hi.house228Windows.getHeight()), 16 | 4);
          }
        }
        //reds
        g.drawImage(hi.house228Door, addX +
                    hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                    2,
                    endY - 0, 32 | 1);
        // The pillars flank the door: one right-anchored at its left edge, the other left-anchored
        // at its right edge.
        g.drawImage(hi.house228Pillar, addX +
                    (hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                     hi.house228Door.getWidth()) / 2, endY - 0, 32 | 8);
        g.drawImage(hi.house228Pillar, addX +
                    (hi.houseLayouts[world - 1][stage - 1][iterator][2] +
                     hi.house228Door.getWidth()) / 2, endY - 0, 32 | 4);
        g.drawImage(hi.house217Up, addX +
                    hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                    2, startY + 4 * slotTable[iterator][1], 16 | 1);
        break;
      case 22: //4 way
        g.drawImage(hi.house318, addX, startY + 0, 0);
        break;
      case 23: //2 way
        //windows blackish
        for (int subY = 0; subY < 2; subY++) {
          for (int subX = 0; subX < 3; subX++) {
            g.drawImage(hi.house411BlackWindows, addX + slotTable[iterator][0] +
                        (hi.house411BlackWindows.getWidth() + slotTable[iterator][0]) *
                        subX, startY + subY * (hi.house411BlackWindows.getHeight() +
                        slotTable[iterator][1]), 0);
          }
          //window
          g.drawImage(hi.house411BlackWindows, addX +
                      hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                      slotTable[iterator][0],
                      startY + subY * (hi.house411BlackWindows.getHeight() +
                                       slotTable[iterator][1]), 16 | 8);
        }
        //doors
        g.drawImage(hi.house411Down, addX, endY, 32 | 4);
        g.drawImage(hi.house411Door,
                    addX + (hi.houseLayouts[world - 1][stage - 1][iterator][2] - 3 *
                            slotTable[iterator][0]), endY, 32 | 8);
        break;
      case 24:
        //windows whitish
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(hi.house41Blanks[0], addX + subY *
                      hi.house41Blanks[0].getWidth(), startY, 0);
          g.drawImage(hi.house41Blanks[1], addX + 2 *
                      hi.house41Blanks[0].getWidth() + subY *
                      hi.house41Blanks[1].getWidth(), startY, 0);
        }
        g.setColor(0x3a4a4a);
        g.fillRect(addX, endY - 2 * slotTable[iterator][0],
                   hi.houseLayouts[world - 1][stage - 1][iterator][2],
                   2 * slotTable[iterator][0]);
        break;
      case 29: //1 way
        //windwosn
        g.drawImage(hi.house26Windows,
                    addX - 3 * slotTable[iterator][0],
                    startY - 2 * slotTable[iterator][1], 0);
        g.drawImage(hi.house26Windows, addX +
                    hi.houseLayouts[world - 1][stage - 1][iterator][2] - 3 *
                    slotTable[iterator][0], startY - 2 *
                    slotTable[iterator][1], 24);
        //doorway
        g.drawImage(hi.house411Door,
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][2] /
                    2,
                    endY, 32 | 1);
        //chimney
        g.drawImage(hi.smokePipe,
                    addX +
                    slotTable[iterator][0] / 2,
                    startY, 24);
        break;
      case 25: //2 way sky
      case 27: //sky
        //sky
        g.drawImage(hi.sky, addX, startY, 0);
        //pit
        g.setColor(0x3a4a4a);
        g.fillRect(addX, endY - 2 * slotTable[iterator][0],
                   hi.houseLayouts[world - 1][stage - 1][iterator][2],
                   2 * slotTable[iterator][0]);
        // Type 25 adds pipes and a rotated chimney at the right edge. Type 27 gets a mirrored
        // chimney at the centre plus a rail and drain pipe.
        if (type == 25) {
          for (int subX = 0; subX < 2; subX++) {
            for (int subY = 0; subY < 2; subY++) {
              g.drawImage(hi.pipes[subY], addX - slotTable[iterator][0] +
                          subX * (hi.pipes[0].getWidth() + slotTable[iterator][0]),
                          startY + subY * hi.pipes[0].getHeight(), 0);
            }
          }
          g.drawRegion(hi.chimney, 0, 0, hi.chimney.getWidth(), hi.chimney.getHeight(), Sprite.TRANS_ROT90,
                       addX +
                       hi.houseLayouts[world - 1][stage - 1][iterator][2], endY - slotTable[iterator][1], 32 | 8);
        }
        else {
          g.drawRegion(hi.chimney, 0, 0, hi.chimney.getWidth(), hi.chimney.getHeight(), Sprite.TRANS_MIRROR,
                       addX +
                       hi.houseLayouts[world - 1][stage - 1][iterator][2] / 2,
                       endY - 0, 32 | 1);
          g.drawImage(hi.safetyRail, addX, endY - 0, 32 | 4);
          g.drawImage(hi.drainPipe,
                      addX + hi.houseLayouts[world - 1][stage - 1][iterator][2],
                      endY - 0, 32 | 8);
        }
        break;
      case 26: //1 way powai
        //windows
        for (int subX = 0; subX < 2; subX++) {
          for (int subY = 0; subY < 2; subY++) {
            g.drawImage(hi.house26Windows,
                        addX +
                        hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                        slotTable[iterator][0] -
                        (subX) * (hi.house26Windows.getWidth() + 2 * slotTable[iterator][0]),
                        startY + subY * (hi.house26Windows.getHeight() + 3 * slotTable[iterator][1]),
                        16 | 8);
          }
        }
        //ladder
        for (int subY = 0; subY < 6; subY++) {
          // Six ladder segments stacked upward from one ladder height above endY. The bottom space
          // is taken by the rotated copy drawn next.
          g.drawImage(hi.ladder,
                      addX + slotTable[iterator][0],
                      endY - (subY + 1) * hi.ladder.getHeight(), 32 | 4);
        }
        g.drawRegion(hi.ladder, 0, 0, hi.ladder.getWidth(), hi.ladder.getHeight(), Sprite.TRANS_ROT180,
                     addX + slotTable[iterator][0],
                     endY - 0, 32 | 4);
        g.drawImage(hi.smokePipe,
                    addX +
                    3 * slotTable[iterator][0] / 2 + hi.ladder.getWidth(), startY, 0);
        break;
        //road
      case 28: //1 way
        //windwosn
        g.drawImage(hi.sky, addX, startY, 0);
        //shed
        for (int subY = 0; subY < 6; subY++) {
          // Six sheds and twelve fence pieces are drawn whatever the cell width.
          g.drawImage(hi.shed, addX + subY * hi.shed.getWidth(),
                      endY - hi.fence.getHeight(),
                      32 | 4);
        }
        for (int subY = 0; subY < 12; subY++) {
          g.drawImage(hi.fence,
                      addX + subY * hi.fence.getWidth(), endY, 32 | 4);
        }
        break;
      case 30: //1 way
        g.setColor(0x3c4a4b);
        g.fillRect(addX, endY - 3 * slotTable[iterator][1],
                   hi.houseLayouts[world - 1][stage - 1][iterator][2],
                   3 * slotTable[iterator][1]);
        g.drawImage(hi.safetyRail,
                    addX + hi.houseLayouts[world - 1][stage - 1][iterator][2] -
                    slotTable[iterator][0],
                    endY - slotTable[iterator][1], 32 | 8);
        break;
      case 31: //1 way powai
        g.setColor(0x3c4a4b);
        g.fillRect(addX, endY - 3 * slotTable[iterator][1],
                   hi.houseLayouts[world - 1][stage - 1][iterator][2],
                   3 * slotTable[iterator][1]);
        //chimney
        for (int subY = 0; subY < 2; subY++) {
          g.drawImage(hi.chimney,
                      addX + 2 * slotTable[iterator][0] +
                      subY * (hi.chimney.getWidth() +
                              slotTable[iterator][0]),
                      endY, 32 | 4);
        }
        break;
      default:
        break;
    }
  }

}
