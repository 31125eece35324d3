package com.bt.mnie.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bt.mnie.wispr.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import network.HotspotNetwork;

/**
 * The start: runs the app in its host from the launcher activity, lets the splash time pass and prints
 * each screen it reaches with the text it shows. Run with `mvn test -Dtest=StartApp`.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        HotspotNetwork.start();
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        while (screen != null) {
            System.out.println("== Screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView(), "  ");
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Prints each shown view that holds text, with its id and what it shows or asks for. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        } else {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : ""));
        }
    }
}
