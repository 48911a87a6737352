/*
 * Drives the running MIDlet through Game, with one test per thing a player does: the trial and
 * purchase forms, the menus, playing, winning and giving up, pausing, options, exit, reloading
 * saved progress and the host hiding the canvas. Each test boots its own MIDlet, most through
 * Game.start, which deletes the save file first, so records begin empty. Updates run only when a
 * test ticks them. Billing is put into midlet.gameLogic to count the calls the SDK receives. Where
 * the host's own thread acts, tests wait in capped sleep loops rather than for fixed delays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** One test for each thing a player does, through the running MIDlet. */
public class JobsTest {

	/** The billing SDK as a test sees it: it counts the calls, and a test may set it to paid. */
	static class Billing extends com.bpi.pa.client.a_2 {
		/**
		 * Counts of purchase requests, licence polls and closes, each starting at 0.
		 */
		int buys, polls, closes;

		/**
		 * Overrides the Buy call so that it counts the request instead of printing.
		 */
		public void a() {
			buys++;
		}

		/**
		 * Reports the inherited state, which is 0 until paid sets it to 1, and counts each poll.
		 */
		public int b() {
			polls++;
			return state;
		}

		/**
		 * Counts the call that a_2 documents as made from destroyApp.
		 */
		public void c() {
			closes++;
		}

		/**
		 * From here on, each poll reports the full licence, 1.
		 */
		void paid() {
			state = 1;
		}
	}

	/**
	 * Calls Displayable's declared getCommands reflectively, so a test can see which commands a
	 * screen carries.
	 */
	static Vector commands(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	/**
	 * Passing false opens the existing store and does not create one. Record 1 holds the whole
	 * save.
	 */
	static byte[] savedRecord() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("SaveData", false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		return b;
	}

	@Test
	public void startShowsTheTrialFormWithItsTwoCommands() throws Exception {
		Game g = Game.boot(false);
		// boot(false) deletes any save first; the form's last StringItem carries the trial text.
		assertTrue(g.formText().indexOf("試用版") >= 0);
		Vector c = commands(g.midlet.display.getCurrent());
		assertEquals(2, c.size());
		assertTrue(c.contains(g.midlet.trialCommand) && c.contains(g.midlet.buyCommand));
		// isFinalLevel stays true for as long as the game is in trial.
		assertTrue(g.canvas.isFinalLevel);
	}

	@Test
	public void buyReachesTheBillingSdkAndPollsTheLicenceWhileTheGameStaysInTrial() throws Exception {
		Game g = Game.boot(false);
		Billing billing = new Billing();
		// Set after boot, so only calls made from here on reach the counters.
		g.midlet.gameLogic = billing;
		g.command(g.midlet.buyCommand);
		assertEquals(1, billing.buys);
		// the poll asks for the licence state every 500 ms
		int polls = billing.polls;
		// Waits up to about 3 s for two more polls.
		for (int i = 0; i < 300 && billing.polls < polls + 2; i++) {
			Thread.sleep(10);
		}
		assertTrue(billing.polls >= polls + 2);
		assertTrue(g.canvas.isFinalLevel);
		assertTrue(g.formText().indexOf("試用版") >= 0);
		// a purchase that completes ends the poll on the activation form
		billing.paid();
		// The enter command appears only on the activation form, so its arrival ends the wait,
		// after at most about 2 s.
		for (int i = 0; i < 100 && !commands(g.midlet.display.getCurrent()).contains(g.midlet.enterCommand); i++) {
			Thread.sleep(20);
		}
		assertEquals("完全版已成功啟動!", g.formText());
		assertFalse(g.canvas.isFinalLevel);
	}

	@Test
	public void trialShowsLogoThenSplashThenTheMainMenuWithResourcesLoaded() throws Exception {
		Game g = Game.boot(false);
		g.command(g.midlet.trialCommand);
		assertTrue(g.shows(GameCanvas.class));
		// State -3 is the logo. 51 ticks move on to -2, the splash, and 51 more reach 0, the main
		// menu.
		assertEquals(-3, MenuScreen.state);
		g.ticks(51);
		assertEquals(-2, MenuScreen.state);
		g.ticks(51);
		assertEquals(0, MenuScreen.state);
		assertTrue(g.canvas.tileSet16 != null && g.canvas.softKeyImage != null);
		assertTrue(g.canvas.helpText.startsWith("the goal"));
		assertTrue(g.canvas.creditsText.indexOf("version 1.0.0") > 0);
		assertEquals("play game", g.texts().get(0));
	}

	@Test
	public void mainMenuRowsOpenTheirScreensAndPurchaseShowsInTrial() throws Exception {
		Game g = Game.start();
		// The screens opened by main menu rows 0 to 4. Down is pressed row times from the top on
		// each pass, so going back must leave the selection on row 0.
		int[] screens = { 1, 5, 8, 9, 6 };
		for (int row = 0; row < screens.length; row++) {
			g.keys(Game.DOWN, row);
			g.key(Game.FIRE);
			assertEquals(screens[row], MenuScreen.state);
			g.key(Game.RIGHT_SOFT);
			assertEquals(0, MenuScreen.state);
		}
		// Seven downs stop at row 5, the purchase row: moving past the last row does not wrap.
		g.keys(Game.DOWN, 7);
		assertEquals(5, g.canvas.menu.selection);
		g.key(Game.FIRE);
		assertTrue(g.shows(Form.class));
		assertTrue(g.formText().indexOf("試用版") >= 0);
	}

	@Test
	public void levelSelectMovesWithinTheRowAndKeepsTrialToTheFirstRow() throws Exception {
		Game g = Game.start();
		g.key(Game.FIRE);
		assertEquals(1, MenuScreen.state);
		// Six rights stop at selection 4, the end of the row of five levels.
		g.keys(Game.RIGHT, 6);
		assertEquals(4, g.canvas.menu.selection);
		g.key(Game.LEFT);
		// Down leaves the selection at 3, because trial keeps the selection on the first row.
		g.key(Game.DOWN);
		assertEquals(3, g.canvas.menu.selection);
		g.key(Game.RIGHT_SOFT);
		assertEquals(0, MenuScreen.state);
	}

	@Test
	public void winningALevelRecordsAndSavesItsBestStepsAndTime() throws Exception {
		Game g = Game.start();
		g.play(0);
		g.solve(0);
		assertEquals(3, MenuScreen.state);
		assertTrue(g.texts().contains("good job"));
		// The step count used as the record is the one Jack holds when the round ends.
		short steps = g.world.jack.moveCount;
		assertTrue(g.canvas.levelCompleted[0]);
		assertEquals(steps, g.canvas.bestSteps[0]);
		// the time is taken as Jack enters the sack
		assertTrue(g.canvas.bestTimes[0] > 0 && g.canvas.bestTimes[0] <= g.world.seconds);
		byte[] saved = savedRecord();
		// Bytes 0 and 1 hold level 0's steps, high byte first, and bytes 2 and 3 hold its time.
		// For example, 300 steps are stored as 1 and 44, and 1 × 256 + 44 = 300.
		assertEquals(steps, ((saved[0] & 0xff) << 8) | (saved[1] & 0xff));
		assertEquals(g.canvas.bestTimes[0], ((saved[2] & 0xff) << 8) | (saved[3] & 0xff));
	}

	@Test
	public void givingUpShowsTryAgainAndRetryRestartsTheLevel() throws Exception {
		Game g = Game.start();
		g.play(1);
		g.go(5, 8);
		// The pound key gives up the round.
		g.key(Game.POUND);
		g.finish();
		assertEquals(4, MenuScreen.state);
		assertFalse(g.world.won);
		assertTrue(g.texts().contains("try again"));
		g.key(Game.LEFT_SOFT);
		assertEquals(1, g.canvas.mode);
		assertFalse(g.world.roundOver);
		// The retry puts Jack back on level 1's start cell, (8, 8).
		assertEquals(8, g.world.jack.col);
		assertEquals(8, g.world.jack.row);
	}

	@Test
	public void aHintLevelShowsItsHintThenGetsReadyAndPlays() throws Exception {
		Game g = Game.start();
		g.key(Game.FIRE);
		// The first fire opens level select and the second starts level 0, whose hint shows before
		// play.
		g.key(Game.FIRE);
		assertEquals(1, g.canvas.mode);
		assertTrue(g.world.waitingToPlay && !g.world.showingIntro);
		assertTrue(g.texts().get(0).startsWith("welcome to halloween town!"));
		assertEquals("play", g.canvas.menu.leftLabel);
		assertEquals("example", g.canvas.menu.rightLabel);
		// the hint fits the screen, so down does not scroll it
		g.hold(Game.DOWN);
		g.hold(0);
		assertEquals(0, g.world.textOffset);
		g.key(Game.LEFT_SOFT);
		assertTrue(g.world.waitingToPlay && g.world.showingIntro);
		// The countdown ends on the 75th or 76th tick after play is chosen.
		g.ticks(74);
		assertTrue(g.world.waitingToPlay);
		g.ticks(2);
		assertFalse(g.world.waitingToPlay);
		assertTrue(g.world.clockRunning);
		// a round recorded for an example keeps its first 600 ticks and plays on
		g.world.jack.recording = true;
		g.ticks(700);
		assertEquals(600, g.world.jack.logIndex);
	}

	@Test
	public void exampleModeReplaysAWinAndLeavesTheRecordsAlone() throws Exception {
		Game g = Game.start();
		g.keys(Game.FIRE, 2);
		// On the hint screen the right soft key, "example", starts a replay.
		g.key(Game.RIGHT_SOFT);
		assertTrue(g.world.exampleMode && g.world.jack.playback);
		// Allows up to 600 ticks for the replay to reach its win.
		for (int i = 0; i < 600 && g.canvas.mode == 1; i++) {
			g.hold(0);
		}
		assertEquals(3, MenuScreen.state);
		assertTrue(g.world.won);
		assertTrue(g.texts().contains("example over"));
		// A win from an example marks nothing completed and stores no steps.
		assertFalse(g.canvas.levelCompleted[0]);
		assertEquals(0, g.canvas.bestSteps[0]);
	}

	@Test
	public void pauseMenuResumesRestartsAndLeavesWithAConfirm() throws Exception {
		Game g = Game.start();
		g.play(1);
		// The first round of keys checks pause and resume: the right soft key pauses (state 2,
		// mode 0), and fire resumes with Jack still on row 6. Pause row 1 then restarts, which
		// puts him back on row 8.
		g.go(8, 6);
		g.key(Game.RIGHT_SOFT);
		assertEquals(2, MenuScreen.state);
		assertEquals(0, g.canvas.mode);
		g.key(Game.FIRE);
		assertEquals(1, g.canvas.mode);
		assertEquals(6, g.world.jack.row);
		g.key(Game.RIGHT_SOFT);
		g.key(Game.DOWN);
		g.key(Game.FIRE);
		assertEquals(1, g.canvas.mode);
		assertEquals(8, g.world.jack.row);
		// Pause rows 3 and 4 open options (5) and help (8); each goes back to the pause screen.
		int[] rows = { 3, 4 };
		int[] screens = { 5, 8 };
		g.key(Game.RIGHT_SOFT);
		for (int i = 0; i < rows.length; i++) {
			g.keys(Game.DOWN, rows[i]);
			g.key(Game.FIRE);
			assertEquals(screens[i], MenuScreen.state);
			g.key(Game.RIGHT_SOFT);
			assertEquals(2, MenuScreen.state);
		}
		// Pause row 2 asks first: the right soft key cancels, and the left soft key confirms and
		// leaves for level select, state 1.
		g.keys(Game.DOWN, 2);
		g.key(Game.FIRE);
		assertEquals(11, MenuScreen.state);
		g.key(Game.RIGHT_SOFT);
		assertEquals(2, MenuScreen.state);
		g.keys(Game.DOWN, 2);
		g.key(Game.FIRE);
		g.key(Game.LEFT_SOFT);
		assertEquals(1, MenuScreen.state);
		g.key(Game.FIRE);
		g.getReady();
		g.key(Game.RIGHT_SOFT);
		// Pause row 5 confirms in the same way and leads to the main menu.
		g.keys(Game.DOWN, 5);
		g.key(Game.FIRE);
		g.key(Game.LEFT_SOFT);
		assertEquals(0, MenuScreen.state);
	}

	@Test
	public void optionsSaveSoundAndVibrationAndDeleteTheSaveFile() throws Exception {
		Game g = Game.start();
		g.play(0);
		g.solve(0);
		// Two right soft presses take the results screen back to the main menu, where row 1 opens
		// options.
		g.key(Game.RIGHT_SOFT);
		g.key(Game.RIGHT_SOFT);
		g.key(Game.DOWN);
		g.key(Game.FIRE);
		assertEquals(5, MenuScreen.state);
		// Sound starts off, because the save was deleted.
		assertTrue(g.texts().contains("sound - off"));
		g.key(Game.FIRE);
		assertTrue(g.world.soundEnabled);
		assertTrue(g.texts().contains("sound - on"));
		// a song whose player will not start stays off, and the game goes on
		SoundPlayer song = new SoundPlayer();
		song.owner = g.canvas;
		song.player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
				new InvocationHandler() {
					public Object invoke(Object player, Method m, Object[] args) throws MediaException {
						if (m.getName().equals("start")) {
							throw new MediaException("no audio channel");
						}
						return null;
					}
				});
		song.play();
		assertFalse(song.playing);
		g.key(Game.DOWN);
		g.key(Game.FIRE);
		assertTrue(g.world.vibrationEnabled);
		byte[] saved = savedRecord();
		// Bytes 400 and 401 hold the two settings, now both on.
		assertEquals(1, saved[400]);
		assertEquals(1, saved[401]);
		g.key(Game.DOWN);
		g.key(Game.FIRE);
		// Options row 2 opens the confirmation screen, 7. The left soft key deletes the progress
		// and returns to options.
		assertEquals(7, MenuScreen.state);
		g.key(Game.LEFT_SOFT);
		assertEquals(5, MenuScreen.state);
		assertFalse(g.canvas.levelCompleted[0]);
		assertEquals(0, g.canvas.bestSteps[0]);
		// The record is still there, but the low byte of level 0's steps is now 0.
		assertEquals(0, savedRecord()[1]);
	}

	@Test
	public void helpAndAboutScrollAndGoBack() throws Exception {
		Game g = Game.start();
		// Rows 2 and 3 are help and about. Down scrolls, setting the selection to -50, and up
		// returns it to 0.
		int[] rows = { 2, 3 };
		for (int i = 0; i < rows.length; i++) {
			g.keys(Game.DOWN, rows[i]);
			g.key(Game.FIRE);
			g.key(Game.DOWN);
			assertEquals(-50, g.canvas.menu.selection);
			g.key(Game.UP);
			assertEquals(0, g.canvas.menu.selection);
			g.key(Game.RIGHT_SOFT);
			assertEquals(0, MenuScreen.state);
		}
	}

	@Test
	public void exitAsksFirstAndYesEndsTheMidlet() throws Exception {
		Game g = Game.start();
		Billing billing = new Billing();
		g.midlet.gameLogic = billing;
		// Main menu row 4 asks first (state 6), and the right soft key answers no.
		g.keys(Game.DOWN, 4);
		g.key(Game.FIRE);
		assertEquals(6, MenuScreen.state);
		g.key(Game.RIGHT_SOFT);
		assertEquals(0, MenuScreen.state);
		g.keys(Game.DOWN, 4);
		g.key(Game.FIRE);
		// the step that ends the MIDlet then waits on a display that is gone, so it runs on a thread of its own
		final Game game = g;
		Thread last = new Thread(new Runnable() {
			public void run() {
				game.hold(Game.LEFT_SOFT);
			}
		});
		last.setDaemon(true);
		last.start();
		// Waits up to about 2 s for destroyApp to reach close.
		for (int i = 0; i < 100 && billing.closes == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, billing.closes);
		assertEquals(2, g.canvas.mode);
		assertEquals(1, g.canvas.screenState);
	}

	@Test
	public void progressSurvivesANewStartOfTheMidlet() throws Exception {
		Game g = Game.start();
		g.play(0);
		g.solve(0);
		short steps = g.canvas.bestSteps[0];
		// boot(true) keeps the save file, so the new canvas loads what the first MIDlet stored.
		Game again = Game.boot(true);
		again.command(again.midlet.trialCommand);
		assertTrue(again.canvas != g.canvas);
		assertTrue(again.canvas.levelCompleted[0]);
		assertEquals(steps, again.canvas.bestSteps[0]);
	}

	@Test
	public void theHostHidingAndShowingTheCanvasInPlayBringsBackThePauseScreen() throws Exception {
		Game g = Game.start();
		g.play(1);
		// Showing another screen hides the canvas, which sets screenState to 1.
		g.midlet.display.setCurrent(new Form("call"));
		assertTrue(g.shows(Form.class));
		assertEquals(1, g.canvas.screenState);
		g.midlet.display.setCurrent(g.canvas);
		// the host's timer runs the game again, and its first update brings up the pause screen
		for (int i = 0; i < 100 && g.canvas.mode != 0; i++) {
			Thread.sleep(20);
		}
		// Stops the timer the host started on resume, so that only the test's ticks run from here
		// on.
		g.stopHostTimer();
		assertEquals(2, MenuScreen.state);
		assertEquals(0, g.canvas.mode);
		// Releases the keys before fire, so that fire counts as a fresh press.
		g.hold(0);
		g.key(Game.FIRE);
		assertEquals(1, g.canvas.mode);
	}

	@Test
	public void nextStartsTheNextLevelAndTheTrialEndsOnThePurchaseForm() throws Exception {
		Game g = Game.start();
		g.play(0);
		for (int level = 0; level < 5; level++) {
			assertEquals(level, g.canvas.currentLevel);
			g.solve(level);
			assertEquals(3, MenuScreen.state);
			if (level < 4) {
				// On the results screen the left soft key is next, and it starts the following
				// level.
				g.key(Game.LEFT_SOFT);
				g.getReady();
			}
		}
		// Winning the fifth trial level leads to the purchase form.
		assertTrue(g.shows(Form.class));
		assertTrue(g.formText().indexOf("試用版") >= 0);
		g.command(g.midlet.trialCommand);
		// Going back to the canvas starts the host timer again, so it is stopped before more keys
		// are sent.
		g.stopHostTimer();
		assertEquals(3, MenuScreen.state);
		// five won of the first row: next wraps play to 1-1
		g.key(Game.LEFT_SOFT);
		assertEquals(1, g.canvas.mode);
		assertEquals(0, g.canvas.currentLevel);
	}
}
