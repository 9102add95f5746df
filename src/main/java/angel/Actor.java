package angel;

// One map figure: slot 0 of GameCanvas.actors is the hero, the others NPCs and enemies.
public class Actor {

	/**
	 * Position in half cells; a map cell is 2 x 2.
	 */
	int tileX, tileY;

	/**
	 * Column of actorFrames drawn; -1 marks a free slot that is not drawn.
	 */
	byte heading = -1;

	/**
	 * What setBehavior was given: type (1 story NPC, 2 enemy), actorFrames row, text or
	 * monsterTable row, story step, shop flag.
	 */
	byte[] data = new byte[5];

	/**
	 * Frame width and height.
	 */
	int spriteA, spriteB;

	byte[] frames;

	/**
	 * Tick counter of updateActorAI.
	 */
	int moveTimer;

	public void setSprite(int x, int y, int width, int height, int heading, byte[] frames) {
		setTile(x, y);
		spriteA = width;
		spriteB = height;
		this.heading = (byte) heading;
		this.frames = frames;
	}

	public void setBehavior(int type, int a, int b, int c, int d) {
		data = new byte[] { (byte) type, (byte) a, (byte) b, (byte) c, (byte) d };
	}

	public void move(int dx, int dy) {
		tileX += dx;
		tileY += dy;
	}

	public void setTile(int x, int y) {
		tileX = x;
		tileY = y;
	}

	// The same projection drawWorld uses for cells.
	public int screenColumn() {
		return (tileX - GameCanvas.cameraX) - (tileY - GameCanvas.cameraY);
	}

	public int screenRow() {
		return (tileX - GameCanvas.cameraX) + (tileY - GameCanvas.cameraY);
	}
}
