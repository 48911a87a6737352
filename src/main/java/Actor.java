/**
 * Actor models one object on the game board. Its integer type picks its start frames, its
 * collision masks and its per-tick behaviour in update. An actor sits on a cell of an 11 by 16
 * grid, columns 0 to 10 and rows 0 to 15, with a mover allowed a wider range. tryStep claims a new
 * cell on game.board, and update then glides the sprite there over several ticks in hundredths of
 * a pixel. A finklecoil traces a beam through propagate, and mirrors pass it on through steer. All
 * actors share the static game, which must be set before any constructor that calls initAt; prev
 * and next link actors into a list kept outside this class.
 */
class Actor {

	/**
	 * Shared by every actor. initAt reads game.canvas and game.board, so this must be assigned
	 * before any constructor other than the no-argument one runs.
	 */
	public static GameBoard game;

	public Tile view;
	public Animation anim;

	/**
	 * prev* is the cell the current step started from. update compares it with row and col to
	 * choose the glide direction, and moveTo makes the two equal so that no glide happens.
	 */
	public int prevRow, row;
	public int prevCol, col;

	/**
	 * 0 means idle. 1 is a glide at stepSize and 4 a glide at fastStep, both started by tryStep. 2
	 * is a type-specific finishing state. A switch uses 0 and 1 for off and on, and a finklecoil
	 * uses 1 for lit.
	 */
	public int state;
	public int phase;
	public int timer;
	public int counter;
	public int moveCredit;
	public int pause;
	/**
	 * Fixed point in hundredths of a pixel. setPixel divides by 100 for the drawn position, so
	 * 4800 draws at 48.
	 */
	public int pixelX, pixelY;
	/**
	 * Per-tick glide distance in the same units; a glide lasts tileSize*100/step ticks. With
	 * tileSize 16 and halfTileSize 8, stepSize is 400 (4 ticks per cell) and fastStep is 200 (8
	 * ticks).
	 */
	public int stepSize, fastStep;
	/**
	 * Tick count fed to advance, which shows frame first + moveTicks/ticks.
	 */
	public int moveTicks;
	public int dir;
	/**
	 * Bits that describe this actor to beams and to arrow cells. Beams react to bits 1, 8 and 16,
	 * and bit 1 also makes update follow arrow cells.
	 */
	public char tileFlags;
	/**
	 * Bit 2 forces the normal glide and, like bit 4, skips waking neighbours in tryStep. Bits 4
	 * and 64 make update follow arrow cells.
	 */
	public char blockMask;
	/**
	 * Cell flag bits that end this actor's beam in propagate.
	 */
	public char stopMask;
	public int type;
	/**
	 * When a state 1 glide ends, powered takes the value of pending and pending is cleared.
	 * syncView reveals cells only while moved is false.
	 */
	public boolean pending, powered, moved, dead;
	protected Actor prev;
	protected Actor next;

	/**
	 * Not placed on the board, and game is not read, so this constructor works before game is set.
	 * type -1 falls to the default branches.
	 */
	public Actor() {
		view = new Tile();
		anim = new Animation();
		prev = null;
		next = null;
		type = -1;
		this.dead = false;
	}

	/**
	 * dirPick is the facing for a finklecoil, bone or thrown zero, and the orientation for a
	 * mirror. For other types it is a start offset in animation frames. frame is only the initial
	 * frame, because setupAnim replaces the frames for the types it handles.
	 */
	public Actor(int colXPosition, int rowYPosition, int typ, int dirPick) {
		view = new Tile();
		anim = new Animation();
		prev = null;
		next = null;
		type = typ;
		int frame = 0;
		switch (type) {
			case 0: // pumpkin
				frame = 192;
				break;
			case 1: // bottle
				frame = 87;
				break;
			case 3: // zero
				frame = 65;
				break;
			case 4: // sack
				frame = 97;
				break;
			case 5: // switch
				// A new switch resets the shared coil flag, so the coils match the switch's off
				// frame 95.
				game.coilOn = false;
				frame = 95;
				break;
			case 6: // mirror
				switch (dirPick) {
					case 0:
						frame = 82;
						break;
					case 2:
						frame = 84;
						break;
					case 1:
						frame = 83;
						break;
					case 3:
						frame = 85;
						break;
				}
				break;
			case 7: // tentacles
				frame = 99;
				break;
			case 8: // finklecoil
				switch (dirPick) {
					case 0:
						frame = 74;
						break;
					case 1:
						frame = 76;
						break;
					case 2:
						frame = 78;
						break;
					case 3:
						frame = 80;
						break;
				}
				break;
			case 9: // bone
				frame = 50;
				break;
			case 10: // thrown zero
				switch (dirPick) {
					case 0:
						frame = 62;
						break;
					case 3:
						frame = 71;
						break;
					case 2:
						frame = 68;
						break;
					case 1:
						frame = 65;
						break;
				}
				break;
		}
		// dir must be set before initAt, because applyTypeFlags reads it for the finklecoil's
		// stopMask and setupAnim reads it for finklecoil and thrown zero frames.
		if (type == 8 || type == 9 || type == 10) dir = dirPick;
		initAt(colXPosition, rowYPosition, frame);
		// Must follow initAt, which zeroes counter and moveTicks. A mirror keeps its orientation 0
		// to 3 in counter. Other types, the finklecoil excepted, start dirPick frames into their
		// cycle.
		if (type == 6) {
			counter = dirPick;
		} else if (type != 8) {
			moveTicks = dirPick * anim.ticks;
		}
		// Halves the glide time. With tileSize 16 and halfTileSize 8, stepSize becomes 800, giving
		// 1600/800 = 2 ticks per cell.
		if (type == 9 || type == 10) {
			stepSize *= 2;
		}
	}

	/**
	 * setupAnim in initAt replaces these frames for the types it handles, so they last only for
	 * other types.
	 */
	public Actor(int targetCol, int targetRow, int typ, int firstFrame, int frameCount, int frameTicks, int delay) {
		this.view = new Tile();
		this.anim = new Animation();

		this.type = typ;

		this.anim.setFrames(firstFrame, frameCount, frameTicks);
		this.initAt(targetCol, targetRow, firstFrame);
		// Set after initAt, which resets moveTicks, so the animation starts delay frames in.
		this.moveTicks = delay * this.anim.ticks;
	}

	/**
	 * c picks one of three present colours through c % 3, kept in phase. ra + 25 becomes the
	 * present's idle cycle length. A negative c matches no case and leaves the start frame at 0.
	 */
	public Actor(int targetCol, int targetRow, int typ, int ra, int c) {
		view = new Tile();
		anim = new Animation();
		prev = null;
		next = null;
		type = typ;
		int dex = 0;
		switch (type) {
			case 2: // present
				switch (c % 3) {
					case 0:
						dex = 91;
						break;
					case 1:
						dex = 244;
						break;
					case 2:
						dex = 248;
						break;
				}
				break;
		}
		initAt(targetCol, targetRow, dex);
		if (type == 2) {
			// update counts timer up to counter and plays frames near the end. With ra 0, counter
			// is 25, so advance runs while timer is 22 to 26, and at 26 timer resets to 0.
			counter = ra + 25;
			phase = c % 3;
			// presentCount counts every present created; onCollect raises presentsCollected, and
			// the sack opens once the two are equal.
			game.presentCount++;
		}
	}


	/**
	 * Resets per-life state and places the actor. If the cell is out of range or the board refuses
	 * it, this returns false with dead set, and frame, animation and step sizes stay unset.
	 */
	public boolean initAt(int targetCol, int targetRow, int startFrame) {
		state = 0;
		phase = 0;
		timer = 0;
		counter = 0;
		moveCredit = 2;
		pause = 0;
		dead = false;
		pending = false;
		powered = false;
		// Flags come before moveTo, and the finklecoil's stopMask depends on dir being set
		// already.
		applyTypeFlags();
		if (!moveTo(targetCol, targetRow))
			return false;
		// Must precede setupAnim, because a present's animation starts at view.frame.
		view.frame = startFrame;
		view.imageSet = 1;
		setupAnim();
		resetMoveTicks();
		// stepSize is half of halfTileSize*100, and fastStep is half of stepSize again.
		stepSize = game.canvas.halfTileSize * 50;
		fastStep = game.canvas.halfTileSize * 25;
		return true;
	}

	/**
	 * A collected zero wakes the board once for each occupied neighbour; a bone or thrown zero
	 * clears throwInFlight.
	 */
	public final void release() {
		switch (type) {
			case 3: // zero
				if (game != null) {
					game.jack.hasZero = true;
					game.jack.advanceFrame();
				}
				// The guards keep neighbour indices within columns 0 to 10 and rows 0 to 15.
				if (col > 0 && game.board.tiles[col - 1][row] != 0)
					game.board.enable();
				if (col < 10 && game.board.tiles[col + 1][row] != 0)
					game.board.enable();
				if (row > 0 && game.board.tiles[col][row - 1] != 0)
					game.board.enable();
				if (row < 15 && game.board.tiles[col][row + 1] != 0)
					game.board.enable();
				break;
			case 9:
			case 10:
				game.throwInFlight = false;
				// Only a thrown zero also unlocks jack.
				if (type == 10 && game.jack != null) game.jack.locked = false;
				break;
		}
	}

	/**
	 * setFrames takes first frame, frame count and ticks per frame. Pumpkin 192, 4, 8 cycles
	 * frames 192 to 195 over 32 ticks. Switch, mirror and other types leave anim as it was.
	 */
	public void setupAnim() {
		switch (type) {
			case 0: // pumpkin
				anim.setFrames(192, 4, 8);
				break;
			case 4: // sack
				anim.setFrames(221, 2, 3);
				break;
			case 3: // zero
				anim.setFrames(65, 3, 3);
				break;
			case 1: // bottle
				anim.setFrames(88, 3, 1);
				break;
			case 2: // present
				// Animates from whichever of the three colour frames the constructor chose.
				anim.setFrames(view.frame, 4, 1);
				break;
			case 7: // tentacles
				anim.setFrames(99, 4, 4);
				break;
			case 8: // finklecoil
				switch (dir) {
					case 0:
						anim.setFrames(74, 2, 1);
						break;
					case 1:
						anim.setFrames(76, 2, 1);
						break;
					case 2:
						anim.setFrames(78, 2, 1);
						break;
					case 3:
						anim.setFrames(80, 2, 1);
						break;
				}
				break;
			case 9: // bone
				anim.setFrames(50, 4, 1);
				break;
			case 10: // thrown zero
				switch (dir) {
					case 0:
						anim.setFrames(62, 3, 3);
						break;
					case 1:
						anim.setFrames(65, 3, 3);
						break;
					case 2:
						anim.setFrames(68, 3, 3);
						break;
					case 3:
						anim.setFrames(71, 3, 3);
						break;
				}
				break;
		}
	}

	// Default collision profiles by actor type.
	public void applyTypeFlags() {
		switch (type) {
			case 0: // pumpkin
				tileFlags = 1;
				blockMask = 0;
				// 0x1D is 29, bits 1, 4, 8 and 16, the same as bottle and mirror.
				stopMask = 0x1D;
				break;
			case 1: // bottle
				tileFlags = 19;
				blockMask = 0;
				stopMask = 29;
				break;
			case 2: // present
				this.tileFlags = 8;
				this.blockMask = 0;
				this.stopMask = 0;
				break;
			case 3:
				this.tileFlags = 8;
				this.blockMask = 8;
				this.stopMask = 0;
				break;
			case 4:
				this.tileFlags = 4;
				this.blockMask = 0;
				this.stopMask = 0;
				break;
			case 5: // switch
				this.tileFlags = 2;
				this.blockMask = 0;
				this.stopMask = 0;
				break;
			case 6: // mirror
				this.tileFlags = 51;
				this.blockMask = 0;
				this.stopMask = 29;
				break;
			case 7: // tentacles
				this.tileFlags = 16;
				this.stopMask = 0;
				break;
			case 8: // finklecoil
				this.tileFlags = 18;
				this.blockMask = 0;
				// Up and down use 9 (bits 1 and 8), left and right use 17 (bits 1 and 16).
				if (this.dir == 0 || this.dir == 2)
					this.stopMask = 9;
				else
					this.stopMask = 17;
				break;
			case 9: // bone
				this.tileFlags = 0;
				this.blockMask = 2;
				this.stopMask = 25;
				break;
			case 10: // thrown zero
				this.tileFlags = 0;
				this.blockMask = 10;
				this.stopMask = 25;
				break;
			default: // misc
				this.tileFlags = 0;
				this.blockMask = 0;
				this.stopMask = 0;
				break;
		}
	}

	/**
	 * A mover writes its frame into its board cell on every call. Other types reveal the old and
	 * new cells only while moved is false, and then set it.
	 */
	public void syncView() {
		if (type == 14) { // mover
			moved = false;
			game.board.setCell(col, row, view.frame);
		} else {
			if (!moved) {
				moved = true;
				game.board.reveal(prevCol, prevRow);
				game.board.reveal(col, row);
			}
		}
	}

	/**
	 * Teleports without a glide. A mover accepts columns up to 20 and rows up to 22 and keeps the
	 * cell it left in prev. Example with tileSize 16 and boardTop 32: col 2, row 3 gives pixelX
	 * 3200 and pixelY 8000, drawn at 32, 80.
	 */
	public boolean moveTo(int targetCol, int targetRow) {
		if (type == 14) { // mover
			prevCol = col;
			prevRow = row;
			col = targetCol;
			row = targetRow;
			if (targetCol > 20 || targetRow > 22) {
				dead = true;
				return false;
			} else {
				setPixel((game.canvas.tileSize * col * 100),
						((game.canvas.boardTop + game.canvas.tileSize * row) * 100));
				view.frame = anim.first;
				syncView();
				return true;
			}
		} else {
			col = targetCol;
			row = targetRow;
			// prev equals the new cell, so update sees no movement.
			prevCol = col;
			prevRow = row;
			if (targetCol > 10 || targetRow > 15) {
				dead = true;
				return false;
			} else {
				if (!game.board.place(targetCol, targetRow, this)) {
					dead = true;
					return false;
				} else {
					pixelX = (game.canvas.tileSize * col * 100);
					pixelY = ((game.canvas.boardTop + game.canvas.tileSize * row) * 100);
					setPixel(pixelX, pixelY);
					syncView();
				}
			}
		}
		return true;
	}

	/**
	 * Starts a one-cell step only from idle. The board must accept the move from the current cell.
	 * On any refusal col and row stay put and false is returned.
	 */
	public boolean tryStep(int targetCol, int targetRow) {
		if (state != 0) {
			return false;
		}
		// Set before the checks, so after a refusal prev equals the current cell.
		prevCol = col;
		prevRow = row;
		if (targetCol > 10 || targetRow > 15) {
			return false;
		} else if (targetCol < 0 || targetRow < 0) {
			return false;
		} else if (!game.board.move(col, row, targetCol, targetRow)) {
			return false;
		} else {
			col = targetCol;
			row = targetRow;
			moveCredit = 2;
			// Leaving a directional cell uses the fast step.
			if ((blockMask & 0x02) != 0
					|| (game.board.getFlag(prevCol, prevRow) != 1024
							&& game.board.getFlag(prevCol, prevRow) != 256
							&& game.board.getFlag(prevCol, prevRow) != 2048 && game.board
							.getFlag(prevCol, prevRow) != 512)) {
				state = 1;
				timer = (game.canvas.tileSize * 100) / stepSize;
				if (prevCol < targetCol) {
					dir = 1;
				} else if (prevCol > targetCol) {
					dir = 3;
				}
				// The row check runs after the column check, so a row change decides dir.
				if (prevRow < targetRow) {
					dir = 2;
				} else if (prevRow > targetRow) {
					dir = 0;
				}
			} else {
				// dir is not updated here, so the actor keeps its facing while being carried.
				state = 4;
				timer = (game.canvas.tileSize * 100) / fastStep;
			}
			// Wakes the board once for each non-empty cell among the destination and the four
			// neighbours of the cell left.
			if ((blockMask & 2) == 0 && (blockMask & 4) == 0) {
				if (game.board.tiles[col][row] != 0)
					game.board.enable();
				if (prevCol > 0 && game.board.tiles[prevCol - 1][prevRow] != 0)
					game.board.enable();
				if (prevCol < 10
						&& game.board.tiles[prevCol + 1][prevRow] != 0)
					game.board.enable();
				if (prevRow > 0 && game.board.tiles[prevCol][prevRow - 1] != 0)
					game.board.enable();
				if (prevRow < 15
						&& game.board.tiles[prevCol][prevRow + 1] != 0)
					game.board.enable();
			}
		}
		syncView();
		return true;
	}

	public final void setPixel(int pixelX, int pixelY) {
		this.pixelX = pixelX;
		this.pixelY = pixelY;
		view.posX = pixelX / 100;
		view.posY = pixelY / 100;
	}

	/**
	 * Runs once per tick. Finklecoil, sack, present and switch return early. The others go through
	 * glide, arrow following, idle animation, bone and thrown zero flight, and the bottle phases,
	 * in that order. A glide that ends this tick falls into the idle handling in the same call.
	 */
	public void update() {
		if (type == 8) {
			// Lit while game.coilOn is set, which the switch toggles; state 2 falls through to 0
			// within the same call.
			if (state == 0 && Actor.game.coilOn) {
				state = 1;
				view.frame = anim.first + 1;
				syncView();
				game.board.enable();
			}
			if (state == 1 && !Actor.game.coilOn) {
				state = 2;
			}
			if (state == 2) {
				state = 0;
				view.frame = anim.first;
				game.board.enable();
			}
			return;
		}
		if (type == 4) {
			// Once every counted present is collected, the sack animates and draws a sprite one
			// tile above, offset by its current frame.
			if (game.presentCount == game.presentsCollected && phase == 0) {
				phase = 1;
			}
			if (phase == 1 && !game.roundOver && !game.jack.lost) {
				Tile p = new Tile();
				advance(anim);
				game.board.reveal(col, row - 1);
				// The sack cycles frames 221 and 222, so the sprite above shows frame 199 or 200.
				p.frame = 199 + view.frame - anim.first;
				p.posX = view.posX;
				p.posY = view.posY - game.canvas.tileSize;
				game.addSprite(p, 3);
				syncView();
			}
			return;
		}
		// A present idles in state 0 and plays its collected frames in state 1. When they wrap it
		// moves to the last cell flagged 32 in column-then-row order (highest column, then highest
		// row); if none exists it stays put. It then plays once more in state 2 and dies.
		if (type == 2) {
			// Once jack.lost is set, a collected present skips this branch and runs the idle timer
			// below instead.
			if (state == 1 && !game.jack.lost) {
				syncView();
				if (advance(anim)) {
					state = 2;
					for (int cx = 0; cx < 11; cx++) {
						for (int cy = 0; cy < 16; cy++) {
							if (game.board.getFlag(cx, cy) == 32) {
								prevCol = col;
								prevRow = row;
								col = cx;
								row = cy;
								// Only the drawn position moves; pixelX and pixelY keep their old
								// values.
								view.posX = cx * game.canvas.tileSize;
								view.posY = cy * game.canvas.tileSize
										+ game.canvas.boardTop;
							}
						}
					}
				}
				return;
			} else if (state == 2) {
				syncView();
				if (advance(anim)) {
					dead = true;
					return;
				}
			}
			if (timer > counter - 4)
				advance(anim);
			if (timer > counter) {
				timer = 0;
				resetMoveTicks();
				return;
			}
			timer++;
			return;
		}
		if (type == 5) {
			// Clearing timer every tick lets onHit toggle the switch again on a later tick.
			timer = 0;
			return;
		}
		if (state == 2 && type == 6) {
			// Ends the mirror's one-tick turn lock set by onHit.
			state = 0;
		}
		// Moves stepSize per tick toward the new cell. When timer reaches 0 the actor is idle
		// again, onFinish runs, and pending turns into powered.
		if (state == 1) {
			if (prevCol < col) {
				setPixel((pixelX + stepSize), pixelY);
				dir = 1;
			} else if (prevCol > col) {
				setPixel((pixelX - stepSize), pixelY);
				dir = 3;
			}
			if (prevRow < row) {
				setPixel(pixelX, (pixelY + stepSize));
				dir = 2;
			} else if (prevRow > row) {
				setPixel(pixelX, (pixelY - stepSize));
				dir = 0;
			}
			syncView();
			timer--;
			if (timer == 0) {
				state = 0;
				onFinish();
				if (pending) {
					pending = false;
					powered = true;
				} else
					powered = false;
			}
		}
		// A bottle in phase 2 no longer slides.
		if (state == 4 && (type != 1 || (type == 1 && phase != 2))) {
			if (prevCol < col) {
				setPixel((pixelX + fastStep), pixelY);
			} else if (prevCol > col) {
				setPixel((pixelX - fastStep), pixelY);
			}
			if (prevRow < row) {
				setPixel(pixelX, (pixelY + fastStep));
			} else if (prevRow > row) {
				setPixel(pixelX, (pixelY - fastStep));
			}
			syncView();
			timer--;
			// Unlike the state 1 glide, pending is not transferred here.
			if (timer == 0) {
				state = 0;
				onFinish();
			}
		}
		// Here the arrow bits are tested with &, in the order up 0x100, right 0x200, down 0x400,
		// left 0x800. The first accepted step returns before the idle animation.
		if (state == 0) {
			if (pause > 0)
				pause--;
			else
				moveCredit = 2;
			if ((tileFlags & 1) != 0 || (blockMask & 4) != 0
					|| (blockMask & 64) != 0) {
				if ((game.board.getFlag(col, row) & 0x100) != 0) {
					if (tryStep(col, row - 1))
						return;
				}
				if ((game.board.getFlag(col, row) & 0x200) != 0) {
					if (tryStep(col + 1, row))
						return;
				}
				if ((game.board.getFlag(col, row) & 0x400) != 0) {
					if (tryStep(col, row + 1))
						return;
				}
				if ((game.board.getFlag(col, row) & 0x800) != 0) {
					if (tryStep(col - 1, row))
						return;
				}
			}
			// Idle animation only for these four types.
			switch (type) {
				case 0: // pumpkin
				case 3: // zero
				case 7: // tentacles
				case 14: // mover
					advance(anim);
					break;
			}
		} else if (state == 2) {
			switch (type) {
				case 7: // tentacles
					// Plays the closing frames started by steer; when they wrap, the board is
					// woken and the tentacles die.
					if (advance(anim)) {
						game.board.enable();
						dead = true;
					}
					break;
			}
		}
		// On a blocked step a bone plays its end frames and dies when they wrap. A thrown zero turns
		// back; the first time it flies on with phase 1, the second time it dies.
		if (type == 9 || type == 10) {
			// Flight frames keep running except while finishing.
			if (state != 2)
				advance(anim);
			if (state == 0) {
				// Each successful step puts the actor in state 1, and it steps again once the
				// glide ends. A blocked step resets the animation and enters state 2. A thrown
				// zero reverses, 0 with 2 and 1 with 3.
				switch (dir) {
					case 0: // up
						if (!tryStep(col, row - 1)) {
							resetMoveTicks();
							state = 2;
							if (type == 9)
								anim.setFrames(54, 4, 1);
							else
								dir = 2;
						}
						break;
					case 1: // right
						if (!tryStep(col + 1, row)) {
							resetMoveTicks();
							state = 2;
							if (type == 9)
								anim.setFrames(54, 4, 1);
							else
								dir = 3;
						}
						break;
					case 2: // down
						if (!tryStep(col, row + 1)) {
							resetMoveTicks();
							state = 2;
							if (type == 9)
								anim.setFrames(54, 4, 1);
							else
								dir = 0;
						}
						break;
					case 3: // left
						if (!tryStep(col - 1, row)) {
							resetMoveTicks();
							state = 2;
							if (type == 9)
								anim.setFrames(54, 4, 1);
							else
								dir = 1;
						}
						break;
				}
			}
			if (state == 2) {
				if (type == 9) {
					if (advance(anim)) {
						dead = true;
					}
				} else {
					// On the first bounce the thrown zero flies straight back on the frames for
					// its new dir, the same table as setupAnim. On the second bounce it dies.
					if (phase == 0) {
						phase = 1;
						state = 0;
						switch (dir) {
							case 0:
								anim.setFrames(62, 3, 3);
								break;
							case 1:
								anim.setFrames(65, 3, 3);
								break;
							case 2:
								anim.setFrames(68, 3, 3);
								break;
							case 3:
								anim.setFrames(71, 3, 3);
								break;
						}
					} else {
						dead = true;
					}
				}
			}
		}
		// Bottle: phase 1 plays the fuse and then makes Jack lose; phase 2 draws up to three
		// growing rings each tick. Example: counter 10 gives sizes 140, 96 and 20.
		if (phase == 1) {
			switch (type) {
				case 1: // bottle
					// Phase 1 comes from onHit or steer. The fuse frames 88 to 90 last one tick
					// each, so with moveTicks at 0 the fourth call wraps and Jack loses.
					if (advance(anim)) {
						game.jack.lost = true;
						phase = 2;
					}
					break;
			}
		} else if (phase == 2) {
			switch (type) {
				case 1: // bottle
					Splash s = new Splash();
					s.setFill(0, 255, 0);
					s.setEdge(0, 220, 0);
					s.x = (col * game.canvas.tileSize + game.canvas.halfTileSize);
					s.y = ((row * game.canvas.tileSize + game.canvas.halfTileSize) + game.canvas.boardTop);
					s.size = (counter * 14);
					game.addSprite(s, 3);
					// The second ring appears at counter 5 and the third at counter 10. counter
					// rises by one each tick.
					if (counter >= 5) {
						s.setFill(0, 175, 0);
						s.setEdge(0, 160, 0);
						s.size = ((counter - 4) * 16);
						game.addSprite(s, 3);

					}
					if (counter >= 10) {
						s.setFill(0, 145, 0);
						s.setEdge(0, 100, 0);
						s.size = ((counter - 9) * 20);
						game.addSprite(s, 3);
					}
					counter++;
					break;
			}
		}
	}

	/**
	 * Called when a state 1 or state 4 glide ends. It is empty here but not final, so a subclass
	 * can override it.
	 */
	public void onFinish() {
	}

	;

	/**
	 * Beam trace, only while the finklecoil is lit (state 1). Cells get 1 on horizontal and 2 on
	 * vertical runs. The trace ends at a cell whose flags hit stopMask, or at a live actor with
	 * tileFlags 1, 8 or 16; one with 16 takes the beam on via steer.
	 */
	public final void propagate() {
		// The coil's own cell gets 8. Example: a coil at column 4 facing right marks columns 5
		// onward in its row with 1 until a stop. The stop test runs before marking, so a stopping
		// cell is not marked. Dead actors do not block.
		if (type == 8 && state == 1) {
			game.board.addValue(col, row, 8);
			switch (dir) {
				case 0: // up
					int rx = row - 1;
					while (rx >= 0) {
						if ((game.board.getFlag(col, rx) & stopMask) != 0)
							return;
						Actor a;
						if ((a = game.board.getEntity(col, rx)) != null
								&& !a.dead
								&& ((a.tileFlags & 1) != 0
										|| (a.tileFlags & 16) != 0 || (a.tileFlags & 8) != 0)) {
							if ((a.tileFlags & 16) != 0) {
								a.steer(dir);
								return;
							} else {
								break;
							}
						}
						game.board.addValue(col, rx, 2);
						rx--;
					}
					break;
				case 1: // right
					rx = col + 1;
					while (rx < 11) {
						if ((game.board.getFlag(rx, row) & stopMask) != 0)
							return;
						Actor a;
						if ((a = game.board.getEntity(rx, row)) != null
								&& !a.dead
								&& ((a.tileFlags & 1) != 0
										|| (a.tileFlags & 16) != 0 || (a.tileFlags & 8) != 0)) {
							if ((a.tileFlags & 16) != 0) {
								a.steer(dir);
								return;
							} else {
								break;
							}
						}
						game.board.addValue(rx, row, 1);
						rx++;
					}
					break;
				case 2: // down
					rx = row + 1;
					while (rx < 16) {
						if ((game.board.getFlag(col, rx) & stopMask) != 0)
							return;
						Actor a;
						if ((a = game.board.getEntity(col, rx)) != null
								&& !a.dead
								&& ((a.tileFlags & 1) != 0
										|| (a.tileFlags & 16) != 0 || (a.tileFlags & 8) != 0)) {
							if ((a.tileFlags & 16) != 0) {
								a.steer(dir);
								return;
							} else {
								break;
							}
						}
						game.board.addValue(col, rx, 2);
						rx++;
					}
					break;
				case 3: // left
					rx = col - 1;
					while (rx >= 0) {
						if ((game.board.getFlag(rx, row) & stopMask) != 0)
							return;
						Actor a;
						if ((a = game.board.getEntity(rx, row)) != null
								&& !a.dead
								&& ((a.tileFlags & 1) != 0
										|| (a.tileFlags & 16) != 0 || (a.tileFlags & 8) != 0)) {
							if ((a.tileFlags & 16) != 0) {
								a.steer(dir);
								return;
							} else {
								break;
							}
						}
						game.board.addValue(rx, row, 1);
						rx--;
					}
					break;
			}
		}
	}

	/**
	 * The next advance then shows the animation's first frame.
	 */
	public final void resetMoveTicks() {
		moveTicks = 0;
	}

	/**
	 * Draws only when moveTicks is a multiple of ticks and returns true on the call that wraps.
	 * Pumpkin 192, 4, 8: moveTicks 0 shows 192, 8 shows 193 and 24 shows 195. At 32 the frame
	 * would be 196, so it shows 192, resets, returns true and counts on from 1. With ticks 0
	 * nothing is drawn.
	 */
	public final boolean advance(Animation a) {

		boolean t = false;
		if (a.ticks != 0 && moveTicks % a.ticks == 0) {
			int currentFrame;
			currentFrame = a.first + (moveTicks / a.ticks);
			if (currentFrame > a.first + a.count - 1) {
				currentFrame = a.first;
				resetMoveTicks();
				t = true;
			}
			view.frame = currentFrame;
			this.syncView();
		}
		moveTicks++;
		return t;
	}

	/**
	 * A hit lights a bottle's fuse, toggles a switch, or turns a mirror standing on a cell flagged
	 * 128.
	 */
	public void onHit() {
		switch (type) {
			case 1: // bottle
				if (phase == 0) {
					phase = 1;
				}
				break;
			// update zeroes timer every tick, so the switch flips frame and game.coilOn at most
			// once per update.
			case 5: // switch
				if (timer < 1) {
					if (state == 0) {
						state = 1;
						view.frame = 96;
						game.coilOn = true;
					} else if (state == 1) {
						state = 0;
						view.frame = 95;
						game.coilOn = false;
					}
					timer++;
					this.syncView();
				}
				break;
			case 6: // mirror
				if (state == 0) {
					// Flag 128 on the cell rotates the mirror one step, 0 to 3 then back to 0.
					// State 2 blocks a second turn until update returns it to 0.
					if ((game.board.getFlag(col, row) & 128) != 0) {
						counter++;
						if (counter > 3)
							counter = 0;
						// Frames 82 to 85 match the constructor's mirror table for orientations 0
						// to 3.
						view.frame = 82 + counter;
						state = 2;
						this.syncView();
						if (col > 0 && game.board.tiles[col - 1][row] != 0)
							game.board.enable();
						if (col < 10
								&& game.board.tiles[col + 1][row] != 0)
							game.board.enable();
						if (row > 0 && game.board.tiles[col][row - 1] != 0)
							game.board.enable();
						if (row < 15
								&& game.board.tiles[col][row + 1] != 0)
							game.board.enable();
					}
				}
				break;
		}
	}

	/**
	 * A present starts its collected frames 252 to 254 on layer 3 and counts toward opening the
	 * sack. A zero just dies.
	 */
	public void onCollect() {
		switch (type) {
			case 2: // present
				state = 1;
				resetMoveTicks();
				anim.setFrames(252, 3, 3);
				view.layer = 3;
				game.presentsCollected++;
				if (game != null) {
					if (col > 0 && game.board.tiles[col - 1][row] != 0)
						game.board.enable();
					if (col < 10
							&& game.board.tiles[col + 1][row] != 0)
						game.board.enable();
					if (row > 0 && game.board.tiles[col][row - 1] != 0)
						game.board.enable();
					if (row < 15
							&& game.board.tiles[col][row + 1] != 0)
						game.board.enable();
				}
				break;
			case 3: // zero
				dead = true;
				break;
		}
	}

	/**
	 * Empty hook here; it is not final, so a subclass can override it.
	 */
	public void onCaught() {
	}

	;

	/**
	 * A mirror in each of its four orientations accepts beams from two directions and sends them
	 * out another way; any other incoming direction ends the beam. Example: counter 0 turns right
	 * into down and up into left, marking its cell 6.
	 */
	public final void steer(int way) {
		// A bottle struck by a beam lights its fuse as onHit does. Tentacles start closing. A
		// mirror passes the beam on.
		switch (type) {
			case 1: // bottle
				if (phase == 0) {
					phase = 1;
				}
				break;
			case 6: // mirror
				int ox, dxx = 0;
				if (counter == 0) {
					if (way == 1) {
						dxx = 2;
						game.board.addValue(col, row, 6);
					} else if (way == 0) {
						dxx = 3;
						game.board.addValue(col, row, 6);
					} else {
						return;
					}
				} else if (counter == 1) {
					if (way == 1) {
						dxx = 0;
						game.board.addValue(col, row, 5);
					} else if (way == 2) {
						dxx = 3;
						game.board.addValue(col, row, 5);
					} else {
						return;
					}
				} else if (counter == 2) {
					if (way == 2) {
						dxx = 1;
						game.board.addValue(col, row, 4);
					} else if (way == 3) {
						dxx = 0;
						game.board.addValue(col, row, 4);
					} else {
						return;
					}
				} else if (counter == 3) {
					if (way == 0) {
						dxx = 1;
						game.board.addValue(col, row, 7);
					} else if (way == 3) {
						dxx = 2;
						game.board.addValue(col, row, 7);
					} else {
						return;
					}
				}
				// Same stop masks as the finklecoil: 9 for vertical, 17 for horizontal beams.
				if (dxx == 0 || dxx == 2)
					ox = 9;
				else
					ox = 17;
				// The same trace as propagate, with ox in place of the mirror's own stopMask 29,
				// so another mirror on the path continues the beam.
				switch (dxx) {
					case 0: // up
						int rx = row - 1;
						while (rx >= 0) {
							if ((game.board.getFlag(col, rx) & ox) != 0)
								return;
							Actor a;
							if ((a = game.board.getEntity(col, rx)) != null
									&& !a.dead
									&& ((a.tileFlags & 1) != 0
											|| (a.tileFlags & 16) != 0 || (a.tileFlags & 8) != 0)) {
								if ((a.tileFlags & 16) != 0) {
									a.steer(dxx);
									return;
								} else {
									break;
								}
							}
							game.board.addValue(col, rx, 2);
							rx--;
						}
						break;
					case 1: // right
						rx = col + 1;
						while (rx < 11) {
							if ((game.board.getFlag(rx, row) & ox) != 0)
								return;
							Actor a;
							if ((a = game.board.getEntity(rx, row)) != null
									&& !a.dead
									&& ((a.tileFlags & 1) != 0
											|| (a.tileFlags & 16) != 0 || (a.tileFlags & 8) != 0)) {
								if ((a.tileFlags & 16) != 0) {
									a.steer(dxx);
									return;
								} else {
									break;
								}
							}
							game.board.addValue(rx, row, 1);
							rx++;
						}
						break;
					case 2: // down
						rx = row + 1;
						while (rx < 16) {
							if ((game.board.getFlag(col, rx) & ox) != 0)
								return;
							Actor a;
							if ((a = game.board.getEntity(col, rx)) != null
									&& !a.dead
									&& ((a.tileFlags & 1) != 0
											|| (a.tileFlags & 16) != 0 || (a.tileFlags & 8) != 0)) {
								if ((a.tileFlags & 16) != 0) {
									a.steer(dxx);
									return;
								} else {
									break;
								}
							}
							game.board.addValue(col, rx, 2);
							rx++;
						}
						break;
					case 3: // left
						rx = col - 1;
						while (rx >= 0) {
							if ((game.board.getFlag(rx, row) & ox) != 0)
								return;
							Actor a;
							if ((a = game.board.getEntity(rx, row)) != null
									&& !a.dead
									&& ((a.tileFlags & 1) != 0
											|| (a.tileFlags & 16) != 0 || (a.tileFlags & 8) != 0)) {
								if ((a.tileFlags & 16) != 0) {
									a.steer(dxx);
									return;
								} else {
									break;
								}
							}
							game.board.addValue(rx, row, 1);
							rx--;
						}
						break;
				}
				break;
			case 7: // tentacles
				// Starts the tentacles' closing frames once; update removes it when they wrap.
				if (state != 2) {
					state = 2;
					anim.setFrames(103, 4, 4);
					resetMoveTicks();
				}
				break;
		}
	}

	;

	/**
	 * The list links are changed only through these accessors and are never read by this class.
	 */
	public final Actor getPrev() {
		return this.prev;
	}

	public final Actor getNext() {
		return this.next;
	}

	public final void setPrev(Actor p) {
		this.prev = p;
	}

	public final void setNext(Actor n) {
		this.next = n;
	}

}
