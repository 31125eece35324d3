/*
 * Robolectric tests of the help screens. The help menu's buttons open FAQs, About and Feedback.
 * The FAQ screen builds one view per category, gives each question button a background that fits
 * its place in the list, and opens an answer screen. The report and feedback buttons send e-mails
 * through a chooser, with device details in the body and a filtered log file attached where asked.
 * The send, text and assertArt helpers hold the checks the tests repeat.
 */
package com.bt.mnie.helpScreens;

import static com.bt.mnie.wispr.CoreActivityTest.opens;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bt.mnie.mx.DataBaseWrapper;
import com.bt.mnie.mx.R;
import com.bt.mnie.settingsScreens.About;
import com.bt.mnie.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HelpScreensTest extends AppTest {

    /**
     * Chooser intents are read from the application's shadow, because the mail is started from the
     * application rather than from one activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void helpMenuOpensFaqsAboutAndFeedback() {
        HelpMenu menu = Robolectric.setupActivity(HelpMenu.class);
        opens(menu.findViewById(R.id.faqButton), FAQs.class);
        opens(menu.findViewById(R.id.aboutButton), About.class);
        opens(menu.findViewById(R.id.feedButton), Feedback.class);
    }

    @Test
    public void faqsListEachCategoryAndOpenTheAnswer() {
        LinearLayout body = (LinearLayout) Robolectric.setupActivity(FAQs.class).findViewById(R.id.faqBodyLayout);
        // The body has four child views. Child 1 is the Connecting category; child 3 has question
        // 2 hidden, so its one visible question uses the double selector.
        assertEquals(4, body.getChildCount());
        View connecting = body.getChildAt(1);
        assertEquals("Connecting", text(connecting, R.id.categoryTitle));
        assertEquals("How do I log out?", text(connecting, R.id.question4));
        // Art 0 only demands that a middle question does not use the bottom background, which the
        // last visible question must use.
        assertArt(connecting, R.id.question3, 0);
        assertArt(connecting, R.id.question4, R.drawable.white_button_bottom_selector);
        assertEquals(View.GONE, body.getChildAt(3).findViewById(R.id.question2).getVisibility());
        assertArt(body.getChildAt(3), R.id.question1, R.drawable.white_button_double_selector);

        Intent answer = opens(connecting.findViewById(R.id.question2), FAQAnswer.class);
        // The intent captured from the click is replayed into a new FAQAnswer, to check that it
        // carries the chosen question.
        Activity screen = Robolectric.buildActivity(FAQAnswer.class, answer).setup().get();
        assertEquals("Can the app log me in automatically?", text(screen.getWindow().getDecorView(), R.id.faqAnswerQuestion));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.faqAnswerText).startsWith("Yes. In Settings, tap Connection"));
    }

    @Test
    public void reportAndFeedbackMailTheDetailsAndTheLog() throws Exception {
        DataBaseWrapper.getInstance(app).createDataBase();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "user@hotspot.example").commit();
        // A nanoTime suffix tells this run's log lines apart from any earlier output in the log.
        String mark = " " + System.nanoTime();
        // Four lines test the log filter: the debug and info lines under the app's tags must be
        // attached, while the verbose line and the line under another tag must not.
        Log.d("com.bt.mnie.mx", "app" + mark);
        Log.v("com.bt.mnie.mx", "verbose" + mark);
        Log.i("com.bt.mnie.mx.scan", "scan" + mark);
        Log.e("other", "other" + mark);

        Intent mail = send(Robolectric.setupActivity(HelpMenu.class).findViewById(R.id.reportButton));
        assertArrayEquals(new String[] {"app-support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hotspot report - 1.0 (1 / 1)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Each expected fragment is checked on its own and used as the assertion message, so a
        // failure names the missing line; the date uses UK month names to match the body.
        for (String part : new String[] {"Hello, I would like to report a hotspot", "username - user@hotspot.example",
                "Current date - " + new SimpleDateFormat("MMM d", Locale.UK).format(new Date()),
                "App version - 1.0 (1 / 1)", "Model - " + Build.MODEL, "Android version - " + Build.VERSION.RELEASE}) {
            assertTrue(part, text.contains(part));
        }
        String log = new String(Files.readAllBytes(Paths.get(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())));
        // Lines in the attached log must end in CRLF.
        assertTrue(log, log.contains("D/com.bt.mnie.mx: app" + mark + "\r\n") && log.contains("I/com.bt.mnie.mx.scan: scan" + mark));
        assertFalse(log, log.contains("verbose" + mark) || log.contains("other" + mark));

        Feedback feedback = Robolectric.setupActivity(Feedback.class);
        mail = send(feedback.findViewById(R.id.Button2));
        assertEquals("App feedback - 1.0 (1 / 1)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Feedback's main button sends no attachment, while its emailLog button attaches the log.
        assertNull(mail.getExtras().get(Intent.EXTRA_STREAM));
        assertNotNull(send(feedback.findViewById(R.id.emailLog)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Clicks the button, checks the progress dialog and waits for the chooser; returns the e-mail it offers. */
    private Intent send(View button) throws InterruptedException {
        button.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Intent chooser = null;
        // The mail is prepared asynchronously, so this polls up to 200 times at 50 ms (about 10 s)
        // and idles the main looper each time so that posted results run.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // By the time the chooser starts, the progress dialog must already be dismissed.
        assertFalse(progress.isShowing());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        return mail;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertArt(View category, int question, int art) {
        View button = category.findViewById(question);
        assertEquals(View.VISIBLE, button.getVisibility());
        // getCreatedFromResId gives the drawable resource the background was inflated from.
        int shown = shadowOf(button.getBackground()).getCreatedFromResId();
        if (art == 0) {
            assertNotEquals(R.drawable.white_button_bottom_selector, shown);
        } else {
            assertEquals(art, shown);
        }
    }
}
