import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布。
 * @ClassName: GameCanvas
 */
public final class GameCanvas extends Canvas implements Runnable
{
	byte state = -2;
	boolean dirty;

	int stage2 = 1;

	int frameCount = 0;
	int counter = 0;

	/** 屏幕宽度 */
	public int screenWidth;

	/** 屏幕高度 */
	public int screenHeight;

	public int scrollY;

	public int scrollX = 0;
	public boolean gameOver = false;
	boolean hidden = false;

	boolean soundOn2 = false;
	boolean attackHeld = false;
	public byte flagB;

	/** 地图，提供格子宽高 */
	TileMap  map = new TileMap();
	
	/** 闪烁开关 */
	public boolean blinkOn = false;
	
	/** 精灵图片 */
	public Image[] npcMoveImages = new Image[8];
	/** 未动的精灵图片 */
	public Image[] npcStopImages = new Image[8];

	/** 精灵打架图片 */
	public Image[] npcFightImages = new Image[8];

	/** 精灵受伤图片 */
	public Image[] hurtImages = new Image[8];

	public Image[] doorFrames = new Image[2];
	public Image[] bossFrames = new Image[6];
	
	/** 精灵宽度 */
	public  int cellWidth = 30;
 
	public Image[] buttonFrames = new Image[2];
	public Image[] crownImages = new Image[3];
	/** 读秒数字动画 */
	public Image digitImage;

	/**
	 * enemies, enemyHealth, enemyDirs, enemyTimers and blink are parallel arrays of 8 that share
	 * one unit index.
	 */
	public Enemy[] enemies = new Enemy[8];

	public byte[] enemyHealth = new byte[8];
	public  byte[] enemyDirs = new byte[8];
	public  byte[] enemyTimers = new byte[8];
	/** 计时器*/
	public byte[] blink = new byte[8];	
	public boolean busy;
	public boolean alertShown = false;
	public  int playerCol;
	public int playerRow;
	public  byte arrowFrame;
	
	/**
	 * Draws one unit by its state. Sprite sheets are horizontal strips: the clip is one column
	 * wide and the image is shifted left by column * column width. Transform 2 is a mirror, which
	 * reverses column order, so mirrored offsets differ from plain ones.
	 */
	private void drawSprite(Graphics g, byte index){
		byte cellPos;
		try {
		if(enemies[index].removed || enemies[index].invisible){
			g.setClip(0, 40, screenWidth, screenHeight - 40);
		return;
		}
		switch(enemies[index].state){
		case 1:
		case 6:
		if(enemies[index].type == 3 || enemies[index].type == 5 || enemies[index].type == 6){
			byte walkIndex = (enemies[index].type == 6) ? (byte)5 : enemies[index].type;
			// The walk sheet has 4 columns. getHitState moves the whole sprite by whole cells of
			// cellWidth. Mirroring puts column 0 at 3/4 of the width, so the mirrored draw starts
			// at -3/4 width.
			g.setClip(enemies[index].x + (cellPos = getHitState(index)) * cellWidth, enemies[index].y - npcMoveImages[walkIndex].getHeight(), npcMoveImages[walkIndex].getWidth() / 4, npcMoveImages[walkIndex].getHeight());
			// A blinking unit is skipped whenever blinkOn is set, giving a flicker.
			if(!enemies[index].blinking || (enemies[index].blinking && !blinkOn)){
				if(enemies[index].unflipped) g.drawImage(npcMoveImages[walkIndex], enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else g.drawRegion(npcMoveImages[walkIndex], 0, 0, npcMoveImages[walkIndex].getWidth(), npcMoveImages[walkIndex].getHeight(), 2, -npcMoveImages[walkIndex].getWidth() * 3 / 4 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
			}
		} else {
			g.setClip(enemies[index].x, enemies[index].y - npcStopImages[enemies[index].type].getHeight(), npcStopImages[enemies[index].type].getWidth() / 2, npcStopImages[enemies[index].type].getHeight());
			if(!enemies[index].blinking || (enemies[index].blinking && !blinkOn)){
				// The still sheet has 2 columns, and enemyDirs[index] picks the column.
				if(enemies[index].unflipped) g.drawImage(npcStopImages[enemies[index].type], -enemyDirs[index] * npcStopImages[enemies[index].type].getWidth() / 2 + enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else g.drawRegion(npcStopImages[enemies[index].type], 0, 0, npcStopImages[enemies[index].type].getWidth(), npcStopImages[enemies[index].type].getHeight(), 2, -enemyDirs[index] * npcStopImages[enemies[index].type].getWidth() / 2 + enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		break;
		case 2:
			byte walkType = (enemies[index].type == 6) ? (byte)5 : enemies[index].type;
			g.setClip(enemies[index].x + (cellPos = getHitState(index)) * cellWidth, enemies[index].y - npcMoveImages[walkType].getHeight(), npcMoveImages[walkType].getWidth() / 4, npcMoveImages[walkType].getHeight());
			if(!enemies[index].blinking || (enemies[index].blinking && !blinkOn)){
				// In state 2 the column comes from enemyHealth[index].
				if(enemies[index].unflipped) g.drawImage(npcMoveImages[walkType], -enemyHealth[index] * npcMoveImages[walkType].getWidth() / 4 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else g.drawRegion(npcMoveImages[walkType], 0, 0, npcMoveImages[walkType].getWidth(), npcMoveImages[walkType].getHeight(), 2, -enemyHealth[index] * npcMoveImages[walkType].getWidth() / 4 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
			}
		break;
		case 3:
		if(enemies[index].type == 0 || enemies[index].type == 2 || enemies[index].type == 4 || enemies[index].type == 7){
		g.setClip(enemies[index].x, enemies[index].y - npcFightImages[enemies[index].type].getHeight(), npcFightImages[enemies[index].type].getWidth(), npcFightImages[enemies[index].type].getHeight());
			if(enemies[index].unflipped){			
				if (!enemies[index].blinking || (enemies[index].blinking && !blinkOn)){
					if(enemyTimers[index] == 0)
						g.drawImage(npcMoveImages[enemies[index].type], -2 * npcMoveImages[enemies[index].type].getWidth() / 4 + enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					else
						g.drawImage(npcFightImages[enemies[index].type], enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				}
				// The clip is widened again so the door or boss pieces drawn next, which lie
				// outside the unit's box, are not cut off.
				g.setClip(0, 40, screenWidth, screenHeight - 40);
				if(enemies[index].type == 0 || enemies[index].type == 2){
					if(enemies[index].frame != 0){
						g.drawImage(doorFrames[0], enemies[index].x, enemies[index].y - 22, Graphics.RIGHT | Graphics.BOTTOM);
						// The door starts at frame 2. For example, frame 4 draws doorFrames[0]
						// plus two doorFrames[1] pieces spaced 5 px apart, each centred on the
						// first piece by half the height difference.
						for (int k = 2; k < enemies[index].frame; k++)
							g.drawImage(doorFrames[1], enemies[index].x - doorFrames[0].getWidth() - (k - 1) * (doorFrames[1].getWidth() + 5), enemies[index].y - 22 - (doorFrames[0].getHeight() - doorFrames[1].getHeight()) / 2, Graphics.LEFT | Graphics.BOTTOM);
					}
				} else {
				if(enemies[index].type == 4){
					// Boss pieces are drawn only while frame is below stageTable[4][7] - 1, and
					// frame also indexes bossFrames (6 entries).
					if(enemies[index].frame < stageTable[4][7] - 1)
						g.drawImage(bossFrames[enemies[index].frame], enemies[index].x, enemies[index].y - 32, Graphics.RIGHT | Graphics.VCENTER);
				} else 
				if(enemies[index].type == 7)
					drawUnitStatus(g, index);
				}
				
    		} else {			
					if (!enemies[index].blinking || (enemies[index].blinking && !blinkOn)){
					if(enemyTimers[index] == 0)
						g.drawRegion(npcMoveImages[enemies[index].type], 0, 0, npcMoveImages[enemies[index].type].getWidth(), npcMoveImages[enemies[index].type].getHeight(), 2, -npcMoveImages[enemies[index].type].getWidth() / 4 + enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					else
					g.drawRegion(npcFightImages[enemies[index].type], 0, 0, npcFightImages[enemies[index].type].getWidth(), npcFightImages[enemies[index].type].getHeight(), 2, enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					}
					g.setClip(0, 40, screenWidth, screenHeight - 40);
					if(enemies[index].type == 0 || enemies[index].type == 2){
						if(enemies[index].frame != 0){
							g.drawRegion(doorFrames[0], 0, 0, doorFrames[0].getWidth(), doorFrames[0].getHeight(), 2, enemies[index].x + npcFightImages[enemies[index].type].getWidth(), enemies[index].y - 22, Graphics.LEFT | Graphics.BOTTOM);
							for (int k = 2; k < enemies[index].frame; k++){
								g.drawRegion(doorFrames[1], 0, 0, doorFrames[1].getWidth(), doorFrames[1].getHeight(), 2, enemies[index].x + doorFrames[0].getWidth() + (k - 1) * (doorFrames[1].getWidth() + 5), enemies[index].y - 22 - (doorFrames[0].getHeight() - doorFrames[1].getHeight()) / 2, Graphics.LEFT | Graphics.BOTTOM);	
								// The mirrored door stops at the first piece that reaches the
								// player's column on the same row. Rows start 40 px down, below
								// the top strip.
								if(enemies[index].y == 40 + playerRow * map.tileHeight && enemies[index].x + doorFrames[0].getWidth() + (k - 1) * (doorFrames[1].getWidth() + 5) >= playerCol * map.tileWidth)
								break;
								}						
						}
					} else {
					if(enemies[index].type == 4){
						if(enemies[index].frame < stageTable[4][7] - 1)
							g.drawRegion(bossFrames[enemies[index].frame], 0, 0, bossFrames[enemies[index].frame].getWidth(), bossFrames[enemies[index].frame].getHeight(), 2, enemies[index].x + enemies[index].tileOffset * map.tileWidth, enemies[index].y - 32, Graphics.LEFT | Graphics.VCENTER);
					} else 
					if(enemies[index].type == 7)
						drawUnitStatus(g, index);
					}					
				}
		}else{
		if(enemies[index].type == 1){
			g.setClip(enemies[index].x, enemies[index].y - npcFightImages[enemies[index].type].getHeight(), npcFightImages[enemies[index].type].getWidth() / 2, npcFightImages[enemies[index].type].getHeight());
			if(enemies[index].unflipped){
				// Type 1 fight sheet has 2 columns. Frame 0 shows the second column; later frames
				// show the first column plus a countdown digit.
				if(enemies[index].frame == 0)
					g.drawImage(npcFightImages[1], enemies[index].x - npcFightImages[1].getWidth() / 2, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else {
					g.drawImage(npcFightImages[1], enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					if(5 - enemies[index].frame >= 0){
						// digitImage has 4 columns and shows column 5 - frame. For example, frame
						// 3 shows column 2.
						g.setClip(enemies[index].x - 10, enemies[index].y - npcFightImages[1].getHeight() - 6, digitImage.getWidth() / 4, digitImage.getHeight());
						g.drawImage(digitImage, -(5 - enemies[index].frame) * digitImage.getWidth() / 4 + enemies[index].x - 10, enemies[index].y - npcFightImages[1].getHeight() - 6, 0);
					}
				}
			} else {
				if(enemies[index].frame == 0)
					g.drawRegion(npcFightImages[1], 0, 0, npcFightImages[1].getWidth(), npcFightImages[1].getHeight(), 2, enemies[index].x, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else {
					g.drawRegion(npcFightImages[1], 0, 0, npcFightImages[1].getWidth(), npcFightImages[1].getHeight(), 2, enemies[index].x + npcFightImages[1].getWidth() / 2, enemies[index].y, Graphics.RIGHT | Graphics.BOTTOM);
					// In the mirrored strip the digit column is counted as frame - 2 from the
					// right anchor.
					if(enemies[index].frame - 2 <= 3){
						g.setClip(enemies[index].x + npcFightImages[1].getWidth() / 2 - digitImage.getWidth() / 4 + 5, enemies[index].y - npcFightImages[1].getHeight() - 6, digitImage.getWidth() / 4, digitImage.getHeight());
						g.drawRegion(digitImage, 0, 0, digitImage.getWidth(), digitImage.getHeight(), 2, enemies[index].x + npcFightImages[1].getWidth() / 2 - (enemies[index].frame - 2) * digitImage.getWidth() / 4 + 5, enemies[index].y - npcFightImages[1].getHeight() - 6, Graphics.RIGHT | Graphics.TOP);
					}
				}
			}
		} else
		if(enemies[index].type == 3 || enemies[index].type == 6){
			byte walkType2;
			cellPos = getHitState(index);
			g.setClip(enemies[index].x + cellPos * cellWidth, enemies[index].y - npcFightImages[enemies[index].type].getHeight(), npcFightImages[enemies[index].type].getWidth() / 3, npcFightImages[enemies[index].type].getHeight());
			// The type 3/6 fight sheet has 3 columns, so frame 3 reuses the last column.
			if(enemies[index].frame == 3) walkType2 = 2;
			else walkType2 = enemies[index].frame;
			if(!enemies[index].blinking || (enemies[index].blinking && !blinkOn)){
				if(enemies[index].unflipped) g.drawImage(npcFightImages[enemies[index].type], -walkType2 * npcFightImages[enemies[index].type].getWidth() / 3 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else g.drawRegion(npcFightImages[enemies[index].type], 0, 0, npcFightImages[enemies[index].type].getWidth(), npcFightImages[enemies[index].type].getHeight(), 2, -walkType2 * npcFightImages[enemies[index].type].getWidth() / 3 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
			}
		} else
		if(enemies[index].type == 5){
			cellPos = 0;
			int cellOffset = 0;
			int posOffset = 0;
			cellPos = getHitState(index);
			// For type 5, frames 0, 1 and 9 use the walk sheet; the rest use the 2-column fight
			// sheet, with column frame % 2.
			if(enemies[index].frame != 0 && enemies[index].frame != 1 && enemies[index].frame != 9){
				g.setClip(enemies[index].x + cellPos * cellWidth, enemies[index].y - npcFightImages[5].getHeight(), npcFightImages[5].getWidth() / 2, npcFightImages[5].getHeight());
				if(enemies[index].unflipped){
					if (!enemies[index].blinking || (enemies[index].blinking && !blinkOn))
						g.drawImage(npcFightImages[5], -(enemies[index].frame % 2) * npcFightImages[5].getWidth() / 2 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					if(enemies[index].frame % 2 == 0){
						// Crown index is frame / 2 - 1: frames 2, 4, 6 give 0, 1, 2, and frame 8
						// also gives 2 because crownImages holds only 3 images.
						byte walkType3 = (enemies[index].frame / 2 == 4) ? (byte)2 : (byte)(enemies[index].frame / 2 - 1);
						g.setClip(0, 40, screenWidth, screenHeight - 40);
						g.drawImage(crownImages[walkType3], enemies[index].x + 13 + cellPos * cellWidth, enemies[index].y - npcFightImages[5].getHeight() + 20, Graphics.RIGHT | Graphics.TOP);
						}
					} else {
					if (!enemies[index].blinking || (enemies[index].blinking && !blinkOn))
						g.drawRegion(npcFightImages[5], 0, 0, npcFightImages[5].getWidth(), npcFightImages[5].getHeight(), 2, enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					if(enemies[index].frame % 2 == 0){
						byte ballIndex = (enemies[index].frame / 2 == 4) ? (byte)2 : (byte)(enemies[index].frame / 2 - 1);
						g.setClip(0, 40, screenWidth, screenHeight - 40);
						g.drawRegion(crownImages[ballIndex], 0, 0, crownImages[ballIndex].getWidth(), crownImages[ballIndex].getHeight(), 2, enemies[index].x + npcFightImages[5].getWidth() / 2 - 13 + cellPos * cellWidth, enemies[index].y - npcFightImages[5].getHeight() + 20, Graphics.LEFT | Graphics.TOP);
					}
					}
			} else {
				g.setClip(enemies[index].x + cellPos * cellWidth, enemies[index].y - npcMoveImages[5].getHeight(), npcMoveImages[5].getWidth() / 4, npcFightImages[5].getHeight());
				if(enemies[index].unflipped){
					if (!enemies[index].blinking || (enemies[index].blinking && !blinkOn))
						g.drawImage(npcMoveImages[5], enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					// Frames 0 and 1 also show buttonFrames[frame] above the unit.
					if(enemies[index].frame == 0 || enemies[index].frame == 1){
						g.setClip(0, 40, screenWidth, screenHeight - 40);
						g.drawImage(buttonFrames[enemies[index].frame], enemies[index].x + 12 + cellPos * cellWidth, enemies[index].y - npcFightImages[5].getHeight() - 2, Graphics.HCENTER | Graphics.VCENTER);
					}
				} else {
				if (!enemies[index].blinking || (enemies[index].blinking && !blinkOn))
					g.drawRegion(npcMoveImages[5], 0, 0, npcMoveImages[5].getWidth(), npcMoveImages[5].getHeight(), 2, -npcMoveImages[5].getWidth() / 4 + enemies[index].x + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				if(enemies[index].frame == 0 || enemies[index].frame == 1){
					g.setClip(0, 40, screenWidth, screenHeight - 40);
					g.drawRegion(buttonFrames[enemies[index].frame], 0, 0, buttonFrames[enemies[index].frame].getWidth(), buttonFrames[enemies[index].frame].getHeight(), 2, enemies[index].x + npcMoveImages[5].getWidth() / 4 - 12 + cellPos * cellWidth, enemies[index].y - npcFightImages[5].getHeight() - 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				}
			}
		}
		}
		break;
		case 4: // 扣血状态
			cellPos = getHitState(index);
			byte flashType = (enemies[index].type == 6) ? (byte)5 : enemies[index].type;
			// The hurt frame shows only on odd arrowFrame values or while busy. On other paints
			// the walk frame is drawn and the unit returns to state 1, so the hurt pose flickers.
			if(arrowFrame % 2 == 1 || busy){
			// Hurt sheets have 3 columns for type 3, 4 for types 5 and 6, and 2 otherwise. The
			// same divisor is used for the mirrored offset.
			g.setClip(enemies[index].x + cellPos * cellWidth, enemies[index].y - hurtImages[flashType].getHeight(), hurtImages[flashType].getWidth() / ((enemies[index].type == 3) ? 3 : ((enemies[index].type == 5 || enemies[index].type == 6) ? 4 : 2)), hurtImages[flashType].getHeight()); 
			// Damage is applied while painting: each paint in this state takes 5 hp when
			// alertShown is set, otherwise 1, so the paint rate sets how fast hp drains. The hp >
			// 0 test runs before the subtraction, so hp can end below zero.
			if(enemies[index].hp > 0){
				int xOffset = 0;
				if(alertShown)
					enemies[index].hp -= 5;
				else
					enemies[index].hp -= 1;
				// For types 5 and 7 (type 6 counts as 5), every fifth of stageTable[flashType][0]
				// sends the unit back to state 3 blinking and restarts frameCount. The table value
				// must be at least 5, or this divides by zero.
				if((flashType == 5 || flashType == 7) && enemies[index].hp > 0 && enemies[index].hp % (stageTable[flashType][0] / 5) == 0){
					enemies[index].blinking = true;
					enemies[index].state = 3;
					frameCount = 0;
					}
				// On each half of stageTable[flashType][0] the unit switches to state 7 and
				// nothing is drawn this paint; this overrides the state 3 set above. For example,
				// with a table value of 100, hp 80 only triggers the fifth rule, while hp 50 ends
				// in state 7.
				if(enemies[index].hp % (stageTable[flashType][0] / 2) == 0){
					xOffset = 1;
					if(enemies[index].hp > 0){
						enemies[index].state = 7;
						break;
					}
					}
				if(enemies[index].unflipped) g.drawImage(hurtImages[flashType], enemies[index].x - xOffset * hurtImages[flashType].getWidth() / 2 + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
				else g.drawRegion(hurtImages[flashType], 0, 0, hurtImages[flashType].getWidth(), hurtImages[flashType].getHeight(), 2, enemies[index].x - ((enemies[index].type == 3) ? 2 : ((enemies[index].type == 5 || enemies[index].type == 6) ? 3 : 1)) * hurtImages[flashType].getWidth() / ((enemies[index].type == 3) ? 3 : ((enemies[index].type == 5 || enemies[index].type == 6) ? 4 : 2)) - 15 + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
			} else
				enemies[index].state = 5;
			} else {
				g.setClip(enemies[index].x + cellPos * cellWidth, enemies[index].y - npcMoveImages[flashType].getHeight(), npcMoveImages[flashType].getWidth() / 4, npcMoveImages[flashType].getHeight()); 
				if(enemies[index].hp > 0){
					if(enemies[index].unflipped) g.drawImage(npcMoveImages[flashType], enemies[index].x - 2 * npcMoveImages[flashType].getWidth() / 4 + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					else g.drawRegion(npcMoveImages[flashType], 0, 0, npcMoveImages[flashType].getWidth(), npcMoveImages[flashType].getHeight(), 2, enemies[index].x - npcMoveImages[flashType].getWidth() / 4 + cellPos * cellWidth, enemies[index].y, Graphics.LEFT | Graphics.BOTTOM);
					enemies[index].state = 1;
				}
			}
		break;
		case 5: // 闪烁状态
			// A dying unit is drawn only on even blink counts, so it flashes.
			if(blink[index] % 2 == 0){
			if(enemies[index].type == 3)
			drawUnit(g, index, 3);
			else
			drawUnit(g, index, 2);
			}			
		break;
		case 7:
			drawUnitEffect(g, index);
		break;
		default:
		break;
		}
		// Every path ends with the clip set to the play area below the 40 px top strip. An
		// exception skips this line, so the clip can be left narrowed.
		g.setClip(0, 40, screenWidth, screenHeight - 40);
		} catch (Exception e) {
			// Any failure while drawing one unit is logged, and the rest of that unit's drawing is
			// dropped for this paint.
			System.out.println("draw npc err");
			e.printStackTrace();
		}
	}
}
