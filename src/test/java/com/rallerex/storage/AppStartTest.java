package com.rallerex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.standin.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its host does: Robolectric creates RalleRexApplication, then the manifest's
 * launcher activity, with the app's settings pointing at the stand-in login server and box, and the
 * screen's visible texts are printed. The README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launcherShowsLoginAndRegister() throws Exception {
        StandIn standIn = StandInSetup.start(folder.newFolder());
        try {
            launch();
        } finally {
            standIn.stop();
        }
    }

    private void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof RalleRexApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> texts = new ArrayList<>();
        collectVisibleTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen " + launcher.getSimpleName() + " shows: " + texts);

        View login = activity.findViewById(R.id.btn_login);
        View register = activity.findViewById(R.id.btn_register);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, register.getVisibility());
        assertTrue(texts.contains(activity.getString(R.string.welcome_login)));
        assertTrue(texts.contains(activity.getString(R.string.welcome_register)));
    }

    private static void collectVisibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectVisibleTexts(group.getChildAt(i), texts);
            }
        }
    }
}
