/*
 * Robolectric tests call login on the user-password and activation-code view models, each obtained
 * from its set-up activity, against a ProviderServer started before and stopped after each test.
 * Each test waits until the UI state leaves Loading, then checks for Success or an Error with a
 * given message. It reads the stored account through a separate PreferencesHelper. Refusals, a
 * stopped server and a device with no active network must leave the stored user name or activation
 * code empty.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import androidx.lifecycle.ViewModelProvider;
import com.blankj.utilcode.util.Utils;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.ui.auth.active.AuthActiveActivity;
import com.velvenor.app.ui.auth.active.AuthActiveViewModel;
import com.velvenor.app.ui.auth.userPass.AuthActivity;
import com.velvenor.app.ui.auth.userPass.AuthViewModel;
import com.velvenor.app.utils.UiStates;
import com.velvenor.stub.ProviderServer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two logins at view-model level, against the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    private ProviderServer server;
    private PreferencesHelper prefs;

    @Before
    public void setUp() {
        server = ProviderServer.start();
        // A second PreferencesHelper on the same application reads back what the view models
        // stored.
        prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AuthViewModel userPassViewModel() {
        // The view model is scoped to a fully set-up AuthActivity, as the screen would hold it.
        return new ViewModelProvider(Robolectric.buildActivity(AuthActivity.class).setup().get()).get(AuthViewModel.class);
    }

    private AuthActiveViewModel codeViewModel() {
        return new ViewModelProvider(Robolectric.buildActivity(AuthActiveActivity.class).setup().get())
                .get(AuthActiveViewModel.class);
    }

    /** The state after Loading. */
    private static UiStates result(Supplier<UiStates> state) throws InterruptedException {
        // Returns null while the state is Loading, so TestSupport.until keeps waiting. The state
        // is read twice, so a change between the two reads yields the newer value.
        return TestSupport.until(() -> state.get() == UiStates.Loading.INSTANCE ? null : state.get());
    }

    private static String expiry(String date) {
        // The expected expiry is local midnight of the date as epoch seconds in the default zone,
        // as a string. For example, 2099-12-31 becomes the seconds at 00:00 of that day in the
        // local zone.
        return String.valueOf(LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    private static String message(UiStates state) {
        // The state itself is the failure text, so a wrong state type shows what was received.
        assertTrue(String.valueOf(state), state instanceof UiStates.Error);
        return ((UiStates.Error) state).getMessage();
    }

    private static void setOffline() {
        // Setting the shadow's active network info to null makes the device look offline to code
        // that asks this ConnectivityManager.
        shadowOf((ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    @Test
    public void userPassLoginStoresTheAccountAndReportsSuccess() throws Exception {
        AuthViewModel vm = userPassViewModel();
        vm.login("demo", "demo123", "mac", "uid", "tv");
        assertTrue(result(() -> vm.getUiState().getValue()) instanceof UiStates.Success);
        assertEquals("demo", prefs.getUserName());
        assertEquals("demo123", prefs.getPassword());
        assertEquals(server.getUrl(), prefs.getUrl());
        assertEquals(expiry("2099-12-31"), prefs.getExpireDate());
    }

    @Test
    public void userPassRefusalShowsTheServerMessageAndFailuresStayOnScreen() throws Exception {
        AuthViewModel vm = userPassViewModel();
        vm.login("olduser", "old123", "mac", "uid", "tv");
        // The server refuses olduser; its message is shown as sent, and no user name is stored.
        assertEquals("Your subscription has expired", message(result(() -> vm.getUiState().getValue())));
        assertEquals("", prefs.getUserName());

        // With the server stopped, the call fails and the app's general_error string is expected
        // instead of a server message.
        server.stop();
        vm.login("demo", "demo123", "mac", "uid", "tv");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.general_error),
                message(result(() -> vm.getUiState().getValue())));
        setOffline();
        vm.login("demo", "demo123", "mac", "uid", "tv");
        // NoConnection is read without waiting, so login must set it before returning.
        assertSame(UiStates.NoConnection.INSTANCE, vm.getUiState().getValue());
        assertEquals("", prefs.getUserName());
    }

    @Test
    public void activationCodeLoginStoresTheAccountAndReportsSuccess() throws Exception {
        AuthActiveViewModel vm = codeViewModel();
        vm.login("1234567890", "mac", "uid", "tv");
        assertTrue(result(() -> vm.getUiState().getValue()) instanceof UiStates.Success);
        assertEquals("1234567890", prefs.getActiveCode());
        assertEquals("demo", prefs.getUserName());
        assertEquals("demo123", prefs.getPassword());
        assertEquals(server.getUrl(), prefs.getUrl());
        assertEquals(expiry("2099-12-31"), prefs.getExpireDate());
    }

    @Test
    public void activationCodeRefusalShowsTheStatusOrTheFallbackText() throws Exception {
        AuthActiveViewModel vm = codeViewModel();
        vm.login("1111111111", "mac", "uid", "tv");
        // Code 1111111111 must give the text Expired and code 0000000000 the text Invalid Code.
        assertEquals("Expired", message(result(() -> vm.getUiState().getValue())));
        vm.login("0000000000", "mac", "uid", "tv");
        assertEquals("Invalid Code", message(result(() -> vm.getUiState().getValue())));
        // Neither refused code may be stored.
        assertEquals("", prefs.getActiveCode());

        setOffline();
        vm.login("1234567890", "mac", "uid", "tv");
        assertSame(UiStates.NoConnection.INSTANCE, vm.getUiState().getValue());
        // The offline attempt must store no account either.
        assertEquals("", prefs.getUserName());
    }
}
