/**
 * Jack, the player actor. update() runs once per tick and reads a bit mask of input, either live
 * from game.keyState or replayed from inputLog.
 */
final class Jack extends Actor {
	// All animations needed
	public Animation idleUp = new Animation(), idleRight = new Animation(), idleDown = new Animation(),
			idleLeft = new Animation(), walkUp = new Animation(), walkRight = new Animation(),
			walkDown = new Animation(), walkLeft = new Animation(), pushUp = new Animation(),
			pushRight = new Animation(), pushDown = new Animation(), pushLeft = new Animation(),
			giveUpFrames = new Animation(), loseFrames = new Animation(), boxFrames = new Animation(),
			sackFrames = new Animation();
	Animation zeroUp = new Animation(), zeroRight = new Animation(), zeroDown = new Animation(), zeroLeft = new Animation();

	Tile sprite = new Tile();
	public int throwLatch;
	public boolean pendingThrow, hasZero, locked, lost, gaveUp, caughtByBox;
	public int boxCatches, moveCooldown, zeroTicks;

	public boolean recording, playback;
	/**
	 * One byte per logged tick, so a log holds at most 600 ticks. Recording stops writing once it
	 * is full; playback past 599 throws ArrayIndexOutOfBoundsException.
	 */
	public byte[] inputLog = new byte[600];
	public int logIndex;
	public short moveCount = 0;

	public Jack(int newCol, int newRow) {
		initAt(newCol, newRow, 8);
	}

	// Initialize at column and row
	public final boolean initAt(int newCol, int newRow, int type) {
		if (!super.initAt(newCol, newRow, type))
			return false;
		dir = 2;
		view.layer = 2;
		view.imageSet = 2;
		sprite.imageSet = 1;
		sprite.layer = 2;
		throwLatch = 0;
		pendingThrow = false;
		hasZero = false;
		lost = false;
		locked = false;
		gaveUp = false;
		caughtByBox = false;
		boxCatches = 0;
		moveCooldown = 0;
		zeroTicks = 0;
		logIndex = 0;
		recording = false;
		playback = false;
		return true;
	}

	// Set up all the animations (create sprites)
	public final void setupAnim() {
		idleUp.setFrames(0, 4, 4);
		idleRight.setFrames(4, 4, 4);
		idleDown.setFrames(8, 4, 4);
		idleLeft.setFrames(12, 4, 4);
		walkUp.setFrames(16, 12, 1);
		walkRight.setFrames(28, 12, 1);
		walkDown.setFrames(40, 12, 1);
		walkLeft.setFrames(52, 12, 1);
		pushUp.setFrames(64, 6, 4);
		pushRight.setFrames(70, 6, 4);
		pushDown.setFrames(76, 6, 4);
		pushLeft.setFrames(82, 6, 4);
		// Zero's frames are drawn on sprite, which uses imageSet 1, so these indices do not
		// clash with the push and walk ranges on view's image set 2.
		zeroUp.setFrames(62, 3, 3);
		zeroRight.setFrames(65, 3, 3);
		zeroDown.setFrames(68, 3, 3);
		zeroLeft.setFrames(71, 3, 3);
		giveUpFrames.setFrames(88, 6, 3);
		loseFrames.setFrames(107, 7, 4);
		boxFrames.setFrames(114, 9, 4);
		sackFrames.setFrames(127, 10, 4);
		view.frame = idleDown.first;
	}

	// Move Jack to a new position
	public final boolean moveTo(int newCol, int newRow) {
		super.moveTo(newCol, newRow);
		// Positions are kept in hundredths of a pixel. For example, tileSize 16 and col 3 give
		// pixelX 4800. Y is lifted one tile so the two-tile-tall view stands on its cell.
		pixelX = (col * game.canvas.tileSize) * 100;
		pixelY = ((row * game.canvas.tileSize) + game.canvas.boardTop - game.canvas.tileSize) * 100;
		setPixel(pixelX, pixelY);
		return true;
	}

	public final void applyTypeFlags() {
		tileFlags = '@';
		blockMask = '\r';
		stopMask = '\u001d';
	}

	// Counts every successful step
	public final boolean tryStep(int newCol, int newRow) {
		if (super.tryStep(newCol, newRow)) {
			// moveCount is a short, so past 32767 steps it wraps to negative.
			moveCount++;
			return true;
		}
		return false;
	}

	// Pick zero's frame for the current direction and place the overlay sprite
	public final void advanceFrame() {
		// If dir is outside 0..3, the frame stays 0.
		int frame = 0;
		switch (dir) {
			case 0:
				// frame = first + zeroTicks / ticks. For zeroUp, ticks 0-2 give 62, 3-5 give 63
				// and 6-8 give 64. At tick 9 the result is 65, past the last frame, so it wraps to
				// 62 and zeroTicks restarts.
				if ((frame = zeroUp.first + zeroTicks / zeroUp.ticks) > zeroUp.first + zeroUp.count - 1) {
					frame = zeroUp.first;
					zeroTicks = 0;
				}
				break;
			case 1:
				if ((frame = zeroRight.first + zeroTicks / zeroRight.ticks) > zeroRight.first + zeroRight.count - 1) {
					frame = zeroRight.first;
					zeroTicks = 0;
				}
				break;
			case 2:
				if ((frame = zeroDown.first + zeroTicks / zeroDown.ticks) > zeroDown.first + zeroDown.count - 1) {
					frame = zeroDown.first;
					zeroTicks = 0;
				}
				break;
			case 3:
				if ((frame = zeroLeft.first + zeroTicks / zeroLeft.ticks) > zeroLeft.first + zeroLeft.count - 1) {
					frame = zeroLeft.first;
					zeroTicks = 0;
				}
				break;
		}
		sprite.frame = frame;
		if (dir == 3) {
			// When facing left, the overlay sits one tile to the right of the view.
			sprite.posX = view.posX + game.canvas.tileSize;
		} else {
			sprite.posX = view.posX;
		}
		sprite.posY = view.posY + game.canvas.tileSize;
	}

	private void throwItem() {
		// Determine the cell the throw starts from
		int targetCol = Math.abs((view.posX) - (col * game.canvas.tileSize)) <=
						Math.abs((view.posX) - (prevCol * game.canvas.tileSize)) ? col : prevCol;
		int targetRow = Math.abs((view.posY + game.canvas.tileSize) - (row * game.canvas.tileSize) - game.canvas.boardTop) <=
						Math.abs((view.posY + game.canvas.tileSize) - (prevRow * game.canvas.tileSize) - game.canvas.boardTop) ? row : prevRow;

		// Adjust the throw's start based on player direction
		switch (dir) {
			case 0:
				targetRow--;
				break;
			case 1:
				targetCol++;
				break;
			case 2:
				targetRow++;
				break;
			case 3:
				targetCol--;
				break;
		}

		// Check if the throw's start is within the valid range and throw
		if (targetCol < 0 || targetCol > 10 || targetRow < 0 || targetRow > 15) {
			return;
		}
		// If the step from the previous cell lands back on Jack's own cell, step once more. That
		// step can leave the board, hence the second range check.
		if (targetCol == col && targetRow == row) {
			switch (dir) {
				case 0:
					targetRow--;
					break;
				case 1:
					targetCol++;
					break;
				case 2:
					targetRow++;
					break;
				case 3:
					targetCol--;
					break;
			}
		}
		if (targetCol < 0 || targetCol > 10 || targetRow < 0 || targetRow > 15)
			return;

		// Both branches set game.throwInFlight, and every caller checks it first, so only one
		// throw happens until it is cleared.
		if (!hasZero) {
			game.objects.add(new Actor(targetCol, targetRow, 9, dir));
			game.throwInFlight = true;
		} else {
			game.objects.add(new Actor(targetCol, targetRow, 10, dir));
			game.throwInFlight = true;
			locked = true;
		}
	}

	// An enemy has reached Jack: he loses unless his cell is flagged 32
	public final void onCaught() {
		// This is an exact compare with 32, unlike the bit test on flags in update().
		if (game.board.getFlag(game.jack.col, game.jack.row) != 32) {
			lost = true;
		}
	}

	// Switches to the caught-by-box state when caught by a box
	public final void onFinish() {
		if (caughtByBox) {
			state = 5;
			resetMoveTicks();
			view.frame = idleDown.first;
		}
	}

	// Reveal the board around Jack's current and previous cell
	public final void syncView() {
		// The reveal is skipped while the level has ended and pendingBonus has reached view.posX.
		if (!(game.levelEnded && game.pendingBonus >= view.posX)) {
			// The reveal runs once per move, until moved is cleared again.
			if (!moved) {
				moved = true;

				// Check for visibility
				if (row < prevRow && prevRow < 15) {
					game.board.reveal(prevCol, prevRow + 1);
				} else if (row >= prevRow && prevRow > 0) {
					game.board.reveal(prevCol, prevRow - 1);
				}

				game.board.reveal(prevCol, prevRow);
				game.board.reveal(col, row);

				if (state != 0) {
					game.board.reveal(prevCol + 1, prevRow);
					game.board.reveal(prevCol + 1, prevRow - 1);
					game.board.reveal(prevCol - 1, prevRow);
					game.board.reveal(prevCol - 1, prevRow - 1);

					if (hasZero && !game.throwInFlight) {
						if (dir == 2 || dir == 0) {
							game.board.reveal(prevCol - 1, prevRow);
							game.board.reveal(prevCol - 1, prevRow - 1);
						}
					}
				}

				game.board.reveal(col - 1, row);
				game.board.reveal(col - 1, row - 1);
				game.board.reveal(col + 1, row);
				game.board.reveal(col + 1, row - 1);

				if (row > 0) {
					game.board.reveal(col, row - 1);
				}
			}
		}
	}

	// Per-tick update driven by live or replayed input
	public final void update() {
		super.update();
		// Read input from the replay log or the keyboard
		int input;
		if (playback) {
			input = inputLog[logIndex];
			System.out.println(inputLog[logIndex]);
			logIndex++;
		} else {
			input = game.keyState;
		}

		// Input bits: 1 up, 2 right, 4 down, 8 left, 0x10 throw, 0x20 give up

		// Check Jack's sack state
		if (state == 6) {
			// While dying, Jack's cell type is cleared on every tick.
			game.board.setCellType(col, row, 0);
			if (advance(sackFrames)) {
				// The view holds the last sack frame, 127 + 10 - 1 = 136.
				view.frame = (sackFrames.first + sackFrames.count) - 1;
				game.won = true;
				game.roundOver = true;
				return;
			}
		} else {
			// Check Jack's caught-by-box state
			if (state == 5) {
				syncView();
				return;
			}

			// Check Jack's lose state
			if (state == 3) {
				// This runs every tick spent in state 3, so the vibration and the 3x3 reveal
				// repeat until the animation finishes.
				game.canvas.vibrate(500);
				view.layer = 2;
				game.board.reveal(col - 1, row - 1);
				game.board.reveal(col - 1, row);
				game.board.reveal(col - 1, row + 1);
				game.board.reveal(col, row - 1);
				game.board.reveal(col, row);
				game.board.reveal(col, row + 1);
				game.board.reveal(col + 1, row - 1);
				game.board.reveal(col + 1, row);
				game.board.reveal(col + 1, row + 1);
				if (gaveUp) {
					if (advance(giveUpFrames)) {
						view.frame = (giveUpFrames.first + giveUpFrames.count) - 1;
							game.roundOver = true;
						return;
					}
				}
				else {
					if (caughtByBox) {
						if (advance(boxFrames)) {
							view.frame = (boxFrames.first + boxFrames.count) - 1;
							game.roundOver = true;
							return;
						}
					}
					else {
						if (advance(loseFrames)) {
							view.frame = (loseFrames.first + loseFrames.count) - 1;
							game.roundOver = true;
							return;
						}
					}
				}
				return;
			}
		}

		// Update Jack motion state
		if (hasZero) {
			advanceFrame();
			zeroTicks++;
		}

		// Check Jack's locked state
		if (locked && ((input & 1) != 0 || (input & 2) != 0 || (input & 4) != 0 || (input & 8) != 0)) {
			locked = false;
		}

		// Normal state
		if (state == 0) {
			// Check whether Jack has lost
			if (lost) {
				if (caughtByBox) {
					// When caught by a box, the first request only bumps boxCatches. The next one
					// enters state 5 through onFinish. boxCatches is reset only by initAt.
					if (boxCatches > 0) {
						onFinish();
					} else {
						boxCatches++;
					}
				} else {
					state = 3; // lose state
					resetMoveTicks();
					view.frame = gaveUp ? giveUpFrames.first : (caughtByBox ? idleDown.first : loseFrames.first);
					return;
				}
			}

			// Check whether Jack has reached the sack
			if ((game.board.flags[col][row] & 0x20) != 0) {
				state = 6;
				view.frame = sackFrames.first;
				game.canvas.stopMusic();
				if (!game.exampleMode) {
					game.canvas.menu.updateBestRecords();
					return;
				}
				return;
			} else if (pending) {
				switch (dir) {
					case 0:
						if ((input & 1) == 0) pending = false;
						break;

					case 1:
						if ((input & 2) == 0) pending = false;
						break;

					case 2:
						if ((input & 4) == 0) pending = false;
						break;

					case 3:
						if ((input & 8) == 0) pending = false;
						break;
				}

				// Check Jack's pending state
				if (!pending) powered = true;
			}

			// A turn sets the cooldown to 2 without stepping. The next two ticks count it down to
			// 1 and then 0, so the first step happens on the second tick after the turn.
			if (moveCooldown > 0) {
				moveCooldown--;
			}

			// Determine Jack's movement based on UDLR
			if ((input & 0x20) != 0) {
				gaveUp = true;
				lost = true;
			} else if ((input & 0x10) != 0) {
				// throwLatch makes a held throw key fire once. It is cleared only when the 0x10
				// bit is released.
				if (throwLatch == 0) {
					throwLatch = 1;
					if (!game.throwInFlight) throwItem();
				}
			} else if ((input & 1) != 0) {
				if (dir != 0) {
					resetMoveTicks();
					moveCooldown = 2;
					dir = 0;
				}
				if (moveCooldown <= 0 && !tryStep(col, row - 1)) {
					dir = 0;
				}
			} else if ((input & 4) != 0) {
				if (dir != 2) {
					resetMoveTicks();
					moveCooldown = 2;
					dir = 2;
				}
				if (moveCooldown <= 0 && !tryStep(col, row + 1)) {
					dir = 2;
				}
			} else if ((input & 8) != 0) {
				if (dir != 3) {
					resetMoveTicks();
					moveCooldown = 2;
					dir = 3;
				}
				if (moveCooldown <= 0 && !tryStep(col - 1, row)) {
					dir = 3;
				}
			} else if ((input & 2) != 0) {
				if (dir != 1) {
					resetMoveTicks();
					moveCooldown = 2;
					dir = 1;
				}
				if (moveCooldown <= 0 && !tryStep(col + 1, row)) {
					dir = 1;
				}
			}
			if ((input & 0x10) == 0) throwLatch = 0;
		}

		// Check Jack's mover state
		if (state == 4) {
			// Check whether Jack has lost
			if (lost && !caughtByBox) {
				state = 3; // lose state
				resetMoveTicks();
				view.frame = gaveUp ? giveUpFrames.first : (caughtByBox ? idleDown.first : loseFrames.first);
				return;
			} else if ((input & 0x20) != 0) {
				gaveUp = true;
				lost = true;
			} else if ((input & 1) != 0) {
				dir = 0;
			} else if ((input & 4) != 0) {
				dir = 2;
			} else if ((input & 8) != 0) {
				dir = 3;
			} else if ((input & 2) != 0) {
				dir = 1;
			} else if ((input & 0x10) != 0 && throwLatch == 0) {
				throwLatch = 1;
				if (!game.throwInFlight) throwItem();
			}

			// Throwing logic while on a mover
			if (pendingThrow) {
				// The delayed throw waits until Jack is aligned to a tile edge in the
				// direction given by the previous cell's flag, offset by fastStep.
				if ((game.board.getFlag(prevCol, prevRow) == 256) && ((view.posY - game.canvas.boardTop - fastStep) % game.canvas.tileSize == 0)) {
					if (!game.throwInFlight) throwItem();
					pendingThrow = false;
				} else if (game.board.getFlag(prevCol, prevRow) == 512 && (view.posX + fastStep) % game.canvas.tileSize == 0) {
					if (!game.throwInFlight) throwItem();
					pendingThrow = false;
				} else if ((game.board.getFlag(prevCol, prevRow) == 1024) && ((view.posY - game.canvas.boardTop + fastStep) % game.canvas.tileSize == 0)) {
					if (!game.throwInFlight) throwItem();
					pendingThrow = false;
				} else if ((game.board.getFlag(prevCol, prevRow) == 2048) && ((view.posX - fastStep) % game.canvas.tileSize == 0))  {
					if (!game.throwInFlight) throwItem();
					pendingThrow = false;
				}
			}
			if ((input & 0x10) == 0) {
				throwLatch = 0;
			}
		}

		// Draw Jack based on movement (normal)
		if (pending) {
			switch (dir) {
				case 0:
					advance(pushUp);
					break;

				case 1:
					advance(pushRight);
					break;

				case 2:
					advance(pushDown);
					break;

				case 3:
					advance(pushLeft);
					break;
			}
		} else if (state == 1) {
			switch (dir) {
				case 0:
					advance(walkUp);
					break;

				case 1:
					advance(walkRight);
					break;

				case 2:
					advance(walkDown);
					break;

				case 3:
					advance(walkLeft);
					break;
			}
		}

		// Idle frames, or the locked pose
		if (state == 0 || state == 4) {
			switch (dir) {
				case 0:
					if (locked) {
						view.frame = 100;
					} else {
						advance(idleUp);
					}
					break;

				case 1:
					if (locked) {
						view.frame = 101;
					} else {
						advance(idleRight);
					}
					break;

				case 2:
					if (locked) {
						view.frame = 102;
					} else {
						advance(idleDown);
					}
					break;

				case 3:
					if (locked) {
						view.frame = 103;
					} else {
						advance(idleLeft);
					}
					break;
			}
			syncView();
		}

		// Record log
		if (recording && logIndex < inputLog.length) {
			// Only ticks that reach this point are logged. Ticks that return early, such as those
			// in states 3, 5 and 6, write nothing. The cast keeps the low 8 bits, which hold every
			// bit used here.
			inputLog[logIndex] = (byte)input;
			logIndex++;
		}
	}
}
