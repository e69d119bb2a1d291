/*
 * Shows frame images grouped into tabbed pages, reading the page list from a JSON file in Firebase
 * Storage and caching it as a private app file. onCreate stores the activity and preferences in
 * static fields. onViewCreated then either downloads the list, at most once per day of month as
 * tracked in preferences, or parses the cached copy. parseJsonPages fills the static pageNames and
 * pageFiles, and setupPager attaches a FramePagerAdapter whose FrameInsideFragment pages read
 * their files from those static maps and show them in a grid through FrameAdapter. Tapping a frame
 * passes its relative path and the base URL to the static FrameSelectListener given to
 * newInstance.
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

public class FrameFragment extends Fragment {

    /**
     * Set in onCreate and read by the nested static classes for Glide and file access; it is
     * shared by every instance.
     */
    private static Activity activity;

    /**
     * The listener is kept in a static field, so it serves every instance and outlives this one;
     * the fragment itself takes no arguments.
     */
    public static FrameFragment newInstance(FrameSelectListener selectListener) {
        FrameFragment.selectListener = selectListener;
        return new FrameFragment();
    }

    public static class FrameInsideFragment extends Fragment {
        /**
         * Zero-based index into pageNames, derived from the one-based posarg.
         */
        private int selectedPage = 0;

        public FrameInsideFragment() {
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            GridView gridview = (GridView) view.findViewById(R.id.gridView_suitchild);
            RelativeLayout imgViewLayout = (RelativeLayout) view.findViewById(R.id.imageView_layout_suit);

            Bundle args = getArguments();
            // FramePagerAdapter.getItem writes pageIndex + 1, so the first page arrives as 1 and
            // maps back to 0 here.
            selectedPage = args.getInt("posarg") - 1; //Since page start index is 1 for some reason

            // Needs pageNames and pageFiles already filled by parseJsonPages, with each page name
            // present as a key in pageFiles.
            List<String> files = pageFiles.get(pageNames.get(selectedPage));
            frameImages = new FrameItem[files.size()];

            new Random().nextInt(3);
            int fileIndex = 0;

            // Each path, such as "Floral/f1.png" with its page prefix, becomes one FrameItem, in
            // the same order as the JSON array.
            for (int i = 0; i<frameImages.length; i++) {
                FrameItem frame = new FrameItem();

                frame.path = files.get(fileIndex);
                frameImages[i] = frame;
                fileIndex++;
            }


            gridview.setAdapter(new FrameAdapter(activity, frameImages));
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    FrameAdapter frameAdapter = (FrameAdapter) parent.getAdapter();
                    FrameItem frameItem = frameAdapter.getFrame(position);
                    // Entries equal to "nativeads" never reach the listener. The base URL is
                    // passed along so that the receiver can form imageBaseUrl + "/" + path, the
                    // same address the grid loads.
                    if (!frameItem.path.equals("nativeads") && selectListener != null) {
                        selectListener.onFrameSelected(frameItem.path, imageBaseUrl);
                    }
                }
            });

            boolean isLock = preferences.getBoolean("suitlockPos" + selectedPage, true);
            if (isLock == false || true) {
                int newPos = selectedPage;
                imgViewLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is not attached to container here; the pager adds it.
            View view = inflater.inflate(R.layout.frame_inside_fragment, container, false);
            return view;
        }
    }

    public static interface FrameSelectListener {
        public void onFrameSelected(String filePath, String baseUrl);
    }

    /**
     * Grid adapter over a fixed FrameItem array that loads each thumbnail by URL with Glide.
     */
    public static class FrameAdapter extends BaseAdapter {
        private Context context;

        private int thumbWidth;
        private int thumbHeight;

        FrameItem[] frames;

        public FrameAdapter(Context c, FrameItem[] icons) {
            this.context = c;
            frames = icons;

            // The decode size equals the 110x150 dp cell set in getView, so Glide does not keep
            // full-size images for the grid.
            thumbWidth = AppHelper.dpToPx(c, 110);
            thumbHeight = AppHelper.dpToPx(c, 150);


        }

        public FrameItem getFrame(int position) {
            return frames[position];
        }

        class ViewHolder {
            public ImageView image;
            public TextView adIcon;
        }

        @Override
        public int getCount() {
            return frames.length;
        }

        @Override
        public Object getItem(int position) {

            // Returns the position, not the item; click handling uses getFrame to get the
            // FrameItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            LayoutInflater itemInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder vh = null;

            // A row is inflated only when no recycled view is offered. Its cell is fixed to
            // 110x150 dp, and the holder is stored as the tag so that reused rows skip the view
            // lookups.
            if (convertView == null) {
                view = itemInflater.inflate(R.layout.imageview_layout, null);
                vh = new ViewHolder();
                RelativeLayout imgParent = (RelativeLayout) view.findViewById(R.id.rel_img_parent);
                int viewWidth = AppHelper.dpToPx(context, 110);
                int viewHeight = AppHelper.dpToPx(context, 150);
                // The cast requires rel_img_parent to sit inside a LinearLayout in
                // imageview_layout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgParent.getLayoutParams();
                params.width = viewWidth;
                params.height = viewHeight;
                imgParent.setLayoutParams(params);

                vh.image = (ImageView) view.findViewById(R.id.imageview);
                vh.adIcon = (TextView) view.findViewById(R.id.ad_icon);

                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }

            try {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().fitCenter().override(thumbWidth, thumbHeight);

                // For a "nativeads" entry no image is requested, and adIcon keeps whatever
                // visibility it had.
                if (!frames[position].path.equals("nativeads")) {
                    // The URL is the root, a slash, and the page-prefixed path, for example root +
                    // "/Floral/f1.png". Glide is bound to the application context, so the load is
                    // not tied to this fragment's lifecycle.
                    com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(imageBaseUrl + "/" + frames[position].path);
                    requestBuilder.apply(options);
                    requestBuilder.into(vh.image);
                    vh.adIcon.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any failure while loading is only logged, and the row is still returned.
                Log.d(LOG_TAG, "FrameFragment.ImageAdapter getViewException" + e.getMessage());
            }

            return view;
        }
    }

    /**
     * One tab per entry in pageNames, titled with that page's name.
     */
    public static class FramePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public FramePagerAdapter(androidx.fragment.app.FragmentManager fM) {
            super(fM);
        }

        @Override
        public int getCount() {
            return pageNames.size();
        }

        @Override
        public CharSequence getPageTitle(int pageInd) {
            return pageNames.get(pageInd);
        }

        @Override
        public Fragment getItem(int pageIndex) {

            FrameInsideFragment fragment = new FrameInsideFragment();
            Bundle bundle = new Bundle();
            // Stored one-based; FrameInsideFragment subtracts one.
            bundle.putInt("posarg", pageIndex + 1);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    private static FrameItem[] frameImages;
    private static FrameSelectListener selectListener;
    FramePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView noDataView;

    private com.google.firebase.storage.FirebaseStorage storage;
    /**
     * Set to the storage root each time downloadBackgroundList runs.
     */
    public static com.google.firebase.storage.StorageReference storageReference;

    private static SharedPreferences preferences;

    private static final String LOG_TAG = FrameFragment.class.getSimpleName();
    /**
     * Page order taken from the JSON "files" object; static, so the nested pages can read it and
     * it survives fragment instances.
     */
    private static List<String> pageNames = new ArrayList<>();
    /**
     * Each page name mapped to its page-prefixed file paths; filled together with pageNames.
     */
    private static Map<String, List<String>> pageFiles = new HashMap<>();

    /**
     * Replaced in onViewCreated with AppPrefs' bg root path.
     */
    private static String imageBaseUrl = "hghghd";

    public FrameFragment() {
        storage = com.google.firebase.storage.FirebaseStorage.getInstance();
    }

    /**
     * Day of month (1 to 31) of the last successful download; 0 forces a download on the next
     * view.
     */
    private int getReadingDate() {
        return preferences.getInt("bggreadingdate", 0);
    }

    private int getPageIndex() {
        return preferences.getInt("pagebggselecind", 0);
    }

    private void refreshPager() {
        setupPager();
    }

    private void setupPager() {
        // Download callbacks can arrive after the fragment is detached, so views are touched only
        // while it is attached with a context.
        if (isAdded()) {
            if (getContext() == null)
                return;

            // The pager is set up only with one or more pages. With none, nothing is attached and
            // noDataView keeps its state.
            if (pageNames.size() > 0) {
                // A new adapter is attached while pagerAdapter is null; otherwise the existing one
                // is notified. Both branches restore the saved tab index, returning the user to
                // the last viewed page.
                if (pagerAdapter == null) {
                    FramePagerAdapter adapter = new FramePagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(adapter);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setScrollPosition(getPageIndex(), 0, true);
                    viewPager.setCurrentItem(getPageIndex());
                } else {
                    pagerAdapter.notifyDataSetChanged();
                    tabLayout.setScrollPosition(getPageIndex(), 0, true);
                    viewPager.setCurrentItem(getPageIndex());
                }
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lines are joined with no separator, so line breaks are dropped; closing br also closes rd.
     */
    private String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(rd);
        String read;
        while ((read = br.readLine()) != null) {
            sb.append(read);
        }
        br.close();
        return sb.toString();
    }

    /**
     * Starts the download of the list file into a temp file, then, after registering the
     * callbacks, parses the existing cache at once. Pages from the previous copy therefore appear
     * while the download runs and are parsed again when it ends.
     */
    private void downloadBackgroundList() {
        storageReference = storage.getReference();
        String bgfilePath = AppPrefs.getInstance().getBgFilePath();
        // An empty configured path falls back to "bg.txt" at the storage root.
        com.google.firebase.storage.StorageReference fileReference = storageReference.child(bgfilePath.isEmpty() ? "bg.txt" : bgfilePath);
        try {
            final File tempFile = File.createTempFile("bgg", "txt");
            FileDownloadTask task = fileReference.getFile(tempFile);
            task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    try {
                        // If the fragment is gone by completion, nothing is saved, and the temp
                        // file is still deleted in finally.
                        if (getContext() == null || getActivity() == null)
                            return;

                        String responseStr = readAll(new FileReader(tempFile));

                        // Written under the name loadCachedFrames reads, so the parse that follows
                        // uses the new content.
                        try (FileOutputStream outputStream = activity.openFileOutput("bggfi", Context.MODE_PRIVATE)) {
                            outputStream.write(responseStr.getBytes());
                        }

                        // Later views on the same day read the cache. Only the day of month is
                        // compared, so a stored 5 matches the 5th of any month.
                        saveReadingDate(Calendar.getInstance().get(Calendar.DATE));

                        loadCachedFrames();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        tempFile.delete();
                    }
                }
            });
            task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d(LOG_TAG, "FrameFragment.readFirebaseStorage Failure Exception" + exception.getMessage());
                    // On failure the previous cached copy, if any, is shown instead.
                    tempFile.delete();
                    loadCachedFrames();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "FrameFragment.readFirebaseStorage IOException" + e.getMessage());
            loadCachedFrames();
        }

        //To load cached
        loadCachedFrames();
    }

    /**
     * Expects {"total_page": n, "files": {"1": name, ...}, "details": {name: [file, ...]}} and
     * stores each file as name + "/" + file.
     */
    private void parseJsonPages(String jsonString) {
        try {
            try {
                JSONObject root = new JSONObject(jsonString);
                // Names are read by keys "1" to total_page: total_page 2 with files
                // {"1":"Floral","2":"Love"} gives ["Floral","Love"] whatever the key order in the
                // text.
                int totalPages = root.getInt("total_page");
                List<String> names = new ArrayList<>();
                JSONObject files = root.getJSONObject("files");
                for (int i = 0; i < totalPages; i++) {
                    int ind = i + 1;
                    String p = files.getString("" + ind);
                    names.add(p);
                }

                Map<String, List<String>> fileLists = new HashMap<>();
                JSONObject details = root.getJSONObject("details");
                for (String pageName : names) {
                    List<String> tempPageFiles = new ArrayList<>();
                    // A page name missing from details throws here, before the shared lists are
                    // touched.
                    JSONArray detailsArray = details.getJSONArray(pageName);
                    for (int i = 0; i<detailsArray.length(); i++) {
                        tempPageFiles.add(pageName + '/' + detailsArray.getString(i));
                    }
                    fileLists.put(pageName, tempPageFiles);
                }
                // Both are replaced only once the whole file has parsed, so a missing key leaves
                // the pages as they were.
                pageNames.clear();
                pageNames.addAll(names);
                pageFiles.clear();
                pageFiles.putAll(fileLists);

                refreshPager();
            } catch (JSONException e) {
                e.printStackTrace();
                // Resetting the stored date to 0 makes the next view download again instead of
                // reusing this content.
                saveReadingDate(0);
            }
        } catch (Exception e) {
            // Any other failure, including one raised while refreshing the pager, also resets the
            // date.
            e.printStackTrace();
            saveReadingDate(0);
            Log.i("BgFragment", "Exception:" + e.getMessage());
        }
    }

    /**
     * Parses the private "bggfi" copy if it exists; with no file nothing happens and the pager
     * stays as it was.
     */
    private void loadCachedFrames() {
        File internalFile = new File(activity.getFilesDir(), "bggfi");
        if (internalFile.isFile() && internalFile.exists()) {
            try {
                FileReader fr = new FileReader(internalFile);
                String cachedStr = readAll(fr);
                parseJsonPages(cachedStr);
            } catch (IOException e) {
                e.printStackTrace();
                //Move on...
                saveReadingDate(0);
            }
        }
    }

    private void saveReadingDate(int date) {
        preferences.edit().putInt("bggreadingdate", date).apply();
    }

    /**
     * Called on every page change, so the selected tab survives recreation of the fragment.
     */
    private void savePageIndex(int index) {
        preferences.edit().putInt("pagebggselecind", index).apply();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        imageBaseUrl = AppPrefs.getInstance().getBgRootPath();

        AdsHelper.loadBannerAd(getContext(), (LinearLayout) v.findViewById(R.id.adConatiner));

        tabLayout = (TabLayout) v.findViewById(R.id.mTabs);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                savePageIndex(i);
            }
        });
        noDataView = (TextView) v.findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);

        // Downloads whenever the stored day differs from today's day of month, including the
        // initial 0. For example, a stored 14 on the 15th downloads, while a stored 15 on the 15th
        // reads the cache.
        if (getReadingDate() != Calendar.getInstance().get(Calendar.DATE)) {
            downloadBackgroundList();
        } else {
            loadCachedFrames();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are static so that the nested pages and adapters can reach them; this has to run
        // before any page fragment is built.
        activity = getActivity();
        preferences = getActivity().getSharedPreferences("prefnamephotfssss", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflatedView = inflater.inflate(R.layout.frame_fragment, container, false);
        return inflatedView;
    }

}
