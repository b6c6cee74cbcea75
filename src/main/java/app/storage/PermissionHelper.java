/*
 * Runs a runtime-permission flow for one Activity and reports the outcome through a
 * PermissionCallback. requestPermissions asks the system only for permissions not yet granted, or
 * calls onGranted at once if none are missing. The Activity must forward results to
 * onRequestPermissionsResult (request code 1994) and handleSettingsResult (request code 6794). On
 * a denial a dialog opens the app settings screen. Returning from there rechecks the pending
 * permissions and either calls onGranted or requests the missing ones again, so the flow repeats
 * until everything is granted or the dialog is cancelled.
 */
package app.storage;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralroza.gpsspeedometer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionHelper {
    public final Activity activity;
    /**
     * Built on the first denial and reused afterwards. Title, message or rationale settings
     * changed after that point do not alter it.
     */
    public AlertDialog dialog;
    /**
     * When true the dialog gets a Cancel button. Without it the dialog cannot be cancelled, so the
     * settings button is the only way out and onDenied is not reached.
     */
    public boolean showRationale;
    /**
     * Null means the default string resource is used when the dialog is built; the same applies to
     * deniedMessage.
     */
    public String deniedTitle;
    public String deniedMessage;
    public final List<String> pendingPermissions = new ArrayList<>();
    /**
     * Null until requestPermissions runs. Both result handlers return false while it is null.
     */
    public PermissionCallback callback;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean isNotGranted(Context context, String permission) {
        return !isGranted(context, permission);
    }

    public static boolean isGranted(Context context, String permission) {
        // The switch maps SYSTEM_ALERT_WINDOW to 1, WRITE_SETTINGS to 2 and everything else to 0.
        // A null permission throws NullPointerException when the switch runs.
        char c;
        switch (permission) {
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                c = 1;
                break;
            case Manifest.permission.WRITE_SETTINGS:
                c = 2;
                break;
            default:
                c = 0;
                break;
        }
        // These two permissions are checked through their own Settings calls and count as granted
        // below API 23. All others go through checkSelfPermission.
        if (c == 1) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        } else if (c == 2) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
        } else {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Stops at the first missing permission. An empty argument list returns true.
     */
    public static boolean areAllGranted(Context context, String... permissions) {
        for (String itemPermission : permissions) {
            if (isNotGranted(context, itemPermission)) {
                return false;
            }
        }
        return true;
    }

    public static void onCancelClick(DialogInterface dialog, int which) {
        // Cancelling, unlike dismissing, fires the dialog's cancel listener, which calls onDenied.
        dialog.cancel();
    }

    // Opens the app's settings screen so the user can grant the denied permissions there
    public final void onSettingsClick(DialogInterface d, int w) {
        try {
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + this.activity.getPackageName()));
            // Request code 6794 is what lets handleSettingsResult recognise the return from this
            // screen.
            this.activity.startActivityForResult(settingsIntent, 6794);
        } catch (ActivityNotFoundException e) {
            // If no activity can handle the intent, the error is only logged and the dialog still
            // closes without any callback.
            e.printStackTrace();
        }
        d.dismiss();
    }

    public final void onCancel(DialogInterface dialog) {
        // Runs only when the dialog is cancelled. The settings button just dismisses it, so the
        // settings result decides between onGranted and asking again.
        this.callback.onDenied();
    }

    /**
     * Rechecks everything in pendingPermissions, not just the denied ones. For example, with
     * pending [A, B], if the user grants A in settings, only B is requested again under code 1994.
     * Returns true whenever it consumed a 6794 result.
     */
    public boolean handleSettingsResult(int requestCode) {
        if (callback == null) {
            return false;
        } else if (requestCode == 6794) {
            List<String> permissionsToRequest = new ArrayList<>();
            for (String permission : pendingPermissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }
            if (permissionsToRequest.isEmpty()) {
                callback.onGranted();
            } else {
                ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[0]), 1994);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for code 1994 once a callback exists, whatever the outcome, so the Activity
     * knows the result was handled.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callback == null) {
            return false;
        } else if (requestCode == 1994) {
            // An interrupted request delivers empty arrays. It counts as cancelled, so neither
            // callback runs.
            if (permissions.length == 0) {
                return true;
            }
            List<String> permissionsNonGranted = new ArrayList<>();
            // grantResults is read at the same index as permissions. For example, [CAMERA,
            // LOCATION] with [GRANTED, DENIED] puts only LOCATION in the list, and the dialog
            // appears.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionsNonGranted.add(permissions[i]);
                }
            }
            if (permissionsNonGranted.isEmpty()) {
                callback.onGranted();
            } else {
                // The dialog is built only once. Later denials show the same instance again if it
                // is hidden, or leave it alone if it is already visible.
                if (dialog == null) {
                    dialogs.DialogBuilder builder = new dialogs.ConfirmDialogBuilder(activity)
                            .setIcon(R.drawable.ic_dialog_location)
                            .setTitle(deniedTitle == null
                                    ? activity.getString(R.string.warning)
                                    : deniedTitle)
                            .setMessage(deniedMessage == null
                                    ? activity.getString(R.string.permissions_deny_message)
                                    : deniedMessage)
                            .setPositiveButton(R.string.ok, this::onSettingsClick)
                            .setCancelable(false)
                            .setOnCancelListener(this::onCancel);
                    if (showRationale) {
                        builder.setNegativeButton(R.string.cancel, PermissionHelper::onCancelClick);
                    }
                    dialog = builder.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void requestPermissions(PermissionCallback callback, String... permissions) {
        if (callback == null) {
            // A null callback is replaced by a no-op, so the result handlers still run the flow
            // and never call a null callback.
            this.callback = new PermissionCallback() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied() {
                }
            };
        } else {
            this.callback = callback;
        }
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        if (permissionsToRequest.isEmpty()) {
            this.callback.onGranted();
        } else {
            // The whole argument list is appended, including permissions already granted. The list
            // is never cleared, so later settings checks also cover earlier requests and may hold
            // duplicates.
            Collections.addAll(pendingPermissions, permissions);
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[0]), 1994);
        }
    }

    public void setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
    }

    /**
     * The string is resolved now. It does not change a dialog that has already been built.
     */
    public void setDeniedTitle(int titleRes) {
        this.deniedTitle = activity.getString(titleRes);
    }

    public void setDeniedMessage(int messageRes) {
        setDeniedMessage(activity.getString(messageRes));
    }

    public void setDeniedMessage(String message) {
        this.deniedMessage = message;
    }
}
