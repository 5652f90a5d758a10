/*
 * On any dialog button press, saves config setting 1, then reapplies the configuration.
 */
package com.ui.game;

import android.content.DialogInterface;

class ConfigClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int button) {
        CGame.saveSetting("def_monkey_Config", 1);
        CGame.applyConfig();
    }
}
