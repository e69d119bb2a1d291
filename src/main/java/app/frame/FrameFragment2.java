/*
 * Shows frame images as tabbed grids and reports the one a user taps. When the view is created, it
 * either downloads a JSON page list from Firebase Storage or reads the copy kept in app storage;
 * it downloads when the saved day-of-month differs from today's. parseFrameJson fills the static
 * pageNames list and framesByPage map, and setupPages builds or refreshes the tabs. Each tab is a
 * FrameGridFragment that reads those collections, plus the static activity, prefs and basePath
 * that the outer fragment sets in onCreate and onViewCreated. A tap hands the frame's relative
 * path and basePath to the listener given to newInstance.
 */
package app.frame;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.storage.FileDownloadTask;
import com.waterfall.photoframes.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameFragment2 extends Fragment {

    private final static String TAG = FrameFragment2.class.getSimpleName();

    /**
     * pageNames gives tab order and titles, and framesByPage maps each title to its frame paths;
     * both are static, so every instance and every grid shares them.
     */
    private static List<String> pageNames = new ArrayList<>();
    private static Map<String, List<String>> framesByPage = new HashMap<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Static, so every grid notifies the listener given to the most recent newInstance call.
     */
    private static FrameSelectListener selectListener;

    FramePagerAdapter pagerAdapter;

    public static class FramePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public FramePagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageNames.get(position);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment frag = new FrameGridFragment();

            Bundle args = new Bundle();
            // Stored one-based and converted back in FrameGridFragment: tab 0 is sent as 1 and
            // read back as position 0.
            args.putInt("posarg", position + 1);
            frag.setArguments(args);

            return frag;
        }
    }

    /**
     * Shared by all grids and overwritten by whichever grid built its view last; each
     * FrameImageAdapter keeps its own reference to the array it was given, so earlier grids keep
     * their items.
     */
    private static FrameItem[] frameItems;

    public static class FrameGridFragment extends Fragment {
        private int position = 0;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            GridView gridView = view.findViewById(R.id.gridView_suitchild);
            RelativeLayout lsuit = view.findViewById(R.id.imageView_layout_suit);
            position = getArguments().getInt("posarg") - 1;

            String pageName = pageNames.get(position);
            // The page name comes from pageNames, which parseFrameJson fills only together with
            // framesByPage, so the lookup finds a list for it.
            List<String> names = framesByPage.get(pageName);
            frameItems = new FrameItem[names.size()];

            new Random().nextInt(
                    3);
            int index = 0;
            for (int i = 0; i < frameItems.length; i++) {
                FrameItem sticker = new FrameItem();
                sticker.path = names
                        .get(index);
                frameItems[i] = sticker;

                index += 1;
            }

            FrameImageAdapter adapter = new FrameImageAdapter(
                    activity, frameItems);

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int i,
                                        long l) {
                    FrameItem frm = ((FrameImageAdapter) arg0
                            .getAdapter()).getFrame(i);
                    // A frame whose path is exactly nativeads is ignored on tap, and getView also
                    // skips loading an image for it.
                    if (frm.path.equals("nativeads")) {

                        return;
                    }
                    if (selectListener != null) {

                        // The path is relative; the adapter loads basePath + / + path, so the
                        // listener gets both halves needed to rebuild the full location.
                        selectListener.onFrameSelected(frm.path, basePath);

                    }

                }
            });
            prefs.getBoolean("suitlockPos" + position, true);
            lsuit.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {


                        }
                    });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.frame_inside_fragment, container, false);
        }
    }

    /**
     * Set in onCreate and read by the nested static classes, so they need no fragment reference.
     */
    private static Activity activity;
    public static com.google.firebase.storage.StorageReference storageRef;
    private com.google.firebase.storage.FirebaseStorage storage = com.google.firebase.storage.FirebaseStorage
            .getInstance();

    private static SharedPreferences prefs;

    private int getPageSelectIndex() {
        return prefs.getInt("pageframeselecind", 0);
    }

    /**
     * Day of month of the last successful download; 0 when nothing has been downloaded yet or
     * after a read or parse failure.
     */
    private int getCloudReadingDate() {
        return prefs.getInt("cloudframereadingdate", 0);
    }

    private void refreshPages() {

        setupPages();
    }

    /**
     * Can run from the download's failure callback after the fragment has been detached; the
     * isAdded and getContext checks keep it from touching views then.
     */
    private void setupPages() {
        // Tabs are built only when there is at least one page, and only then is emptyView
        // hidden.
        if (isAdded() && getContext() != null) {
            if (pageNames.size() > 0) {

                // The first call creates the adapter and links the tabs to the pager, and later
                // calls only notify the adapter of changed data. Both paths restore the saved tab,
                // and ViewPager clamps an index past the last page.
                if (pagerAdapter == null) {
                    pagerAdapter = new FramePagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);

                    tabLayout.setupWithViewPager(viewPager);

                    tabLayout.setScrollPosition(getPageSelectIndex(), 0,
                            true);

                    viewPager.setCurrentItem(getPageSelectIndex());

                } else {
                    pagerAdapter.notifyDataSetChanged();

                    tabLayout.setScrollPosition(getPageSelectIndex(), 0,
                            true);

                    viewPager.setCurrentItem(getPageSelectIndex());

                }

                emptyView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Stores the listener in a static field shared by all instances and returns a fragment with no
     * arguments.
     */
    public static Fragment newInstance(FrameSelectListener listener) {
        selectListener = listener;
        return new FrameFragment2();
    }


    /**
     * Joins the lines without their line breaks, so two lines a and b come back as ab; JSON still
     * parses unless a string value spans lines. Closing the BufferedReader also closes the reader
     * passed in.
     */
    private String readStream(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            builder.append(line);
        }
        in.close();
        return builder.toString();
    }

    private void downloadFrameFile() {

        storageRef = storage.getReference();
        String filePath = AppPrefs.getInstance().getFrameFilePath();
        // An unset key yields the non-empty default filepath, so frame.txt is used only when an
        // empty string was stored.
        com.google.firebase.storage.StorageReference viewRef = storageRef.child( filePath.isEmpty() ? "frame.txt" : filePath );

        try {
            // The suffix has no dot, so the name ends in txt directly; both listeners delete this
            // file when the download ends.
            final File tempFile = File.createTempFile("frame", "txt");
            final FileDownloadTask task = viewRef.getFile(tempFile);
            task.addOnSuccessListener(
                    new com.google.android.gms.tasks.OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(
                                FileDownloadTask.TaskSnapshot taskSnapshot) {
                            try {
                                // Skips the copy when getContext() or getActivity() is null, so nothing is written or
                                // reloaded in that case.
                                if (getContext() != null&&getActivity()!=null) {
                                    String file = readStream(new FileReader(tempFile) );

                                    // Saves the downloaded text under the private name that
                                    // loadLocalFrames reads, replacing any earlier copy.
                                    try (FileOutputStream outputStream = activity
                                            .openFileOutput(
                                                    "framefilename",
                                                    Context.MODE_PRIVATE)) {
                                        outputStream.write(file.getBytes());
                                    }

                                    // Example: a download on the 14th stores 14, so onViewCreated
                                    // loads the local copy for the rest of that day instead of
                                    // downloading again.
                                    saveReadingDate(Calendar.getInstance().get(
                                            Calendar.DAY_OF_MONTH));
                                    loadLocalFrames();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();

                            } catch (IOException e) {
                                e.printStackTrace();

                            } finally {
                                tempFile.delete();
                            }

                        }
                    });

            task.addOnFailureListener(
                    new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d(TAG,
                                    "FrameFragment.readFirebaseStorage Failure Exception"
                                            + e.getMessage());
                            tempFile.delete();
                            // The reading date is not updated on failure, so the next
                            // onViewCreated tries the download again; meanwhile any saved copy is
                            // shown.
                            loadLocalFrames();

                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,
                    "FrameFragment.readFirebaseStorage IOException"
                            + e.getMessage());
            loadLocalFrames();

        }
        // Runs right after the listeners are attached, without waiting for the download. Any saved
        // copy is shown at once and then replaced when the success listener reloads the new file.
        loadLocalFrames();

    }

    private TextView emptyView;
    /**
     * Expects total_page, a files object whose keys 1 to total_page name the pages, and a details
     * object giving each page's file names. Example: total_page 2, files {1: A, 2: B}, details {A:
     * [x.png], B: []} gives tabs A and B, with A holding A/x.png and B empty.
     */
    private void parseFrameJson(String json) {
        try {

            try {
                JSONObject jobject = new JSONObject(
                        json);
                int total_page = jobject.getInt("total_page");

                // pages
                List<String> names = new ArrayList<>();
                JSONObject pagesj = jobject
                        .getJSONObject("files");
                for (int i = 0; i < total_page; i++) {

                    // If any of these keys is missing, a JSONException is thrown and the whole
                    // parse is aborted.
                    names.add(pagesj.getString("" + (i + 1)));
                }

                // frames for each page
                Map<String, List<String>> frames = new HashMap<>();

                JSONObject object = jobject
                        .getJSONObject("details");
                for (String name : names) {

                    List<String> list = new ArrayList<>();
                    JSONArray jarray = object.getJSONArray(name);

                    for (int i = 0; i < jarray.length(); i++) {

                        // Prefixing the page name makes image loads resolve to basePath/page/file.
                        list.add(name
                                + "/" + jarray.getString(i));

                    }
                    // A page name listed twice maps to one list, so both of its tabs show the same
                    // frames.
                    frames
                            .put(name, list);

                }

                // Both are replaced only once the whole file has parsed, so a broken file leaves
                // the pages shown as they were.
                pageNames.clear();
                pageNames.addAll(names);
                framesByPage.clear();
                framesByPage.putAll(frames);
                refreshPages();
            } catch (JSONException e1) {
                e1.printStackTrace();
                // Resetting to 0 makes the next onViewCreated download again, because 0 never
                // equals a day of month (1 to 31).
                saveReadingDate(0);
            }
        } catch (Exception e) {
            // Also catches runtime failures such as one thrown while refreshing the pages, with
            // the same reset.
            e.printStackTrace();
            saveReadingDate(0);
            Log.i("FrameFragment",
                    "Exception:" + e.getMessage());
        }

    }

    private void loadLocalFrames() {
        File file = new File(activity.getFilesDir(),
                "framefilename");
        // With no saved file, such as before the first successful download, nothing is parsed and
        // no tabs appear.
        if (file.isFile() && file.exists()) {
            try {

                String content = readStream(new FileReader(file));

                parseFrameJson(content);
            } catch (IOException e1) {
                e1.printStackTrace();
                saveReadingDate(0);
            }
        }
    }

    private void saveReadingDate(int day) {
        prefs.edit().putInt("cloudframereadingdate", day).apply();
    }

    private void savePageIndex(int index) {

        prefs.edit().putInt("pageframeselecind", index).apply();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // basePath must be set before any grid loads images; an unset preference gives the default
        // rootpath.
        basePath = AppPrefs.getInstance().getFrameRootPath();

        AdsHelper.loadBannerAd(getContext(), (LinearLayout) view.findViewById(R.id.adConatiner));

        tabLayout = view.findViewById(R.id.mTabs);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                savePageIndex(position);
            }
        });

        emptyView = view.findViewById(R.id.nodata);
        emptyView.setVisibility(View.GONE);

        // On a fresh install the stored date is 0, which never matches, so the first visit always
        // downloads.
        if (getCloudReadingDate() != Calendar.getInstance().get(
                Calendar.DAY_OF_MONTH)) {

            downloadFrameFile();

        } else {
            loadLocalFrames();

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity and prefs are static and are read by the nested grids and adapters, so onCreate
        // must run before any of them is used.
        activity = getActivity();

        prefs = getActivity().getSharedPreferences(
                "prefnamephotfssss", Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.frame_fragment,  null,
                false);
    }

    private static String basePath = "hghghd";

    public static class FrameImageAdapter extends BaseAdapter {
        private Context context;

        private int imageWidth;
        private int imageHeight;

        FrameItem[] frames;

        public FrameImageAdapter(Context context, FrameItem[] frames) {
            this.context = context;
            this.frames = frames;
            // These are the same 110 by 150 dp arguments getView uses for the cell size, so Glide
            // decodes each image to match its cell.
            imageWidth = AppHelper.dpToPx(context,110);
            imageHeight = AppHelper.dpToPx(context,150);

        }

        /**
         * Returns the FrameItem for a cell; getItem returns only the position, so the click
         * handler uses this method instead.
         */
        public FrameItem getFrame(int index) {
            return frames[index];
        }

        @Override
        public int getCount() {
            return frames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        class ViewHolder {

            public ImageView imageView;
            public TextView titleView;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder = null;
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new cell is inflated and sized only when there is no recycled view; otherwise the
            // ViewHolder stored in the view's tag is reused.
            if (view == null) {
                view = inflater.inflate(R.layout.imageview_layout, null);

                holder = new ViewHolder();

                RelativeLayout rel = (RelativeLayout) view
                        .findViewById(R.id.rel_img_parent);

                int width = AppHelper.dpToPx(context,110);
                int height = AppHelper.dpToPx(context,150);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rel
                        .getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                rel.setLayoutParams(layoutParams);

                holder.imageView = (ImageView) view
                        .findViewById(R.id.imageview);

                holder.titleView = (TextView) view
                        .findViewById(R.id.ad_icon);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

            }
            try {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .fitCenter().override(
                                imageWidth, imageHeight);
                if (!frames[position].path.equals("nativeads")) {
                    com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(activity
                            .getApplicationContext()).load(
                            basePath + "/"
                                    + frames[position].path);
                    requestBuilder.apply(options);
                    requestBuilder.into(holder.imageView);

                    // For a nativeads cell, titleView keeps whatever visibility the recycled view
                    // already had.
                    holder.titleView.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                Log.d(TAG,
                        "FrameFragment.ImageAdapter getViewException"
                                + e.getMessage());

            }

            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    public interface FrameSelectListener {
        void onFrameSelected(String path, String basePath);
    }

}
