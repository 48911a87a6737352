import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Test driver: starts the MIDlet the way the host does, in MicroEmulator's headless mode in-process,
 * and steps the game one update per tick with the canvas's own timer kept from starting.
 */
final class Game {

	// key codes, as the emulator sends them
	static final int UP = 50, RIGHT = 54, DOWN = 56, LEFT = 52, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, POUND = 35;

	blobbyQuest midlet;
	GameCanvas canvas;
	GameBoard world;

	/** Starts a new MIDlet; its save file is deleted first unless keepSave is set. */
	static Game boot(boolean keepSave) throws Exception {
		if (!keepSave) {
			File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
			for (int i = 0; suites != null && i < suites.length; i++) {
				new File(suites[i], "SaveData.rs").delete();
			}
		}
		final blobbyQuest old = blobbyQuest.instance;
		Thread host = new Thread(new Runnable() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--propertiesjad", "blobbyQuest.jad", "blobbyQuest" });
			}
		});
		host.setDaemon(true);
		host.start();
		for (int i = 0; i < 1000 && !(blobbyQuest.instance != old && blobbyQuest.instance.display != null
				&& blobbyQuest.instance.display.getCurrent() instanceof Form); i++) {
			Thread.sleep(10);
		}
		Game g = new Game();
		g.midlet = blobbyQuest.instance;
		g.canvas = GameCanvas.instance;
		g.world = g.canvas.world;
		// a timer that is already there keeps startGame from starting its own
		g.canvas.timer = STOPPED;
		return g;
	}

	/** Runs nothing that is scheduled on it. */
	static final Timer STOPPED = new Timer(true) {
		public void schedule(java.util.TimerTask task, long delay) {
		}
	};

	/** Stops the timer that resumeGame started when the host showed the canvas again. */
	void stopHostTimer() throws InterruptedException {
		for (int i = 0; i < 100 && (canvas.timer == null || canvas.timer == STOPPED); i++) {
			Thread.sleep(10);
		}
		Timer running = canvas.timer;
		canvas.timer = STOPPED;
		running.cancel();
		Thread.sleep(100);
	}

	/** A fresh MIDlet taken through the trial form, logo and splash to the main menu. */
	static Game start() throws Exception {
		Game g = boot(false);
		g.command(g.midlet.trialCommand);
		g.ticks(110);
		return g;
	}

	void command(javax.microedition.lcdui.Command c) {
		midlet.commandAction(c, midlet.display.getCurrent());
	}

	String formText() throws InterruptedException {
		shows(Form.class);
		Form f = (Form) midlet.display.getCurrent();
		return ((StringItem) f.get(f.size() - 1)).getText();
	}

	void ticks(int n) {
		for (int i = 0; i < n; i++) {
			canvas.update();
		}
	}

	/** One tick with the key held (0: all keys up). */
	void hold(int keyCode) {
		if (keyCode == 0) {
			canvas.keyReleased(0);
		} else {
			canvas.keyPressed(keyCode);
		}
		canvas.update();
	}

	/** A press and release, one tick each. */
	void key(int keyCode) {
		hold(keyCode);
		hold(0);
	}

	void keys(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			key(keyCode);
		}
	}

	/** From the main menu: level select, across to the level, and into it, past a hint and the countdown. */
	void play(int level) {
		key(FIRE);
		keys(RIGHT, level);
		key(FIRE);
		getReady();
	}

	/** From the try again screen, the level once more. */
	void retry() {
		key(LEFT_SOFT);
		getReady();
	}

	/** Past a hint and the countdown, into play. */
	void getReady() {
		if (!world.showingIntro) {
			key(LEFT_SOFT);
		}
		for (int i = 0; i < 100 && world.waitingToPlay; i++) {
			hold(0);
		}
	}

	/** Walks Jack in a straight line (rows first) until he stands still on the cell; false if he is stopped. */
	boolean go(int col, int row) {
		Jack jack = world.jack;
		for (int i = 0; i < 300 && !world.roundOver; i++) {
			if (jack.col == col && jack.row == row && jack.state == 0) {
				hold(0);
				return true;
			}
			hold(jack.row > row ? UP : jack.row < row ? DOWN : jack.col < col ? RIGHT : jack.col > col ? LEFT : 0);
		}
		return false;
	}

	/** Turns Jack without stepping, then throws. */
	void throwFacing(int keyCode, int dir) {
		if (world.jack.dir != dir) {
			key(keyCode);
			hold(0);
		}
		key(FIRE);
	}

	/** Steps until the round is over and the canvas has moved on to the results or try again screen. */
	void finish() {
		for (int i = 0; i < 300 && canvas.mode == 1; i++) {
			hold(0);
		}
	}

	/** The routes that win the five trial levels, from each level's start. */
	void solve(int level) {
		switch (level) {
		case 0:
			go(2, 10); go(8, 10); go(5, 10); go(5, 6); go(2, 6); go(2, 4); go(8, 4);
			break;
		case 1:
			ticks(50); go(3, 8); ticks(60);
			go(3, 4); go(1, 4); go(1, 3); go(9, 3); go(9, 4); go(3, 4); go(3, 8); go(4, 8); go(4, 9);
			go(4, 8); go(5, 8); go(5, 10); go(9, 10);
			break;
		case 2:
			go(5, 4); key(FIRE); go(5, 6); throwFacing(RIGHT, 1); ticks(30);
			go(5, 10); go(1, 10); go(9, 10); go(5, 10); go(5, 11);
			break;
		case 3:
			go(1, 7); ticks(30); throwFacing(UP, 0); go(2, 7); go(2, 3); go(1, 3); go(2, 3); go(2, 7);
			go(9, 7); ticks(30); throwFacing(UP, 0); go(8, 7); go(8, 3); go(9, 3); go(8, 3); go(8, 7); go(5, 7); go(5, 11);
			break;
		case 4:
			go(3, 7); go(3, 6); go(1, 6); go(1, 5); key(FIRE); ticks(25);
			go(9, 5); throwFacing(UP, 0); ticks(25); go(5, 5); go(5, 9);
			break;
		}
		finish();
	}

	/** The texts one frame of the current screen draws, built as update builds them but kept from the paint. */
	List<String> texts() {
		world.keyState = 0;
		if (canvas.mode == 1) {
			world.textShown = false;
			world.update();
		} else {
			canvas.menu.updateInput();
		}
		List<String> out = new ArrayList<String>();
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < world.spriteCounts[j]; i++) {
				if (world.sprites[j][i] instanceof BitmapLabel) {
					out.add(((BitmapLabel) world.sprites[j][i]).text);
				}
			}
		}
		world.clearSprites();
		return out;
	}

	/** Whether the display shows a screen of the type, once a change the host makes on its own thread has landed. */
	boolean shows(Class type) throws InterruptedException {
		for (int i = 0; i < 100 && !type.isInstance(midlet.display.getCurrent()); i++) {
			Thread.sleep(10);
		}
		return type.isInstance(midlet.display.getCurrent());
	}
}
