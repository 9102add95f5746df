package angel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Canvas that draws every screen by screenState, runs the game loop on its own thread, and saves
 * progress to the "is.dat" record store.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
    private static final int BORDER_SIZE = 4;
    private static final int GAP_SIZE = 6;
    /**
     * The title screen shows entries from index 5 onward.
     */
    private static final String[] menuLabels = {"状态", "物品", "系统", "攻击", "逃跑", "开始", "进度", "关于", "帮助", "退出"};
    int[] flags = new int[150];
    public volatile Thread gameThread;
    private RecordStore recordStore;
    private Image backgroundImage;
    private boolean musicOn = true;
    private int screenWidth;
    private int screenHeight;
    private int elapsedTime;
    private int goldAmount;
    private int hitPoints;
    private int currentMap;
    private int bagSlots;
    private int screenState;
    private int loadCounter;
    private int cursorIndex;
    private int bonusA;
    private int bonusB;
    private int bonusC;
    private Actor[] actors = new Actor[15];
    private int[] playerStats = new int[15];
    private byte[] inventory = new byte[10];
    private int baseSpeed;

    private Command okCommand;
    private Command backCommand2;
    private Command cmdExit;

    public void paintScreen(Graphics g) {
        int i = 0;
        switch (this.screenState) {
            case 1:
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the top-left corner.
                g.drawImage(this.backgroundImage, 0, 0, 20);
                g.setColor(255, 255, 0);
                g.fillRoundRect(31, 114, 65, 18, 11, 11);
                // cursorIndex + 5 == 6 holds only for cursorIndex 1. For any index, cursorIndex
                // must stay in 0..4 so that the index into menuLabels is in range.
                if (this.cursorIndex + 5 == 6) {
                    int color = 423669;
                    try {
                        RecordStore.openRecordStore("is.dat", false);
                    } catch (RecordStoreException ex) {
                        // No saved game: the entry is drawn in red.
                        color = 16711680;
                    }
                    // Drawing black one pixel above and then the colour gives the label a dark top
                    // edge.
                    g.setColor(0);
                    g.drawString(menuLabels[this.cursorIndex + 5], 50, 114, 20);
                    g.setColor(color);
                    g.drawString(menuLabels[this.cursorIndex + 5], 50, 115, 20);
                } else {
                    int color = 423669;
                    g.setColor(0);
                    g.drawString(menuLabels[this.cursorIndex + 5], 50, 114, 20);
                    g.setColor(color);
                    g.drawString(menuLabels[this.cursorIndex + 5], 50, 115, 20);
                }
                return;
            case 2:
                // loadCounter is reset to 0 on every paint of this screen.
                this.loadCounter = 0;
                g.setColor(5784322);
                g.setColor(0);
                g.drawString("[Uploader01分享]加载中", 41, 64, 20);
                g.setColor(16777215);
                g.drawString("[Uploader01分享]加载中", 41, 65, 20);
                g.setColor(16777215);
                g.drawRect(i, i, this.screenWidth - 2, this.screenHeight - 2);
                g.setColor(15728640);
                return;
            case 3:
                g.setColor(10159866);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(16578818);
                g.drawRect(1, 1, this.screenWidth - 3, this.screenHeight - 3);
                g.setColor(16777215);
                if (this.cursorIndex == 0) {
                    drawOutlinedText(g, "关于：", 16777215, 22776, 5, (i + 5), 20);
                    drawOutlinedText(g, "游戏名:天下无极", 16777215, 22776, (i + 7), (i + 22), 20);
                    drawOutlinedText(g, "发行:星河无线代", 16777215, 22776, (i + 7), (i + 39), 20);
                    drawOutlinedText(g, "理发行", 16777215, 22776, (i + 6), (i + 56), 20);
                    drawOutlinedText(g, "发行商网站:", 16777215, 22776, (i + 7), (i + 73), 20);
                    drawOutlinedText(g, "http://games.", 16777215, 22776, (i + 7), (i + 90), 20);
                    drawOutlinedText(g, "publisher.example", 16777215, 22776, (i + 7), (i + 107), 20);
                    if (this.goldAmount == 0) {
                        drawArrow(g, (i + 120), (i + 122));
                    }
                    // goldAmount counts 0..5 and wraps, so the arrow above is drawn on one frame
                    // in six and blinks. Every page of this screen and of screen 4 advances the
                    // same counter.
                    i = this.goldAmount != 5 ? this.goldAmount + 1 : 0;
                    this.goldAmount = i;
                } else if (this.cursorIndex == 1) {
                    drawOutlinedText(g, "制作:远帆软件", 16777215, 22776, (i + 7), (i + 5), 20);
                    drawOutlinedText(g, "客服电话:", 16777215, 22776, (i + 7), (i + 22), 20);
                    drawOutlinedText(g, "010-55501234", 16777215, 22776, (i + 7), (i + 39), 20);
                }
                return;
            case 4:
                // In this screen i is the left indent and the vertical base. i + 57 = 65 continues
                // the 15-pixel line spacing (5, 20, 35, 50, 65 ... 110).
                i = 8;
                g.setColor(10159866);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(16578818);
                g.drawRect(1, 1, this.screenWidth - 3, this.screenHeight - 3);
                g.setColor(16777215);
                if (this.cursorIndex == 0) {
                    drawOutlinedText(g, "介绍：", 16777215, 22776, 3, 5, 20);
                    drawOutlinedText(g, "血雨撒世，劫难", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "将成，千年劫难", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "即将降临大陆，", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "谁是毁灭大陆的", 16777215, 22776, i, (i + 57), 20);
                    drawOutlinedText(g, "魔王？谁又将是", 16777215, 22776, i, (i + 72), 20);
                    drawOutlinedText(g, "拯救大陆的救世", 16777215, 22776, i, (i + 87), 20);
                    drawOutlinedText(g, "主？一个勇敢的", 16777215, 22776, i, (i + 102), 20);
                    if (this.goldAmount == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.goldAmount != 5 ? this.goldAmount + 1 : 0;
                    this.goldAmount = i;
                } else if (this.cursorIndex == 1) {
                    drawOutlinedText(g, "少年，在危急关", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "头他会聚集所有", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "的能量并将其释", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "放。当邪恶的首", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "领得知亚杰拥有", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "这股神奇的力量", 16777215, 22776, i, (i + 72), 20);
                    drawOutlinedText(g, "时便向他的女友", 16777215, 22776, i, (i + 87), 20);
                    drawOutlinedText(g, "伸出了邪恶之手", 16777215, 22776, i, (i + 102), 20);
                    if (this.goldAmount == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.goldAmount != 5 ? this.goldAmount + 1 : 0;
                    this.goldAmount = i;
                } else if (this.cursorIndex == 2) {
                    drawOutlinedText(g, "绑架他青梅竹马", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "的女友。来要挟", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "他，将和平、美", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "好的大陆毁灭。", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "莱雅的失踪让他", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "的生活变得只有", 16777215, 22776, i, 80, 20);
                    drawOutlinedText(g, "怀念和内疚。身", 16777215, 22776, i, 95, 20);
                    drawOutlinedText(g, "怀绝技的亚杰终", 16777215, 22776, i, (i + 102), 20);
                    if (this.goldAmount == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.goldAmount != 5 ? this.goldAmount + 1 : 0;
                    this.goldAmount = i;
                } else if (this.cursorIndex == 3) {
                    drawOutlinedText(g, "于踏上了拯救大", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "陆、与邪恶首领", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "抗衡的道路。", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "规则：", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "游戏中通过打怪", 16777215, 22776, i, 80, 20);
                    drawOutlinedText(g, "升级，只有打死", 16777215, 22776, i, 95, 20);
                    drawOutlinedText(g, "大怪才可过关，", 16777215, 22776, i, (i + 102), 20);
                    if (this.goldAmount == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.goldAmount != 5 ? this.goldAmount + 1 : 0;
                    this.goldAmount = i;
                } else if (this.cursorIndex == 4) {
                    drawOutlinedText(g, "在城市里带有标", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "志的房子是商店，", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "在那里可以购买", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "到武器和药品。", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "关底：", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "必须和大怪对话。", 16777215, 22776, i, 80, 20);
                    drawOutlinedText(g, "游戏操作方法：", 16777215, 22776, i, 95, 20);
                    drawOutlinedText(g, "1，3，7，9键控", 16777215, 22776, i, (i + 102), 20);
                    if (this.goldAmount == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.goldAmount != 5 ? this.goldAmount + 1 : 0;
                    this.goldAmount = i;
                } else if (this.cursorIndex == 5) {
                    drawOutlinedText(g, "制人物，数字5", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "键为对话，买东", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "西和攻击敌人查", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "看菜单内容时左", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "软键确定，右软", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "键返回。游戏过", 16777215, 22776, i, 80, 20);
                    drawOutlinedText(g, "程中左软键为确", 16777215, 22776, i, 95, 20);
                    drawOutlinedText(g, "定键，右软键为", 16777215, 22776, i, (i + 102), 20);
                    if (this.goldAmount == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.goldAmount != 5 ? this.goldAmount + 1 : 0;
                    this.goldAmount = i;
                } else if (this.cursorIndex == 6) {
                    drawOutlinedText(g, "返回键和弹出菜", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "单。", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "客服电话:", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "010-55501234", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "客服EMAIL:", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "help@publisher", 16777215, 22776, i, 80, 20);
                    drawOutlinedText(g, ".example", 16777215, 22776, i, 95, 20);
                }
                return;
            case 6:
                // i is still 0 here, so the image is drawn at the origin.
                g.drawImage(this.backgroundImage, (i + i), (i + i), 20);
                return;
            case 11:
                g.setColor(10159866);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(16578818);
                g.drawRect(1, 1, this.screenWidth - 3, this.screenHeight - 3);
                // Text is clipped to the band between y = 10 and 15 pixels above the bottom.
                // baseSpeed acts as the vertical scroll offset, and lines are 16 pixels apart.
                g.setClip(i, 10, this.screenWidth, this.screenHeight - 25);
                g.setColor(16777215);
                i = 0;
                while (true) {
                    if (i < this.dialogTexts.length) {
                        drawOutlinedText(g, this.dialogTexts[i], 16777215, 22776, 10, this.baseSpeed + (i * 16), 20);
                        i++;
                    } else {
                        return;
                    }
                }
            default:
                return;
        }
    }

    public void drawFrame(Graphics graphics, int startX, int startY, int frameWidth, int frameHeight,
                          int frameIndex, Image spriteSheet) {
        // Frames are laid out row-major in the sheet. With a 96-wide sheet and 32-wide frames
        // there are 3 per row, so frame 4 sits at column 1, row 1. A frameWidth of 0 throws
        // ArithmeticException here.
        int framesPerRow = spriteSheet.getWidth() / frameWidth;
        graphics.setClip(startX, startY, frameWidth, frameHeight);
        graphics.drawImage(spriteSheet,
                startX - ((frameIndex % framesPerRow) * frameWidth),
                startY - ((frameIndex / framesPerRow) * frameHeight),
                20);
        // The clip is restored to the full screen so that later drawing is not confined to this
        // frame.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    // Draws the frame flipped horizontally, one pixel column at a time.
    public void drawFrameMirrored(Graphics graphics, int startX, int startY, int frameWidth, int frameHeight,
                                  int frameIndex, Image spriteSheet) {
        // Frames fully outside the screen are skipped before the column-by-column loop.
        if (!isOnScreen(startX, startY, frameWidth, frameHeight)) {
            return;
        }
        int framesPerRow = spriteSheet.getWidth() / frameWidth;
        int frameSourceX = startX - ((frameIndex % framesPerRow) * frameWidth);
        int frameSourceY = startY - ((frameIndex / framesPerRow) * frameHeight);
        graphics.setClip(startX, startY, frameWidth, frameHeight);
        graphics.clipRect(startX, startY, frameWidth, frameHeight);
        for (int column = 0; column < frameWidth; column++) {
            graphics.setClip((startX + frameWidth) - column - 1, startY, 1, frameHeight);
            // Each pass clips to one destination column, counted from the right edge, and shifts
            // the sheet so source column "column" of the frame lands there. Source column c
            // reaches screen x startX + frameWidth - 1 - 2*column + c, which is the clipped column
            // exactly when c equals column. This costs one drawImage per pixel column.
            graphics.drawImage(spriteSheet, (frameSourceX + frameWidth) - column - column - 1, frameSourceY, 20);
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.clipRect(0, 0, this.screenWidth, this.screenHeight);
    }

    public boolean isOnScreen(int x, int y, int width, int height) {
        // The bounds are inclusive, so a rectangle that only touches a screen edge still counts as
        // on screen.
        return x + width >= 0 && x <= this.screenWidth && y + height >= 0 && y <= this.screenHeight;
    }

    /**
     * Treats its arguments as two points and is true only when they differ by at most 1 on both
     * axes. Adding 2 to the larger coordinate makes the test |dx| + 2 < 4: x1 = 10 with x2 = 11
     * gives 13 - 10 = 3, true, while x2 = 12 gives 4, false.
     */
    public boolean isOverlapping(int x1, int y1, int x2, int y2) {
        int left;
        int right;
        if (x1 < x2) {
            left = x1;
            right = x2 + (4 / 2);
        } else {
            left = x2;
            right = x1 + (4 / 2);
        }
        int top;
        int bottom;
        if (y1 < y2) {
            top = y1;
            bottom = y2 + (4 / 2);
        } else {
            top = y2;
            bottom = y1 + (4 / 2);
        }
        return right - left < 4 && bottom - top < 4;
    }

    /**
     * Clears stats, inventory and counters. The actors, flags and goldAmount are left as they
     * were.
     */
    public void resetState() {
        for (int i = 0; i < this.playerStats.length; i++) {
            this.playerStats[i] = 0;
        }
        for (int i = 0; i < this.inventory.length; i++) {
            this.inventory[i] = 0;
        }
        this.bonusA = 0;
        this.bonusB = 0;
        this.bonusC = 0;
        this.hitPoints = 0;
        this.bagSlots = 0;
        this.elapsedTime = 0;
        this.currentMap = 0;
    }

    public boolean loadGame() {
        try {
            // With createIfNecessary false this throws when no save exists. The catch below then
            // turns that into a false return.
            this.recordStore = RecordStore.openRecordStore("is.dat", false);
            if (this.recordStore == null) return false;

            ByteArrayInputStream byteInput = new ByteArrayInputStream(this.recordStore.getRecord(1));
            DataInputStream dataInput = new DataInputStream(byteInput);

            for (int i = 0; i < this.playerStats.length; i++) {
                this.playerStats[i] = dataInput.readInt();
            }
            for (int i = 0; i < this.inventory.length; i++) {
                this.inventory[i] = dataInput.readByte();
            }

            // The record layout is 15 ints, 10 bytes, 2 ints and 4 bytes, which is 82 bytes. The
            // read order here must match the write order in saveGame field for field.
            this.bonusA = dataInput.readInt();
            this.bonusB = dataInput.readInt();
            this.bonusC = dataInput.readByte();
            // readByte sign-extends, so these fields read back correctly only if they were in
            // -128..127 when saved. For example, a saved 200 comes back as -56.
            this.hitPoints = dataInput.readByte();
            this.bagSlots = dataInput.readByte();
            this.elapsedTime = dataInput.readByte();

            byteInput.close();
            dataInput.close();
            this.recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.err.println("E: " + e);
            return false;
        }
    }

    public boolean saveGame() {
        ByteArrayOutputStream byteOutput = null;
        DataOutputStream dataOutput = null;
        byte[] gameData = null;
        try {
            byteOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteOutput);

            for (int i = 0; i < this.playerStats.length; i++) {
                dataOutput.writeInt(this.playerStats[i]);
            }
            for (int i = 0; i < this.inventory.length; i++) {
                dataOutput.writeByte(this.inventory[i]);
            }

            // The three values written from actors[0] come back in bonusA, bonusB and bonusC when
            // loaded. The x and y halves are written as ints, but the direction is written as a
            // single byte.
            dataOutput.writeInt(this.actors[0].x / 2);
            dataOutput.writeInt(this.actors[0].y / 2);
            dataOutput.writeByte(this.actors[0].direction);
            dataOutput.writeByte(this.hitPoints);
            dataOutput.writeByte(this.bagSlots);
            dataOutput.writeByte(this.elapsedTime);

            gameData = byteOutput.toByteArray();
            byteOutput.close();
            dataOutput.close();

            this.recordStore = RecordStore.openRecordStore("is.dat", true);
            // A new store is empty, so the first save adds a record, which gets id 1. Later saves
            // overwrite that same record 1, which is the one loadGame reads.
            if (this.recordStore.getNumRecords() == 0) {
                this.recordStore.addRecord(gameData, 0, gameData.length);
            } else {
                this.recordStore.setRecord(1, gameData, 0, gameData.length);
            }

            this.recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void drawPaused(Graphics graphics) {
        graphics.setColor(936561);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16777215);
        graphics.drawRect(1, 1, this.screenWidth - 3, this.screenHeight - 3);
        graphics.setColor(16777215);
        graphics.drawString("游戏暂停中", 27, 40, 20);
    }

    public void run() {
        Thread thread = Thread.currentThread();
        try {
            // The loop ends once gameThread is assigned another value. The field is volatile so
            // this thread sees the change.
            while (thread == this.gameThread) {
                updateKeyStates();
                runScene();
                // When musicOn is false the scene still updates each tick, but nothing is
                // repainted.
                if (this.musicOn) {
                    repaint();
                    serviceRepaints();
                }
                try {
                    // wait needs this object's monitor. The 67 ms timeout gives roughly 15 ticks
                    // per second, and a notify on this object ends the wait early.
                    synchronized (this) {
                        wait(67L);
                    }
                } catch (InterruptedException ex) {
                    System.err.println("RunErr: " + ex);
                }
            }
        } catch (Exception e) {
            System.err.println(e);
            Angel.getInstance().quit();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // This is a separate if, not part of the chain below, so a command equal to okCommand is
        // still tested against the other two.
        if (command == this.okCommand) {
            keyPressed(-7);
            // Each command is removed after it fires, so it acts only once until it is added
            // again.
            removeCommand(this.okCommand);
        }
        if (command == this.backCommand2) {
            keyPressed(-6);
            removeCommand(this.backCommand2);
        } else if (command == this.cmdExit) {
            keyPressed(-6);
            removeCommand(this.cmdExit);
        }
    }

}
