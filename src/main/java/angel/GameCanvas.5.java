package angel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
    private int comboStep = 0;
    private static final int BORDER_SIZE = 4;
    private static final String[] battleOptions = {"\u96f7\u51fb", "\u8fde\u7eed\u96f7\u51fb", "\u7269\u54c1", "\u9003\u8dd1"};
    int frameCounter = 0;
    int[] damageValues = new int[150];
    int[] healValues = new int[150];
    private Image[] groundTiles = new Image[2];
    private Image[][] actorFrames = new Image[11][12];
    private Image[] mapImages = new Image[17];
    private Image[] backgroundTileImages = new Image[15];
    private Image arrowImage;
    private Image cursorImage;
    private Image iconSheet;
    private Image[] actorImages = new Image[3];
    private int screenWidth;
    private int screenHeight;
    private int cameraY;
    private int actionStep;
    public static int cameraX;
    public static int cameraY2;
    private int currentMap;
    private int animTick;
    private int cursorIndex;
    private int activeActorIndex;
    private int currentRow;
    private int currentHp;
    private byte[] leftTiles;
    private byte[] bottomTiles;
    private byte[][] mapGrid;
    private int[] playerStats = new int[15];
    private byte[] itemSlots = new byte[10];
    private Command okCommand;

    /**
     * Draws the two portrait boxes, each with a bar beside it. A slot of 1 fills the left box red,
     * 2 fills the right one, and any other value leaves both in the base colour. (screenWidth -
     * 128) / 2 centres a 128-pixel-wide layout: at 176 pixels wide every x gets 24 added.
     */
    public void drawSkillButtons(Graphics graphics, int slot) {
        if (slot == 1) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(1736660);
        }
        graphics.fillRect((this.screenWidth - 128) / 2 + 1, 3, 16, 15);
        drawFrame(graphics, (this.screenWidth - 128) / 2 + 2, 3, 15, 15, this.playerStats[12], this.iconSheet);
        graphics.setColor(0);
        graphics.drawRect((this.screenWidth - 128) / 2 + 1, 2, 16, 15);
        drawHpBar(graphics, (this.screenWidth - 128) / 2 + 20, 3, this.playerStats[1], this.playerStats[2]);
        drawExpBar(graphics, (this.screenWidth - 128) / 2 + 20, 10, this.playerStats[3], this.playerStats[4]);
        if (slot == 2) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(1736660);
        }
        graphics.fillRect((this.screenWidth - 128) / 2 + 70, 3, 16, 15);
        // The right portrait and bar come from the current itemStats row: column 1 picks the icon
        // frame and column 6 is the bar maximum.
        drawFrame(graphics, (this.screenWidth - 128) / 2 + 72 - 2, 3, 15, 15, itemStats[this.currentRow][1], this.iconSheet);
        graphics.setColor(0);
        graphics.drawRect((this.screenWidth - 128) / 2 + 67, 2, 16, 15);
        drawHpBar(graphics, (this.screenWidth - 128) / 2 + 87, 3, this.currentHp, itemStats[this.currentRow][6]);
    }

    /**
     * Slot 0 and slot 2 draw frame actorFrames[0][0] plus the itemStats actor; slot 1 draws the
     * actor and a combo image. Column 12 of the itemStats row picks the actorFrames row, so it
     * must stay within 0..10. Anchor 20 is Graphics.TOP | Graphics.LEFT throughout.
     */
    public void drawCharacter(Graphics graphics, int slot) {
        int offsetY = 40;
        int offsetX = 25;
        if (slot == 0) {
            graphics.drawImage(this.actorFrames[0][0], 108 - offsetX, 101 - offsetY, 20);
            // Column 0 above -100 shows frame 6. Exactly -101 or -103 shows frame 0, and -103 is
            // also shifted 10 pixels up and left. Any other value of -100 or below shows frame 1.
            if (itemStats[this.currentRow][0] > -100) {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][6], 40 - offsetX, 70 - offsetY, 20);
            } else if (itemStats[this.currentRow][0] == -101) {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][0], 40 - offsetX, 70 - offsetY, 20);
            } else if (itemStats[this.currentRow][0] == -103) {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][0], 30 - offsetX, 60 - offsetY, 20);
            } else {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][1], 40 - offsetX, 70 - offsetY, 20);
            }
        } else if (slot == 1) {
            if (itemStats[this.currentRow][0] > -100) {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][6], 36 - offsetX, 68 - offsetY, 20);
            } else if (itemStats[this.currentRow][0] == -101) {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][0], 36 - offsetX, 68 - offsetY, 20);
            } else if (itemStats[this.currentRow][0] == -103) {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][0], 26 - offsetX, 58 - offsetY, 20);
            } else {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][1], 36 - offsetX, 68 - offsetY, 20);
            }
            // comboStep must be 1 to 3 whenever slot 1 is drawn, since it indexes the three
            // actorImages from comboStep - 1; 0 here would index -1.
            graphics.drawImage(this.actorImages[this.comboStep - 1], 66 - offsetX, 66 - offsetY, 20);
            // The third step also draws the cursor image and resets the combo to 0, so the next
            // combo starts over.
            if (this.comboStep == 3) {
                graphics.drawImage(this.cursorImage, 12, 2, 20);
                this.comboStep = 0;
            }
        } else if (slot == 2) {
            graphics.drawImage(this.actorFrames[0][0], 108 - offsetX, 101 - offsetY, 20);
            if (itemStats[this.currentRow][0] > -100) {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][6], 90 - offsetX, 95 - offsetY, 20);
            } else if (itemStats[this.currentRow][0] == -101) {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][0], 90 - offsetX, 95 - offsetY, 20);
            } else if (itemStats[this.currentRow][0] == -103) {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][0], 80 - offsetX, 85 - offsetY, 20);
            } else {
                graphics.drawImage(this.actorFrames[itemStats[this.currentRow][12]][1], 90 - offsetX, 95 - offsetY, 20);
            }
        }
    }

    public void drawPanelFrame(Graphics graphics) {
        int panelShift = 50;
        int panelPad = 4;
        graphics.setColor(5784322);
        graphics.fillRoundRect(20 - panelPad, 71 - panelShift, this.screenWidth - 43 + panelPad * 3, 86, 8, 8);
        graphics.setColor(0);
        graphics.drawRoundRect(22 - panelPad, 73 - panelShift, this.screenWidth - 47 + panelPad * 3, 82, 8, 8);
        graphics.setColor(10526880);
        graphics.drawRoundRect(21 - panelPad, 72 - panelShift, this.screenWidth - 45 + panelPad * 3, 84, 8, 8);
        graphics.setColor(16316664);
        graphics.drawRoundRect(20 - panelPad, 71 - panelShift, this.screenWidth - 43 + panelPad * 3, 86, 8, 8);
        graphics.setColor(5263440);
        graphics.drawRoundRect(19 - panelPad, 70 - panelShift, this.screenWidth - 41 + panelPad * 3, 88, 8, 8);
    }

    public void drawState(Graphics graphics) {
        // animTick picks the scene. Scenes 2-4 alternate character slots 1, 2, 1 while the
        // highlighted portrait switches; 6, 7, 8 and 10 are message boxes drawn without the map.
        switch (this.animTick) {
            case 1:
                drawMap(graphics);
                drawCharacter(graphics, 0);
                drawMenuBar(graphics, true);
                drawSkillButtons(graphics, 0);
                break;
            case 2:
                drawMap(graphics);
                drawCharacter(graphics, 1);
                drawSkillButtons(graphics, 2);
                break;
            case 3:
                drawMap(graphics);
                drawCharacter(graphics, 2);
                drawSkillButtons(graphics, 1);
                break;
            case 4:
                drawMap(graphics);
                drawCharacter(graphics, 1);
                drawSkillButtons(graphics, 2);
                break;
            case 5:
                {
                    drawMap(graphics);
                    drawCharacter(graphics, 0);
                    drawPanelFrame(graphics);
                    drawMenuBar(graphics, false);
                    drawSkillButtons(graphics, 0);
                    byte startIndex = 0;
                    byte rowIndex = 0;
                    byte endIndex = 4;
                    byte cursorRow = (byte) this.cursorIndex;
                    // item list is shown in pages of four slots
                    byte pageStart = (byte) ((this.cursorIndex / endIndex) * endIndex);
                    // Worked values: cursor 5 gives pageStart 4, rows 4..7 and highlight row 1.
                    // Cursor 9 gives pageStart 8, rows 8..9 and highlight row 1.
                    if (cursorRow >= pageStart) {
                        // The page that starts at slot 8 stops at 10 because itemSlots has only 10
                        // entries; adding 4 would run to 12.
                        if (pageStart == 8) {
                            endIndex = 10;
                        } else {
                            endIndex += pageStart;
                        }
                        cursorRow -= pageStart;
                        startIndex = pageStart;
                    }
                    graphics.setColor(903278);
                    // The highlight is filled before the labels so the text lands on top. Its
                    // 17-pixel step matches the row pitch used below.
                    graphics.fillRoundRect(21, 26 + cursorRow * 17, 86, 15, 8, 8);
                    while (startIndex < endIndex) {
                        // Slot value 0 is an empty slot. Value 16 is drawn in grey, with its label
                        // taken straight from spawnTable row 16 instead of searched for.
                        if (this.itemSlots[startIndex] == 0) {
                            graphics.setColor(16777215);
                            graphics.drawString("-----", 26, 25 + rowIndex * 17, 20);
                        } else if (this.itemSlots[startIndex] == 16) {
                            graphics.setColor(12434877);
                            graphics.drawString(menuLabels[spawnTable[16][3]], 26, 25 + rowIndex * 17, 20);
                        } else {
                            // The slot value is matched against column 0 of spawnTable, and column
                            // 3 holds the label index. A value with no match leaves its row blank.
                            // A value matched by several rows is drawn once per match.
                            for (int j = 0; j < spawnTable.length; j++) {
                                if (this.itemSlots[startIndex] == spawnTable[j][0]) {
                                    // Black text and then white one pixel lower gives a drop
                                    // shadow. Every message box in this method uses the same
                                    // pattern.
                                    graphics.setColor(0);
                                    graphics.drawString(menuLabels[spawnTable[j][3]], 26, 25 + rowIndex * 17, 20);
                                    graphics.setColor(16777215);
                                    graphics.drawString(menuLabels[spawnTable[j][3]], 26, 26 + rowIndex * 17, 20);
                                }
                            }
                        }
                        startIndex++;
                        rowIndex++;
                    }
                    break;
                }
            case 6:
                graphics.setColor(5784322);
                graphics.fillRoundRect(7, 41, this.screenWidth - 13, 80, 8, 8);
                graphics.setColor(0);
                graphics.drawRoundRect(9, 43, this.screenWidth - 17, 76, 8, 8);
                graphics.setColor(10526880);
                graphics.drawRoundRect(8, 42, this.screenWidth - 15, 78, 8, 8);
                graphics.setColor(16316664);
                graphics.drawRoundRect(8, 41, this.screenWidth - 13, 80, 8, 8);
                graphics.setColor(5263440);
                graphics.drawRoundRect(6, 40, this.screenWidth - 11, 82, 8, 8);
                graphics.setColor(0);
                graphics.drawString("\u7ea7\u522b:".concat(String.valueOf(this.playerStats[0])), 13, 50, 20);
                graphics.drawString("\u83b7\u5f97\u91d1\u94b1:".concat(String.valueOf(itemStats[this.currentRow][10])), 13, 75, 20);
                graphics.drawString("\u83b7\u5f97\u7ecf\u9a8c:".concat(String.valueOf(itemStats[this.currentRow][9])), 13, 95, 20);
                graphics.setColor(16777215);
                graphics.drawString("\u7ea7\u522b:".concat(String.valueOf(this.playerStats[0])), 13, 51, 20);
                graphics.drawString("\u83b7\u5f97\u91d1\u94b1:".concat(String.valueOf(itemStats[this.currentRow][10])), 13, 76, 20);
                graphics.drawString("\u83b7\u5f97\u7ecf\u9a8c:".concat(String.valueOf(itemStats[this.currentRow][9])), 13, 96, 20);
                break;
            case 7:
                graphics.setColor(5784322);
                graphics.fillRoundRect(7, 21, this.screenWidth - 13, 80, 8, 8);
                graphics.setColor(0);
                graphics.drawRoundRect(9, 23, this.screenWidth - 17, 76, 8, 8);
                graphics.setColor(10526880);
                graphics.drawRoundRect(8, 22, this.screenWidth - 15, 78, 8, 8);
                graphics.setColor(16316664);
                graphics.drawRoundRect(7, 21, this.screenWidth - 13, 80, 8, 8);
                graphics.setColor(5263440);
                graphics.drawRoundRect(6, 20, this.screenWidth - 11, 82, 8, 8);
                graphics.setColor(0);
                graphics.drawString("\u6e38\u620f\u5931\u8d25", 32, 45, 20);
                graphics.drawString("\u6309\u4efb\u610f\u952e\u9000\u51fa", 17, 65, 20);
                graphics.setColor(16777215);
                graphics.drawString("\u6e38\u620f\u5931\u8d25", 32, 46, 20);
                graphics.drawString("\u6309\u4efb\u610f\u952e\u9000\u51fa", 17, 66, 20);
                break;
            case 8:
                graphics.setColor(5784322);
                graphics.fillRoundRect(7, 41, this.screenWidth - 13, 80, 8, 8);
                graphics.setColor(0);
                graphics.drawRoundRect(9, 43, this.screenWidth - 17, 76, 8, 8);
                graphics.setColor(10526880);
                graphics.drawRoundRect(8, 42, this.screenWidth - 15, 78, 8, 8);
                graphics.setColor(16316664);
                graphics.drawRoundRect(7, 41, this.screenWidth - 13, 80, 8, 8);
                graphics.setColor(5263440);
                graphics.drawRoundRect(6, 40, this.screenWidth - 11, 82, 8, 8);
                graphics.setColor(0);
                graphics.drawString("\u9003\u8dd1\u4e0d\u6210\u529f\uff01", 17, 50, 20);
                graphics.setColor(16777215);
                graphics.drawString("\u9003\u8dd1\u4e0d\u6210\u529f\uff01", 17, 51, 20);
                break;
            case 9:
                drawMap(graphics);
                drawCharacter(graphics, 0);
                drawSkillButtons(graphics, 0);
                break;
            case 10:
                graphics.setColor(5784322);
                graphics.fillRoundRect(7, 41, this.screenWidth - 13, 80, 8, 8);
                graphics.setColor(0);
                graphics.drawRoundRect(9, 43, this.screenWidth - 17, 76, 8, 8);
                graphics.setColor(10526880);
                graphics.drawRoundRect(8, 42, this.screenWidth - 15, 78, 8, 8);
                graphics.setColor(16316664);
                graphics.drawRoundRect(7, 41, this.screenWidth - 13, 80, 8, 8);
                graphics.setColor(5263440);
                graphics.drawRoundRect(6, 40, this.screenWidth - 11, 82, 8, 8);
                graphics.setColor(0);
                graphics.drawString("\u83b7\u5f97\u5723\u6d01\u6cc9\u6c34", 13, 74, 20);
                graphics.setColor(16777215);
                graphics.drawString("\u83b7\u5f97\u5723\u6d01\u6cc9\u6c34", 13, 75, 20);
                break;
            default:
                break;
        }
    }

    public void drawMenuBar(Graphics graphics, boolean showCursor) {
        int barInset = 2;
        int barLift = 5;
        graphics.drawImage(this.arrowImage, (this.screenWidth - 128) / 2 + 3 + barInset, this.screenHeight - 31 - barLift, 20);
        graphics.setColor(10526880);
        graphics.drawRoundRect((this.screenWidth - 128) / 2 + 2 + barInset, this.screenHeight - 32 - barLift, this.screenWidth - 53 + 46, 27, 8, 8);
        graphics.setColor(16316664);
        graphics.drawRoundRect((this.screenWidth - 128) / 2 + 1 + barInset, this.screenHeight - 33 - barLift, this.screenWidth - 51 + 46, 28, 8, 8);
        graphics.setColor(15658734);
        graphics.drawRoundRect((this.screenWidth - 128) / 2 + barInset, this.screenHeight - 34 - barLift, this.screenWidth - 49 + 46, 29, 8, 8);
        if (showCursor) {
            graphics.setColor(16776960);
            // Each option cell is 30 pixels wide, so cursorIndex must stay within 0..3 to match
            // battleOptions and the bar.
            graphics.drawRoundRect((this.screenWidth - 128) / 2 + 3 + barInset + this.cursorIndex * 30, this.screenHeight - 32 - barLift, 30, 27, 8, 8);
            graphics.drawRoundRect((this.screenWidth - 128) / 2 + 2 + barInset + this.cursorIndex * 30, this.screenHeight - 33 - barLift, 32, 29, 8, 8);
            // Option 1 shows a different message in place of its label while playerStats[3] is
            // below playerStats[14].
            if (this.cursorIndex == 1 && this.playerStats[3] < this.playerStats[14]) {
                graphics.setColor(16777215);
                graphics.drawString("\u9b54\u6cd5\u4e0d\u591f", 3, 85, 20);
            } else {
                graphics.setColor(16777215);
                graphics.drawString(battleOptions[this.cursorIndex], 3, 85, 20);
            }
        }
    }

    /**
     * The fill width is value * 38 / max, using integer division: 25 of 100 gives 9 pixels. A max
     * of 0 throws ArithmeticException. A value above max draws past the 38-pixel track.
     */
    public void drawHpBar(Graphics graphics, int x, int y, int value, int max) {
        graphics.setColor(16777215);
        graphics.fillRect(x, y, 40, 6);
        graphics.setColor(16777215);
        graphics.fillRect(x + 1, y + 1, 38, 4);
        graphics.setColor(16252928);
        graphics.fillRect(x + 1, y + 1, value * 38 / max, 4);
    }

    /**
     * Same scaling as drawHpBar, with a 2-pixel-high track. The same rule applies for max of 0.
     */
    public void drawExpBar(Graphics graphics, int x, int y, int value, int max) {
        graphics.setColor(16777215);
        graphics.fillRect(x, y, 40, 4);
        graphics.setColor(16777215);
        graphics.fillRect(x + 1, y + 1, 38, 2);
        graphics.setColor(4079356);
        graphics.fillRect(x + 1, y + 1, value * 38 / max, 2);
    }

    /**
     * Draws the level selected by cameraY from tileRules, centred on the screen and ignoring the
     * scroll camera.
     */
    public void drawMap(Graphics graphics) {
        graphics.setColor(3232206);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        int offsetX = 0;
        int offsetY = 0;
        // + binds tighter than >>, so this is (rows + columns) / 2 tiles: 6 rows of 6 columns
        // gives 6 * 32 = 192 pixels wide and 6 * 15 = 90 high.
        int mapPixelWidth = (tileRules[this.cameraY].length + tileRules[this.cameraY][0].length >> 1) * 32;
        int mapPixelHeight = (tileRules[this.cameraY].length + tileRules[this.cameraY][0].length >> 1) * 15;

        for (int row = 0; row < tileRules[this.cameraY].length; row++) {
            for (int col = 0; col < tileRules[this.cameraY][row].length; col++) {
                // Diamond projection: one step in col moves 16 right and 8 down, and one step in
                // row moves 16 left and 8 down, so each tile covers 32 by 16 pixels.
                int isoX = ((col - row) * 16) - 20;
                int isoY = ((col + row) * 8) + 20;
                // Values 1..60 index mapImages from 1, and negative values reuse the image of
                // their absolute value. 0 draws nothing.
                if (tileRules[this.cameraY][row][col] > 0 && tileRules[this.cameraY][row][col] < 61) {
                    graphics.drawImage(this.mapImages[tileRules[this.cameraY][row][col] - 1], isoX - 6 + (mapPixelWidth >> 1) - 16, isoY - 6 + (this.screenHeight - mapPixelHeight >> 1) - 20, 20);
                } else if (tileRules[this.cameraY][row][col] > 60) {
                    // Values above 60 come from backgroundTileImages. They are raised by their
                    // height minus 15, so tall images grow upward from the tile base instead of
                    // hanging below it.
                    graphics.drawImage(this.backgroundTileImages[tileRules[this.cameraY][row][col] - 61], isoX - 6 + (mapPixelWidth >> 1) - 16,
                            isoY - 6 + (this.screenHeight - mapPixelHeight >> 1) - 20 - this.backgroundTileImages[tileRules[this.cameraY][row][col] - 61].getHeight() + 15, 20);
                } else if (tileRules[this.cameraY][row][col] < 0) {
                    graphics.drawImage(this.mapImages[Math.abs(tileRules[this.cameraY][row][col]) - 1], isoX - 6 + (mapPixelWidth >> 1) - 16,
                            isoY - 6 + (this.screenHeight - mapPixelHeight >> 1) - 20, 20);
                }
            }
        }
    }

    /**
     * Draws two passes: first the ground strips along the two map edges, then the visible map
     * tiles over them. Each pass has its own catch, so a failure in the strips still lets the
     * tiles draw.
     */
    public void drawWorld(Graphics graphics) {
        int edgeIndex = 0;
        int edgeX = 0;
        int edgeY = 0;
        try {
            int columnCount = this.leftTiles.length;
            int rowCount = this.bottomTiles.length;
            // Maps 11-14 extend both edge strips by two extra tiles.
            if (this.currentMap == 11 || this.currentMap == 12 || this.currentMap == 13 || this.currentMap == 14) {
                columnCount += 2;
                rowCount += 2;
            }
            for (int i = 0; i < columnCount; i++) {
                // Camera units are half tiles: (cameraX - cameraY2) * 8 is half of the 16-pixel
                // tile step. This is why halfCameraX = cameraX / 2 converts to a tile index below:
                // cameraX 6 is tile 3.
                int x = 16 - (cameraX - cameraY2) * 8 + i * this.groundTiles[0].getWidth();
                int y = -(this.groundTiles[0].getHeight() - this.groundTiles[0].getWidth() / 2 - 15) - (cameraX + cameraY2) * 4 + i * this.groundTiles[0].getWidth() / 2;
                // On maps 11-14, 16, 17 and 19 the two ground images swap edges.
                if (this.currentMap == 16 || this.currentMap == 17 || this.currentMap == 19 || this.currentMap == 11 || this.currentMap == 12 || this.currentMap == 13 || this.currentMap == 14) {
                    graphics.drawImage(this.groundTiles[0], x, y, 20);
                } else {
                    graphics.drawImage(this.groundTiles[1], x, y, 20);
                }
            }
            for (int i = 0; i < rowCount; i++) {
                int x = -(this.groundTiles[0].getWidth() - 16) - (cameraX - cameraY2) * 8 - i * this.groundTiles[0].getWidth();
                int y = -(this.groundTiles[0].getHeight() - this.groundTiles[0].getWidth() / 2 - 15) + i * this.groundTiles[0].getWidth() / 2 - (cameraX + cameraY2) * 4;
                if (this.currentMap == 16 || this.currentMap == 17 || this.currentMap == 19 || this.currentMap == 11 || this.currentMap == 12 || this.currentMap == 13 || this.currentMap == 14) {
                    graphics.drawImage(this.groundTiles[1], x, y, 20);
                } else {
                    graphics.drawImage(this.groundTiles[0], x, y, 20);
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("background").append(e).toString());
        }

        try {
            // damageValues and healValues hold the row and column of each visible tile, 150
            // entries each. A 151st visible tile throws during collection, and the catch below
            // then skips drawing every tile this frame.
            this.frameCounter = 0;
            int adjustedCameraX = (cameraX - cameraY2) * 8;
            int adjustedCameraY = (cameraX + cameraY2) * 4;
            int firstRenderRow = 0;
            int maxRenderRow = 0;
            int isoSum = 0;
            int zoneRowMax = 0;
            int borderMinCol = 0;
            int borderMaxCol = 0;
            int screenY = 0;
            int carryOffset1 = 0;
            int carryOffset2 = 0;
            int halfCameraX = cameraX / 2;
            int colLimit = gridOffset(this.screenWidth, this.screenHeight + 3, 16, 32) + halfCameraX;
            int colStart = gridOffset(this.screenWidth, 0, 16, 32) + halfCameraX;
            int halfCameraY = cameraY2 / 2;
            int rowTop = tileOffset(this.screenWidth, 0, 16, 32) + halfCameraY;
            int rowFirst = rowTop < 0 ? 0 : rowTop;
            int rowBottomRaw = tileOffset(0, this.screenHeight + 3, 16, 32) + halfCameraY;
            // A raw bottom row of length - 2 or beyond is clamped to the last row, length - 1.
            int rowLast = rowBottomRaw > this.mapGrid.length - 2 ? this.mapGrid.length - 1 : rowBottomRaw + 0;
            int rowRight = tileOffset(this.screenWidth, this.screenHeight + 3, 16, 32) + halfCameraY;
            int spare24 = colStart;
            int spare25 = colStart;
            // collect the on-screen tiles first, then draw them in that order
            for (int row = rowFirst; row <= rowLast; row++) {
                int colFrom = row <= halfCameraY ? (colStart - (row - rowTop)) - 1 : ((halfCameraX + row) - halfCameraY) - 2;
                int colTo = row <= rowRight ? colStart + (row - rowTop) : colLimit;
                if (colFrom < 0) {
                    colFrom = 0;
                }
                if (colTo > this.mapGrid[0].length - 1) {
                    colTo = this.mapGrid[0].length - 1;
                }
                // Rows whose clamped span is empty or a single column are skipped.
                if (colFrom < colTo) {
                    for (int col = colFrom; col <= colTo; col++) {
                        int tileX = ((col - row) * 16) - adjustedCameraX;
                        int tileY = ((col + row) * 8) - adjustedCameraY;
                        byte tile = this.mapGrid[row][col];
                        // The window keeps a 32-pixel margin so that partly visible tiles at the
                        // edges are still drawn. Its bounds are fixed and do not follow
                        // screenWidth or screenHeight.
                        if (tileX <= 121 && tileX >= -32 && tileY >= -32 && tileY <= 156) {
                            if (tile > 0 && tile < 31) {
                                this.damageValues[this.frameCounter] = row;
                                this.healValues[this.frameCounter] = col;
                                this.frameCounter++;
                            } else if (tile > 30 && tile < 61) {
                                this.damageValues[this.frameCounter] = row;
                                this.healValues[this.frameCounter] = col;
                                this.frameCounter++;
                            } else if (tile < 0 && Math.abs(tile) < 31) {
                                this.damageValues[this.frameCounter] = row;
                                this.healValues[this.frameCounter] = col;
                                this.frameCounter++;
                            } else if (Math.abs(tile) > 30 && Math.abs(tile) < 61) {
                                this.damageValues[this.frameCounter] = row;
                                this.healValues[this.frameCounter] = col;
                                this.frameCounter++;
                            }
                        }
                    }
                }
            }
            int index = 0;
            while (index < this.frameCounter) {
                int tileRow = this.damageValues[index];
                int tileCol = this.healValues[index];
                int tileX = ((tileCol - tileRow) * 16) - adjustedCameraX;
                int tileY = ((tileCol + tileRow) * 8) - adjustedCameraY;
                byte checkTile = this.mapGrid[tileRow][tileCol];
                if (tileX <= 121 && tileX >= -32 && tileY >= -32 && tileY <= 156) {
                    // Tile codes map to images as follows: 1..30 uses v - 1, 31..60 uses v - 31,
                    // -1..-30 uses |v| + 7, and -31..-60 uses |v| - 31. So 35 draws image 4 and -3
                    // draws image 10. Code 0 and codes beyond ±60 are never collected or drawn.
                    if (checkTile > 0 && checkTile < 31) {
                        graphics.drawImage(this.mapImages[checkTile - 1], tileX, tileY, 20);
                    } else if (checkTile > 30 && checkTile < 61) {
                        graphics.drawImage(this.mapImages[checkTile - 31], tileX, tileY, 20);
                    } else if (checkTile < 0 && Math.abs(checkTile) < 31) {
                        graphics.drawImage(this.mapImages[Math.abs(checkTile) + 7], tileX, tileY, 20);
                    } else if (Math.abs(checkTile) > 30 && Math.abs(checkTile) < 61) {
                        graphics.drawImage(this.mapImages[Math.abs(checkTile) - 31], tileX, tileY, 20);
                    }
                }
                index++;
            }
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ssssss").append(e).toString());
        }
    }

    // number of tiles covered by a screen point along one grid axis
    private int gridOffset(int screenWidth, int screenHeight, int tileHeight, int tileWidth) {
        // Integer division on each axis: a point at (176, 211) gives 176 / 32 + 211 / 16 = 5 + 13
        // = 18.
        return screenWidth / tileWidth + screenHeight / tileHeight;
    }
}
