import java.util.Random;

public final class MenuScreen
{
	public GameBoard game = null;

	public GameCanvas model = null;

	// input flags
	public boolean keyUp = true;
	public boolean keyDown = true;
	public boolean keyLeft = true;
	public boolean keyRight = true;
	public boolean keyFire = true;

	public int nextScreen;
	public int previousScreen;
	/**
	 * Static, so every MenuScreen shares the current screen. changeScreen compares against it to
	 * detect re-entering the same screen.
	 */
	public static int state;

	public int confirmChoice;
	public int bobOffset;
	public int bobDirection;		//	toggle between [0,1] dependent upon bob offset
	public int creditsTextHeight = 0;
	public int helpTextHeight = 0;

	public int scrollX;
	public int scrollY;
	public int stripeIndex;
	public int scrollDirection;
	public int tick;
	public int frameIndex;
	public int waveFrame;
	public int cursorX;
	public int selection;
	public String leftLabel;
	public String rightLabel;
	public boolean newBestSteps;
	public boolean newBestTime;
	public int previousBestSteps;
	public int previousBestTime;
	public int totalScore;

	/** display objects */
	BitmapLabel text = new BitmapLabel();
	ColorRect rect = new ColorRect();
	ImageSprite sprite = new ImageSprite();
	Tile tile = new Tile();

	public MenuScreen()
	{
	}

	public MenuScreen(GameBoard game, GameCanvas model)
	{
		this.game = game;
		this.model = model;
	}

	private void drawMainMenu()
	{
			//	CLEAR THE SCREEN BEFORE RENDERING A MENU
			rect.setBounds(0,0,model.screenWidth,model.screenHeight,0,0,0);
			game.addSprite(rect,0);

			//	THE BOTTOM MENU IMAGE OVERLAY
			sprite.set(model.menuBottomImage, model.screenWidth/2,
				model.screenHeight, 1, 2);
			game.addSprite(sprite,2);

			//	RENDER THE MENU OPTIONS
			text.init("play game", model.screenWidth/2, ((model.screenHeight/2) - model.halfTileSize));
			// The label is drawn centred on x, so this puts its left edge 10 pixels from the
			// screen edge. cursorX becomes the label's right edge.
			text.x = (text.measure(text.text, model)/2) + 10;
			game.addSprite(text,3);
			if(selection == 0)
				cursorX = text.x + (text.measure(text.text, model)/2);

			text.init("options", model.screenWidth/2, text.y + model.tileSize);
			text.x = (text.measure(text.text, model)/2) + 10;
			game.addSprite(text,3);
			if(selection == 1)
				cursorX = text.x + (text.measure(text.text, model)/2);

			text.init("help", model.screenWidth/2, text.y + model.tileSize);
			text.x = (text.measure(text.text, model)/2) + 10;
			game.addSprite(text,3);
			if(selection == 2)
				cursorX = text.x + (text.measure(text.text, model)/2);

			text.init("about", model.screenWidth/2, text.y + model.tileSize);
			text.x = (text.measure(text.text, model)/2) + 10;
			game.addSprite(text,3);
			if(selection == 3)
				cursorX = text.x + (text.measure(text.text, model)/2);

			text.init("exit game", model.screenWidth/2, text.y + model.tileSize);
			text.x = (text.measure(text.text, model)/2) + 10;
			game.addSprite(text,3);
			if(selection == 4)
				cursorX = text.x + (text.measure(text.text, model)/2);

			//	optional purchase game menu
			if (GameCanvas.instance.isFinalLevel == true)
			{
				// This row appears only with isFinalLevel, matching the wider selection range in
				// handleKey.
				text.init("purchase", model.screenWidth/2, text.y + model.tileSize);
				text.x = (text.measure(text.text, model)/2) + 10;
				game.addSprite(text,3);
				if(selection == 5)
					cursorX = text.x + (text.measure(text.text, model)/2);
			}
			
	}

	private void drawHelpScroll()
	{
			// selection is used as the scrolling variable in this method to control the scrolling text
			// tick tells whether there is more text below to scroll to (0) or not (1)

			//	help screen is special because the help text is static and is scrolled
			tile.imageSet = 1;
			// selection serves as a scroll offset in pixels. It is 0 or negative, so the text
			// moves up as it decreases.
			int y = 2 + selection;

			//	CLEAR THE SCREEN BEFORE RENDERING THE HELP SCREEN
			rect.setBounds(0,0,model.screenWidth,model.screenHeight,0,0,0);
			game.addSprite(rect,0);

			text.initWrapped(model.helpText, model.screenWidth/2, y, model.screenWidth-4);
			text.setLimit(model.screenHeight - model.softKeyImage.getHeight());
			game.addSprite(text,3);

			//	up arrow
			if (selection < 0)
			{
				tile.frame = 196;
				tile.posX = model.screenWidth - model.tileSize;
				tile.posY = 0;
				game.addSprite(tile, 3);
			}

			//	compute the total text height
			int offset = 2;
			int heightAdjust = model.softKeyImage.getHeight();
			// The height is measured once and cached. If the help text changes, the old height
			// stays until the field is set back to 0.
			if (helpTextHeight == 0)
					helpTextHeight = text.measureHeight(text.text,model);

			//	down arrow
			if ( text.y + helpTextHeight > (model.screenHeight - heightAdjust))
			{
				tile.frame = 197;
				tile.posX = model.screenWidth - model.tileSize;
				tile.posY = model.screenHeight - heightAdjust - offset - model.tileSize;
				game.addSprite(tile,3);
				// 0 tells handleKey that more text lies below and down scrolling is allowed. 1
				// blocks it.
				tick = 0;
			}
			else
			{
				tick = 1;
			}
	}

	private void drawOptionsMenu()
	{
		//	CLEAR THE SCREEN BEFORE RENDERING A MENU
		rect.setBounds(0,0,model.screenWidth,model.screenHeight,0,0,0);
		game.addSprite(rect,0);

		//	THE BOTTOM MENU IMAGE OVERLAY
		if (model.menuBottomImage != null)
		{
			sprite.set(model.menuBottomImage, model.screenWidth/2,
				model.screenHeight, 1, 2);
			game.addSprite(sprite,2);
		}

		//	RENDER THE MENU OPTIONS

		//	SOUND SETTING
		if (game.soundEnabled)
			text.init("sound - on", model.screenWidth/2, ((model.screenHeight/2) - model.halfTileSize));
		else
			text.init("sound - off", model.screenWidth/2, ((model.screenHeight/2) - model.halfTileSize));

		text.x = (text.measure(text.text, model)/2) + 10;
		game.addSprite(text,3);
		if(selection == 0)
			cursorX = text.x + (text.measure(text.text, model)/2);

		//	VIBRATION SETTING
		if (game.vibrationEnabled)
			text.init("vibration - on", model.screenWidth/2, text.y + model.tileSize);
		else
			text.init("vibration - off", model.screenWidth/2, text.y + model.tileSize);

		text.x = (text.measure(text.text, model)/2) + 10;
		game.addSprite(text,3);
		if(selection == 1)
			cursorX = text.x + (text.measure(text.text, model)/2);

		//	DELETE SAVE FILE
		text.init("delete save file", model.screenWidth/2, text.y + model.tileSize);
		text.x = (text.measure(text.text, model)/2) + 10;
		game.addSprite(text,3);
		if(selection == 2)
			cursorX = text.x + (text.measure(text.text, model)/2);
	}

	/**
	 * Only levels below unlockedLevels are summed. Uncompleted levels add 0.
	 */
	private void computeTotalScore()
	{
		totalScore = 0;
		for (int i = 0; i < model.unlockedLevels; i++)
			if (model.levelCompleted[i])
				totalScore += computeLevelScore(i,
					model.bestSteps[i], model.bestTimes[i]);
	}

	private void drawTopBanner()
	{
		//	CLEAR THE TOP HALF OF THE SCREEN BEFORE RENDERING
		rect.setBounds(0,0,model.screenWidth,model.screenHeight/2,0,0,0);
		game.addSprite(rect,0);

		//	DRAW THE BANNER OVER THE TOP OF THE RECTANGLE AREA
		sprite.set(model.levelSelectImage, model.screenWidth/2,
			model.screenHeight, 1, 2);
		game.addSprite(sprite,0);

		// The banner screen draws the level details for the highlighted level.
		drawLevelResults(selection);
	}

	/**
	 * Time is in seconds and the first part is whole minutes. 125 gives "2:05", and 9 gives
	 * "0:09".
	 */
	public static String formatTime(int time)
	{
		int seconds = time/60;
		int remainder = time%60;
		if (remainder < 10)
			return seconds + ":0" + remainder;
		else
			return seconds + ":" + remainder;
	}

	private void drawPauseMenu()
	{
			//	CLEAR THE SCREEN BEFORE RENDERING A MENU
			rect.setBounds(0,0,model.screenWidth,model.screenHeight,0,0,0);
			game.addSprite(rect,0);

			//	show the level and puzzle
			int y = 2;
			// Levels are numbered in groups of five. Index 7 shows as "level 2-3".
			text.init("level " + ((model.currentLevel / 5) + 1) + "-" + (1 + (model.currentLevel % 5)), model.screenWidth / 2, y);
			text.enableLarge();
			game.addSprite(text,3);
			y += text.measureHeight(text.text, model) + 2;

			text.init("" + model.levelNames[model.currentLevel], model.screenWidth / 2, y);
			text.enableLarge();
			game.addSprite(text,3);
			text.measureHeight(text.text, model);

			drawWaveBar(model.screenHeight/2 - (model.tileSize*2) - model.tileSize, waveFrame);

			//	RENDER THE MENU OPTIONS
			text.init("resume puzzle", model.screenWidth/2, ((model.screenHeight/2) - (model.tileSize*2)));
			game.addSprite(text,3);
			// Pause labels stay centred, so cursorX is half the label width. drawMenuCursor adds
			// the screen centre and mirrors a second cursor on the left.
			if(selection == 0)
				cursorX = (text.measure(text.text, model)/2);

			text.init("restart puzzle", model.screenWidth/2, text.y + model.tileSize);
			game.addSprite(text,3);
			if(selection == 1)
				cursorX = (text.measure(text.text, model)/2);

			text.init("level select", model.screenWidth/2,
				text.y + model.tileSize);
			game.addSprite(text,3);
			if(selection == 2)
				cursorX = (text.measure(text.text, model)/2);

			text.init("options", model.screenWidth/2, text.y + model.tileSize);
			game.addSprite(text,3);
			if(selection == 3)
				cursorX = (text.measure(text.text, model)/2);

			text.init("help", model.screenWidth/2, text.y + model.tileSize);
			game.addSprite(text,3);
			if(selection == 4)
				cursorX = (text.measure(text.text, model)/2);

			text.init("main menu", model.screenWidth/2, text.y + model.tileSize);
			game.addSprite(text,3);
			if(selection == 5)
				cursorX = (text.measure(text.text, model)/2);

			//	another wave bar
			drawWaveBar(text.y + model.tileSize, waveFrame);
			//	increase the wave frame for animation
			waveFrame++;
			if (waveFrame >= 8)
				waveFrame = 0;
	}

	/**
	 * Lower step counts and times count as better. A level not yet marked completed always takes
	 * this run's values, so call this before changeScreen(3), which sets levelCompleted for the
	 * level.
	 */
	public final void updateBestRecords()
	{
		if (model.bestSteps[model.currentLevel] > game.jack.moveCount ||
			model.levelCompleted[model.currentLevel] == false)
		{
			newBestSteps = true;
			//	save and update the new best steps for the level
			previousBestSteps = model.bestSteps[model.currentLevel];
			model.bestSteps[model.currentLevel] = game.jack.moveCount;
		}
		else
			newBestSteps = false;

		if (model.bestTimes[model.currentLevel] > game.seconds ||
			model.levelCompleted[model.currentLevel] == false)
		{
			newBestTime = true;
			//	save and update the new best time for the level
			previousBestTime = model.bestTimes[model.currentLevel];
			// The cast keeps only the low 16 bits, so a run longer than 32767 seconds is stored
			// wrapped.
			model.bestTimes[model.currentLevel] = (short)game.seconds;
		}
		else
			newBestTime = false;
	}

	/**
	 * Each completed level earns 1000, plus 500 for meeting the time challenge and 500 for the
	 * step challenge, so 100 levels give at most 200000. Dividing by 200 turns that into tenths of
	 * a percent. For example, 10 fully finished levels give 20000 / 200 = 100, shown as "10.0%
	 * completed".
	 */
	private String buildCompletionText()
	{
		int total = 0;
		// Assumes the level arrays hold at least 100 entries.
		for (int i = 0; i < 100; i++)
			if (model.levelCompleted[i])
			{
				total += 1000;
				if (model.bestTimes[i] <= model.proTimes[i])
					total += 500;
				if (model.bestSteps[i] <= model.proSteps[i])
					total += 500;
			}

		total /= 200;
		return "" + (total / 10) + "." + (total % 10) + "% completed";
	}

	/**
	 * Resets per-screen counters, does the results-screen bookkeeping, records the previous
	 * screen, restarts menu music when needed, then sets labels and selection for the new state.
	 */
	public final void changeScreen(int screen)
	{
			// All key flags start as held, so a key still down from the last screen must be
			// released before updateInput acts on it.
			keyUp = keyDown = keyLeft = keyRight = keyFire = true;
			model.mode = 0;
			tick = 0;
			frameIndex = 0;
			waveFrame = 0;

			//	results screen
			if (screen == 3)
			{
				//	if the last screen wasn't a results screen then reset the offset
				if (screen != state)
				{
					// The results-screen flyer starts three double tiles off the left edge. It is
					// reset only when arriving from another screen, so re-entering screen 3 keeps
					// its position.
					scrollX = 0 - (model.doubleTileSize * 3);
					scrollY = model.tileSize;
					stripeIndex = 0;
					scrollDirection = 0;
				}

				//	don't save "example completed" screens
				if (!game.exampleMode)
				{
					// This runs before the switch below, so the "next" check uses unlockedLevels as
					// updated by computeUnlockedLevels.
					model.levelCompleted[model.currentLevel] = true;
					//	save the game data when a level is completed
					model.saveProgress();
					//	update the max pages when a level is completed
					model.computeUnlockedLevels();
				}
			}

			//	if the state is changing, save the last state
			if (state != screen)
			{
				//	save the state we just came from in case we need to go back to it
				previousScreen = state;
				// previousScreen changes only on a real change of state, so re-entering the same
				// screen keeps the screen to go back to.
				state = screen;
			}

			//	the menu music only restarts when going from ingame -> main menu or level select
			if (screen == 0 || screen == 1)
			{
				// Screen 11 is the confirm step for leaving a level. If lastPick is 0 the menu
				// track was only paused, so it resumes instead of reloading.
				if (previousScreen == 11)
				{
					if (game.lastPick == 0)
					{
						// the main menu music is still playing at this point
						model.bgMusic1.resume();
					}
					else
					{
						model.stopMusic();
						model.releaseMusic();
						model.loadMusic();
						model.bgMusic1.play();
						game.lastPick = 0;
					}
				}
				else
				{
					// Results, restart and all-done screens reload and restart the menu track and
					// mark it as the last pick.
					if (previousScreen == 3 || previousScreen == 4 || previousScreen == 10)
					{
						model.stopMusic();
						model.releaseMusic();
						model.loadMusic();
						model.bgMusic1.play();
						game.lastPick = 0;
					}
				}
			}

			ImageSprite sprite = new ImageSprite();
			switch (state)
			{
				case -3:	// logo screen
					nextScreen = 0;
					break;
				case -2:	// splash screen
					break;
				case -1:	// loading screen
					break;
				case 0:		// main menu
					selection = 0;
					nextScreen = 0;
					model.computeUnlockedLevels();
					computeTotalScore();
					leftLabel = "select";
					rightLabel = "exit";
					// After this, help, credits and options reached from the main menu return to
					// screen 0.
					previousScreen = 0;
					break;
				case 1:		// level select
					nextScreen = 0;
					bobOffset = 0;
					bobDirection = 0;
					model.computeUnlockedLevels();
					// Level select opens with the cursor on the level last played.
					selection = model.currentLevel;
					computeTotalScore();
					leftLabel = "select";
					rightLabel = "back";
					break;
				case 2:		// pause menu
					nextScreen = 2;
					selection = 0;
					leftLabel = "select";
					rightLabel = "back";
					break;
				case 3:		// results screen
					if (game.exampleMode)
					{
						//	if the game mode is example, then next == repeat the level
						leftLabel = "retry";
						rightLabel = "lvl select";
					}
					else
					{
						// Hide "next" when the current level ends a row of five and the next level
						// is not unlocked. handleKey applies the same rule for fire.
						if (model.currentLevel < 100)
						{
							/*
							 * don't show the next button if the player has hit
							 * the locked puzzle limit
							 */
							if (model.currentLevel % 5 == 4 && model.currentLevel + 1 >= model.unlockedLevels)
								leftLabel = "";
							else
								leftLabel = "next";
						}
						else
							leftLabel = "";

						rightLabel = "lvl select";
					}
					break;
				case 4:		// restart screen
					leftLabel = "retry";
					rightLabel = "lvl select";
					break;
				case 5:		// options menu
					selection = 0;
					leftLabel = "select";
					rightLabel = "back";
					break;
				case 6:		// are you sure
				case 11:	// leave the level
				case 7:		// delete progress
					selection = 0;
					leftLabel = "yes";
					rightLabel = "no";
					break;
				case 9:
					//	credits screen has no selection menu
					leftLabel = "";
					rightLabel = "back";
					selection = 0;
					break;
				case 8:		// help screen
					leftLabel = "";
					rightLabel = "back";
					selection = 0;
					break;
				case 10:	// all done
					//	next level
					leftLabel = "next";
					rightLabel = "";
					break;
			}
	}

	/**
	 * Waves 0..3 use frames 259..261 and waves 4..7 use frames 262..264. Tiles repeat that run of
	 * three across the width. Wave 5 gives 262, 263, 264, 262 and so on.
	 */
	private void drawWaveBar(int y, int wave)
	{
		//	Draw some wave animation
		tile.imageSet = 1;
		tile.posY = y;
		// Larger counters fold back into the 0..7 range.
		if (wave >= 8)
			wave = wave % 8;

		if (wave < 4)
			wave = 259;
		else
			wave = 262;

		int i = 0;
		tile.posX = 0;
		while (tile.posX < model.screenWidth)
		{
			tile.frame = wave + i;
			game.addSprite(tile,2);
			i++;
			if (i > 2)
				i = 0;
			tile.posX += model.tileSize;
		}
	}

	private void drawResultStats()
	{
		tile.imageSet = 1;

		//	show the level and puzzle
		int y = 0;
		int yadvance = BitmapLabel.LARGE_LINE_HEIGHT + 4;

		text.init("level " + ((model.currentLevel / 5) + 1) + "-" + (1 + (model.currentLevel % 5)), model.screenWidth / 2, y + yadvance);
		game.addSprite(text,3);
		y += yadvance;

		text.init("" + model.levelNames[model.currentLevel], model.screenWidth / 2, y + BitmapLabel.SMALL_LINE_HEIGHT);
		game.addSprite(text,3);

		//	Draw some wave animation
		drawWaveBar(text.y + (model.halfTileSize) + 2, waveFrame);

		//	show this run's steps and times and previous best
		text.init("this run", model.screenWidth/2, text.y + (model.tileSize) + (model.halfTileSize));
		game.addSprite(text,3);
		//	steps display and graphic
			text.init("" + game.jack.moveCount, (model.screenWidth / 2) - (model.tileSize) + 4, text.y + (model.tileSize) + 3);
			game.addSprite(text,3);
			tile.frame = 220;
			tile.posX = (model.screenWidth / 2) - (model.tileSize*2) - 6;
			tile.posY = text.y-model.halfTileSize + 3;
			game.addSprite(tile,3);
			if (newBestSteps)
			{
				// tick runs 0..7, so the record badge switches between frames 201 and 202 every
				// four frames.
				tile.frame = 201 +(tick/4);
				tile.posX -= (model.tileSize);
				game.addSprite(tile,3);
			}
		//	time display and graphic
			tile.frame = 219;
			tile.posX = (model.screenWidth / 2) + 2;
			game.addSprite(tile,3);
			text.init("" + formatTime(game.seconds), (model.screenWidth / 2) + (model.tileSize) + 14, text.y + 2);
			game.addSprite(text,3);
			if (newBestTime)
			{
				tile.frame = 201 + (tick/4);
				tile.posX = text.x + (text.measure(text.text, model) / 2) + 2;
				game.addSprite(tile,3);
			}
			drawWaveBar(text.y + (model.halfTileSize) + 2, waveFrame);
			//	stats for the previous best played game

			//	if the previous best is shown then show previous else show personal
			if (newBestTime == true || newBestSteps == true)
				text.init("previous best", model.screenWidth/2, text.y + (model.tileSize) + (model.halfTileSize));
			else
				text.init("personal best", model.screenWidth/2, text.y + (model.tileSize) + (model.halfTileSize));
			game.addSprite(text,3);

			if (newBestSteps)
				text.init("" + previousBestSteps, (model.screenWidth / 2) - (model.tileSize) + 4, text.y + (model.tileSize) + 3);
			else
				text.init("" + model.bestSteps[model.currentLevel], (model.screenWidth / 2) - (model.tileSize) + 4, text.y + (model.tileSize) + 3);

			game.addSprite(text,3);
			tile.frame = 220;
			tile.posX = (model.screenWidth / 2) - (model.tileSize*2) - 6;
			tile.posY = text.y-model.halfTileSize + 3;
			game.addSprite(tile,3);

			//	time display and graphic
			tile.frame = 219;
			tile.posX = (model.screenWidth / 2) + 2;
			game.addSprite(tile,3);
			if (newBestTime)
				text.init("" + formatTime(previousBestTime), (model.screenWidth / 2) + (model.tileSize) + 14, text.y + 2);
			else
				text.init("" + formatTime(model.bestTimes[model.currentLevel]), (model.screenWidth / 2) + (model.tileSize) + 14, text.y + 2);
			game.addSprite(text,3);

			//	wave animation
			drawWaveBar(text.y + (model.halfTileSize) + 2, waveFrame);

			//	THE PRO COMPLETION STATISTICS
			text.init("pro stats", model.screenWidth/2, text.y + (model.tileSize) + (model.halfTileSize));
			game.addSprite(text,3);

			text.init("" + model.proSteps[model.currentLevel], (model.screenWidth / 2) - BitmapLabel.SMALL_LINE_HEIGHT + 4, text.y + (model.tileSize) + 2);
			game.addSprite(text,3);
			tile.frame = 220;
			tile.posX = (model.screenWidth / 2) - (model.tileSize*2) - 6;
			tile.posY = text.y-model.halfTileSize + 3;
			game.addSprite(tile,3);

			//	time display and graphic
			tile.frame = 219;
			tile.posX = (model.screenWidth / 2) + 2;
			game.addSprite(tile,3);
			text.init("" + formatTime(model.proTimes[model.currentLevel]), (model.screenWidth / 2) + (model.tileSize) + 14, text.y + 2);
			game.addSprite(text,3);

			waveFrame++;
			if (waveFrame >= 8)
				waveFrame = 0;

			tick++;
			if (tick >= 8)
				tick = 0;
	}
	/**
	 * Sprites are cleared and rebuilt every frame. Draw order within a frame matters because
	 * shared objects such as text, tile and rect are reused between calls.
	 */
	private void renderCurrentScreen()
	{
			//	erase the screen before render each type of display
			game.clearSprites();

			tile.imageSet = 1;

			ColorPen pen = new ColorPen();
			// The restart screen shrinks rect into a box, so it is reset to full screen every
			// frame before any screen uses it.
			rect.setBounds(0,0,model.screenWidth,model.screenHeight,0,0,0);

			switch (state)
			{
				case -3:	// logo screen
					model.pendingImage = model.logoImage;
					break;
				case -2:	// splash screen
					model.pendingImage = model.splashImage;
					break;
				case -1:	// loading screen
					break;
				case 0:
					drawMainMenu();
					break;
				case 2:
					drawPauseMenu();
					break;
				case 8:
					drawHelpScroll();
					break;
				case 9:
					drawCreditsScroll();
					break;
				case 1:
					drawTopBanner();
					break;
				case 3:		// results screen
					//	erase the entire screen
					game.addSprite(rect,0);

					if (game.exampleMode)
					{
						text.init("example over", model.screenWidth/2, model.screenHeight/2);
						text.enableLarge();
						game.addSprite(text,3);
					}
					else
					{
						text.init("good job", model.screenWidth/2, 2);
						text.enableLarge();
						game.addSprite(text,3);

						animateFlyingSprite();

						//	show the statistics of the current level
						drawResultStats();
					}
					break;
				case 4:		// restart screen
				{
					//	show the final board state
					game.board.revealAll();
					game.drawObjects();

					int marginX = 2;
					int marginY = 3;

					text.init("try again", model.screenWidth/2, model.screenHeight/2);
					text.enableLarge();

					int w = text.measure(text.text,model);
					int h = text.measureHeight(text.text,model);

					rect.x = text.x-(w/2) - marginX;
					rect.y = text.y - marginY;
					rect.width = w+(2*marginX);
					rect.height = h+4;
					game.addSprite(rect,3);

					game.addSprite(text,3);

					// Four yellow lines trace the edges of the box behind "try again".
					pen.setColor(255, 255, 0);
					pen.x = rect.x;
					pen.y = rect.y;
					pen.width = pen.x;
					pen.height = rect.y + rect.height;
					game.addSprite(pen,3);

					pen.x = rect.x;
					pen.y = rect.y;
					pen.width = rect.x + rect.width;
					pen.height = pen.y;
					game.addSprite(pen,3);

					pen.x = rect.x + rect.width;
					pen.y = rect.y;
					pen.width = rect.x + rect.width;
					pen.height = rect.y + rect.height;
					game.addSprite(pen,3);

					pen.x = rect.x;
					pen.y = rect.y + rect.height;
					pen.width = rect.x + rect.width;
					pen.height = rect.y + rect.height;
					game.addSprite(pen,3);
					break;
				}
				case 5:
					drawOptionsMenu();
					break;
				case 11:	// leave the level
				case 6:		// are you sure
				case 7:		// delete progress
				{
					int h = model.softKeyImage.getHeight();
					text.init("are you sure?", model.screenWidth/2, model.screenHeight-h-BitmapLabel.SMALL_LINE_HEIGHT + 2);
					game.addSprite(text,3);
					break;
				}
				case 10:	// all done
				{
					int challengeCount = 0;
					int timeCount = 0;
					int stepCount = 0;
					for (int i = 0; i < 100; i++)
					{
						// a level never completed counts for every challenge
						if (model.levelCompleted[i] == false)
						{
							challengeCount++;
							timeCount++;
							stepCount++;
						}
						else
						{
							// check its time vs challenge params
							if (model.bestTimes[i] > model.proTimes[i])
								timeCount++;
							if (model.bestSteps[i] > model.proSteps[i])
								stepCount++;
						}
					}
					game.addSprite(rect,0);
					int y = model.doubleTileSize * 2;
					// Every level completed with both challenges met is the only way to reach the
					// "amazing" text.
					if (challengeCount == 0 && timeCount == 0 && stepCount == 0)
					{
						text.init("amazing!\n", model.screenWidth / 2, y);
						text.enableLarge();
						game.addSprite(text,3);

						text.initWrapped("you beat all the puzzles, pro-times, and pro-steps! \n\nYou're quite a puzzle solver. \n\nThanks for playing.",
							model.screenWidth / 2, text.y + text.measureHeight(text.text, model), model.screenWidth-4);
					}
					else
					{
						text.init("keep it up!\n", model.screenWidth / 2, y);
						text.enableLarge();
						game.addSprite(text,3);

						text.initWrapped("good work so far but you're not quite done. \nYou still have: \n",
							model.screenWidth / 2, text.y + text.measureHeight(text.text, model), model.screenWidth-4);

						if (challengeCount > 1)
							text.text += challengeCount + " levels \n";
						else
							text.text += challengeCount + " level \n";

						if (timeCount > 1)
							text.text += timeCount + " time challenges \n";
						else
							text.text += timeCount + " time challenge \n";

						if (stepCount > 1)
							text.text += stepCount + " step challenges ";
						else
							text.text += stepCount + " step challenge ";

						text.text += "\n\nDon't give up.";
					}
					game.addSprite(text,3);
					animateFlyingSprite();
					break;
				}
			}

			if (state == 2 || state == 0 || state == 5)
				drawMenuCursor();
			else if (state == 1)
				drawLevelScroll();

			//	ONLY ADD THE SOFT KEY LABELS WHEN NOT IN THE SPLASH/LOGO SCREEN MODE
			if (state != -3 && state != -2 && state != -1)
				drawSoftKeys();
	}

	private void drawCreditsScroll()
	{
		//	credits screen is special because the text is static and is scrolled
		tile.imageSet = 1;
		int y = 2 + selection;

		//	CLEAR THE SCREEN BEFORE RENDERING THE CREDITS SCREEN
		rect.setBounds(0,0,model.screenWidth,model.screenHeight,0,0,0);
		game.addSprite(rect,0);

		text.initWrapped(model.creditsText, model.screenWidth/2, y, model.screenWidth-4);
		text.setLimit(model.screenHeight - model.softKeyImage.getHeight());
		game.addSprite(text,3);

		//	up arrow
		if (selection < 0)
		{
			tile.frame = 196;
			tile.posX = model.screenWidth - model.tileSize;
			tile.posY = 0;
			game.addSprite(tile, 3);
		}

		//	compute the total text height
		int offset = 2;
		int heightAdjust = model.softKeyImage.getHeight();

		if (creditsTextHeight == 0)
			creditsTextHeight = text.measureHeight(text.text,model);

		//	down arrow
		if ( text.y + creditsTextHeight > (model.screenHeight - heightAdjust))
		{
			tile.frame = 197;
			tile.posX = model.screenWidth - model.tileSize;
			tile.posY = model.screenHeight - heightAdjust - offset - model.tileSize;
			game.addSprite(tile,3);
			tick = 0;
		}
		else
		{
			tick = 1;
		}
	}

	/**
	 * The flyer moves a quarter tile per frame. After it passes one edge it restarts off the
	 * opposite side at a random row and reverses direction, with two trailing tiles one double
	 * tile apart behind it.
	 */
	private void animateFlyingSprite()
	{
			Random ran = new Random();
			tile.imageSet = 2;
			if (scrollDirection == 0)
			{
				tile.frame = 95;
				scrollX += (model.halfTileSize/2);
				if (scrollX >= model.screenWidth)
				{
					scrollX = model.screenWidth + (model.doubleTileSize * 4);
					scrollDirection = 1;
					// The row is kept at least one double tile above the bottom so the flyer stays
					// on screen.
					scrollY = Math.abs(ran.nextInt()) % (model.screenHeight-(model.doubleTileSize));
				}
				tile.posX = scrollX;
				tile.posY = scrollY;
				game.addSprite(tile,2);

				tile.frame = 104;
				// stripeIndex runs 0..8, so the trailing tiles cycle through three frames, each
				// held for three frames.
				tile.frame += (stripeIndex/3);
				tile.posX += (model.doubleTileSize);
				game.addSprite(tile,2);

				tile.frame = 104;
				tile.frame += (stripeIndex/3);
				tile.posX += (model.doubleTileSize);
				game.addSprite(tile,2);
			}
			else
			{
				tile.frame = 123;
				scrollX -= (model.halfTileSize/2);
				if (scrollX <= 0 - (model.doubleTileSize))
				{
					scrollX = 0 - (model.doubleTileSize * 4);
					scrollDirection = 0;
					scrollY = Math.abs(ran.nextInt()) % (model.screenHeight-(model.doubleTileSize));
				}
				tile.posX = scrollX;
				tile.posY = scrollY;
				game.addSprite(tile,2);

				tile.frame = 124;
				tile.frame += (stripeIndex/3);
				tile.posX -= (model.doubleTileSize);
				game.addSprite(tile,2);

				tile.frame = 124;
				tile.frame += (stripeIndex/3);
				tile.posX -= (model.doubleTileSize);
				game.addSprite(tile,2);
			}

			stripeIndex++;
			if (stripeIndex > 8)
				stripeIndex = 0;
	}

	/**
	 * The up arrow shows past the first row, and the down arrow shows while a later unlocked row
	 * exists. Both bob by 0..3 pixels.
	 */
	private void drawLevelScroll()
	{
			tile.imageSet = 1;
			tile.layer = 3;

			int y = (model.screenHeight/2) - (model.tileSize) - (model.tileSize);
			//	Scroller arrow on the top when past the first row
			if (selection > 4)
			{
				tile.frame = 196;
				tile.posX = (model.screenWidth/2) - (model.halfTileSize);
				tile.posY = y-(bobOffset/3);
				game.addSprite(tile,3);
			}

			y = (model.screenHeight/2) - (model.tileSize) - (model.tileSize) + (model.tileSize*2) + (model.halfTileSize);

			//	Scroller arrow on the bottom
			if (selection < model.unlockedLevels - 5)
			{
				tile.frame = 197;
				tile.posX = (model.screenWidth/2) - (model.halfTileSize);
				tile.posY = y+(bobOffset/3);
				game.addSprite(tile,3);
			}

			//	Update the timer for the scroller
			if (bobDirection == 0)
			{
				// bobOffset moves between 0 and 9, and dividing by 3 gives the pixel shift.
				if (bobOffset < 9)
					bobOffset++;
				else
					bobDirection = 1;
			}
			else
			{
				if (bobOffset > 0)
					bobOffset--;
				else
					bobDirection = 0;
			}
	}

	/**
	 * The base is 60000 plus 5000 for each row of five, and steps times seconds is subtracted from
	 * it. For index 7 with 40 steps in 90 seconds: 60000 + 10000 - 3600 = 66400, divided by 10
	 * gives 6640. The result never goes below 0.
	 */
	private int computeLevelScore(int index, int steps, int time)
	{
		if (model.levelCompleted[index] == false)
			return 0;

		int remaining = (60*1000) + ((5*1000)*(1 + (index / 5)));
		int score = remaining - (steps*time);
		score /= 10;

		if (score < 0)
			score = 0;
		return score;
	}

	/**
	 * Labels are centred over the soft key image at each corner. An empty label skips its key
	 * image.
	 */
	public final void drawSoftKeys()
	{
			int y = model.screenHeight;
			int x;

			//	LEFT
			if (leftLabel.length() != 0)
			{
				x = 0;
				sprite.set(model.softKeyImage, x, model.screenHeight,
					0, 2);

				game.addSprite(sprite,3);
			}

			//	RIGHT
			if (rightLabel.length() != 0)
			{
				x = model.screenWidth;
				sprite.set(model.softKeyImage, x, model.screenHeight,
					2, 2);

				game.addSprite(sprite,3);
			}

			// The x position uses the soft key image width from the set calls above.
			x = (sprite.getWidth()/2);
			text.init(leftLabel, x, y-BitmapLabel.SMALL_LINE_HEIGHT-2);
			game.addSprite(text,3);

			x = model.screenWidth-(sprite.getWidth()/2);
			text.init(rightLabel,x,y-BitmapLabel.SMALL_LINE_HEIGHT-2);
			game.addSprite(text,3);
	}

	/**
	 * Direction keys and fire trigger once per press and only again after release. Soft keys 0x40
	 * and 0x80 call handleKey on every frame they stay down.
	 */
	public final void updateInput()
	{
			//	keys fire once per press: up 1, right 2, down 4, left 8, fire 16
			if ((game.keyState&1) != 0)
			{
				if (!keyUp)
					handleKey(1);
				keyUp = true;
			}
			else
				keyUp = false;

			if ((game.keyState&4) != 0)
			{
				if (!keyDown)
					handleKey(4);
				keyDown = true;
			}
			else
				keyDown = false;

			if ((game.keyState&8) != 0)
			{
				if (!keyLeft)
					handleKey(8);
				keyLeft = true;
			}
			else
				keyLeft = false;

			if ((game.keyState&2) != 0)
			{
				if (!keyRight)
					handleKey(2);
				keyRight = true;
			}
			else
				keyRight = false;

			if ((game.keyState&16) != 0)
			{
				if (!keyFire)
					handleKey(16);
				keyFire = true;
			}
			else
				keyFire = false;

			//	left soft key
			if ((game.keyState&0x40) != 0)
				handleKey(64);

			//	THE LEVEL SELECT - HELP SCREEN - AND OTHER MENUS RELY ON RIGHT SOFT KEY FOR CANCEL/BACK
			if ((game.keyState&0x80) != 0)
				handleKey(128);

			// A key handler may leave menu mode, for example by starting a level. In that case
			// nothing is drawn here this frame.
			if (model.mode != 0)
				return;
			renderCurrentScreen();

			if (state == -3
				|| state == -2 || state == -1)
			{
				tick++;
				// Logo and splash each stay about 51 frames unless a key skips them. changeScreen
				// sets tick back to 0 for the next screen.
				if (tick > 50)
				{
					int nextState;
					if (state == -3)
						nextState = -2;
					else
					{
						//	release the splash image to free its memory
						model.releaseSplash();

						//	load all of the needed resources into memory after the logo and splash are removed
						model.loadResources();

						nextState = 0;
					}

					//	go to the next predefined screen or action
					changeScreen(nextState);
				}
			}
	}

	private void handleKey(int keynum)
	{			// remainder used to track the col 0 - 4 in a 5 x N grid
		// Levels form rows of five, so col 0..4 is the position inside the row.
		int col = selection % 5;
		switch (state)
		{
		case -3:	// logo screen
			switch (keynum)
			{

				case 16:
				case 64:
					changeScreen(-2);
					break;
			}
			break;

		case -2:	// splash screen
			switch (keynum)
			{
				case 16:
				case 64:
					//	release the splash image to free its memory
					model.releaseSplash();

					//	load all of the needed resources into memory after the logo and splash are removed
					model.loadResources();
					changeScreen(0);
					break;
			}
			break;

		case -1:	// loading screen
			switch (keynum)
			{
				case 16:
				case 64:
					//	release the splash image to free its memory
					model.releaseSplash();

					//	load all of the needed resources into memory after the logo and splash are removed
					model.loadResources();
					changeScreen(0);
					break;
			}
			break;

		/* HELP SCREEN HANDLING */
		case 8:
			switch (keynum)
			{
				case 4:
					// tick is 0 only when drawHelpScroll or drawCreditsScroll found text below
					// the visible area. selection moves in 50-pixel steps from 0, so up scrolling
					// stops at 0.
					if (tick == 0)
						selection -= 50;
					break;
				case 1:
					if (selection < 0)
						selection += 50;
					break;
				case 128:
					changeScreen(previousScreen);
					break;
			}
			break;

			/* CREDITS SCREEN HANDLING */
		case 9:
			switch (keynum)
			{
				case 4:
					if (tick == 0)
						selection -= 50;
					break;
				case 1:
					if (selection < 0)
						selection += 50;
					break;
				case 128:
					changeScreen(previousScreen);
					break;
			}
			break;

		case 0:		// main menu
			switch (keynum)
			{

				case 16:
				case 64:
					switch (selection)
					{
						case 0:
							changeScreen(1);
							break;
						case 1:
							changeScreen(5);
							break;
						case 2:
							changeScreen(8);
							break;
						case 3:
							changeScreen(9);
							break;
						case 4:
							//	ask before exiting the game
							changeScreen(6);
							break;
						case 5:
							blobbyQuest.instance.showInfoScreen();
							break;
					}
					break;
				case 1:
					if (selection > 0)
					{
						selection--;
					}
					break;
				case 4:

					// The purchase row exists only when isFinalLevel is set, which makes 5 the
					// last index.
					int last = 4;
					if (GameCanvas.instance.isFinalLevel == true)
					{
						last = 5;
					}
					if (selection < last)
						selection++;
					break;
				case 8:
					break;
				case 2:
					break;
				case 128:
					//	ask before exiting the game
					changeScreen(6);
					break;
			}
			break;

		case 1:		// level select
			switch (keynum)
			{
				case 1:
					if (selection > 4)
					{
						//	if the game is in the advanced stage then don't allow jumping between rows
						if (model.isFinalLevel == false)
							selection -= 5;
					}
					drawLevelResults(selection);
					break;
				case 4:
					if (selection < 100-5)
					{
						//	if the game is in the advanced stage then don't allow jumping between rows
						if (model.isFinalLevel == false)
						{
							// Moving down a row is allowed only into unlocked levels.
							if (selection + 5 < model.unlockedLevels)
								selection += 5;
						}
					}
					drawLevelResults(selection);
					break;
				case 8:
					if (col > 0)
						selection--;
					drawLevelResults(selection);
					break;
				case 2:
					if (col < 4)
						selection++;
					drawLevelResults(selection);
					break;
				case 16:
				case 64:
					// The hint scroll is reset before starting, so a hint opens at its top.
					game.resetHintScroll();
					game.startLevel(selection);
					model.startLevel();
					break;
				case 128:
					changeScreen(0);
					break;
			}
			break;
		case 2:		// pause menu
			switch (keynum)
			{
				case 1:
					if (selection > 0)
					{
						selection--;
					}
					break;
				case 4:
					if (selection < 5)
					{
						selection++;
					}
					break;
				case 8:
					break;
				case 2:
					break;
				case 16:
				case 64:
					switch (selection)
					{
						case 0:
							model.startLevel();
							model.menu.leftLabel = "play";
							model.menu.rightLabel = "example";
							break;
						case 1:
							game.resetHintScroll();
							game.startLevel(model.currentLevel);
							model.startLevel();
							break;
						case 2:
							changeScreen(11);
							// confirmChoice is read only when screen 11 gets the left soft key. 1
							// returns to level select and 0 returns to the main menu.
							confirmChoice = 1;
							break;
						case 3:
							changeScreen(5);
							break;
						case 4:
							changeScreen(8);
							break;
						case 5:
							changeScreen(11);
							confirmChoice = 0;
							break;
					}
					break;
				case 128:
					model.startLevel();
					break;
			}
			break;
		case 5:		// options menu
			switch (keynum)
			{
				case 1:
					if (selection > 0)
					{
						selection--;
					}
					break;
				case 4:
					if (selection < 2)
					{
						selection++;
					}
					break;
				case 8:
					break;
				case 2:
					break;
				case 16:
				case 64:
					switch (selection)
					{
						case 0:
							if (game.soundEnabled)
								game.disableSound();
							else
								game.enableSound();
							// Backing out of options after a toggle goes to nextScreen, not
							// previousScreen, so the value set here does not change that path.
							previousScreen = 0;
							break;
						case 1:
							// The toggle is saved together with progress.
							game.vibrationEnabled = (game.vibrationEnabled) ? false : true;
							model.saveProgress();
							previousScreen = 0;
							break;
						case 2:
							changeScreen(7);
							break;
					}
					break;
					// return to previous menu screen
				case 128:
					// nextScreen is 2 when options was opened from the pause menu, so back returns
					// there. From the main menu it is 0.
					changeScreen(nextScreen);
					break;
			}
			break;
		case 3:		// results screen
			switch (keynum)
			{
				case 16:
				case 64:
					if (game.exampleMode)
					{
						game.resetHintScroll();
						game.startLevel(model.currentLevel);
						model.startLevel();
					}
					else if (model.currentLevel < 99)
					{
						// don't allow advancing if the next levels are still locked
						if (model.currentLevel % 5 == 4 && model.currentLevel + 1 >= model.unlockedLevels)
							break;
						// When isFinalLevel is set, play wraps within the first row of five
						// levels.
						model.currentLevel++;
						if (model.isFinalLevel)
							model.currentLevel = (model.currentLevel % 5);
						game.resetHintScroll();
						game.startLevel(model.currentLevel);
						model.startLevel();
					}
					break;
				case 128:
					// Backing out after the last level shows the all-done summary instead of level
					// select.
					changeScreen((model.currentLevel == 99) ? 10 : 1);
					break;
			}
			break;
		case 10:	// all done
			switch (keynum)
			{
				case 16:
				case 64:
					changeScreen(1);
					break;
			}
			break;
		case 4:		// restart screen
			switch (keynum)
			{
				case 16:
				case 64:
					game.resetHintScroll();
					game.startLevel(model.currentLevel);
					model.startLevel();
					break;
				case 128:
					changeScreen(1);
					break;
			}
			break;
		case 11:	// leave the level
			switch (keynum)
			{
				// Only the left soft key confirms here. Fire is ignored so a stray press cannot
				// accept.
				case 64:
					changeScreen(confirmChoice);
					break;
				case 128:
					changeScreen(previousScreen);
					break;
			}
			break;
		case 6:		// are you sure
			switch (keynum)
			{
				case 64:
					model.exitGame();
					break;
				case 128:
					changeScreen(0);
					break;
			}
			break;
		case 7:		// delete progress
			switch (keynum)
			{
				case 64:
					model.resetProgress();
					nextScreen = 0;
					changeScreen(5);
					break;
				case 128:
					changeScreen(5);
					break;
			}
			break;
		}
	}

	/**
	 * With isFinalLevel the shown level folds into the first row of five. The stamps cover the row
	 * holding the level.
	 */
	private void drawLevelResults(int level)
	{
			//	show the pack of levels in a 5 gate format
			if (model.isFinalLevel)
				level = (level % 5);

			int y = 2;
			text.init("total score: " + totalScore, model.screenWidth / 2, y);
			game.addSprite(text,3);
			y += text.measureHeight(text.text, model) + 2;

			text.init(buildCompletionText(), model.screenWidth / 2, y);
			game.addSprite(text,3);
			y += text.measureHeight(text.text, model) + 2;

			text.init("level " + ((level / 5) + 1) + "-" + (1 + (level % 5)), model.screenWidth / 2, y);
			text.enableLarge();
			game.addSprite(text,3);
			y += text.measureHeight(text.text, model) + 2;

			text.init("" + model.levelNames[level], model.screenWidth / 2, y);
			text.enableLarge();
			game.addSprite(text,3);
			y += text.measureHeight(text.text, model);

			text.init("level score: " + computeLevelScore(level,
				model.bestSteps[level], model.bestTimes[level]),
				model.screenWidth / 2, y);

			game.addSprite(text,3);

			//	show level completion ranking for each of the level's gates directly under the level / selection marker text
			tile.imageSet = 2;
			tile.layer = 3;

			// find the first puzzle in the group
			int i = level;
			// Steps back to the row's first index. Level 13 gives 10.
			while (i % 5 != 0)
				i--;

			// draw the completion stamp for each puzzle represented
			for (int j = 0; j < 5; j++)
			{
				//	the selected level gets its own stamp
				if ((level % 5) == j)
					tile.frame = (model.levelCompleted[level]) ? 99 : 98;
				else
					tile.frame = (model.levelCompleted[i + j]) ? 97 : 96;

				// Stamps sit at 1/6, 1/3, 1/2, 2/3 and 5/6 of the width, then shift left by one
				// tile. A 240-pixel screen gives 40, 80, 120, 160 and 200 before the shift.
				switch (j)
				{
					case 0:
						tile.posX = model.screenWidth / 6;
						break;
					case 1:
						tile.posX = (model.screenWidth) / 2 - (model.screenWidth / 6);
						break;
					case 2:
						tile.posX = (model.screenWidth) / 2;
						break;
					case 3:
						tile.posX = (model.screenWidth) / 2 + (model.screenWidth / 6);
						break;
					case 4:
						tile.posX = (model.screenWidth) - (model.screenWidth / 6);
						break;
				}

				tile.posX -= (model.tileSize);
				tile.posY = model.screenHeight / 2 - (model.tileSize);
				game.addSprite(tile,3);
			}

			//	challenge / personal text
			text.init("  personal - challenge", model.screenWidth / 2, tile.posY + (model.tileSize * 3) - 2);
			game.addSprite(text,3);

			y = tile.posY + (model.tileSize * 3) - 2 + text.measureHeight(text.text, model);

			//	step counter - personal, challenge
			tile.imageSet = 1;
			// Frame 218 marks a met step challenge on a completed level and 220 marks one not met.
			// Frames 217 and 219 do the same for time.
			tile.frame = ((model.bestSteps[level] <= model.proSteps[level])&& model.levelCompleted[level]) ? 218 : 220;

			tile.posX = model.screenWidth / 2 - (model.halfTileSize);
			tile.posY = y;

			text.init("" + model.bestSteps[level], model.screenWidth / 2 - (model.tileSize) - 6, y + (model.halfTileSize));
			game.addSprite(tile,3);
			game.addSprite(text,3);

			text.init("" + model.proSteps[level], model.screenWidth / 2 + model.tileSize + 6, y + (model.halfTileSize));
			game.addSprite(text,3);

			y += model.tileSize + 2;

			//	time counter - personal, challenge
			tile.imageSet = 1;
			tile.frame = ((model.bestTimes[level] <= model.proTimes[level]) && model.levelCompleted[level]) ? 217 : 219;

			tile.posX = model.screenWidth / 2 - (model.halfTileSize);
			tile.posY = y;

			text.init("" + formatTime(model.bestTimes[level]), model.screenWidth / 2 - (model.tileSize) - 6, y + (model.halfTileSize));
			game.addSprite(tile,3);
			game.addSprite(text,3);

			text.init("" + formatTime(model.proTimes[level]), model.screenWidth / 2 + model.tileSize + 6, y + (model.halfTileSize));
			game.addSprite(text,3);
	}

	private void drawMenuCursor()
	{
			int x = 0;
			int y = 0;

			// The cursor frame cycles 0..2, advancing once every maxFrames + 2 frames.
			int maxFrames = (GameCanvas.instance.isFinalLevel == true) ? 4 : 3;
			//	animate the cursor
			if (tick > maxFrames)
			{
				tick = 0;
				frameIndex++;
				if (frameIndex > 2)
					frameIndex = 0;
			}
			else
				tick++;

			switch (state)
			{
				case 0:
				case 5:
					x = 0;
					y = (model.screenHeight/2) - model.tileSize + 3;
					break;
				case 2:
					x = 0;
					y = (model.screenHeight/2) - (model.tileSize*2) - model.halfTileSize + 3;
					break;
			}

			tile.imageSet = 1;
			// Rows are one tile apart, so selection selects the row directly.
			tile.posY = y + (selection*model.tileSize);
			// In the pause menu cursorX is measured from the centre, so the centre is added back.
			tile.posX = ((state == 2) ? (model.screenWidth/2):0) + cursorX + 5;
			tile.frame = 71 + frameIndex;
			game.addSprite(tile,3);

			//	ANOTHER CURSOR SHOWING IF IN PAUSE MODE
			if (state == 2)
			{
				tile.frame = 65 + frameIndex;
				tile.posX = (model.screenWidth/2) - cursorX - (model.tileSize) - 5;
				game.addSprite(tile,3);
			}
	}
}
