package com.cl.def.gp.yangtuo;

import android.app.Activity;
import android.os.Bundle;

public class Android_def_monkeyActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only inflates the main layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
}
