/**
 * Jack, the player actor. update() runs once per tick and reads a bit mask of input, either live
 * from game.keyState or replayed from inputLog.
 */
final class Jack extends Actor {
	// All animations needed
	public Animation idleUp = new Animation(), idleRight = new Animation(), idleDown = new Animation(),
			idleLeft = new Animation(), attackUp = new Animation(), attackRight = new Animation(),
			attackDown = new Animation(), attackLeft = new Animation(), hurtUp = new Animation(),
			hurtRight = new Animation(), hurtDown = new Animation(), hurtLeft = new Animation(),
			bombFrames = new Animation(), placeFrames = new Animation(), kickFrames = new Animation(),
			deathFrames = new Animation();
	Animation walkUp = new Animation(), walkRight = new Animation(), walkDown = new Animation(), walkLeft = new Animation();

	Tile sprite = new Tile();
	public int placeLatch;
	public boolean pendingPlace, powered2, locked, bombRequested, bombHeld, kicking;
	public int kickCounter, moveCooldown, walkTicks;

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
		view.tileSize = 2;
		view.imageSet = 2;
		sprite.imageSet = 1;
		sprite.tileSize = 2;
		placeLatch = 0;
		pendingPlace = false;
		powered2 = false;
		bombRequested = false;
		locked = false;
		bombHeld = false;
		kicking = false;
		kickCounter = 0;
		moveCooldown = 0;
		walkTicks = 0;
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
		attackUp.setFrames(16, 12, 1);
		attackRight.setFrames(28, 12, 1);
		attackDown.setFrames(40, 12, 1);
		attackLeft.setFrames(52, 12, 1);
		hurtUp.setFrames(64, 6, 4);
		hurtRight.setFrames(70, 6, 4);
		hurtDown.setFrames(76, 6, 4);
		hurtLeft.setFrames(82, 6, 4);
		// The walk frames are drawn on sprite, which uses imageSet 1, so these indices do not
		// clash with the hurt and attack ranges on view's image set 2.
		walkUp.setFrames(62, 3, 3);
		walkRight.setFrames(65, 3, 3);
		walkDown.setFrames(68, 3, 3);
		walkLeft.setFrames(71, 3, 3);
		bombFrames.setFrames(88, 6, 3);
		placeFrames.setFrames(107, 7, 4);
		kickFrames.setFrames(114, 9, 4);
		deathFrames.setFrames(127, 10, 4);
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

	// Pick the walk frame for the current direction and place the overlay sprite
	public final void advanceFrame() {
		// If dir is outside 0..3, the frame stays 0.
		int frame = 0;
		switch (dir) {
			case 0:
				// frame = first + walkTicks / ticks. For walkUp, ticks 0-2 give 62, 3-5 give 63
				// and 6-8 give 64. At tick 9 the result is 65, past the last frame, so it wraps to
				// 62 and walkTicks restarts.
				if ((frame = walkUp.first + walkTicks / walkUp.ticks) > walkUp.first + walkUp.count - 1) {
					frame = walkUp.first;
					walkTicks = 0;
				}
				break;
			case 1:
				if ((frame = walkRight.first + walkTicks / walkRight.ticks) > walkRight.first + walkRight.count - 1) {
					frame = walkRight.first;
					walkTicks = 0;
				}
				break;
			case 2:
				if ((frame = walkDown.first + walkTicks / walkDown.ticks) > walkDown.first + walkDown.count - 1) {
					frame = walkDown.first;
					walkTicks = 0;
				}
				break;
			case 3:
				if ((frame = walkLeft.first + walkTicks / walkLeft.ticks) > walkLeft.first + walkLeft.count - 1) {
					frame = walkLeft.first;
					walkTicks = 0;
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

	private void placeBomb() {
		// Determine bomb placement position
		int targetCol = Math.abs((view.posX) - (col * game.canvas.tileSize)) <=
						Math.abs((view.posX) - (prevCol * game.canvas.tileSize)) ? col : prevCol;
		int targetRow = Math.abs((view.posY + game.canvas.tileSize) - (row * game.canvas.tileSize) - game.canvas.boardTop) <=
						Math.abs((view.posY + game.canvas.tileSize) - (prevRow * game.canvas.tileSize) - game.canvas.boardTop) ? row : prevRow;

		// Adjust bomb placement position based on player direction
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

		// Check if the bomb position is within the valid range and place the bomb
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
		// placement happens until it is cleared.
		if (!powered2) {
			game.objects.add(new Actor(targetCol, targetRow, 9, dir));
			game.throwInFlight = true;
		} else {
			game.objects.add(new Actor(targetCol, targetRow, 10, dir));
			game.throwInFlight = true;
			locked = true;
		}
	}

	// Requests the bomb action unless Jack's cell is flagged 32
	public final void onIdle() {
		// This is an exact compare with 32, unlike the bit test on flags in update().
		if (game.board.getFlag(game.jack.col, game.jack.row) != 32) {
			bombRequested = true;
		}
	}

	// Switches to the kick state when kicking
	public final void onFinish() {
		if (kicking) {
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

					if (powered2 && !game.throwInFlight) {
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

		// Input bits: 1 up, 2 right, 4 down, 8 left, 0x10 place, 0x20 bomb

		// Check Jack's death state
		if (state == 6) {
			// While dying, Jack's cell type is cleared on every tick.
			game.board.setCellType(col, row, 0);
			if (advance(deathFrames)) {
				// The view holds the last death frame, 127 + 10 - 1 = 136.
				view.frame = (deathFrames.first + deathFrames.count) - 1;
				game.won = true;
				game.roundOver = true;
				return;
			}
		} else {
			// Check Jack's kick state
			if (state == 5) {
				syncView();
				return;
			}

			// Check Jack's bomb state
			if (state == 3) {
				// This runs every tick spent in state 3, so the vibration and the 3x3 reveal
				// repeat until the animation finishes.
				game.canvas.vibrate(500);
				view.tileSize = 2;
				game.board.reveal(col - 1, row - 1);
				game.board.reveal(col - 1, row);
				game.board.reveal(col - 1, row + 1);
				game.board.reveal(col, row - 1);
				game.board.reveal(col, row);
				game.board.reveal(col, row + 1);
				game.board.reveal(col + 1, row - 1);
				game.board.reveal(col + 1, row);
				game.board.reveal(col + 1, row + 1);
				if (bombHeld) {
					if (advance(bombFrames)) {
						view.frame = (bombFrames.first + bombFrames.count) - 1;
							game.roundOver = true;
						return;
					}
				}
				else {
					if (kicking) {
						if (advance(kickFrames)) {
							view.frame = (kickFrames.first + kickFrames.count) - 1;
							game.roundOver = true;
							return;
						}
					}
					else {
						if (advance(placeFrames)) {
							view.frame = (placeFrames.first + placeFrames.count) - 1;
							game.roundOver = true;
							return;
						}
					}
				}
				return;
			}
		}

		// Update Jack motion state
		if (powered2) {
			advanceFrame();
			walkTicks++;
		}

		// Check Jack's locked state
		if (locked && ((input & 1) != 0 || (input & 2) != 0 || (input & 4) != 0 || (input & 8) != 0)) {
			locked = false;
		}

		// Normal state
		if (state == 0) {
			// Check Jack's action requested
			if (bombRequested) {
				if (kicking) {
					// When kicking, the first request only bumps kickCounter. The next one enters
					// state 5 through onFinish. kickCounter is reset only by initAt.
					if (kickCounter > 0) {
						onFinish();
					} else {
						kickCounter++;
					}
				} else {
					state = 3; // bomb state
					resetMoveTicks();
					view.frame = bombHeld ? bombFrames.first : (kicking ? idleDown.first : placeFrames.first);
					return;
				}
			}

			// Check Jack's death state
			if ((game.board.flags[col][row] & 0x20) != 0) {
				state = 6;
				view.frame = deathFrames.first;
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
				bombHeld = true;
				bombRequested = true;
			} else if ((input & 0x10) != 0) {
				// placeLatch makes a held place key fire once. It is cleared only when the 0x10
				// bit is released.
				if (placeLatch == 0) {
					placeLatch = 1;
					if (!game.throwInFlight) placeBomb();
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
			if ((input & 0x10) == 0) placeLatch = 0;
		}

		// Check Jack's triggered state
		if (state == 4) {
			// Check Jack's action requested
			if (bombRequested && !kicking) {
				state = 3; // bomb state
				resetMoveTicks();
				view.frame = bombHeld ? bombFrames.first : (kicking ? idleDown.first : placeFrames.first);
				return;
			} else if ((input & 0x20) != 0) {
				bombHeld = true;
				bombRequested = true;
			} else if ((input & 1) != 0) {
				dir = 0;
			} else if ((input & 4) != 0) {
				dir = 2;
			} else if ((input & 8) != 0) {
				dir = 3;
			} else if ((input & 2) != 0) {
				dir = 1;
			} else if ((input & 0x10) != 0 && placeLatch == 0) {
				placeLatch = 1;
				if (!game.throwInFlight) placeBomb();
			}

			// Bomb placing logic while triggered
			if (pendingPlace) {
				// The delayed placement waits until Jack is aligned to a tile edge in the
				// direction given by the previous cell's flag, offset by fastStep.
				if ((game.board.getFlag(prevCol, prevRow) == 256) && ((view.posY - game.canvas.boardTop - fastStep) % game.canvas.tileSize == 0)) {
					if (!game.throwInFlight) placeBomb();
					pendingPlace = false;
				} else if (game.board.getFlag(prevCol, prevRow) == 512 && (view.posX + fastStep) % game.canvas.tileSize == 0) {
					if (!game.throwInFlight) placeBomb();
					pendingPlace = false;
				} else if ((game.board.getFlag(prevCol, prevRow) == 1024) && ((view.posY - game.canvas.boardTop + fastStep) % game.canvas.tileSize == 0)) {
					if (!game.throwInFlight) placeBomb();
					pendingPlace = false;
				} else if ((game.board.getFlag(prevCol, prevRow) == 2048) && ((view.posX - fastStep) % game.canvas.tileSize == 0))  {
					if (!game.throwInFlight) placeBomb();
					pendingPlace = false;
				}
			}
			if ((input & 0x10) == 0) {
				placeLatch = 0;
			}
		}

		// Draw Jack based on movement (normal)
		if (pending) {
			switch (dir) {
				case 0:
					advance(hurtUp);
					break;

				case 1:
					advance(hurtRight);
					break;

				case 2:
					advance(hurtDown);
					break;

				case 3:
					advance(hurtLeft);
					break;
			}
		} else if (state == 1) {
			switch (dir) {
				case 0:
					advance(attackUp);
					break;

				case 1:
					advance(attackRight);
					break;

				case 2:
					advance(attackDown);
					break;

				case 3:
					advance(attackLeft);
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
