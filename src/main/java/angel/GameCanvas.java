/*
 * Runs a small tile-based role-playing game on a MIDP Canvas. A game thread loops forever: it
 * latches the keys into keyBuffer, advances the scene that actionCode selects, repaints, and then
 * waits 67 ms. paint dispatches on the same currentScene value. The scenes are the splash, the
 * title screen, the pause menu, battle, the shop, the victory screen and the isometric world. A
 * scene change goes through setScene, except that a negative actionCode returns to a scene without
 * running its setup. loadMap reads the grid, exits, blocked codes and spawn script, which
 * canMoveTo, spawnFixed and spawnWave then use. The static tables describe enemies, monsters,
 * items and shops, and playerStats and itemSlots hold the progress that battles, the shop and the
 * menu change and that saveGame and loadGame copy to and from one record.
 */
package angel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Main game canvas: holds the game tables, images and state and runs the game thread.
public class GameCanvas extends Canvas
  implements Runnable, CommandListener
{


	/**
	 * Shared by pickRandomSpawn, updateActorAI and the flee roll in updateBattle. Each caller
	 * shifts nextInt() right by one unsigned bit before taking the modulo, so the value is
	 * non-negative and every remainder falls in 0 to n - 1.
	 */
	private Random random = new Random();

	private static final int MENU_STATE_EXTRA = 21;
	private static final int MENU_STATE_ITEMS  = 22;

	private static final int MENU_STATE_SYSTEM = 20;

	/**
	 * Intro lines scrolled by title state 11. updateScreen decides when the scroll ends from this
	 * array's length (26 entries), and paintScreen draws entry i at introScroll + 16 * i.
	 */
	String[] dialogTexts = new String[] { "\u8840\u96e8\u6492\u4e16\uff0c\u52ab\u96be", "\u5c06\u6210\uff0c\u5343\u5e74\u52ab\u96be", "\u5373\u5c06\u964d\u4e34\u5927\u9646\uff0c",
		"\u8c01\u662f\u6bc1\u706d\u5927\u9646\u7684", "\u9b54\u738b\uff1f\u8c01\u53c8\u5c06\u662f", "\u62ef\u6551\u5927\u9646\u7684\u6551\u4e16", "\u4e3b\uff1f\u4e00\u4e2a\u52c7\u6562\u7684",
		"\u5c11\u5e74\uff0c\u5728\u5371\u6025\u5173", "\u5934\u4ed6\u4f1a\u805a\u96c6\u6240\u6709", "\u7684\u80fd\u91cf\u5e76\u5c06\u5176\u91ca", "\u653e\u3002\u5f53\u90aa\u6076\u7684\u9996",
		"\u9886\u5f97\u77e5\u4e9a\u6770\u62e5\u6709", "\u8fd9\u80a1\u795e\u5947\u7684\u529b\u91cf", "\u65f6\u4fbf\u5411\u4ed6\u7684\u5973\u53cb", "\u4f38\u51fa\u4e86\u90aa\u6076\u4e4b\u624b",
		"\u7ed1\u67b6\u4ed6\u9752\u6885\u7af9\u9a6c", "\u7684\u5973\u53cb\u6765\u8981\u631f\u4ed6,", "\u5c06\u548c\u5e73\u3001\u7f8e\u597d\u7684",
		"\u5927\u9646\u6bc1\u706d\u3002\u83b1\u96c5", "\u7684\u5931\u8e2a\u8ba9\u4ed6\u7684\u751f", "\u6d3b\u53d8\u5f97\u53ea\u6709\u6000\u5ff5", "\u548c\u5185\u759a\u3002\u8eab\u6000\u7edd",
		"\u6280\u7684\u4e9a\u6770\u7ec8\u4e8e\u8e0f", "\u4e0a\u4e86\u62ef\u6551\u5927\u9646\u3001", "\u4e0e\u90aa\u6076\u9996\u9886\u6297\u8861", "\u7684\u9053\u8def\u3002" };
	/**
	 * Indices 0 to 2 form the left column of the pause menu. Indices 5 to 9 are the title-screen
	 * choices, picked as cursorIndex + 5, so title cursor 1 shows entry 6. That is the entry
	 * paintScreen colours by whether a save store exists.
	 */
	private static final String[] menuLabels = { "\u72b6\u6001", "\u7269\u54c1", "\u7cfb\u7edf", "\u653b\u51fb", "\u9003\u8dd1", "\u5f00\u59cb", "\u8fdb\u5ea6", "\u5173\u4e8e",
		"\u5e2e\u52a9", "\u9000\u51fa" };
	/**
	 * Labels for the four battle commands, indexed by the battle cursor in drawMenuBar. The order
	 * follows updateBattle state 1: 0 attacks, 1 spends the cost in playerStats[14], 2 opens the
	 * bag and 3 tries to flee.
	 */
	private static final String[] battleOptions = { "\u96f7\u51fb", "\u8fde\u7eed\u96f7\u51fb", "\u7269\u54c1", "\u9003\u8dd1" };
	/**
	 * Dialog and header texts. An NPC's data[2] picks the text that drawDialog pages through in
	 * 7-character chunks, and shopTable column 2 picks the header of shop page 0. A text's length
	 * alone sets how many presses its dialog takes.
	 */
	private static final String[] shopTexts = {
		
		"\u5546\u4eba\uff1a\u624d\u534e\u51a0\u7fa4\uff0c\u8eab\u6000\u7edd\u6280\uff0c\u54c1\u6027\u51fa\u4f17\uff0c\u4f60\u50cf\u4e00\u9897\u660e\u4eae\u7684\u5b9d\u73e0\uff0c\u65e0\u8bba\u5728\u4ec0\u4e48\u5730\u65b9\uff0c\u4eba\u4eec\u90fd\u80fd\u770b\u5230\u4f60\u71a0\u71a0\u7684\u5149\u8f89\u3002\u9700\u8981\u4ec0\u4e48\uff0c\u6211\u8fd9\u5f88\u4fbf\u5b9c\uff0c\u8fdb\u6765\u770b\u770b\u5427\uff01",
		"\u4ed9\u5974\uff1a\u4f60\u9752\u6885\u7af9\u9a6c\u7684\u5973\u53cb\u83b1\u96c5\u771f\u7684\u662f\u4e00\u4e2a\u5584\u826f\uff0c\u5929\u771f\u65e0\u90aa\u7684\u5b69\u5b50\uff0c\u600e\u4e48\u4f1a\u88ab\u4eba\u7ed1\u67b6\u4e86\u5462\uff1f\u4e9a\u6770\uff1a\u4ed6\u4eec\u662f\u51b2\u7740\u6211\u6765\u7684\u3002", "\u5361\u8bfa\u742a:\u4e0d\u77e5\u6b7b\u6d3b\u7684\u5e74\u9752\u4eba\uff0c\u7adf\u7136\u6562\u5230\u8fd9\u513f\u6765\u3002\u60f3\u53bb\u6551\u4f60\u7684\u5973\u53cb\u5417\uff1f\u90a3\u8981\u5148\u6253\u8d25\u6211\uff01\u4e9a\u6770\uff1a\u597d\u6211\u5c31\u5148\u62ff\u4f60\u5f00\u5200\u4e86\uff01",
		"\u5546\u5e97",
		"\u5e0c\u5c14\uff1a\u8fd8\u7b97\u4f60\u6709\u70b9\u672c\u4e8b\uff0c\u4f46\u662f\u4f60\u7684\u8fd0\u6c14\u4e0d\u597d\uff0c\u9047\u5230\u4e86\u6211\uff0c\u660e\u5e74\u7684\u4eca\u5929\u5c31\u662f\u4f60\u7684\u5fcc\u65e5\uff01\u4e9a\u6770\uff1a\u597d\u72c2\u7684\u53e3\u6c14\uff0c\u53eb\u4f60\u5c1d\u5c1d\u6211\u7684\u5389\u5bb3\uff01",
		"\u5546\u4eba\uff1a\u5f88\u9ad8\u5174\u5728\u8fd9\u89c1\u5230\u4f60\uff0c\u770b\u770b\u6211\u7684\u5b9d\u8d1d\u5427\uff01",
		"\u7231\u5fb7\u534e\uff1a\u5b69\u5b50\uff0c\u5176\u5b9e\u4ed6\u4eec\u7ed1\u67b6\u4f60\u5973\u53cb\u7684\u771f\u6b63\u76ee\u7684\u662f\u8981\u5c06\u548c\u5e73\uff0c\u7f8e\u597d\u7684\u5927\u9646\u6bc1\u706d\u3002\u52c7\u6562\u7684\u5c11\u5e74\uff0c\u4f60\u662f\u73b0\u5728\u552f\u4e00\u80fd\u591f\u62ef\u6551\u5927\u9646\u7684\u6551\u4e16\u4e3b\uff0c\u6211\u4eec\u652f\u6301\u4f60\u3002\u51fa\u53d1\u4e4b\u524d\u4e00\u5b9a\u8981\u53bb\u5546\u5e97\u8865\u7ed9\u4e00\u756a\u3002\u4e9a\u6770\uff1a\u8fd9\u6211\u4e5f\u77e5\u9053\uff0c\u6211\u4e00\u5b9a\u8981\u6551\u51fa\u83b1\u96c5\uff0c\u4e5f\u90aa\u6076\u7684\u654c\u4eba\u6597\u4e89\u5230\u5e95\u7684\u3002",
		"\u5c45\u6c11:\u542c\u8bf4\u6211\u4eec\u57ce\u9547\u6709\u4e00\u4f4d\u5c11\u5e74\uff0c\u5728\u5371\u6025\u5173\u5934\u80fd\u805a\u96c6\u6240\u6709\u7684\u80fd\u91cf\u5e76\u5c06\u5176\u91ca\u653e\u3002\u4e9a\u6770\uff1a\u4f60\u8bf4\u7684\u662f\u6211\u5417?",
		"\u65af\u5361\u96f7\uff1a\u6709\u4e00\u4e2a\u611a\u8822\u7684\u6311\u6218\u8005\uff0c\u4f60\u4f1a\u6b7b\u7684\u5f88\u60e8\u7684\u3002\u4e9a\u6770\uff1a\u65e0\u8bba\u5982\u4f55\u6211\u90fd\u8981\u6551\u51fa\u6211\u7684\u5973\u53cb\u3002",
		"\u4ed9\u5974\uff1a\u4f60\u9752\u6885\u7af9\u9a6c\u7684\u5973\u53cb\u83b1\u96c5\u771f\u7684\u662f\u4e00\u4e2a\u5584\u826f\uff0c\u5929\u771f\u65e0\u90aa\u7684\u5b69\u5b50\uff0c\u600e\u4e48\u4f1a\u88ab\u4eba\u7ed1\u67b6\u4e86\u5462\uff1f\u4e9a\u6770\uff1a\u4ed6\u4eec\u662f\u51b2\u7740\u6211\u6765\u7684\u3002",
		"\u683c\u96f7\u65af\uff1a\u624d\u534e\u51a0\u7fa4\uff0c\u8eab\u6000\u7edd\u6280\uff0c\u54c1\u6027\u51fa\u4f17\uff0c\u4f60\u50cf\u4e00\u9897\u660e\u4eae\u7684\u5b9d\u73e0\uff0c\u65e0\u8bba\u5728\u4ec0\u4e48\u5730\u65b9\uff0c\u4eba\u4eec\u90fd\u80fd\u770b\u5230\u4f60\u71a0\u71a0\u7684\u5149\u8f89\u3002",
		"\u739b\u5229\u5b89\uff1a\u542c\u8bf4\u5728\u57ce\u9547\u7684\u5357\u9762\u6709\u4e00\u4e2a\u51fa\u53e3\uff0c\u901a\u8fc7\u5c42\u5c42\u8ff7\u5bab\uff0c\u6700\u7ec8\u5c31\u80fd\u627e\u5230\u6bc1\u706d\u5927\u9646\u7684\u9b54\u738b\uff0c\u6551\u51fa\u4f60\u7684\u5973\u53cb\u83b1\u96c5\u3002", };
	/**
	 * Item labels, looked up through itemTable column 3 rather than by item id. With 17 entries,
	 * every column-3 value must stay within 0 to 16.
	 */
	private static final String[] itemNames = { "\u77ed\u6756", "\u8f7b\u578b\u7532", "\u751f\u547d\u6062\u590d\u5c0f", "\u9b54\u6cd5\u6062\u590d\u5c0f", "\u751f\u547d\u6062\u590d\u5927",
		"\u9b54\u6cd5\u6062\u590d\u5927", "\u6743\u6756", "\u91cd\u578b\u7532", "\u957f\u68cd", "\u6b66\u58eb\u7532", "\u7d2b\u6749\u4e4b\u6756", "\u94f6\u94e0\u7532", "\u9b54\u6cd5\u6756",
		"\u91d1\u94e0\u7532", "\u8d35\u65cf\u6cd5\u6756", "\u8d35\u65cf\u6cd5\u8863", "\u5723\u6d01\u6cc9\u6c34" };
	/**
	 * Wave spawns read by spawnWave. Each row starts with an id matched against the map's
	 * scriptData, then the number of 9-byte entries. Entry k starts at 2 + 9k and holds the
	 * minimum storyStep, then the cell column and row at offsets 2 and 3, which are doubled to
	 * half tiles. Offset 4 goes to setSprite and offsets 5 to 8 go to setBehavior. Ids of 100 and
	 * above get a 25 by 35 sprite instead of 32 by 32. Bytes after the counted entries are not
	 * read.
	 */
	private static final byte[][] enemyTable = {
		
		{ 1, 1, 1, 0, 2, 3, 2, 4, 0, 0, 1 },
		{ 2, 1, 1, 0, 9, 10, 3, 1, 6, 0, 0 },
		{ 3, 2, 1, 0, 10, 18, 0, 2, 9, 0, 0, 3, 0, 10, 18, 0, 2, 13, 0, 0 },
		{ 101, 2, 1, 0, 7, 19, 0, -7, 2, 1, 0, 2, -1, -1, -1, -1, -1, -1, -1, -1 },
		{ 102, 2, 2, 0, 20, 9, 0, -8, 4, 1, 0, 3, -1, -1, -1, -1, -1, -1, -1, -1 },
		{ 103, 2, 3, 0, 2, 8, 0, -9, 8, 1, 0, 4, -1, -1, -1, -1, -1, -1, -1, -1 },
		{ 104, 3, 1, 0, 5, 19, 0, -10, 9, 0, 0, 3, 0, 5, 19, 0, -10, 12, 1, 0, 4, -1, -1, -1, -1, -1, -1, -1, -1 },
		{ 105, 3, 1, 0, 6, 19, 0, -10, 9, 0, 0, 3, 0, 6, 19, 0, -10, 12, 1, 0, 4, -1, -1, -1, -1, -1, -1, -1, -1 },
		{ 106, 3, 1, 0, 7, 19, 0, -10, 9, 0, 0, 3, 0, 7, 19, 0, -10, 12, 1, 0, 4, -1, -1, -1, -1, -1, -1, -1, -1 }, };
	/**
	 * Battle backdrops, picked by the battleGround byte at the end of each map file. Each is 5
	 * rows of 6 cell codes that drawMap lays out isometrically: 1 to 60 draw mapImages[code - 1]
	 * and codes above 60 draw backgroundTileImages[code - 61]. For example, the corner value 64
	 * draws backgroundTileImages[3].
	 */
	private static final byte[][][] battleGrounds = {
		{ { 64, 3, 3, 3, 3, 65 }, { 3, 4, 4, 4, 4, 3 }, { 3, 4, 3, 3, 4, 3 }, { 3, 4, 4, 4, 4, 3 }, { 64, 3, 3, 3, 3, 65 } },
		{ { 5, 6, 5, 5, 5, 67 }, { 4, 5, 4, 4, 4, 4 }, { 4, 5, 4, 5, 5, 4 }, { 4, 4, 4, 6, 5, 4 }, { 67, 5, 5, 5, 5, 6 } },
		{ { 14, 14, 14, 14, 14, 72 }, { 14, 15, 15, 15, 15, 14 }, { 14, 15, 14, 14, 15, 14 }, { 14, 15, 15, 15, 15, 14 },
			{ 72, 14, 14, 14, 14, 14 } }
	};
	/**
	 * Holds the same seventeen values as the single shopTable row.
	 */
	private static final byte[][] initialOrder = {
		{ 1, 0, 3, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 },
		};
	/**
	 * Battle monsters, one per row. [0] is the negative id matched against scriptData and [1] the
	 * portrait frame for drawPortraits. [3] to [5] give a fixed spawn cell and value, and -1 in
	 * [3] asks pickRandomSpawn instead. [6] is maximum HP, [7] attack set against the player's
	 * defence and [8] defence set against the player's attack. [9] is experience, [10] gold, and
	 * [12] the actorFrames row and behaviour value. Ids at or below -100 cannot be fled from, and
	 * beating -103 opens the victory scene.
	 */
	private static final short[][] monsterTable = {
		{ -1, 1, 0, -1, -1, -1, 20, 20, 12, 10, 10, 0, 3 },
		{ -2, 2, 0, -1, -1, -1, 25, 25, 16, 25, 30, 0, 6 },
		{ -3, 3, 0, -1, -1, -1, 35, 30, 20, 40, 50, 0, 5 },
		{ -101, 4, 0, -1, -1, -1, 50, 30, 30, 100, 100, 0, 7 },
		{ -102, 5, 0, -1, -1, -1, 60, 40, 35, 150, 150, 0, 8 },
		{ -103, 6, 0, -1, -1, -1, 80, 60, 45, 200, 200, 0, 9 },
		};
	/**
	 * Items, one per row. [0] is the id stored in itemSlots or playerStats[9]/[10] and [1] the
	 * effect type: 1 equips into [9], 2 into [10], 3 restores playerStats[1], 4 restores
	 * playerStats[3], and 0 does nothing. [2] is the bonus or amount, [3] the itemNames index and
	 * [4] the price in tens. Rows are found by id, not position: row 0 holds id 12 and id 0 sits
	 * in row 1. For example, id 2 costs 20 gold, sells for 10 and restores 20.
	 */
	private static final byte[][] itemTable = {
		{ 12, 1, 14, 12, 20 },
		{ 0, 0, 0, 0, 0 },
		{ 1, 2, 2, 1, 3 },
		{ 2, 3, 20, 2, 2 },
		{ 3, 4, 15, 3, 3 },
		{ 4, 3, 50, 4, 6 },
		{ 5, 4, 50, 5, 5 },
		{ 6, 1, 8, 6, 8 },
		{ 7, 2, 4, 7, 7 },
		{ 8, 1, 10, 8, 10 },
		{ 9, 2, 6, 9, 12 },
		{ 10, 1, 30, 10, 90 },
		{ 11, 2, 8, 11, 22 },
		{ 13, 2, 10, 13, 32 },
		{ 14, 1, 18, 14, 50 },
		{ 15, 2, 15, 15, 66 },
		{ 16, 0, 0, 16, 0 },
		{ 17, 1, 5, 0, 4 }, };
	/**
	 * Count of visible world cells that drawWorld collected this frame into visibleRows and
	 * visibleCols. It is reset before every collection pass.
	 */
	private int frameCounter = 0;
	int tempBottom = 0;




	private static final int DIR_UP = 1;

	private static final int ROW_LIMIT_A = 6;

	private static final int ROW_LIMIT_B = 2;

	private static final int ROW_LIMIT_C = 5;

	private static final int TILE_SIZE_A = 15;

	private static final int TILE_SIZE_B = 5;

	private static final int VIEW_WIDTH  = 16;

	private static final int VIEW_HEIGHT = 8;

	private static final int PANEL_WIDTH = 25;

	private static final int PANEL_HEIGHT = 33;

	private static final int ICON_SIZE = 32;

	private static final int ICON_SPACING = 32;

	private static final int BAR_WIDTH = 25;

	private static final int BAR_HEIGHT = 35;

	private static final int FONT_LINE_HEIGHT = 12;

	private static final int CURSOR_STEP = 6;

	private static final int MAX_ITEM_SLOTS = 8;

	private static final int DIALOG_LINES = 4;

	private static final int DIALOG_PAGE_GAP = 2;

	private static final int MAX_PARTY_SIZE = 9;

	private static final int SHOP_ROWS = 32;

	private static final int SHOP_COLUMNS = 15;

	private static final int STAT_ONE = 1;
	private static final int STAT_TWO = 2;
	private static final int STAT_THREE = 3;

	private static final int BORDER_SIZE = 4;

	private static final int STAT_FIVE = 5;
	private static final int STAT_SIX = 6;
	private static final int STAT_SEVEN = 7;

	private static final int FACING_INVALID = 0;

	private static final int FACING_A = 1;
	private static final int FACING_B = 2;
	private static final int FACING_C = 3;
	private static final int FACING_D = 4;
	private static final int FACING_E = 5;
	private static final int FACING_F = 6;
	private static final int FACING_G = 7;
	private static final int FACING_H = 8;
	private static final int FACING_I = 9;
	private static final int FACING_J = 10;
	private static final int FACING_K = 11;
	private static final int CAP_B = 12;
	private static final int FACING_L = 13;
	private static final int FACING_M = 14;

	private static final int PHASE_ONE = 1;
	private static final int PHASE_TWO = 2;
	private static final int PHASE_THREE = 3;
	private static final int PHASE_FOUR = 4;
	private static final int PHASE_ZERO = 0;

	private static final int LAYER_ONE = 1;
	private static final int LAYER_TWO = 2;
	private static final int LAYER_THREE = 3;
	private static final int LAYER_FOUR = 4;
	private static final int LAYER_FIVE = 5;
	private static final int LAYER_SIX = 6;
	private static final int LAYER_SEVEN = 7;
	private static final int LAYER_EIGHT = 8;
	private static final int LAYER_NINE = 9;
	private static final int LAYER_TEN = 10;
	private static final int LAYER_ELEVEN = 11;
	private static final int LAYER_TWELVE = 12;
	private static final int LAYER_ZERO = 0;

	private static final int EVENT_TWO = 2;
	private static final int EVENT_THREE = 3;
	private static final int EVENT_FOUR = 4;
	private static final int EVENT_FIVE = 5;
	private static final int EVENT_SIX = 6;
	private static final int EVENT_ONE = EVENT_TWO - 1;

	private static final int TEXT_MODE_ONE = 1;
	private static final int TEXT_MODE_TWO = 2;
	private static final int TEXT_MODE_THREE = 3;
	private static final int TEXT_MODE_FOUR = 4;
	private static final int TEXT_MODE_FIVE = 5;
	private static final int TEXT_MODE_SIX = 6;

	private static final int SAVE_SLOT_ONE = 1;
	private static final int SAVE_SLOT_TWO = 2;

	/**
	 * False while hideNotify has paused the game; paint then shows drawPaused, and runScene only
	 * waits for key 22.
	 */
	private boolean isActive = true;

	/**
	 * The run loop keeps going only while this field refers to the thread running it. Being
	 * volatile, a change made from another thread is seen at the next loop test.
	 */
	public volatile Thread gameThread;
	private static final int ACTION_ATTACK = 1;
	private static final int ACTION_DEFEND = 2;
	private static final int ACTION_ITEM = 3;
	private static final int ACTION_MAGIC = 4;
	private static final int ACTION_FLEE  = 5;
	private static final int ACTION_TALK  = 6;
	private static final int ACTION_T     = 7;
	private static final int ACTION_R     = 8;
	private static final int ACTION_S     = 9;
	private static final int ACTION_O     = 10;
	private static final int ITEM_KIND_Q = 11;
	private RecordStore recordStore;

	/**
	 * The two ground-strip images drawn by drawWorld along the map edges. The loaders fill them in
	 * either order (pw0 then pw1, or swapped), so slot 0 does not always hold the same file.
	 */
	private Image[] groundTiles = new Image[2];

	/**
	 * 9 + 2 gives 11 rows of 12 frames.
	 * Rows hold different frame counts. Row 0 fills all 12, rows 1, 2, 3, 5 and 6 fill 8, and rows
	 * 7, 8 and 9 fill 2; the remaining entries of each row stay null.
	 */
	private Image[][] actorFrames = new Image[9 + 2][12];
	/**
	 * Flat tile images. drawWorld maps a cell code to an index here (code - 1, code - 31, |code| +
	 * 7 or |code| - 31). Each scene loader fills only the indices its maps use, and releaseImages
	 * clears them all.
	 */
	private Image[] mapImages = new Image[17];
	/**
	 * Tall tile images for cell codes 61 to 75, at index code - 61. drawMap and paintWorld lift
	 * them by their height minus 15 so their base sits on the cell.
	 */
	private Image[] backgroundTileImages = new Image[15];
	private Image[] portraitImages = new Image[18];
	/**
	 * Images drawn for negative cell codes: index |code| - 61 in the 61 to 80 range and |code| -
	 * 81 in the 81 to 100 range.
	 */
	private Image[] altBorderImages = new Image[18];
	/**
	 * bombImage and bombImageAlt serve cell codes 101 and -101. frameImage is the splash,
	 * arrowImage sits at the left of the battle command bar, cursorImage appears on the third
	 * attack step and backgroundImage is the title picture.
	 */
	private Image bombImage, bombImageAlt, frameImage, arrowImage, cursorImage, panelImage, backgroundImage;
	/**
	 * Three images for the attack and magic animation, indexed by comboStep - 1 in drawCharacter
	 * and loaded by loadImages(4) as pactor0 to pactor2.
	 */
	private Image[] actorImages = new Image[3];
	/**
	 * Camera position in half-tile units, recomputed from the hero by updateCamera on each world
	 * tick. It is static, so every instance of the canvas shares it.
	 */
	public static int cameraX, cameraY;
	private int tickCount;
	/**
	 * The screen size is set once in the constructor and sizes all fills, frames and clips.
	 */
	private int screenWidth, screenHeight, heroY;

	/**
	 * Vertical offset of the intro text. It starts at 190, falls by 7 on each tick of title state
	 * 11, and is set back to 193 when that state is left.
	 */
	private int introScroll =190;

	/**
	 * Story progress. A new game starts it at 1 and each NPC dialog adds its data[3]. Reaching 2,
	 * 3 or 4 starts a boss battle, and enemyTable entries appear only once it reaches their
	 * threshold.
	 */
	private int storyStep;
	/**
	 * Two entries, zero until written.
	 * [0] is the item slot picked on page 2 and [1] its itemTable row; -1 means none.
	 */
	private byte[] pickedItem = new byte[2];
	/**
	 * Cleared just before quitting, so the run loop stops calling repaint.
	 */
	private boolean painting = true;
	/**
	 * Blink counter shared by drawDialog and the title info pages; each draws its arrow only while
	 * the counter is 0.
	 */
	private int arrowBlink;
	/**
	 * currentScene is the scene being run and painted, actionCode the scene asked for, and
	 * previousScene the one left at the last change. runScene reconciles them once per tick.
	 */
	private int currentScene;
	private int actionCode;
	private int previousScene;


	/**
	 * Splash phase, 1 or 2; updateTransition copies nextPhase into it.
	 */
	private int currentPhase;

	/**
	 * Exit rows from the map file: [0] the source map, [1] the target map, [2] to [4] the hero's
	 * new cell and value (copied to bonusA to bonusC), and three exit cells as column and row
	 * pairs at offsets 5, 7 and 9.
	 */
	private byte[][] exitTable;
	/**
	 * Only the length is read: it sets how many ground images drawWorld puts in its first strip.
	 */
	private byte[] leftTiles;

	/**
	 * Only the length is read, as the ground-image count of drawWorld's second strip.
	 */
	private byte[] bottomTiles;

	/**
	 * Cell codes indexed [row][col]. One cell spans two half-tile units, so an actor at tileX lies
	 * in column tileX / 2.
	 */
	private byte[][] mapGrid;


	/**
	 * Codes that stop movement, compared by magnitude in canMoveTo.
	 */
	private byte[] blockedTiles;

	/**
	 * Ids listed by the map; spawnWave matches them against enemyTable and spawnFixed against
	 * monsterTable, and each matching byte fills at most one actor slot.
	 */
	private byte[] scriptData;

	/**
	 * menuPage: Menu page currently handled by updateMenu.
	 * requestedMenuPage: Menu page requested; taken up on the next updateMenu call.
	 */
	private int currentMap, nextMap, menuPage, requestedMenuPage, waitTicks, screenState, cursor;
	/**
	 * battleTurn holds the title state that was just left (see updateScreen). battleState and
	 * nextBattleState drive updateBattle, and shopPage selects the shop page. bonusA to bonusC are
	 * the hero's cell column, cell row and value for the next map load.
	 */
	private int battleTurn, battleState, nextBattleState, charIndex, shopPage, cursorIndex, bonusA;
	private int bonusB, bonusC;
	/**
	 * Frames per heading group of the hero. With 3, the group boundaries are 0, 3, 6, 9 and 12,
	 * matching the twelve frames of actorFrames[0]; findFacedActor and moveHero derive every
	 * boundary from it.
	 */
	private int framesPerHeading;






	private int blinkFrames;

	private int actiontrigger;

	/**
	 * Actor 0 is the hero and slots 1 to 14 hold NPCs and monsters. A heading of -1 marks a free
	 * slot: spawns reuse it, and drawing, collision and wandering skip it.
	 */
	private Actor[] actors = new Actor[15];

	private byte[] saveBuffer = new byte[4];

	/**
	 * Heading the talking NPC had before turning toward the hero; -1 while no dialog is open.
	 */
	private int npcHeading;

	/**
	 * dialogLine is the first 7-character chunk shown and dialogLineCount the chunk count set by
	 * updateWorld. shopRow picks the shopTable row. activeActorIndex is the NPC in dialog, or -1.
	 * monsterRow is the monsterTable row of the current fight.
	 */
	private int dialogLine, shopRow, dialogLineCount, activeActorIndex, monsterRow;

	/**
	 * Actor slot of the monster being fought, set by canMoveTo on contact. Battle states 6 and 10
	 * clear that slot after paying out.
	 */
	private int enemySlot;

	/**
	 * Fifteen entries, filled in order by setPlayerStats.
	 * Roles as used here: [1]/[2] and [3]/[4] are current/maximum pairs capped by items and
	 * refilled on level-up, [7]/[8] are experience and its threshold, [9]/[10] hold equipped item
	 * ids, [13] is changed by addGold/spendGold, [14] is the cost of menu option 1.
	 */
	private int[] playerStats = new int[15];

	/**
	 * Ten bag slots of item ids. 0 marks an empty slot, so an item with id 0 can never be held.
	 */
	private byte[] itemSlots = new byte[10];

	int bufferX;
	int bufferY;

	/**
	 * The screen size is fixed at 128 by 141 rather than read from the device, so layout terms
	 * such as (screenWidth - 128) / 2 come out as 0. actionCode starts at 1, so the first runScene
	 * moves from scene 0 into the splash. loadImages(1) runs before the thread starts, so the
	 * splash frame exists when the loop first paints.
	 */
	public GameCanvas() {
		screenWidth = 128;
		screenHeight = 141;
		actionCode = ACTION_ATTACK;
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Actor();
		}
		// Three frames per heading fill the 12 hero frames that actorFrames[0] holds.
		framesPerHeading = 3;
		loadImages(1);
		startThread();
		okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
		backCommand2 = new Command("\u8fd4\u56de", Command.BACK, 0);
		cmdExit = new Command("\u83dc\u5355", Command.BACK, 0);
		backCommand = new Command("", Command.OK, 1);
		setCommandListener(this);
	}

	public void startThread() {
		// Creates the loop only when none exists yet, so repeated calls never start a second game
		// thread.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	// Puts the item into the first empty slot; returns false when every slot is taken.
	public boolean addItem(int itemId) {
		for (int i = 0; i < itemSlots.length; i++) {
			// 0 means empty, so the first zero slot takes the item. With all ten slots filled, the
			// shop switches to its bag-full page.
			if (itemSlots[i] == 0) {
				itemSlots[i] = (byte) itemId;
				return true;
			}
		}
		return false;
	}

	public void setPlayerStats(int stat0, int stat1, int stat2, int stat3, int stat4, int stat5, int stat6, int stat7,
			int stat8, int stat9, int stat10, int stat11, int stat12, int stat13, int stat14) {
		// Stores the fifteen values in order. A new game passes level 1, 22 of 22 HP, 15 of 15 MP,
		// experience 0 of 14, equipment ids 17 and 1, 50 gold and a cost of 5.
		playerStats[0] = stat0;
		playerStats[1] = stat1;
		playerStats[2] = stat2;
		playerStats[3] = stat3;
		playerStats[4] = stat4;
		playerStats[5] = stat5;
		playerStats[6] = stat6;
		playerStats[7] = stat7;
		playerStats[8] = stat8;
		playerStats[9] = stat9;
		playerStats[10] = stat10;
		playerStats[11] = stat11;
		playerStats[12] = stat12;
		playerStats[13] = stat13;
		playerStats[14] = stat14;
	}

	private byte[] cursorFrameA = { -16, 0, 0, 0, -12, 16, 12, -16, 0, -16, 16, 15, 0, 16, 0, -16, 15, 16 };

	private byte[] cursorFrameB = { -16, 0, 16, -16, -16, 0, 12, -16, 0, -16, 16, 15, 0, 16, 0, -16, 15, -16 };

	private byte[] portraitFrameA = { -8, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 8 };

	private byte[] leftImageDy = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Row and column of each cell that drawWorld collects this frame, in the order it then draws
	 * them. The 150 entries cap how many cells one frame can hold.
	 */
	int[] visibleRows = new int[150];
	int[] visibleCols = new int[150];

	/**
	 * Page of menu page 4: 0 lists the stats and 1 the equipment. updateMenu keeps it within 0 to
	 * 1 and resets it when the page is left.
	 */
	private int statusPage = 0;

	/**
	 * okCommand and backCommand2 appear in the menu, shop and battle. backCommand, with its empty
	 * label, and cmdExit appear in the world and on the info screens. Each scene's update adds and
	 * removes them on every tick.
	 */
	private Command okCommand;

	private Command backCommand2;

	private Command backCommand;

	private Command cmdExit;

    // ====== Costanti di Gioco ======
    private static final int MOVE_STEP = 4;
    private static final int ACTOR_FRAME_COUNT = 12;
    private static final int BUFFER_SIZE = 10;
    private static final int BORDER = 2;

    /**
     * Images for cell codes 81 to 98 at index code - 81, placed with the per-index offsets in
     * imageOffsetX and imageOffsetY.
     */
    private Image[] borderImages = new Image[18];
    /**
     * Portrait sheet read through drawFrame in 15-pixel frames: frame playerStats[12] for the hero
     * and monsterTable column 1 for the monster.
     */
    private Image overlayImage;

    /**
     * Splash phase asked for; updateTransition applies it and calls onPhaseChange once per change.
     */
    private int nextPhase;
    private int gameState;
    private int viewOffset;
    private byte[] stateBuffer = new byte[10];

    public void setScene(int scene) {
        // Runs once when runScene switches to a positive scene, to load that scene's images and
        // reset its cursor and sub-state. Scenes 5 (shop) and 6 (victory) need no setup here.
        switch (scene) {
            case 1:
                nextPhase = 1;
                break;
            case 2:
                if (previousScene == 1) {
                    // With previousScene at 1 the frame is dropped and a collection is requested
                    // before the scene's images are reloaded. System.gc is only a hint to the VM.
                    // Because frameImage is now null, the next loadImages(1) reads it again.
                    frameImage = null;
                    System.gc();
                }
                releaseImages();
                loadImages(2);
                // The title screen shows its splash image (state 6) only on first entry, while
                // cursor is still 0; later visits go straight to the choice list (state 1).
                if (cursor == 0) {
                    cursor = 6;
                } else {
                    cursor = 1;
                }
                cursorIndex = 0;
                break;
            case 3:
                // Page 1 differs from the stored menuPage, so the next updateMenu treats it as a
                // page change and runs updateCursor.
                requestedMenuPage = 1;
                cursorIndex = 0;
                break;
            case 4:
                // The battle images are added without releaseImages, so the map's tiles stay
                // loaded for drawMap. The world can then be resumed with a negative actionCode and
                // no reload.
                loadImages(4);
                // With battleState 0 and nextBattleState 1, updateBattle enters state 1 with
                // previousState 0, which refills monsterHp to the monster's maximum.
                battleState = 0;
                nextBattleState = 1;
                cursorIndex = 0;
                break;
            case 7:
                releaseImages();
                loadImages(7);
                // menuPage 0 makes the next visit to scene 3 count as a page change.
                menuPage = 0;
                cursorIndex = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Loads what a scene needs and skips images already present: 1 the splash, 2 the title
     * background, 4 the battle extras, and 7 the world set, which loadScene also uses for map 15.
     * An IOException stops the rest of that call's loads and is only printed.
     */
    public void loadImages(int scene) {
        try {
            switch (scene) {
                case 1:
                    // Outside phase 2 the splash frame is loaded once and then reused.
                    if (frameImage == null) {
                        frameImage = Image.createImage("/res/plo1.png");
                    }
                    // Nella seconda fase si usa la cornice alternativa
                    if (currentPhase == 2) {
                        if (frameImage != null) {
                            frameImage = null;
                        }
                        frameImage = Image.createImage("/res/plo2.png");
                    }
                    break;
                case 2:
                    if (backgroundImage == null) {
                        backgroundImage = Image.createImage("/res/pop.png");
                    }
                    break;
                case 4:
                    if (scene == 2 || scene == 3 || scene == 4 || scene == 7) {
                        if (mapImages[2] == null) {
                            mapImages[2] = Image.createImage("/res/map/p2.png");
                        }
                        if (mapImages[3] == null) {
                            mapImages[3] = Image.createImage("/res/map/p3.png");
                        }
                        if (mapImages[4] == null) {
                            mapImages[4] = Image.createImage("/res/map/p4.png");
                        }
                        if (mapImages[5] == null) {
                            mapImages[5] = Image.createImage("/res/map/p5.png");
                        }
                        if (backgroundTileImages[3] == null) {
                            backgroundTileImages[3] = Image.createImage("/res/map/pb3.png");
                        }
                        if (backgroundTileImages[4] == null) {
                            backgroundTileImages[4] = Image.createImage("/res/map/pb4.png");
                        }
                        if (backgroundTileImages[6] == null) {
                            backgroundTileImages[6] = Image.createImage("/res/map/pb6.png");
                        }
                    }
                    if (arrowImage == null) {
                        arrowImage = Image.createImage("/res/ppk.png");
                    }
                    if (cursorImage == null) {
                        cursorImage = Image.createImage("/res/pmu.png");
                    }
                    // One image per comboStep, read from pactor0 to pactor2.
                    for (int i = 0; i < actorImages.length; i++) {
                        if (actorImages[i] == null) {
                            actorImages[i] = Image.createImage("/res/pactor" + i + ".png");
                        }
                    }
                    if (overlayImage == null) {
                        overlayImage = Image.createImage("/res/ppkhe.png");
                    }
                    break;
                case 7:
                    // All twelve hero frames, /res/pr00 to /res/pr011.
                    for (int i = 0; i < 12; i++) {
                        if (actorFrames[0][i] == null) {
                            actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                        }
                    }
                    if (groundTiles[0] == null) {
                        groundTiles[0] = Image.createImage("/res/map/pw0.png");
                    }
                    if (groundTiles[1] == null) {
                        groundTiles[1] = Image.createImage("/res/map/pw1.png");
                    }
                    if (mapImages[6] == null) {
                        mapImages[6] = Image.createImage("/res/map/p6.png");
                    }
                    if (mapImages[7] == null) {
                        mapImages[7] = Image.createImage("/res/map/p7.png");
                    }
                    if (mapImages[8] == null) {
                        mapImages[8] = Image.createImage("/res/map/p8.png");
                    }
                    if (mapImages[15] == null) {
                        mapImages[15] = Image.createImage("/res/map/p15.png");
                    }
                    if (mapImages[16] == null) {
                        mapImages[16] = Image.createImage("/res/map/p16.png");
                    }
                    if (mapImages[9] == null) {
                        mapImages[9] = Image.createImage("/res/map/p9.png");
                    }
                    if (mapImages[10] == null) {
                        mapImages[10] = Image.createImage("/res/map/p10.png");
                    }
                    if (backgroundTileImages[0] == null) {
                        backgroundTileImages[0] = Image.createImage("/res/map/pb0.png");
                    }
                    if (backgroundTileImages[1] == null) {
                        backgroundTileImages[1] = Image.createImage("/res/map/pb1.png");
                    }
                    if (backgroundTileImages[7] == null) {
                        backgroundTileImages[7] = Image.createImage("/res/map/pb7.png");
                    }
                    if (backgroundTileImages[8] == null) {
                        backgroundTileImages[8] = Image.createImage("/res/map/pb8.png");
                    }
                    if (borderImages[2] == null) {
                        borderImages[2] = Image.createImage("/res/map/pbr2.png");
                    }
                    if (altBorderImages[2] == null) {
                        altBorderImages[2] = Image.createImage("/res/map/2pbr2.png");
                    }
                    if (borderImages[3] == null) {
                        borderImages[3] = Image.createImage("/res/map/pbr3.png");
                    }
                    if (altBorderImages[3] == null) {
                        altBorderImages[3] = Image.createImage("/res/map/2pbr3.png");
                    }
                    if (borderImages[4] == null) {
                        borderImages[4] = Image.createImage("/res/map/pbr4.png");
                    }
                    if (altBorderImages[4] == null) {
                        altBorderImages[4] = Image.createImage("/res/map/2pbr4.png");
                    }
                    if (overlayImage == null) {
                        overlayImage = Image.createImage("/res/ppkhe.png");
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            System.err.print("ImageErr: " + e);
        }
    }

    /**
     * Image set for map 1 (see loadScene): the hero frames, actor rows 1 and 2, and the map,
     * tall-tile and border images that map's codes refer to. Any exception stops the remaining
     * loads and is printed.
     */
    public void loadSceneA() {
        try {
            for (int i = 0; i < 12; i++) {
                if (actorFrames[0][i] == null) {
                    actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[1][i] == null) {
                    actorFrames[1][i] = Image.createImage("/res/pr1" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[2][i] == null) {
                    actorFrames[2][i] = Image.createImage("/res/pr2" + i + ".png");
                }
            }
            if (mapImages[4] == null) {mapImages[4] = Image.createImage("/res/map/p4.png");}
            if (mapImages[5] == null) {mapImages[5] = Image.createImage("/res/map/p5.png");}
            if (backgroundTileImages[3] == null) {backgroundTileImages[3] = Image.createImage("/res/map/pb3.png");}
            if (backgroundTileImages[4] == null) {backgroundTileImages[4] = Image.createImage("/res/map/pb4.png");}
            if (backgroundTileImages[5] == null) {backgroundTileImages[5] = Image.createImage("/res/map/pb5.png");}
            if (backgroundTileImages[6] == null) {backgroundTileImages[6] = Image.createImage("/res/map/pb6.png");}
            if (borderImages[7] == null) {borderImages[7] = Image.createImage("/res/map/pbr7.png");}
            if (borderImages[8] == null) {borderImages[8] = Image.createImage("/res/map/pbr8.png");}
            if (borderImages[9] == null) {borderImages[9] = Image.createImage("/res/map/pbr9.png");}
            if (borderImages[10] == null) {borderImages[10] = Image.createImage("/res/map/pbr10.png");}
            if (borderImages[11] == null) {borderImages[11] = Image.createImage("/res/map/pbr11.png");}
            if (borderImages[12] == null) {borderImages[12] = Image.createImage("/res/map/pbr12.png");}
            if (borderImages[13] == null) {borderImages[13] = Image.createImage("/res/map/pbr13.png");}
            if (borderImages[14] == null) {borderImages[14] = Image.createImage("/res/map/pbr14.png");}
            if (borderImages[15] == null) {borderImages[15] = Image.createImage("/res/map/pbr15.png");}
            if (borderImages[16] == null) {borderImages[16] = Image.createImage("/res/map/pbr16.png");}
            if (overlayImage == null) {overlayImage = Image.createImage("/res/ppkhe.png");}
            return;
        } catch (Exception e) {
        	System.out.println("Scene2" + e);
        }
    }

    /**
     * Image set shared by maps 2, 3, 4 and 7. It adds actor rows 3 and 7, plus border images 0, 1,
     * 2 and 17 with their negative-code variants.
     */
    void loadSceneB() {
        try {
            for (int i = 0; i < 12; i++) {
                if (actorFrames[0][i] == null) {
                    actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[3][i] == null) {
                    actorFrames[3][i] = Image.createImage("/res/pr3" + i + ".png");
                }
            }
            for (int i = 0; i < 2; i++) {
                if (actorFrames[7][i] == null) {
                    actorFrames[7][i] = Image.createImage("/res/pr7" + i + ".png");
                }
            }
            if (mapImages[0] == null) {mapImages[0] = Image.createImage("/res/map/p0.png");}
            if (mapImages[1] == null) {mapImages[1] = Image.createImage("/res/map/p1.png");}
            if (mapImages[7] == null) {mapImages[7] = Image.createImage("/res/map/p7.png");}
            if (mapImages[8] == null) {mapImages[8] = Image.createImage("/res/map/p8.png");}
            if (mapImages[15] == null) {mapImages[15] = Image.createImage("/res/map/p15.png");}
            if (mapImages[16] == null) {mapImages[16] = Image.createImage("/res/map/p16.png");}
            if (mapImages[9] == null) {mapImages[9] = Image.createImage("/res/map/p9.png");}
            if (mapImages[10] == null) {mapImages[10] = Image.createImage("/res/map/p10.png");}
            if (backgroundTileImages[0] == null) {backgroundTileImages[0] = Image.createImage("/res/map/pb0.png");}
            if (backgroundTileImages[1] == null) {backgroundTileImages[1] = Image.createImage("/res/map/pb1.png");}
            if (backgroundTileImages[7] == null) {backgroundTileImages[7] = Image.createImage("/res/map/pb7.png");}
            if (borderImages[0] == null) {borderImages[0] = Image.createImage("/res/map/pbr0.png");}
            if (altBorderImages[0] == null) {altBorderImages[0] = Image.createImage("/res/map/2pbr0.png");}
            if (borderImages[1] == null) {borderImages[1] = Image.createImage("/res/map/pbr1.png");}
            if (altBorderImages[1] == null) {altBorderImages[1] = Image.createImage("/res/map/2pbr1.png");}
            if (borderImages[2] == null) {borderImages[2] = Image.createImage("/res/map/pbr2.png");}
            if (altBorderImages[2] == null) {altBorderImages[2] = Image.createImage("/res/map/2pbr2.png");}
            if (borderImages[17] == null) {borderImages[17] = Image.createImage("/res/map/pbr17.png");}
            if (altBorderImages[17] == null) {altBorderImages[17] = Image.createImage("/res/map/2pbr17.png");}
            if (overlayImage == null) {overlayImage = Image.createImage("/res/ppkhe.png");}
            return;
        } catch (Exception e) {
        	System.out.println("Scene2" + e);
        }
    }

    /**
     * Image set for map 5, including actor row 1 and mapImages 12 to 14.
     */
    void loadSceneC() {
        try {
            for (int i = 0; i < 12; i++) {
                if (actorFrames[0][i] == null) {
                    actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[1][i] == null) {
                    actorFrames[1][i] = Image.createImage("/res/pr1" + i + ".png");
                }
            }
            if (mapImages[7] == null) {mapImages[7] = Image.createImage("/res/map/p7.png");}
            if (mapImages[8] == null) {mapImages[8] = Image.createImage("/res/map/p8.png");}
            if (mapImages[15] == null) {mapImages[15] = Image.createImage("/res/map/p15.png");}
            if (mapImages[16] == null) {mapImages[16] = Image.createImage("/res/map/p16.png");}
            if (mapImages[9] == null) {mapImages[9] = Image.createImage("/res/map/p9.png");}
            if (mapImages[10] == null) {mapImages[10] = Image.createImage("/res/map/p10.png");}
            if (mapImages[12] == null) {mapImages[12] = Image.createImage("/res/map/p12.png");}
            if (mapImages[13] == null) {mapImages[13] = Image.createImage("/res/map/p13.png");}
            if (mapImages[14] == null) {mapImages[14] = Image.createImage("/res/map/p14.png");}
            if (backgroundTileImages[0] == null) {backgroundTileImages[0] = Image.createImage("/res/map/pb0.png");}
            if (backgroundTileImages[5] == null) {backgroundTileImages[5] = Image.createImage("/res/map/pb5.png");}
            if (backgroundTileImages[9] == null) {backgroundTileImages[9] = Image.createImage("/res/map/pb9.png");}
            if (backgroundTileImages[10] == null) {backgroundTileImages[10] = Image.createImage("/res/map/pb10.png");}
            if (borderImages[5] == null) {borderImages[5] = Image.createImage("/res/map/pbr5.png");}
            if (borderImages[7] == null) {borderImages[7] = Image.createImage("/res/map/pbr7.png");}
            if (borderImages[8] == null) {borderImages[8] = Image.createImage("/res/map/pbr8.png");}
            if (borderImages[9] == null) {borderImages[9] = Image.createImage("/res/map/pbr9.png");}
            if (borderImages[10] == null) {borderImages[10] = Image.createImage("/res/map/pbr10.png");}
            if (borderImages[11] == null) {borderImages[11] = Image.createImage("/res/map/pbr11.png");}
            if (borderImages[12] == null) {borderImages[12] = Image.createImage("/res/map/pbr12.png");}
            if (borderImages[13] == null) {borderImages[13] = Image.createImage("/res/map/pbr13.png");}
            if (borderImages[14] == null) {borderImages[14] = Image.createImage("/res/map/pbr14.png");}
            if (borderImages[16] == null) {borderImages[16] = Image.createImage("/res/map/pbr16.png");}
            if (overlayImage == null) {overlayImage = Image.createImage("/res/ppkhe.png");}
            return;
        } catch (Exception e) {
        	System.out.println("Scene2" + e);
        }
    }

    /**
     * Image set shared by maps 6, 8, 9 and 10. It adds actor rows 6 and 8 and tall tiles 11 to 14;
     * no border images are loaded.
     */
    void loadSceneD() {
        try {
            for (int i = 0; i < 12; i++) {
                if (actorFrames[0][i] == null) {
                    actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[6][i] == null) {
                    actorFrames[6][i] = Image.createImage("/res/pr6" + i + ".png");
                }
            }
            for (int i = 0; i < 2; i++) {
                if (actorFrames[8][i] == null) {
                    actorFrames[8][i] = Image.createImage("/res/pr8" + i + ".png");
                }
            }
            if (mapImages[2] == null) {mapImages[2] = Image.createImage("/res/map/p2.png");}
            if (mapImages[3] == null) {mapImages[3] = Image.createImage("/res/map/p3.png");}
            if (mapImages[7] == null) {mapImages[7] = Image.createImage("/res/map/p7.png");}
            if (mapImages[8] == null) {mapImages[8] = Image.createImage("/res/map/p8.png");}
            if (mapImages[16] == null) {mapImages[16] = Image.createImage("/res/map/p16.png");}
            if (mapImages[15] == null) {mapImages[15] = Image.createImage("/res/map/p15.png");}
            if (mapImages[9] == null) {mapImages[9] = Image.createImage("/res/map/p9.png");}
            if (mapImages[10] == null) {mapImages[10] = Image.createImage("/res/map/p10.png");}
            if (backgroundTileImages[11] == null) {backgroundTileImages[11] = Image.createImage("/res/map/pb11.png");}
            if (backgroundTileImages[12] == null) {backgroundTileImages[12] = Image.createImage("/res/map/pb12.png");}
            if (backgroundTileImages[13] == null) {backgroundTileImages[13] = Image.createImage("/res/map/pb13.png");}
            if (backgroundTileImages[14] == null) {backgroundTileImages[14] = Image.createImage("/res/map/pb14.png");}
            if (overlayImage == null) {overlayImage = Image.createImage("/res/ppkhe.png");}
            return;
        } catch (Exception e) {
        	System.out.println("Scene2" + e);
        }
    }

    /**
     * Image set for maps 11 to 14, the only loader that fills bombImage and bombImageAlt for cell
     * codes 101 and -101. It also adds actor rows 5 and 9.
     */
    void loadSceneE() {
        try {
            for (int i = 0; i < 12; i++) {
                if (actorFrames[0][i] == null) {
                    actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[5][i] == null) {
                    actorFrames[5][i] = Image.createImage("/res/pr5" + i + ".png");
                }
            }
            for (int i = 0; i < 2; i++) {
                if (actorFrames[9][i] == null) {
                    actorFrames[9][i] = Image.createImage("/res/pr9" + i + ".png");
                }
            }
            if (mapImages[14] == null) {mapImages[14] = Image.createImage("/res/map/p14.png");}
            if (mapImages[13] == null) {mapImages[13] = Image.createImage("/res/map/p13.png");}
            if (mapImages[7] == null) {mapImages[7] = Image.createImage("/res/map/p7.png");}
            if (mapImages[8] == null) {mapImages[8] = Image.createImage("/res/map/p8.png");}
            if (mapImages[15] == null) {mapImages[15] = Image.createImage("/res/map/p15.png");}
            if (mapImages[16] == null) {mapImages[16] = Image.createImage("/res/map/p16.png");}
            if (mapImages[9] == null) {mapImages[9] = Image.createImage("/res/map/p9.png");}
            if (mapImages[10] == null) {mapImages[10] = Image.createImage("/res/map/p10.png");}
            if (backgroundTileImages[0] == null) {backgroundTileImages[0] = Image.createImage("/res/map/pb0.png");}
            if (backgroundTileImages[1] == null) {backgroundTileImages[1] = Image.createImage("/res/map/pb1.png");}
            if (backgroundTileImages[7] == null) {backgroundTileImages[7] = Image.createImage("/res/map/pb7.png");}
            if (backgroundTileImages[9] == null) {backgroundTileImages[9] = Image.createImage("/res/map/pb9.png");}
            if (backgroundTileImages[10] == null) {backgroundTileImages[10] = Image.createImage("/res/map/pb10.png");}
            if (backgroundTileImages[11] == null) {backgroundTileImages[11] = Image.createImage("/res/map/pb11.png");}
            // In questa scena le due piastrelle del terreno sono invertite
            if (groundTiles[0] == null) {groundTiles[0] = Image.createImage("/res/map/pw1.png");}
            if (groundTiles[1] == null) {groundTiles[1] = Image.createImage("/res/map/pw0.png");}
            if (bombImage == null) {bombImage = Image.createImage("/res/map/pbm.png");}
            if (bombImageAlt == null) {bombImageAlt = Image.createImage("/res/map/2pbm.png");}
            if (overlayImage == null) {overlayImage = Image.createImage("/res/ppkhe.png");}
            return;
        } catch (Exception e) {
        	System.out.println("Scene2" + e);
        }
    }
   private static final int ITEM_KIND_EIGHT = 8;

   private static final int GAP_SIZE = 6;

   private static final int MENU_SIZE = 10;

   private static final int MODE_SHOP = 6;

   private static final int MODE_ITEMS = 3;

   private static final int CAP_E = 2;

   private int battleGround;

   private int prevMode;

   private int menuFocus;

   private byte[] keyBuffer = new byte[4];

   /**
    * Image set shared by maps 16, 17 and 19, with actor row 4 and mapImages[11]. Like loadSceneE,
    * it puts pw1 in groundTiles[0].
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
         if (this.overlayImage == null) {
            this.overlayImage = Image.createImage("/res/ppkhe.png");
         }
      } catch (Exception ex) {
         System.out.println(
            new StringBuffer().append("Scene2").append(ex).toString());
      }
   }

   /**
    * Image set for map 18: only hero frames, with ground tiles in the pw0, pw1 order.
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
         if (this.overlayImage == null) {
            this.overlayImage = Image.createImage("/res/ppkhe.png");
         }
      } catch (Exception ex) {
         System.out.println(
            new StringBuffer().append("Scene18").append(ex).toString());
      }
   }

   // Reads the map file: each table is preceded by its size byte(s).
   public void loadMap(int mapNo) {
      // Map n is read from /res/map/n with no extension. Sizes come from read(), so tables can be
      // 0 to 255 long. Each value is cast to a signed byte, so 200 in the file becomes -56 in the
      // grid.
      InputStream mapStream =
         this.getClass().getResourceAsStream(
            "/res/map/" + mapNo);
      try {
         // The width is read before the height, and every row gets the same width.
         int width = mapStream.read();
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
         this.bottomTiles = new byte[mapStream.read()];
         for (int i = 0; i < this.bottomTiles.length; ++i) {
            this.bottomTiles[i] = (byte) mapStream.read();
         }
         // exitTable also stores its row width before its row count; canMoveTo reads up to index
         // 10, so rows need at least 11 bytes.
         int width1 = mapStream.read();
         this.exitTable = new byte[mapStream.read()][width1];
         for (int row = 0; row < this.exitTable.length; ++row) {
            for (int col = 0; col < this.exitTable[0].length; ++col) {
               this.exitTable[row][col] = (byte) mapStream.read();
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
         // The last byte of the file sets battleGround.
         this.battleGround = mapStream.read();
      } catch (Exception ex) {
         // A missing resource, or a negative size from read() returning -1 at the end, lands here.
         // Tables replaced before the failure keep the new map's values, and the rest keep the
         // previous map's.
         System.out.println(
            new StringBuffer().append("ReadMapError: ").append(ex).toString());
      } finally {
         try {
            mapStream.close();
         } catch (Exception ex) {
         }
      }
   }

   public void releaseImages() {
      // Drops every scene image, the splash and title pictures included. Each loader fills only
      // empty slots, so calling this first makes the next loader start from nothing.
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
      if (this.overlayImage != null) {
         this.overlayImage = null;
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
      // Only a hint to the VM; the images can be collected once nothing else refers to them.
      System.gc();
   }

   // Maps device key names to the game's internal key codes.
   int keyNameToCode(String keyName, int defaultCode) {
      // getKeyName returns device-specific names, and any name not listed passes the raw code
      // through. The numeric keys therefore keep their Canvas codes, such as KEY_NUM5 = 53. The
      // values returned for UP, DOWN, LEFT and RIGHT equal the Canvas game actions UP = 1, DOWN =
      // 6, LEFT = 2 and RIGHT = 5.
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
      // Runs on the event thread. It sets both the one-tick press latch [2] and the held key [3].
      // The byte cast keeps values from -128 to 127 unchanged.
      this.keyBuffer[2] = this.keyBuffer[3] =
         (byte) this.keyNameToCode(this.getKeyName(keyCode), keyCode);
   }

   public void keyReleased(int keyCode) {
      // Clears only the held key; a press already latched in [2] is still delivered on the next
      // tick.
      this.keyBuffer[3] = 0;
   }

   public void updateKeyStates() {
      // Called once at the start of each tick. [0] receives the press latched since the last tick
      // and [2] is cleared, so every press is seen by exactly one tick, even if the key was
      // released in between; [1] shows whether a key is still held.
      this.keyBuffer[0] = this.keyBuffer[2];
      this.keyBuffer[1] = this.keyBuffer[3];
      this.keyBuffer[2] = 0;
   }

   public void updateCursor(int code) {
      switch (this.menuPage) {
         case 1:
            // Page 1 puts the cursor back on the entry that opened the page just left: status (4)
            // gives 0, items (2) give 1 and system (3) gives 2.
            if (this.prevMode == 0 || this.prevMode == 4) {
               this.cursorIndex = 0;
            } else if (this.prevMode == 2) {
               this.cursorIndex = 1;
            } else if (this.prevMode == 3) {
               this.cursorIndex = 2;
            }
            break;
         case 2:
            // pickedItem[0] is -1 unless page 5 was visited, so coming from page 1 the cursor
            // starts at slot 0.
            if (this.pickedItem[0] != -1) {
               this.cursorIndex = this.pickedItem[0];
            } else {
               this.cursorIndex = 0;
            }
            this.pickedItem[0] = this.pickedItem[1] = -1;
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
    * menuPage is the page shown and requestedMenuPage the page requested. A positive request also resets
    * the cursor through updateCursor; a negative one switches without resetting and is stored as
    * its absolute value. Adding or removing a command already in that state has no effect, so
    * repeating this every tick changes nothing after the first.
    */
   public void updateMenu() {
      // Every menu tick shows OK and back and hides the world's commands, undoing commandAction's
      // removal of the pressed command.
      this.addCommand(this.okCommand);
      this.addCommand(this.backCommand2);
      this.removeCommand(this.backCommand);
      this.removeCommand(this.cmdExit);
      if (this.menuPage != this.requestedMenuPage) {
         this.prevMode = this.menuPage;
         this.menuPage = this.requestedMenuPage;
         if (this.menuPage > 0) {
            this.updateCursor(this.menuPage);
         } else {
            this.menuPage = Math.abs(this.menuPage);
         }
      }
      switch (this.menuPage) {
         case 1:
            // Up (1) and down (6) move over the three entries, and 21, KEY_NUM5 or 20 opens the
            // page under the cursor.
            if (this.keyBuffer[0] == 1) {
               this.decrementCursor(0);
            } else if (this.keyBuffer[0] == 6) {
               this.incrementCursor(2);
            } else if (this.keyBuffer[0] == 22) {
               // Key 22 returns to the scene the menu was opened from without setScene, so the
               // world keeps its loaded map, images and actors.
               this.actionCode = -this.previousScene;
            } else if ((this.keyBuffer[0] == 21) ||
               (this.keyBuffer[0] == 53) ||
               (this.keyBuffer[0] == 20)) {
               if (this.cursorIndex == 0) {
                  this.requestedMenuPage = 4;
               } else if (this.cursorIndex == 1) {
                  this.requestedMenuPage = 2;
               } else if (this.cursorIndex == 2) {
                  this.requestedMenuPage = 3;
               }
            }
            break;
         case 2:
            if (this.keyBuffer[0] == 1) {
               this.decrementCursor(0);
            } else if (this.keyBuffer[0] == 6) {
               // Down stops at the last bag slot, 9.
               this.incrementCursor(this.itemSlots.length - 1);
            } else if ((this.keyBuffer[0] == 21) ||
               (this.keyBuffer[0] == 53) ||
               (this.keyBuffer[0] == 20)) {
               // Empty slots and the item whose id is itemTable[16][0] cannot be opened. The last
               // itemTable row with a matching id wins; with no match pickedItem[1] keeps its
               // old value.
               if ((this.itemSlots[this.cursorIndex] != 0) &&
                  (this.itemSlots[this.cursorIndex] != itemTable[16][0])) {
                  this.pickedItem[0] = (byte) this.cursorIndex;
                  for (int i = 0; i < itemTable.length; ++i) {
                     if (this.itemSlots[this.cursorIndex] == itemTable[i][0]) {
                        this.pickedItem[1] = (byte) i;
                     }
                  }
                  this.requestedMenuPage = 5;
               }
            } else if (this.keyBuffer[0] == 22) {
               this.requestedMenuPage = 1;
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
                  // Page 6 is shown only when saveGame succeeds; on failure the page stays as it
                  // was.
                  if (this.saveGame()) {
                     this.requestedMenuPage = 6;
                  }
               } else if (this.cursorIndex == 1) {
                  // Quitting to the title clears all progress first, so nothing carries into the
                  // next game.
                  this.resetState();
                  this.actionCode = 2;
               }
            } else if (this.keyBuffer[0] == 22) {
               this.requestedMenuPage = 1;
            }
            break;
         case 4:
            if (this.keyBuffer[0] == 22) {
               this.requestedMenuPage = 1;
               this.statusPage = 0;
            }
            if (this.keyBuffer[0] == 1) {
               this.statusPage =
                  this.statusPage != 0 ? this.statusPage - 1 :
                     this.statusPage;
            } else if (this.keyBuffer[0] == 6) {
               // Up and down keep statusPage between 0 and 1.
               this.statusPage =
                  this.statusPage != 1 ? this.statusPage + 1 :
                     this.statusPage;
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
                  // just used and clears pickedItem.
                  this.applyItemEffect(this.pickedItem[0]);
                  this.requestedMenuPage = 2;
               } else if (this.cursorIndex == 1) {
                  this.clearSlot(this.pickedItem[0]);
                  this.requestedMenuPage = 2;
               }
            } else if (this.keyBuffer[0] == 22) {
               this.requestedMenuPage = 2;
            }
            break;
         case 6:
            // Any key after the save message returns to the system page.
            if (this.keyBuffer[0] != 0) {
               this.requestedMenuPage = 3;
            }
            break;
      }
   }

   public void hideNotify() {
      // Pauses only scenes 4 to 7 (battle, shop, victory and world); the splash, title and menu
      // keep running while hidden.
      if (this.currentScene > 3) {
         this.isActive = false;
      }
   }

   /**
    * While paused by hideNotify, only key 22 resumes. On a scene change previousScene records the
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
         this.previousScene = this.currentScene;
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
            // Each battle tick shows OK again, since commandAction removes it when pressed.
            this.removeCommand(this.backCommand);
            this.removeCommand(this.cmdExit);
            this.addCommand(this.okCommand);
            this.updateBattle();
            break;
         case 5:
            this.updateShopInput();
            break;
         case 6:
            this.waitForKeyPress();
            break;
         case 7:
            this.updateWorld();
            break;
      }
   }

   public void waitForKeyPress() {
      // Scene 6 (victory) ends on any key: progress is cleared and the title screen returns.
      if (this.keyBuffer[0] != 0) {
         this.resetState();
         this.actionCode = 2;
      }
   }

   public void drawVictory(Graphics frameBuffer) {
      // Victory box: a filled rounded rectangle with four outlines in different shades. Each line
      // is drawn in black, then in white one pixel lower.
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
      for (int scriptIndex = 0; scriptIndex < this.scriptData.length;
         ++scriptIndex)
      {
         for (int templateIndex = 0; templateIndex < enemyTable.length;
            ++templateIndex)
         {
            if (this.scriptData[scriptIndex] ==
               enemyTable[templateIndex][0])
            {
               // Each matching script byte uses only the first free slot from 1 upward. The two
               // assignments at the end of the branch end both inner loops, so the next script
               // byte is examined.
               for (int slot = 1; slot < this.actors.length; ++slot) {
                  if (this.actors[slot].heading == -1) {
                     for (int spawnIndex = 0;
                        spawnIndex < enemyTable[templateIndex][1];
                        ++spawnIndex)
                     {
                        // Every entry whose threshold is at or below storyStep is written into
                        // that same slot in order, so the last qualifying entry's values stay.
                        // With storyStep 1, the row with id 3 applies only its first entry; with
                        // 3, both apply and the second remains.
                        if (this.storyStep >=
                           enemyTable[templateIndex][2 + spawnIndex * 9])
                        {
                           if (enemyTable[templateIndex][0] < 100) {
                              // Cells are doubled into half-tile units, so cell (10, 18) becomes
                              // (20, 36).
                              this.actors[slot].setSprite(
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 2] * 2,
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 3] * 2, 32, 32,
                                 enemyTable[templateIndex][2 +
                                    spawnIndex * 9 + 4], new byte[] {0, 1,
                                    2, 3});
                              // These actors get 1 as the first setBehavior argument and
                              // spawnFixed's get 2, the same values freeType1Sprites and
                              // freeType2Sprites look for in data[0].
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
      for (int attempts = 0;
         this.canMoveTo(-1, spawn[0] * 2, spawn[1] * 2) ||
         attempts < 2;
         attempts =
            Math.abs(spawn[0] * 2 + spawn[1] * 2 -
               (this.actors[0].tileX + this.actors[0].tileY)) )
      {
         // spawn[0] is a column below the grid width, spawn[1] a row below its height, and
         // spawn[2] a value from 0 to 6.
         spawn[0] =
            (byte) ((this.random.nextInt() >>> 1) % this.mapGrid[0].length);
         spawn[1] =
            (byte) ((this.random.nextInt() >>> 1) % this.mapGrid.length);
         spawn[2] = (byte) ((this.random.nextInt() >>> 1) % 7);
      }
      return spawn;
   }

   public void spawnFixed() {
      // Places one monster per script byte that matches a monsterTable id, each in the first free
      // slot from 1. templateIndex is passed as the monsterTable row; canMoveTo later reads
      // monsterRow from the actor's data[2] when a fight starts.
      int[] spawn = new int[] {-1, -1, -1};
      for (int scriptIndex = 0; scriptIndex < this.scriptData.length;
         ++scriptIndex)
      {
         for (int templateIndex = 0; templateIndex < monsterTable.length;
            ++templateIndex)
         {
            if (this.scriptData[scriptIndex] ==
               monsterTable[templateIndex][0])
            {
               for (int slot = 1; slot < this.actors.length; ++slot) {
                  if (this.actors[slot].heading == -1) {
                     // -1 in column 3 asks for a random free cell away from the hero, so mapGrid
                     // and the hero's position must already be set for this map.
                     if (monsterTable[templateIndex][3] == -1) {
                        spawn = this.pickRandomSpawn();
                     } else {
                        spawn[0] = monsterTable[templateIndex][3];
                        spawn[1] = monsterTable[templateIndex][4];
                        spawn[2] = monsterTable[templateIndex][5];
                     }
                     // The fixed or random cell is doubled into half tiles, and every monster gets
                     // a 32 by 32 sprite.
                     this.actors[slot].setSprite(spawn[0] * 2, spawn[1] * 2, 32, 32,
                        spawn[2], new byte[] {0, 1, 2, 3});
                     this.actors[slot].setBehavior(2,
                        monsterTable[templateIndex][12], templateIndex, 0, 0);
                     slot = this.actors.length;
                     templateIndex = monsterTable.length;
                  }
               }
            }
         }
      }
   }

   public void freeType2Sprites() {
      // Frees every slot from 1 whose data[0] is 2, which is the value spawnFixed passes, so the
      // next spawnFixed can refill them. The hero in slot 0 is never touched.
      for (int slot = 1; slot < this.actors.length; ++slot) {
         if (this.actors[slot].data[0] == 2) {
            this.actors[slot].heading = -1;
         }
      }
   }

   public void freeType1Sprites() {
      // Frees the slots spawnWave filled (data[0] 1), so a new wave can take them, for example
      // when storyStep changes in a dialog.
      for (int slot = 1; slot < this.actors.length; ++slot) {
         if (this.actors[slot].data[0] == 1) {
            this.actors[slot].heading = -1;
         }
      }
   }

   public void loadScene(int sceneId) {
      // Switches the world to map sceneId. It releases all images and loads that map group's set
      // (ids 1 to 19; any other id loads none), places the hero, reads the map file and respawns.
      // Order matters: the hero and mapGrid must be in place before spawnFixed, whose random cells
      // read the grid and avoid the hero. Each free pass runs just before its own spawn, so only
      // that group's slots are reused.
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
      // Closes any open dialog, since the NPC it pointed at may be replaced.
      this.activeActorIndex = this.npcHeading = -1;
      // bonusA and bonusB are cells, doubled into half tiles; the new game's (5, 3) puts the hero
      // at (10, 6).
      this.actors[0].setSprite(this.bonusA * 2, this.bonusB * 2, 25, 33,
         this.bonusC, new byte[] {0, 1, 2, 3, 4, 5});
      this.loadMap(sceneId);
      this.freeType2Sprites();
      this.spawnFixed();
      this.freeType1Sprites();
      this.spawnWave();
   }

    /**
     * Animation step of attack and magic, 1 to 3 once running; drawCharacter indexes actorImages
     * with comboStep - 1.
     */
    private int comboStep = 0;
    private static final int ROW_COUNT = 11;
    // Per shop: [0] and [1] header values, [2] title text index, then the item ids on sale
    private static final byte[][] shopTable = { { 1, 0, 3, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 } };
    /**
     * Battle state left at the last change; state 9 reads it to tell which action it is resolving.
     */
    private int previousState;
    /**
     * HP of the monster being fought. It is filled from monsterTable column 6 when state 1 is
     * entered from state 0, and drawPortraits scales its bar by that maximum.
     */
    private int monsterHp;

    /**
     * Finds the actor standing in front of the hero. Returns its index and the
     * heading it should turn to so that it faces the hero, or -1 entries if none.
     */
    public byte[] findFacedActor() {
        byte[] result = { -1, -1 };
        // Only the first frame of each heading group counts, so the hero must be standing;
        // moveHero snaps back to that frame once no key is held. The cell checked is one half tile
        // ahead. The heading returned is the one moveActorByKey uses for walking the opposite way:
        // a hero facing tileY - 1 gives 2, the heading of the tileY + 1 walk.
        if (actors[0].heading == framesPerHeading * 2) {
            result[0] = (byte) findActorAt(0, actors[0].tileX, actors[0].tileY - 1);
            if (result[0] != -1) {
                result[1] = 2;
            }
        } else if (actors[0].heading == framesPerHeading) {
            result[0] = (byte) findActorAt(0, actors[0].tileX, actors[0].tileY + 1);
            if (result[0] != -1) {
                result[1] = 4;
            }
        } else if (actors[0].heading == 0) {
            result[0] = (byte) findActorAt(0, actors[0].tileX - 1, actors[0].tileY);
            if (result[0] != -1) {
                result[1] = 6;
            }
        } else if (actors[0].heading == framesPerHeading * 3) {
            result[0] = (byte) findActorAt(0, actors[0].tileX + 1, actors[0].tileY);
            if (result[0] != -1) {
                result[1] = 0;
            }
        }
        // Monsters cannot be talked to; the hero fights them by walking into them instead.
        if (result[0] != -1 && actors[result[0]].data[0] == 2) {
            result[0] = -1;
        }
        return result;
    }

    public void onBattleStateEnter(int state) {
        switch (state) {
            case 1:
                // Entering state 1 from 0 starts the fight with full monster HP and the cursor on
                // the first command. Coming back from the bag (5), the cursor stays on the bag
                // command, 2.
                if (previousState == 0) {
                    monsterHp = monsterTable[monsterRow][6];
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
        // The argument is the lowest index allowed; at that index the cursor stays. For example,
        // decrementCursor(0) walks 3, 2, 1, 0 and then holds.
        if (cursorIndex != index) {
            next = cursorIndex - 1;
        } else {
            next = cursorIndex;
        }
        cursorIndex = next;
    }

    public void incrementCursor(int index) {
        int next;
        // The argument is the highest index allowed; incrementCursor(3) walks 0, 1, 2, 3 and then
        // holds.
        if (cursorIndex != index) {
            next = cursorIndex + 1;
        } else {
            next = cursorIndex;
        }
        cursorIndex = next;
    }

    public void pause(int millis) {
        try {
            // Sleeps on the game thread and stretches the current tick. An interrupt only ends the
            // sleep early.
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    public void addGold(int amount) {
        // playerStats[13] is the gold; no bound is applied. The shop checks the balance before
        // calling spendGold.
        playerStats[13] += amount;
    }

    public void spendGold(int amount) {
        playerStats[13] -= amount;
    }

    public void updateBattle() {
        // nextBattleState is the requested state and battleState the current one; onBattleStateEnter runs once per
        // change, with previousState already recorded.
        if (nextBattleState != battleState) {
            previousState = battleState;
            battleState = nextBattleState;
            onBattleStateEnter(battleState);
        }
        switch (battleState) {
            case 1:
                // State 1, choosing a command: left (2) and right (5) move over the four commands
                // of drawMenuBar.
                if (keyBuffer[0] == 2) {
                    decrementCursor(0);
                } else if (keyBuffer[0] == 5) {
                    incrementCursor(3);
                } else if (keyBuffer[0] == 21 || keyBuffer[0] == 53 || keyBuffer[0] == 20) {
                    if (cursorIndex == 0) {
                        nextBattleState = 2;
                    } else if (cursorIndex == 1) {
                        // Magic needs playerStats[3] of at least the cost in playerStats[14];
                        // otherwise the press is ignored, and drawMenuBar shows the shortage text
                        // on that command.
                        if (playerStats[3] >= playerStats[14]) {
                            nextBattleState = 4;
                        }
                    } else if (cursorIndex == 2) {
                        // The bag list offers backCommand2 so the back key can leave it; state 3
                        // removes the command again.
                        addCommand(backCommand2);
                        nextBattleState = 5;
                    } else if (cursorIndex == 3) {
                        // One chance in four to flee, and only from monsters whose id is above
                        // -100. A successful flee returns to the earlier scene without setScene
                        // and leaves the monster where it stands. A failed roll shows state 8,
                        // then gives the enemy its turn.
                        if ((random.nextInt() >>> 1) % 4 == 0 && monsterTable[monsterRow][0] > -100) {
                            actionCode = -previousScene;
                        } else {
                            nextBattleState = 8;
                        }
                    }
                }
                break;
            case 2:
                // The step counts 1 to 3 and wraps here, before the pause, so a paint from the
                // host's own thread never sees 0 or a step past 3.
                comboStep = comboStep % 3 + 1;
                // This 50 ms comes on top of the loop's 67 ms wait, so each animation step shows a
                // little longer.
                pause(50);
                if (comboStep == 3) {
                    nextBattleState = 9;
                }
                break;
            case 3:
                removeCommand(backCommand2);
                // Holds the enemy's turn for 300 ms before its hit is resolved in state 9.
                pause(300);
                nextBattleState = 9;
                cursorIndex = 0;
                break;
            case 4:
                // Magic plays the same three steps. State 9 then deals one attack's damage,
                // charges the cost and moves to state 2, so a second animation and hit follow
                // before the enemy acts.
                comboStep = comboStep % 3 + 1;
                pause(50);
                if (comboStep == 3) {
                    nextBattleState = 9;
                }
                break;
            case 5:
                // Bag list: up and down move over all ten slots. A used item costs the player's
                // turn (state 3), while key 22 returns to the command bar without one.
                if (keyBuffer[0] == 1) {
                    decrementCursor(0);
                } else if (keyBuffer[0] == 6) {
                    incrementCursor(itemSlots.length - 1);
                } else if (keyBuffer[0] == 21 || keyBuffer[0] == 53 || keyBuffer[0] == 20) {
                    // An empty slot (0) and the item id in itemTable[16][0] cannot be used from
                    // this list.
                    if (itemSlots[cursorIndex] != 0 && itemSlots[cursorIndex] != itemTable[16][0]) {
                        if (applyItemEffect(cursorIndex)) {
                            nextBattleState = 3;
                        }
                    }
                } else if (keyBuffer[0] == 22) {
                    nextBattleState = 1;
                }
                break;
            case 6:
                // On the first tick of state 6 the monster's slot is still live, so experience and
                // gold are paid and the slot is cleared. Later ticks wait for a key and return to
                // the earlier scene. Clearing the slot keeps the reward from being paid twice.
                if (actors[enemySlot].heading != -1) {
                    gainExp(monsterTable[monsterRow][9]);
                    addGold(monsterTable[monsterRow][10]);
                    clearActor(enemySlot);
                } else if (keyBuffer[0] != 0) {
                    actionCode = -previousScene;
                }
                break;
            case 7:
                // Defeat clears all progress and returns to the title screen.
                if (keyBuffer[0] != 0) {
                    resetState();
                    actionCode = 2;
                }
                break;
            case 8:
                if (keyBuffer[0] != 0) {
                    nextBattleState = 9;
                }
                break;
            case 9:
                // Resolves the action named by previousState. A player hit deals attack minus
                // monster defence, at least 2. From a new game, attack 15 plus item 17's bonus of
                // 5 gives 20; against row 0's defence of 12 it takes 8 of that monster's 20 HP, so
                // the third hit finishes it. The equipment lookup stops at the first id match, and
                // an id with no row leaves amount at 0.
                int amount = 0;
                if (previousState == 2) {
                    for (int row = 0; row < itemTable.length; row++) {
                        if (playerStats[9] == itemTable[row][0]) {
                            amount = playerStats[5] + itemTable[row][2];
                            break;
                        }
                    }
                    if (amount > monsterTable[monsterRow][8]) {
                        monsterHp -= amount - monsterTable[monsterRow][8];
                    } else {
                        monsterHp -= 2;
                    }
                    nextBattleState = 3;
                } else if (previousState == 3) {
                    // Enemy hit: monster attack (column 7) minus player defence (playerStats[6]
                    // plus the bonus of the item in [10]), at least 1. Row 0's 20 against a new
                    // game's 11 + 2 costs 7 HP.
                    for (int row = 0; row < itemTable.length; row++) {
                        if (playerStats[10] == itemTable[row][0]) {
                            amount = playerStats[6] + itemTable[row][2];
                            break;
                        }
                    }
                    if (monsterTable[monsterRow][7] > amount) {
                        playerStats[1] -= monsterTable[monsterRow][7] - amount;
                    } else {
                        playerStats[1]--;
                    }
                    nextBattleState = 1;
                } else if (previousState == 4) {
                    for (int row = 0; row < itemTable.length; row++) {
                        if (playerStats[9] == itemTable[row][0]) {
                            amount = playerStats[5] + itemTable[row][2];
                            break;
                        }
                    }
                    if (amount > monsterTable[monsterRow][8]) {
                        monsterHp -= amount - monsterTable[monsterRow][8];
                    } else {
                        monsterHp -= 2;
                    }
                    // The cost is charged after the hit; state 1 already checked that the MP
                    // covered it.
                    playerStats[3] -= playerStats[14];
                    nextBattleState = 2;
                } else if (previousState == 8) {
                    nextBattleState = 3;
                }
                pause(100);
                // These checks run after the branches above and override their nextBattleState. A
                // beaten monster leads to the reward state 6, except -103, which opens the victory
                // scene. A player at 0 HP or below goes to the defeat state 7.
                if (monsterHp <= 0) {
                    if (monsterTable[monsterRow][0] == -103) {
                        actionCode = 6;
                    } else {
                        nextBattleState = 6;
                    }
                } else if (playerStats[1] <= 0) {
                    nextBattleState = 7;
                }
                break;
            case 10:
                // Same pay-once pattern as state 6. Here the reward is adding item id
                // itemTable[16][0] to the bag, and a key then moves on to state 6.
                if (actors[enemySlot].heading != -1) {
                    addItem(itemTable[16][0]);
                    clearActor(enemySlot);
                } else if (keyBuffer[0] != 0) {
                    nextBattleState = 6;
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
        // Levels up as many times as the experience covers. Even levels add 6 max HP and odd
        // levels 4, and the level's two halves go to playerStats[5] and [6]. Each level adds 5 max
        // MP, refills HP and MP, carries over the excess, and sets the next threshold to twice the
        // old one plus the new level. From a new game, gaining 20 reaches level 2 with HP 28, [5]
        // 16, [6] 12, MP 20 and experience 6 of 30.
        while (playerStats[7] >= playerStats[8]) {
            playerStats[0]++;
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
        // The check only avoids rewriting a slot that is already empty.
        if (itemSlots[slot] != 0) {
            itemSlots[slot] = 0;
        }
    }

    public boolean applyItemEffect(int slot) {
        // Applies the item in the given bag slot and reports whether anything happened. Type 0
        // items, such as id 16, and ids with no table row return false and stay in the bag, so the
        // battle turn is not spent.
        int matched = -1;
        for (int row = 0; row < itemTable.length; row++) {
            if (itemTable[row][0] == itemSlots[slot]) {
                // Column 1 of itemTable is the effect type and column 2 its amount. Types 1 and 2
                // swap the item with the equipped one, so the old id goes back into the slot.
                // Types 3 and 4 restore up to the maximum and use the item up.
                switch (itemTable[row][1]) {
                    case 1: {
                        byte saved = (byte) playerStats[9];
                        playerStats[9] = itemTable[row][0];
                        itemSlots[slot] = saved;
                        return true;
                    }
                    case 2: {
                        byte saved = (byte) playerStats[10];
                        playerStats[10] = itemTable[row][0];
                        itemSlots[slot] = saved;
                        return true;
                    }
                    case 4:
                        playerStats[3] += itemTable[row][2];
                        if (playerStats[3] > playerStats[4]) {
                            playerStats[3] = playerStats[4];
                        }
                        clearSlot(slot);
                        return true;
                    case 3:
                        playerStats[1] += itemTable[row][2];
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
        return false;
    }

    public void updateWorld() {
        // One world tick. It loads a new map when canMoveTo recorded an exit, moves the hero
        // unless a dialog is open, recentres the camera, steps the wandering actors, and handles
        // the talk (KEY_NUM5) and menu (22) keys. The world's commands are reapplied on every
        // tick.
        addCommand(backCommand);
        addCommand(cmdExit);
        removeCommand(okCommand);
        removeCommand(backCommand2);
        byte[] buffer = new byte[2];
        // nextMap is set by canMoveTo when the hero steps on an exit cell; the scene loads once
        // per change.
        if (nextMap != currentMap) {
            currentMap = nextMap;
            loadScene(currentMap);
        }
        if (activeActorIndex == -1) {
            // The hero follows the held key (keyBuffer[1]), so holding a direction walks one half
            // tile per tick; with no key held it returns to the standing frame.
            moveHero(keyBuffer[1]);
        }
        updateCamera();
        for (int i = 1; i < actors.length; i++) {
            // Only actors whose data[1] is 0 or more wander, and the NPC in the dialog stands
            // still.
            if (actors[i].heading != -1 && actors[i].data[1] >= 0 && i != activeActorIndex) {
                updateActorAI(i);
            }
        }
        if (keyBuffer[0] == 53) {
            if (activeActorIndex == -1 && npcHeading == -1) {
                byte[] move = findFacedActor();
                if (move[0] != -1) {
                    activeActorIndex = move[0];
                    // npcHeading saves the NPC's heading before it turns. Headings of listed
                    // actors are never -1, so npcHeading != -1 also marks an open dialog.
                    npcHeading = actors[activeActorIndex].heading;
                    // Only 32 by 32 actors turn to face the hero; their old heading is put back
                    // when the dialog ends.
                    if (actors[activeActorIndex].spriteA == 32 && actors[activeActorIndex].spriteB == 32) {
                        actors[activeActorIndex].heading = move[1];
                    }
                    dialogLine = 0;
                    // Chunk count for drawDialog's 7-character chunks. A 20-character text gives
                    // 20 / 7 = 2. A 14-character text also gives 2, minus 1 for the exact fit,
                    // which makes 1.
                    dialogLineCount = shopTexts[actors[activeActorIndex].data[2]].length() / 7;
                    if (shopTexts[actors[activeActorIndex].data[2]].length() % 7 == 0) {
                        dialogLineCount--;
                    }
                }
            } else if (dialogLine + 1 < dialogLineCount) {
                // Each press moves 2 chunks on. With dialogLineCount 2, one press goes 0 -> 2, and the
                // next closes the dialog.
                dialogLine += 2;
            } else {
                if (actors[activeActorIndex].spriteA == 32 && actors[activeActorIndex].spriteB == 32) {
                    actors[activeActorIndex].heading = (byte) npcHeading;
                }
                // A non-zero data[4] opens the shop on this NPC's closing press. With a single
                // shopTable row, the loop leaves shopRow at 0.
                if (actors[activeActorIndex].data[4] != 0) {
                    for (int row = 0; row < shopTable.length; row++) {
                        shopRow = row;
                        actionCode = 5;
                    }
                }
                if (actors[activeActorIndex].data[3] != 0) {
                    // data[3] advances the story. At 2, 3 and 4 the wave is respawned for the new
                    // step and a battle with monster id -101, -102 or -103 starts. For the first
                    // two, the enemySlot actor is marked live (heading 1) so battle state 6 pays
                    // the reward once. monsterRow is found by searching for the id.
                    storyStep += actors[activeActorIndex].data[3];
                    if (storyStep == 2) {
                        freeType1Sprites();
                        spawnWave();
                        for (byte index = 0; index < monsterTable.length; index++) {
                            if (monsterTable[index][0] == -101) {
                                monsterRow = index;
                                actors[enemySlot].heading = 1;
                                actionCode = 4;
                            }
                        }
                    } else if (storyStep == 3) {
                        freeType1Sprites();
                        spawnWave();
                        for (byte index = 0; index < monsterTable.length; index++) {
                            if (monsterTable[index][0] == -102) {
                                monsterRow = index;
                                actors[enemySlot].heading = 1;
                                actionCode = 4;
                            }
                        }
                    } else if (storyStep == 4) {
                        freeType1Sprites();
                        spawnWave();
                        for (byte index = 0; index < monsterTable.length; index++) {
                            if (monsterTable[index][0] == -103) {
                                monsterRow = index;
                                actionCode = 4;
                            }
                        }
                    }
                }
                // Clearing these ends the dialog, which lets the hero move and the menu key work
                // again.
                npcHeading = -1;
                activeActorIndex = -1;
                dialogLine = 0;
                dialogLineCount = 0;
            }
        } else if (keyBuffer[0] == 22 && activeActorIndex == -1 && npcHeading == -1) {
            // The menu opens only when no dialog is open.
            actionCode = 3;
        }
    }

    public void updateCamera() {
        // Keeps the hero 12 half tiles right of and 6 below the camera origin. The projection puts
        // cell (cameraX / 2, cameraY / 2) at the screen's top-left, so this fixes where on screen
        // the hero stands.
        cameraX = actors[0].tileX - 12;
        cameraY = actors[0].tileY - 6;
    }

    public int moveActorByKey(int actor, int key) {
        // Walks an actor with a numeric key: Canvas KEY_NUM1, 3, 7 and 9 are 49, 51, 55 and 57.
        // Each direction owns two headings that alternate as walking frames: 49 uses 0/1 and x -
        // 1, 51 uses 4/5 and y - 1, 55 uses 2/3 and y + 1, and 57 uses 6/7 and x + 1. From another
        // direction's heading the actor only turns and 1 is returned; otherwise the step is tried
        // and 0 is returned.
        switch (key) {
            case 49:
                if (actors[actor].heading == 0) {
                    actors[actor].heading = 1;
                } else if (actors[actor].heading != 1) {
                    actors[actor].heading = 0;
                    return 1;
                } else {
                    actors[actor].heading = 0;
                }
                // canMoveTo returns true when blocked, so the step happens on false. A monster
                // touching the hero here starts a fight.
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
        int keyCode = -100;
        // moveTimer counts from 0 to 10. On even values the actor keeps walking its current way,
        // one step every other tick. At 10 it picks a new direction and restarts from 0, which
        // becomes 1 after the increment. A turn-only result forces the timer to 10, so the new
        // direction is taken in the same tick.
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
            if (moveActorByKey(actor, keyCode) != 0) {
                actors[actor].moveTimer = 10;
            }
        }
        if (actors[actor].moveTimer >= 10) {
            // pick a random direction different from the current one
            int previous = keyCode;
            // The new direction must differ from the one just used. keyCode is still -100 when the
            // heading lies outside 0 to 7, and then any direction is accepted.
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
        // Works on a copy of heading, x and y and commits the heading before testing the cell, so
        // a blocked step still advances the walking frame.
        int[] state = new int[3];
        state[0] = actors[0].heading;
        state[1] = actors[0].tileX;
        state[2] = actors[0].tileY;
        // Each direction accepts both its numeric key and the game-action value from
        // keyNameToCode: 51 or 1 (UP), 55 or 6 (DOWN), 49 or 2 (LEFT), 57 or 5 (RIGHT).
        if (direction == 51 || direction == 1) {
            // Headings form groups of framesPerHeading frames: left [0, s), down [s, 2s), up [2s, 3s),
            // right [3s, 4s). The group's first frame is standing. Within the group the frame
            // advances and wraps to start + 1. With s = 3, up goes 7 -> 8 -> 7. From another group
            // the hero only turns to 2s and does not move.
            for (int slot = framesPerHeading * 2; slot < framesPerHeading * 3; slot++) {
                if (state[0] == slot) {
                    state[0]++;
                    if (state[0] == framesPerHeading * 3) {
                        state[0] = framesPerHeading * 2 + 1;
                    }
                    state[2]--;
                    break;
                }
                if (slot == framesPerHeading * 3 - 1) {
                    state[0] = framesPerHeading * 2;
                }
            }
        } else if (direction == 55 || direction == 6) {
            for (int slot = framesPerHeading; slot < framesPerHeading * 2; slot++) {
                if (state[0] == slot) {
                    state[0]++;
                    if (state[0] == framesPerHeading * 2) {
                        state[0] = framesPerHeading + 1;
                    }
                    state[2]++;
                    break;
                }
                if (slot == framesPerHeading * 2 - 1) {
                    state[0] = framesPerHeading;
                }
            }
        } else if (direction == 49 || direction == 2) {
            for (int slot = 0; slot < framesPerHeading; slot++) {
                if (state[0] == slot) {
                    state[0]++;
                    if (state[0] == framesPerHeading) {
                        state[0] = 1;
                    }
                    state[1]--;
                    break;
                }
                if (slot == framesPerHeading - 1) {
                    state[0] = 0;
                }
            }
        } else if (direction == 57 || direction == 5) {
            for (int slot = framesPerHeading * 3; slot < framesPerHeading * 4; slot++) {
                if (state[0] == slot) {
                    state[0]++;
                    if (state[0] == framesPerHeading * 4) {
                        state[0] = framesPerHeading * 3 + 1;
                    }
                    state[1]++;
                    break;
                }
                if (slot == framesPerHeading * 4 - 1) {
                    state[0] = framesPerHeading * 3;
                }
            }
        } else if (direction == 0) {
            // With no key held, the heading snaps to the standing frame of its group; with 3
            // frames per heading, 8 becomes 6.
            if (state[0] < framesPerHeading) {
                state[0] = 0;
            } else if (state[0] < framesPerHeading * 2) {
                state[0] = framesPerHeading;
            } else if (state[0] < framesPerHeading * 3) {
                state[0] = framesPerHeading * 2;
            } else if (state[0] < framesPerHeading * 4) {
                state[0] = framesPerHeading * 3;
            }
        }
        actors[0].heading = (byte) state[0];
        // A blocked or exit cell leaves the position unchanged; canMoveTo has already recorded any
        // fight or map change.
        if (!canMoveTo(0, state[1], state[2])) {
            actors[0].setTile(state[1], state[2]);
        }
    }

    public void paint(Graphics graphics) {
        // Clears to black and draws the scene the last update ran. It is called on the system's
        // paint thread after run's repaint and serviceRepaints.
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
                    drawBattle(graphics);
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
        // The outline comes from drawing the text four times, one pixel left, right, up and down,
        // in outlineColor; the fill colour is drawn on top.
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, anchor);
    }

    public int findActorAt(int excluded, int x, int y) {
        // Returns the lowest-index live actor, other than excluded, whose position overlaps (x, y)
        // by isOverlapping's rule, or -1. Passing -1 excludes nobody.
        for (int i = 0; i < actors.length; i++) {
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
        // A position spans two half-tile units, so it can touch up to two cells on each axis: x /
        // 2 and (x + 1) / 2. x = 4 lies in cell 2 only, while x = 5 covers cells 2 and 3.
        tileCoords[0] = (byte) (x / 2);
        tileCoords[1] = (byte) (y / 2);
        tileCoords[2] = (byte) ((x + 2 - 1) / 2);
        tileCoords[3] = (byte) ((y + 2 - 1) / 2);
        // Negative coordinates and anything reaching past the last row or column count as blocked.
        if (x < 0 || y < 0 || tileCoords[2] >= mapGrid[0].length || tileCoords[3] >= mapGrid.length) {
            return true;
        }
        int hitIndex = findActorAt(actorIndex, x, y);
        if (hitIndex != -1) {
            // A fight starts when the hero walks into a monster, or a monster walks into the hero,
            // using that monster's slot and monsterTable row. Contact with any actor blocks.
            if (actorIndex == 0) {
                if (actors[hitIndex].data[0] == 2) {
                    enemySlot = hitIndex;
                    monsterRow = actors[hitIndex].data[2];
                    actionCode = 4;
                }
            } else if (actorIndex > 0 && actors[actorIndex].data[0] == 2 && hitIndex == 0) {
                enemySlot = actorIndex;
                monsterRow = actors[actorIndex].data[2];
                actionCode = 4;
            }
            return true;
        }
        // Exits are matched by source map, and any of the four covered cells equal to one of the
        // row's three exit cells counts. Only the hero records the destination. The step itself is
        // blocked, and updateWorld loads the new map on the next tick.
        for (int i = 0; i < exitTable.length; i++) {
            if (exitTable[i][0] == currentMap) {
                for (int offset = 5; offset < 10; offset += 2) {
                    if ((tileCoords[0] == exitTable[i][offset]
                            && tileCoords[1] == exitTable[i][offset + 1])
                            || (tileCoords[0] == exitTable[i][offset]
                                    && tileCoords[3] == exitTable[i][offset + 1])
                            || (tileCoords[2] == exitTable[i][offset]
                                    && tileCoords[1] == exitTable[i][offset + 1])
                            || (tileCoords[2] == exitTable[i][offset]
                                    && tileCoords[3] == exitTable[i][offset + 1])) {
                        if (actorIndex == 0) {
                            nextMap = exitTable[i][1];
                            bonusA = exitTable[i][2];
                            bonusB = exitTable[i][3];
                            bonusC = exitTable[i][4];
                        }
                        return true;
                    }
                }
            }
        }
        // All four covered cells (top-left, top-right, bottom-left and bottom-right) are tested.
        tileValues[0] = mapGrid[tileCoords[1]][tileCoords[0]];
        tileValues[1] = mapGrid[tileCoords[1]][tileCoords[2]];
        tileValues[2] = mapGrid[tileCoords[3]][tileCoords[0]];
        tileValues[3] = mapGrid[tileCoords[3]][tileCoords[2]];
        // Cells are blocked by magnitude, so a negative code blocks just like its positive form.
        for (int i = 0; i < tileValues.length; i++) {
            for (int j = 0; j < blockedTiles.length; j++) {
                if (Math.abs(tileValues[i]) == blockedTiles[j]) {
                    return true;
                }
            }
        }
        return false;
    }
    private int actionStep;

    public void drawPortraits(Graphics graphics, int slot) {
        // Top strip of the battle screen: the hero's portrait with HP and MP bars on the left, the
        // monster's portrait and HP bar on the right. slot 1 fills the hero's box red (16711680)
        // and slot 2 the monster's; drawBattle uses this to mark the side taking the hit.
        if (slot == 1) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(1736660);
        }
        // (screenWidth - 128) / 2 centres a 128-pixel layout, and with the fixed width of 128 it
        // is 0.
        graphics.fillRect((this.screenWidth - 128) / 2 + 1, 3, 16, 15);
        // drawFrame clips to this 15-pixel box, then resets the clip to the full screen.
        drawFrame(graphics, (this.screenWidth - 128) / 2 + 2, 3, 15, 15, this.playerStats[12], this.overlayImage);
        graphics.setColor(0);
        graphics.drawRect((this.screenWidth - 128) / 2 + 1, 2, 16, 15);
        drawHpBar(graphics, (this.screenWidth - 128) / 2 + 20, 3, this.playerStats[1], this.playerStats[2]);
        drawMagicBar(graphics, (this.screenWidth - 128) / 2 + 20, 10, this.playerStats[3], this.playerStats[4]);
        if (slot == 2) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(1736660);
        }
        graphics.fillRect((this.screenWidth - 128) / 2 + 70, 3, 16, 15);
        // The right portrait and bar come from the current monsterTable row: column 1 picks the icon
        // frame and column 6 is the bar maximum.
        drawFrame(graphics, (this.screenWidth - 128) / 2 + 72 - 2, 3, 15, 15, monsterTable[this.monsterRow][1], this.overlayImage);
        graphics.setColor(0);
        graphics.drawRect((this.screenWidth - 128) / 2 + 67, 2, 16, 15);
        drawHpBar(graphics, (this.screenWidth - 128) / 2 + 87, 3, this.monsterHp, monsterTable[this.monsterRow][6]);
    }

    /**
     * Slot 0 and slot 2 draw frame actorFrames[0][0] plus the monsterTable actor; slot 1 draws the
     * actor and a combo image. Column 12 of the monsterTable row picks the actorFrames row, so it
     * must stay within 0..10. Anchor 20 is Graphics.TOP | Graphics.LEFT throughout.
     */
    public void drawCharacter(Graphics graphics, int slot) {
        int offsetY = 40;
        int offsetX = 25;
        if (slot == 0) {
            graphics.drawImage(this.actorFrames[0][0], 108 - offsetX, 101 - offsetY, 20);
            // Monsters with ids above -100 use frame 6 of their row. Boss -101 and boss -103 use
            // frame 0, with -103 drawn 10 pixels further up and left, and any other boss uses
            // frame 1.
            if (monsterTable[this.monsterRow][0] > -100) {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][6], 40 - offsetX, 70 - offsetY, 20);
            } else if (monsterTable[this.monsterRow][0] == -101) {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][0], 40 - offsetX, 70 - offsetY, 20);
            } else if (monsterTable[this.monsterRow][0] == -103) {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][0], 30 - offsetX, 60 - offsetY, 20);
            } else {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][1], 40 - offsetX, 70 - offsetY, 20);
            }
        } else if (slot == 1) {
            if (monsterTable[this.monsterRow][0] > -100) {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][6], 36 - offsetX, 68 - offsetY, 20);
            } else if (monsterTable[this.monsterRow][0] == -101) {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][0], 36 - offsetX, 68 - offsetY, 20);
            } else if (monsterTable[this.monsterRow][0] == -103) {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][0], 26 - offsetX, 58 - offsetY, 20);
            } else {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][1], 36 - offsetX, 68 - offsetY, 20);
            }
            // One image per animation step: comboStep 1, 2 and 3 draw actorImages 0, 1 and 2.
            graphics.drawImage(this.actorImages[this.comboStep - 1], 66 - offsetX, 66 - offsetY, 20);
            // The third step also draws the cursor image.
            if (this.comboStep == 3) {
                graphics.drawImage(this.cursorImage, 12, 2, 20);
            }
        } else if (slot == 2) {
            graphics.drawImage(this.actorFrames[0][0], 108 - offsetX, 101 - offsetY, 20);
            if (monsterTable[this.monsterRow][0] > -100) {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][6], 90 - offsetX, 95 - offsetY, 20);
            } else if (monsterTable[this.monsterRow][0] == -101) {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][0], 90 - offsetX, 95 - offsetY, 20);
            } else if (monsterTable[this.monsterRow][0] == -103) {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][0], 80 - offsetX, 85 - offsetY, 20);
            } else {
                graphics.drawImage(this.actorFrames[monsterTable[this.monsterRow][12]][1], 90 - offsetX, 95 - offsetY, 20);
            }
        }
    }

    public void drawPanelFrame(Graphics graphics) {
        // Panel behind the battle bag list: a fill and four outlines, each one pixel further out.
        // panelPad widens it by 12 pixels and panelShift lifts it 50 pixels.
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

    public void drawBattle(Graphics graphics) {
        // battleState picks the scene. Scenes 2-4 alternate character slots 1, 2, 1 while the
        // highlighted portrait switches; 6, 7, 8 and 10 are message boxes drawn without the map.
        switch (this.battleState) {
            case 1:
                drawMap(graphics);
                drawCharacter(graphics, 0);
                drawMenuBar(graphics, true);
                drawPortraits(graphics, 0);
                break;
            case 2:
                drawMap(graphics);
                drawCharacter(graphics, 1);
                drawPortraits(graphics, 2);
                break;
            case 3:
                drawMap(graphics);
                drawCharacter(graphics, 2);
                drawPortraits(graphics, 1);
                break;
            case 4:
                drawMap(graphics);
                drawCharacter(graphics, 1);
                drawPortraits(graphics, 2);
                break;
            case 5:
                {
                    drawMap(graphics);
                    drawCharacter(graphics, 0);
                    drawPanelFrame(graphics);
                    drawMenuBar(graphics, false);
                    drawPortraits(graphics, 0);
                    byte startIndex = 0;
                    byte rowIndex = 0;
                    byte endIndex = 4;
                    byte cursorRow = (byte) this.cursorIndex;
                    // item list is shown in pages of four slots
                    byte pageStart = (byte) ((this.cursorIndex / endIndex) * endIndex);
                    // For a cursor of 0 or more this branch always runs. Cursor 9 gives page start
                    // 8, highlight row 1 and slots 8 and 9, since the last page stops at 10.
                    if (cursorRow >= pageStart) {
                        if (pageStart == 8) {
                            endIndex = 10;
                        } else {
                            endIndex += pageStart;
                        }
                        cursorRow -= pageStart;
                        startIndex = pageStart;
                    }
                    graphics.setColor(903278);
                    graphics.fillRoundRect(21, 26 + cursorRow * 17, 86, 15, 8, 8);
                    while (startIndex < endIndex) {
                        // Slot value 0 is an empty slot. Value 16 is drawn in grey, with its label
                        // taken straight from itemTable row 16 instead of searched for.
                        if (this.itemSlots[startIndex] == 0) {
                            graphics.setColor(16777215);
                            graphics.drawString("-----", 26, 25 + rowIndex * 17, 20);
                        } else if (this.itemSlots[startIndex] == 16) {
                            graphics.setColor(12434877);
                            graphics.drawString(itemNames[itemTable[16][3]], 26, 25 + rowIndex * 17, 20);
                        } else {
                            // The slot value is matched against column 0 of itemTable, and column
                            // 3 holds the label index. A value with no match leaves its row blank.
                            // A value matched by several rows is drawn once per match.
                            for (int j = 0; j < itemTable.length; j++) {
                                if (this.itemSlots[startIndex] == itemTable[j][0]) {
                                    graphics.setColor(0);
                                    graphics.drawString(itemNames[itemTable[j][3]], 26, 25 + rowIndex * 17, 20);
                                    graphics.setColor(16777215);
                                    graphics.drawString(itemNames[itemTable[j][3]], 26, 26 + rowIndex * 17, 20);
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
                graphics.drawRoundRect(7, 41, this.screenWidth - 13, 80, 8, 8);
                graphics.setColor(5263440);
                graphics.drawRoundRect(6, 40, this.screenWidth - 11, 82, 8, 8);
                graphics.setColor(0);
                // The level shown is the level after the reward, since gainExp ran on the state's
                // first tick; the two amounts are the gold and experience just paid.
                graphics.drawString("\u7ea7\u522b:".concat(String.valueOf(this.playerStats[0])), 13, 50, 20);
                graphics.drawString("\u83b7\u5f97\u91d1\u94b1:".concat(String.valueOf(monsterTable[this.monsterRow][10])), 13, 75, 20);
                graphics.drawString("\u83b7\u5f97\u7ecf\u9a8c:".concat(String.valueOf(monsterTable[this.monsterRow][9])), 13, 95, 20);
                graphics.setColor(16777215);
                graphics.drawString("\u7ea7\u522b:".concat(String.valueOf(this.playerStats[0])), 13, 51, 20);
                graphics.drawString("\u83b7\u5f97\u91d1\u94b1:".concat(String.valueOf(monsterTable[this.monsterRow][10])), 13, 76, 20);
                graphics.drawString("\u83b7\u5f97\u7ecf\u9a8c:".concat(String.valueOf(monsterTable[this.monsterRow][9])), 13, 96, 20);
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
                drawPortraits(graphics, 0);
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
        // Battle command bar along the bottom: arrowImage inside a three-tone rounded frame. With
        // showCursor, a yellow box moves 30 pixels per cursor step and the label of the command
        // under it is written above the bar.
        int barInset = 2;
        int barLift = 5;
        graphics.drawImage(this.arrowImage, (this.screenWidth - 128) / 2 + 3 + barInset, this.screenHeight - 31 - barLift, 20);
        graphics.setColor(10526880);
        // screenWidth - 53 + 46 makes the frame 121 pixels wide at the fixed width of 128.
        graphics.drawRoundRect((this.screenWidth - 128) / 2 + 2 + barInset, this.screenHeight - 32 - barLift, this.screenWidth - 53 + 46, 27, 8, 8);
        graphics.setColor(16316664);
        graphics.drawRoundRect((this.screenWidth - 128) / 2 + 1 + barInset, this.screenHeight - 33 - barLift, this.screenWidth - 51 + 46, 28, 8, 8);
        graphics.setColor(15658734);
        graphics.drawRoundRect((this.screenWidth - 128) / 2 + barInset, this.screenHeight - 34 - barLift, this.screenWidth - 49 + 46, 29, 8, 8);
        if (showCursor) {
            graphics.setColor(16776960);
            graphics.drawRoundRect((this.screenWidth - 128) / 2 + 3 + barInset + this.cursorIndex * 30, this.screenHeight - 32 - barLift, 30, 27, 8, 8);
            graphics.drawRoundRect((this.screenWidth - 128) / 2 + 2 + barInset + this.cursorIndex * 30, this.screenHeight - 33 - barLift, 32, 29, 8, 8);
            // On the magic command with too little MP, the shortage text replaces that command's
            // label.
            if (this.cursorIndex == 1 && this.playerStats[3] < this.playerStats[14]) {
                graphics.setColor(16777215);
                graphics.drawString("\u9b54\u6cd5\u4e0d\u591f", 3, 85, 20);
            } else {
                graphics.setColor(16777215);
                graphics.drawString(battleOptions[this.cursorIndex], 3, 85, 20);
            }
        }
    }

    public void drawHpBar(Graphics graphics, int x, int y, int value, int max) {
        // The filled length is value * 38 / max pixels inside a 40 by 6 box; 11 of 22 gives 19.
        // Integer division rounds down, and a value of 0 or below fills nothing, since MIDP draws
        // no rectangle whose width is 0 or less.
        graphics.setColor(16777215);
        graphics.fillRect(x, y, 40, 6);
        graphics.setColor(16777215);
        graphics.fillRect(x + 1, y + 1, 38, 4);
        graphics.setColor(16252928);
        graphics.fillRect(x + 1, y + 1, value * 38 / max, 4);
    }

    public void drawMagicBar(Graphics graphics, int x, int y, int value, int max) {
        // Same scaling as drawHpBar inside a 4-pixel box; 5 of 15 MP fills 12 pixels.
        graphics.setColor(16777215);
        graphics.fillRect(x, y, 40, 4);
        graphics.setColor(16777215);
        graphics.fillRect(x + 1, y + 1, 38, 2);
        graphics.setColor(4079356);
        graphics.fillRect(x + 1, y + 1, value * 38 / max, 2);
    }

    /**
     * Draws the level selected by battleGround from battleGrounds, centred on the screen and ignoring the
     * scroll camera.
     */
    public void drawMap(Graphics graphics) {
        graphics.setColor(3232206);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        int offsetX = 0;
        int offsetY = 0;
        // Both extents use (rows + columns) / 2 cells, since + binds tighter than >>. 5 rows and 6
        // columns give 5, so 160 by 75 pixels, and (141 - 75) / 2 = 33 centres it vertically.
        int mapPixelWidth = (battleGrounds[this.battleGround].length + battleGrounds[this.battleGround][0].length >> 1) * 32;
        int mapPixelHeight = (battleGrounds[this.battleGround].length + battleGrounds[this.battleGround][0].length >> 1) * 15;

        for (int row = 0; row < battleGrounds[this.battleGround].length; row++) {
            for (int col = 0; col < battleGrounds[this.battleGround][row].length; col++) {
                // Same isometric step as the world, 16 pixels across and 8 down per cell, with
                // fixed shifts in place of the camera.
                int isoX = ((col - row) * 16) - 20;
                int isoY = ((col + row) * 8) + 20;
                if (battleGrounds[this.battleGround][row][col] > 0 && battleGrounds[this.battleGround][row][col] < 61) {
                    graphics.drawImage(this.mapImages[battleGrounds[this.battleGround][row][col] - 1], isoX - 6 + (mapPixelWidth >> 1) - 16, isoY - 6 + (this.screenHeight - mapPixelHeight >> 1) - 20, 20);
                } else if (battleGrounds[this.battleGround][row][col] > 60) {
                    // Codes above 60 are tall images, lifted by their height minus 15 so the base
                    // sits on the cell. They must already be loaded, either by the map's set or by
                    // loadImages(4).
                    graphics.drawImage(this.backgroundTileImages[battleGrounds[this.battleGround][row][col] - 61], isoX - 6 + (mapPixelWidth >> 1) - 16,
                            isoY - 6 + (this.screenHeight - mapPixelHeight >> 1) - 20 - this.backgroundTileImages[battleGrounds[this.battleGround][row][col] - 61].getHeight() + 15, 20);
                } else if (battleGrounds[this.battleGround][row][col] < 0) {
                    // A negative code draws the same mapImages entry as its magnitude.
                    graphics.drawImage(this.mapImages[Math.abs(battleGrounds[this.battleGround][row][col]) - 1], isoX - 6 + (mapPixelWidth >> 1) - 16,
                            isoY - 6 + (this.screenHeight - mapPixelHeight >> 1) - 20, 20);
                }
            }
        }
    }

    public void drawWorld(Graphics graphics) {
        // First paint pass of the world: two strips of ground images along the map edges, then
        // every on-screen flat cell with a code magnitude of 1 to 60. paintWorld then draws the
        // tall cells and actors over it. Each part catches its own exceptions, so a failure in the
        // strips still lets the cells draw.
        try {
            // The strip lengths come from the map file's leftTiles and bottomTiles counts; maps 11
            // to 14 add two images to each.
            int columnCount = this.leftTiles.length;
            int rowCount = this.bottomTiles.length;
            if (this.currentMap == 11 || this.currentMap == 12 || this.currentMap == 13 || this.currentMap == 14) {
                columnCount += 2;
                rowCount += 2;
            }
            for (int i = 0; i < columnCount; i++) {
                // Camera units are half tiles: (cameraX - cameraY) * 8 is half of the 16-pixel
                // tile step. This is why halfCameraX = cameraX / 2 converts to a tile index below:
                // cameraX 6 is tile 3.
                int x = 16 - (cameraX - cameraY) * 8 + i * this.groundTiles[0].getWidth();
                int y = -(this.groundTiles[0].getHeight() - this.groundTiles[0].getWidth() / 2 - 15) - (cameraX + cameraY) * 4 + i * this.groundTiles[0].getWidth() / 2;
                // Maps 16, 17, 19 and 11 to 14 swap which ground image goes on which strip.
                if (this.currentMap == 16 || this.currentMap == 17 || this.currentMap == 19 || this.currentMap == 11 || this.currentMap == 12 || this.currentMap == 13 || this.currentMap == 14) {
                    graphics.drawImage(this.groundTiles[0], x, y, 20);
                } else {
                    graphics.drawImage(this.groundTiles[1], x, y, 20);
                }
            }
            for (int i = 0; i < rowCount; i++) {
                int x = -(this.groundTiles[0].getWidth() - 16) - (cameraX - cameraY) * 8 - i * this.groundTiles[0].getWidth();
                int y = -(this.groundTiles[0].getHeight() - this.groundTiles[0].getWidth() / 2 - 15) + i * this.groundTiles[0].getWidth() / 2 - (cameraX + cameraY) * 4;
                if (this.currentMap == 16 || this.currentMap == 17 || this.currentMap == 19 || this.currentMap == 11 || this.currentMap == 12 || this.currentMap == 13 || this.currentMap == 14) {
                    graphics.drawImage(this.groundTiles[1], x, y, 20);
                } else {
                    graphics.drawImage(this.groundTiles[0], x, y, 20);
                }
            }
        } catch (Exception e) {
            System.out.println("background" + e);
        }

        try {
            // visibleRows and visibleCols hold the row and column of each visible tile, 150
            // entries each. A 151st visible tile throws during collection, and the catch below
            // then skips drawing every tile this frame.
            this.frameCounter = 0;
            // The same projection as paintWorld, so both passes line up cell for cell.
            int adjustedCameraX = (cameraX - cameraY) * 8;
            int adjustedCameraY = (cameraX + cameraY) * 4;
            int halfCameraX = cameraX / 2;
            // Bounds of the visible diamond in cells. Columns come from half the camera plus
            // gridOffset and rows from half the camera plus offsetVal. At 128 by 141,
            // gridOffset(128, 144, 16, 32) = 4 + 9 = 13 and offsetVal(128, 0, 16, 32) = -4.
            int colLimit = gridOffset(this.screenWidth, this.screenHeight + 3, 16, 32) + halfCameraX;
            int colStart = gridOffset(this.screenWidth, 0, 16, 32) + halfCameraX;
            int halfCameraY = cameraY / 2;
            int rowTop = offsetVal(this.screenWidth, 0, 16, 32) + halfCameraY;
            int rowFirst = rowTop < 0 ? 0 : rowTop;
            int rowBottomRaw = offsetVal(0, this.screenHeight + 3, 16, 32) + halfCameraY;
            // Once the raw end passes length - 2, the last row is used, so rows never index past
            // the grid.
            int rowLast = rowBottomRaw > this.mapGrid.length - 2 ? this.mapGrid.length - 1 : rowBottomRaw + 0;
            int rowRight = offsetVal(this.screenWidth, this.screenHeight + 3, 16, 32) + halfCameraY;
            // collect the on-screen tiles first, then draw them in that order
            for (int row = rowFirst; row <= rowLast; row++) {
                // Each row's column span widens by one per row down to halfCameraY and stops
                // growing after rowRight, tracing the rotated screen rectangle. Spans are clamped
                // to the grid, and empty spans are skipped.
                int colFrom = row <= halfCameraY ? (colStart - (row - rowTop)) - 1 : ((halfCameraX + row) - halfCameraY) - 2;
                int colTo = row <= rowRight ? colStart + (row - rowTop) : colLimit;
                if (colFrom < 0) {
                    colFrom = 0;
                }
                if (colTo > this.mapGrid[0].length - 1) {
                    colTo = this.mapGrid[0].length - 1;
                }
                if (colFrom < colTo) {
                    for (int col = colFrom; col <= colTo; col++) {
                        int tileX = ((col - row) * 16) - adjustedCameraX;
                        int tileY = ((col + row) * 8) - adjustedCameraY;
                        byte tile = this.mapGrid[row][col];
                        // Only cells whose image corner falls within -32 to 121 across and -32 to
                        // 156 down are kept.
                        if (tileX <= 121 && tileX >= -32 && tileY >= -32 && tileY <= 156) {
                            if (tile > 0 && tile < 31) {
                                this.visibleRows[this.frameCounter] = row;
                                this.visibleCols[this.frameCounter] = col;
                                this.frameCounter++;
                            } else if (tile > 30 && tile < 61) {
                                this.visibleRows[this.frameCounter] = row;
                                this.visibleCols[this.frameCounter] = col;
                                this.frameCounter++;
                            } else if (tile < 0 && Math.abs(tile) < 31) {
                                this.visibleRows[this.frameCounter] = row;
                                this.visibleCols[this.frameCounter] = col;
                                this.frameCounter++;
                            } else if (Math.abs(tile) > 30 && Math.abs(tile) < 61) {
                                this.visibleRows[this.frameCounter] = row;
                                this.visibleCols[this.frameCounter] = col;
                                this.frameCounter++;
                            }
                        }
                    }
                }
            }
            // Second pass: recomputes each collected cell's position and draws it in collection
            // order, row by row.
            int index = 0;
            while (index < this.frameCounter) {
                int tileRow = this.visibleRows[index];
                int tileCol = this.visibleCols[index];
                int tileX = ((tileCol - tileRow) * 16) - adjustedCameraX;
                int tileY = ((tileCol + tileRow) * 8) - adjustedCameraY;
                byte checkTile = this.mapGrid[tileRow][tileCol];
                if (tileX <= 121 && tileX >= -32 && tileY >= -32 && tileY <= 156) {
                    // Code to image: 1 to 30 use mapImages[code - 1], 31 to 60 mapImages[code -
                    // 31], -1 to -30 mapImages[|code| + 7], and -31 to -60 mapImages[|code| - 31].
                    // So 3 and 33 both draw mapImages[2], while -3 draws mapImages[10].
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
            System.out.println("ssssss" + e);
        }
    }

    // number of tiles covered by a screen point along one grid axis
    private int gridOffset(int screenWidth, int screenHeight, int tileHeight, int tileWidth) {
        // Adds the tiles a screen point spans in x (width / tileWidth) and in y (height /
        // tileHeight); gridOffset(128, 0, 16, 32) is 4.
        return screenWidth / tileWidth + screenHeight / tileHeight;
    }
	//数组、图像、动画
	private byte[] imageOffsetX={-16,0,0,0,-12,16,12,-16,0,-16,16,15,0,16,0,-16,15,16};
	/**
	 * Offsets for negative border codes, subtracted where imageOffsetX and imageOffsetY are added
	 * for positive ones. All four arrays have 18 entries, one per borderImages index.
	 */
	private byte[] mirrorOffsetX={-16,0,16,-16,-16,0,12,-16,0,-16,16,15,0,16,0,-16,15,-16};
	private byte[] imageOffsetY={-8,0,0,0,0,0,0,0,0,1,1,0,0,0,0,0,0,8};
	private byte[] mirrorOffsetY={0,0,0,0,0,0,0,0,0,1,1,0,0,0,0,0,0,0};
	int[] gameVars=new int[150];
	private int currentTime;
	
	//私有变量
	
	private Command command;
	//图形绘制函数
	private int offsetVal(int a,int b,int c,int d){
		// y tiles minus x tiles: offsetVal(0, 164, 16, 32) = 10 and offsetVal(128, 0, 16, 32) =
		// -4.
		return b/c-a/d;
	}
	
	/**
	 * Main world pass. After drawWorld, it walks the visible cells row by row and column by
	 * column, drawing tall tiles (code magnitude 61 to 101) and then any actor on that cell. Cells
	 * and actors further down the walk overdraw earlier ones. The dialog box goes on top last.
	 */
	public void paintWorld(Graphics g){
		int cameraLeft=(cameraX-cameraY)*8;
		int cameraTop=(cameraX+cameraY)*4;
		int xStart,xEnd,yEnd;
		//fillRect
		g.setColor(3232206);
		g.fillRect(0,0,screenWidth,screenHeight);
		//draw background image
		drawWorld(g);
		//draw grid
		int nowXPosition,nowYPosition;
		int yTemp,yStartTemp,xTempStart,yTempStart;
		int xLeft,yLeft,xTempLeft;
		xLeft=cameraX/2;
		// The range uses screenHeight + 23 rather than drawWorld's + 3, so tall tiles whose base
		// lies just below the screen are still reached.
		xTempLeft=gridOffset(screenWidth,screenHeight+23,16,32)+xLeft;
		xTempStart=gridOffset(screenWidth,0,16,32)+xLeft;
		yTemp=cameraY/2;
		yTempStart=offsetVal(screenWidth,0,16,32)+yTemp;
		if (yTempStart<0) {
			yStartTemp=0;
		} else {
			yStartTemp=yTempStart;
		}
		yEnd = offsetVal(0, screenHeight + 23, 16, 32) + yTemp;
		if (yEnd > mapGrid.length - 2) {
			yEnd = mapGrid.length - 1;
		}
		yLeft = offsetVal(screenWidth, screenHeight + 23, 16, 32) + yTemp;
		// Same span tracing as drawWorld, but each row's end reaches one column further.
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
			// Rows whose span is empty after clamping are skipped.
			if (xStart >= xEnd) {
				continue;
			}

			for (int startX = xStart; startX <= xEnd; startX++) {
				// Isometric projection: each column step moves 16 px right and 8 down, each row
				// step 16 left and 8 down. With cameraX 10 and cameraY 4 the camera offsets are
				// 48 and 56, so cell (5,2) lands at 0,0. The cell at half of cameraX and
				// cameraY is always the screen origin.
				nowXPosition = 16 * (startX - cntY) - cameraLeft;
				nowYPosition = 8 * (startX + cntY) - cameraTop;
				// Cell codes: magnitude 61–80 picks backgroundTileImages, 81–100 borderImages and 101 the
				// special tile. A negative code picks the mirrored image. Any other value draws no
				// tile, but actors on the cell are still drawn.
				if (Math.abs(mapGrid[cntY][startX]) > 60 && Math.abs(mapGrid[cntY][startX]) < 81) {  //第一种图像
					// draw element bitmap
					if (isOnScreen(nowXPosition, nowYPosition - backgroundTileImages[Math.abs(mapGrid[cntY][startX]) - 61].getHeight() + 15,
							backgroundTileImages[Math.abs(mapGrid[cntY][startX]) - 61].getWidth(),
							backgroundTileImages[Math.abs(mapGrid[cntY][startX]) - 61].getHeight())) {
						if (mapGrid[cntY][startX] > 0) {
							g.drawImage(backgroundTileImages[mapGrid[cntY][startX] - 61],nowXPosition,
									nowYPosition - (backgroundTileImages[mapGrid[cntY][startX] - 61].getHeight() - 15), 20);
						} else if (mapGrid[cntY][startX] < 0){
							if(altBorderImages[Math.abs(mapGrid[cntY][startX]) - 61]!= null){
							g.drawImage(altBorderImages[Math.abs(mapGrid[cntY][startX]) - 61], nowXPosition, nowYPosition
									- (backgroundTileImages[Math.abs(mapGrid[cntY][startX]) - 61].getHeight() - 15), 20);
							}
						}
					}
				} else if (Math.abs(mapGrid[cntY][startX]) > 80 && Math.abs(mapGrid[cntY][startX]) < 101) {  //第二种图像
					// For border images the visibility test spans twice the image width plus 8,
					// centred on the cell.
					if (isOnScreen(nowXPosition - ((borderImages[Math.abs(mapGrid[cntY][startX]) - 81].getWidth() * 2 - 32) >> 1) - 8, nowYPosition
							- borderImages[Math.abs(mapGrid[cntY][startX]) - 81].getHeight() + 15, (borderImages[Math.abs(mapGrid[cntY][startX]) - 81].getWidth()) * 2 + 8,
							borderImages[Math.abs(mapGrid[cntY][startX]) - 81].getHeight())) {
						if (mapGrid[cntY][startX] > 0) {
							g.drawImage(borderImages[mapGrid[cntY][startX] - 81], nowXPosition + imageOffsetX[mapGrid[cntY][startX]- 81],nowYPosition
											- (borderImages[mapGrid[cntY][startX] - 81].getHeight() - 15) + imageOffsetY[mapGrid[cntY][startX] - 81], 20);
						} else {
							g.drawImage(altBorderImages[Math.abs(mapGrid[cntY][startX]) - 81], nowXPosition - mirrorOffsetX[Math.abs(mapGrid[cntY][startX]) - 81],
									nowYPosition - (borderImages[Math.abs(mapGrid[cntY][startX]) - 81].getHeight() - 15) - mirrorOffsetY[Math.abs(mapGrid[cntY][startX]) - 81],
									20);
						}
					}
				} else if (Math.abs(mapGrid[cntY][startX]) == 101) {  //第三张图
					if(mapGrid[cntY][startX] > 0) {
						g.drawImage(bombImage, nowXPosition, nowYPosition
								- (bombImage.getHeight() - 15), 20);
					}
					else{
						g.drawImage(bombImageAlt, nowXPosition, nowYPosition
								- (bombImageAlt.getHeight() - 15), 20);
					}
				}
				//画角色
				for (int ii = 0; ii < actors.length; ++ii) {
					if (actors[ii].heading != -1) {
						// An actor belongs to column c when tileX is 2c - 1 or 2c, and likewise
						// for rows, so tileX 9 and 10 both draw with column 5. Drawing it right
						// after its cell puts it in front of that cell and behind later ones.
						if (actors[ii].tileX >= (startX*2-1)
							&& actors[ii].tileX <(startX*2+1)) {
							if(actors[ii].tileY>=(cntY*2-1)&&actors[ii].tileY<(cntY*2+1))
							{
								drawActor(g,ii);
							}
						}
					}
				}
			}
		}

		// The dialog is drawn after all cells and actors, so it covers them.
		if(activeActorIndex!=-1){
			//画框
			drawDialog(g);
		}
	}

	
	public void drawExpBar(Graphics g, int x, int y, int a, int b) {
		// Same layout as the MP bar: experience a of threshold b fills 38 * a / b pixels, so 7 of
		// 14 fills 19.
		g.setColor(16777215);
		g.fillRect(x, y, 40, 4);
		g.setColor(16777215);  
		g.fillRect(x+1, y+1, 38, 2);
		g.setColor(11182087);
		g.fillRect(x+1, y+1, 38*a/b, 2);
	}


	/**
	 * Pause menu: a framed screen with the three labels in the left column and menuPage drawn on
	 * the right. Page 1 shows the portrait, bars, level and gold; 2 the bag seven slots at a time;
	 * 3 save and quit; 4 stats or equipment by statusPage; 5 the picked item with use and discard;
	 * 6 the save confirmation.
	 */
	public void paintMenu(Graphics g) {
		// draw menu background image
		byte cou, start, count, tempInt, iii;
		int widthMenu = 35, heightMenu;
		final int th_cd = 8;
		g.setColor(5784322);
		g.fillRoundRect(1, 1, screenWidth - 3, screenHeight - 3, th_cd, th_cd);
		g.setColor(0);
		g.drawRoundRect(3, 3, screenWidth - 7, screenHeight - 7, th_cd, th_cd);
		g.drawRoundRect(3, 3, widthMenu - 2, screenHeight - 7, th_cd, th_cd);
		g.setColor(10526880);
		g.drawRoundRect(2, 2, screenWidth - 5, screenHeight - 5, th_cd, th_cd);
		g.drawRoundRect(2, 2, widthMenu, screenHeight - 5, th_cd, th_cd);
		g.setColor(16316664);
		g.drawRoundRect(1, 1, screenWidth - 3, screenHeight - 3, th_cd, th_cd);
		g.drawRoundRect(1, 1, widthMenu + 2, screenHeight - 3, th_cd, th_cd);
		g.setColor(5263440);
		g.drawRoundRect(0, 0, screenWidth - 1, screenHeight - 1, th_cd, th_cd);
		g.drawRoundRect(0, 0, BORDER_SIZE + widthMenu, screenHeight - 1, th_cd, th_cd);
		g.setColor(0);
		g.drawRoundRect(BORDER_SIZE + widthMenu, 3, screenWidth - widthMenu - 8, screenHeight - 7, th_cd,
				th_cd);
		g.setColor(10526880);
		g.drawRoundRect(BORDER_SIZE + widthMenu - 1, BORDER_SIZE / 2,
				screenWidth - widthMenu - 6, screenHeight - 5, th_cd, th_cd);
		g.setColor(16316664);
		g.drawRoundRect(BORDER_SIZE + widthMenu - 2, 1, screenWidth - widthMenu - 4,
				screenHeight - 3, th_cd, th_cd);
		switch (menuPage) {
		case 1: {
			// 菜单1
			g.setColor(903278);
			g.fillRoundRect(BORDER_SIZE, 7 + cursorIndex * 17, 30, 17, th_cd, th_cd);
			g.drawRect(BORDER_SIZE + 46, 10, 16, 19);
			g.setColor(16777215);
			g.fillRect(BORDER_SIZE + 46, 10, 16, 19);
			drawFrame(g, BORDER_SIZE + 46, 12, 15, 15, 0, overlayImage);
			drawHpBar(g, 21 + 54, 11, playerStats[1], playerStats[2]);
			drawMagicBar(g, 21 + 54, 19, playerStats[3], playerStats[4]);
			drawExpBar(g, 21 + 54, 25, playerStats[7], playerStats[8]);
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
			cou = (byte) cursorIndex;
			// Seven slots per page: cursor 8 gives page start 7, highlight row 1 and slots 7 to 9,
			// because the last page stops at the bag's 10.
			start = (byte) (cursorIndex / 7 * 7);
			if (cou >= start) {
				cou -= start;
				tempInt = start;
				count= (byte) (start + 7);
				if (count > itemSlots.length) {
					count = (byte) itemSlots.length;
				}
			} else {
				tempInt = 0;
				count = 7;
			}
			g.setColor(903278);
			g.fillRoundRect(widthMenu + 6, 9 + cou * 17, 82, 15, th_cd, th_cd);
			for (iii = tempInt, heightMenu = 0; iii < count; iii++, heightMenu++) {
				// Empty slots and id 16 are drawn grey, with id 16's label taken straight from
				// itemTable row 16.
				if (itemSlots[iii] == 0||itemSlots[iii]==16) {
					if(itemSlots[iii]==16)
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
						if (itemSlots[iii] == itemTable[i][0]) {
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
			g.fillRoundRect(45, 14 + cursorIndex * 17, 70, 17, th_cd, th_cd);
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
			drawFrame(g, 42, 7, 16, 16, 0, overlayImage);
			int one = 0, two = 0;
			// The two totals are computed like battle damage: playerStats[5] plus the bonus of the
			// item in [9], and playerStats[6] plus the bonus of the item in [10], each from the
			// first matching row.
			for (int i = 0; i < itemTable.length; i++) {
				if (playerStats[9] == itemTable[i][0]) {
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
			// Here pickedItem[1] indexes itemTable by row, not by the id in column 0.
			int f = itemTable[pickedItem[1]][1];
			// Only the rows for ids 0 and 16 have type 0, and updateMenu never opens this page for
			// either id, so a row it picked takes one of the four cases.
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
			g.setColor(903278);
			// The highlight moves 17 pixels per step across the two choices, drawn at y 65 and 82.
			g.fillRoundRect(45, 66 + cursorIndex * 17, 38, 15, th_cd, th_cd);
			g.setColor(0);
			g.drawString(itemNames[itemTable[pickedItem[1]][3]], 50, 20, 20);
			g.drawString(p.concat(String.valueOf(itemTable[pickedItem[1]][2])), 50, 35, 20);
			g.drawString("使用", 50, 65, 20);
			g.drawString("丢弃", 50, 82, 20);
			g.setColor(16777215);
			g.drawString(itemNames[itemTable[pickedItem[1]][3]], 50, 21, 20);
			g.drawString(p.concat(String.valueOf(itemTable[pickedItem[1]][2])), 50, 35 + 1, 20);
			g.drawString("丢弃", 50, 82 + 1, 20);
			g.setColor(16777215);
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
			// The left-column labels are drawn after the page, so they stay on top; each has a
			// black shadow one pixel to the right.
			g.setColor(0);
			g.drawString(menuLabels[i], 5, 8 + i * 17, 20);
			g.setColor(16316664);
			g.drawString(menuLabels[i], 4, 8 + i * 17 - 1, 20);
		}
	}

	public void drawActor(Graphics g, int characterIndex) {
		// Places the actor from its screenColumn and screenRow, 8 and 4 pixels per unit, offset by
		// 3 and -23. The frame row is |data[1]|. A heading below frames.length draws that frame,
		// and only when on screen. A larger heading draws frame heading - frames.length + 4, or +
		// 6 for row 0 and + 1 for rows above 6. With 4 frames and heading 6, a row-1 actor draws
		// frame 6.
		int offsetY = 4;
		int sx, sy;
		// get sx, sy
		sx = 3 + actors[characterIndex].screenColumn() * 8;
		sy = -18 + actors[characterIndex].screenRow() * 4 - 5;
		if (actors[characterIndex].heading < actors[characterIndex].frames.length) {
			if (isOnScreen(sx, sy, actors[characterIndex].spriteA,
					actors[characterIndex].spriteB)) {
				g
						.drawImage(
								actorFrames[Math
										.abs(actors[characterIndex].data[1])][actors[characterIndex].heading],
								sx, sy, 20);
			}
		} else {
			if (Math.abs(actors[characterIndex].data[1]) == 0) {
				offsetY = 6;
			} else if (Math.abs(actors[characterIndex].data[1]) > 6) {
				offsetY = 1;
			}
			g.drawImage(actorFrames[Math.abs(actors[characterIndex].data[1])][actors[characterIndex].heading
					- actors[characterIndex].frames.length + offsetY], sx, sy, 20);
		}
	}
	
	
	// 画箭头
	public void drawArrow(Graphics g,int x,int y){
		// Four shrinking horizontal lines form a downward-pointing triangle 7 pixels wide and 4
		// tall.
		g.drawLine(x, y,x+6,y);
	    g.drawLine(x+1, y+1,x+5,y+1);
	    g.drawLine(x+2, y+2,x+4,y+2);
	    g.drawLine(x+3, y+3,x+3,y+3);
	}
	
	//画对话框
	public void drawDialog(Graphics g) {	
		// Three cases by dialogLine against dialogLineCount. For a 20-character text (count 2),
		// dialogLine 0 shows characters 0 to 6 and 7 to 13 with the arrow, and dialogLine 2 shows
		// 14 to 19 alone. For a 14-character text (count 1), dialogLine 0 shows 0 to 6 and 7 to 13
		// with no arrow.
		final int CHAR_MAX=7;
		byte intva;
		int th=8;
		//fill round rect
		g.setColor(5784322);
		g.fillRoundRect(1, 105, screenWidth-3, 37, th, th);
		g.setColor(0);
		g.drawRoundRect(3, 107, screenWidth-7, 33, th, th);
		g.setColor(10526880);
		g.drawRoundRect(2, 106, screenWidth-5, 35, th, th);
		g.setColor(16316664);
		g.drawRoundRect(1, 105, screenWidth-3, 37, th, th);
		g.setColor(5263440);
		g.drawRoundRect(0, 104, screenWidth-1, 39, th, th);
		g.setColor(16777215);
		
		// 每行 CHAR_MAX 个字，最多显示两行；还有后续内容时闪烁箭头
	   intva=(byte)shopTexts[actors[activeActorIndex].data[2]].length();
	   // Past the count, only the final partial chunk remains; one short of it, a full chunk and
	   // the remainder are shown.
	   if(dialogLine+1>dialogLineCount){
	   g.drawString(shopTexts[actors[activeActorIndex].data[2]].substring(dialogLine*CHAR_MAX,intva), 10, 109, 20);
	   }else if(dialogLine+1==dialogLineCount) {
	   g.drawString(shopTexts[actors[activeActorIndex].data[2]].substring(dialogLine*CHAR_MAX,dialogLine*CHAR_MAX+CHAR_MAX), 10, 109, 20);
	   g.drawString(shopTexts[actors[activeActorIndex].data[2]].substring((dialogLine+1)*CHAR_MAX, intva), 10, 124, 20);
       }else if(dialogLine+1<dialogLineCount)
       {
       g.drawString(shopTexts[actors[activeActorIndex].data[2]].substring(dialogLine*CHAR_MAX,dialogLine*CHAR_MAX+CHAR_MAX), 10, 109, 20);
       g.drawString(shopTexts[actors[activeActorIndex].data[2]].substring((dialogLine+1)*CHAR_MAX, (dialogLine+1)*CHAR_MAX+CHAR_MAX),10, 124, 20);
       if(arrowBlink==0){
      drawArrow(g,61,137);
       }
          // arrowBlink counts from 0 to 5 and the arrow appears only at 0, so it shows on one repaint
          // in six.
          arrowBlink= (arrowBlink==5)?0:arrowBlink+1;
       }
	}
	
	public void onPhaseChange(int keyCode) {
		// Entering splash phase 2 reloads the frame; in that phase loadImages(1) replaces it with
		// the second splash image.
		switch (keyCode) {
		case 2:
			loadImages(1);
			break;
		}
	}

 private static final int INTRO_STATE = 11;
 int[] firstTable = new int[150];
 int[] secondTable = new int[150];

 public void updateShopInput() {
  // Shop input. It reapplies the OK and back commands each tick. Page 0 chooses buy or sell, 1 is
  // the buy list, 2 the sell list over the bag, and 3 the bag-full notice. Key 22 steps back a
  // page, and from page 0 returns to the earlier scene without setScene.
  addCommand(okCommand);
  addCommand(backCommand2);
  removeCommand(cmdExit);
  removeCommand(backCommand);
  switch (shopPage) {
   case 0:
    if (keyBuffer[0] == 1) {
     decrementCursor(0);
     break;
    }
    if (keyBuffer[0] == 6) {
     incrementCursor(1);
    } else if (keyBuffer[0] == 21 || keyBuffer[0] == 53 || keyBuffer[0] == 20) {
     if (cursorIndex == 0) {
      shopPage = 1;
      cursorIndex = 0;
     } else if (cursorIndex == 1) {
      shopPage = 2;
      cursorIndex = 0;
     }
    } else if (keyBuffer[0] == 22) {
     actionCode = -previousScene;
    }
    break;
   case 1:
    if (keyBuffer[0] == 1) {
     decrementCursor(0);
     break;
    }
    if (keyBuffer[0] == 6) {
     // Items start at shopTable column 3, so the last cursor index is length - 4: 13 for the
     // 17-value row, giving 14 items.
     incrementCursor(shopTable[shopRow].length - 4);
    } else if (keyBuffer[0] == 21 || keyBuffer[0] == 53 || keyBuffer[0] == 20) {
     for (int i = 0; i < itemTable.length; ++i) {
      // The price is column 4 times 10. The purchase goes through only when the gold covers it,
      // and a full bag shows page 3 without charging.
      if (shopTable[shopRow][cursorIndex + 3] == itemTable[i][0] && playerStats[13] >= itemTable[i][4] * 10) {
       if (addItem(itemTable[i][0])) {
        spendGold(itemTable[i][4] * 10);
       } else {
        shopPage = 3;
       }
      }
     }
    } else if (keyBuffer[0] == 22) {
     cursorIndex = 0;
     shopPage = 0;
    }
    break;
   case 2:
    if (keyBuffer[0] == 1) {
     decrementCursor(0);
     break;
    }
    if (keyBuffer[0] == 6) {
     incrementCursor(itemSlots.length - 1);
    } else if (keyBuffer[0] == 21 || keyBuffer[0] == 53 || keyBuffer[0] == 20) {
     if (itemSlots[cursorIndex] != 0) {
      for (int i = 0; i < itemTable.length; ++i) {
       if (itemSlots[cursorIndex] == itemTable[i][0]) {
        // Selling pays half the price, rounded down: id 2, bought for 20, returns 10. Id 16 has
        // price 0 and returns nothing, but it is still removed.
        addGold(itemTable[i][4] * 10 >> 1);
        clearSlot(cursorIndex);
       }
      }
     }
    } else if (keyBuffer[0] == 22) {
     cursorIndex = 0;
     shopPage = 0;
    }
    break;
   case 3:
    // Any key dismisses the bag-full notice and returns to the buy list.
    if (keyBuffer[0] != 0) {
     shopPage = 1;
    }
    break;
  }
 }

 public void paintShop(Graphics graphics) {
  // Shop window plus a gold box below it; the pages follow updateShopInput. Each line is drawn in
  // black, then one pixel lower in white, or in grey for items priced above the current gold.
  byte first = 0;
  byte row = 0;
  byte last = 4;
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
  graphics.drawString("\u94b1\uff1a" + playerStats[13], 66, 109, 20);
  graphics.setColor(16777215);
  graphics.drawString("\u94b1\uff1a" + playerStats[13], 66, 110, 20);
  switch (shopPage) {
   case 0:
    graphics.setColor(903278);
    // Page 0 has two choices, so a cursor left at 2 or more by another page is reset to 0 here
    // during paint.
    if (cursorIndex < 2) {
     graphics.fillRoundRect(18 + 11, 55 + cursorIndex * 15, 75, 15, 8, 8);
    } else {
     cursorIndex = 0;
    }
    graphics.setColor(0);
    graphics.drawString(shopTexts[shopTable[shopRow][2]], 28, 28, 20);
    graphics.drawString("\u4e70", 28, 55, 20);
    graphics.drawString("\u5356", 28, 70, 20);
    graphics.setColor(16777215);
    graphics.drawString(shopTexts[shopTable[shopRow][2]], 28, 28 + 1, 20);
    graphics.drawString("\u4e70", 28, 55 + 1, 20);
    graphics.drawString("\u5356", 28, 70 + 1, 20);
    break;
   case 1:
    // Items are shown four to a page; find the page holding the cursor
    byte selectedRow = (byte) cursorIndex;
    // Four items per page: cursor 5 gives page start 4, highlight row 1 and shop columns 7 to 10.
    // The end is capped at length - 3, the item count.
    byte pageStart = (byte) (cursorIndex / last * last);
    if (selectedRow >= pageStart) {
     selectedRow = (byte) (selectedRow - pageStart);
     first = pageStart;
     last = (byte) (last + pageStart);
     if (last > shopTable[shopRow].length - 3) {
      last = (byte) (shopTable[shopRow].length - 3);
     }
    }
    graphics.setColor(903278);
    graphics.fillRoundRect(12, 26 + selectedRow * 17, 110, 15, 8, 8);
    for (; first < last; first = (byte) (first + 1)) {
     for (int i5 = 0; i5 < itemTable.length; ++i5) {
      if (shopTable[shopRow][first + 3] == itemTable[i5][0]) {
       graphics.setColor(0);
       graphics.drawString((itemNames[itemTable[i5][3]]) + ("$" + (itemTable[i5][4] * 10)), 15, 25 + row * 17, 20);
       if (playerStats[13] >= itemTable[i5][4] * 10) {
        graphics.setColor(16777215);
       } else {
        graphics.setColor(12434877);
       }
       graphics.drawString((itemNames[itemTable[i5][3]]) + ("$" + (itemTable[i5][4] * 10)), 15, 25 + 1 + row * 17, 20);
      }
     }
     row++;
    }
    break;
   case 2:
    byte selectedSlot = (byte) cursorIndex;
    // Four bag slots per page, capped at 10, so cursor 9 shows slots 8 and 9.
    byte slotPageStart = (byte) (cursorIndex / last * last);
    if (selectedSlot >= slotPageStart) {
     selectedSlot = (byte) (selectedSlot - slotPageStart);
     first = slotPageStart;
     last = (byte) (last + slotPageStart);
     if (last > itemSlots.length) {
      last = (byte) itemSlots.length;
     }
    }
    graphics.setColor(903278);
    graphics.fillRoundRect(12, 26 + selectedSlot * 17, 110, 15, 8, 8);
    for (; first < last; first++) {
     if (itemSlots[first] != 0) {
      for (int j = 0; j < itemTable.length; j++) {
       if (itemSlots[first] == itemTable[j][0]) {
        graphics.setColor(0);
        graphics.drawString((itemNames[itemTable[j][3]]) + ("$" + (itemTable[j][4] * 10 >> 1)), 15, 25 + row * 17, 20);
        graphics.setColor(16777215);
        graphics.drawString((itemNames[itemTable[j][3]]) + ("$" + (itemTable[j][4] * 10 >> 1)), 15, 25 + 1 + row * 17, 20);
       }
      }
     } else {
      graphics.setColor(16777215);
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
  // Splash timing: phase 1 counts tickCount up to 15 and requests phase 2, which counts on to 20.
  // The title scene is requested on the 22nd tick, with tickCount back at 0.
  if (nextPhase != currentPhase) {
   currentPhase = nextPhase;
   // onPhaseChange runs once per phase change, not every tick.
   onPhaseChange(currentPhase);
  }
  if (currentPhase == 1) {
   if (tickCount < 15) {
    tickCount++;
   } else {
    nextPhase = 2;
   }
  } else if (currentPhase == 2) {
   // tickCount carries over from phase 1 at 15, so phase 2 lasts only 5 more ticks before it resets.
   if (tickCount < 20) {
    tickCount++;
   } else {
    tickCount = 0;
    actionCode = 2;
   }
  }
 }

 public void paintTransition(Graphics graphics) {
  graphics.setColor(16777215);
  graphics.fillRect(0, 0, screenWidth, screenHeight);
  if (currentPhase == 1) {
   // The frame is centred horizontally in both phases; its vertical placement differs between
   // them.
   graphics.drawImage(frameImage, (screenWidth - frameImage.getWidth()) >> 1, (screenHeight - frameImage.getHeight()) >> 1, 20);
  } else if (currentPhase == 2) {
   graphics.drawImage(frameImage, (screenWidth - frameImage.getWidth()) >> 1, (screenWidth - frameImage.getHeight()) >> 5, 20);
  }
 }

 public void onPrevStateChange(int state) {
  // Chooses by battleTurn, the title state just left. Leaving the list (1) or the splash (6) puts
  // the cursor at 0. Leaving the info screens 3 or 4 puts it back on their entries, 2 and 3.
  // Leaving the intro (11) rewinds the scroll to 193.
  switch (battleTurn) {
   case 1:
    cursorIndex = 0;
    break;
   case 3:
    cursorIndex = 2;
    break;
   case 4:
    cursorIndex = 3;
    break;
   case 6:
    cursorIndex = 0;
    break;
   case 11:
    introScroll = 193;
    break;
   default:
    break;
  }
 }

 public void updateScreen() {
  // Title state machine driven by cursor: 6 splash picture, 1 choice list, 11 intro scroll, 2
  // hand-off to the world, 3 and 4 paged info screens, and 5 quit. The first switch sets the soft
  // commands for the state and the second handles keys.
  if (cursor != screenState) {
   battleTurn = screenState;
   screenState = cursor;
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
    if (keyBuffer[0] == 2) {
     decrementCursor(0);
     break;
    }
    if (keyBuffer[0] == 5) {
     // Five title choices, drawn as menuLabels 5 to 9.
     incrementCursor(4);
    } else if (keyBuffer[0] == 21 || keyBuffer[0] == 53 || keyBuffer[0] == 20) {
     if (cursorIndex == 0) {
      // New game: reset the player and the bag
      currentMap = 0;
      setPlayerStats(1, 22, 22, 15, 15, 15, 11, 0, 14, 17, 1, 0, 0, 50, 5);
      for (int i = 0; i < itemSlots.length; i++) {
       itemSlots[i] = 0;
      }
      // The bag starts with id 2, and the hero is placed for map 15 at cell (5, 3) with value 3.
      // storyStep 1 enables the first-step enemyTable entries. The intro runs before the world
      // loads.
      addItem(2);
      nextMap = 15;
      bonusA = 5;
      bonusB = 3;
      bonusC = 3;
      storyStep = 1;
      cursor = INTRO_STATE;
     } else if (cursorIndex == 1) {
      // Loading fills the stats, bag, bonusA to bonusC and nextMap. State 2 then enters the world,
      // whose first tick loads nextMap when it differs from currentMap.
      if (loadGame()) {
       cursor = 2;
      }
     } else if (cursorIndex == 2) {
      // Leaving the list resets cursorIndex to 0, so the info screens open on their first page.
      cursor = 3;
     } else if (cursorIndex == 3) {
      cursor = 4;
     } else if (cursorIndex == 4) {
      cursor = 5;
     }
    }
    break;
   case 2:
    // State 2 only requests the world scene; setScene(7) then loads its images.
    actionCode = 7;
    break;
   case 3:
    // The info screens are paged with up and down: two pages in state 3 and seven in state 4. Key
    // 22 returns to the list.
    if (keyBuffer[0] == 1) {
     decrementCursor(0);
     break;
    }
    if (keyBuffer[0] == 6) {
     incrementCursor(1);
    } else if (keyBuffer[0] == 22) {
     cursor = 1;
    }
    break;
   case 4:
    if (keyBuffer[0] == 1) {
     decrementCursor(0);
     break;
    }
    if (keyBuffer[0] == 6) {
     incrementCursor(6);
    } else if (keyBuffer[0] == 22) {
     cursor = 1;
    }
    break;
   case 5:
    // Painting stops before quitting.
    painting = false;
    Angel.getInstance().quit();
    break;
   case 6:
    // The splash picture stays for 15 ticks before the list appears.
    if (tickCount < 15) {
     tickCount++;
    } else {
     tickCount = 0;
     cursor = 1;
    }
    break;
   case 11:
    // Scroll the intro text until it has passed, or skip on any key
    if (introScroll < -(15 * dialogTexts.length - 10)) {
     cursor = 2;
    } else {
     // With 26 lines the scroll ends below -(15 * 26 - 10) = -380; from 190 at 7 per tick, that is
     // 82 ticks.
     introScroll -= 7;
    }
    // Any key skips straight to the world scene.
    if (keyBuffer[0] != 0) {
     actionCode = 7;
    }
    break;
  }
 }
    int[] flags = new int[150];
    private int loadCounter;

    public void paintScreen(Graphics g) {
        // Draws the title state chosen by screenState. i starts at 0 and serves as an offset; the
        // help pages set it to 8.
        int i = 0;
        switch (this.screenState) {
            case 1:
                g.drawImage(this.backgroundImage, 0, 0, 20);
                g.setColor(255, 255, 0);
                g.fillRoundRect(31, 114, 65, 18, 11, 11);
                // Only the load entry depends on whether the save store exists; every other entry
                // uses the fixed colour.
                if (this.cursorIndex + 5 == 6) {
                    int color = 423669;
                    try {
                        RecordStore.openRecordStore("is.dat", false).closeRecordStore();
                    } catch (RecordStoreException ex) {
                        // No saved game: the entry is drawn in red.
                        color = 16711680;
                    }
                    g.setColor(0);
                    g.drawString(menuLabels[this.cursorIndex + 5], 50, 114, 20);
                    g.setColor(color);
                    g.drawString(menuLabels[this.cursorIndex + 5], 50, 115, 20);
                } else {
                    g.setColor(0);
                    g.drawString(menuLabels[this.cursorIndex + 5], 50, 114, 20);
                    g.setColor(423669);
                    g.drawString(menuLabels[this.cursorIndex + 5], 50, 115, 20);
                }
                return;
            case 2:
                // State 2 shows a loading message for the one tick before the world scene takes
                // over.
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
                // The about pages, picked by cursorIndex 0 or 1, drawn as outlined text on a plain
                // background.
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
                    if (this.arrowBlink == 0) {
                        drawArrow(g, (i + 120), (i + 122));
                    }
                    // arrowBlink counts 0..5 and wraps, so the arrow above is drawn on one frame
                    // in six and blinks. Every page of this screen and of screen 4 advances the
                    // same counter.
                    i = this.arrowBlink != 5 ? this.arrowBlink + 1 : 0;
                    this.arrowBlink = i;
                } else if (this.cursorIndex == 1) {
                    drawOutlinedText(g, "制作:远帆软件", 16777215, 22776, (i + 7), (i + 5), 20);
                    drawOutlinedText(g, "客服电话:", 16777215, 22776, (i + 7), (i + 22), 20);
                    drawOutlinedText(g, "010-55501234", 16777215, 22776, (i + 7), (i + 39), 20);
                }
                return;
            case 4:
                // Help pages 0 to 6. i = 8 is the left margin and also shifts the lower lines, so
                // (i + 57) puts the fifth line at y 65.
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
                    if (this.arrowBlink == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.arrowBlink != 5 ? this.arrowBlink + 1 : 0;
                    this.arrowBlink = i;
                } else if (this.cursorIndex == 1) {
                    drawOutlinedText(g, "少年，在危急关", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "头他会聚集所有", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "的能量并将其释", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "放。当邪恶的首", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "领得知亚杰拥有", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "这股神奇的力量", 16777215, 22776, i, (i + 72), 20);
                    drawOutlinedText(g, "时便向他的女友", 16777215, 22776, i, (i + 87), 20);
                    drawOutlinedText(g, "伸出了邪恶之手", 16777215, 22776, i, (i + 102), 20);
                    if (this.arrowBlink == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.arrowBlink != 5 ? this.arrowBlink + 1 : 0;
                    this.arrowBlink = i;
                } else if (this.cursorIndex == 2) {
                    drawOutlinedText(g, "绑架他青梅竹马", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "的女友。来要挟", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "他，将和平、美", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "好的大陆毁灭。", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "莱雅的失踪让他", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "的生活变得只有", 16777215, 22776, i, 80, 20);
                    drawOutlinedText(g, "怀念和内疚。身", 16777215, 22776, i, 95, 20);
                    drawOutlinedText(g, "怀绝技的亚杰终", 16777215, 22776, i, (i + 102), 20);
                    if (this.arrowBlink == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.arrowBlink != 5 ? this.arrowBlink + 1 : 0;
                    this.arrowBlink = i;
                } else if (this.cursorIndex == 3) {
                    drawOutlinedText(g, "于踏上了拯救大", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "陆、与邪恶首领", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "抗衡的道路。", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "规则：", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "游戏中通过打怪", 16777215, 22776, i, 80, 20);
                    drawOutlinedText(g, "升级，只有打死", 16777215, 22776, i, 95, 20);
                    drawOutlinedText(g, "大怪才可过关，", 16777215, 22776, i, (i + 102), 20);
                    if (this.arrowBlink == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.arrowBlink != 5 ? this.arrowBlink + 1 : 0;
                    this.arrowBlink = i;
                } else if (this.cursorIndex == 4) {
                    drawOutlinedText(g, "在城市里带有标", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "志的房子是商店，", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "在那里可以购买", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "到武器和药品。", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "关底：", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "必须和大怪对话。", 16777215, 22776, i, 80, 20);
                    drawOutlinedText(g, "游戏操作方法：", 16777215, 22776, i, 95, 20);
                    drawOutlinedText(g, "1，3，7，9键控", 16777215, 22776, i, (i + 102), 20);
                    if (this.arrowBlink == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.arrowBlink != 5 ? this.arrowBlink + 1 : 0;
                    this.arrowBlink = i;
                } else if (this.cursorIndex == 5) {
                    drawOutlinedText(g, "制人物，数字5", 16777215, 22776, i, 5, 20);
                    drawOutlinedText(g, "键为对话，买东", 16777215, 22776, i, 20, 20);
                    drawOutlinedText(g, "西和攻击敌人查", 16777215, 22776, i, 35, 20);
                    drawOutlinedText(g, "看菜单内容时左", 16777215, 22776, i, 50, 20);
                    drawOutlinedText(g, "软键确定，右软", 16777215, 22776, i, 65, 20);
                    drawOutlinedText(g, "键返回。游戏过", 16777215, 22776, i, 80, 20);
                    drawOutlinedText(g, "程中左软键为确", 16777215, 22776, i, 95, 20);
                    drawOutlinedText(g, "定键，右软键为", 16777215, 22776, i, (i + 102), 20);
                    if (this.arrowBlink == 0) {
                        drawArrow(g, (i + 112), (i + 117));
                    }
                    i = this.arrowBlink != 5 ? this.arrowBlink + 1 : 0;
                    this.arrowBlink = i;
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
                // (i + i) is 0 here, so the splash picture sits at the top-left corner.
                g.drawImage(this.backgroundImage, (i + i), (i + i), 20);
                return;
            case 11:
                g.setColor(10159866);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(16578818);
                g.drawRect(1, 1, this.screenWidth - 3, this.screenHeight - 3);
                // Text is clipped to the band between y = 10 and 15 pixels above the bottom.
                // introScroll acts as the vertical scroll offset, and lines are 16 pixels apart.
                g.setClip(i, 10, this.screenWidth, this.screenHeight - 25);
                g.setColor(16777215);
                i = 0;
                while (true) {
                    if (i < this.dialogTexts.length) {
                        drawOutlinedText(g, this.dialogTexts[i], 16777215, 22776, 10, this.introScroll + (i * 16), 20);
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
        int framesPerRow = spriteSheet.getWidth() / frameWidth;
        graphics.setClip(startX, startY, frameWidth, frameHeight);
        graphics.drawImage(spriteSheet,
                startX - ((frameIndex % framesPerRow) * frameWidth),
                startY - ((frameIndex / framesPerRow) * frameHeight),
                20);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    // Draws the frame flipped horizontally, one pixel column at a time.
    public void drawFrameMirrored(Graphics graphics, int startX, int startY, int frameWidth, int frameHeight,
                                  int frameIndex, Image spriteSheet) {
        if (!isOnScreen(startX, startY, frameWidth, frameHeight)) {
            return;
        }
        int framesPerRow = spriteSheet.getWidth() / frameWidth;
        int frameSourceX = startX - ((frameIndex % framesPerRow) * frameWidth);
        int frameSourceY = startY - ((frameIndex / framesPerRow) * frameHeight);
        graphics.setClip(startX, startY, frameWidth, frameHeight);
        graphics.clipRect(startX, startY, frameWidth, frameHeight);
        // Each pass clips to one destination column and shifts the sheet so the frame's source
        // column c lands at column frameWidth - 1 - c. For a 15-wide frame, source column 0 is
        // drawn at startX + 14.
        for (int column = 0; column < frameWidth; column++) {
            graphics.setClip((startX + frameWidth) - column - 1, startY, 1, frameHeight);
            graphics.drawImage(spriteSheet, (frameSourceX + frameWidth) - column - column - 1, frameSourceY, 20);
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.clipRect(0, 0, this.screenWidth, this.screenHeight);
    }

    public boolean isOnScreen(int x, int y, int width, int height) {
        // Inclusive test: a box that only touches an edge, for example with x + width equal to 0,
        // still counts as visible.
        return x + width >= 0 && x <= this.screenWidth && y + height >= 0 && y <= this.screenHeight;
    }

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
        // True when the two positions differ by less than 2 half tiles on both axes. (4, 4) and
        // (5, 5) overlap; (4, 4) and (6, 4) do not, since 6 + 2 - 4 = 4 is not below 4.
        return right - left < 4 && bottom - top < 4;
    }

    /**
     * Clears stats, inventory and counters. The actors, flags and arrowBlink are left as they
     * were.
     */
    public void resetState() {
        for (int i = 0; i < this.playerStats.length; i++) {
            this.playerStats[i] = 0;
        }
        for (int i = 0; i < this.itemSlots.length; i++) {
            this.itemSlots[i] = 0;
        }
        this.bonusA = 0;
        this.bonusB = 0;
        this.bonusC = 0;
        // With nextMap and currentMap both 0, entering the world does not load a map until a new
        // game or a load sets nextMap.
        this.previousScene = 0;
        this.nextMap = 0;
        this.storyStep = 0;
        this.currentMap = 0;
    }

    public boolean loadGame() {
        // Reads the record saveGame wrote, in the same order: 15 ints of stats, 10 bag bytes, the
        // hero's cell column and row as ints, then the value, previousScene, nextMap and storyStep
        // as bytes. The hero's cell goes into bonusA to bonusC, which loadScene uses when the
        // world next loads nextMap. Any failure, a missing store included, returns false after
        // trying to close the store.
        try {
            this.recordStore = RecordStore.openRecordStore("is.dat", false);
            if (this.recordStore == null) return false;

            // Record ID 1 is the first record a new store receives, which is where saveGame's
            // first addRecord put it.
            ByteArrayInputStream byteInput = new ByteArrayInputStream(this.recordStore.getRecord(1));
            DataInputStream dataInput = new DataInputStream(byteInput);

            for (int i = 0; i < this.playerStats.length; i++) {
                this.playerStats[i] = dataInput.readInt();
            }
            for (int i = 0; i < this.itemSlots.length; i++) {
                this.itemSlots[i] = dataInput.readByte();
            }

            this.bonusA = dataInput.readInt();
            this.bonusB = dataInput.readInt();
            this.bonusC = dataInput.readByte();
            this.previousScene = dataInput.readByte();
            this.nextMap = dataInput.readByte();
            this.storyStep = dataInput.readByte();

            byteInput.close();
            dataInput.close();
            this.recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.err.println("E: " + e);
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
            return false;
        }
    }

    public boolean saveGame() {
        // Serialises progress into one 82-byte record: 15 ints, 10 bytes, two ints and four bytes.
        // The hero's half-tile position is halved to a cell, so an odd value rounds down: tileX 9
        // saves as 4 and reloads as 8.
        ByteArrayOutputStream byteOutput = null;
        DataOutputStream dataOutput = null;
        byte[] gameData = null;
        try {
            byteOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteOutput);

            for (int i = 0; i < this.playerStats.length; i++) {
                dataOutput.writeInt(this.playerStats[i]);
            }
            for (int i = 0; i < this.itemSlots.length; i++) {
                dataOutput.writeByte(this.itemSlots[i]);
            }

            dataOutput.writeInt(this.actors[0].tileX / 2);
            dataOutput.writeInt(this.actors[0].tileY / 2);
            dataOutput.writeByte(this.actors[0].heading);
            dataOutput.writeByte(this.previousScene);
            dataOutput.writeByte(this.nextMap);
            dataOutput.writeByte(this.storyStep);

            gameData = byteOutput.toByteArray();
            byteOutput.close();
            dataOutput.close();

            this.recordStore = RecordStore.openRecordStore("is.dat", true);
            // The first save adds record 1, and later saves overwrite it.
            if (this.recordStore.getNumRecords() == 0) {
                this.recordStore.addRecord(gameData, 0, gameData.length);
            } else {
                this.recordStore.setRecord(1, gameData, 0, gameData.length);
            }

            this.recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
            return false;
        }
    }

    public void drawPaused(Graphics graphics) {
        // Shown instead of any scene while isActive is false; key 22 resumes.
        graphics.setColor(936561);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16777215);
        graphics.drawRect(1, 1, this.screenWidth - 3, this.screenHeight - 3);
        graphics.setColor(16777215);
        graphics.drawString("游戏暂停中", 27, 40, 20);
    }

    public void run() {
        // Each tick latches the keys, advances the scene, requests a repaint and waits for it,
        // then waits 67 ms. serviceRepaints returns only after the pending paint has run, so the
        // next update does not start while this tick's paint is still drawing.
        Thread thread = Thread.currentThread();
        try {
            // Setting gameThread to any other value ends the loop after the current tick.
            while (thread == this.gameThread) {
                updateKeyStates();
                runScene();
                // When painting is false the scene still updates each tick, but nothing is
                // repainted.
                if (this.painting) {
                    repaint();
                    serviceRepaints();
                }
                try {
                    synchronized (this) {
                        // A timed wait on this canvas; unless something calls notify on it, it
                        // behaves like a 67 ms sleep.
                        wait(67L);
                    }
                } catch (InterruptedException ex) {
                    System.err.println("RunErr: " + ex);
                }
            }
        } catch (Exception e) {
            // Any exception thrown in the loop ends the application.
            System.err.println(e);
            Angel.getInstance().quit();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Soft commands become key presses: OK becomes keyPressed(-7), and back or menu become
        // keyPressed(-6), so they pass through keyNameToCode like hardware keys. Each handled
        // command removes itself, and the scene's next update adds back the ones it wants.
        if (command == this.okCommand) {
            keyPressed(-7);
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
