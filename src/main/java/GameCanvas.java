import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// The game's main canvas: handles key input, drawing, the game loop,
// saved progress, level data, images and music.

public final class GameCanvas extends Canvas
{
	public static GameCanvas instance = null;

	public Display display;
	
// use to initialize screen size
	public int screenWidth;
	public int screenHeight;

	public int tileSize;
	public int doubleTileSize;
	public int halfTileSize;

// custom unit for handling the gameplay graphics
	public int boardTop;
	// the game loop's period, in milliseconds
	public int framePeriod;

// start state data
 	// game's version
	public String versionName;

	// keymapping data
	public int selectKeyCode=-5;
    public int leftKeyCode=-6;
    public int rightKeyCode =-7;
	public int menuKeyCode=-8;

	public boolean isFinalLevel;

	public GameBoard world=new GameBoard (this);
	public MenuScreen menu=new MenuScreen (this.world,this);

// screen mode state
	public int screenState;

//mode 0 is navigating menu, mode 1 is in gameplay
	protected int mode;
	protected int currentLevel;

// level variables to keep track of
	protected int unlockedLevels=0;
	public String[] levelNames=new String [100];
	public boolean [] levelCompleted=new boolean [100];
	public short [] bestSteps=new short [100]; 
	public short[] bestTimes=new short [100];
	public short[] proSteps=new short[100];
	public short[] proTimes=new short[100];

// tile images
	protected Image tileSet16;
	protected Image tileSet32;

	// background sounds
	SoundPlayer bgMusic1=new SoundPlayer();
	SoundPlayer bgMusic2=new SoundPlayer();
	SoundPlayer bgMusic3=new SoundPlayer();

	/* victory and loss music */
	SoundPlayer winMusic=new SoundPlayer();
	SoundPlayer loseMusic=new SoundPlayer();

	/* game screen images */
	public Image pendingImage; // the image to be drawn on the canvas
	public Image splashImage;
	public Image logoImage;
	public Image levelSelectImage;
	public Image menuBottomImage;
	public Image textImage;

	public Image textLargeImage;

	public Image softKeyImage;

	/* the default font, whose height the hint screen reads */
	public Font font=Font.getDefaultFont ();
	
	public boolean musicLoaded=false;
	boolean pausePending=false;

	/* MIDP Timer and TimerTask variables */
	public Timer timer =null;
	public GameLoopTask timerTask =null;

	/* text generated from load files */
	public String creditsText=new String ();
	public String helpText=new String ();

	String debugLog="";

	/* last key pressed by the user */
	public int keyState=0;

	/* constructor, initializes constants and key mappings */
	
	public GameCanvas ()
	{
		instance=this;
		this.setFullScreenMode (true);

		
		initConstants ();


		selectKeyCode=-5;
		leftKeyCode=-6;
		rightKeyCode=-7;
		menuKeyCode=-8;
	}

	/* initialize the game data */
	private void initConstants ()
	{
		screenWidth=240;
		screenHeight=320;

		tileSize=22;
		// With tileSize 22 these are 44 and 11.
		doubleTileSize=tileSize*2;
		halfTileSize=tileSize/2;
		
		// With a 320 high screen and 22 pixel tiles this is 320 - 352 = -32, so a 16-tile board
		// starts 32 pixels above the top edge.
		boardTop=screenHeight-16*tileSize;
		framePeriod=40;
		
	}

	public final void vibrate (int duration)
	{
		if (world.vibrationEnabled==true) display.vibrate (duration);
	}

	public final void keyPressed (int keyCode)
	{
		debugLog+=" "+keyCode;

		boolean moveKeyPressed=true;

		int gameAction=0;

		try
		{
			// getGameAction throws for key codes that are not valid; gameAction then stays 0 and
			// the raw key code checks below decide.
			gameAction=this.getGameAction (keyCode);
		}
		catch (Exception e)
		{
			debugLog+=e;
		}

		debugLog+=":"+gameAction;

		// keyState is a bit set: up 1, right 2, down 4, left 8, fire 16, star or pound 32, left
		// soft key 64, right soft key 128.
		switch (gameAction)
		{
		case Canvas.LEFT:
			keyState=8;
			break;
		case Canvas.RIGHT:
			keyState=2;
			break;
		case Canvas.UP:
			keyState=1;
			break;
		case Canvas.DOWN:
			keyState=4;
			break;
		default:
			moveKeyPressed=false;
			break;
		}

		// A key the device maps to a direction is handled here and never reaches the keypad or
		// soft key checks below.
		if (moveKeyPressed)
		{
			return;
		}
		else switch (keyCode)
		{
		// Star and pound also clear the key log.
		case Canvas.KEY_STAR:
		case Canvas.KEY_POUND:
			keyState=32;
			debugLog="";
			return;
		// Keypad codes are the digit characters, so 2, 4, 6 and 8 act as directions and 5 acts as
		// fire.
		case Canvas.KEY_NUM2:
			keyState=1;
			return;
		case Canvas.KEY_NUM4:
			keyState=8;
			return;
		case Canvas.KEY_NUM5:
			keyState=16;
			return;
		case Canvas.KEY_NUM6:
			keyState=2;
			return;
		case Canvas.KEY_NUM8:
			keyState=4;
			return;
		}

		if (keyCode ==selectKeyCode)
		{
			keyState=16;
		}
		else
		{
			// While the intro is showing in play mode, only the right soft key or 3 does anything,
			// and it leaves play mode.
			if (mode==1 && world.showingIntro==true)
			{
				if (keyCode==rightKeyCode|| keyCode==Canvas.KEY_NUM3 ) this.exitPlayMode 
				();
				
				return;
			}
			if (keyCode == leftKeyCode ||keyCode==Canvas.KEY_NUM1)
			{
				debugLog+=" "+keyCode;
				keyState=64;
			}
			
			if (keyCode == rightKeyCode ||keyCode==Canvas.KEY_NUM3)
			{
				debugLog+=" "+keyCode;
				keyState=128;
			}
			if (keyCode == menuKeyCode) this.exitPlayMode
			();
		}
	}

	public final void keyReleased (int keyCode)
	{
		// Any release clears every bit, so releasing one of two held keys drops both.
		keyState=0;
	}

	/* screen handling methods */
	/* shows a "loading..." screen */
	public final void showLoading ()
	{
		world.clearSprites ();

		pendingImage=null;
		
		BitmapLabel loading=new BitmapLabel ();
		ColorRect rect=new ColorRect ();

		loading.init ("loading...",screenWidth/2,screenHeight/2);

		rect.setBounds (0,0,screenWidth,screenHeight,0,0,0);
		// A black rectangle covers the whole screen first, then is resized to a 2 pixel margin
		// around the label.
		world.addSprite (rect,3);

		loading.enableLarge ();
		rect.setBounds (loading.x-loading.measure (loading.text,this)/2-2,loading.y-2,loading.x+loading.measure (loading.text,this)/2+2,loading.y+loading.measureHeight (loading.text,this)+2,0,0,0);
		world.addSprite (loading,3);

		// Four one-pixel lines outline the box just outside the rectangle; width and height hold
		// end coordinates, not sizes.
		ColorPen pen=new ColorPen ();
		pen.setColor (255,255,0);
		pen.x=rect.x-1;
		pen.y=rect.y-1;
		pen.width=pen.x;
		pen.height=rect.y+rect.height;
		world.addSprite (pen,3);

		pen.x=rect.x+rect.width;
		pen.y=rect.y-1;
		pen.width=pen.x;
		pen.height=rect.y+rect.height;
		world.addSprite (pen,3);
		
		pen.x=rect.x-1;
		pen.y=rect.y-1;
		pen.width=rect.x+rect.width;
		pen.height=pen.y;
		world.addSprite (pen,3);

		pen.x=rect.x-1;
		pen.y=rect.y+rect.height;
		pen.width=rect.x+rect.width;
		pen.height=pen.y;
		world.addSprite (pen,3);

		this.repaintIfPlaying ();
	}

	/* repaint the screen as long as it's not in a paused state */
	private void repaintIfPlaying ()
	{
		// Only screenState 2 is drawn; while paused the sprites are built but not painted.
		if (screenState==2) 
		{
			this.repaint ();
		}
	}
	// a pending full-screen image is drawn first, then every layer's sprites;
	// then the sprite list is cleared for the next update cycle
	public final void paint (Graphics g)
	{
		g.setClip (0,0,screenWidth,screenHeight);
		
		if (pendingImage!=null) 
		{
			// The logo is shown on black and every other full-screen image on white.
			if (pendingImage ==logoImage) g.setColor (0,0,0);
			else g.setColor (255,255,255);
			
			g.fillRect (0,0,screenWidth,screenHeight);
						
			g.drawImage (pendingImage,screenWidth/2,screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
			pendingImage=null;
			
		}
		
		// Layers are drawn in order 0 to 3, so layer 3 is on top.
		for (int j=0;j<4;j++)
		{
			for (int i=0;i<world.spriteCounts[j];i++)
			{
				// The clip is reset before each sprite because a sprite's draw may narrow it.
				g.setClip (0,0,screenWidth,screenHeight);
				world.sprites[j][i].draw (g,this);
			}
		}

		// The sprite list lasts one frame, so everything has to be added again before the next
		// paint.
		world.clearSprites ();
	}


	/* the level clock's starting and stopping (ensures the game doesn't keep time when stopped) */
	/* resets the clock to 0, stopped */
	public final void resetClock ()
	{
		world.clockRunning=false;
		world.seconds=0;
		world.frameTick=0;
	}

	/* starts the clock */
	public final void startClock ()
	{
		world.clockRunning=true;
	}

	// stops the clock (called when player finishes a level)
	public final void stopClock ()
	{
		world.clockRunning=false;
	}

	/* gameplay handling */
	// runs one step of the game loop
	public final void update ()
	{
		// While paused, the timer is cancelled here in case it was still running.
		if (screenState==1)
		{
			if (timer!=null)
			{
				timer.cancel ();
				timer=null;
			}
			return;
		}

		else if (screenState==2)
		{
			// The world reads its own copy of the keys during world.update.
			world.keyState=keyState;

			if (mode==1)
			{
				// A pause request from showNotify is handled at the start of the next update, not
				// right away.
				if (pausePending==true) this.exitPlayMode
				();

				if (world.roundOver==true)
				{
					mode=0;
					this.stopClock ();

					// A round over with won set counts as a win and shows screen 3;
					// otherwise it shows the loss screen 4.
					if (world.won==true)
					{
						if (4 ==currentLevel && isFinalLevel) blobbyQuest.instance.showInfoScreen
						();

						menu.changeScreen (3);
						this.stopMusic ();
						winMusic.play ();
					}
					else
					{
						menu.changeScreen (4);
						this.stopMusic ();
						loseMusic.play ();
					}
					
					// Returning here skips world.update and the repaint for this step.
					return;
				}
				world.update ();
			}
			else
			{
				// Cleared after world.keyState has its copy, so menus see a press once until the
				// next keyPressed.
				keyState=0;
				menu.updateInput ();
			}
		}

		
		this.repaint ();
		// serviceRepaints waits for paint to finish, so its clearSprites runs before the next step
		// adds sprites.
		this.serviceRepaints ();
	}

	/* load level data from the system resources */
	private void loadLevelData ()
	{
		
		try
		{
			// The file holds 100 newline-ended names, then 100 pro time bytes, then 100 pro step
			// bytes; any exception leaves the rest of the arrays as they were.
			InputStream in=this.getClass ().getResourceAsStream ("/levels.dat");

			
			char c;
			
			for (int i=0;i<100;i++)
			{
				levelNames[i]="";
				while ((c=(char) in.read ())!='\n')
				{
					levelNames[i]=levelNames[i]+c;
				}
			}//read the levels

			/* read the pro time, in seconds, for each level */
			for (int i=0;i<100;i++)
			{
				proTimes[i]=(short) (in.read ());
			}

			/* read the pro steps for each level */
			for (int i=0;i<100;i++)
			{
				proSteps[i]=(short) (in.read ());
			}

			in.close ();
		}
		catch (Exception e)
		{
		}
	}

	/* load resources and start the game loader timer */
	public final void startGame ()
	{
		screenState=2;
		
		this.loadLevelData ();
		this.loadImages ();
		this.initLevelSelect ();
		
		if (timer ==null)
		{
			timer =new Timer ();
			timerTask =new GameLoopTask (this);
			//with no initial delay
			timer.schedule (timerTask,0);
		}
	}

	/* called when the MIDlet is paused to shut down the Timer thread */
	protected final void hideNotify ()
	{
		// Pauses only a running game; an already paused one is left alone.
		if (screenState==2) this.pauseGame ();
	}

	/* when the canvas is shown again after being paused, resume the game's Timer object */
	protected final void showNotify ()
	{
		if (world.soundEnabled==true && mode==0 && MenuScreen.state !=-3 && MenuScreen.state !=-2 && MenuScreen.state !=-1)
		{
			world.enableSound ();
		}
		
		if (screenState==1)
		{
			this.resumeGame ();
			if (world.soundEnabled==true && (mode==1 || menu.nextScreen==2 ||MenuScreen.state ==2)==false) 
			
			world.enableSound ();
		}
	}

	/* shuts down the game timer and pauses the sounds */
	public final void pauseGame ()
	{
		if (timer !=null)
		{
			timer.cancel ();
			timer =null;
		}
		if (mode==1)
		{
			this.stopClock ();
			// State 2 makes resumeGame bring back the pause screen instead of dropping straight
			// into play.
			MenuScreen.state =2;
		}
		this.pauseMusic ();
		screenState=1;
	}

	/* resumes the game's state by starting up a new Timer object and restarts the sounds */
	private void resumeGame ()
	{
		if (mode!=1)
		{
			menu.changeScreen (MenuScreen.state);
		}//if the player is in the pause screen, continue later
		else
		{
			this.requestPause ();
		}
		// Music is not restarted while the pause screen is showing or about to show.
		if (menu.nextScreen!=2 &&MenuScreen.state !=2) 
		{
			this.playMusic ();
		}
		world.board.revealAll ();
		screenState=2;
		if (timer ==null)
		{
			timer =new Timer ();
			timerTask =new GameLoopTask (this);
			//with no starting delay
			timer.schedule (timerTask,0);
		}
	}

	/* the pause menu is shown on the next update */
	private void requestPause ()
	{
		pausePending=true;
	}
/* loads images and text files from the JAR */
	protected final void loadResources ()
	{
		this.showLoading ();

		try
		{
			tileSet32=Image.createImage ("/32x32TileSet.png");
			tileSet16=Image.createImage ("/16x16TileSet.png");
			levelSelectImage=Image.createImage ("/levelSelect.png");
			menuBottomImage=Image.createImage ("/menuBottom.png");
		}
		catch (IOException e)
		{
		}
	
		InputStream in;

		try
		{
			in=this.getClass ().getResourceAsStream ("/credits.txt");

			int i=0;
			
			creditsText="Tim Burton's Nightmare Before Christmas version "+versionName+"\n"
			+"\n";

			while ((i=in.read ())!=-1)
			{
				creditsText+=(char) i;
			}
			
			in.close ();
		}
		catch (IOException e)

		{
			System.out.println ("credits error");
		}

		try
		{
			in=this.getClass ().getResourceAsStream ("/help.txt");

			int i;

			helpText="";
			
			while ((i=in.read ())!=-1)
			{
				helpText+=(char) i;
			}
			
			in.close ();
		}
		catch (IOException e)
		{
			System.out.println ("preCache help error");
		}
		
		if (world.soundEnabled==true) 
		{
			world.enableSound ();
		}
	}

	/* level handling and updating */
	/* initialize the level select screen */
	private void initLevelSelect ()
	{
		menu.changeScreen (-3);
		currentLevel=0;
		unlockedLevels=5;

		this.loadProgress ();

		/* start from the first non fully completed level */
		for (int i=0;i<100;i++)
		{
			// If every level is completed, currentLevel stays 0.
			if (levelCompleted[i]==false)
			{
				currentLevel=i;
				break;
			}
		}

		if (isFinalLevel) currentLevel=0;
	}

	/* exit play-mode: during gameplay, returns to the pause screen */
	private void exitPlayMode ()
	{
		this.stopClock ();
		
		if (mode==1)
		{
			menu.changeScreen (2);
			this.pauseMusic ();
		}
		
		pausePending=false;
	}

	/* start a current level */
	protected final void startLevel ()
	{
		screenState=2;
		world.board.revealAll ();
		world.textShown=world.showingIntro;
		menu.leftLabel="play";
		menu.rightLabel="example";

		mode=1;

		this.playMusic ();
		this.startClock ();
	}

	/* find how many levels are unlocked: five more for each row of five with more than two levels completed */
	protected final void computeUnlockedLevels ()
	{
		unlockedLevels=5;
		int i;
		boolean okay;

		int level=0;

		do
		{
			okay=false;
			
			// Counts completed levels among the last five unlocked ones.
			for (level=unlockedLevels-5,i=0;level<unlockedLevels;level++)
			{
				if (levelCompleted[level]) i++;
			}

			// Three of five completed opens five more, e.g. three done in 0-4 gives 10 and then
			// 5-9 are checked; the cap keeps unlockedLevels at 100 or less.
			if (i>2 && unlockedLevels<=95)
			{
				unlockedLevels+=5;
				okay=true;
			}
			
		}
		while (okay==true);
	}

	/* load the current level's replay data from the JAR */
	public final void loadReplay ()
	{
		try
		{
			InputStream in;

			in=this.getClass ().getResourceAsStream ("replay"+currentLevel+".rpl");
			in.read (world.jack.inputLog,0,world.jack.inputLog.length);
			in.close ();
		}
		catch (Exception e)
		{
		}
	}

	/* save the levels completed and the player's best steps and times */
	protected final void saveProgress ()
	{
		try
		{
			RecordStore data=RecordStore.openRecordStore ("SaveData",true);
			// Layout: 4 bytes per level (steps high, steps low, time high, time low), then byte
			// 400 for soundEnabled and byte 401 for vibrationEnabled.
			byte[] block=new byte [100*4+2];

			// The first record added gets id 1, which setRecord and getRecord rely on.
			if (data.getNumRecords ()<1) data.addRecord (block,0,block.length);

			for (int i=0;i<100;i++)
			{
				// 300 steps are stored as 0x01, 0x2C.
				block[i*4]=(byte) (bestSteps[i]>>8);
				block[i*4+1]=(byte) (bestSteps[i]);
				block[i*4+2]=(byte) (bestTimes[i]>>8);
				block[i*4+3]=(byte) (bestTimes[i]);
			}

			if (world.vibrationEnabled==true) block[block.length-1]=1;
			else block[block.length-1]=0;

			if (world.soundEnabled==true) block[block.length-2]=1;
			else block[block.length-2]=0;
						
			data.setRecord (1,block,0,block.length);
			data.closeRecordStore ();
		}
		catch (Exception e)
		{
		}
	}

	/* load the levels completed and the player's best steps and times */
	private void loadProgress ()
	{
		try
		{
			RecordStore data=RecordStore.openRecordStore ("SaveData",true);
			byte[] block=new byte [100*4+2];

			if (data.getNumRecords ()<1) data.addRecord (block,0,block.length);

			block=data.getRecord (1);

			for (int i=0;i<100;i++)
			{
				bestSteps[i]=(short) (block[i*4]<<8);
				// Masking with 0xFF stops a low byte of 0x80 or more from sign-extending over the
				// high byte.
				bestSteps[i]|=block[i*4+1]&0xFF;

				bestTimes[i]=(short) (block[i*4+2]<<8);
				bestTimes[i]|=block[i*4+3]&0xFF;

				// A level counts as completed only if its steps are nonzero, so 0 steps read back
				// as not completed.
				if (bestSteps[i]!=0) levelCompleted[i]=true;
				else levelCompleted[i]=false;
			}

			if (block[block.length-1]==1) world.vibrationEnabled=true;
			else world.vibrationEnabled=false;

			if (block[block.length-2]==1) world.soundEnabled=true;
			else world.soundEnabled=false;
			
			data.closeRecordStore ();
		}
		catch (Exception e)
		{
		}
	}

	/* clear all progress information (levels cleared, steps and times)*/
	public final void resetProgress ()
	{
		if (world.soundEnabled==true) 
		{
			world.disableSound ();
		}
		
		try
		{
			RecordStore data=RecordStore.openRecordStore ("SaveData",true);
			byte[] block=new byte [100*4+2];

			if (data.getNumRecords ()<1) data.addRecord (block,0,block.length);

			// After the record is zeroed, loadProgress is called so the arrays match the saved
			// state.
			for (int i=0;i<block.length;i++) block[i]=0;

			currentLevel=0;
			unlockedLevels=5;
			data.setRecord (1,block,0,block.length);
			data.closeRecordStore ();

			this.loadProgress ();
		}
		catch (Exception e)
		{
		}
	}

	public final void exitGame ()
	{
		world.removeDeadObjects ();
		this.releaseImages ();
		
		screenState=1;
		mode=2;
		blobbyQuest.instance.destroyApp (true);
		blobbyQuest.instance.notifyDestroyed ();
	}

	/* sound command methods */
	/* plays music as resumed (goes the same place as the MIDI is paused) */
	private void playMusic ()
	{
		bgMusic1.resume ();
		bgMusic2.resume ();
		bgMusic3.resume ();
		winMusic.resume ();
		loseMusic.resume ();
	}

	/* pauses music as suspended (goes the same place as playMusic) */
	private void pauseMusic ()
	{
		bgMusic1.pause ();
		bgMusic2.pause ();
		bgMusic3.pause ();
		winMusic.pause ();
		loseMusic.pause ();
	}

	/* stops all music */
	public final void stopMusic ()
	{
		bgMusic1.stop ();
		bgMusic2.stop ();
		bgMusic3.stop ();
		winMusic.stop ();
		loseMusic.stop ();
	}

	/* this loads all the background music players */
	public final void loadMusic ()
	{
		if (musicLoaded) return;
		
		 bgMusic1.load ("/song1.mid",0,this,true);
		 bgMusic2.load ("/song2.mid",0,this,true);
		 bgMusic3.load ("/song3.mid",0,this,true);
		
		 winMusic.load ("/win.mid",0,this,false);
		 loseMusic.load ("/lose.mid",0,this,false);

		 musicLoaded=true;
	}

	/* destroys the music players, stopping and freeing the midi resources */
	public final void releaseMusic ()
	{
		// Players are stopped before being released.
		this.stopMusic ();
		
		bgMusic1.release ();
		bgMusic2.release ();
		bgMusic3.release ();
		winMusic.release ();
		
		loseMusic.release ();
		musicLoaded = false;
		System.gc ();
	}

	/* loads image resources */
	private void loadImages ()
	{
		try
		{
			splashImage=Image.createImage ("/splash.png");
			logoImage=Image.createImage ("/mDisneyLogo.png");
			textImage=Image.createImage ("/text.png");
			textLargeImage=Image.createImage ("/textLarge.png");
			softKeyImage=Image.createImage ("/softKeys.png");

			try
			{
				InputStream in=this.getClass ().getResourceAsStream ("/text.dat");

				// Two tables of 77 16-bit values, low byte first; bytes 0x34, 0x12 give 0x1234.
				for (int i=0;i<77;i++) BitmapLabel.glyphBounds[0][i]=in.read ()|(in.read ()<<8);
				for (int i=0;i<77;i++) BitmapLabel.glyphBounds[1][i]=in.read ()|(in.read ()<<8);

				in.close ();
			}
			catch (Exception e)
			{
			}
		}
		catch (IOException e)
		{
		}
	}

	 public final void releaseSplash ()
	{
		splashImage=null;
		logoImage=null;
		System.gc ();
	}
	 /* destroys all image resources */
	private void releaseImages ()
	{
		splashImage=null;
		logoImage=null;
		pendingImage=null;
		menuBottomImage=null;
		levelSelectImage=null;
		softKeyImage=null;
		tileSet16=null;
		tileSet32=null;
		textImage=null;
		textLargeImage=null;

		this.releaseMusic ();
	}

}
