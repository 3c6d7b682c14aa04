/*
 * Exercises the settings that home shows as the fragment tagged "SettingsDialog", with a fresh
 * ProviderServer and demo login before each test and the server stopped after. openSettings builds
 * home and waits until the dialog's content is inflated; openRow clicks one row, runs the posted
 * work, and returns the newest dialog, or null when none beyond settings appeared. submit fills
 * the three password fields, presses OK and returns the latest toast text. The tests cover the
 * category password, changing it, recordings, the account help, the player choice, logging out and
 * the update link.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.ui.auth.userPass.AuthActivity;
import com.velvenor.app.ui.home.NewMegaGuideActivity;
import com.velvenor.app.ui.lockCategories.LockCategoriesActivity;
import com.velvenor.app.ui.player.PlayerExo;
import com.velvenor.stub.ProviderServer;
import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings, opened from home's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ProviderServer server;
    private PreferencesHelper prefs;
    /**
     * Set by each openSettings call, so shadowOf(home) reads the home built last; it is null
     * before the first call.
     */
    private NewMegaGuideActivity home;

    @Before
    public void start() {
        server = ProviderServer.start();
        prefs = TestSupport.loginAsDemo(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens home and its settings dialog, once the settings are in it. */
    private Dialog openSettings() throws InterruptedException {
        // Every call builds a new home, so calling openRow twice in one test works on two separate
        // activities.
        home = Robolectric.buildActivity(NewMegaGuideActivity.class).setup().get();
        home.findViewById(R.id.settings).performClick();
        // Gives null until the fragment, its dialog and the tv_help row all exist, so until keeps
        // polling until the settings content is there.
        return TestSupport.until(() -> {
            DialogFragment d = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SettingsDialog");
            return d != null && d.getDialog() != null && d.getDialog().findViewById(R.id.tv_help) != null ? d.getDialog() : null;
        });
    }

    /** Clicks a settings row and returns the dialog it opens, once shown. */
    private Dialog openRow(int id) throws InterruptedException {
        Dialog settings = openSettings();
        settings.findViewById(id).performClick();
        // Idling lets the click's posted work show its dialog or toast before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When the row only showed a toast, the latest dialog is still settings, and null tells
        // the caller that nothing new opened.
        return dialog == settings ? null : dialog;
    }

    private static String submit(Dialog dialog, String pass, String newPass, String confirm) {
        ((EditText) dialog.findViewById(R.id.et_pass)).setText(pass);
        ((EditText) dialog.findViewById(R.id.et_new_pass)).setText(newPass);
        ((EditText) dialog.findViewById(R.id.et_confirm_pass)).setText(confirm);
        dialog.findViewById(R.id.tv_ok).performClick();
        // If this press showed no toast, the text returned is from an earlier one.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void categoryPasswordDialogRefusesShortAndWrongAndOpensLockCategories() throws Exception {
        Dialog dialog = openRow(R.id.tv_lock_category);
        // Two digits are refused as too short and 1234 as wrong; the stored password starts as
        // 0000, as changePassword confirms.
        assertEquals("please write password", submit(dialog, "00", "", ""));
        assertEquals("wrong password", submit(dialog, "1234", "", ""));
        // Neither refusal may start an activity; only the right password opens the lock screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        submit(dialog, "0000", "", "");
        assertEquals(LockCategoriesActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void changePasswordRefusesAMismatchThenStoresTheNewOne() throws Exception {
        Dialog dialog = openRow(R.id.tv_change_pass);
        // A new password and a confirmation that differ give this message and leave 0000 stored.
        assertEquals("The password is not match", submit(dialog, "0000", "4321", "4320"));
        assertEquals("0000", prefs.getCategoryPassword());
        assertEquals("Password successfully changed", submit(dialog, "0000", "4321", "4321"));
        assertEquals("4321", prefs.getCategoryPassword());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recordingsSayWhenEmptyThenListAndPlayAFile() throws Exception {
        // With no recordings folder, the row shows only a toast and opens no dialog.
        assertNull(openRow(R.id.tv_recordedVideos));
        assertEquals("Empty Recorded Videos", ShadowToast.getTextOfLatestToast());

        File folder = new File(Environment.getExternalStorageDirectory(), "Movies/Spider Tv");
        // Robolectric gives each test fresh storage, so mkdirs must create the folder here.
        assertTrue(folder.mkdirs());
        File recording = new File(folder, "City News.ts");
        // Any non-empty file with a .ts name is enough for it to be listed.
        Files.write(recording.toPath(), new byte[] {0x47, 0, 0, 0});
        RecyclerView list = openRow(R.id.tv_recordedVideos).findViewById(R.id.rv_Records);
        // The list lives in a dialog with no real window, so it is measured and laid out by hand;
        // otherwise no holder is bound at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("City News.ts", ((TextView) row.findViewById(R.id.recordName)).getText().toString());
        row.performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerExo.class.getName(), play.getComponent().getClassName());
        // The player gets the recording's full file path as its url extra.
        assertEquals(recording.getPath(), play.getStringExtra("url"));
    }

    @Test
    public void helpShowsTheAccountOfTheLoginInAZoneWestOfUtc() throws Exception {
        // The default zone is shared across the whole JVM, so it is saved here and put back in
        // finally.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            AuthActivity login = Robolectric.buildActivity(AuthActivity.class).setup().get();
            // A real login through AuthActivity stores the account; its next started activity
            // shows that the login finished before help reads the account.
            assertNotNull(TestSupport.until(() -> shadowOf(login).getNextStartedActivity()));
            Dialog help = openRow(R.id.tv_help);
            assertEquals("demo", ((TextView) help.findViewById(R.id.tv_userName)).getText().toString());
            assertEquals("demo123", ((TextView) help.findViewById(R.id.tv_password)).getText().toString());
            // The expiry date must show the same calendar day in a zone west of UTC, not shift
            // back a day.
            assertEquals("2099-12-31", ((TextView) help.findViewById(R.id.tv_Date)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void playerChoiceStoresTheEngine() throws Exception {
        openRow(R.id.tv_change_player).findViewById(R.id.tv_vlc).performClick();
        // The VLC choice stores 2 and the Exo choice stores 1, each from a freshly opened choice
        // dialog.
        assertEquals(2, (int) prefs.getPlayerType());
        Dialog choice = openRow(R.id.tv_change_player);
        choice.findViewById(R.id.tv_exo).performClick();
        assertEquals(1, (int) prefs.getPlayerType());
        assertFalse(choice.isShowing());
    }

    @Test
    public void logOutClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        openSettings().findViewById(R.id.tv_logOut).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK drops the existing task, and home finishes too, so back cannot return to it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        // Logout leaves the stored name and password as empty strings, not null.
        assertEquals("", prefs.getUserName());
        assertEquals("", prefs.getPassword());
    }

    @Test
    public void updateOpensTheStorePage() throws Exception {
        openSettings().findViewById(R.id.tv_update).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update row opens the store page for the app's package through a market: URI.
        assertEquals("market://details?id=com.velvenor.app", store.getDataString());
    }
}
