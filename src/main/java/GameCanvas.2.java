import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable{
    /**
     * Starts on the splash screen.
     */
    byte state = -2;
    boolean loading;
    int level = 1;
    int frameCount = 0;
    public int screenWidth;
    public int screenHeight;
    public int scrollY;
    public int interval = 0;
    public boolean gameOver = false;
    boolean dirty = false;
    boolean attackHeld = false;
    boolean jumpHeld = false;
    boolean leftHeld = false;
    boolean rightHeld = false;
    public byte optionIdx;
    public byte subOptionIdx;
    public long lastFrameTime;
    public boolean bossFight;
    /**
     * 0, 0, 16 are FACE_SYSTEM, STYLE_PLAIN and SIZE_LARGE.
     */
    Font bigFont = Font.getFont(0, 0, 16);
    Font defaultFont = Font.getDefaultFont();
    public byte bossPhase;
    public Image backBuffer;
    public int digitSlot;
    public int digitHeight;
    Random random = new Random();
    public byte world = 1;
    public byte stage = 1;
    TileMap map = new TileMap();
    HouseImages backdrop = new HouseImages();
    public Image cornerImage;
    public Image msgboardUp;
    public Image bottomEdge;
    public Image leftEdge;
    public Image msgboardLeft;
    public int animFrame2;
    public Image splashImage;
    public Image loadingImages[] = new Image[2];
    public Image musicIcon;
    public Image musicPointImage;
    public Image menuImage;
    public int labelY;
    public byte initStep = 0;
    public boolean assetsReady = false;
    public Image bannerImage;
    public Image bannerAlt;
    public int cursorX;
    public int cursorY;
    public Image buttonImage2;
    public boolean soundOn;
    SoundPlayer sound = new SoundPlayer();
    public byte musicTrack;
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
    public Image furyLogo;
    public Image buttonImage;
    public Image frameImage;
    public Image panelImage;
    public Image scoreBox;
    public Image glowImage;
    public Image bigGun;
    public Image gun;
    public Image floorImage;
    public Image ceilingImage;
    public Image doorOpenImage;
    public Image ammoIcon;
    public Image blueBg;
    public Image coinIcon;
    public Image enemyImage;
    public Image hpLogo;
    protected int scrollOffset = 0;
    public int lineCount;
    /**
     * One row per layout slot: width, height, span and count.
     */
    public int[][] slotTable2 = new int[10][4];
    public Image rainImages[] = new Image[2];
    public Image npcMoveImages[] = new Image[8];
    public Image [] npcStopImages = new Image[8];
    public Image [] npcFightImages = new Image[8];
    public Image [] hurtImages = new Image[8];
    public Image doorFrames[] = new Image[2];
    public Image bossFrames[] = new Image[6];
    public Image digitImage;
    /**
     * enemyHealth, enemyDirs, enemyTimers and blink are indexed in step with enemies.
     */
    public Enemy[] enemies = new Enemy[8];
    public byte[] enemyHealth = new byte[8];
    public byte[] enemyDirs = new byte[8];
    public byte[] enemyTimers = new byte[8];
    public byte[] blink = new byte[8];
    public byte[] enemyCounts = new byte[5];
    public byte enemyOffset;
    public Image dropImage;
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
    public int heatLevel;
    public int ammoCount;
    public int chargeHeight;
    public int flashHeight;
    public int arrowHeight;
    public int fireHeight;
    public int bombHeight;
    public int manRestHeight;
    public int manRestHalfWidth;
    public int scrollOffset2;

    private void updateSpriteBounds(int stage22)
    {
        // A code of 0 marks an empty slot, so its row is zeroed and nothing is measured.
        if(backdrop.houseLayouts[world - 1][stage - 1][stage22][1] == 0)
        {
            for(int i = 0; i < 4; i++)
            {
                slotTable2[stage22][i] = 0;//clear
            }
            return;
        }
        // The absolute value of the code is a 1-based index into brickImages; its sign picks the
        // count rule below.
        slotTable2[stage22][0] = backdrop.brickImages[ Math.abs(backdrop.houseLayouts[world - 1][stage - 1][stage22][1])- 1].getWidth();//width
        slotTable2[stage22][1] = backdrop.brickImages[ Math.abs(backdrop.houseLayouts[world - 1][stage - 1][stage22][1])- 1].getHeight();//height
        // Integer division drops any remainder; e.g. a length of 100 with 20-pixel bricks spans 5.
        slotTable2[stage22][2] = backdrop.houseLayouts[world - 1][stage - 1][stage22][2] / slotTable2[stage22][0];//span
        
        if(backdrop.houseLayouts[world - 1][stage - 1][stage22][1] < 0)
        {
            slotTable2[stage22][3] = 1 + 3;
        }
        else
        {
            // Positive codes fit as many rows as 78 pixels allow, e.g. a 26-pixel brick gives 78 /
            // 26 = 3; negative codes always use 4.
            slotTable2[stage22][3] = 78 / slotTable2[stage22][1];
        }
    }
    private void applyLevelData()
    {
        for (int y = 0; y < 10; y++)
        {
            for (int x = 0; x < 4; x++)
            {
                slotTable2[y][x] = 0;
            }
            // The row is cleared before this test, so the terminating row is cleared too; rows
            // after it keep their old values.
            if (backdrop.houseLayouts[world - 1][stage - 1][y][0] <= 0)break;
            backdrop.releaseHouseImages(backdrop.houseLayouts[world - 1][stage - 1][y][0]);
        }
    }
    private void drawDialog(Graphics g, String t){
        // A 60-pixel-high frame centred vertically with 10-pixel side margins; 17 is TOP|HCENTER.
        drawFrame(g, 10, screenHeight / 2 - 30, screenWidth - 20, 60, 0);
        g.setColor(0xffffff);
        g.setFont(defaultFont);
        g.drawString(t, screenWidth / 2, (screenHeight - defaultFont.getHeight()) / 2 + 1, 17);
    }
    private void drawFrame(Graphics g, int x, int y, int width, int height, int c){
        // Frames under 10 pixels in either direction are skipped, since the two 5-pixel borders
        // would leave no interior.
        if(width < 10)
        {
            System.out.println("width must >10 ");
            return;
        }
        if(height < 10)
        {
            System.out.println("height must >10 ");
            return;
        }
        // Edge tiles are placed 10 pixels apart between the 5-pixel corners; the edge images are
        // drawn as 5-pixel-thick strips.
        for(int u = x + 5; u < x + width - 5; u += 10)
        {
            g.drawImage(msgboardUp, u, y, 0);
            g.drawImage(bottomEdge, u, y + height - 5, 0);
        }
        for(int u = y + 5; u < y + height - 5; u += 10)
        {
            g.drawImage(leftEdge, x, u, 0);
            g.drawImage(msgboardLeft, x + width - 5, u, 0);
        }
        g.setColor(c);
        g.fillRect(x + 5, y + 5, width - 10, height - 10);
        // each corner is clipped out of the same corner image, anchored at that corner
        g.setClip(x,y,5,5);
        g.drawImage(cornerImage,x, y,0);
        g.setClip(x + width - 5,y,5,5);
        // 16|8 is TOP|RIGHT, 32|4 BOTTOM|LEFT and 32|8 BOTTOM|RIGHT, so each corner sits flush
        // with its frame corner.
        g.drawImage(cornerImage,x + width, y,16 | 8);
        g.setClip(x,y + height - 5,5,5);
        g.drawImage(cornerImage,x, y + height,32 | 4);
        g.setClip( x + width - 5,y + height - 5, 5, 5);
        g.drawImage(cornerImage,x + width, y + height, 32 | 8);
        // The clip is reset to the full screen, not to whatever the caller had set.
        g.setClip(0,0,screenWidth,screenHeight);

    }
    private void loadTitleAssets(){
        try
        {
            // Null checks let this run again after unloadTitleAssets without reloading images
            // still held.
            if(bannerImage == null)
            {
                bannerImage = Image.createImage("/img/title.png");
            }
            if(assetsReady == false){
                // Until assetsReady is set, each step advances the loading bar by 10 and repaints,
                // sleeping 50 ms so the loading screen can show the change.
                this.animFrame2 += 10;
                this.repaint();
                Thread.sleep(50);
            }
            if(bannerAlt == null)
            {
                bannerAlt = Image.createImage("/img/menu.png");
            }
            cursorX = bannerAlt.getWidth();  
            cursorY = bannerAlt.getHeight();  
            if(assetsReady == false)
            {                    
                this.animFrame2 += 10;
                this.repaint();
                Thread.sleep(50);
                // Switches the loading screen to loadingImages[1].
                initStep = 1;
            }
            if(buttonImage2 == null)
            {
                buttonImage2 = Image.createImage("/img/point.png");
            }
            if(assetsReady == false){
                // Sets the bar to full width whatever the earlier steps reached.
                this.animFrame2 = 100;
                this.repaint();
                Thread.sleep(50);
            }
            else{
                // On later visits the running music is released before menu.mid is loaded again.
                sound.release();
            }
            sound.load("/sound/menu.mid");
        }
        catch(Exception e)
        {
            // Any failure, including an interrupted sleep, skips every remaining step.
            System.out.println("load title err");
        }

    }
    private void unloadTitleAssets(){
        bannerImage = null;  bannerAlt = null; buttonImage2 = null;
    }
    private void loadHudAssets(){
        try               {    
            furyLogo = Image.createImage("/img/state/fury_logo.png");
            buttonImage = Image.createImage("/img/state/score_logo.png");  
            frameImage= Image.createImage("/img/state/s_map_box.png");
            panelImage= Image.createImage("/img/state/small_map.png"); 
            scoreBox = Image.createImage("/img/state/score_commbox.png");
            glowImage = Image.createImage("/img/state/HP_commbox.png");  
            bigGun = Image.createImage("/img/state/big_gun.png");
            gun = Image.createImage("/img/state/gun.png");
            floorImage = Image.createImage("/img/state/gun_commbox.png");
            ceilingImage = Image.createImage("/img/state/gun_bg.png");
            doorOpenImage = Image.createImage("/img/state/HP_state.png");
            ammoIcon = Image.createImage("/img/state/gun_state.png");
            blueBg = Image.createImage("/img/state/blue_bg.png");  
            coinIcon = Image.createImage("/img/state/HP_bg.png");
            hpLogo = Image.createImage("/img/state/hp_logo.png");  
            backBuffer = Image.createImage("/img/source.png");
            digitSlot= backBuffer.getWidth();
            digitHeight = backBuffer.getHeight();
            // e.g. a 60-pixel HP box and 6-pixel HP cells give 60 / 6 - 2 = 8; ammoCount starts at
            // the same value.
            heatLevel = glowImage.getWidth() / doorOpenImage.getWidth() - 2;
            ammoCount = heatLevel;
            // the static part of the status bar is drawn once into an off-screen image
            enemyImage = Image.createImage(screenWidth, 40);
            // drawHud needs every source image, so it must run before they are set to null below;
            // gun, doorOpenImage, ammoIcon, coinIcon and backBuffer stay loaded.
            drawHud(enemyImage.getGraphics());
            furyLogo = null;
            buttonImage = null;
            frameImage = null;
            panelImage = null;
            scoreBox = null;
            glowImage = null;
            bigGun = null;
            floorImage = null;
            ceilingImage = null;
            blueBg = null;
            hpLogo = null;
        }
        catch(Exception e){ return; } 
    }
    private void unloadLargeSpeakImages(){
        doorImage = null; arrowImage = null; bombImage = null; keyImage = null;
    }

    private void loadSpeakAssets(){
        try
        {
            // Only stages 1 and 3 touch speech images; other stages leave them as they are.
            if (stage == 1 || stage == 3) {
                if(goldImage == null)
                {
                    goldImage = Image.createImage("/img/speak/speak_up_bank.png");  
                }
                if(silverImage == null)
                {
                    silverImage = Image.createImage("/img/speak/speak_bank.png"); 
                }
                if(bronzeImage == null)
                {
                    bronzeImage = Image.createImage("/img/speak/speak_box.png"); 
                }
                if (furySmall == null) {
                    furySmall = Image.createImage("/img/speak/fury_small.png");
                }

                if(heartImage == null)
                {
                    heartImage = Image.createImage("/img/speak/woman.png"); 
                }
                if(stage == 3)
                {
                    if(doorImage == null)
                    {
                        doorImage = Image.createImage("/img/speak/fury_large.png");  
                    }
                    if(arrowImage == null)
                    {
                        arrowImage = Image.createImage("/img/speak/sharp.png");  
                    }
                    // World 2 uses the bombImage portrait, every other world keyImage.
                    if(world == 2)
                    {            
                        if(bombImage == null)
                        {
                            bombImage = Image.createImage("/img/speak/T-Rex.png"); 
                        }           
                    }
                    else 
                    {
                        if(keyImage == null)
                        {
                            keyImage = Image.createImage("/img/speak/Voidoid.png"); 
                        }
                    }
                }
                else
                {
                    // Stage 1 drops the large stage-3 portraits.
                    doorImage = null;
                    arrowImage = null;
                    bombImage = null;
                    keyImage = null;
                }      
            }
        }
        catch(Exception e)
        {
            System.out.println("load speak img err");
        }
    }
    private void loadFuryAssets(){
        try
        {
            manRunImage = Image.createImage("/img/man_run.png");
            chargeHeight = manRunImage.getHeight();
            flashImage = Image.createImage("/img/man_stop.png");     
            flashHeight = flashImage.getHeight();
            arrowImage2 = Image.createImage("/img/fury_Fight.png"); 
            arrowHeight = arrowImage2.getHeight();
            fireImage = Image.createImage("/img/man_jump.png");     
            fireHeight = fireImage.getHeight();
            bombImage2 = Image.createImage("/img/by_attack.png");    
            bombHeight = bombImage2.getHeight();
            okImage= Image.createImage("/img/reng.png");
            bulletImage = Image.createImage("/img/man_dead.png");
            manRestImage = Image.createImage("/img/man_rest.png"); 
            manRestHeight = manRestImage.getHeight();
            manRestHalfWidth = manRestImage.getWidth() / 2;
            beamImage = Image.createImage("/img/frisbee.png");     
            for(int v = 0; v < 2; v++)
            {
                barImages[v]= Image.createImage("/img/kill_" + v + ".png");  
            }
            bulletImage2= Image.createImage("/img/bullet.png");     
        }
        catch(Exception e)
        {
             System.out.println("load fury image fail");
        }

    }
    private void unloadFuryAssets(){
        manRunImage = null;
        flashImage = null;
        arrowImage2 = null;
        fireImage = null;
        bombImage2 = null;
        okImage = null;
        bulletImage = null;
        manRestImage = null;
        beamImage = null;
        for(int i = 0; i < 2; i++)
        {
            barImages[i] = null;
        }
        bulletImage2 = null;
    }
    private void unloadNpcAssets(){
        // Loads use at most 5 NPC types, so only slots 0 to 4 are cleared; rainImages stay loaded.
        for(int i = 0; i < 5; i++)
        {
            npcFightImages[i] = null;
            npcMoveImages[i] = null;
            npcStopImages[i] = null;
            hurtImages[i] = null;
        }
        for(int u = 0; u < 2; u++)
        {
            doorFrames[u] = null;
        }
        for(int f = 0; f < 6; f++)
        {
            bossFrames[f] = null;
        }        
        digitImage = null;
        dropImage = null;
        for(int p = 0; p < 8; p++)
        {
            enemies[p] = null ;
        }
    }
    private void loadNpcAssets(){
        try
        {
            int v = 0;
            // Number of NPC types per world: 4, 3, 4, 5; any other world loads no NPC types.
            switch(world){
                case 1:
                    v = 4;
                    break;
                case 2:
                    for(int p = 0; p < 2; p++)
                    {
                        if(rainImages[p] == null)
                        {
                            rainImages[p] = Image.createImage("/img/rain" + p + ".png");
                        }
                    }
                    v = 3;
                    break;
                case 3:
                    v = 4;
                    break;
                case 4:
                    v = 5;
                    break;
            }
         
            for(int u = 0; u < v; u++)
            { 
                // Type 3 has no stop image.
                if(u != 3 && u != 5 && u != 6)
                {
                    if(npcStopImages[u] == null)
                        npcStopImages[u] = Image.createImage("/img/npc/npc_" + u + "_stop.png");    
                }                 
                if(npcFightImages[u] == null)
                    npcFightImages[u] = Image.createImage("/img/npc/npc_" + u + "_fight.png");
                if(u != 6)
                {                 
                    if(hurtImages[u] == null)
                        hurtImages[u] = Image.createImage("/img/npc/npc_" + u + "_by_attack.png");
                    if(npcMoveImages[u] == null)
                        npcMoveImages[u] = Image.createImage("/img/npc/npc_" + u + "_move.png");   
                }
            }
            for(int u = 0; u < 2; u++)
                if(doorFrames[u] == null)
                    doorFrames[u] = Image.createImage("/img/npc/fire_" + u+".png");

            if(world == 4)
            {
                for(int f = 0; f < 6; f++)
                {
                    if(bossFrames[f] == null)
                        bossFrames[f] = Image.createImage("/img/npc/the_fire_" + f + ".png");
                }
            }
            if(digitImage == null)
                digitImage = Image.createImage("/img/npc/npc_1_fire.png"); 
            if(dropImage == null)
                dropImage = Image.createImage("/img/HP_start.png");       
            
            // Spawning starts from the first layout row with no scroll.
            enemyOffset = 0;
            scrollOffset2 = 0;
            createNpcs(world, stage, (byte)0);
        }
        catch(Exception e) {System.out.println("load npc err"); }

    }
    private void createNpcs(byte world, byte stage, byte npcMode)
    {
        try
        {
            byte variant;
            boolean facingRight;
            byte idleSpeed;
            byte slowTimer;
            // Spawns at most enemyCounts[npcMode] entries, reading layout rows from enemyOffset
            // on, and stops early at a row whose first value is -1. Slots are filled from 0, so a
            // count above 8 throws on the enemy arrays and the catch below ends spawning.
            for(int i = 0; i < enemyCounts[npcMode]; i++)
            {
                if(stageLayouts[world - 1][stage - 1][i + enemyOffset][0] == -1)
                {
                    break;
                }
                // Spawn x is the layout column minus scrollOffset2, in tiles; e.g. column 12 with
                // scrollOffset2 at 0 and 16-pixel tiles gives x = 192.
                int x = (stageLayouts[world - 1][stage - 1][i+ enemyOffset][1] - scrollOffset2) * map.tileWidth;
                // Rows sit below the 40-pixel status bar; e.g. row 3 with 16-pixel tiles gives y =
                // 3 * 16 + 40 = 88.
                int y = stageLayouts[world - 1][stage - 1][i+ enemyOffset][0] * map.tileHeight - 0 + 40;
                enemyHealth[i] = 0;
                enemyTimers[i] = 0;
                blink[i] = 0;
                enemyDirs[i] = 0;              
                // Codes 13 and 14 become stageTable rows 2 and 4 with variant 1 facing right; any
                // other code is used directly as the stageTable row with variant 2.
                if(stageLayouts[world - 1][stage - 1][i+ enemyOffset][2] == 13)
                {
                    variant = 1;
                    facingRight = true;
                    idleSpeed = 2;
                }
                else if(stageLayouts[world - 1][stage - 1][i + enemyOffset][2] == 14)
                {
                    variant = 1;
                    facingRight = true;
                    idleSpeed = 4;
                }
                else
                {
                    variant = 2;
                    facingRight = false;
                    idleSpeed = (byte)stageLayouts[world - 1][stage - 1][i + enemyOffset][2];
                }    
                int health = stageTable[idleSpeed][0];
                byte vX = (byte)stageTable[idleSpeed][1];
                int vY = stageTable[idleSpeed][2];
                byte anchorY = (byte)stageTable[idleSpeed][3];
                byte spawnFlag = (byte)stageTable[idleSpeed][4];
                int scoreBonus = stageTable[idleSpeed][5];
                // Types 5, 6 and 7 always start with slowTimer 0.
                if(idleSpeed == 5 || idleSpeed == 6|| idleSpeed == 7)
                {
                    slowTimer = 0;
                }
                else
                {
                    // Math.abs can return Integer.MIN_VALUE, but MIN_VALUE % 2 is 0, so slowTimer
                    // is always 0 or 1.
                    slowTimer = (byte)(Math.abs(random.nextInt()) % 2);
                }          
                enemies[i] = new Enemy(x, y, (byte)3, (byte)2, true, idleSpeed, variant, health, vX, vY, anchorY, spawnFlag, (byte)0, (byte)0, scoreBonus, false,  facingRight, slowTimer, false) ;
            }
            // this.stage is the field, which the parameter of the same name hides elsewhere in
            // this method. Boss mode starts only for npcMode 4 on stage 3, replacing the running
            // music with the boss track.
            if(npcMode == 4 && this.stage == 3)
            {
                bossFight = true;
                bossAlive = false;
                bossEnraged = false;
                bossPhase = 1;
                sound.release();
                sound.load("/sound/boss.mid");
                musicTrack = -1;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("creat npc err");
        }
    }
    /**
     * Draws the static 40-pixel status bar; every image it uses must already be loaded.
     */
    private void drawHud(Graphics g){
        g.setColor(0x000000); 
        g.fillRect(0,0,screenWidth,40);
        // The translation is never undone, so the Graphics passed in should serve only this
        // drawing.
        g.translate(0,1);
        g.drawImage(furyLogo,0,0,0);
        g.drawImage(buttonImage,furyLogo.getWidth()+1,0,0);  
        g.drawImage(scoreBox,screenWidth-scoreBox.getWidth(),0,0);
        g.drawImage(hpLogo,furyLogo.getWidth()+1,buttonImage.getHeight()+1,0);  
        g.drawImage(glowImage,furyLogo.getWidth()+1+hpLogo.getWidth(),scoreBox.getHeight()+2,0); 
        g.drawImage(ceilingImage,furyLogo.getWidth()+1+hpLogo.getWidth(),scoreBox.getHeight()+2+glowImage.getHeight()+2,0);  
        g.drawImage(floorImage,furyLogo.getWidth()+1,40-blueBg.getHeight()-1-floorImage.getHeight(),0); 
        g.drawImage(bigGun,furyLogo.getWidth()+1+(floorImage.getWidth()-bigGun.getWidth())/2,40-blueBg.getHeight()-1-(floorImage.getHeight()+bigGun.getHeight())/2,0);  
        for(int i = 0; i < 3; i++)
        {
            g.drawImage(gun,furyLogo.getWidth()+1+hpLogo.getWidth()+i*gun.getWidth(),40-blueBg.getHeight()-1-gun.getHeight(),0); 
        }
        g.drawImage(frameImage ,screenWidth-frameImage.getWidth() ,scoreBox.getHeight()+2,0); 
        g.drawImage(panelImage,screenWidth-(frameImage.getWidth()+panelImage.getWidth())/2,scoreBox.getHeight()+2+(frameImage.getHeight()-panelImage.getHeight())/2,0);
        g.drawImage(blueBg,0,40-blueBg.getHeight()-1,0);   

    }
    private void drawTitle(Graphics g){
        g.setColor(0xffffff);
        g.fillRect(0,0,screenWidth,screenHeight);
        g.drawImage(musicIcon,13,labelY,0);
        g.drawImage(menuImage,74,93,0);
        // The marker sits under whichever sound choice is active.
        if(soundOn)
        {   
          g.drawImage(musicPointImage,77,110,0); 
        }
        else
        {       
          g.drawImage(musicPointImage,113,110,0);    
        }

    }
    protected final void paint(Graphics g)
    {
        // state: -2 splash, -1 loading bar, 0 title, 1 menu, 2 play, 3 and 5 border screens, 4 win
        // message, 6 pause, 7 quit prompt, 8 text pages, 9 loading text.
        if(state == -2)
        {
            g.setColor(0xffffff);
            g.fillRect(0,0,screenWidth,screenHeight);
            g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, 3);
            return;
        }
        if(state == -1)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(loadingImages[initStep], (screenWidth - loadingImages[initStep].getWidth()) / 2, (screenHeight - loadingImages[initStep].getHeight()) / 2, 0);
            g.setColor(255, 255, 255);
            g.drawRect((screenWidth-100)/2,(screenHeight-loadingImages[initStep].getHeight())/2+60,101,6);
            g.setColor(0xff0066);
            // The outline is 101 wide and the fill starts one pixel in, so animFrame2 at 100 fills
            // the bar exactly.
            g.fillRect((screenWidth-100)/2+1,(screenHeight-loadingImages[initStep].getHeight())/2+61,animFrame2,5);
            return;
        }
        if(state == 0)
        {
            drawTitle(g);
            return;
        }
        if(state == 1)
        {
            drawMenuButtons(g);
            return;
        }
        
        if(state == 8)
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // The bottom 15 rows are kept free for the arrows and the label.
            g.setClip(0,0,screenWidth,screenHeight - 15);
            drawText(g, 10, 10);
            g.setClip(0,0,screenWidth,screenHeight);
            // Six lines fit on a page; this arrow shows while more lines lie below the current
            // page.
            if(scrollOffset < lineCount-6)
            {
                // Transforms 5 and 6 are Sprite.TRANS_ROT90 and TRANS_ROT270, turning the pointer
                // image into two opposite arrows either side of the centre.
                g.drawRegion(musicPointImage, 0, 0, musicPointImage.getWidth(), musicPointImage.getHeight(), 5,  screenWidth / 2 - 5, getHeight() - 2, 32 | 8);
            }
            if(scrollOffset > 0)
            {
                g.drawRegion(musicPointImage, 0, 0, musicPointImage.getWidth(), musicPointImage.getHeight(), 6, screenWidth / 2 + 5, getHeight() - 2, 32 | 4);
            }
            drawLeftLabel(g, "Title");
        }
        else if(state == 9){
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.setFont(bigFont);
            g.drawString("Loading", screenWidth / 2, screenHeight / 2, 32 | 1);
        }
        else if(state == 7)
        {
            drawDialog(g, "Quit game, sure?");
            drawLeftLabel(g, "OK");
            drawRightLabel(g, "BACK");
        }
        else if(state == 2)
        {
            g.setClip(0,0, screenWidth,screenHeight);
            drawPlayfield(g);    
        }
        else if(state == 3)
        {
            drawScreenBorder(g);
        }
        else if(state == 5)
        {
            drawScreenBorder(g);
            if(gameOver){ 
                g.setFont(bigFont);
                g.setColor(0xffffff);
                g.drawString("GAME OVER", screenWidth / 2, (screenHeight - bigFont.getHeight())/2, 32 | 1);
                drawLeftLabel(g, "Title");
            } 
            return;
        }
        else if(state == 6)
        {
            g.setColor(0xff0000);
            g.setFont(bigFont);
            g.drawString("—PAUSE—", screenWidth / 2, screenHeight / 2, 32 | 1);
            drawLeftLabel(g, "Continue");
            drawRightLabel(g, "Title");
        }
        else if(state == 4){
            g.setFont(bigFont);
            g.setColor(0xffffff);
            g.drawString("VERY GOOD", screenWidth / 2, (screenHeight - bigFont.getHeight())/2, 32 | 1);
            drawLeftLabel(g, "Title");
        }                  
    }
}
