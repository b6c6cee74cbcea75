/*
 * Returns a new AppSetClient implementation for the given Context on each call.
 */
package appset;

import android.content.Context;

import com.google.android.gms.internal.appset.q_2;

public abstract class AppSetClients {
    public static AppSetClient create(Context context) {
        return new q_2(context);
    }
}
