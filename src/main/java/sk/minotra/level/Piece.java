package sk.minotra.level;

/**
 * An object of the level: an animal on its ring (0), an arrow up, down, right or left
 * (1-4), the cursor (5) or a straw bale (6); or a piece of the help formation.
 */
public final class Piece {
	// how the ring bobs on the water, in pixels
	private static final int[] BOB = {0, 1, 2, 1, 0, -1, -2, -1};
	private int type;
	private int column;
	private int row;
	private int animal;
	// the piece of the help formation this animal stands for
	private Piece help = null;
	private int step = 0;
	private int animFrame = 0;
	private int[] offset = new int[2];

	public Piece(int type, int column, int row, int animal) {
		this.type = type;
		this.column = column;
		this.row = row;
		this.animal = animal;
	}

	public int getType() {
		return type;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getAnimal() {
		return animal;
	}

	public void setAnimal(int animal) {
		this.animal = animal;
	}

	void setHelp(Piece help) {
		this.help = help;
	}

	// the tile under the ring: water
	public int getBgFrame() {
		return 0;
	}

	public int getRingFrame() {
		return 0;
	}

	public int[] getOffset() {
		return offset;
	}

	public void advanceAnimation() {
		step++;
	}

	public void updatePosition() {
		offset[1] = BOB[(step >> 1) % BOB.length];
	}

	public void tickFrame() {
		animFrame = (step >> 2) % 4;
	}

	public int getAnimFrame() {
		return animFrame;
	}

	// every animal of the level stands where the help formation puts it relative to this one
	public boolean isTogether() {
		Piece[] areas = LevelBoard.areas;
		for (int j = 0; j < areas.length; j++) {
			if (areas[j].type == 0) {
				int r = row + areas[j].help.row - help.row;
				int c = column + areas[j].help.column - help.column;
				if (r < 0 || c < 0 || r >= Settings.rows || c >= Settings.columns || Background.grid[r][c] != j) {
					return false;
				}
			}
		}
		return true;
	}
}
