package com.rallerex.storage.main;

import static com.rallerex.storage.StandInSetup.waitUntil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.me.MeSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void explore() throws Exception {
        File f = tmp.newFolder();
        Files.write(new File(f, "a.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(f, "b.jpg").toPath(), new byte[]{1, 2, 3, 4});
        Files.write(new File(f, "notes.txt").toPath(), "hello".getBytes());
        StandIn standIn = MeSupport.startBound(f);
        long t = System.currentTimeMillis();
        waitUntil("x", () -> System.currentTimeMillis() - t > 8000);
        List<String> texts = new ArrayList<>();
        collect(MeSupport.main.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + texts);
        standIn.stop();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
