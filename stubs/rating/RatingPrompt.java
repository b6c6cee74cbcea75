// Stand-in for the rating library's prompt: a snackbar whose action opens the app's store page.
package rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.material.snackbar.Snackbar;

public final class RatingPrompt {
    private RatingPrompt() {
    }

    public static void show(Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content),
                        "Enjoying the app? Please rate it.", Snackbar.LENGTH_LONG)
                .setAction("Rate", v -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .show();
    }
}
