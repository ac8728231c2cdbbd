/*
 * Checks the rating prompt on the main screen: when it appears relative to a stored reference
 * date, what each answer writes to the current ParseInstallation, the follow-up that opens the
 * store or a feedback email, and that prompt and follow-up survive activity recreation. Each test
 * first clears the stored answer and its version. Each resume builds a new activity and then
 * advances the main looper ten seconds, so a prompt scheduled after resume has time to show before
 * prompt() reads the latest dialog.
 */
package com.fenvitro.flagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.parse.ParseInstallation;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HappinessTest {
    /**
     * Milliseconds in a day, held in a long so that multiplying by a day count cannot overflow
     * int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private SharedPreferences _prefs;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted at install on a device; Parse's saveEventually needs them.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // These preferences hold happinessReferenceDate, which tests set before each resume.
        _prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Both keys are cleared so an answer stored by one test cannot keep the prompt away in the
        // next.
        installation.remove("happiness");
        installation.remove("happinessVersion");
    }

    /** Resumes the app with the reference date that many days back (none when null), then waits ten seconds. */
    private FlagAppActivity resumeAfter(Long daysBack) {
        return resumeControllerAfter(daysBack).get();
    }

    private ActivityController<FlagAppActivity> resumeControllerAfter(Long daysBack) {
        // A null count leaves the stored date as it is, so a first resume shows whether the app
        // records a reference date on its own.
        if (daysBack != null) {
            _prefs.edit().putLong("happinessReferenceDate", System.currentTimeMillis() - daysBack * DAY).commit();
        }
        ActivityController<FlagAppActivity> controller = Robolectric.buildActivity(FlagAppActivity.class).setup();
        // Ten seconds of main-looper time gives a delayed prompt the chance to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return controller;
    }

    private static AlertDialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; a dismissed latest dialog reads as no
        // prompt.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void thePromptShowsTenSecondsAfterAResumeThreeDaysOn() {
        // With no reference date the first resume stores one and shows nothing.
        resumeAfter(null);
        assertNull(prompt());
        assertTrue(_prefs.getLong("happinessReferenceDate", 0) > 0);

        // Two days back is too soon for the prompt; three days back is enough.
        resumeAfter(2L);
        assertNull(prompt());

        resumeAfter(3L);
        AlertDialog dialog = prompt();
        assertEquals("What do you think of our Flag App so far?",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Ask Me Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Ask Me Later resets the reference date to now, so afterwards it is less than a day old.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - _prefs.getLong("happinessReferenceDate", 0) < DAY);
    }

    @Test
    public void aChoiceIsStoredWithTheVersionAndItsFollowUpOpensTheStore() {
        FlagAppActivity activity = resumeAfter(4L);
        // List position 0 is the love answer, stored together with the app version; the dialog
        // then shows a follow-up whose positive button opens the store listing.
        prompt().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        assertEquals("love", installation.getString("happiness"));
        assertEquals("1.0", installation.getString("happinessVersion"));

        prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.fenvitro.flagapp", market.getDataString());
    }

    @Test
    public void thePromptAndItsFollowUpOutliveARotation() {
        ActivityController<FlagAppActivity> controller = resumeControllerAfter(4L);
        // Recreating the activity while the prompt shows must bring the prompt back.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ask Me Later", prompt().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Position 1 is the middle answer; its follow-up is rebuilt after a second recreation and
        // still leads to a feedback email.
        prompt().getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate, controller.get() is the new activity, which is the one that started the
        // chooser.
        Intent email = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void aDislikeAsksForFeedbackByEmail() {
        FlagAppActivity activity = resumeAfter(4L);
        // Position 2 is the dislike answer, whose follow-up asks for feedback by email with its
        // own subject.
        prompt().getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dislike", ParseInstallation.getCurrentInstallation().getString("happiness"));

        prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", email.getData().getSchemeSpecificPart());
        assertEquals("Flag App Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void anAnswerForThisVersionKeepsThePromptAway() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // An answer stored for the current version keeps the prompt away even after four days;
        // changing only the version brings it back.
        installation.put("happiness", "like");
        installation.put("happinessVersion", "1.0");

        resumeAfter(4L);
        assertNull(prompt());

        installation.put("happinessVersion", "0.9");
        resumeAfter(4L);
        assertFalse(prompt() == null);
    }
}
