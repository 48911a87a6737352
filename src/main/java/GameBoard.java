import java.io.DataInputStream;
import java.util.Random;

/**
 * Game state for one level: the tile board, the actor list and four sprite groups that are
 * refilled as each frame is drawn. update runs the get ready or hint screen while waitingToPlay is
 * true, and runs the actors and the clock otherwise.
 */
final class GameBoard {

    // board and object state
    TileBoard board = new TileBoard();
    NodeList objects = new NodeList();

    // main hero reference
    Jack jack;

    // shared UI collections
    // used by intro, status, hints, and board drawing
    public Drawable sprites[][] = new Drawable[4][200];
    /**
     * Four draw groups of up to 200 sprites each. spriteCounts[i] is how many slots of group i are
     * filled.
     */
    public int spriteCounts[] = new int[4];

    // shared resources from the app
    GameCanvas canvas = null;

    // -- state flags --

    // soundEnabled - the sound option: music plays
    boolean soundEnabled;
    // vibrationEnabled - the vibration option: pushes and losing vibrate
    boolean vibrationEnabled;
    // keyState - current key input
    int keyState;

    // waitingToPlay - true while the get ready and hint screens are handled,
    // false while the objects are updated
    boolean waitingToPlay = true;

    // clockRunning - when false the timer freezes
    public boolean clockRunning;

    // seconds - elapsed time shown in the HUD
    public int seconds;

    // frameTick - sub-second accumulator for elapsed time
    public int frameTick;
    // showingIntro  - the get ready screen is shown instead of a hint
    boolean showingIntro;
    // textShown     - hint text is currently visible
    boolean textShown;

    // hintLevel    - level index whose hint is shown
    int hintLevel;
    // textOffset - vertical scroll offset for long hint text
    int textOffset;
    // canScrollUp / canScrollDown
    // text overflow arrows for hint scrolling
    boolean canScrollUp;
    boolean canScrollDown;

    // presentsCollected - presents collected, reset when a level is loaded
    int presentsCollected;
    // presentCount - presents on the level, reset when a level is loaded
    int presentCount;

    // levelEnded   - level end flag, cleared when a level starts
    boolean levelEnded;
    int pendingBonus;
    // roundOver - the round is over, won or lost
    boolean roundOver;
    // won - the round was won: Jack entered the sack
    boolean won;
    // exampleMode - example mode is active
    boolean exampleMode;
    // throwInFlight - a thrown bone or zero is still on the board
    boolean throwInFlight;
    // coilOn - the finklecoils are lit, and the beam animation phase is running
    boolean coilOn;

    // lastPick - remembers the last background track chosen
    int lastPick = -1;

    // animFrame - frame counter for the board animation
    int animFrame = 0;

    // idleTicks - frame counter for the periodic bonus effects
    int idleTicks;
    // countdown - get ready countdown in frames
    int countdown;

    // method to initialize the game board
    public GameBoard(GameCanvas canvasIn) {
        canvas = canvasIn;
        soundEnabled = false;
        vibrationEnabled = false;
        // give board and actors access back to the game state
        board.game = this;
        // Actor.game is static, so every actor sees the most recently constructed GameBoard.
        Actor.game = this;
    }

    // Constructor without parameters
    public GameBoard() {
        soundEnabled = false;
        vibrationEnabled = false;
        // give board and actors access back to the game state
        board.game = this;
        Actor.game = this;
    }

    // Method to start the round
    public final void enableSound() {
        // set flag for round started
        soundEnabled = true;
        canvas.saveProgress();
        canvas.releaseMusic();
        // Check to see if we're starting the game or not
        if (canvas.menu.nextScreen == 0) {
            // starting the game, play "Background 1"
            canvas.loadMusic();
            // Stage 0 always uses track 1. With lastPick 0, the next level picks track 2 or 3.
            canvas.bgMusic1.play();
            lastPick = 0;
        } else {
            // not starting a new game
            Random random = new Random();
            // pick a random ambient team between 3 available options (0-2)
            int pick = Math.abs(random.nextInt()) % 3;
            // check if same as previous picked
            if (lastPick != -1 && pick == lastPick)
                if (++pick > 2)
                    pick = 0;
            // save as previous picked
            lastPick = pick;
            // see if we need to start 'background 1'
            if (pick == 0) {
                // start "Background 1"
                canvas.loadMusic();
                canvas.bgMusic1.play();
                // play then pause it
                canvas.bgMusic1.pause();
            } else {
                // this is not 'background 1', see if it is 'background 2'
                if (pick == 1) {
                    // start and pause Background 2
                    canvas.loadMusic();
                    canvas.bgMusic2.play();
                    // play then pause it
                    canvas.bgMusic2.pause();
                } else {
                    // all else has failed, it must be 'background 3'
                    canvas.loadMusic();
                    canvas.bgMusic3.play();
                    // play then pause it
                    canvas.bgMusic3.pause();
                }
            }
        }
    }

    // Method to end the round
    public final void disableSound() {
        // Stop each track that may have been used
        canvas.stopMusic();
        // set round flag
        soundEnabled = false;
        canvas.saveProgress();
        canvas.releaseMusic();
    }

    // Method to reset the hint's scroll
    public final void resetHintScroll() {
        // no text offset
        textOffset = 0;
        // can't scroll down
        canScrollDown = false;
        // can't scroll up
        canScrollUp = false;
    }

    // Main method advances the game
    public final void update() {
        ColorRect pnl;
        BitmapLabel lbl;
        Tile goTile;
        ColorPen bdrPen;
        // Nothing runs, drawing included, unless the canvas is in mode 1.
        if (canvas.mode != 1)
            return;
        // While waitingToPlay is true, actors are not updated and the clock does not advance.
        if (waitingToPlay) {
            // The countdown runs only while no key is held. Any key, or the countdown reaching 0,
            // drops to the branch below that starts play. From 75: 75 to 50 show three tiles, 49
            // to 25 show two and 24 to 1 show one. That is 75 frames, three of the 25-frame
            // seconds the clock counts.
            if (countdown >= 1 && keyState == 0) {
                if (showingIntro) {
                    pnl = new ColorRect();
                    lbl = new BitmapLabel();
                    goTile = new Tile();
                    bdrPen = new ColorPen();
                    lbl.init("get ready", canvas.screenWidth / 2, 6);
                    lbl.enableLarge();
                    int wd = lbl.measure(lbl.text, canvas);
                    // 3 pixels of padding each side: text 80 wide gives an 86-wide panel starting
                    // 43 left of centre.
                    wd += 6;
                    pnl.x = canvas.screenWidth / 2 - wd / 2;
                    pnl.y = 2;
                    pnl.width = wd;
                    // Height for one large text line plus one row of countdown tiles, with 6
                    // pixels of margin.
                    pnl.height = BitmapLabel.LARGE_LINE_HEIGHT + canvas.tileSize + 6;
                    pnl.blue = 0;
                    pnl.green = 0;
                    pnl.red = 0;
                    addSprite(pnl, 3);
                    addSprite(lbl, 3);
                    bdrPen.setColor(0xff, 0xff, 0x00);
                    bdrPen.x = pnl.x;
                    bdrPen.y = pnl.y;
                    // For a ColorPen, width and height are set as the far end point of the line,
                    // not a size. This left edge runs from (x, y) down to the panel bottom.
                    bdrPen.width = bdrPen.x;
                    bdrPen.height = pnl.y + pnl.height;
                    addSprite(bdrPen, 3);
                    bdrPen.x = pnl.x;
                    bdrPen.y = pnl.y;
                    bdrPen.width = pnl.x + pnl.width;
                    bdrPen.height = bdrPen.y;
                    addSprite(bdrPen, 3);
                    bdrPen.x = pnl.x + pnl.width;
                    bdrPen.y = pnl.y;
                    bdrPen.width = pnl.x + pnl.width;
                    bdrPen.height = pnl.y + pnl.height;
                    addSprite(bdrPen, 3);
                    bdrPen.x = pnl.x;
                    bdrPen.y = pnl.y + pnl.height;
                    bdrPen.width = pnl.x + pnl.width;
                    bdrPen.height = bdrPen.y;
                    addSprite(bdrPen, 3);
                    goTile.posY = lbl.y + BitmapLabel.LARGE_LINE_HEIGHT;
                    // Each row starts so its tiles stay centred. With tileSize 16 and width 176,
                    // one tile sits at 80, two at 72 and 88, and three at 64, 80 and 96.
                    if (countdown / 25 == 0) {
                        goTile.frame = 91;
                        goTile.posX = canvas.screenWidth / 2 - canvas.halfTileSize;
                    } else if (countdown / 25 == 1) {
                        goTile.frame = 91;
                        goTile.posX = canvas.screenWidth / 2 - canvas.tileSize;
                        addSprite(goTile, 3);
                        goTile.frame = 0xf4;
                        goTile.posX += canvas.tileSize;
                    } else {
                        goTile.frame = 91;
                        goTile.posX = canvas.screenWidth / 2 - canvas.tileSize - canvas.halfTileSize;
                        addSprite(goTile, 3);
                        goTile.frame = 0xf4;
                        goTile.posX += canvas.tileSize;
                        addSprite(goTile, 3);
                        goTile.frame = 0xf8;
                        goTile.posX += canvas.tileSize;
                    }
                    addSprite(goTile, 3);
                    countdown--;
                }
            } else if (showingIntro) {
                // Play starts: actors update from the next frame and input is enabled.
                // showingIntro stays true so drawObjects keeps calling drawBorder, which draws the
                // status bar once waitingToPlay is false.
                waitingToPlay = false;
                showingIntro = true;
                exampleMode = false;
                board.revealAll();
                canvas.resetClock();
                canvas.startClock();
            } else {
                // Scrolling moves in 10 pixel steps. Clearing textShown makes the check below
                // redraw the hint at the new offset. Up is allowed only while the offset is above
                // 0, so it never goes negative.
                if (canScrollDown && (keyState & 4) != 0) {
                    textShown = false;
                    textOffset += 10;
                }
                if (canScrollUp && (keyState & 1) != 0) {
                    textShown = false;
                    textOffset -= 10;
                }
                // waitingToPlay stays true with showingIntro set, so the next frames run the get
                // ready countdown. The countdown keeps the 75 set by startLevel, because it only
                // counts down on that screen.
                if ((keyState & 0x40) != 0) {
                    // leave the hint and go to the get ready screen
                    waitingToPlay = true;
                    showingIntro = true;
                    exampleMode = false;
                    board.revealAll();
                    canvas.resetClock();
                } else if ((keyState & 0x80) != 0) {
                    // leave the hint and run the level in example mode
                    waitingToPlay = false;
                    // Example mode skips the countdown, starts play at once with Jack in playback
                    // and loads the replay.
                    showingIntro = true;
                    exampleMode = true;
                    jack.playback = true;
                    board.revealAll();
                    canvas.resetClock();
                    canvas.startClock();
                    canvas.loadReplay();
                }
            }
            // showHint sets textShown, so the hint is redrawn only after something clears the
            // flag, not every frame.
            if (!(showingIntro || textShown)) {
                drawBorder();
                showHint(hintLevel);
            }
        } else {
            updateObjects();
            idleTicks++;
            // Bonuses run on a 16-frame cycle: they clear when idleTicks reaches 5 and respawn
            // when it passes 15, then the count restarts at 0.
            if (idleTicks == 5)
                board.clearBonuses();
            if (idleTicks > 15) {
                board.spawnBonuses();
                // reset timer
                idleTicks = 0;
            }
            if (clockRunning) {
                // keep inc'ing the "frame" count so we know when a second has passed.
                frameTick++;
                // seconds advances once per 25 update calls, and only while clockRunning is set.
                // frameTick keeps its value while the clock is frozen.
                if (frameTick >= 25) {
                    // a second has passed, reset the frame interval count
                    frameTick = 0;
                    // inc the number of seconds.
                    seconds++;
                }
            }
        }
        // Board cells are drawn only where flagged revealed. Clearing the flags after both draw
        // passes means a cell is drawn again only when something flags it again.
        animate();
        drawObjects();
        drawTiles();
        board.clearRevealed();
    }

    private void drawStatus() {
        BitmapLabel txt = new BitmapLabel();
        Tile st1 = new Tile();
        ColorRect pnl = new ColorRect();
        ColorPen bdrPen = new ColorPen();

        if (exampleMode)
            return;
        // Steps come from jack.moveCount.
        txt.init("steps - " + jack.moveCount + "  time - " +
                MenuScreen.formatTime(seconds),
                canvas.screenWidth / 2, 2);
        // The status bar spans 70 pixels either side of centre on screens wider than 130,
        // otherwise 60.
        if (canvas.screenWidth > 130)
            pnl.setBounds(canvas.screenWidth / 2 - 70, 0, canvas.screenWidth / 2
                    + 70, BitmapLabel.SMALL_LINE_HEIGHT + 2, 0, 0, 0);
        else
            pnl.setBounds(canvas.screenWidth / 2 - 60, 0, canvas.screenWidth / 2
                    + 60, BitmapLabel.SMALL_LINE_HEIGHT + 2, 0, 0, 0);
        addSprite(pnl, 3);
        // add the text
        addSprite(txt, 3);
        // the yellow border..
        bdrPen.setColor(0xff, 0xff, 0x00);
        // left edge
        bdrPen.x = pnl.x;
        bdrPen.y = pnl.y;
        bdrPen.width = bdrPen.x;
        bdrPen.height = pnl.y + pnl.height;
        addSprite(bdrPen, 3);
        // top edge
        bdrPen.x = pnl.x;
        bdrPen.y = pnl.y;
        bdrPen.width = pnl.x + pnl.width;
        bdrPen.height = bdrPen.y;
        addSprite(bdrPen, 3);
        // right edge
        bdrPen.x = pnl.x + pnl.width;
        bdrPen.y = pnl.y;
        bdrPen.width = pnl.x + pnl.width;
        bdrPen.height = pnl.y + pnl.height;
        addSprite(bdrPen, 3);
        // bottom edge
        bdrPen.x = pnl.x;
        bdrPen.y = pnl.y + pnl.height;
        bdrPen.width = pnl.x + pnl.width;
        bdrPen.height = bdrPen.y;
        addSprite(bdrPen, 3);
    }

    private void drawBorder() {
        // draws the board frame and the status overlays
        ColorRect bg = new ColorRect();
        Tile control = new Tile();
        control.frame = 107;
        control.imageSet = 1;
        control.layer = 0;
        control.posY = 0 - canvas.tileSize + canvas.boardTop;
        // The loop variable is a column. Each of the 11 columns whose row 0 cell is flagged
        // revealed gets a frame tile one tile above boardTop.
        for (int row = 0; row < 11; row++) {
            // first draw the frame border
            if (!board.isRevealed(row, 0))
                continue;
            control.posX = row * canvas.tileSize;
            addSprite(control, 0);
        }
        // Where the 11-column board is narrower than the screen, the strip to its right is filled
        // black. tileSize 16 on a 240-wide screen fills from x 176.
        if (11 * canvas.tileSize < canvas.screenWidth) {
            bg.setBounds(11 * canvas.tileSize, 0,
                    canvas.screenWidth,
                    canvas.screenHeight, 0, 0, 0);
            addSprite(bg, 3);
        }
        control.frame = 197;
        control.posX = canvas.screenWidth - canvas.tileSize - 2;
        control.posY = canvas.screenHeight - canvas.tileSize - 2;
        addSprite(control, 3);
        if (!waitingToPlay) {
            drawStatus();
            if (exampleMode) {
                BitmapLabel exLabel = new BitmapLabel();
                ColorPen exBox = new ColorPen();
                exLabel.init("example mode", canvas.screenWidth / 2, 8);
                exLabel.enableLarge();
                bg.blue = 0;
                bg.green = 0;
                bg.red = 0;
                // The box starts 2 pixels left of the text and 3 above the label's y, and is 4
                // wider than the text. bg is reused after the fill right of the board.
                bg.x = exLabel.x - exLabel.measure(exLabel.text, canvas) / 2 - 2;
                bg.y = exLabel.y - 3;
                bg.width = exLabel.measure(exLabel.text, canvas) + 4;
                bg.height = exLabel.measureHeight(exLabel.text, canvas) + 4;
                addSprite(bg, 3);
                addSprite(exLabel, 3);
                exBox.setColor(255, 255, 0);
                exBox.x = bg.x;
                exBox.y = bg.y;
                exBox.width = exBox.x;
                exBox.height = bg.y + bg.height;
                addSprite(exBox, 3);
                exBox.x = bg.x;
                exBox.y = bg.y;
                exBox.width = bg.x + bg.width;
                exBox.height = exBox.y;
                addSprite(exBox, 3);
                exBox.x = bg.x + bg.width;
                exBox.y = bg.y;
                exBox.width = bg.x + bg.width;
                exBox.height = bg.y + bg.height;
                addSprite(exBox, 3);
                exBox.x = bg.x;
                exBox.y = bg.y + bg.height;
                exBox.width = bg.x + bg.width;
                exBox.height = exBox.y;
                addSprite(exBox, 3);
            }
        }
    }

    private void showHint(int ruleIndex) {
        Tile st1 = new Tile();
        ColorRect pnl = new ColorRect();
        pnl.blue = 0;
        pnl.green = 0;
        pnl.red = 0;
        pnl.x = 3;
        pnl.width = canvas.screenWidth - 6;
        BitmapLabel txt = new BitmapLabel();
        txt.initWrapped("", canvas.screenWidth / 2, 6 - textOffset,
                canvas.screenWidth - 14);
        // A case here is reached only if its level is also in the list in startLevel.
        switch (ruleIndex) {
        // pick the hint text for the level
        case 0:
            txt.text = "welcome to halloween town!" +
                    "\n\nJack has to return all the presents and get to the sack." +
                    "\n\n walk over a present to collect it. Push pumpkins to clear a path." +
                    "\n\nPress # or * to give up if jack gets stuck.";
            break;
        case 3:
            txt.text = "watch out for the skeletons. they won\ufffdt cross snow so press 5 to stun them with a bone." +
                    "\n\nwhile they're stunned, jack can grab the presents.";
            break;
        case 5:
            txt.text = "witches are blocked by snow, but they can't be stunned." +
                    "\n\nLure them over the trap doors to get rid of them.";
            break;
        case 10:
            txt.text = "if jack walks in front of the jack-in-the-box, it will spring open and he'll be caught." +
                    "\n\nBlock the box with objects or enemies so jack can get past.";
            break;
        case 14:
            txt.text = "Tentacles block Jack\ufffds way, but they can be zapped with the Finklecoil." +
                    "\n\nHit the switch across the way using a bone." +
                    "\n\nDon't worry, the laser won't hurt Jack.";
            break;
        case 15:
            txt.text = "enemies can also block the Jack-in-the-box.  The witch is tricky." +
                    "\n\nstart on one side, then outrun her until jack has a lot of space to quickly run past." +
                    "\n\nDon't let her fall in the trap door this time!";
            break;
        case 20:
            txt.text = "hey, there's zero! He can cross the pit to get those presents." +
                    "\n\nPush the mirrors into position to zap the tentacles with the Finklecoil." +
                    "\n\nSend zero out just like the bone by pressing 5.";
            break;
        case 25:
            txt.text = "The Finklecoil isn't always safe. if it hits the deadly nightshade bottle, it won't be pretty." +
                    "\n\nMove the bottles out of the way or block the coil with a pumpkin." +
                    "\n\nyou can push objects onto a mover to move them.";
            break;
        case 35:
            txt.text = "sometimes jack won't want to ride a mover the whole way." +
                    "\n\nPush all the objects onto the mover to stop it up so you can jump off at the sack.";
            break;
        case 39:
            txt.text = "mirrors don't always face the way Jack needs them. If he pushes a mirror onto a swirl and shoots it he can reorient it.";
            break;
        case 40:
            txt.text = "Jack can block the mover if 2 items are at the end of it." +
                    "\n\nLeave the first present alone and push the bottle onto the mover. Then Jack can collect both presents." +
                    "\n\nBy the way, never go onto a circular mover.  Jack won\ufffdt be able to get off!";
            break;
        case 45:
            txt.text = "It takes a while for tentacles to recede." +
                    "\n\nBy turning the finklecoil on and off quickly, you can kill tentacles without destroying a bottle behind them." +
                    "\n\nthis is the last lesson. " + "beat the pro steps and pro scores for the ultimate challenge!"
                    + "\n\nhappy haunting!";
            break;
        default:
            break;
        }
        int fontHeight = canvas.font.getHeight();
        int textHeight = txt.measureHeight(txt.text, canvas);
        // not enough room on screen?
        if ((canvas.screenHeight - textHeight) / 2 + textHeight + 6 >= canvas.screenHeight
                - fontHeight) {
            pnl.height = canvas.screenHeight;
        } else {
            pnl.height = textHeight + 4;
        }
        pnl.y = canvas.screenHeight / 2 - pnl.height / 2;
        // Text starts 3 pixels inside the panel and moves up by textOffset, replacing the y given
        // to initWrapped.
        txt.y = pnl.y + 3 - textOffset;
        addSprite(pnl, 3);
        addSprite(txt, 3);
        ColorPen bdrPen = new ColorPen();
        // the yellow border
        bdrPen.setColor(0xff, 0xff, 0x00);
        // left edge
        bdrPen.x = pnl.x;
        bdrPen.y = pnl.y;
        bdrPen.width = bdrPen.x;
        // The -1 keeps these edges on the panel's last pixel row and column.
        bdrPen.height = pnl.y + pnl.height - 1;
        addSprite(bdrPen, 3);
        // right edge
        bdrPen.x = pnl.x + pnl.width - 1;
        bdrPen.y = pnl.y;
        bdrPen.width = bdrPen.x;
        bdrPen.height = pnl.y + pnl.height - 1;
        addSprite(bdrPen, 3);
        // top edge
        bdrPen.x = pnl.x;
        bdrPen.y = pnl.y;
        bdrPen.width = pnl.x + pnl.width - 1;
        bdrPen.height = bdrPen.y;
        addSprite(bdrPen, 3);
        // bottom edge
        bdrPen.x = pnl.x;
        bdrPen.y = pnl.y + pnl.height - 1;
        bdrPen.width = pnl.x + pnl.width - 1;
        bdrPen.height = bdrPen.y;
        addSprite(bdrPen, 3);
        // update reads these flags on the next frame. Down is allowed while the text bottom lies
        // below the line one font height above the screen bottom.
        if (textOffset > 0) {
            st1.frame = 196;
            st1.posX = canvas.screenWidth - canvas.tileSize;
            st1.posY = 0;
            addSprite(st1, 3);
            canScrollUp = true;
        } else {
            canScrollUp = false;
        }
        if (txt.y + textHeight > canvas.screenHeight - fontHeight) {
            st1.frame = 197;
            st1.posX = canvas.screenWidth - canvas.tileSize;
            st1.posY = canvas.screenHeight - fontHeight - 2 - canvas.tileSize;
            addSprite(st1, 3);
            canScrollDown = true;
        } else {
            canScrollDown = false;
        }
        canvas.saveProgress();
        textShown = true;
    }

    private void updateObjects() {
        // Dead actors leave the board and the list in the same pass, through removeCurrent during
        // iteration. Live actors are updated.
        objects.reset();
        while (objects.moveNext()) {
            Actor actor = objects.getCurrent();
            if (actor.dead) {
                board.remove(actor.col, actor.row, actor);
                objects.removeCurrent();
            } else {
                actor.update();
            }
        }
    }

    private void animate() {
        // While coilOn, board.scatter runs 0, 1 and 2 on frames 2, 4 and 6 of a 6-frame loop.
        if (coilOn) {
            animFrame++;
            if (animFrame == 2)
                board.scatter(0);
            else if (animFrame == 4)
                board.scatter(1);
            else if (animFrame == 6) {
                animFrame = 0;
                board.scatter(2);
            }
        }
        // Actor propagation and the sprite refresh run once each time board.ready is set, not
        // every frame.
        if (!board.ready)
            return;
        objects.reset();
        while (objects.moveNext()) {
            Actor actor = objects.getCurrent();
            if (!actor.dead)
                actor.propagate();
        }
        board.refreshSprites();
        board.ready = false;
    }

    private void drawTiles() {
        // No board tiles are drawn while jack.state is 3. jack is assigned only by a type 29 cell
        // in loadLevel and is read here every frame.
        if (jack.state == 3)
            return;

        for (int col = 0; col < 11; col++) {
            for (int row = 0; row < 16; row++) {
                if (board.isRevealed(col, row))
                    drawTile(col, row);
            }
        }
    }

    private void drawTile(int x, int y) {
        Tile st1;
        // Cell types 0 and 8 have no tile to draw.
        if (board.tiles[x][y] == 0 || board.tiles[x][y] == 8)
            return;
        st1 = new Tile();
        st1.imageSet = 1;
        st1.posX = x * canvas.tileSize;
        st1.posY = y * canvas.tileSize + canvas.boardTop;
        st1.frame = board.sprites[x][y];
        addSprite(st1, 3);
    }

    public final void drawObjects() {
        Tile st1 = new Tile();
        for (int x = 0; x < 11; x++) {
            for (int y = 0; y < 16; y++) {
                if (board.isRevealed(x, y)) {
                    st1.posX = x * canvas.tileSize;
                    st1.posY = y * canvas.tileSize + canvas.boardTop;
                    st1.frame = board.getCell(x, y);
                    st1.layer = 0;
                    // layer is the group index passed to addSprite, so it must be 0 to 3.
                    // Board cells go to group 0.
                    addSprite(st1, st1.layer);
                }
            }
        }
        objects.reset();
        while (objects.moveNext()) {
            Actor actor = objects.getCurrent();
            // An actor is drawn only on frames where its moved flag is set, and the flag is
            // cleared once drawn. Jack also adds his second sprite, zero, while hasZero is set
            // and throwInFlight is false.
            if (actor.moved && !actor.dead) {
                addSprite(actor.view, actor.view.layer);
                actor.moved = false;
                if (actor != jack || throwInFlight || !jack.hasZero)
                    continue;
                addSprite(jack.sprite, jack.sprite.layer);
                actor.moved = false;
            }
        }
        // While showingIntro is set, this draws the frame, and during play the status bar, every
        // frame.
        if (showingIntro)
            drawBorder();
    }

    // method to reset each collection used to store sprites
    public final void clearSprites() {
        // go through each group
        for (int i = 0; i < 4; i++) {
            // first remove each sprite from the group
            for (int j = 0; j < spriteCounts[i]; j++)
                sprites[i][j] = null;
            // now reset the count
            spriteCounts[i] = 0;
        }
    }

    // method to add given sprite to one of the collections
    public final void addSprite(Drawable sprite, int group) {
        // The slot stores sprite.copy(), not the sprite. Callers reuse one pen or tile and change
        // its fields between calls, so each call needs its own object left behind. There is no
        // bounds check: a 201st sprite in one group, or a group outside 0 to 3, throws
        // ArrayIndexOutOfBoundsException.
        sprites[group][spriteCounts[group]] = sprite.copy();
        spriteCounts[group]++;
    }

    // method to remove dead objects from the list
    public final void removeDeadObjects() {
        // do small check to see if we should remove at all
        if (objects.getCount() == 0)
            return;
        // Same removal as updateObjects without updating the rest. An empty list returns early.
        objects.reset();
        while (objects.moveNext()) {
            Actor actor = objects.getCurrent();
            if (actor.dead) {
                board.remove(actor.col, actor.row, actor);
                objects.removeCurrent();
            }
        }
    }

    // method to start and play one of the game levels
    public final void startLevel(int level) {
        // Any exception stops setup at that step with no report, leaving the level partly set up.
        try {
            // set current level to given parameter
            canvas.currentLevel = level;
            // wrap the level index when the flag is set
            if (canvas.isFinalLevel)
                // modulus the level to keep at an acceptable level
                canvas.currentLevel = level % 5;
            // release any music tracks created
            canvas.releaseMusic();
            // show loading screen now
            canvas.showLoading();
            // remove all sprites from view
            clearSprites();
            // reset various controllers and arrays used
            board.reset();
            releaseObjects();
            // load the level with given parameter
            loadLevel(level * TileBoard.SIZE);
            // reveal elements on the current level
            board.revealAll();
            levelEnded = false;
            exampleMode = false;
            countdown = 75;
            Random random = new Random();
            // pick a ambiance sound to play
            // pick a random ambient team between 3 available options (0-2)
            int pick = Math.abs(random.nextInt()) % 3;
            // check if same as previous picked
            if (lastPick != -1 && pick == lastPick)
                if (++pick > 2)
                    pick = 0;
            // Same no-repeat rule as enableSound. lastPick carries across rounds and levels.
            lastPick = pick;
            // load and start the current music track
            if (pick == 0) {
                canvas.loadMusic();
                canvas.bgMusic1.play();
            } else {
                if (pick == 1) {
                    canvas.loadMusic();
                    canvas.bgMusic2.play();
                } else {
                    canvas.loadMusic();
                    canvas.bgMusic3.play();
                }
            }
            // This level list must match the cases in showHint. A level listed here without a case
            // there opens a hint panel with empty text.
            if (level == 0 || level == 3 || level == 5 || level == 10 || level == 14 || level == 15 || level == 20 || level == 25 || level == 35 || level == 39 || level == 40 || level == 45) {
                // level that shows text instruction
                hintLevel = level;
                // Hint levels open on the hint screen. textShown false makes the first update draw
                // it.
                showingIntro = false;
                textShown = false;
                // set the menu prompts to use
                canvas.menu.leftLabel = "play";
                canvas.menu.rightLabel = "example";
            } else {
                showingIntro = true;
            }
            // Restarts the bonus cycle for the new level.
            idleTicks = 0;
        } catch (Exception ex) {

        }
    }

    private void loadLevel(int level) {
        presentsCollected = 0;
        presentCount = 0;
        waitingToPlay = true;
        roundOver = false;
        won = false;
        throwInFlight = false;
        // Set for every loaded level, which starts the scatter cycle in animate.
        coilOn = true;
        // create a new array to hold the data
        byte[] levelData = new byte[TileBoard.SIZE];
        // skipBytes and readFully go on until the whole level is read, however the stream hands
        // out its bytes. A missing resource, a short file or a read error is caught below; the
        // unread part of levelData stays 0, and those cells go through the default case as type 0.
        try {
            // open the base reference to the index and levels file
            DataInputStream levels = new DataInputStream(getClass().getResourceAsStream("/levels.mar"));
            // skip to the correct level
            levels.skipBytes(level);
            // read into the holding array
            levels.readFully(levelData, 0, TileBoard.SIZE);
            // once we have read to array, we can close the file
            levels.close();
            System.gc();
        }
        catch (Exception ex) {
        }
        // create a new class that will do our random stuff
        Random random = new Random();
        // the first mover starts its animation with no delay
        int moverDelay = 0;
        // no actor yet
        Actor actor = null;
        // blast threw the level data
        for (int delta = 0; delta < TileBoard.SIZE; delta++) {
            // Get the cell type from the loaded array
            byte cellType = levelData[delta];
            // get the cell coordinates
            int col = delta % 11;
            // Level data starts at board row 2, eleven cells per row, so delta 25 gives column 3,
            // row 4. Rows 0, 1, 14 and 15 are overwritten with walls after this loop.
            int row = 2 + (delta / 11);
            // no actor on this cell yet
            actor = null;
            // see what type the cell is, if any
            // reset random counter
            int rndX = Math.abs(random.nextInt());
            switch (cellType) {
            case 1:
                actor = new Enemy(col, row, 11);
                break;
            case 2:
                actor = new Enemy(col, row, 12);
                break;
            case 8:
                actor = new Actor(col, row, 0, rndX % 4);
                break;
            case 9:
                actor = new Actor(col, row, 7, rndX % 4);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
                // Subtracting the first case value gives 0 to 3, so cell 16 becomes 2. Cells 18 to
                // 21 and 23 to 26 are handled the same way.
                cellType -= 14;
                actor = new Actor(col, row, 8, cellType);
                break;
            case 18:
            case 19:
            case 20:
            case 21:
                cellType -= 18;
                actor = new Actor(col, row, 6, cellType);
                break;
            case 23:
            case 24:
            case 25:
            case 26:
                cellType -= 23;
                actor = new JackInTheBox(col, row, cellType);
                break;
            case 27:
                actor = new Actor(col, row, 3, 0);
                break;
            case 29: // jack
                jack = new Jack(col, row);
                actor = jack;
                break;
            case 30:
                actor = new Actor(col, row, 1, 0);
                break;
            case 31:
                actor = new Actor(col, row, 2, rndX % 20, Math.abs(random.nextInt()));
                break;
            case 32:
                actor = new Actor(col, row, 4, 0);
                // Set before the actor is added. Type 4 actors keep their cell type after the
                // switch, so this is not reset to floor.
                board.setCellType(col, row, 32);
                break;
            case 33:
                actor = new Actor(col, row, 5, 0);
                break;
            case 10:
                // Types 10 to 13 each take the next moverDelay, which wraps from 4 back to 0
                // after the switch. Five such cells get 0, 1, 2, 3, 0. Their cell type also stays
                // on the board.
                actor = new Actor(col, row, 14, 124, 4, 3, moverDelay);
                moverDelay++;
                board.setCellType(col, row, cellType);
                break;
            case 11:
                actor = new Actor(col, row, 14, 128, 4, 3, moverDelay);
                moverDelay++;
                board.setCellType(col, row, cellType);
                break;
            case 12:
                actor = new Actor(col, row, 14, 132, 4, 3, moverDelay);
                moverDelay++;
                board.setCellType(col, row, cellType);
                break;
            case 13:
                actor = new Actor(col, row, 14, 136, 4, 3, moverDelay);
                moverDelay++;
                board.setCellType(col, row, cellType);
                break;
            default:
                board.setCellType(col, row, cellType);
                break;
            }
            // check if an actor was added to this cell
            if (actor != null) {
                // add to the NodeList collection of actors
                objects.add(actor);
                // actors of type 14 and 4 keep their cell type
                if (actor.type != 14 && actor.type != 4)
                    // replace the cell with a floor tile
                    board.setCellType(col, row, 0);
            }
            // check the mover delay
            if (moverDelay > 3)
                moverDelay = 0;
        }
        // fill the top two rows with walls
        int outRow = 0;
        // Rows 0, 1, 14 and 15 become walls across all 11 columns, overriding the level data and
        // actor cells there.
        while (outRow < 2) {
            for (int col = 0; col < 11; col++)
                board.setCellType(col, outRow, 5);
            outRow++;
        }
        // now do the bottom
        outRow = 14;
        while (outRow < 16) {
            for (int col = 0; col < 11; col++)
                board.setCellType(col, outRow, 5);
            outRow++;
        }
        // cells for walls are set, now lets assign our walls
        board.assignTiles(4);
        board.assignTiles(1);
        board.assignTiles(2);
        board.updateSlopes();
        board.fillGaps();
        board.dropSpecials();
        // finally reveal the cells
        board.revealAll();
    }

    // method to just release and remove objects
    // from memory
    private void releaseObjects() {
        objects.clear();
        // force garbage collection
        System.gc();
    }

}
