package com.rallerex.storage.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * "Quit" on a bind step: back to the welcome screen as the only screen, as FSBoxBindActivity's
 * quit does.
 */
public class QuitClickListener implements View.OnClickListener {
    private final Activity activity;

    public QuitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
