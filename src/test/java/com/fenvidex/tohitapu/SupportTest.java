/*
 * Drives AboutActivity under Robolectric against the billing stub, whose static fields
 * storeResponse, storeProducts and storePurchases stand in for the store. The first test leaves
 * them at their defaults, a device without the store. The other two set them before the activity
 * starts. The stub posts every answer to the main looper, so the tests call idle() before reading
 * what a billing callback changed on a button, a toast or the preferences.
 */
package com.fenvidex.tohitapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The support screen and its billing. */
public class SupportTest extends AppTestCase {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the view with that id is not a Button.
     */
    static String text(AboutActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the URL of the first URLSpan in the view's text; text that is not Spanned, or that
     * has no link, makes this throw instead of returning.
     */
    static String link(AboutActivity activity, int id) {
        Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
        return text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }

    @Test
    public void buttonsWaitThenReadNotAvailableWithoutTheStore() {
        // Only create() runs here, so the button can still be read as "Please wait" before the
        // stub's posted setup result arrives.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, new Intent(context, AboutActivity.class)).create().get();
        assertEquals("Please wait", text(activity, R.id.button1play));
        idle();
        assertEquals("Not available", text(activity, R.id.button1play));
        assertEquals("Not available", text(activity, R.id.button3play));

        // With the store unavailable, a purchase button answers with a toast instead of starting a
        // purchase.
        click(activity, R.id.button2play);
        assertEquals("Not available", ShadowToast.getTextOfLatestToast());

        assertEquals("mailto:support@scripture-share.example", link(activity, R.id.email));
        assertEquals("https://scripture-share.example/about", link(activity, R.id.moreinfo));
        click(activity, R.id.buttonpatreon);
        Intent patreon = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, patreon.getAction());
        assertEquals(Uri.parse("https://patreon.example/tohitapu"), patreon.getData());
        // No purchase went through, so the subscription flag must still be absent.
        assertFalse(prefs.getBoolean("PAID_SUB", false));
    }

    @Test
    public void anAcknowledgedPurchaseSetsPaidSubAndEndsTheReminder() {
        // Setup succeeds and the subscription product is listed. A purchase with a matching sku
        // makes the stub's purchase flow report OK with that purchase.
        BillingClient.storeResponse = BillingClient.BillingResponseCode.OK;
        BillingClient.storeProducts.add(new SkuDetails("support_medium", BillingClient.SkuType.SUBS));
        Purchase purchase = new Purchase("support_medium", "token-1");
        BillingClient.storePurchases.add(purchase);

        AboutActivity activity = start(AboutActivity.class, new Intent(context, AboutActivity.class));
        assertEquals("Medium support\nmonthly", text(activity, R.id.button2play));
        click(activity, R.id.button2play);
        idle();
        // The stub marks the purchase acknowledged only because its token matches "token-1" and
        // storeResponse is OK.
        assertTrue(purchase.isAcknowledged());
        assertTrue(prefs.getBoolean("PAID_SUB", false));
        assertEquals("Thank you for your support. God bless you!", ShadowToast.getTextOfLatestToast());

        // Even at a visit count of 2, a paid subscription keeps the support reminder off.
        prefs.edit().putInt("VISIT_COUNT", 2).apply();
        assertFalse(NavigationTest.remindsOfSupport());
    }

    @Test
    public void aCancelledPurchaseShowsTheCancelToastAndLeavesPaidSubUnset() {
        BillingClient.storeResponse = BillingClient.BillingResponseCode.OK;
        // No purchase is added for "support_small", so the stub's flow reports USER_CANCELED and
        // passes null purchases to the listener.
        BillingClient.storeProducts.add(new SkuDetails("support_small", BillingClient.SkuType.SUBS));

        AboutActivity activity = start(AboutActivity.class, new Intent(context, AboutActivity.class));
        click(activity, R.id.button1play);
        idle();
        assertEquals("The purchase was cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("Small support\nmonthly", text(activity, R.id.button1play));
        assertFalse(prefs.getBoolean("PAID_SUB", false));
    }
}
