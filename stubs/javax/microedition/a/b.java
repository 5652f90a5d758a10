// Stand-in for the obfuscated media player javax.microedition.a.b (like javax.microedition.media.Player) over android.media.MediaPlayer.
package javax.microedition.a;

import android.media.MediaPlayer;

public class b {
	private final MediaPlayer player;

	b(MediaPlayer player) {
		this.player = player;
		// music loops until a(1) asks for a single play
		player.setLooping(true);
	}

	/** Starts or resumes. */
	public void a() {
		player.start();
	}

	/** Loop count: 1 plays once, anything else loops. */
	public void a(int loopCount) {
		player.setLooping(loopCount != 1);
	}

	/** Stops, keeping the position. */
	public void c() {
		if (player.isPlaying()) {
			player.pause();
		}
	}

	/** Releases the player. */
	public void b() {
		player.release();
	}
}
