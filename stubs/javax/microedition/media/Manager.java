// Stand-in for the J2ME media factory javax.microedition.media.Manager: createPlayer plays the raw resource named
// like the file, without its extension, through android.media.MediaPlayer.
package javax.microedition.media;

import android.content.Context;
import android.media.MediaPlayer;

public class Manager {
	/** A player for res/raw/<name without extension>; throws when there is none. */
	public static Player createPlayer(Context ctx, String name) throws Exception {
		// J2ME's createPlayer takes a locator or a stream, not a Context.
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		int id = ctx.getResources().getIdentifier(base, "raw", ctx.getPackageName());
		MediaPlayer player = id == 0 ? null : MediaPlayer.create(ctx, id);
		if (player == null) {
			throw new Exception("cannot play " + name);
		}
		return new Player(player);
	}
}
