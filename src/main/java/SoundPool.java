/*
 * Plays tunes from a fixed set of MIDI players, one at a time: play stops the last tune first.
 * iLast holds the tune playing and pause keeps it in iPaused until resume plays it again.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPool {

	private final Player[] players;
	private int iLast = -1;
	/**
	 * -1 in either field means no tune.
	 */
	private int iPaused = -1;

	/** one player for each tune resource, looped as loops says */
	public SoundPool(String[] files, int[] loops) {
		players = new Player[files.length];

		for (int i = 0; i < files.length; i++) {
			try {
				InputStream is = M.getInstance().getClass().getResourceAsStream(files[i]);
				players[i] = Manager.createPlayer(is, "audio/midi");
				players[i].setLoopCount(loops[i]);
				players[i].prefetch();
			} catch (Exception e) {
				// no sound on this phone: the game plays on silently
				players[i] = null;
			}
		}
	}

	public void play(int i) {
		stopLast();
		iLast = i;
		try {
			// A player that failed to load is null; the exception is swallowed, so that tune stays
			// silent.
			players[i].start();
		} catch (Exception e) {
		}
	}

	public void stopLast() {
		if (iLast != -1) {
			try {
				players[iLast].stop();
			} catch (Exception e) {
			}
			iLast = -1;
		}
	}

	public void pause() {
		// Read before stopLast, which resets iLast to -1.
		iPaused = iLast;
		stopLast();
	}

	public void resume() {
		if (iPaused != -1) {
			play(iPaused);
			iPaused = -1;
		}
	}

	public void destroy() {
		stopLast();
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
				players[i] = null;
			}
		}
	}
}
