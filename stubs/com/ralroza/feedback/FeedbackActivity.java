// Stand-in for the feedback library's screen: opens an e-mail composer, then finishes.
package com.ralroza.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, "Feedback: "
                            + getApplicationInfo().loadLabel(getPackageManager())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
