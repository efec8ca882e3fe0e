/*
 * End-to-end Robolectric tests run sign-up, adding a user from the home screen, and balance
 * transfer against a local wallet server that is started before each test. Answers reach the
 * screens on the main looper, so each test clicks and then polls with awaitAnswer until a toast,
 * an alert or a log entry shows. logIn goes through LoginActivity and builds MainActivity from the
 * intent that login starts, so the home screen works with the user ID and password just typed.
 */
package com.ecommerce.debraj.mazicmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.ecommerce.debraj.mazicmoney.navitems.RegistrationFragment;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import wallet.WalletServer;

/** Each job against the wallet server's stand-in, through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Before
    public void startWallet() throws Exception {
        // start returns early when its static running field is already set, so calling it before
        // every test does not bind the ports again through that field.
        WalletServer.start();
    }

    /** Idles the main looper, where Volley delivers its answer, until the answer shows. */
    private static void awaitAnswer(BooleanSupplier shown) throws InterruptedException {
        // Polls up to 300 times, 50 ms apart, for about 15 seconds in all. Each pass idles the
        // main looper so that queued answers are delivered before the condition is checked again.
        for (int i = 0; i < 300 && !shown.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with this message when the answer never showed within the polls.
        assertTrue("no answer shown", shown.getAsBoolean());
    }

    private static String awaitAlert(AlertDialog before) throws InterruptedException {
        awaitAnswer(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a subclass of AlertDialog, so the progress dialog shown while
            // waiting is skipped. Comparing with before ignores a dialog that was already on
            // screen from an earlier step.
            return latest != before && !(latest instanceof ProgressDialog);
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the launcher and returns the home screen that it opens. */
    private static MainActivity logIn(String userID, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userID, userID);
        type(login, R.id.password, password);
        login.findViewById(R.id.btn_login).performClick();
        // The click must start exactly MainActivity, and that same intent then builds the home
        // screen, much as Android would.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    @Test
    public void signUpUnderAKnownUplineOpensLogInAndAnUnknownOneIsRefused() throws Exception {
        Registration activity = Robolectric.buildActivity(Registration.class).setup().get();
        type(activity, R.id.name, "Dipa Paul");
        type(activity, R.id.email, "dipa@example.com");
        type(activity, R.id.mobile, "9800000004");
        type(activity, R.id.uplineID, "4242");
        activity.findViewById(R.id.btn_registration).performClick();
        // Toast counts tell the first answer from the second, since a latest-toast text alone
        // could be left over from the first attempt.
        awaitAnswer(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Upline ID does not exist", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Same activity and same other fields; only the upline changes, to an ID the server knows.
        type(activity, R.id.uplineID, "1002");
        activity.findViewById(R.id.btn_registration).performClick();
        awaitAnswer(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("User added\\. User ID: \\d+, Password: \\d+"));
        // A successful sign-up must open the login screen and finish the registration screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addUserFromTheHomeScreenUnderTheLoggedInUser() throws Exception {
        MainActivity home = logIn("1001", "secret1001");
        assertEquals("Add User", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        assertEquals("1001", ((EditText) home.findViewById(R.id.uplineID)).getText().toString());
        type(home, R.id.name, "Esha Ghosh");
        type(home, R.id.email, "esha@example.com");
        type(home, R.id.mobile, "9800000005");
        home.findViewById(R.id.btn_registration).performClick();
        // Passing null accepts any non-progress alert, since none was shown earlier in this test.
        String message = awaitAlert(null);
        assertTrue(message, message.matches("User added\\. User ID: \\d+, Password: \\d+"));

        // The answer to a form that was left before it came shows nothing.
        home.findViewById(R.id.btn_registration).performClick();
        // The fragment is removed after the click but before the answer arrives. The wait then
        // keys on the second Response_registration log entry, so the test ends only once the late
        // answer has been handled.
        home.getSupportFragmentManager().beginTransaction().remove(RegistrationFragment.instance).commitNow();
        awaitAnswer(() -> ShadowLog.getLogsForTag("Response_registration").size() == 2);
    }

    @Test
    public void balanceTransferFromTheMenuMovesMoneyAndRefusesMoreThanIsLeft() throws Exception {
        MainActivity home = logIn("1002", "secret1002");
        // The menu item is triggered through the toolbar's menu rather than by a view click. The
        // started intent carries an empty username, so the receiver is typed on the transfer
        // screen below.
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.balance_transfer, 0));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("", started.getStringExtra("username"));
        FundTransferActivity transfer = Robolectric.buildActivity(FundTransferActivity.class, started).setup().get();

        type(transfer, R.id.edittext_number, "1003");
        type(transfer, R.id.edittext_amount, "1000");
        transfer.findViewById(R.id.btn_transfer).performClick();
        String message = awaitAlert(null);
        // The expected message has the success text, a line break, then a TXN number of one or
        // more digits.
        assertTrue(message, message.matches("Your transaction successfull\nYour transaction ID =TXN\\d+"));

        // The success alert is kept so that awaitAlert waits for a newer one. After sending 1000,
        // user 1002 must have less than 200.50 left, so the server refuses the second transfer.
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        type(transfer, R.id.edittext_number, "1003");
        type(transfer, R.id.edittext_amount, "200.50");
        transfer.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Insufficient balance", awaitAlert(success));
    }
}
