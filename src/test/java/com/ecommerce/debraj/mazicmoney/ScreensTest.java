/*
 * Robolectric tests drive the login, registration and transfer screens through their views, with
 * no server involved. They check the toasts, focus, stored preferences, toolbar and started
 * activities that each check produces. Every test builds a fresh activity, and transfer screens
 * get their receiver through the username extra by way of transferScreen.
 */
package com.ecommerce.debraj.mazicmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens' own checks, which need no server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * setup takes the activity through create, start and resume, so the extra is read and the
     * views exist before the test types or clicks.
     */
    private static FundTransferActivity transferScreen(String username) {
        Intent intent = new Intent().putExtra("username", username);
        return Robolectric.buildActivity(FundTransferActivity.class, intent).setup().get();
    }

    @Test
    public void registrationReportsAnEmptyName() {
        Registration activity = Robolectric.buildActivity(Registration.class).setup().get();
        activity.findViewById(R.id.btn_registration).performClick();
        assertEquals("Enter your Name", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.name).hasFocus());
    }

    @Test
    public void transferScreenPrefillsTheReceiverReportsAnEmptyAmountAndGoesBack() {
        // The extra "12 34" must show as "1234", so the screen drops the space before filling the
        // receiver field.
        FundTransferActivity activity = transferScreen("12 34");
        assertEquals("1234", ((EditText) activity.findViewById(R.id.edittext_number)).getText().toString());
        activity.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Balance Transfer", toolbar.getTitle());
        // The navigation button is found as the toolbar's ImageButton child, by type rather than
        // by id, and clicking it must finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filledTransferWithoutNetworkSaysSo() {
        FundTransferActivity activity = transferScreen("1002");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the case where Config.isNetworkAvailable returns false, so the
        // filled form must stop at the offline toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.edittext_amount)).setText("10");
        activity.findViewById(R.id.btn_transfer).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInWithAnEmptyPasswordSavesNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.userID)).setText("1001");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter your Password", ShadowToast.getTextOfLatestToast());
        // The password check fails before the preferences are written, so the user ID key must be
        // absent and no activity may have been started.
        assertFalse(activity.getSharedPreferences("ECommerce_App_", Context.MODE_PRIVATE).contains("ECommerce_App_uid"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
