/*
 * Static helpers shared across the app: pixel conversion, theme lookup, cached screen size, and
 * Volley-based loading of a remote list of other apps and of images. loadAppList fetches a JSON
 * list once, drops this app's own package, keeps the rest in the static appList and passes it to
 * the listener. Later calls reuse that cache without a network request. initScreenMetrics has to
 * run before screenWidth, screenHeight or appContext are read, since they keep their defaults
 * until then. The image helpers go through the application's shared ImageLoader and report only
 * non-null bitmaps.
 */
package app.frame;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import com.waterfall.photoframes.MyCustomApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    private static final String LOG_TAG = "AppHelper";

    /**
     * Pixel sizes filled by initScreenMetrics; both are 0 until it has run.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int editorOpenCount;

    public static Context appContext;
    private static DisplayMetrics displayMetrics;

    /**
     * Cache for loadAppList; while it is empty, every call goes to the network.
     */
    static List<AppInfo> appList = new ArrayList<>();

    /**
     * Uses the system resources' density rather than ctx's own, and truncates the result: 110 dp
     * at density 2.75 gives 302.5, returned as 302.
     */
    public static int dpToPx(Context ctx, int dp) {
        //get phones density
        float density = ctx.getResources().getSystem().getDisplayMetrics().density;

        //calculate equivalent pixels depending on device density
        return (int) (dp * density);
    }

    /**
     * Returns the raw data word of the resolved attribute, such as a color int; resolveRefs true
     * follows references to the final value.
     */
    public static int resolveThemeAttr(Context ctx, int attr) {
        TypedValue value = new TypedValue();
        ctx.getTheme().resolveAttribute(attr, value, true);

        return value.data;
    }

    public static void loadAppList(Context context, AppListListener listener, String ROOT_URL) {
        // Only an empty cache triggers a request; a filled cache is delivered to the listener
        // synchronously, before this method returns.
        if (appList.size() < 1) {

            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("Loading...");
            dialog.show();

            // Method 0 is GET in Volley's Request.Method, and the null argument means no request
            // body.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(0, ROOT_URL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(LOG_TAG, response.toString());
                    // The dialog is hidden before parsing, so it goes away on success and on a
                    // JSON error alike.
                    dialog.hide();
                    try {
                        // A false status leaves the cache as it was and calls no listener. A
                        // missing status or applist key throws JSONException and shows the
                        // "failed" toast.
                        if (response.getBoolean("status")) {
                            JSONArray applist = (JSONArray) response.get("applist");

                            if (applist != null) {
                                // Cleared before refilling, so a second response arriving for the
                                // same empty cache does not duplicate entries.
                                appList.clear();
                                for (int i = 0; i < applist.length(); i++) {
                                    JSONObject jsonObject = applist.getJSONObject(i);
                                    if (jsonObject != null) {
                                        String app_name = jsonObject.getString("name");
                                        String package_name = jsonObject.getString("package_name");
                                        String redirect_url = jsonObject.getString("redirect_url");
                                        String app_icon_url = jsonObject.getString("app_icon_url");
                                        // This app's own entry is skipped so that it is never
                                        // offered to itself.
                                        if(!package_name.equals(context.getPackageName())){
                                            appList.add(new AppInfo(package_name, redirect_url, app_name, app_icon_url));
                                        }

                                    }
                                }
                                // The listener is called only if at least one other app remains. A
                                // list holding only this app gives no callback and leaves the
                                // cache empty, so the next call fetches again.
                                if (appList != null && appList.size() > 0 && listener != null) {
                                    listener.onAppsLoaded(appList);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the log and the dialog change; the listener is not
                    // called, and the cache stays empty for a retry.
                    VolleyLog.d(LOG_TAG, "Error: " + error.getMessage());
                    // hide the progress dialog
                    dialog.hide();
                }
            });
            // Adding request to request queue
            MyCustomApplication.getInstance().addToRequestQueue(jsonObjReq, "approtag");
        } else if (listener != null) {
            listener.onAppsLoaded(appList);
        }
    }

    public interface AppListListener{
        public void onAppsLoaded(List<AppInfo> appInfoList);
    }

    /**
     * Also stores the context in appContext for later static use; call it before reading the
     * screen fields.
     */
    public static void initScreenMetrics(Context context) {
        appContext = context;
        //grab a single DisplayMetrics to work with
        displayMetrics = context.getResources().getDisplayMetrics();

        //set the required width and height based on the display metrics
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    public static void loadImage(String url, final ImageView imageView) {
        MyCustomApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader can first call onResponse with a null bitmap while the
                // request is pending. Null bitmaps are therefore skipped, and the later call sets
                // the image.
                if (response.getBitmap() != null && imageView != null) {
                    imageView.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    public static void loadBitmap(String url, final BitmapListener listener) {
        MyCustomApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The same null-bitmap skip applies, so the listener fires only once a bitmap
                // exists.
                if (response.getBitmap() != null && listener != null) {
                    listener.onBitmapLoaded(response.getBitmap());
                }
            }
        });
    }

    public static class AppInfo {
        public String redirectUrl;
        public String appName;
        public String iconUrl;

        public AppInfo(String packageName, String redirectUrl, String appName, String iconUrl) {
            this.redirectUrl = redirectUrl;
            this.appName = appName;
            this.iconUrl = iconUrl;
        }
    }

    public interface BitmapListener{
        void onBitmapLoaded(Bitmap bitmap);
    }
}
