/**
 * <code>JackInTheBox</code> is an actor that targets Jack when he is lined up with it in its direction
 * with nothing blocking the way, then marks the cells along that line and advances two effect tiles toward him.
 */
final class JackInTheBox extends Actor {

	Animation animation;
	/** set once Jack has been targeted along a clear line*/
	public boolean planned;

	Tile current;
	Tile destination;
	/**
	 * Constructor for a JackInTheBox object.
	 * @param col_	grid horizontal position
	 * @param row_	grid vertical position
	 * @param dir_	direction;
	 * 				<br>0 north
	 * 				<br>1 east
	 * 				<br>2 south
	 * 				<br>3 west
	 */
	public JackInTheBox(int col_, int row_, int dir_) {
		super();
		animation = new Animation();
		current = new Tile();
		destination = new Tile();

		dir = dir_;
		planned = false;

		int startFrame = 0;

		// Each direction owns four frames from its base, and planMove shows base+3 once Jack is
		// targeted. Any other dir leaves frame 0 and never plans.
		switch (dir) {
			case 0:
				startFrame = 108;
				break;
			case 1:
				startFrame = 112;
				break;
			case 2:
				startFrame = 116;
				break;
			case 3:
				startFrame = 120;
				break;
		}

		initAt(col_, row_, startFrame);
	}

	/**
	 * Sets the type and mask values of this actor.
	 */
	public final void applyTypeFlags() {
		tileFlags = 16;
		blockMask = 0;
		stopMask = 0;
	}

	/**
	 * Sets up the animation and the two effect tiles for this direction.
	 */
	public final void setupAnim() {
		switch (dir) {
			case 0:
				animation.setFrames(108, 3, 3);
				current.frame = 255;
				// The destination tile starts one tile behind the box, opposite its direction,
				// and both tiles then step toward Jack together.
				destination.frame = 267;
				destination.posY = view.posY + game.canvas.tileSize;
				destination.posX = view.posX;
				break;
			case 1:
				animation.setFrames(112, 3, 3);
				current.frame = 256;
				destination.frame = 268;
				destination.posY = view.posY;
				destination.posX = view.posX - game.canvas.tileSize;
				break;
			case 2:
				animation.setFrames(116, 3, 3);
				current.frame = 257;
				destination.frame = 269;
				destination.posY = view.posY - game.canvas.tileSize;
				destination.posX = view.posX;
				break;
			case 3:
				animation.setFrames(120, 3, 3);
				current.frame = 258;
				destination.frame = 270;
				destination.posY = view.posY;
				destination.posX = view.posX + game.canvas.tileSize;
				break;
		}

		// The current tile starts on the box itself.
		current.posX = view.posX;
		current.posY = view.posY;
	}

	/**
	 * Validates Jack's relative location and changes animation frame if Jack is successfully targeted.
	 */
	private void planMove() {

		Actor other = null;

		switch (dir) {
			case 0:
				if (game.jack.row < row && game.jack.col == col) {
					for (int r = row - 1; r > game.jack.row; r--) {
						// Any of the 0x39 flag bits on a cell strictly between the box and Jack
						// blocks the line.
						if ((game.board.getFlag(col, r) & 0x39) != 0)
							return;
					}
					// Actors in between also block, except type 11 or 12 in state 1 whose column
					// has just changed.
					for (int r = row - 1; r > game.jack.row; r--) {
						other = game.board.getEntity(col, r);
						if (other != null) {
							if ((other.type != 11)
								&& (other.type != 12))
								return;
							else if (other.state != 1
											 || (other.prevCol == other.col))
								return;
						}
					}

					// These flags are set again on every update while Jack stays lined up.
					game.jack.lost = true;
					game.jack.caughtByBox = true;
					view.frame = 111;
				}
				else {
					return;
				}
				break;
			case 1:
				if (col < game.jack.col && game.jack.row == row) {
					for (int c = col + 1; c < game.jack.col; c++) {
						if ((game.board.getFlag(c, row) & 0x39) != 0)
							return;
					}
					// For horizontal lines, a passing actor must have changed row instead.
					for (int c = col + 1; c < game.jack.col; c++) {
						other = game.board.getEntity(c, row);
						if (other != null) {
							if ((other.type != 11)
								&& (other.type != 12))
								return;
							else if (other.state != 1
											 || (other.prevRow == other.row))
								return;
						}
					}

					game.jack.lost = true;
					game.jack.caughtByBox = true;
					view.frame = 115;
				}
				else {
					return;
				}
				break;
			case 2:
				if (row < game.jack.row && game.jack.col == col) {
					for (int r = row + 1; r < game.jack.row; r++) {
						if ((game.board.getFlag(col, r) & 0x39) != 0)
							return;
					}
					for (int r = row + 1; r < game.jack.row; r++) {
						other = game.board.getEntity(col, r);
						if (other != null) {
							if ((other.type != 11)
								&& (other.type != 12))
								return;
							else if (other.state != 1
											 || (other.prevCol == other.col))
								return;
						}
					}

					game.jack.lost = true;
					game.jack.caughtByBox = true;
					view.frame = 119;
				}
				else {
					return;
				}
				break;
			case 3:
				if (game.jack.col < col && game.jack.row == row) {
					for (int c = col - 1; c > game.jack.col; c--) {
						if ((game.board.getFlag(c, row) & 0x39) != 0)
							return;
					}
					for (int c = col - 1; c > game.jack.col; c--) {
						other = game.board.getEntity(c, row);
						if (other != null) {
							if ((other.type != 11)
								&& (other.type != 12))
								return;
							else if (other.state != 1
											 || (other.prevRow == other.row))
								return;
						}
					}

					game.jack.lost = true;
					game.jack.caughtByBox = true;
					view.frame = 123;
				}
				else {
					return;
				}
				break;
			default:
				return;
		}

		// rejection point would return
		planned = true;
	}

	/**
	 * Updates this object's state and animation frame for concurrency with the system timer.
	 */
	public final void update() {
		// planMove runs every tick even once planned; nothing in this class clears planned.
		planMove();

		// The animation freezes on the targeting frame once planned.
		if (!planned)
			advance(animation);

		// Tiles move only while Jack's state is 5; setting it to 3 below ends the sequence.
		if (planned && game.jack.state == 5 && !game.roundOver) {
			syncView();

			boolean show = true;
			int r;
			int c;

			switch (dir) {
				case 0:
					// The tiles move one tile per update and stop once within one tile of Jack.
					if (current.posY > game.jack.view.posY
											+ game.canvas.tileSize) {
						current.posY -= game.canvas.tileSize;
						destination.posY -= game.canvas.tileSize;
					}
					else {
						show = false;
					}
					c = col;
					// Every tick marks the whole line from the box's cell to the edge: row 0,
					// column 10, row 15 or column 0.
					for (r = row; r >= 0; r--) {
						game.board.reveal(c, r);
					}
					break;
				case 1:
					if (current.posX < game.jack.view.posX
											- game.canvas.tileSize) {
						current.posX += game.canvas.tileSize;
						destination.posX += game.canvas.tileSize;
					}
					else {
						show = false;
					}
					c = col;
					r = row;
					for (; c < 11; c++) {
						game.board.reveal(c, r);
					}
					break;
				case 2:
					if (current.posY < game.jack.view.posY
											- game.canvas.tileSize) {
						current.posY += game.canvas.tileSize;
						destination.posY += game.canvas.tileSize;
					}
					else {
						show = false;
					}
					c = col;
					for (r = row; r < 16; r++) {
						game.board.reveal(c, r);
					}
					break;
				case 3:
					if (current.posX > game.jack.view.posX
											+ game.canvas.tileSize) {
						current.posX -= game.canvas.tileSize;
						destination.posX -= game.canvas.tileSize;
					}
					else {
						show = false;
					}
					c = col;
					r = row;
					for (; c >= 0; c--) {
						game.board.reveal(c, r);
					}
					break;
			}

			if (show) {
				game.addSprite(current, 2);
				game.addSprite(destination, 2);
			}
			else {
				// The tiles are not drawn on the tick they arrive.
				game.jack.state = 3;
			}
		}
	}
}
