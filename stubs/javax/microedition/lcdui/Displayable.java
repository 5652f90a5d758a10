// Stand-in for the MIDP 2.0 javax.microedition.lcdui.Displayable: something Display can show in an Activity.
package javax.microedition.lcdui;

import android.app.Activity;

public abstract class Displayable {
	// Display calls these on the UI thread
	abstract void show(Activity activity);

	abstract void hide();
}
