/*
 * Opens a link, preferring the com.android.vending app when it is among the activities that can
 * view it. The constructor shows a wait dialog. doInBackground then resolves the URL's VIEW intent
 * and, on a match, pins it to that app's activity. onPostExecute closes the dialog and starts
 * either the pinned intent or a plain VIEW intent. The two steps pass state through the url,
 * intent and foundPlayStore fields.
 */
package app.frame;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

public class PlayStoreOpener extends AsyncTask<String, Void, String> {
    private Context context;
    private ProgressDialog progressDialog;
    boolean foundPlayStore = false;
    String url;
    Intent intent;

    public PlayStoreOpener(Context context) {
        this.context = context;
        // The dialog appears as soon as the task is constructed, before execute is called, and
        // stays up until onPostExecute.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... param) {
        // Only the first argument is read; calling execute with no arguments throws here.
        url = param[0];
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(this.intent, 0);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );

                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(componentName);
                foundPlayStore = true;
                break;
            }
        }
        // The result is unused, because onPostExecute reads the fields set above.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // No store app matched, so a plain VIEW intent for the same URL is started. With no app
        // for the link at all, a toast says so.
        try {
            if (!foundPlayStore) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                context.startActivity(intent);
            } else
                context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to open " + url, Toast.LENGTH_LONG).show();
        }
    }
}
