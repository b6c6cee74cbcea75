/*
 * Exposes named analytics operations over one wrapped delegate object. Every instance method
 * passes its arguments unchanged to one delegate method and returns that method's result, adding
 * no state or checks of its own. Instances come either from the constructor, given an existing
 * delegate, or from create, which builds the delegate through its static factory and asks that
 * delegate for the wrapper.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.r0_2;

import java.util.List;
import java.util.Map;

public class AnalyticsWrapper {
    /**
     * Set once at construction and never checked, so a null delegate makes every instance method
     * throw NullPointerException.
     */
    public final r0_2 delegate;

    public AnalyticsWrapper(r0_2 wrapped) {
        this.delegate = wrapped;
    }

    public static AnalyticsWrapper create(Context context, String appId, String appVersion, String analyticsUrl, Bundle extraParams) {
        return r0_2.s(context, appId, appVersion, analyticsUrl, extraParams).p();
    }

    public void beginSession(String key) {
        this.delegate.E(key);
    }

    public void clearConditionalUserProperty(Bundle params) {
        this.delegate.c(params);
    }

    public void endSession(String key) {
        this.delegate.G(key);
    }

    public long getTimestamp() {
        return this.delegate.n();
    }

    public String getAppInstanceId() {
        return this.delegate.u();
    }

    public String getAppId() {
        return this.delegate.v();
    }

    public List getConditionalUserProperties(String name, String appId) {
        return this.delegate.z(name, appId);
    }

    public String getCurrentScreenName() {
        return this.delegate.w();
    }

    public String getCurrentScreenClass() {
        return this.delegate.x();
    }

    public String getCurrentScreenId() {
        return this.delegate.y();
    }

    public int getMaxUserProperties(String name) {
        return this.delegate.m(name);
    }

    public Map getUserProperties(String name, String appId, boolean key) {
        return this.delegate.A(name, appId, key);
    }

    public void logEvent(String name, String key, Bundle params) {
        this.delegate.F(name, key, params);
    }

    public void setConditionalUserProperty(Bundle params) {
        this.delegate.b(params);
    }

    public void setCurrentScreen(Activity params, String key, String pageClass) {
        this.delegate.d(params, key, pageClass);
    }

    public void setUserPropertyInternal(String key, String value, Object params) {
        // The fourth argument is fixed to true, so callers cannot choose it.
        this.delegate.e(key, value, params, true);
    }

    public void setDefaultEventParameters(Bundle params) {
        // Shares one delegate method with getDefaultEventParameters. Only the boolean differs,
        // false here and true there, and the returned Bundle is dropped.
        this.delegate.o(params, false);
    }

    public Bundle getDefaultEventParameters(Bundle params) {
        return this.delegate.o(params, true);
    }

    public void setUserProperty(String name, String appId, Bundle params) {
        this.delegate.H(name, appId, params);
    }
}
