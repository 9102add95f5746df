package angel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
 private static final int INTRO_STATE = 11;
 private static final int BORDER_SIZE = 4;
 // Per shop: [0] and [1] header values, [2] title text index, then the item ids on sale
 private static final byte[][] tileData = {
    {1,0, 3,2,3,4,5,6,7,8,9,10,11,12,13, 14, 15}};
 int[] firstTable = new int[150];
 int[] secondTable = new int[150];
 private Image frameImage;
 private boolean musicOn = true;
 private int heroX;
 private int screenWidth;
 private int screenHeight;
 private int elapsedTime;
 private int actionCode;
 private int previousAction;
 private int currentPhase;
 private int attackPower;
 private int currentMap;
 private int bagSlots;
 private int screenState;
 private int cursor;
 private int battleTurn;
 private int fadeLevel;
 private int cursorIndex;
 private int bonusA;
 private int bonusB;
 private int bonusC;
 private int activeTile;
 // keyStates[0] holds the current key code
 private byte[] keyStates = new byte[4];
 private int[] playerStats = new int[15];
 private byte[] bagItems = new byte[10];
 private int baseSpeed;
 private Command okCommand;
 private Command backCommand2;
 private Command backCommand;
 private Command cmdExit;

 public void UpdateShopM() {
  addCommand(okCommand);
  addCommand(backCommand2);
  removeCommand(cmdExit);
  removeCommand(backCommand);
  switch (fadeLevel) {
   case 0:
    if (keyStates[0] == 1) {
     decrementCursor(0);
     break;
    }
    if (keyStates[0] == 6) {
     incrementCursor(1);
    } else if (keyStates[0] == 21 || keyStates[0] == 53 || keyStates[0] == 20) {
     if (cursorIndex == 0) {
      fadeLevel = 1;
      cursorIndex = 0;
     } else if (cursorIndex == 1) {
      fadeLevel = 2;
      cursorIndex = 0;
     }
    } else if (keyStates[0] == 22) {
     // Key 22 leaves the shop by setting actionCode to the negated previous action.
     actionCode = -previousAction;
    }
    break;
   case 1:
    if (keyStates[0] == 1) {
     decrementCursor(0);
     break;
    }
    if (keyStates[0] == 6) {
     // Items start at index 3, so with length - 3 items the cursor tops out at length - 4.
     incrementCursor(tileData[activeTile].length - 4);
    } else if (keyStates[0] == 21 || keyStates[0] == 53 || keyStates[0] == 20) {
     for (int i = 0; i < spawnTable.length; ++i) {
      if (tileData[activeTile][cursorIndex + 3] == spawnTable[i][0] && playerStats[13] >= spawnTable[i][4] * 10) {
       if (addItem(spawnTable[i][0])) {
        spendGold(spawnTable[i][4] * 10);
       } else {
        // A failed addItem means the bag is full; state 3 shows the full-bag notice.
        fadeLevel = 3;
       }
      }
     }
    } else if (keyStates[0] == 22) {
     cursorIndex = 0;
     fadeLevel = 0;
    }
    break;
   case 2:
    if (keyStates[0] == 1) {
     decrementCursor(0);
     break;
    }
    if (keyStates[0] == 6) {
     incrementCursor(bagItems.length - 1);
    } else if (keyStates[0] == 21 || keyStates[0] == 53 || keyStates[0] == 20) {
     if (bagItems[cursorIndex] != 0) {
      for (int i = 0; i < spawnTable.length; ++i) {
       if (bagItems[cursorIndex] == spawnTable[i][0]) {
        // Selling pays half the buy price, rounded down by the shift: a price field of 3 buys at
        // 30 and sells at 15.
        addGold(spawnTable[i][4] * 10 >> 1);
        clearSlot(cursorIndex);
       }
      }
     }
    } else if (keyStates[0] == 22) {
     cursorIndex = 0;
     fadeLevel = 0;
    }
    break;
   case 3:
    if (keyStates[0] != 0) {
     fadeLevel = 1;
    }
    break;
  }
 }

 public void paintShop(Graphics graphics) {
  byte first = 0;
  byte row = 0;
  byte last = 4;
  // The filled box and four nested outlines at 1-pixel steps draw a bevelled frame.
  graphics.setColor(5784322);
  graphics.fillRoundRect(7, 21, screenWidth - 13, 80, 8, 8);
  graphics.setColor(0);
  graphics.drawRoundRect(9, 23, screenWidth - 17, 76, 8, 8);
  graphics.setColor(10526880);
  graphics.drawRoundRect(8, 22, screenWidth - 15, 78, 8, 8);
  graphics.setColor(16316664);
  graphics.drawRoundRect(7, 21, screenWidth - 13, 80, 8, 8);
  graphics.setColor(5263440);
  graphics.drawRoundRect(6, 20, screenWidth - 11, 82, 8, 8);
  graphics.setColor(5784322);
  graphics.fillRoundRect(61, 106, screenWidth - 63, 20, 8, 8);
  graphics.setColor(0);
  graphics.drawRoundRect(63, 108, screenWidth - 67, 16, 8, 8);
  graphics.setColor(10526880);
  graphics.drawRoundRect(62, 107, screenWidth - 65, 18, 8, 8);
  graphics.setColor(16316664);
  graphics.drawRoundRect(61, 106, screenWidth - 63, 20, 8, 8);
  graphics.setColor(5263440);
  graphics.drawRoundRect(60, 105, screenWidth - 61, 22, 8, 8);
  graphics.setColor(0);
  // Each text is drawn black and then white one pixel lower to give it a shadow.
  graphics.drawString("\u94b1\uff1a" + playerStats[13], 66, 109, 20);
  graphics.setColor(16777215);
  graphics.drawString("\u94b1\uff1a" + playerStats[13], 66, 110, 20);
  switch (fadeLevel) {
   case 0:
    graphics.setColor(903278);
    if (cursorIndex < 2) {
     graphics.fillRoundRect(18 + 11, 55 + cursorIndex * 15, 75, 15, 8, 8);
    } else {
     // This reset happens during paint and keeps a cursor left over from a longer list inside the
     // two-entry menu.
     cursorIndex = 0;
    }
    graphics.setColor(0);
    graphics.drawString(shopTexts[tileData[activeTile][2]], 28, 28, 20);
    graphics.drawString("\u4e70", 28, 55, 20);
    graphics.drawString("\u5356", 28, 70, 20);
    graphics.setColor(16777215);
    graphics.drawString(shopTexts[tileData[activeTile][2]], 28, 28 + 1, 20);
    graphics.drawString("\u4e70", 28, 55 + 1, 20);
    graphics.drawString("\u5356", 28, 70 + 1, 20);
    break;
   case 1:
    // Items are shown four to a page; find the page holding the cursor
    byte selectedRow = (byte) cursorIndex;
    // Pages hold four rows: cursorIndex 6 gives pageStart 4, so rows 4..7 are listed and the
    // highlight sits on row 2.
    byte pageStart = (byte) (cursorIndex / last * last);
    if (selectedRow >= pageStart) {
     selectedRow = (byte) (selectedRow - pageStart);
     first = pageStart;
     last = (byte) (last + pageStart);
     // Clamp the page to the item count (length - 3); with 14 items, the page starting at 12 stops
     // at 14.
     if (last > tileData[activeTile].length - 3) {
      last = (byte) (tileData[activeTile].length - 3);
     }
    }
    graphics.setColor(903278);
    graphics.fillRoundRect(12, 26 + selectedRow * 17, 110, 15, 8, 8);
    for (; first < last; first = (byte) (first + 1)) {
     for (int i5 = 0; i5 < spawnTable.length; ++i5) {
      if (tileData[activeTile][first + 3] == spawnTable[i5][0]) {
       graphics.setColor(0);
       graphics.drawString((itemNames[spawnTable[i5][3]]) + ("$" + (spawnTable[i5][4] * 10)), 15, 25 + row * 17, 20);
       // Unaffordable items are drawn grey, matching the gold check used when buying.
       if (playerStats[13] >= spawnTable[i5][4] * 10) {
        graphics.setColor(16777215);
       } else {
        graphics.setColor(12434877);
       }
       graphics.drawString((itemNames[spawnTable[i5][3]]) + ("$" + (spawnTable[i5][4] * 10)), 15, 25 + 1 + row * 17, 20);
      }
     }
     row++;
    }
    break;
   case 2:
    byte selectedSlot = (byte) cursorIndex;
    byte slotPageStart = (byte) (cursorIndex / last * last);
    if (selectedSlot >= slotPageStart) {
     selectedSlot = (byte) (selectedSlot - slotPageStart);
     first = slotPageStart;
     last = (byte) (last + slotPageStart);
     // Bag pages are clamped to the 10 slots, so the last page shows only slots 8 and 9.
     if (last > bagItems.length) {
      last = (byte) bagItems.length;
     }
    }
    graphics.setColor(903278);
    graphics.fillRoundRect(12, 26 + selectedSlot * 17, 110, 15, 8, 8);
    for (; first < last; first++) {
     if (bagItems[first] != 0) {
      for (int j = 0; j < spawnTable.length; j++) {
       if (bagItems[first] == spawnTable[j][0]) {
        graphics.setColor(0);
        graphics.drawString((itemNames[spawnTable[j][3]]) + ("$" + (spawnTable[j][4] * 10 >> 1)), 15, 25 + row * 17, 20);
        graphics.setColor(16777215);
        graphics.drawString((itemNames[spawnTable[j][3]]) + ("$" + (spawnTable[j][4] * 10 >> 1)), 15, 25 + 1 + row * 17, 20);
       }
      }
     } else {
      graphics.setColor(16777215);
      // Empty bag slots still take a row, so the page layout matches bag indices.
      graphics.drawString("-----", 15, 25 + row * 17, 20);
     }
     row++;
    }
    break;
   case 3:
    graphics.setColor(0);
    graphics.drawString("\u5305\u6ee1\u4e86", 41, 55, 20);
    graphics.setColor(16777215);
    graphics.drawString("\u5305\u6ee1\u4e86", 41, 55 + 1, 20);
    break;
   default:
    break;
  }
 }

 public void updateTransition() {
  if (attackPower != currentPhase) {
   currentPhase = attackPower;
   // handleKey runs once per phase change, not every tick.
   handleKey(currentPhase);
  }
  if (currentPhase == 1) {
   if (heroX < 15) {
    heroX++;
   } else {
    attackPower = 2;
   }
  } else if (currentPhase == 2) {
   // heroX carries over from phase 1 at 15, so phase 2 lasts only 5 more ticks before it resets.
   if (heroX < 20) {
    heroX++;
   } else {
    heroX = 0;
    actionCode = 2;
   }
  }
 }

 public void paintTransition(Graphics graphics) {
  graphics.setColor(16777215);
  graphics.fillRect(0, 0, screenWidth, screenHeight);
  if (currentPhase == 1) {
   graphics.drawImage(frameImage, (screenWidth - frameImage.getWidth()) >> 1, (screenHeight - frameImage.getHeight()) >> 1, 20);
  } else if (currentPhase == 2) {
   graphics.drawImage(frameImage, (screenWidth - frameImage.getWidth()) >> 1, (screenWidth - frameImage.getHeight()) >> 5, 20);
  }
 }

 public void onPrevStateChange(int state) {
  switch (battleTurn) {
   case 1:
    cursorIndex = 0;
    break;
   case 3:
    // Coming back from screen 3 or 4 puts the menu cursor on the entry that opened it.
    cursorIndex = 2;
    break;
   case 4:
    cursorIndex = 3;
    break;
   case 6:
    cursorIndex = 0;
    break;
   case 11:
    // Leaving the intro sets its scroll offset back to 193.
    baseSpeed = 193;
    break;
   default:
    break;
  }
 }

 public void updateScreen() {
  if (cursor != screenState) {
   battleTurn = screenState;
   screenState = cursor;
   // The switch in onPrevStateChange reads battleTurn, the state being left, not the new state
   // passed in.
   onPrevStateChange(screenState);
  }
  switch (screenState) {
   case 1:
    addCommand(okCommand);
    removeCommand(backCommand2);
    removeCommand(cmdExit);
    removeCommand(backCommand);
    break;
   case 2:
    addCommand(backCommand);
    addCommand(backCommand2);
    removeCommand(cmdExit);
    removeCommand(okCommand);
    break;
   case 3:
    addCommand(backCommand);
    addCommand(backCommand2);
    removeCommand(cmdExit);
    removeCommand(okCommand);
    break;
   case 4:
    addCommand(backCommand);
    addCommand(backCommand2);
    removeCommand(cmdExit);
    removeCommand(okCommand);
    break;
  }
  switch (screenState) {
   case 1:
    // The title menu moves on keys 2 and 5, while other lists use 1 and 6.
    if (keyStates[0] == 2) {
     decrementCursor(0);
     break;
    }
    if (keyStates[0] == 5) {
     // Five title entries, indices 0..4.
     incrementCursor(4);
    } else if (keyStates[0] == 21 || keyStates[0] == 53 || keyStates[0] == 20) {
     if (cursorIndex == 0) {
      // New game: reset the player and the bag
      currentMap = 0;
      setRegisters(1, 22, 22, 15, 15, 15, 11, 0, 14, 17, 1, 0, 0, 50, 5);
      for (int i = 0; i < bagItems.length; i++) {
       bagItems[i] = 0;
      }
      // The bag is emptied first, so a new game starts holding only item 2.
      addItem(2);
      bagSlots = 15;
      bonusA = 5;
      bonusB = 3;
      bonusC = 3;
      elapsedTime = 1;
      cursor = INTRO_STATE;
     } else if (cursorIndex == 1) {
      if (loadGame()) {
       cursor = 2;
      }
     } else if (cursorIndex == 2) {
      cursor = 3;
     } else if (cursorIndex == 3) {
      cursor = 4;
     } else if (cursorIndex == 4) {
      cursor = 5;
     }
    }
    break;
   case 2:
    actionCode = 1 * 7;
    break;
   case 3:
    if (keyStates[0] == 1) {
     decrementCursor(0);
     break;
    }
    if (keyStates[0] == 6) {
     incrementCursor(1);
    } else if (keyStates[0] == 22) {
     cursor = 1;
    }
    break;
   case 4:
    if (keyStates[0] == 1) {
     decrementCursor(0);
     break;
    }
    if (keyStates[0] == 6) {
     incrementCursor(6);
    } else if (keyStates[0] == 22) {
     cursor = 1;
    }
    break;
   case 5:
    // Music is switched off before quitting.
    musicOn = false;
    Angel.getInstance().quit();
    break;
   case 6:
    // Waits 15 ticks, then returns to the title menu.
    if (heroX < 15) {
     heroX++;
    } else {
     heroX = 0;
     cursor = 1;
    }
    break;
   case 11:
    // Scroll the intro text until it has passed, or skip on any key
    if (baseSpeed < -(15 * dialogTexts.length - 10)) {
     cursor = 2;
    } else {
     baseSpeed -= 7;
    }
    if (keyStates[0] != 0) {
     // Any key skips the intro with the same action code that state 2 sets.
     actionCode = 1 * 7;
    }
    break;
  }
 }
}
