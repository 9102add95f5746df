package angel;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the battle menu state machine (updateState), map walking and NPC dialog (refreshMenu),
 * and per-scene painting.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
    private static final int DIALOG_LINES = 4;
    private int comboStep = 0;
    private static final int ROW_COUNT = 11;
    private static final int BORDER_SIZE = 4;
    private static final int FACING_G = 7;
    private static final int GAP_SIZE = 6;
    private static final int CAP_E = 2;
    private static final String[] menuLabels = { "\u72b6\u6001", "\u7269\u54c1", "\u7cfb\u7edf", "\u653b\u51fb",
            "\u9003\u8dd1", "\u5f00\u59cb", "\u8fdb\u5ea6", "\u5173\u4e8e", "\u5e2e\u52a9", "\u9000\u51fa" };
    private static final byte[][] eventTable = { { 1, 0, 3, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 } };
    int[] healValues = new int[150];

    private Random random = new Random();
    private Image cursorImage;
    private Image backgroundImage;
    private boolean isActive = true;
    private int screenWidth;
    private int screenHeight;
    private int elapsedTime;
    public static int cameraX;
    public static int cameraY2;
    private int currentScene;
    private int actionCode;
    private int hitPoints;
    private int currentMap;
    private int bagSlots;
    private int animTick;
    private int flag;
    private int previousState;
    private int cursorIndex;
    private int bonusA;
    private int bonusB;
    private int bonusC;
    private int stageNumber;
    private int chapterIndex;
    private int moveProgress;
    private int activeTile;
    private int moveLength;
    private int activeActorIndex;
    private int currentRow;
    private int keyState;
    private int currentHp;
    private Actor[] actors = new Actor[15];
    private byte[] keyInput = new byte[4];
    private byte[][] mapCollision;
    private byte[][] mapGrid;
    private byte[] blockedTiles;
    /**
     * Roles as used here: [1]/[2] and [3]/[4] are current/maximum pairs capped by items and
     * refilled on level-up, [7]/[8] are experience and its threshold, [9]/[10] hold equipped item
     * ids, [13] is changed by addGold/spendGold, [14] is the cost of menu option 1.
     */
    private int[] playerStats = new int[15];
    private byte[] inventory = new byte[10];

    private Command okCommand;
    private Command backCommand2;
    private Command backCommand;
    private Command cmdExit;

    /**
     * Finds the actor standing in front of the hero. Returns its index and the
     * heading it should turn to so that it faces the hero, or -1 entries if none.
     */
    public byte[] pickMove() {
        byte[] result = { -1, -1 };
        // Matches only when the hero's heading is the first (standing) frame of a direction group,
        // so a mid-step frame finds nothing. The returned heading makes the NPC face back: a hero
        // facing up gets an NPC below-facing 2.
        if (actors[0].heading == stageNumber * 2) {
            result[0] = (byte) findActorAt(0, actors[0].tileX, actors[0].tileY - 1);
            if (result[0] != -1) {
                result[1] = 2;
            }
        } else if (actors[0].heading == stageNumber) {
            result[0] = (byte) findActorAt(0, actors[0].tileX, actors[0].tileY + 1);
            if (result[0] != -1) {
                result[1] = 4;
            }
        } else if (actors[0].heading == 0) {
            result[0] = (byte) findActorAt(0, actors[0].tileX - 1, actors[0].tileY);
            if (result[0] != -1) {
                result[1] = 6;
            }
        } else if (actors[0].heading == stageNumber * 3) {
            result[0] = (byte) findActorAt(0, actors[0].tileX + 1, actors[0].tileY);
            if (result[0] != -1) {
                result[1] = 0;
            }
        }
        // Enemies are never picked for dialog; touching them starts a battle in canMoveTo instead.
        if (result[0] != -1 && actors[result[0]].data[0] == 2) {
            result[0] = -1;
        }
        return result;
    }

    public void onStateEnter(int state) {
        switch (state) {
            case 1:
                // Coming from state 0 starts a fight, so the enemy's hit points are loaded from
                // column 6 of its row. Coming back from the item list restores the cursor to
                // option 2, which opened it.
                if (previousState == 0) {
                    currentHp = itemStats[currentRow][6];
                    cursorIndex = 0;
                } else if (previousState == 5) {
                    cursorIndex = 2;
                }
                break;
            case 5:
                cursorIndex = 0;
                break;
            default:
                break;
        }
    }

    public void decrementCursor(int index) {
        int next;
        // index is the bound in that direction; the cursor stops there instead of crossing it.
        if (cursorIndex != index) {
            next = cursorIndex - 1;
        } else {
            next = cursorIndex;
        }
        cursorIndex = next;
    }

    public void incrementCursor(int index) {
        int next;
        if (cursorIndex != index) {
            next = cursorIndex + 1;
        } else {
            next = cursorIndex;
        }
        cursorIndex = next;
    }

    public void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    public void addGold(int amount) {
        playerStats[13] += amount;
    }

    public void spendGold(int amount) {
        playerStats[13] -= amount;
    }

    public void updateState() {
        // flag is the requested state and animTick the current one; onStateEnter runs once per
        // change, with previousState already recorded.
        if (flag != animTick) {
            previousState = animTick;
            animTick = flag;
            onStateEnter(animTick);
        }
        switch (animTick) {
            case 1:
                if (keyInput[0] == 2) {
                    decrementCursor(0);
                } else if (keyInput[0] == 5) {
                    incrementCursor(3);
                } else if (keyInput[0] == 21 || keyInput[0] == 53 || keyInput[0] == 20) {
                    if (cursorIndex == 0) {
                        flag = 2;
                    } else if (cursorIndex == 1) {
                        if (playerStats[3] >= playerStats[14]) {
                            flag = 4;
                        }
                    } else if (cursorIndex == 2) {
                        addCommand(backCommand2);
                        flag = 5;
                    } else if (cursorIndex == 3) {
                        // The unsigned shift clears the sign bit, so the remainder is 0..3 and
                        // this branch has a 1 in 4 chance. Rows whose column 0 is -100 or below
                        // never take it.
                        if ((random.nextInt() >>> 1) % 4 == 0 && itemStats[currentRow][0] > -100) {
                            actionCode = -hitPoints;
                        } else {
                            flag = 8;
                        }
                    }
                }
                break;
            case 2:
                pause(50);
                comboStep++;
                // Exact comparison: once comboStep passes 3 it never triggers again.
                if (comboStep == 3) {
                    flag = 9;
                }
                break;
            case 3:
                removeCommand(backCommand2);
                pause(300);
                flag = 9;
                cursorIndex = 0;
                break;
            case 4:
                pause(50);
                comboStep++;
                if (comboStep == 3) {
                    flag = 9;
                }
                break;
            case 5:
                if (keyInput[0] == 1) {
                    decrementCursor(0);
                } else if (keyInput[0] == 6) {
                    incrementCursor(inventory.length - 1);
                } else if (keyInput[0] == 21 || keyInput[0] == 53 || keyInput[0] == 20) {
                    // An empty slot (0) and the item id in spawnTable[16][0] cannot be used from
                    // this list.
                    if (inventory[cursorIndex] != 0 && inventory[cursorIndex] != spawnTable[16][0]) {
                        if (applyItemEffect(cursorIndex)) {
                            flag = 3;
                        }
                    }
                } else if (keyInput[0] == 22) {
                    flag = 1;
                }
                break;
            case 6:
                // clearActor sets heading to -1, so rewards are granted on the first pass only;
                // later passes wait for a key.
                if (actors[keyState].heading != -1) {
                    gainExp(itemStats[currentRow][9]);
                    addGold(itemStats[currentRow][10]);
                    clearActor(keyState);
                } else if (keyInput[0] != 0) {
                    actionCode = -hitPoints;
                }
                break;
            case 7:
                if (keyInput[0] != 0) {
                    resetState();
                    actionCode = 2;
                }
                break;
            case 8:
                if (keyInput[0] != 0) {
                    flag = 9;
                }
                break;
            case 9:
                int amount = 0;
                // previousState tells which action is being resolved. 2 and 4 damage the enemy, 3
                // damages the player.
                if (previousState == 2) {
                    for (int row = 0; row < spawnTable.length; row++) {
                        if (playerStats[9] == spawnTable[row][0]) {
                            // Stat plus the bonus of the equipped item in [9]. If no row matches,
                            // amount stays 0 and the minimum applies.
                            amount = playerStats[5] + spawnTable[row][2];
                            break;
                        }
                    }
                    // Damage is amount minus the row's column 8, at least 2. For example, 5 + 3 =
                    // 8 against 6 deals 2, and 8 against 5 deals 3.
                    if (amount > itemStats[currentRow][8]) {
                        currentHp -= amount - itemStats[currentRow][8];
                    } else {
                        currentHp -= 2;
                    }
                    flag = 3;
                } else if (previousState == 3) {
                    for (int row = 0; row < spawnTable.length; row++) {
                        if (playerStats[10] == spawnTable[row][0]) {
                            amount = playerStats[6] + spawnTable[row][2];
                            break;
                        }
                    }
                    // Damage to the player is the row's column 7 minus amount, at least 1.
                    if (itemStats[currentRow][7] > amount) {
                        playerStats[1] -= itemStats[currentRow][7] - amount;
                    } else {
                        playerStats[1]--;
                    }
                    flag = 1;
                } else if (previousState == 4) {
                    for (int row = 0; row < spawnTable.length; row++) {
                        if (playerStats[9] == spawnTable[row][0]) {
                            amount = playerStats[5] + spawnTable[row][2];
                            break;
                        }
                    }
                    if (amount > itemStats[currentRow][8]) {
                        currentHp -= amount - itemStats[currentRow][8];
                    } else {
                        currentHp -= 2;
                    }
                    // Option 4 costs [14] from [3] and chains back into state 2.
                    playerStats[3] -= playerStats[14];
                    flag = 2;
                } else if (previousState == 8) {
                    flag = 3;
                }
                pause(100);
                // The enemy is checked first. A -103 row ends through actionCode 6 instead of the
                // reward state 6.
                if (currentHp <= 0) {
                    if (itemStats[currentRow][0] == -103) {
                        actionCode = 6;
                    } else {
                        flag = 6;
                    }
                } else if (playerStats[1] <= 0) {
                    flag = 7;
                }
                break;
            case 10:
                if (actors[keyState].heading != -1) {
                    addItem(spawnTable[16][0]);
                    clearActor(keyState);
                } else if (keyInput[0] != 0) {
                    flag = 6;
                }
                break;
            default:
                break;
        }
    }

    public void clearActor(int index) {
        actors[index].heading = -1;
    }

    public void gainExp(int amount) {
        playerStats[7] += amount;
        // A loop, so one large gain can give several levels. The leftover carries over and the
        // next threshold is twice the old one plus the new level: 10 at level 2 becomes 22.
        while (playerStats[7] >= playerStats[8]) {
            playerStats[0]++;
            // [5] and [6] together grow by the new level, and the odd half goes to [5] on odd
            // levels: level 3 gives +2 and +1, level 4 gives +2 and +2.
            if (playerStats[0] % 2 == 0) {
                playerStats[2] += 6;
                playerStats[5] += (playerStats[0] >> 1);
                playerStats[6] += (1 + playerStats[0]) >> 1;
            } else {
                playerStats[2] += 4;
                playerStats[5] += (1 + playerStats[0]) >> 1;
                playerStats[6] += (playerStats[0] >> 1);
            }
            playerStats[1] = playerStats[2];
            playerStats[4] += 5;
            playerStats[3] = playerStats[4];
            playerStats[7] = playerStats[7] - playerStats[8];
            playerStats[8] = playerStats[8] + playerStats[8] + playerStats[0];
        }
    }

    public void clearSlot(int slot) {
        if (inventory[slot] != 0) {
            inventory[slot] = 0;
        }
    }

    public boolean applyItemEffect(int slot) {
        int matched = -1;
        for (int row = 0; row < spawnTable.length; row++) {
            if (spawnTable[row][0] == inventory[slot]) {
                // Column 1 of spawnTable is the effect type and column 2 its amount. Types 1 and 2
                // swap the item with the equipped one, so the old id goes back into the slot.
                // Types 3 and 4 restore up to the maximum and use the item up.
                switch (spawnTable[row][1]) {
                    case 1: {
                        byte saved = (byte) playerStats[9];
                        playerStats[9] = spawnTable[row][0];
                        inventory[slot] = saved;
                        return true;
                    }
                    case 2: {
                        byte saved = (byte) playerStats[10];
                        playerStats[10] = spawnTable[row][0];
                        inventory[slot] = saved;
                        return true;
                    }
                    case 4:
                        playerStats[3] += spawnTable[row][2];
                        if (playerStats[3] > playerStats[4]) {
                            playerStats[3] = playerStats[4];
                        }
                        clearSlot(slot);
                        return true;
                    case 3:
                        playerStats[1] += spawnTable[row][2];
                        if (playerStats[1] > playerStats[2]) {
                            playerStats[1] = playerStats[2];
                        }
                        clearSlot(slot);
                        return true;
                    default:
                        break;
                }
            }
        }
        // No matching id or an unhandled type leaves the slot unchanged.
        return false;
    }

    public void refreshMenu() {
        addCommand(backCommand);
        addCommand(cmdExit);
        removeCommand(okCommand);
        removeCommand(backCommand2);
        byte[] buffer = new byte[2];
        // bagSlots is set by canMoveTo when the hero steps on an exit cell; the scene loads once
        // per change.
        if (bagSlots != currentMap) {
            currentMap = bagSlots;
            loadScene(currentMap);
        }
        // The hero does not walk while a dialog is open (activeActorIndex != -1).
        if (activeActorIndex == -1) {
            moveHero(keyInput[1]);
        }
        updateCamera();
        for (int i = 1; i < actors.length; i++) {
            if (actors[i].heading != -1 && actors[i].data[1] >= 0 && i != activeActorIndex) {
                updateActorAI(i);
            }
        }
        if (keyInput[0] == 53) {
            if (activeActorIndex == -1 && chapterIndex == -1) {
                byte[] move = pickMove();
                if (move[0] != -1) {
                    activeActorIndex = move[0];
                    // chapterIndex saves the NPC's heading before it turns. Headings of listed
                    // actors are never -1, so chapterIndex != -1 also marks an open dialog.
                    chapterIndex = actors[activeActorIndex].heading;
                    if (actors[activeActorIndex].spriteA == 32 && actors[activeActorIndex].spriteB == 32) {
                        actors[activeActorIndex].heading = (byte) move[1];
                    }
                    moveProgress = 0;
                    // Equals ceil(length / 7) - 1. For example, 20 or 21 characters give 2 and 14
                    // give 1.
                    moveLength = (byte) (shopTexts[actors[activeActorIndex].data[2]].length() / 7);
                    if (shopTexts[actors[activeActorIndex].data[2]].length() % 7 == 0) {
                        moveLength--;
                    }
                }
            } else if (moveProgress + 1 < moveLength) {
                // Each press moves 2 chunks on. With moveLength 2, one press goes 0 -> 2, and the
                // next closes the dialog.
                moveProgress += 2;
            } else {
                if (actors[activeActorIndex].spriteA == 25 && actors[activeActorIndex].spriteB == 33) {
                    actors[activeActorIndex].heading = (byte) chapterIndex;
                }
                if (actors[activeActorIndex].data[4] != 0) {
                    for (int row = 0; row < eventTable.length; row++) {
                        activeTile = (byte) row;
                        actionCode = 5;
                    }
                }
                if (actors[activeActorIndex].data[3] != 0) {
                    // The running total of column 3 selects the wave. 2, 3 and 4 pick the rows
                    // marked -101, -102 and -103, and the last matching row wins.
                    elapsedTime += actors[activeActorIndex].data[3];
                    if (elapsedTime == 2) {
                        freeType1Sprites();
                        spawnWave();
                        for (byte index = 0; index < itemStats.length; index++) {
                            if (itemStats[index][0] == -101) {
                                currentRow = index;
                                // A non-negative heading lets state 6 grant the reward for this
                                // fight. The -103 fight ends through actionCode 6 and does not
                                // need it.
                                actors[keyState].heading = 1;
                                actionCode = 4;
                            }
                        }
                    } else if (elapsedTime == 3) {
                        freeType1Sprites();
                        spawnWave();
                        for (byte index = 0; index < itemStats.length; index++) {
                            if (itemStats[index][0] == -102) {
                                currentRow = index;
                                actors[keyState].heading = 1;
                                actionCode = 4;
                            }
                        }
                    } else if (elapsedTime == 4) {
                        freeType1Sprites();
                        spawnWave();
                        for (byte index = 0; index < itemStats.length; index++) {
                            if (itemStats[index][0] == -103) {
                                currentRow = index;
                                actionCode = 4;
                            }
                        }
                    }
                }
                // All four reset together; the -1 values are what allow a new dialog to open.
                chapterIndex = -1;
                activeActorIndex = -1;
                moveProgress = 0;
                moveLength = 0;
            }
        } else if (keyInput[0] == 22 && activeActorIndex == -1 && chapterIndex == -1) {
            actionCode = 3;
        }
    }

    public void updateCamera() {
        cameraX = actors[0].tileX - 12;
        cameraY2 = actors[0].tileY - 6;
    }

    public int moveActorByKey(int actor, int key) {
        switch (key) {
            case 49:
                // Fixed heading pairs per key: 0/1 left (49), 4/5 up (51), 2/3 down (55), 6/7
                // right (57). If the actor is not facing that way, it only turns and returns 1
                // without moving. Otherwise the frame toggles and the step is tried.
                if (actors[actor].heading == 0) {
                    actors[actor].heading = 1;
                } else if (actors[actor].heading != 1) {
                    actors[actor].heading = 0;
                    return 1;
                } else {
                    actors[actor].heading = 0;
                }
                // canMoveTo returns true when blocked, so the step runs only on false.
                if (!canMoveTo(actor, actors[actor].tileX - 1, actors[actor].tileY)) {
                    actors[actor].move(-1, 0);
                }
                break;
            case 51:
                if (actors[actor].heading == 4) {
                    actors[actor].heading = 5;
                } else if (actors[actor].heading != 5) {
                    actors[actor].heading = 4;
                    return 1;
                } else {
                    actors[actor].heading = 4;
                }
                if (!canMoveTo(actor, actors[actor].tileX, actors[actor].tileY - 1)) {
                    actors[actor].move(0, -1);
                }
                break;
            case 55:
                if (actors[actor].heading == 2) {
                    actors[actor].heading = 3;
                } else if (actors[actor].heading != 3) {
                    actors[actor].heading = 2;
                    return 1;
                } else {
                    actors[actor].heading = 2;
                }
                if (!canMoveTo(actor, actors[actor].tileX, actors[actor].tileY + 1)) {
                    actors[actor].move(0, 1);
                }
                break;
            case 57:
                if (actors[actor].heading == 6) {
                    actors[actor].heading = 7;
                } else if (actors[actor].heading != 7) {
                    actors[actor].heading = 6;
                    return 1;
                } else {
                    actors[actor].heading = 6;
                }
                if (!canMoveTo(actor, actors[actor].tileX + 1, actors[actor].tileY)) {
                    actors[actor].move(1, 0);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    public void updateActorAI(int actor) {
        int none = -1;
        int keyCode = -100;
        int altCode = -100;
        int marker = -1;
        // The actor keeps its direction and tries a step every other tick. After a reset the timer
        // is 1, so steps fall at 2, 4, 6, 8 and 10.
        if (actors[actor].moveTimer % 2 == 0 && actors[actor].moveTimer <= 10) {
            if (actors[actor].heading != 4 && actors[actor].heading != 5) {
                if (actors[actor].heading != 2 && actors[actor].heading != 3) {
                    if (actors[actor].heading != 0 && actors[actor].heading != 1) {
                        if (actors[actor].heading == 6 || actors[actor].heading == 7) {
                            keyCode = 57;
                        }
                    } else {
                        keyCode = 49;
                    }
                } else {
                    keyCode = 55;
                }
            } else {
                keyCode = 51;
            }
            // A turn-only result means the actor faced some other way, so the timer is forced to
            // 10 and a new direction is chosen below in the same call.
            if (moveActorByKey(actor, keyCode) != 0) {
                actors[actor].moveTimer = 10;
            }
        }
        if (actors[actor].moveTimer >= 10) {
            // pick a random direction different from the current one
            int previous = keyCode;
            while (keyCode == previous) {
                int roll = (random.nextInt() >>> 1) % 4;
                if (roll == 0) {
                    keyCode = 51;
                } else if (roll == 1) {
                    keyCode = 55;
                } else if (roll == 2) {
                    keyCode = 49;
                } else {
                    keyCode = 57;
                }
            }
            moveActorByKey(actor, keyCode);
            actors[actor].moveTimer = 0;
        }
        actors[actor].moveTimer++;
    }

    public void moveHero(int direction) {
        int[] state = new int[3];
        state[0] = actors[0].heading;
        state[1] = actors[0].tileX;
        state[2] = actors[0].tileY;
        // Each direction accepts a Canvas game action (UP 1, DOWN 6, LEFT 2, RIGHT 5) or a numeric
        // key code (KEY_NUM3, 7, 1, 9).
        if (direction == 51 || direction == 1) {
            // Headings form groups of stageNumber frames: left [0, s), down [s, 2s), up [2s, 3s),
            // right [3s, 4s). The group's first frame is standing. Within the group the frame
            // advances and wraps to start + 1. With s = 3, up goes 7 -> 8 -> 7. From another group
            // the hero only turns to 2s and does not move.
            for (int slot = stageNumber * 2; slot < stageNumber * 3; slot++) {
                if (state[0] == slot) {
                    state[0]++;
                    if (state[0] == stageNumber * 3) {
                        state[0] = stageNumber * 2 + 1;
                    }
                    state[2]--;
                    break;
                }
                if (slot == stageNumber * 3 - 1) {
                    state[0] = stageNumber * 2;
                }
            }
        } else if (direction == 55 || direction == 6) {
            for (int slot = stageNumber; slot < stageNumber * 2; slot++) {
                if (state[0] == slot) {
                    state[0]++;
                    if (state[0] == stageNumber * 2) {
                        state[0] = stageNumber + 1;
                    }
                    state[2]++;
                    break;
                }
                if (slot == stageNumber * 2 - 1) {
                    state[0] = stageNumber;
                }
            }
        } else if (direction == 49 || direction == 2) {
            for (int slot = 0; slot < stageNumber; slot++) {
                if (state[0] == slot) {
                    state[0]++;
                    if (state[0] == stageNumber) {
                        state[0] = 1;
                    }
                    state[1]--;
                    break;
                }
                if (slot == stageNumber - 1) {
                    state[0] = 0;
                }
            }
        } else if (direction == 57 || direction == 5) {
            for (int slot = stageNumber * 3; slot < stageNumber * 4; slot++) {
                if (state[0] == slot) {
                    state[0]++;
                    if (state[0] == stageNumber * 4) {
                        state[0] = stageNumber * 3 + 1;
                    }
                    state[1]++;
                    break;
                }
                if (slot == stageNumber * 4 - 1) {
                    state[0] = stageNumber * 3;
                }
            }
        } else if (direction == 0) {
            if (state[0] < stageNumber) {
                state[0] = 0;
            } else if (state[0] < stageNumber * 2) {
                state[0] = stageNumber;
            } else if (state[0] < stageNumber * 3) {
                state[0] = stageNumber * 2;
            } else if (state[0] < stageNumber * 4) {
                state[0] = stageNumber * 3;
            }
        }
        // The heading changes even when the step is blocked.
        actors[0].heading = (byte) state[0];
        if (!canMoveTo(0, state[1], state[2])) {
            actors[0].setTile(state[1], state[2]);
        }
    }

    public void paint(Graphics graphics) {
        // Clears to black before any scene so unpainted areas never keep old frames.
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (isActive) {
            switch (currentScene) {
                case 1:
                    paintTransition(graphics);
                    break;
                case 2:
                    paintScreen(graphics);
                    break;
                case 3:
                    paintMenu(graphics);
                    break;
                case 4:
                    drawState(graphics);
                    break;
                case 5:
                    paintShop(graphics);
                    break;
                case 6:
                    drawVictory(graphics);
                    break;
                case 7:
                    paintWorld(graphics);
                    break;
                default:
                    break;
            }
        } else {
            drawPaused(graphics);
        }
    }

    public static void drawOutlinedText(Graphics graphics, String text, int fillColor, int outlineColor, int x, int y,
            int anchor) {
        // The four offset copies form the outline; the fill is drawn last so it stays on top.
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, anchor);
    }

    public int findActorAt(int excluded, int x, int y) {
        for (int i = 0; i < actors.length; i++) {
            // Cleared actors (heading -1) are skipped, and the lowest matching index wins.
            if (excluded != i && actors[i].heading != -1
                    && isOverlapping(x, y, actors[i].tileX, actors[i].tileY)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true when the given position is blocked. Touching an enemy or a
     * map exit also records the encounter or the pending map change.
     */
    public boolean canMoveTo(int actorIndex, int x, int y) {
        byte[] tileValues = new byte[4];
        byte[] tileCoords = new byte[4];
        // An actor spans x..x+1 in half-cell units, so it covers one or two grid cells per axis. x
        // = 4 gives cells 2 and 2, and x = 5 gives cells 2 and 3.
        tileCoords[0] = (byte) (x / 2);
        tileCoords[1] = (byte) (y / 2);
        tileCoords[2] = (byte) ((x + 2 - 1) / 2);
        tileCoords[3] = (byte) ((y + 2 - 1) / 2);
        // Checked before any mapGrid access. Negative coordinates are tested directly because x /
        // 2 truncates -1 to 0.
        if (x < 0 || y < 0 || tileCoords[2] >= mapGrid[0].length || tileCoords[3] >= mapGrid.length) {
            return true;
        }
        // Actors are checked before exits, so one standing on an exit cell blocks without a map
        // change.
        int hitIndex = findActorAt(actorIndex, x, y);
        if (hitIndex != -1) {
            // Contact either way between the hero and an enemy (data[0] == 2) starts a battle with
            // that enemy.
            if (actorIndex == 0) {
                if (actors[hitIndex].data[0] == 2) {
                    keyState = hitIndex;
                    currentRow = actors[hitIndex].data[2];
                    actionCode = 4;
                }
            } else if (actorIndex > 0 && actors[actorIndex].data[0] == 2 && hitIndex == 0) {
                keyState = actorIndex;
                currentRow = actors[actorIndex].data[2];
                actionCode = 4;
            }
            return true;
        }
        for (int i = 0; i < mapCollision.length; i++) {
            if (mapCollision[i][0] == currentMap) {
                // Columns 5..10 hold three exit cells as x, y pairs for the map in column 0. Any
                // of the four covered cells matching counts.
                for (int offset = 5; offset < 10; offset += 2) {
                    if ((tileCoords[0] == mapCollision[i][offset]
                            && tileCoords[1] == mapCollision[i][offset + 1])
                            || (tileCoords[0] == mapCollision[i][offset]
                                    && tileCoords[3] == mapCollision[i][offset + 1])
                            || (tileCoords[2] == mapCollision[i][offset]
                                    && tileCoords[1] == mapCollision[i][offset + 1])
                            || (tileCoords[2] == mapCollision[i][offset]
                                    && tileCoords[3] == mapCollision[i][offset + 1])) {
                        // Only the hero records the destination; other actors are just blocked.
                        if (actorIndex == 0) {
                            bagSlots = mapCollision[i][1];
                            bonusA = mapCollision[i][2];
                            bonusB = mapCollision[i][3];
                            bonusC = mapCollision[i][4];
                        }
                        return true;
                    }
                }
            }
        }
        tileValues[0] = mapGrid[tileCoords[1]][tileCoords[0]];
        tileValues[1] = mapGrid[tileCoords[1]][tileCoords[2]];
        tileValues[2] = mapGrid[tileCoords[3]][tileCoords[0]];
        tileValues[3] = mapGrid[tileCoords[3]][tileCoords[2]];
        for (int i = 0; i < tileValues.length; i++) {
            for (int j = 0; j < blockedTiles.length; j++) {
                // Negative tile values block the same as their positive counterparts.
                if (Math.abs(tileValues[i]) == blockedTiles[j]) {
                    return true;
                }
            }
        }
        return false;
    }
}
