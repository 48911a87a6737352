import java.util.TimerTask;

/**
 * <code>GameLoopTask</code> performs a game update, then re-schedules itself in a timer.
 *		<br>The delay before the next run is <code>canvas.framePeriod</code> less the time the update
 *		took.
 */
final class GameLoopTask extends TimerTask {

	public GameCanvas canvas;

	/**
	 * Constructor for a GameLoopTask.
	 * @param canvas	host object requesting the timer (<code>GameCanvas</code> instance)
	 */
	public GameLoopTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Updates the <code>GameCanvas</code> state, then reads the system time and reschedules itself.
	 */
	public final void run() {
		long start;
		long end;

		start = System.currentTimeMillis();

		canvas.update();

		end = System.currentTimeMillis();

		// The update time is taken out of the period: a period of 50 with a 12 ms update waits 38
		// ms.
		long wait = canvas.framePeriod - (end - start);
		// An overrun reschedules at once, because Timer.schedule rejects a negative delay.
		if (wait < 0) {
			wait = 0;
		}

		// A TimerTask cannot be scheduled twice, so each run makes a fresh one; canvas.timerTask
		// holds the pending task.
		canvas.timerTask = new GameLoopTask(canvas);
		canvas.timer.schedule(canvas.timerTask, wait);
	}
}
