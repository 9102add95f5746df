package angel;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Main game canvas: holds the game tables, images and state and runs the game thread.
public class GameCanvas extends Canvas
  implements Runnable, CommandListener
{


	private Random random = new Random();

	private static final int MENU_STATE_EXTRA = 21;
	private static final int MENU_STATE_ITEMS  = 22;

	private static final int MENU_STATE_SYSTEM = 20;

	String[] dialogTexts = new String[] { "\u8840\u96e8\u6492\u4e16\uff0c\u52ab\u96be", "\u5c06\u6210\uff0c\u5343\u5e74\u52ab\u96be", "\u5373\u5c06\u964d\u4e34\u5927\u9646\uff0c",
		"\u8c01\u662f\u6bc1\u706d\u5927\u9646\u7684", "\u9b54\u738b\uff1f\u8c01\u53c8\u5c06\u662f", "\u62ef\u6551\u5927\u9646\u7684\u6551\u4e16", "\u4e3b\uff1f\u4e00\u4e2a\u52c7\u6562\u7684",
		"\u5c11\u5e74\uff0c\u5728\u5371\u6025\u5173", "\u5934\u4ed6\u4f1a\u805a\u96c6\u6240\u6709", "\u7684\u80fd\u91cf\u5e76\u5c06\u5176\u91ca", "\u653e\u3002\u5f53\u90aa\u6076\u7684\u9996",
		"\u9886\u5f97\u77e5\u4e9a\u6770\u62e5\u6709", "\u8fd9\u80a1\u795e\u5947\u7684\u529b\u91cf", "\u65f6\u4fbf\u5411\u4ed6\u7684\u5973\u53cb", "\u4f38\u51fa\u4e86\u90aa\u6076\u4e4b\u624b",
		"\u7ed1\u67b6\u4ed6\u9752\u6885\u7af9\u9a6c", "\u7684\u5973\u53cb\u6765\u8981\u631f\u4ed6,", "\u5c06\u548c\u5e73\u3001\u7f8e\u597d\u7684",
		"\u5927\u9646\u6bc1\u706d\u3002\u83b1\u96c5", "\u7684\u5931\u8e2a\u8ba9\u4ed6\u7684\u751f", "\u6d3b\u53d8\u5f97\u53ea\u6709\u6000\u5ff5", "\u548c\u5185\u759a\u3002\u8eab\u6000\u7edd",
		"\u6280\u7684\u4e9a\u6770\u7ec8\u4e8e\u8e0f", "\u4e0a\u4e86\u62ef\u6551\u5927\u9646\u3001", "\u4e0e\u90aa\u6076\u9996\u9886\u6297\u8861", "\u7684\u9053\u8def\u3002" };
	private static final String[] menuLabels = { "\u72b6\u6001", "\u7269\u54c1", "\u7cfb\u7edf", "\u653b\u51fb", "\u9003\u8dd1", "\u5f00\u59cb", "\u8fdb\u5ea6", "\u5173\u4e8e",
		"\u5e2e\u52a9", "\u9000\u51fa" };
	private static final String[] battleOptions = { "\u96f7\u51fb", "\u8fde\u7eed\u96f7\u51fb", "\u7269\u54c1", "\u9003\u8dd1" };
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
	private static final String[] itemNames = { "\u77ed\u6756", "\u8f7b\u578b\u7532", "\u751f\u547d\u6062\u590d\u5c0f", "\u9b54\u6cd5\u6062\u590d\u5c0f", "\u751f\u547d\u6062\u590d\u5927",
		"\u9b54\u6cd5\u6062\u590d\u5927", "\u6743\u6756", "\u91cd\u578b\u7532", "\u957f\u68cd", "\u6b66\u58eb\u7532", "\u7d2b\u6749\u4e4b\u6756", "\u94f6\u94e0\u7532", "\u9b54\u6cd5\u6756",
		"\u91d1\u94e0\u7532", "\u8d35\u65cf\u6cd5\u6756", "\u8d35\u65cf\u6cd5\u8863", "\u5723\u6d01\u6cc9\u6c34" };
	/**
	 * Rows differ in length (11, 20 or 29 entries), so each row must be read up to its own length.
	 * Byte range limits every entry to -128..127.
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
	 * Three grids, each 5 rows of 6 entries.
	 */
	private static final byte[][][] tileRules = {
		{ { 64, 3, 3, 3, 3, 65 }, { 3, 4, 4, 4, 4, 3 }, { 3, 4, 3, 3, 4, 3 }, { 3, 4, 4, 4, 4, 3 }, { 64, 3, 3, 3, 3, 65 } },
		{ { 5, 6, 5, 5, 5, 67 }, { 4, 5, 4, 4, 4, 4 }, { 4, 5, 4, 5, 5, 4 }, { 4, 4, 4, 6, 5, 4 }, { 67, 5, 5, 5, 5, 6 } },
		{ { 14, 14, 14, 14, 14, 72 }, { 14, 15, 15, 15, 15, 14 }, { 14, 15, 14, 14, 15, 14 }, { 14, 15, 15, 15, 15, 14 },
			{ 72, 14, 14, 14, 14, 14 } }
	};
	/**
	 * A single row of 17 entries.
	 */
	private static final byte[][] initialOrder = {
		{ 1, 0, 3, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 },
		};
	/**
	 * Every row holds 13 entries. Short is used because entries such as -101 or 200 do not fit in
	 * a byte.
	 */
	private static final short[][] itemStats = {
		{ -1, 1, 0, -1, -1, -1, 20, 20, 12, 10, 10, 0, 3 },
		{ -2, 2, 0, -1, -1, -1, 25, 25, 16, 25, 30, 0, 6 },
		{ -3, 3, 0, -1, -1, -1, 35, 30, 20, 40, 50, 0, 5 },
		{ -101, 4, 0, -1, -1, -1, 50, 30, 30, 100, 100, 0, 7 },
		{ -102, 5, 0, -1, -1, -1, 60, 40, 35, 150, 150, 0, 8 },
		{ -103, 6, 0, -1, -1, -1, 80, 60, 45, 200, 200, 0, 9 },
		};
	/**
	 * Eighteen rows of five entries each. The second row is all zeros.
	 */
	private static final byte[][] spawnTable = {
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
	/**
	 * Derived from EVENT_TWO, so it stays one below it (2 - 1 = 1).
	 */
	private static final int EVENT_ONE = EVENT_TWO - 1;

	private static final int TEXT_MODE_ONE = 1;
	private static final int TEXT_MODE_TWO = 2;
	private static final int TEXT_MODE_THREE = 3;
	private static final int TEXT_MODE_FOUR = 4;
	private static final int TEXT_MODE_FIVE = 5;
	private static final int TEXT_MODE_SIX = 6;

	private static final int SAVE_SLOT_ONE = 1;
	private static final int SAVE_SLOT_TWO = 2;

	private boolean isActive = true;

	/**
	 * Volatile, so a write from another thread reaches the game thread without extra locking.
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

	private Image[] groundTiles = new Image[2];

	/**
	 * 9 + 2 gives 11 rows of 12 frames.
	 */
	private Image[][] actorFrames = new Image[9 + 2][12];
	private Image[] mapImages = new Image[17];
	private Image[] backgroundTileImages = new Image[15];
	private Image[] portraitImages = new Image[18];
	private Image[] altBorderImages = new Image[18];
	private Image bombImage, bombImageAlt, frameImage, arrowImage, cursorImage, panelImage, backgroundImage;
	private Image[] actorImages = new Image[3];
	/**
	 * Static, so the camera position is shared by every instance and outlives any one canvas.
	 */
	public static int cameraX, cameraY;
	private int heroX;
	private int screenWidth, screenHeight, heroY;

	private int baseSpeed =190;

	private int elapsedTime;
	/**
	 * Two entries, zero until written.
	 */
	private byte[] pendingSlots = new byte[2];
	private boolean musicOn = true;
	private int goldAmount;
	private int currentScene;
	private int actionCode;
	private int hitPoints;


	private int currentPhase;

	private byte[] mapCollision;
	private byte[] leftTiles;

	private byte[][] eventData;

	private byte[][] mapGrid;


	private byte[] blockedTiles;

	private byte[] scriptData;

	private int currentMap, bagSlots, luckValue, mapIndex, waitTicks, screenState, cursor;
	private int battleTurn, animTick, flag, charIndex, fadeLevel, cursorIndex, bonusA;
	private int bonusB, bonusC;
	private int stageNumber;






	private int blinkFrames;

	private int actiontrigger;

	/**
	 * Every slot is given an Actor in the constructor, so code that runs after construction never
	 * finds a null entry.
	 */
	private Actor[] actors = new Actor[15];

	/**
	 * Four bytes, zero until written.
	 */
	private byte[] saveBuffer = new byte[4];

	private int chapterIndex;

	private int moveProgress, activeTile, moveLength, activeActorIndex, currentRow;

	private int keyState;

	/**
	 * Fifteen entries, filled in order by setPlayerStats.
	 */
	private int[] playerStats = new int[15];

	/**
	 * Ten slots. A 0 entry is free, as addItem assumes.
	 */
	private byte[] itemSlots = new byte[10];

	int bufferX;
	int bufferY;

	public GameCanvas() {
		// Screen size is fixed here at 128 x 141 and is not read from the device.
		screenWidth = 128;
		screenHeight = 141;
		actionCode = ACTION_ATTACK;
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Actor();
		}
		stageNumber = 3;
		// Images are loaded before the thread starts, so they exist by the time the thread first
		// runs.
		loadImages(1);
		// The thread starts before the commands and listener below are set, so code on it can
		// briefly find them null.
		startThread();
		okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
		backCommand2 = new Command("\u8fd4\u56de", Command.BACK, 0);
		cmdExit = new Command("\u83dc\u5355", Command.BACK, 0);
		backCommand = new Command("", Command.OK, 1);
		setCommandListener(this);
	}

	/**
	 * Starts at most one thread. Later calls do nothing while gameThread is set; setting it back
	 * to null lets the next call start a new one.
	 */
	public void startThread() {
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	// Puts the item into the first empty slot; returns false when every slot is taken.
	public boolean addItem(int itemId) {
		// A stored value of 0 marks a free slot, so adding item id 0 reports success but leaves
		// the slot free for the next call.
		for (int i = 0; i < itemSlots.length; i++) {
			if (itemSlots[i] == 0) {
				// The cast keeps only the low 8 bits, so ids above 127 come back negative when the
				// slot is read.
				itemSlots[i] = (byte) itemId;
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the arguments in order into playerStats[0] to playerStats[14]. There is exactly one
	 * argument per array entry.
	 */
	public void setPlayerStats(int stat0, int stat1, int stat2, int stat3, int stat4, int stat5, int stat6, int stat7,
			int stat8, int stat9, int stat10, int stat11, int stat12, int stat13, int stat14) {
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
	 * Both arrays hold 150 entries and start at zero until written.
	 */
	int[] damageValues = new int[150];
	int[] healValues = new int[150];

	private int idleCounter = 0;

	private Command okCommand;

	private Command backCommand2;

	private Command backCommand;

	private Command cmdExit;

}
