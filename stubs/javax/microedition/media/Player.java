// Stand-in for the J2ME media player javax.microedition.media.Player over android.media.MediaPlayer.
package javax.microedition.media;

import android.media.MediaPlayer;

public class Player {
	private final MediaPlayer player;

	Player(MediaPlayer player) {
		this.player = player;
		// music loops until setLoopCount(1) asks for a single play
		player.setLooping(true);
	}

	/** Starts or resumes. */
	public void start() {
		player.start();
	}

	/** Loop count: 1 plays once, anything else loops. */
	public void setLoopCount(int loopCount) {
		// A count of 2 loops forever here; J2ME would play it twice.
		player.setLooping(loopCount != 1);
	}

	/** Stops, keeping the position. */
	public void stop() {
		if (player.isPlaying()) {
			player.pause();
		}
	}

	/** Releases the player. */
	public void close() {
		player.release();
	}
}
