package angel;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
   implements Runnable, CommandListener
{
   private static final int DIR_UP = 1;

   private static final int ITEM_KIND_EIGHT = 8;

   private static final int BORDER_SIZE = 4;

   private static final int FACING_E = 5;

   private static final int FACING_G = 7;

   private static final int CAP_B = 12;

   private static final int GAP_SIZE = 6;

   private static final int MENU_SIZE = 10;

   private static final int MODE_SHOP = 6;

   private static final int MODE_ITEMS = 3;

   private static final int CAP_E = 2;

   private static final String[] menuLabels = {"\u72b6\u6001",
      "\u7269\u54c1", "\u7cfb\u7edf", "\u653b\u51fb", "\u9003\u8dd1",
      "\u5f00\u59cb", "\u8fdb\u5ea6", "\u5173\u4e8e", "\u5e2e\u52a9",
      "\u9000\u51fa"};

   int[] damageValues = new int[150];
   int[] healValues = new int[150];

   private Random random = new Random();

   private Image[] groundTiles = new Image[2];

   private Image[][] actorFrames = new Image[11][12];

   private Image[] mapImages = new Image[17];

   private Image[] backgroundTileImages = new Image[15];

   private Image[] borderImages = new Image[18];

   private Image[] altBorderImages = new Image[18];

   private Image bombImage;

   private Image frameImage;

   private Image arrowImage;

   private Image cursorImage;

   private Image sceneImage;

   private Image backgroundImage;

   private Image[] actorImages = new Image[3];

   private boolean isActive = true;

   private int screenWidth;

   private int cameraY;

   private int elapsedTime;

   /**
    * [0] is the item slot picked on page 2 and [1] its itemTable row; -1 means none.
    */
   private byte[] pendingSlots = new byte[2];

   public static int cameraX;

   public static int cameraY2;

   private int currentScene;

   /**
    * Scene requested for runScene; a negative value switches back without setScene.
    */
   private int actionCode;

   /**
    * Set to the scene being left whenever runScene changes scenes.
    */
   private int hitPoints;

   /**
    * Menu page currently handled by updateMenu.
    */
   private int luckValue;

   /**
    * Menu page requested; taken up on the next updateMenu call.
    */
   private int mapIndex;

   /**
    * Page left at the last page change; updateCursor reads it.
    */
   private int prevMode;

   private int menuFocus;

   private int cursorIndex;

   private int bonusA;

   private int bonusB;

   private int bonusC;

   private int chapterIndex;

   private int activeActorIndex;

   private Actor[] actors = new Actor[15];

   /**
    * [2] latches a press until the next tick and [3] holds the key while it is down.
    * updateKeyStates copies them to [0] and [1] and clears the latch, so a press shorter than a
    * tick is still seen for one tick.
    */
   private byte[] keyBuffer = new byte[4];

   private byte[][] mapCollision;

   private byte[] leftTiles;

   private byte[] eventData;

   private byte[][] mapGrid;

   private byte[] blockedTiles;

   private byte[] scriptData;

   private byte[] itemSlots = new byte[MENU_SIZE];

   private Command okCommand;

   private Command backCommand2;

   private Command backCommand;

   private Command cmdExit;

   private int idleCounter = 0;

   /**
    * Only empty slots are loaded, so repeated calls skip work already done. An exception stops the
    * remaining loads, is only printed, and leaves later slots null.
    */
   void loadScene2Images() {
      try {
         for (int index = 0; index < 12; ++index) {
            if (this.actorFrames[0][index] == null) {
               this.actorFrames[0][index] =
                  Image.createImage(new StringBuffer()
                     .append("/res/pr0").append(index).append(".png").toString());
            }
         }
         for (int index = 0; index < 8; ++index) {
            if (this.actorFrames[4][index] == null) {
               this.actorFrames[4][index] =
                  Image.createImage(new StringBuffer()
                     .append("/res/pr4").append(index).append(".png").toString());
            }
         }
         if (this.mapImages[7] == null) {
            this.mapImages[7] = Image.createImage("/res/map/p7.png");
         }
         if (this.mapImages[8] == null) {
            this.mapImages[8] = Image.createImage("/res/map/p8.png");
         }
         if (this.mapImages[15] == null) {
            this.mapImages[15] = Image.createImage("/res/map/p15.png");
         }
         if (this.mapImages[16] == null) {
            this.mapImages[16] = Image.createImage("/res/map/p16.png");
         }
         if (this.mapImages[9] == null) {
            this.mapImages[9] = Image.createImage("/res/map/p9.png");
         }
         if (this.mapImages[10] == null) {
            this.mapImages[10] = Image.createImage("/res/map/p10.png");
         }
         if (this.mapImages[11] == null) {
            this.mapImages[11] = Image.createImage("/res/map/p11.png");
         }
         if (this.backgroundTileImages[1] == null) {
            this.backgroundTileImages[1] =
               Image.createImage("/res/map/pb1.png");
         }
         if (this.backgroundTileImages[7] == null) {
            this.backgroundTileImages[7] =
               Image.createImage("/res/map/pb7.png");
         }
         if (this.backgroundTileImages[8] == null) {
            this.backgroundTileImages[8] =
               Image.createImage("/res/map/pb8.png");
         }
         if (this.backgroundTileImages[11] == null) {
            this.backgroundTileImages[11] =
               Image.createImage("/res/map/pb11.png");
         }
         if (this.borderImages[3] == null) {
            this.borderImages[3] = Image.createImage("/res/map/pbr3.png");
         }
         if (this.altBorderImages[3] == null) {
            this.altBorderImages[3] =
               Image.createImage("/res/map/2pbr3.png");
         }
         if (this.borderImages[4] == null) {
            this.borderImages[4] = Image.createImage("/res/map/pbr4.png");
         }
         if (this.altBorderImages[4] == null) {
            this.altBorderImages[4] =
               Image.createImage("/res/map/2pbr4.png");
         }
         if (this.groundTiles[0] == null) {
            this.groundTiles[0] = Image.createImage("/res/map/pw1.png");
         }
         if (this.groundTiles[1] == null) {
            this.groundTiles[1] = Image.createImage("/res/map/pw0.png");
         }
         if (this.sceneImage == null) {
            this.sceneImage = Image.createImage("/res/ppkhe.png");
         }
      } catch (Exception ex) {
         System.out.println(
            new StringBuffer().append("Scene2").append(ex).toString());
      }
   }

   /**
    * Same pattern as loadScene2Images, with map 6, tile 0 and border 2 added and map 11 and tile
    * 11 left out.
    */
   void loadScene18Images() {
      try {
         for (int index = 0; index < 12; ++index) {
            if (this.actorFrames[0][index] == null) {
               this.actorFrames[0][index] =
                  Image.createImage(new StringBuffer()
                     .append("/res/pr0").append(index).append(".png").toString());
            }
         }
         if (this.mapImages[6] == null) {
            this.mapImages[6] = Image.createImage("/res/map/p6.png");
         }
         if (this.mapImages[7] == null) {
            this.mapImages[7] = Image.createImage("/res/map/p7.png");
         }
         if (this.mapImages[8] == null) {
            this.mapImages[8] = Image.createImage("/res/map/p8.png");
         }
         if (this.mapImages[15] == null) {
            this.mapImages[15] = Image.createImage("/res/map/p15.png");
         }
         if (this.mapImages[16] == null) {
            this.mapImages[16] = Image.createImage("/res/map/p16.png");
         }
         if (this.mapImages[9] == null) {
            this.mapImages[9] = Image.createImage("/res/map/p9.png");
         }
         if (this.mapImages[10] == null) {
            this.mapImages[10] = Image.createImage("/res/map/p10.png");
         }
         if (this.backgroundTileImages[0] == null) {
            this.backgroundTileImages[0] =
               Image.createImage("/res/map/pb0.png");
         }
         if (this.backgroundTileImages[1] == null) {
            this.backgroundTileImages[1] =
               Image.createImage("/res/map/pb1.png");
         }
         if (this.backgroundTileImages[7] == null) {
            this.backgroundTileImages[7] =
               Image.createImage("/res/map/pb7.png");
         }
         if (this.backgroundTileImages[8] == null) {
            this.backgroundTileImages[8] =
               Image.createImage("/res/map/pb8.png");
         }
         if (this.borderImages[2] == null) {
            this.borderImages[2] = Image.createImage("/res/map/pbr2.png");
         }
         if (this.altBorderImages[2] == null) {
            this.altBorderImages[2] =
               Image.createImage("/res/map/2pbr2.png");
         }
         if (this.borderImages[3] == null) {
            this.borderImages[3] = Image.createImage("/res/map/pbr3.png");
         }
         if (this.altBorderImages[3] == null) {
            this.altBorderImages[3] =
               Image.createImage("/res/map/2pbr3.png");
         }
         if (this.borderImages[4] == null) {
            this.borderImages[4] = Image.createImage("/res/map/pbr4.png");
         }
         if (this.altBorderImages[4] == null) {
            this.altBorderImages[4] =
               Image.createImage("/res/map/2pbr4.png");
         }
         if (this.groundTiles[0] == null) {
            this.groundTiles[0] = Image.createImage("/res/map/pw0.png");
         }
         if (this.groundTiles[1] == null) {
            this.groundTiles[1] = Image.createImage("/res/map/pw1.png");
         }
         if (this.sceneImage == null) {
            this.sceneImage = Image.createImage("/res/ppkhe.png");
         }
      } catch (Exception ex) {
         System.out.println(
            new StringBuffer().append("Scene18").append(ex).toString());
      }
   }

   // Reads the map file: each table is preceded by its size byte(s).
   public void loadMap(int mapNo) {
      InputStream mapStream =
         this.getClass().getResourceAsStream(
            "/res/map/".concat(String.valueOf(mapNo)));
      int unusedPos = 0;
      int unusedCount = 0;
      try {
         // Grids store width first, then height, then height*width bytes row by row. Every size is
         // one unsigned byte, so 0 to 255. Example: bytes 20 and 15 give a 15-row, 20-column grid
         // of 300 bytes.
         int width = mapStream.read();
         // read() returns -1 at end of stream, and a -1 size throws NegativeArraySizeException,
         // which is caught below. Tables read before that keep their new values and later ones
         // keep the previous map's. A missing resource leaves mapStream null and fails at the
         // first read. Inside a table an early end is stored as -1, and bytes above 127 turn
         // negative after the cast.
         this.mapGrid = new byte[mapStream.read()][width];
         for (int row = 0; row < this.mapGrid.length; ++row) {
            for (int col = 0; col < this.mapGrid[0].length; ++col) {
               this.mapGrid[row][col] = (byte) mapStream.read();
            }
         }
         this.leftTiles = new byte[mapStream.read()];
         for (int i = 0; i < this.leftTiles.length; ++i) {
            this.leftTiles[i] = (byte) mapStream.read();
         }
         this.eventData = new byte[mapStream.read()];
         for (int i = 0; i < this.eventData.length; ++i) {
            this.eventData[i] = (byte) mapStream.read();
         }
         int width1 = mapStream.read();
         this.mapCollision = new byte[mapStream.read()][width1];
         for (int row = 0; row < this.mapCollision.length; ++row) {
            for (int col = 0; col < this.mapCollision[0].length; ++col) {
               this.mapCollision[row][col] = (byte) mapStream.read();
            }
         }
         this.blockedTiles = new byte[mapStream.read()];
         for (int i = 0; i < this.blockedTiles.length; ++i) {
            this.blockedTiles[i] = (byte) mapStream.read();
         }
         this.scriptData = new byte[mapStream.read()];
         for (int i = 0; i < this.scriptData.length; ++i) {
            this.scriptData[i] = (byte) mapStream.read();
         }
         // The last byte of the file sets cameraY.
         this.cameraY = mapStream.read();
      } catch (Exception ex) {
         System.out.println(
            new StringBuffer().append("ReadMapError: ").append(ex).toString());
      }
   }

   public void releaseImages() {
      if (this.frameImage != null) {
         this.frameImage = null;
      }
      if (this.backgroundImage != null) {
         this.backgroundImage = null;
      }
      for (int i = 0; i < this.groundTiles.length; ++i) {
         if (this.groundTiles[i] != null) {
            this.groundTiles[i] = null;
         }
      }
      // All actorFrames rows hold 12 entries, so row 0's length covers every frame.
      for (int col = 0; col < this.actorFrames[0].length; ++col) {
         for (int row = 0; row < this.actorFrames.length; ++row) {
            if (this.actorFrames[row][col] != null) {
               this.actorFrames[row][col] = null;
            }
         }
      }
      for (int i = 0; i < this.mapImages.length; ++i) {
         if (this.mapImages[i] != null) {
            this.mapImages[i] = null;
         }
      }
      for (int i = 0; i < this.backgroundTileImages.length; ++i) {
         if (this.backgroundTileImages[i] != null) {
            this.backgroundTileImages[i] = null;
         }
      }
      for (int i = 0; i < this.borderImages.length; ++i) {
         if (this.borderImages[i] != null) {
            this.borderImages[i] = null;
         }
      }
      for (int i = 0; i < this.altBorderImages.length; ++i) {
         if (this.altBorderImages[i] != null) {
            this.altBorderImages[i] = null;
         }
      }
      if (this.bombImage != null) {
         this.bombImage = null;
      }
      if (this.sceneImage != null) {
         this.sceneImage = null;
      }
      if (this.cursorImage != null) {
         this.cursorImage = null;
      }
      if (this.arrowImage != null) {
         this.arrowImage = null;
      }
      for (int i = 0; i < this.actorImages.length; ++i) {
         if (this.actorImages[i] != null) {
            this.actorImages[i] = null;
         }
      }
      // Every Image field is null before gc runs, so a loader must run before these images are
      // drawn again.
      System.gc();
   }

   // Maps device key names to the game's internal key codes.
   int keyNameToCode(String keyName, int defaultCode) {
      if (keyName.equals("SOFT1")) {
         return 22;
      } else if (keyName.equals("SOFT2")) {
         return 21;
      } else if (keyName.equals("SELECT")) {
         return 20;
      } else if (keyName.equals("UP")) {
         return 1;
      } else if (keyName.equals("DOWN")) {
         return 6;
      } else if (keyName.equals("LEFT")) {
         return 2;
      } else if (keyName.equals("RIGHT")) {
         return 5;
      } else {
         return defaultCode;
      }
   }

   public void keyPressed(int keyCode) {
      // Raw key codes outside -128 to 127 wrap when cast to byte.
      this.keyBuffer[2] = this.keyBuffer[3] =
         (byte) this.keyNameToCode(this.getKeyName(keyCode), keyCode);
   }

   public void keyReleased(int keyCode) {
      this.keyBuffer[3] = 0;
   }

   public void updateKeyStates() {
      this.keyBuffer[0] = this.keyBuffer[2];
      this.keyBuffer[1] = this.keyBuffer[3];
      this.keyBuffer[2] = 0;
   }

   public void updateCursor(int code) {
      switch (this.luckValue) {
         case 1:
            // Pages 4, 2 and 3 open from cursor 0, 1 and 2 of page 1, so returning lands on the
            // entry that opened them.
            if (this.prevMode == 0 || this.prevMode == 4) {
               this.cursorIndex = 0;
            } else if (this.prevMode == 2) {
               this.cursorIndex = 1;
            } else if (this.prevMode == 3) {
               this.cursorIndex = 2;
            }
            break;
         case 2:
            // -1 means no slot was picked.
            if (this.pendingSlots[0] != -1) {
               this.cursorIndex = (int) this.pendingSlots[0];
            } else {
               this.cursorIndex = 0;
            }
            this.pendingSlots[0] = this.pendingSlots[1] = -1;
            break;
         case 3:
            this.cursorIndex = 0;
            break;
         case 4:
            this.cursorIndex = 0;
            break;
         case 5:
            this.cursorIndex = 0;
            break;
      }
   }

   /**
    * luckValue is the page shown and mapIndex the page requested. A positive request also resets
    * the cursor through updateCursor; a negative one switches without resetting and is stored as
    * its absolute value. Adding or removing a command already in that state has no effect, so
    * repeating this every tick changes nothing after the first.
    */
   public void updateMenu() {
      this.addCommand(this.okCommand);
      this.addCommand(this.backCommand2);
      this.removeCommand(this.backCommand);
      this.removeCommand(this.cmdExit);
      if (this.luckValue != this.mapIndex) {
         this.prevMode = this.luckValue;
         this.luckValue = this.mapIndex;
         if (this.luckValue > 0) {
            this.updateCursor(this.luckValue);
         } else {
            this.luckValue = Math.abs(this.luckValue);
         }
      }
      switch (this.luckValue) {
         case 1:
            if (this.keyBuffer[0] == 1) {
               this.decrementCursor(0);
            } else if (this.keyBuffer[0] == 6) {
               this.incrementCursor(2);
            } else if (this.keyBuffer[0] == 22) {
               // The value is negative so runScene returns to the scene left last without calling
               // setScene.
               this.actionCode = -this.hitPoints;
            } else if ((this.keyBuffer[0] == 21) ||
               (this.keyBuffer[0] == 53) ||
               (this.keyBuffer[0] == 20)) {
               // These targets mirror updateCursor case 1, which puts the cursor back on the entry
               // that opened the page.
               if (this.cursorIndex == 0) {
                  this.mapIndex = 4;
               } else if (this.cursorIndex == 1) {
                  this.mapIndex = 2;
               } else if (this.cursorIndex == 2) {
                  this.mapIndex = 3;
               }
            }
            break;
         case 2:
            if (this.keyBuffer[0] == 1) {
               this.decrementCursor(0);
            } else if (this.keyBuffer[0] == 6) {
               this.incrementCursor(this.itemSlots.length - 1);
            } else if ((this.keyBuffer[0] == 21) ||
               (this.keyBuffer[0] == 53) ||
               (this.keyBuffer[0] == 20)) {
               // Empty slots and the item whose id is itemTable[16][0] cannot be opened. The last
               // itemTable row with a matching id wins; with no match pendingSlots[1] keeps its
               // old value.
               if ((this.itemSlots[this.cursorIndex] != 0) &&
                  (this.itemSlots[this.cursorIndex] != itemTable[16][0])) {
                  this.pendingSlots[0] = (byte) this.cursorIndex;
                  for (int i = 0; i < itemTable.length; ++i) {
                     if (this.itemSlots[this.cursorIndex] == itemTable[i][0]) {
                        this.pendingSlots[1] = (byte) i;
                     }
                  }
                  this.mapIndex = 5;
               }
            } else if (this.keyBuffer[0] == 22) {
               this.mapIndex = 1;
            }
            break;
         case 3:
            if (this.keyBuffer[0] == 1) {
               this.decrementCursor(0);
            } else if (this.keyBuffer[0] == 6) {
               this.incrementCursor(1);
            } else if ((this.keyBuffer[0] == 21) ||
               (this.keyBuffer[0] == 53) ||
               (this.keyBuffer[0] == 20)) {
               if (this.cursorIndex == 0) {
                  // Page 6 opens only when saveGame reports success; otherwise the page stays.
                  if (this.saveGame()) {
                     this.mapIndex = 6;
                  }
               } else if (this.cursorIndex == 1) {
                  this.resetState();
                  this.actionCode = 2;
               }
            } else if (this.keyBuffer[0] == 22) {
               this.mapIndex = 1;
            }
            break;
         case 4:
            if (this.keyBuffer[0] == 22) {
               this.mapIndex = 1;
               this.idleCounter = 0;
            }
            if (this.keyBuffer[0] == 1) {
               this.idleCounter =
                  this.idleCounter != 0 ? this.idleCounter - 1 :
                     this.idleCounter;
            } else if (this.keyBuffer[0] == 6) {
               // Up and down keep idleCounter between 0 and 1.
               this.idleCounter =
                  this.idleCounter != 1 ? this.idleCounter + 1 :
                     this.idleCounter;
            }
            break;
         case 5:
            if (this.keyBuffer[0] == 1) {
               this.decrementCursor(0);
            } else if (this.keyBuffer[0] == 6) {
               this.incrementCursor(1);
            } else if ((this.keyBuffer[0] == 21) ||
               (this.keyBuffer[0] == 53) ||
               (this.keyBuffer[0] == 20)) {
               if (this.cursorIndex == 0) {
                  // Both choices go back to page 2, where updateCursor puts the cursor on the slot
                  // just used and clears pendingSlots.
                  this.applyItemEffect(this.pendingSlots[0]);
                  this.mapIndex = 2;
               } else if (this.cursorIndex == 1) {
                  this.clearSlot(this.pendingSlots[0]);
                  this.mapIndex = 2;
               }
            } else if (this.keyBuffer[0] == 22) {
               this.mapIndex = 2;
            }
            break;
         case 6:
            if (this.keyBuffer[0] != 0) {
               this.mapIndex = 3;
            }
            break;
      }
   }

   /**
    * Scenes 1 to 3 keep running while hidden; higher ones pause until key 22.
    */
   public void hideNotify() {
      if (this.currentScene > 3) {
         this.isActive = false;
      }
   }

   /**
    * While paused by hideNotify, only key 22 resumes. On a scene change hitPoints records the
    * scene being left. A positive actionCode calls setScene, and a negative one switches without
    * it.
    */
   public void runScene() {
      if (!this.isActive) {
         if (this.keyBuffer[0] == 22) {
            this.isActive = true;
         }
         return;
      }
      if (this.currentScene != this.actionCode) {
         this.hitPoints = this.currentScene;
         this.currentScene = this.actionCode;
         if (this.currentScene > 0) {
            this.setScene(this.currentScene);
         } else {
            this.currentScene = Math.abs(this.currentScene);
         }
      }
      switch (this.currentScene) {
         case 1:
            this.updateTransition();
            break;
         case 2:
            this.updateScreen();
            break;
         case 3:
            this.updateMenu();
            break;
         case 4:
            this.removeCommand(this.backCommand);
            this.removeCommand(this.cmdExit);
            this.addCommand(this.okCommand);
            this.updateState();
            break;
         case 5:
            this.updateShopInput();
            break;
         case 6:
            this.waitForKeyPress();
            break;
         case 7:
            this.refreshMenu();
            break;
      }
   }

   /**
    * Any key resets state and restarts at scene 2 through setScene.
    */
   public void waitForKeyPress() {
      if (this.keyBuffer[0] != 0) {
         this.resetState();
         this.actionCode = 2;
      }
   }

   public void drawVictory(Graphics frameBuffer) {
      // The fill is 0x584302. Four outlines follow, from the outermost 0x505050 through 0xF8F8F8
      // and 0xA0A0A0 to the innermost black. Each step is 1 pixel further in and 2 narrower,
      // giving a bevel. With screenWidth 176 the fill spans x 22 to 154.
      frameBuffer.setColor(5784322);
      frameBuffer.fillRoundRect(22, 21, this.screenWidth - 43, 80, 8, 8);
      frameBuffer.setColor(0);
      frameBuffer.drawRoundRect(24, 23, this.screenWidth - 47, 76, 8, 8);
      frameBuffer.setColor(10526880);
      frameBuffer.drawRoundRect(23, 22, this.screenWidth - 45, 78, 8, 8);
      frameBuffer.setColor(16316664);
      frameBuffer.drawRoundRect(22, 21, this.screenWidth - 43, 80, 8, 8);
      frameBuffer.setColor(5263440);
      frameBuffer.drawRoundRect(21, 20, this.screenWidth - 41, 82, 8, 8);
      frameBuffer.setColor(0);
      // Anchor 20 is TOP | LEFT. The black copy sits one pixel above the white one and shows as a
      // shadow.
      frameBuffer.drawString("\u606d\u559c\u60a8\u901a\u5173", 24, 40, 20);
      frameBuffer.drawString("\u6309\u4efb\u610f\u952e\u9000\u51fa", 17, 70,
         20);
      frameBuffer.setColor(16777215);
      frameBuffer.drawString("\u606d\u559c\u60a8\u901a\u5173", 24, 41, 20);
      frameBuffer.drawString("\u6309\u4efb\u610f\u952e\u9000\u51fa", 17, 71,
         20);
   }

   // Each enemy table row: id, spawn count, then 9 bytes per spawn entry.
   public void spawnWave() {
      // Precondition: loadMap has filled scriptData and every actors entry exists.
      for (int scriptIndex = 0; scriptIndex < this.scriptData.length;
         ++scriptIndex)
      {
         for (int templateIndex = 0; templateIndex < enemyTable.length;
            ++templateIndex)
         {
            if (this.scriptData[scriptIndex] ==
               enemyTable[templateIndex][0])
            {
               // Only the first free slot (state -1) is used, and slot 0 is skipped because it
               // holds the player. If no slot is free, this script id places nothing.
               for (int slot = 1; slot < this.actors.length; ++slot) {
                  if (this.actors[slot].state == -1) {
                     // Every entry whose start time has passed writes into the same slot, so the
                     // last such entry wins. Entry k fills indices 2 + k*9 to 10 + k*9: start
                     // time, a byte not read here, x, y, the fifth setSprite argument, then four
                     // behavior values. For k = 1 that is indices 11 to 19, with x at 13 and y at
                     // 14.
                     for (int spawnIndex = 0;
                        spawnIndex < enemyTable[templateIndex][1];
                        ++spawnIndex)
                     {
                        if (this.elapsedTime >=
                           enemyTable[templateIndex][2 + spawnIndex * 9])
                        {
                           // Ids below 100 use a 32 by 32 frame and the rest 25 by 35. Table
                           // coordinates are doubled before use.
                           if (enemyTable[templateIndex][0] < 100) {
                              this.actors[slot].setSprite(
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 2] * 2,
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 3] * 2, 32, 32,
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 4], new byte[] {0, 1,
                                    2, 3});
                              this.actors[slot].setBehavior(1,
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 5],
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 6],
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 7],
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 8]);
                           } else {
                              this.actors[slot].setSprite(
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 2] * 2,
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 3] * 2, 25, 35,
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 4], new byte[] {0, 1,
                                    2, 3});
                              this.actors[slot].setBehavior(1,
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 5],
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 6],
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 7],
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 8]);
                           }
                        }
                     }
                     // Ending both loops means each script id places at most one actor, and only
                     // from the first matching template.
                     slot = this.actors.length;
                     templateIndex = enemyTable.length;
                  }
               }
            }
         }
      }
   }

   // Picks a random free tile that is not too close to the player.
   public int[] pickRandomSpawn() {
      int[] spawn = new int[] {-1, -1, -1};
      // Repeats until canMoveTo returns false for the tile and the tile is at least 2 from the
      // player. That gap is measured between the doubled coordinate sums. The first pass always
      // runs because attempts starts at 0. Example: a player at (40, 30) sums to 70; tile (17, 18)
      // doubles to 70, a gap of 0, so it is drawn again.
      for (int attempts = 0;
         this.canMoveTo(-1, spawn[0] * 2, spawn[1] * 2) ||
         attempts < 2;
         attempts =
            Math.abs(spawn[0] * 2 + spawn[1] * 2 -
               (this.actors[0].x + this.actors[0].y)) )
      {
         // nextInt() >>> 1 clears the sign bit, so each remainder lies in 0 to the grid width
         // minus 1, 0 to the row count minus 1, and 0 to 6 for the third value, before the byte
         // cast.
         spawn[0] =
            (byte) ((this.random.nextInt() >>> 1) % this.mapGrid[0].length);
         spawn[1] =
            (byte) ((this.random.nextInt() >>> 1) % this.mapGrid.length);
         spawn[2] = (byte) ((this.random.nextInt() >>> 1) % 7);
      }
      return spawn;
   }

   public void spawnFixed() {
      int[] spawn = new int[] {-1, -1, -1};
      for (int scriptIndex = 0; scriptIndex < this.scriptData.length;
         ++scriptIndex)
      {
         for (int templateIndex = 0; templateIndex < spawnTable.length;
            ++templateIndex)
         {
            if (this.scriptData[scriptIndex] ==
               spawnTable[templateIndex][0])
            {
               for (int slot = 1; slot < this.actors.length; ++slot) {
                  if (this.actors[slot].state == -1) {
                     // A -1 in column 3 asks for a random position; otherwise columns 3 to 5 give
                     // x, y and the fifth setSprite argument.
                     if (spawnTable[templateIndex][3] == -1) {
                        spawn = this.pickRandomSpawn();
                     } else {
                        spawn[0] = spawnTable[templateIndex][3];
                        spawn[1] = spawnTable[templateIndex][4];
                        spawn[2] = spawnTable[templateIndex][5];
                     }
                     this.actors[slot].setSprite(spawn[0] * 2, spawn[1] * 2, 32, 32,
                        spawn[2], new byte[] {0, 1, 2, 3});
                     // The template index is kept as a behavior value next to column 12.
                     this.actors[slot].setBehavior(2,
                        spawnTable[templateIndex][12], templateIndex, 0, 0);
                     slot = this.actors.length;
                     templateIndex = spawnTable.length;
                  }
               }
            }
         }
      }
   }

   /**
    * Slot 0, the player, is never freed.
    */
   public void freeType2Sprites() {
      for (int slot = 1; slot < this.actors.length; ++slot) {
         if (this.actors[slot].behavior[0] == 2) {
            this.actors[slot].state = -1;
         }
      }
   }

   public void freeType1Sprites() {
      for (int slot = 1; slot < this.actors.length; ++slot) {
         if (this.actors[slot].behavior[0] == 1) {
            this.actors[slot].state = -1;
         }
      }
   }

   public void loadScene(int sceneId) {
      // Every known scene drops all images first, so images shared by two scenes are loaded again.
      // An unknown id releases and loads nothing but still reads its map.
      switch (sceneId) {
         case 1:
            this.releaseImages();
            this.loadSceneA();
            break;
         case 2:
         case 3:
         case 4:
         case 7:
            this.releaseImages();
            this.loadSceneB();
            break;
         case 5:
            this.releaseImages();
            this.loadSceneC();
            break;
         case 6:
         case 8:
         case 9:
         case 10:
            this.releaseImages();
            this.loadSceneD();
            break;
         case 11:
         case 12:
         case 13:
         case 14:
            this.releaseImages();
            this.loadSceneE();
            break;
         case 15:
            this.releaseImages();
            this.loadImages(7);
            break;
         case 16:
         case 17:
         case 19:
            this.releaseImages();
            this.loadScene2Images();
            break;
         case 18:
            this.releaseImages();
            this.loadScene18Images();
            break;
      }
      this.activeActorIndex = this.chapterIndex = -1;
      // The player is placed before spawning because pickRandomSpawn keeps new spawns away from
      // actors[0]. Its stored position is doubled like table coordinates.
      this.actors[0].setSprite(this.bonusA * 2, this.bonusB * 2, 25, 33,
         this.bonusC, new byte[] {0, 1, 2, 3, 4, 5});
      // loadMap must come before the spawners, since they read scriptData and pickRandomSpawn
      // reads mapGrid.
      this.loadMap(sceneId);
      this.freeType2Sprites();
      this.spawnFixed();
      // Type-1 actors are freed only after spawnFixed, so fixed spawns cannot take their slots in
      // this pass; spawnWave can reuse them.
      this.freeType1Sprites();
      this.spawnWave();
   }

}
