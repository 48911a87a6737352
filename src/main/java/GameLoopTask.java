import java.util.TimerTask;

/**
 * <code>GameLoopTask</code> performs a game update, then re-schedules itself in a timer.
 *		<br>The delay before the next run is <code>game.hudHeight</code> less the time the update took.
 */
final class GameLoopTask extends TimerTask {

	public GameCanvas game;

	/**
	 * Constructor for a GameLoopTask.
	 * @param canvas	host object requesting the timer (<code>GameCanvas</code> instance)
	 */
	public GameLoopTask(GameCanvas canvas) {
		game = canvas;
	}

	/**
	 * Updates the <code>GameCanvas</code> state, then reads the system time and reschedules itself.
	 */
	public final void run() {
		long start;
		long end;

		start = System.currentTimeMillis();

		game.update();

		end = System.currentTimeMillis();

		// The update time is taken out of the period: a period of 50 with a 12 ms update waits 38
		// ms.
		long wait = game.hudHeight - (end - start);
		// An overrun reschedules at once, because Timer.schedule rejects a negative delay.
		if (wait < 0) {
			wait = 0;
		}

		// A TimerTask cannot be scheduled twice, so each run makes a fresh one; game.timerTask
		// holds the pending task.
		game.timerTask = new GameLoopTask(game);
		game.timer.schedule(game.timerTask, wait);
	}
}
