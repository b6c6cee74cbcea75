// Plain stand-in for the premium (in-app purchase) helper; billing is not rebuilt. It answers
// unpaid: isPremium reads a stored flag that nothing but a test sets, a purchase never completes,
// and verifyPurchase refuses every purchase.
package billing;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;

public class ConnectionMonitor {
    public static final String KEY_PREMIUM = "premium";

    /**
     * onConnected: the user is on the free version; onDisconnected: the user owns premium.
     */
    public interface RotationListener {
        void onConnected();

        void onDisconnected();
    }

    private final Context context;
    private RotationListener listener;

    public ConnectionMonitor(Context context, RotationListener listener) {
        this.context = context;
        this.listener = listener;
        report();
    }

    public static boolean isPremium(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREMIUM, false);
    }

    public static boolean verifyPurchase(Purchase purchase) {
        return false;
    }

    /**
     * The store is not reachable here, so the purchase does not complete and the state is
     * reported again.
     */
    public void purchase() {
        report();
    }

    public void release() {
        listener = null;
    }

    private void report() {
        if (listener == null) return;
        if (isPremium(context)) listener.onDisconnected();
        else listener.onConnected();
    }
}
