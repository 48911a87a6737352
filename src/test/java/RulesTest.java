/*
 * Checks the game rules that the jobs rely on, played out on the five trial levels through Game,
 * plus a few units tested directly: level unlocking, score totals, the save record read back,
 * label wrapping and NodeList removal during a walk. Cells are given as (col, row). go returns
 * false when Jack is stopped short of a cell or the round ends. Each game test begins from a fresh
 * MIDlet with no save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The rules the jobs rest on, played out on the trial levels where they can be. */
public class RulesTest {

	/**
	 * Walks world.objects from its head, stopping at its end or at a null current. Because it
	 * moves the list's own cursor, it must not be called in the middle of another walk.
	 */
	static boolean hasActorOfType(GameBoard world, int type) {
		world.objects.reset();
		while (world.objects.moveNext() && world.objects.getCurrent() != null) {
			if (world.objects.getCurrent().type == type) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aPushNeedsPressureThreeTicksRunning() throws Exception {
		Game g = Game.start();
		g.play(0);
		// Jack stands below the pumpkin at (5, 8), and two ticks of pushing up do not move it.
		g.go(5, 9);
		Actor pumpkin = g.world.board.getEntity(5, 8);
		g.hold(Game.UP);
		g.hold(Game.UP);
		assertEquals(8, pumpkin.row);
		// a break in the pressure lets the pumpkin settle again
		for (int i = 0; i < 4; i++) {
			g.hold(0);
		}
		g.hold(Game.UP);
		g.hold(Game.UP);
		assertEquals(8, pumpkin.row);
		// The third tick in a row moves the pumpkin to row 7, and Jack takes its old cell.
		g.hold(Game.UP);
		assertEquals(7, pumpkin.row);
		assertEquals(8, g.world.jack.row);
	}

	@Test
	public void theSackOpensOnlyWhenEveryPresentIsIn() throws Exception {
		Game g = Game.start();
		g.play(0);
		// This route collects two of the presents. With the third still out, the shut sack stops
		// Jack at column 7.
		g.go(2, 10); g.go(5, 10); g.go(5, 6); g.go(2, 6); g.go(2, 4);
		assertEquals(2, g.world.presentsCollected);
		assertFalse(g.go(8, 4));
		assertEquals(7, g.world.jack.col);
		assertFalse(g.world.roundOver);
		g.go(7, 6); g.go(5, 6); g.go(5, 10); g.go(8, 10);
		assertEquals(3, g.world.presentsCollected);
		g.go(5, 10); g.go(5, 6); g.go(8, 6); g.go(8, 4);
		g.finish();
		assertEquals(3, MenuScreen.state);
	}

	@Test
	public void aSkeletonCatchesJackAndABoneStunsItForAWhile() throws Exception {
		Game g = Game.start();
		g.play(3);
		// After 30 ticks the skeleton is at (1, 6). Walking into it loses the round, which shows
		// try again, state 4.
		g.go(1, 7);
		g.ticks(30);
		assertFalse(g.go(1, 6));
		g.finish();
		assertEquals(4, MenuScreen.state);
		g.retry();
		g.go(1, 7);
		g.ticks(30);
		Actor skeleton = g.world.board.getEntity(1, 6);
		// Throws the bone facing up, direction 0, at the skeleton.
		g.throwFacing(Game.UP, 0);
		// stunned, it neither chases nor catches Jack as he fetches the present beside it
		g.go(2, 7); g.go(2, 3); g.go(1, 3); g.go(2, 3); g.go(2, 7);
		assertEquals(1, skeleton.col);
		assertEquals(1, g.world.presentsCollected);
		assertFalse(g.world.jack.lost);
		// Sixty more ticks let the stun end, and the skeleton moves on to column 2.
		g.ticks(60);
		assertEquals(2, skeleton.col);
	}

	@Test
	public void aWitchFallsThroughATrapDoorOnlyWhenLuredOverIt() throws Exception {
		Game g = Game.start();
		g.play(1);
		// Within 150 ticks an actor of type 12 is on the board. Luring it from (3, 8) removes it
		// within 60 ticks.
		g.ticks(150);
		assertTrue(hasActorOfType(g.world, 12));
		g.go(3, 8);
		g.ticks(60);
		assertFalse(hasActorOfType(g.world, 12));
	}

	@Test
	public void aJackInTheBoxCatchesJackInItsLineUnlessSomethingStandsBetween() throws Exception {
		Game g = Game.start();
		g.play(1);
		g.ticks(50); g.go(3, 8); g.ticks(60);
		g.go(5, 8);
		g.go(5, 10);
		assertTrue(g.world.jack.caughtByBox);
		// The box sits at (1, 10), on Jack's row.
		JackInTheBox box = (JackInTheBox) g.world.board.getEntity(1, 10);
		g.finish();
		// its tiles stop a tile short of Jack, as they do from every side
		assertEquals(g.world.jack.view.posX - g.canvas.tileSize, box.current.posX);
		assertEquals(4, MenuScreen.state);
		g.retry();
		g.ticks(50); g.go(3, 8); g.ticks(60);
		// After this route an actor of type 0 stands at (4, 10), between the box and Jack's path
		// along row 10.
		g.go(4, 8); g.go(4, 9);
		assertEquals(0, g.world.board.getEntity(4, 10).type);
		g.go(4, 8); g.go(5, 8); g.go(5, 10);
		assertTrue(g.go(8, 10));
		assertFalse(g.world.jack.caughtByBox);
	}

	@Test
	public void theFinklecoilBeamTurnedByAMirrorZapsTentaclesAndSetsOffABottle() throws Exception {
		Game g = Game.start();
		g.play(2);
		// the switch lights the coil, and with no mirror in the way the beam reaches the bottle
		g.go(5, 6);
		// Throwing right, direction 1, presses the switch.
		g.throwFacing(Game.RIGHT, 1);
		g.finish();
		assertEquals(4, MenuScreen.state);
		g.retry();
		g.go(5, 4);
		Actor mirror = g.world.board.getEntity(5, 3);
		// Fire turns the mirror, so its counter goes from 3 to 0.
		assertEquals(3, mirror.counter);
		g.key(Game.FIRE);
		assertEquals(0, mirror.counter);
		g.go(5, 6);
		g.throwFacing(Game.RIGHT, 1);
		// The turned beam reaches the bottle, type 7, at (5, 9). Within 30 ticks the bottle is
		// gone, tile [5][6] is filled and Jack is still in play.
		assertEquals(7, g.world.board.getEntity(5, 9).type);
		g.ticks(30);
		assertNull(g.world.board.getEntity(5, 9));
		assertTrue(g.world.board.tiles[5][6] != 0);
		assertFalse(g.world.jack.lost);
	}

	@Test
	public void aMoverCarriesJackAndWillNotBeWalkedAgainst() throws Exception {
		Game g = Game.start();
		g.play(4);
		g.go(5, 8);
		// One tick of down steps Jack onto the mover, and the keys are then released for 80 ticks.
		g.hold(Game.DOWN);
		g.canvas.keyReleased(0);
		g.ticks(80);
		// carried down and along to the sack, which stays shut with the presents still out
		assertEquals(8, g.world.jack.col);
		assertEquals(11, g.world.jack.row);
		for (int i = 0; i < 10; i++) {
			g.hold(Game.LEFT);
		}
		assertEquals(8, g.world.jack.col);
	}

	@Test
	public void levelsUnlockFiveMoreAfterThreeOfFiveAndNextStaysHiddenBeforeThat() throws Exception {
		Game g = Game.start();
		// Two completed levels of the first five leave 5 unlocked; a third makes 10; three of the
		// next five make 15.
		g.canvas.levelCompleted[0] = g.canvas.levelCompleted[1] = true;
		g.canvas.computeUnlockedLevels();
		assertEquals(5, g.canvas.unlockedLevels);
		g.canvas.levelCompleted[3] = true;
		g.canvas.computeUnlockedLevels();
		assertEquals(10, g.canvas.unlockedLevels);
		g.canvas.levelCompleted[5] = g.canvas.levelCompleted[6] = g.canvas.levelCompleted[9] = true;
		g.canvas.computeUnlockedLevels();
		assertEquals(15, g.canvas.unlockedLevels);

		// A fresh game with only level 4 won has fewer than three of five. The left soft label is
		// empty, and pressing that key leaves the results screen.
		g = Game.start();
		g.play(4);
		g.solve(4);
		g.command(g.midlet.trialCommand);
		g.stopHostTimer();
		assertEquals("", g.canvas.menu.leftLabel);
		g.hold(0);
		g.key(Game.LEFT_SOFT);
		assertEquals(3, MenuScreen.state);
		assertEquals(0, g.canvas.mode);
	}

	@Test
	public void levelSelectShowsTheLevelScoreTotalAndCompletion() throws Exception {
		Game g = Game.start();
		GameCanvas c = g.canvas;
		// pro stats of the first three levels: 60 s and 40 steps, 90 s and 60 steps, 90 s and 50 steps
		c.levelCompleted[0] = c.levelCompleted[1] = c.levelCompleted[2] = true;
		c.bestSteps[0] = 20;
		c.bestTimes[0] = 30;
		c.bestSteps[1] = 100;
		c.bestTimes[1] = 200;
		c.bestSteps[2] = 300;
		c.bestTimes[2] = 300;
		g.key(Game.FIRE);
		List<String> shown = g.texts();
		assertTrue(shown.contains("total score: 10940"));
		assertTrue(shown.contains("2.0% completed"));
		assertTrue(shown.contains("level score: 6440"));
		g.key(Game.RIGHT);
		assertTrue(g.texts().contains("level score: 4500"));
		g.key(Game.RIGHT);
		assertTrue(g.texts().contains("level score: 0"));
	}

	@Test
	public void theSavedRecordReadsBackWholeNumbersAndSettings() throws Exception {
		Game g = Game.start();
		// 511 needs both bytes of its field, so it tests the high byte as well as the low one.
		g.canvas.bestSteps[3] = 200;
		g.canvas.bestTimes[3] = 511;
		g.canvas.bestTimes[4] = 50;
		g.world.vibrationEnabled = true;
		g.canvas.saveProgress();
		Game again = Game.boot(true);
		again.command(again.midlet.trialCommand);
		assertEquals(200, again.canvas.bestSteps[3]);
		assertEquals(511, again.canvas.bestTimes[3]);
		assertTrue(again.canvas.levelCompleted[3]);
		// a level with no steps recorded is not completed, whatever its time
		assertFalse(again.canvas.levelCompleted[4]);
		assertTrue(again.world.vibrationEnabled);
		assertFalse(again.world.soundEnabled);
	}

	@Test(timeout = 30000)
	public void aLabelWrapsBeforeTheWidthAndMeasuresTheLinesItDraws() throws Exception {
		Game g = Game.start();
		BitmapLabel label = new BitmapLabel();
		// Text "abcdefghij" at width 40: ten glyphs measure 10 × 8 = 80, and "a b" measures 8 + 4
		// + 8 = 20.
		label.initWrapped("abcdefghij", 120, 0, 40);
		// the small glyphs advance 8 pixels, a space 4
		assertEquals(80, label.measure(label.text, g.canvas));
		assertEquals(20, label.measure("a b", g.canvas));
		// a glyph that would reach the width starts the next line: 4, 4 and 2 glyphs
		assertEquals(3 * BitmapLabel.SMALL_LINE_HEIGHT, label.measureHeight(label.text, g.canvas));
		// Larger glyphs fit fewer to a line, so the same text takes four lines.
		label.enableLarge();
		assertEquals(4 * BitmapLabel.LARGE_LINE_HEIGHT, label.measureHeight(label.text, g.canvas));
		// In wrapped text a newline breaks the line, but init measures "ab\ncd" as a single line.
		label.initWrapped("ab\ncd", 120, 0, 40);
		assertEquals(2 * BitmapLabel.SMALL_LINE_HEIGHT, label.measureHeight(label.text, g.canvas));
		label.init("ab\ncd", 120, 0);
		assertEquals(BitmapLabel.SMALL_LINE_HEIGHT, label.measureHeight(label.text, g.canvas));
		// a width narrower than any glyph still puts one glyph on each line, drawn or measured
		label.initWrapped("ab", 120, 0, 0);
		label.draw(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), g.canvas);
		assertEquals(2 * BitmapLabel.SMALL_LINE_HEIGHT, label.measureHeight(label.text, g.canvas));
	}

	@Test
	public void nodeListRemovalWhileWalkingGoesOnWithTheNextActor() {
		// Removes b while the walk is on it. The next step finds c, and the walk ends after c.
		NodeList list = new NodeList();
		Actor a = new Actor(), b = new Actor(), c = new Actor();
		list.add(a);
		list.add(b);
		list.add(c);
		list.reset();
		list.moveNext();
		list.moveNext();
		list.removeCurrent();
		assertTrue(list.moveNext());
		assertSame(c, list.getCurrent());
		assertFalse(list.moveNext());
		assertEquals(2, list.getCount());
		// removing the head walks on from the new head
		list.reset();
		list.moveNext();
		list.removeCurrent();
		assertTrue(list.moveNext());
		assertSame(c, list.getCurrent());
		list.removeCurrent();
		assertEquals(0, list.getCount());
		list.add(a);
		list.add(b);
		list.clear();
		assertEquals(0, list.getCount());
		list.reset();
		list.moveNext();
		// After clear, a walk over the empty list gives a null current.
		assertNull(list.getCurrent());
	}
}
