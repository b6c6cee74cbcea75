/*
 * Checks AppUpdateReceiver under Robolectric. It must be registered for the package-replaced
 * broadcast, and it may open a billing connection only for that broadcast and only while the
 * KEY_BILLING_V5_UPDATED flag is unset. processPurchases must leave the flag unset on a failed
 * query or a purchase it does not accept. The flag is read back through Prefs, and onReceive is
 * called directly with the rule's application context.
 */
package com.ralroza.gpsspeedometer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralroza.gpsspeedometer.receiver.AppUpdateReceiver;
import com.ralroza.gpsspeedometer.util.Prefs;
import com.ralroza.gpsspeedometer.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateReceiverTest {
    @Rule
    public final AndroidHost host = new AndroidHost();
    private final AppUpdateReceiver receiver = new AppUpdateReceiver();

    private void receive(String action) {
        receiver.onReceive(host.app, new Intent(action));
    }

    /**
     * The flag defaults to false, so this reads true only after the receiver stored it.
     */
    private static boolean rechecked() {
        return Prefs.getBoolean(Prefs.KEY_BILLING_V5_UPDATED, false);
    }

    @Test
    public void packageReplacedRechecksUnpaidStoresFlagAndEndsConnection() {
        boolean registered = false;
        // Looks the receiver up through the package manager, so a missing manifest entry fails the
        // test even though onReceive is then called directly.
        for (ResolveInfo info : host.app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(host.app.getPackageName()), 0)) {
            registered |= info.activityInfo.name.equals(AppUpdateReceiver.class.getName());
        }
        assertTrue(registered);
        receive(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertTrue(rechecked());
        // After the check the client is no longer ready, so the connection was ended.
        assertFalse(receiver.billingClient.isReady());
    }

    @Test
    public void otherBroadcastsAndADoneRecheckStartNoConnection() {
        receive(Intent.ACTION_BOOT_COMPLETED);
        // An action other than package-replaced leaves the client unset, so no connection was
        // started.
        assertNull(receiver.billingClient);
        // With the flag already stored, even package-replaced starts no connection.
        Prefs.putBoolean2(Prefs.KEY_BILLING_V5_UPDATED, true);
        receive(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNull(receiver.billingClient);
    }

    @Test
    public void failedQueryOrUnverifiedPurchaseLeavesTheFlagUnset() {
        // A client is set by hand so processPurchases has one to use without the package-replaced
        // path.
        receiver.billingClient = BillingClient.newBuilder(host.app).a();
        // A failed response code with no purchases must not store the flag.
        receiver.processPurchases(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, null);
        assertFalse(rechecked());
        // This purchase carries the premium product and the PURCHASED state, yet even with an OK
        // code it must not store the flag.
        Purchase premium = new Purchase(Collections.singletonList(Utils.PREMIUM_PRODUCT_ID),
                Purchase.PurchaseState.PURCHASED, true, "token");
        receiver.processPurchases(BillingClient.BillingResponseCode.OK, Collections.singletonList(premium));
        assertFalse(rechecked());
    }
}
