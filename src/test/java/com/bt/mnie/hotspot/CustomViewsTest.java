/*
 * Checks that several screens and a custom spinner draw their text with typefaces loaded from the
 * app's asset fonts, comparing each view's typeface with one created from the named asset. The
 * views come from launched activities, a layout inflated without a parent, and a directly
 * constructed CustomSpinner.
 */
package com.bt.mnie.hotspot;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bt.mnie.helpScreens.HelpMenu;
import com.bt.mnie.mx.R;
import com.bt.mnie.test.AppTest;
import com.bt.mnie.welcomescreens.SetupScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CustomViewsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screensShowTheAssetFonts() {
        SetupScreen setup = Robolectric.setupActivity(SetupScreen.class);
        font("NewBT.ttf", setup.findViewById(R.id.headerText));
        font("NewBTBd.ttf", setup.findViewById(R.id.setup_title));
        font("NewBTBd.ttf", setup.findViewById(R.id.activateButton));
        font("NewBT.ttf", LayoutInflater.from(app).inflate(R.layout.core_connect_connect, null).findViewById(R.id.btnLogin));
        font("NewBT.ttf", Robolectric.setupActivity(HelpMenu.class).findViewById(R.id.faqButton));
        font("NewBT.ttf", new CustomSpinner(app));
    }

    /**
     * Casts the view to TextView, so every view checked here must be one; the asset name is also
     * the failure message, so a failing line names the expected font.
     */
    private void font(String asset, View view) {
        assertEquals(asset, Typeface.createFromAsset(app.getAssets(), asset), ((TextView) view).getTypeface());
    }
}
