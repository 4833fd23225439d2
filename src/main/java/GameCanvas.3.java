import com.zalranor.bj.midp.util.TextWrapper;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{

    byte state = -2;
    boolean dirty = false;
    int stage2 = 1;
    int frameCount = 0;
    int counter = 0;
    public int screenWidth;
    public int screenHeight;
    public int scrollY;
    public int scrollX = 0;
    public boolean gameOver = false;
    boolean facingLeft;
    public boolean bossFight;
    Font smallFont = Font.getFont(0, 0, 8);
    public byte bossPhase;
    public Image backBuffer;
    public int digitSlot;
    public int digitHeight;
    public byte world = 1;
    public byte stage = 1;
    TileMap map = new TileMap();
    HouseImages backdrop = new HouseImages();
    public byte blinkResult = 0;
    public boolean bossDefeated = false;
    public byte bobX = 0;
    public byte bobCounter = 0;
    public byte animIndex = 0;
    public Image bannerImage;
    public Image bannerAlt;
    public int cursorX;
    public int cursorY;
    public Image buttonImage2;
    public byte chainCount;
    public byte buttonPad;
    public Image goldImage;
    public Image silverImage;
    public Image bronzeImage;
    public Image heartImage;
    public Image furySmall;
    public Image doorImage;
    public Image keyImage;
    public Image bombImage;
    public Image arrowImage;
    public boolean bossAlive;
    public boolean bossEnraged;
    public int pageIndex;
    public Image ammoIcon;
    public Image coinIcon;
    public Image enemyImage;
    protected int scrollOffset = 0;
    StringBuffer textBuffer;
    TextWrapper messageBox;
    public byte levelSelect;
    public int lineCount;
    public int backdropHeight;
    public int[] blockOffsets = new int[10];
    public boolean blink2;
    public byte blinkTick;
    public Image gameOverImage;
    public Image[] rainImages = new Image[2];
    public byte bossPhase2;
    public byte maxBlocks = 10;
    public Enemy[] enemies = new Enemy[8];
    public byte enemyKind;
    public byte chaseMode;
    public byte chaseSpeed = 15;
    public byte[] enemyCounts = new byte[5];
    public byte attackCharges;
    public byte attackTimer;
    public Image dropImage;
    public int[][] drops = new int[10][3];
    public boolean inRange;
    public int coinCount;
    public int ammoCount;
    public int cameraY;
    public int barLift;
    public int scrollOffset2;
    public int animFrame3;
    public boolean enemyAlert;
    public int playerRow;
    public byte arrowFrame;

    /**
     * Paints a black frame of width scrollX on the left and right sides and scrollX + scrollY on
     * the top and bottom, with an outline just inside it. Any drawing error is printed and the
     * frame is left partly drawn.
     */
    private void drawScreenBorder(Graphics gfx)
    {
        try
        {
            gfx.setColor(0x000000);
            gfx.drawRect(scrollX, scrollY + scrollX, 
                         screenWidth - 2 * scrollX, screenHeight - 2 * (scrollX + scrollY));
            gfx.fillRect(0, 0, scrollX, screenHeight);
            gfx.fillRect(screenWidth - scrollX, 0, scrollX, screenHeight);
            gfx.fillRect(0, 0, screenWidth, scrollX + scrollY);
            gfx.fillRect(0, screenHeight - (scrollX + scrollY), screenWidth, scrollX + scrollY);
        }
        catch (Exception exception)
        {
            System.out.println("draw screen err");
        }
    }

    private void drawMenuButtons(Graphics gfx)
    {
        gfx.setColor(0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        // The buttons and strip coordinates assume the banner's layout at x 56, y 192, not the
        // screen size.
        gfx.drawImage(bannerImage, 0, 0, 0);
        gfx.drawImage(buttonImage2, 56 - buttonImage2.getWidth() - 2 * (buttonPad + 1), 192 + (buttonImage2.getHeight() - cursorY / 6) / 2, 0);
        // Transform 2 is Sprite.TRANS_MIRROR, so the right button is the left button flipped,
        // placed the same distance past the window's right edge.
        gfx.drawRegion(buttonImage2, 0, 0, buttonImage2.getWidth(), buttonImage2.getHeight(), 2, 56 + cursorX + 2 * (buttonPad + 1), 192 + (buttonImage2.getHeight() - cursorY / 6) / 2, 0);
        // The window is one sixth of cursorY tall, and shifting bannerAlt up by chainCount windows
        // shows its chainCount-th band. With cursorY 120 and chainCount 2, the band is 20 px and
        // the image sits at y 152, showing rows 40 to 59.
        gfx.setClip(56, 192, cursorX, cursorY / 6);
        gfx.drawImage(bannerAlt, 56, 192 - chainCount * cursorY / 6, 0);
        drawLeftLabel(gfx, "Ok");
        drawRightLabel(gfx, "Exit");
    }

    // Draws the five score digits, each clipped out of the digit strip
    private void drawScoreDigits(Graphics gfx)
    {
        gfx.setClip(96, 3, digitSlot / 10, digitHeight);
        gfx.drawImage(backBuffer, 96 - cameraY / 10000 * digitSlot / 10, 3, 0);
        gfx.setClip(96 + digitSlot / 10, 3, digitSlot / 10, digitHeight);
        gfx.drawImage(backBuffer, 96 + (1 - cameraY / 1000 % 10) * digitSlot / 10, 3, 0);
        gfx.setClip(96 + 2 * digitSlot / 10, 3, digitSlot / 10, digitHeight);
        gfx.drawImage(backBuffer, 96 + (2 - cameraY % 1000 / 100) * digitSlot / 10, 3, 0);
        gfx.setClip(96 + 3 * digitSlot / 10, 3, digitSlot / 10, digitHeight);
        gfx.drawImage(backBuffer, 96 + (3 - cameraY % 100 / 10) * digitSlot / 10, 3, 0);
        gfx.setClip(96 + 4 * digitSlot / 10, 3, digitSlot / 10, digitHeight);
        gfx.drawImage(backBuffer, 96 + (4 - cameraY % 10) * digitSlot / 10, 3, 0);
    }

    private void drawPlayfield(Graphics gfx)
    {
        try
        {
            gfx.drawImage(enemyImage, 0, 0, 0);
            drawScoreDigits(gfx);
            gfx.setClip(0, 0, screenWidth, 40);
            // Icons are laid out in a row starting at x 57, one icon width apart. The first row
            // shows ammoCount copies and the second shows coinCount copies.
            for (int i = 0; i < ammoCount; i++)
                gfx.drawImage(coinIcon, 57 + i * coinIcon.getWidth(), 17, 0);

            for (int i = 0; i < coinCount; i++)
                gfx.drawImage(ammoIcon, 57 + i * ammoIcon.getWidth(), 26, 0);
            gfx.setClip(0, 40, screenWidth, screenHeight - 40);
            if (world != 4)
            {
                // Repeats the ground image at every pixel column, bottom-left anchored (anchor
                // 36), barLift above the screen bottom.
                for (int i = 0; i < screenWidth; i++)
                    gfx.drawImage(backdrop.groundImage, i, screenHeight - barLift, 36);

                if (stage == 3)
                    for (int i = 0; i < 2; i++)
                    {
                        // Scenery moves 9 px per scrollOffset2 step. A pit is drawn only once its
                        // left edge has reached the screen, inset by backdropHeight on both sides
                        // of a 70 px span.
                        if (backdrop.pitPositions[world - 1][i][0] - scrollOffset2 * 9 <= screenWidth)
                        {
                            gfx.setColor(0x545454);
                            gfx.fillRect(backdrop.pitPositions[world - 1][i][0] - scrollOffset2 * 9 + backdropHeight, 40, 70 - 2 * backdropHeight, screenHeight);
                        }
                    }

            }
            // Blacks out the band from y 40 to 118, then draws only the scenery items whose span
            // overlaps the screen. Entry [2] is an item's width, so an item is kept until it has
            // scrolled fully off the left.
            gfx.setClip(0, 40, screenWidth, 90);
            gfx.setColor(0);
            gfx.fillRect(0, 40, screenWidth, 78);
            for (int i = 0; i < backdrop.itemCounts[world - 1][stage - 1]; i++)
                if (blockOffsets[i] - scrollOffset2 * 9 < screenWidth && blockOffsets[i] - scrollOffset2 * 9 >= -backdrop.items[world - 1][stage - 1][i][2])
                    drawCell(backdrop.items[world - 1][stage - 1][i][0], i, gfx, blockOffsets[i] - scrollOffset2 * 9);

            gfx.setClip(0, 40, screenWidth, screenHeight - 40);
            if (world == 4)
            {
                // Three stacked rows, each alternating two images five times from x -200 -
                // animFrame3. Each row is pushed right by the first-image widths of the rows above
                // it and down by their heights.
                for (int i = 0; i < 5; i++)
                {
                    for (int i2 = 0; i2 < 2; i2++)
                    {
                        gfx.drawImage(backdrop.layerImages[0][i2], -200 - animFrame3 + i2 * backdrop.layerImages[0][0].getWidth() + i * (backdrop.layerImages[0][0].getWidth() + backdrop.layerImages[0][1].getWidth()), 118, 0);
                        gfx.drawImage(backdrop.layerImages[1][i2], -200 - animFrame3 + backdrop.layerImages[0][0].getWidth() + i2 * backdrop.layerImages[1][0].getWidth() + i * (backdrop.layerImages[1][0].getWidth() + backdrop.layerImages[1][1].getWidth()), 118 + backdrop.layerImages[0][0].getHeight(), 0);
                        gfx.drawImage(backdrop.layerImages[2][i2], -200 - animFrame3 + backdrop.layerImages[0][0].getWidth() + backdrop.layerImages[1][0].getWidth() + i2 * backdrop.layerImages[2][0].getWidth() + i * (backdrop.layerImages[2][0].getWidth() + backdrop.layerImages[2][1].getWidth()), 118 + backdrop.layerImages[0][0].getHeight() + backdrop.layerImages[1][0].getHeight(), 0);
                    }

                }

            }
            else
            {
                gfx.setColor(0x545454);
                gfx.fillRect(0, 118 + backdropHeight, screenWidth, barLift);
                gfx.setColor(0x848484);
                // Draws 25 lane dashes, 45 px apart, at the same 9 px per step scroll as the
                // scenery.
                for (int i = 0; i < 25; i++)
                    gfx.fillRect(5 + i * 45 - scrollOffset2 * 9, screenHeight - (barLift + 3) / 2, 25, 3);

            }
            // drops rows are {row, column, active}, and only the first attackTimer are live.
            // Moving them here means every repaint advances them while the chase is on. A drop
            // that passes column 0 is deactivated rather than drawn.
            for (int i = 0; i < attackTimer; i++)
            {
                if (drops[i][2] != 0)
                {
                    if (!enemyAlert && chaseMode != 0)
                        drops[i][1] -= scrollOffset2 - (chaseMode - 1) * chaseSpeed;

                    if (drops[i][1] >= 0)
                        gfx.drawImage(dropImage, drops[i][1] * map.cellWidth, drops[i][0] * map.cellHeight, 36);
                    else
                        drops[i][2] = 0;
                }
            }

            // Layers go after the ground and drops so blocks and sprites cover them.
            drawLayers(gfx);
            if (blink2 && blinkTick % 2 == 0)
                gfx.drawImage(gameOverImage, screenWidth / 3, screenHeight / 2, 36);

            if (world == 2)
                drawRainImages(gfx);

            drawSpeechBubble(gfx);
        }
        catch (Exception exception2)
        {
            // Any failure skips the rest of this frame, including the speech bubble and the Pause
            // label.
            Exception exception = exception2;

            exception2.printStackTrace();
            System.out.println("paint play err");
            return;
        }
    }

    private void drawLeftLabel(Graphics gfx, String label)
    {
        // Clips to the full canvas height, not screenHeight, so the label can sit below the play
        // area. Its black box is 2 px larger than the text, anchored bottom-left (36). The right
        // label is anchored bottom-right (40).
        gfx.setClip(0, 0, screenWidth, getHeight());
        gfx.setColor(0);
        gfx.setFont(smallFont);
        gfx.fillRect(0, getHeight() - 1 - smallFont.getHeight() - 1, smallFont.stringWidth(label) + 2, smallFont.getHeight() + 2);
        gfx.setColor(0xffffff);
        gfx.drawString(label, 1, getHeight() - 1, 36);
    }

    private void drawRightLabel(Graphics gfx, String label)
    {
        gfx.setClip(0, 0, screenWidth, getHeight());
        gfx.setColor(0);
        gfx.setFont(smallFont);
        gfx.fillRect(screenWidth - smallFont.stringWidth(label) - 2, getHeight() - 1 - smallFont.getHeight() - 1, smallFont.stringWidth(label) + 2, smallFont.getHeight() + 2);
        gfx.setColor(0xffffff);
        gfx.setFont(smallFont);
        gfx.drawString(label, screenWidth - 1, getHeight() - 1, 40);
    }

    private void drawRainImages(Graphics gfx)
    {
        for (int i = 0; i < 3; i++)
        {
            // Tiles a 3 by 4 grid of one rain frame. bossPhase2 indexes a two-element array, so it
            // must stay 0 or 1.
            for (int i2 = 0; i2 < 4; i2++)
                gfx.drawImage(rainImages[bossPhase2], i * rainImages[bossPhase2].getWidth() * 1, i2 * rainImages[bossPhase2].getHeight() * 1, 0);

        }

    }

    private void drawSpeechBubble(Graphics gfx)
    {
        // During a boss fight the Pause label is never drawn, and bossPhase 3 or higher draws
        // nothing.
        if (bossFight)
        {
            try
            {
                if (bossPhase < 3)
                {
                    if (bossPhase == 1)
                    {
                        // Phase 1 is a full black screen. World 2 shows the bomb where other
                        // worlds show the key.
                        gfx.setClip(0, 0, screenWidth, screenHeight);
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                        gfx.drawImage(doorImage, 76, screenHeight - 62, 40);
                        if (world == 2)
                            gfx.drawImage(bombImage, 127, 28, 0);
                        else
                            gfx.drawImage(keyImage, 141, screenHeight - 62, 36);
                        gfx.drawImage(arrowImage, 83, 9, 0);
                        gfx.setClip(0, screenHeight - bronzeImage.getHeight(), screenWidth, bronzeImage.getHeight());
                        messageBox.draw(gfx, bronzeImage.getWidth() + 3, screenHeight - bronzeImage.getHeight() + 1 - 10 * levelSelect, 156 - bronzeImage.getWidth(), scrollOffset, 30, 2, 1);
                        return;
                    }

                    for (int i = 0; i < 2; i++)
                    {
                        // Two gold strips stacked upward from the bottom-left. Silver is drawn at
                        // the left edge (i 0) and right-aligned (i 1).
                        gfx.drawImage(goldImage, 0, screenHeight - i * (bronzeImage.getHeight() + goldImage.getHeight()), 36);
                        gfx.drawImage(silverImage, i * (screenWidth - silverImage.getWidth()), screenHeight, 36);
                    }

                    if (bossPhase == 0 || bossPhase == 2)
                    {
                        gfx.setColor(0x314f8a);
                        gfx.fillRect(silverImage.getWidth(), screenHeight - bronzeImage.getHeight() - goldImage.getHeight(), screenWidth - 2 * silverImage.getWidth(), bronzeImage.getHeight() - goldImage.getHeight());
                        gfx.setColor(0);
                        gfx.fillRect(silverImage.getWidth(), screenHeight - goldImage.getHeight() - 2 * (smallFont.getHeight() + 1), screenWidth - 2 * silverImage.getWidth(), 2 * (smallFont.getHeight() + 1));
                    }
                    // The portrait goes at the bottom-left when bossAlive, otherwise bottom-right
                    // when bossEnraged.
                    if (bossAlive || bossEnraged)
                    {
                        if (bossAlive)
                        {
                            gfx.drawImage(bronzeImage, 0, screenHeight - goldImage.getHeight(), 36);
                            gfx.drawImage(furySmall, 0, screenHeight - goldImage.getHeight(), 36);
                        }
                        else if (bossEnraged)
                        {
                            gfx.drawImage(bronzeImage, screenWidth, screenHeight - goldImage.getHeight(), 40);
                            gfx.drawImage(heartImage, screenWidth, screenHeight - goldImage.getHeight(), 40);
                        }
                    }
                    if (bossPhase == 0)
                    {
                        gfx.setClip(0, screenHeight - goldImage.getHeight() - 2 * smallFont.getHeight(), screenWidth, goldImage.getHeight() + 2 * smallFont.getHeight() - 2);
                        int side;
                        // Worlds 1 and 2 put the text on the opposite side to other worlds for the
                        // same page. In world 1 with pageIndex 0, side is 1, so the text starts at
                        // bronze width + 3, clear of a left portrait. Text moves up 10 px per
                        // levelSelect step.
                        if (world != 1 && world != 2)
                            side = pageIndex % 2;
                        else
                            side = 1 - pageIndex % 2;
                        messageBox.draw(gfx, side * (bronzeImage.getWidth() + 3) + pageIndex % 2 * 3, screenHeight - goldImage.getHeight() - 2 * (smallFont.getHeight() + 1) - 10 * levelSelect, 156 - bronzeImage.getWidth(), scrollOffset, 30, 2, 1);
                        return;
                    }
                    if (bossPhase == 2)
                    {
                        gfx.setClip(0, screenHeight - goldImage.getHeight() - 2 * (smallFont.getHeight() + 2), screenWidth, goldImage.getHeight() + 2 * (smallFont.getHeight() + 2));
                        messageBox.draw(gfx, pageIndex % 2 * (bronzeImage.getWidth() + 3) + pageIndex % 2 * 3, screenHeight - goldImage.getHeight() - 2 * (smallFont.getHeight() + 1) - 10 * levelSelect, 156 - bronzeImage.getWidth(), scrollOffset, 30, 2, 1);
                    }
                }
                return;
            }
            catch (Exception exception)
            {
                System.out.println("draw speak err");
                exception.printStackTrace();
                return;
            }
        }
        drawLeftLabel(gfx, "Pause");
    }

    private void setSpeechText(String line, Font font)
    {
        // A new wrapper is built for every line. lineCount is cached here and is only correct for
        // the last text set.
        textBuffer = new StringBuffer(line);
        messageBox = new TextWrapper(60, textBuffer, font, 0xffffff);
        messageBox.setWidth(156);
        lineCount = messageBox.getLineCount();
    }

    private void drawText(Graphics gfx, int x, int y)
    {
        messageBox.draw(gfx, x, y, 156, scrollOffset, 30, 2, 0);
    }

    // Draws blocks, enemies and effects row by row so lower rows overlap upper ones
    private void drawLayers(Graphics gfx)
    {
        int i2;
        // Drawing starts at row 0 only for stages 2 and 3 outside world 4. Otherwise rows 0 to 9
        // are skipped.
        if ((stage == 2 || stage == 3) && world != 4)
            i2 = 0;
        else
            i2 = 10;
        for (int i = i2; i < 20; i++)
        {
            // Rows are drawn top to bottom so lower rows overlap upper ones. blockCounts is flat
            // with three stages per world. Blocks within 4 columns left of the view or 20 right of
            // it are drawn.
            for (int i4 = 0; i4 < map.blockCounts[(world - 1) * 3 + (stage - 1)]; i4++)
                if (map.blocks[world - 1][stage - 1][i4][1] - scrollOffset2 >= -4 && map.blocks[world - 1][stage - 1][i4][1] - scrollOffset2 <= 20 && i == map.blocks[world - 1][stage - 1][i4][0])
                    drawBlock(gfx, i4);

            if (attackCharges > 0 && enemyAlert)
                for (byte b = 0; b < enemyCounts[enemyKind]; b++)
                {
                    if (i == (enemies[b].y - 40) / map.cellHeight)
                        drawSprite(gfx, b);
                }

            // Effects go right after the player's row so later rows can cover them.
            if (i == playerRow)
                drawEffects(gfx);

        }

        // Restores the play-area clip, since drawBlock leaves narrow sprite clips behind.
        gfx.setClip(0, 40, screenWidth, screenHeight - 40);
    }

    private void drawBlock(Graphics gfx, int idx)
    {
        gfx.setClip(0, 40, screenWidth, screenHeight - 40);
        try
        {
            // Block entries are {row, column, type}. Types above 10 follow a switch, and switches
            // start at world 2, so in world 1 such blocks draw nothing. A switch with row 0 is
            // empty.
            if (map.blocks[world - 1][stage - 1][idx][2] > 10)
            {
                if (world > 1)
                    for (int i = 0; i < maxBlocks; i++)
                    {
                        if (map.switches[world - 2][stage - 1][i][0] != 0 && map.switches[world - 2][stage - 1][i][0] == map.blocks[world - 1][stage - 1][idx][0] && map.switches[world - 2][stage - 1][i][1] == map.blocks[world - 1][stage - 1][idx][1])
                        {
                            // Switch state: 0 draws image 9, 1 draws image 8 and moves to 2, and 2
                            // triggers the block's effect.
                            if (map.switches[world - 2][stage - 1][i][3] == 0)
                            {
                                gfx.drawImage(map.blockImages[9], (map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight, 36);
                                return;
                            }
                            if (map.switches[world - 2][stage - 1][i][3] == 1)
                            {
                                gfx.drawImage(map.blockImages[8], (map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight, 36);
                                map.switches[world - 2][stage - 1][i][3] = 2;
                                if (!facingLeft ? (arrowFrame >= 5 && inRange) : (arrowFrame >= 2 && inRange))
                                    map.switches[world - 2][stage - 1][i][3] = 2;

                                if (map.switches[world - 2][stage - 1][i][3] == 2)
                                {
                                    // Type 12 drops a projectile one column to the right. Its row
                                    // includes the 40 px header in cell units, which is why the
                                    // drop is drawn without adding 40.
                                    if (map.blocks[world - 1][stage - 1][idx][2] == 12)
                                    {
                                        attackTimer++;
                                        drops[attackTimer - 1][0] = 40 / map.cellHeight + map.blocks[world - 1][stage - 1][idx][0];
                                        drops[attackTimer - 1][1] = map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2 + 1;
                                        drops[attackTimer - 1][2] = 1;
                                        for (int i2 = 0; i2 < 3; i2++)
                                            map.tiles[world - 1][stage - 1][map.blocks[world - 1][stage - 1][idx][0]][map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2 + i2] = 0;

                                        // Zeroing the row also stops this switch matching again,
                                        // since switch rows of 0 never match.
                                        map.blocks[world - 1][stage - 1][idx][0] = 0;
                                        continue;
                                    }
                                    // Types above 12 deactivate the first active enemy standing on
                                    // the switch cell.
                                    if (map.blocks[world - 1][stage - 1][idx][2] > 12)
                                    {
                                        for (int i2 = 0; i2 < enemyCounts[enemyKind]; i2++)
                                            if (enemies[i2].x == (map.switches[world - 2][stage - 1][i][1] - scrollOffset2) * map.cellWidth && enemies[i2].y - 40 == map.switches[world - 2][stage - 1][i][0] * map.cellHeight && enemies[i2].active)
                                            {
                                                if (enemies[i2].active)
                                                {
                                                    enemies[i2].active = false;
                                                    map.blocks[world - 1][stage - 1][idx][0] = 0;
                                                }
                                                return;
                                            }

                                    }
                                    else
                                    {
                                        for (int i2 = 0; i2 < 3; i2++)
                                            map.tiles[world - 1][stage - 1][map.blocks[world - 1][stage - 1][idx][0]][map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2 + i2] = 0;

                                        map.blocks[world - 1][stage - 1][idx][0] = 0;
                                        continue;
                                    }
                                }
                            }
                        }
                    }

                return;
            }
            // Image index is type minus 2, so drawn types start at 2.
            if (map.blocks[world - 1][stage - 1][idx][2] != 0)
            {
                byte hp = map.blocks[world - 1][stage - 1][idx][2];
                gfx.drawImage(map.blockImages[hp - 2], (map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight, 36);
                if (hp == 5)
                {
                    // Shows one half of the two-frame strip above the block, chosen by blinkResult
                    // and shifted 5 px per bobX. After the boss is beaten it is drawn mirrored.
                    gfx.setClip((map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth + bobX * 5, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight - map.twoFrameStrip.getHeight(), map.twoFrameStrip.getWidth() / 2, map.twoFrameStrip.getHeight());
                    if (bossDefeated)
                    {
                        gfx.drawRegion(map.twoFrameStrip, 0, 0, map.twoFrameStrip.getWidth(), map.twoFrameStrip.getHeight(), 2, (map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth - blinkResult * map.twoFrameStrip.getWidth() / 2 + bobX * 5, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight, 36);
                        return;
                    }
                    gfx.drawImage(map.twoFrameStrip, (map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth - blinkResult * map.twoFrameStrip.getWidth() / 2 + bobX * 5, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight, 36);
                    return;
                }
                if (hp == 3)
                {
                    gfx.drawImage(map.overlayImage, (map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth + 10, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight - 15, 36);
                    gfx.setClip((map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth + 15, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight - 30, map.threeFrameStrip.getWidth() / 3, map.threeFrameStrip.getHeight());
                    gfx.drawImage(map.threeFrameStrip, (map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth + 15 - bobCounter * map.threeFrameStrip.getWidth() / 3, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight - 30, 0);
                    return;
                }
                // Centres one frame of the four-frame strip over the block image, with animIndex
                // choosing the frame. Type 8 uses spy 3 instead of 10, so its strip sits 7 px
                // higher.
                if (hp >= 8)
                {
                    int spy = 10;
                    if (hp == 8)
                        spy = 3;
                    gfx.setClip((map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth + (map.blockImages[hp - 2].getWidth() - map.fourFrameStrip.getWidth() / 4) / 2, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight - map.blockImages[hp - 2].getHeight() - map.fourFrameStrip.getHeight() + spy, map.fourFrameStrip.getWidth() / 4, map.fourFrameStrip.getHeight());
                    gfx.drawImage(map.fourFrameStrip, (map.blocks[world - 1][stage - 1][idx][1] - scrollOffset2) * map.cellWidth + (map.blockImages[hp - 2].getWidth() - map.fourFrameStrip.getWidth() / 4) / 2 - animIndex * map.fourFrameStrip.getWidth() / 4, 40 + map.blocks[world - 1][stage - 1][idx][0] * map.cellHeight - map.blockImages[hp - 2].getHeight() - map.fourFrameStrip.getHeight() + spy, 0);
                }
            }
        }
        catch (Exception exception)
        {
            Exception exception2 = exception;

            exception.printStackTrace();
            System.out.println("draw bar err");
        }
    }

    private byte getHitState(byte i)
    {
        // Only states 5 and 6 with reversed set give -1. Every other case gives 0.
        if (enemies[i].state == 5 || enemies[i].state == 6)
        {
            if (enemies[i].reversed)
                return -1;

            return 0;
        }
        return 0;
    }

}
