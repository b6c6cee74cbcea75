/*
 * Lets a subclass react whenever the set of enabled location providers changes, such as the GPS
 * being switched on or off. A caller registers and unregisters the receiver against a Context, and
 * each matching broadcast is forwarded to onGpsStateChanged.
 */
package com.ralroza.gpsspeedometer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

public abstract class GpsSwitchStateReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    onGpsStateChanged();
  }

  public void registerReceiver(Context context) {
    try {
      context.registerReceiver(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void unregisterReceiver(Context context) {
    try {
      context.unregisterReceiver(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected abstract void onGpsStateChanged();
}
