package angel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, CommandListener
{
	//常量
	private final static int BORDER_SIZE = 4;
	private final static int CAP_B = 12;
	private final static String[] menuStr = {"状态", "物品", "系统", "攻击",
			"逃跑", "开始", "进度", "关于", "帮助", "退出"};
	//数组、图像、动画
	private byte[] imageOffsetX={-16,0,0,0,-12,16,12,-16,0,-16,16,15,0,16,0,-16,15,16};
	private byte[] mirrorOffsetX={-16,0,16,-16,-16,0,12,-16,0,-16,16,15,0,16,0,-16,15,-16};
	private byte[] imageOffsetY={-8,0,0,0,0,0,0,0,0,1,1,0,0,0,0,0,0,8};
	private byte[] mirrorOffsetY={0,0,0,0,0,0,0,0,0,1,1,0,0,0,0,0,0,0};
	int[] gameVars=new int[150];
	private Image[][] actorFrames=new Image[11][12];
	private Image[] tileImages=new Image[15];
	private Image[] largeTileImages=new Image[18];
	private Image[] mirroredImages=new Image[18];
	private Image specialTile,specialTileMirrored;
	private Image portrait;
	private int width,height;
	private int currentTime;
	
	//地图
	private byte[] npcAction=new byte[2];
	public static int mapWidth, mapHeight;
	//私有变量
	
	private int _gold;
	private int luck,cursorFrameNo;
	private int dialogLineCount;
	private int activeActorIndex;
	private Actor[] actors=new Actor[15];
	private byte[][] mapGrid;
	private int[] playerStats=new int[15];
	private byte[] inventory=new byte[10];
	private Command command;
	//图形绘制函数
	private int offsetVal(int a,int b,int c,int d){
		return b/c-a/d;
	}
	
	public void paintWorld(Graphics g){
		int cameraLeft=(mapWidth-mapHeight)*8;
		int cameraTop=(mapWidth+mapHeight)*4;
		int xStart,xEnd,yEnd;
		//fillRect
		g.setColor(3232206);
		g.fillRect(0,0,width,height);
		//draw background image
		drawWorld(g);
		//draw grid
		int nowXPosition,nowYPosition;
		int yTemp,yStartTemp,xTempStart,yTempStart;
		int xLeft,yLeft,xTempLeft;
		xLeft=mapWidth/2;
		xTempLeft=columnOffset(width,height+23,16,32)+xLeft;
		xTempStart=columnOffset(width,0,16,32)+xLeft;
		yTemp=mapHeight/2;
		yTempStart=offsetVal(width,0,16,32)+yTemp;
		if (yTempStart<0) {
			yStartTemp=0;
		} else {
			yStartTemp=yTempStart;
		}
		yEnd = offsetVal(0, height + 23, 16, 32) + yTemp;
		if (yEnd > mapGrid.length - 2) {
			yEnd = mapGrid.length - 1;
		}
		yLeft = offsetVal(width, height + 23, 16, 32) + yTemp;
		for (int cntY = yStartTemp; cntY <= yEnd; cntY++) {
			if (cntY <= yTemp) {
				xStart = xTempStart - (cntY - yTempStart) - 1;
			} else {
				xStart = xLeft + cntY - yTemp - 2;
			}
			if (cntY <= yLeft) {
				xEnd = xTempStart + cntY - yTempStart + 1;
			} else {
				xEnd = xTempLeft + 1;
			}
			if (xStart < 0) {
				xStart = 0;
			}
			if (xEnd > mapGrid[0].length - 1) {
				xEnd = mapGrid[0].length - 1;
			}
			if (xStart >= xEnd) {
				continue;
			}

			for (int startX = xStart; startX <= xEnd; startX++) {
				// Isometric projection: each column step moves 16 px right and 8 down, each row
				// step 16 left and 8 down. With mapWidth 10 and mapHeight 4 the camera offsets are
				// 48 and 56, so cell (5,2) lands at 0,0. The cell at half of mapWidth and
				// mapHeight is always the screen origin.
				nowXPosition = 16 * (startX - cntY) - cameraLeft;
				nowYPosition = 8 * (startX + cntY) - cameraTop;
				// Cell codes: magnitude 61–80 picks tileImages, 81–100 largeTileImages and 101 the
				// special tile. A negative code picks the mirrored image. Any other value draws no
				// tile, but actors on the cell are still drawn.
				if (Math.abs(mapGrid[cntY][startX]) > 60 && Math.abs(mapGrid[cntY][startX]) < 81) {  //第一种图像
					// draw element bitmap
					if (isOnScreen(nowXPosition, nowYPosition - tileImages[Math.abs(mapGrid[cntY][startX]) - 61].getHeight() + 15,
							tileImages[Math.abs(mapGrid[cntY][startX]) - 61].getWidth(),
							tileImages[Math.abs(mapGrid[cntY][startX]) - 61].getHeight())) {
						if (mapGrid[cntY][startX] > 0) {
							// Anchor 20 is top-left. Lifting the image by its height minus 15 puts
							// its bottom edge 15 px below the cell's screen y, so tall images rise
							// over the cells behind.
							g.drawImage(tileImages[mapGrid[cntY][startX] - 61],nowXPosition,
									nowYPosition - (tileImages[mapGrid[cntY][startX] - 61].getHeight() - 15), 20);
						} else if (mapGrid[cntY][startX] < 0){
							if(mirroredImages[Math.abs(mapGrid[cntY][startX]) - 61]!= null){
							g.drawImage(mirroredImages[Math.abs(mapGrid[cntY][startX]) - 61], nowXPosition, nowYPosition
									- (tileImages[Math.abs(mapGrid[cntY][startX]) - 61].getHeight() - 15), 20);
							}
						}
					}
				} else if (Math.abs(mapGrid[cntY][startX]) > 80 && Math.abs(mapGrid[cntY][startX]) < 101) {  //第二种图像
					if (isOnScreen(nowXPosition - ((largeTileImages[Math.abs(mapGrid[cntY][startX]) - 81].getWidth() * 2 - 32) >> 1) - 8, nowYPosition
							- largeTileImages[Math.abs(mapGrid[cntY][startX]) - 81].getHeight() + 15, (largeTileImages[Math.abs(mapGrid[cntY][startX]) - 81].getWidth()) * 2 + 8,
							largeTileImages[Math.abs(mapGrid[cntY][startX]) - 81].getHeight())) {
						if (mapGrid[cntY][startX] > 0) {
							g.drawImage(largeTileImages[mapGrid[cntY][startX] - 81], nowXPosition + imageOffsetX[mapGrid[cntY][startX]- 81],nowYPosition
											- (largeTileImages[mapGrid[cntY][startX] - 81].getHeight() - 15) + imageOffsetY[mapGrid[cntY][startX] - 81], 20);
						} else {
							g.drawImage(mirroredImages[Math.abs(mapGrid[cntY][startX]) - 81], nowXPosition - mirrorOffsetX[Math.abs(mapGrid[cntY][startX]) - 81],
									nowYPosition - (largeTileImages[Math.abs(mapGrid[cntY][startX]) - 81].getHeight() - 15) - mirrorOffsetY[Math.abs(mapGrid[cntY][startX]) - 81],
									20);
						}
					}
				} else if (Math.abs(mapGrid[cntY][startX]) == 101) {  //第三张图
					if(mapGrid[cntY][startX] > 0) {
						g.drawImage(specialTile, nowXPosition, nowYPosition
								- (specialTile.getHeight() - 15), 20);
					}
					else{
						g.drawImage(specialTileMirrored, nowXPosition, nowYPosition
								- (specialTileMirrored.getHeight() - 15), 20);
					}
				}
				//画角色
				for (int ii = 0; ii < actors.length; ++ii) {
					if (actors[ii].frameIndex != -1) {
						// Actor positions use half-cell units: cell x owns gridX from 2x-1 up to
						// but not including 2x+1. For example, gridX 9 and 10 both fall in cell 5.
						if (actors[ii].gridX >= (startX*2-1)
							&& actors[ii].gridX <(startX*2+1)) {
							if(actors[ii].gridY>=(cntY*2-1)&&actors[ii].gridY<(cntY*2+1))
							{
								drawActor(g,ii);
							}
						}
					}
				}
			}
		}

		// The dialog is painted last so it sits over the world and the actors.
		if(activeActorIndex!=-1){
			//画框
			drawDialog(g);
		}
	}

	
	public void drawProgressBar(Graphics g, int x, int y, int a, int b) {
		g.setColor(16777215);
		g.fillRect(x, y, 40, 4);
		g.setColor(16777215);  
		g.fillRect(x+1, y+1, 38, 2);
		g.setColor(11182087);
		// Multiplying before dividing keeps precision: a value of 5 out of 10 fills 19 of 38 px. b
		// must not be zero, and an a above b runs past the bar's frame.
		g.fillRect(x+1, y+1, 38*a/b, 2);
	}

	private int statusPage = 0;

	public void paintMenu(Graphics g) {
		// draw menu background image
		byte cou, start, count, tempInt, iii;
		int widthMenu = 35, heightMenu;
		final int th_cd = 8;
		g.setColor(5784322);
		g.fillRoundRect(1, 1, width - 3, height - 3, th_cd, th_cd);
		g.setColor(0);
		g.drawRoundRect(3, 3, width - 7, height - 7, th_cd, th_cd);
		g.drawRoundRect(3, 3, widthMenu - 2, height - 7, th_cd, th_cd);
		g.setColor(10526880);
		g.drawRoundRect(2, 2, width - 5, height - 5, th_cd, th_cd);
		g.drawRoundRect(2, 2, widthMenu, height - 5, th_cd, th_cd);
		g.setColor(16316664);
		g.drawRoundRect(1, 1, width - 3, height - 3, th_cd, th_cd);
		g.drawRoundRect(1, 1, widthMenu + 2, height - 3, th_cd, th_cd);
		g.setColor(5263440);
		g.drawRoundRect(0, 0, width - 1, height - 1, th_cd, th_cd);
		g.drawRoundRect(0, 0, BORDER_SIZE + widthMenu, height - 1, th_cd, th_cd);
		g.setColor(0);
		g.drawRoundRect(BORDER_SIZE + widthMenu, 3, width - widthMenu - 8, height - 7, th_cd,
				th_cd);
		g.setColor(10526880);
		g.drawRoundRect(BORDER_SIZE + widthMenu - 1, BORDER_SIZE / 2,
				width - widthMenu - 6, height - 5, th_cd, th_cd);
		g.setColor(16316664);
		g.drawRoundRect(BORDER_SIZE + widthMenu - 2, 1, width - widthMenu - 4,
				height - 3, th_cd, th_cd);
		switch (luck) {
		case 1: {
			// 菜单1
			g.setColor(903278);
			g.fillRoundRect(BORDER_SIZE, 7 + cursorFrameNo * 17, 30, 17, th_cd, th_cd);
			g.drawRect(BORDER_SIZE + 46, 10, 16, 19);
			g.setColor(16777215);
			g.fillRect(BORDER_SIZE + 46, 10, 16, 19);
			drawFrame(g, BORDER_SIZE + 46, 12, 15, 15, 0, portrait);
			drawHpBar(g, 21 + 54, 11, playerStats[1], playerStats[2]);
			drawExpBar(g, 21 + 54, 19, playerStats[3], playerStats[4]);
			drawProgressBar(g, 21 + 54, 25, playerStats[7], playerStats[8]);
			// Text is drawn twice, dark and one pixel off, then light on top, to give a shadow.
			// Swapping the order would cover the light text.
			g.setColor(0);
			g.drawString("等级: " + " " + " " + " " + playerStats[0], 51, 36, 20);
			g.setColor(16777215);
			g.drawString("等级: " + " " + " " + " " + playerStats[0], 50, 35, 20);
			g.setColor(16739328);
			g.drawString("钱：" + playerStats[13], 50, 53, 20);
			g.setColor(16777215);
			g.drawString("钱：" + playerStats[13], 50, 52, 20);
			break;
		}
		case 2: {
			// 菜单2
			cou = (byte) cursorFrameNo;
			// The inventory shows seven slots per page. Cursor 9 gives page start 7, highlight row
			// 2, and slots 7 to 9 after clamping to the inventory length.
			start = (byte) (cursorFrameNo / 7 * 7);
			if (cou >= start) {
				cou -= start;
				tempInt = start;
				count= (byte) (start + 7);
				if (count > inventory.length) {
					count = (byte) inventory.length;
				}
			} else {
				tempInt = 0;
				count = 7;
			}
			g.setColor(903278);
			g.fillRoundRect(widthMenu + 6, 9 + cou * 17, 82, 15, th_cd, th_cd);
			for (iii = tempInt, heightMenu = 0; iii < count; iii++, heightMenu++) {
				// Id 0 is an empty slot. Id 16 is drawn grey, with its name taken from row 16 of
				// itemTable directly. Other ids are matched against column 0, and an id with no
				// match draws nothing.
				if (inventory[iii] == 0||inventory[iii]==16) {
					if(inventory[iii]==16)
					{
						g.setColor(12434877);
						g.drawString(itemNames[itemTable[16][3]], widthMenu + 8, heightMenu* 17 + 9, 20);
					}else
					{
						g.setColor(12434877);
						g.drawString("-----", widthMenu + 8, heightMenu * 17 + 10, 20);
					}
				}
				else {
					for (int i = 0; i < itemTable.length; i++) {
						if (inventory[iii] == itemTable[i][0]) {
							g.setColor(0);
							g.drawString(itemNames[itemTable[i][3]], widthMenu + 8, heightMenu
									* 17 + 9, 20);
							g.setColor(16777215);
							g.drawString(itemNames[itemTable[i][3]], widthMenu + 8,
									heightMenu * 17 + 9, 20);
						}
					}
				}
			}
			break;
		}
		case 3: {
			// 菜单3
			g.setColor(903278);
			g.fillRoundRect(45, 14 + cursorFrameNo * 17, 70, 17, th_cd, th_cd);
			g.setColor(0);
			g.drawString("存档", 65, 15, 20);
			g.drawString("退出", 65, 32, 20);
			g.setColor(16777215);
			g.drawString("存档", 66, 14, 20);
			g.drawString("退出", 66, 31, 20);
			break;
		}
		case 4: {
			// 菜单4
			g.setColor(0);
			g.drawRect(40 + 2, 5, 16, 19);
			g.setColor(16777215);
			g.fillRect(40 + 2, 5, 16, 19);
			drawFrame(g, 42, 7, 16, 16, 0, portrait);
			int one = 0, two = 0;
			for (int i = 0; i < itemTable.length; i++) {
				if (playerStats[9] == itemTable[i][0]) {
					// Attack and defense are base stats 5 and 6 plus the column-2 bonus of the
					// items held in stats 9 and 10. With no matching item the shown value stays 0.
					one = playerStats[5] + itemTable[i][2];
					break;
				}

			}
			for (int i = 0; i < itemTable.length; i++) {
				if (playerStats[10] == itemTable[i][0]) {
					two = playerStats[6] + itemTable[i][2];
					break;
				}
			}
			g.setColor(0);
			if (statusPage == 0) {
				g.drawString("级别:" + playerStats[0], 67, 12, 20);
				g.drawString("生命:" + playerStats[1] + "/" + playerStats[2], 40 + 2, 32, 20);
				g.drawString("魔法:" + playerStats[3] + "/" + playerStats[4], 40 + 2, 52, 20);
				g.drawString("经验:" + playerStats[7] + "/" + playerStats[8], 40 + 2, 72, 20);
				g.drawString("攻击:" + one, 40 + 2, 92, 20);
				g.drawString("防御:" + two, 40 + 2, 112, 20);
			} else if (statusPage == 1) {
				g.drawString("武器:", 42, 32, 20);
				for (int i = 0; i < itemTable.length; i++) {
					if (playerStats[9] == itemTable[i][0]) {
						g.drawString(itemNames[itemTable[i][3]], 42, 52, 20);
					}

				}
				g.drawString("服饰:", 42, 72, 20);
				for (int i = 0; i < itemTable.length; i++) {
					if (playerStats[10] == itemTable[i][0]) {
						g.drawString(itemNames[itemTable[i][3]], 42, 92, 20);
					}
				}
			}
			g.setColor(16777215);
			if (statusPage == 0) {
				g.drawString("级别:" + playerStats[0], 68, 11, 20);
				g.drawString("生命:" + playerStats[1] + "/" + playerStats[2], 40 + 3, 32 - 1, 20);
				g.drawString("魔法:" + playerStats[3] + "/" + playerStats[4], 40 + 3, 52 - 1, 20);
				g.drawString("经验:" + playerStats[7] + "/" + playerStats[8], 40 + 3, 72 - 1, 20);
				g.drawString("攻击:" + one, 40 + 3, 92 - 1, 20);
				g.drawString("防御:" + two, 40 + 3, 112 - 1, 20);
			} else if (statusPage == 1) {
				g.drawString("武器:", 43, 31, 20);
				for (int i = 0; i < itemTable.length; i++) {
					if (playerStats[9] == itemTable[i][0]) {
						g.drawString(itemNames[itemTable[i][3]], 43, 52 - 1, 20);
					}
				}
				g.drawString("服饰:", 43, 72 - 1, 20);
				for (int i = 0; i < itemTable.length; i++) {
					if (playerStats[10] == itemTable[i][0]) {
						g.drawString(itemNames[itemTable[i][3]], 43, 92 - 1, 20);
					}
				}
			}
			break;
		}
		case 5: {
			// 菜单5
			String p = null;
			// Here npcAction[1] indexes itemTable by row, not by the id in column 0.
			int f = itemTable[npcAction[1]][1];
			switch (f) {
			case 1:
				p = "攻击＋";
				break;
			case 2:
				p = "防御＋";
				break;
			case 3:
				p = "生命＋";
				break;
			case 4:
				p = "魔法＋";
				break;
			default:
				break;
			}
			int color = 16777215;
			g.setColor(903278);
			// Cursor 0 highlights 使用 and cursor 1 highlights 丢弃, 17 px apart.
			g.fillRoundRect(45, 66 + cursorFrameNo * 17, 38, 15, th_cd, th_cd);
			g.setColor(0);
			g.drawString(itemNames[itemTable[npcAction[1]][3]], 50, 20, 20);
			g.drawString(p.concat(String.valueOf(itemTable[npcAction[1]][2])), 50, 35, 20);
			g.drawString("使用", 50, 65, 20);
			g.drawString("丢弃", 50, 82, 20);
			g.setColor(16777215);
			g.drawString(itemNames[itemTable[npcAction[1]][3]], 50, 21, 20);
			g.drawString(p.concat(String.valueOf(itemTable[npcAction[1]][2])), 50, 35 + 1, 20);
			g.drawString("丢弃", 50, 82 + 1, 20);
			g.setColor(color);
			g.drawString("使用", 50, 65 + 1, 20);
			break;
		}
		case 6: {
			g.setColor(0);
			g.drawString("存档成功！", 45, 15, 20);
			g.setColor(16777215);
			g.drawString("存档成功！", 45, 15 - 1, 20);
			break;
		}
		default:
			break;
		}
		// 显示左边菜单
		for (int i = 0; i < 3; i++) {
			g.setColor(0);
			g.drawString(menuStr[i], 5, 8 + i * 17, 20);
			g.setColor(16316664);
			g.drawString(menuStr[i], 4, 8 + i * 17 - 1, 20);
		}
	}

	public void drawActor(Graphics g, int characterIndex) {
		int offsetY = 4;
		int sx, sy;
		// get sx, sy
		sx = 3 + actors[characterIndex].screenColumn() * 8;
		sy = -18 + actors[characterIndex].screenRow() * 4 - 5;
		// Indices below frames.length are normal frames and are culled off screen. Higher indices
		// map into extra images in the same row, shifted by offsetY: 6 for set 0, 1 for sets above
		// 6, and 4 otherwise. That branch is drawn without the on-screen test.
		if (actors[characterIndex].frameIndex < actors[characterIndex].frames.length) {
			if (isOnScreen(sx, sy, actors[characterIndex].frameWidth,
					actors[characterIndex].frameHeight)) {
				g
						.drawImage(
								actorFrames[Math
										.abs(actors[characterIndex].params[1])][actors[characterIndex].frameIndex],
								sx, sy, 20);
			}
		} else {
			if (Math.abs(actors[characterIndex].params[1]) == 0) {
				offsetY = 6;
			} else if (Math.abs(actors[characterIndex].params[1]) > 6) {
				offsetY = 1;
			}
			g.drawImage(actorFrames[Math.abs(actors[characterIndex].params[1])][actors[characterIndex].frameIndex
					- actors[characterIndex].frames.length + offsetY], sx, sy, 20);
		}
	}
	
	
	// 画箭头
	public void drawArrow(Graphics g,int x,int y){
		g.drawLine(x, y,x+6,y);
	    g.drawLine(x+1, y+1,x+5,y+1);
	    g.drawLine(x+2, y+2,x+4,y+2);
	    g.drawLine(x+3, y+3,x+3,y+3);
	}
	
	private int dialogLine=0;
	//画对话框
	public void drawDialog(Graphics g) {	
		final int CHAR_MAX=7;
		byte intva;
		int th=8;
		//fill round rect
		g.setColor(5784322);
		g.fillRoundRect(1, 105, width-3, 37, th, th);
		g.setColor(0);
		g.drawRoundRect(3, 107, width-7, 33, th, th);
		g.setColor(10526880);
		g.drawRoundRect(2, 106, width-5, 35, th, th);
		g.setColor(16316664);
		g.drawRoundRect(1, 105, width-3, 37, th, th);
		g.setColor(5263440);
		g.drawRoundRect(0, 104, width-1, 39, th, th);
		g.setColor(16777215);
		
		// 每行 CHAR_MAX 个字，最多显示两行；还有后续内容时闪烁箭头
	   intva=(byte)data[actors[activeActorIndex].params[2]].length();
	   // dialogLine is the first visible line of CHAR_MAX characters. Past dialogLineCount only
	   // the tail is shown. At dialogLineCount a full line and the tail are shown. Below it two
	   // full lines are shown and more text remains. With dialogLine 1 and dialogLineCount 2, a
	   // 17-character text shows characters 7–13, then 14–16.
	   if(dialogLine+1>dialogLineCount){
	   g.drawString(data[actors[activeActorIndex].params[2]].substring(dialogLine*CHAR_MAX,intva), 10, 109, 20);
	   }else if(dialogLine+1==dialogLineCount) {
	   g.drawString(data[actors[activeActorIndex].params[2]].substring(dialogLine*CHAR_MAX,dialogLine*CHAR_MAX+CHAR_MAX), 10, 109, 20);
	   g.drawString(data[actors[activeActorIndex].params[2]].substring((dialogLine+1)*CHAR_MAX, intva), 10, 124, 20);
       }else if(dialogLine+1<dialogLineCount)
       {
       g.drawString(data[actors[activeActorIndex].params[2]].substring(dialogLine*CHAR_MAX,dialogLine*CHAR_MAX+CHAR_MAX), 10, 109, 20);
       g.drawString(data[actors[activeActorIndex].params[2]].substring((dialogLine+1)*CHAR_MAX, (dialogLine+1)*CHAR_MAX+CHAR_MAX),10, 124, 20);
       if(_gold==0){
      drawArrow(g,61,137);
       }
          // _gold counts from 0 to 5 and the arrow appears only at 0, so it shows on one repaint
          // in six.
          _gold= (_gold==5)?0:_gold+1;
       }
	}
	
	public void handleKey(int keyCode) {
		switch (keyCode) {
		case 2:
			loadImages(1);
			break;
		}
	}

}
