/**
 * Paces a loop to a fixed frame rate. markNow records when a frame starts and adds one frame's
 * budget (1000/fps ms) to slack, and waitForFrame subtracts the time since then and sleeps off
 * what is left. Slack carries over between frames, so a frame that runs long shortens the next
 * waits. waitForFrame does nothing unless markNow ran after its previous call.
 */
public final class FrameTimer {
	public long	lastFrameTime;
	public int	slack;
	public int fps;
	public int	frameDelay;
	public boolean ticked		= false;

	public FrameTimer(int pfps) {
		setFps(pfps);
	}

	public final void reset() {
		lastFrameTime = System.currentTimeMillis();
		slack = 0;
		ticked = false;
	}

	private void setFps(int pfps) {
		fps = pfps;
		frameDelay = 1000 / fps;
		slack = 0;
		ticked = false;
	}

	private void markAt(long time) {
		lastFrameTime = time;
		slack += frameDelay;

		ticked = true;
	}

	final public void markNow() {
		markAt(System.currentTimeMillis());
	}

	final public boolean needsWait() {
		if (slack > 0)
			return true;

		return false;
	}

	final public void waitForFrame() {
		if (ticked == false)
			return;

		ticked = false;

		// For example, at 25 fps frameDelay is 40; if 15 ms have passed since markNow, slack is
		// 25, so the loop below sleeps in 10 ms steps until slack is 10 or less.
		slack -= System.currentTimeMillis() - lastFrameTime;

		if (slack > 10) // we have a relatively big time-slack here, so we can
						// sleep longer
		{
			while (true) {
				final long t1 = System.currentTimeMillis();
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
				if (slack > 0) {
					slack -= System.currentTimeMillis() - t1;
				}

				if (slack <= 10)
					break;
			}
		}
		else if (slack > 0) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
			slack -= 10;
		}
		else {
			try {
				Thread.yield();
			} catch (Exception e) {
			}
		}
	}
}
