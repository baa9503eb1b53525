/*
 * Plays MIDI resources on a low-priority background thread. loadMidi replaces every player with
 * one realized player, and play records a requested track and loop count. run checks for a request
 * every 50 ms and starts it. requested is -1 when idle and -2 to make run end and unload
 * everything, and the public methods synchronize on this object, as does run's check.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer extends Thread {

	public Player[]	players;
	public int	requested	= -1;
	public Player		current;
	public int	trackCount	= 0;
	public int	loops;

	public MidiPlayer() {
		super();
		setPriority(MIN_PRIORITY);
		current = null;
		trackCount = 0;
		requested = -1;
	}

	public synchronized final void requestStop() {
		requested = -2;
	}

	/**
	 * Errors from stopping or closing a player are ignored, so one failing player does not stop
	 * the rest from being released; afterwards no request is pending.
	 */
	public synchronized final void unloadAll() {
		stopCurrent();

		if ((players != null) && (players.length > 0)) {
			for (int i = 0; i < players.length; i++) {
				try {
					players[i].stop();
					players[i].close();
				} catch (Throwable t) {
				}
				players[i] = null;
			}
		}

		players = null;
		trackCount = 0;
		requested = -1;

		System.gc();
	}


	public synchronized final void stopCurrent() {
		if (current != null) {
			try {
				current.stop();
				current.deallocate();
			} catch (Throwable t) {
			}
			current = null;
			System.gc();
		}
	}



	public synchronized final void loadMidi(String resourcePath) {
		unloadAll();
		trackCount = 1;
		players = new Player[trackCount];
		try {
			players[0] = Manager.createPlayer(getClass().getResourceAsStream(
					resourcePath), "audio/midi");
			players[0].realize();
		} catch (Exception e) {
		}
		System.gc();
	}

	/**
	 * If the requested player is already current, it is stopped, deallocated and started again
	 * from the beginning. Otherwise the old player is stopped and the new one is taken from
	 * UNREALIZED (100) through realize and prefetch before it starts; if that fails, current is
	 * left null.
	 */
	private void playRequested() {
		if ((requested > -1) && (requested < players.length)) {
			if ((current != null) && (current == players[requested])) {
				try {
					current.stop();
					current.deallocate();
					if (current.getState() == 100) {
						current.realize();
					}
					current.setLoopCount(loops);
					if (current.getState() == 200) {
						current.prefetch();
					}
					current.start();
				} catch (Exception e) {
				}
			}
			else {
				stopCurrent();
				current = players[requested];
				try {
					if (current.getState() == 100) {
						current.realize();
					}
					current.setLoopCount(loops);
					if (current.getState() != 300) {
						current.prefetch();
					}
					current.start();
				} catch (Exception e) {
					current = null;
				}
			}
		}

		else {
			stopCurrent();
		}
		requested = -1;
		System.gc();
	}

	public synchronized final void play(int track, int loops, int enabled) {
		System.err.println("ss " + track);
		// A track is queued only when enabled is 1; any other value stops playback at once.
		requested = enabled == 1 ? track : -1;
		// Zero or a negative count becomes -1, which setLoopCount treats as looping without end.
		this.loops = loops > 0 ? loops : -1;
		if (requested == -1) {
			stopCurrent();
		}
	}

	public final void run() {
		do {
			synchronized (this) {
				if (requested > -1)
					playRequested();
			}
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
			}
		} while (requested != -2);
		unloadAll();
	}
}
