/*
 * Shows sticker packs as tabbed pages of five-column image grids and passes a tapped sticker's
 * path to the hosting editor activity. The pack list comes from a JSON index that is downloaded
 * from cloud storage when the stored day of month differs from today's, cached privately as
 * stickers.txt, and read back from that cache otherwise. onCreate loads preferences and the root
 * folder, onCreateView marks the view ready, and onViewCreated starts loading. parseStickerJson
 * fills the static stickerPacks list that both pager adapters read, then schedules pager setup.
 * The activity, folder, pager adapter and click listener are static so the nested page fragments
 * can share them.
 */
package app.frame;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.bramerel.frame.FrameEditorActivity;
import com.waterfall.photoframes.MyCustomApplication;
import com.waterfall.photoframes.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickersFragment extends Fragment {

    private static final String logTag = StickersFragment.class.getSimpleName();

    /**
     * Storage root reference; it is public and static, and both onCreate and loadFromFirebase
     * reassign it.
     */
    public static StorageReference storageRef;
    private SharedPreferences preferences;

    /**
     * Each StickerPageFragment indexes this list by its "object" argument, so the list order must
     * match the pager positions.
     */
    private static List<FrameConfig> stickerPacks = new ArrayList<>();
    private static StickerPagerAdapter pagerAdapter;

    private static Activity activity;
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    private static SharedPreferences activityPreferences;

    /**
     * Shared by every page grid. It reads the path from the tapped grid's own StickerAdapter and
     * passes it, with the static folder, to the editor. The host activity must be a
     * FrameEditorActivity, or the cast throws.
     */
    private static AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StickerAdapter adapter = ((StickerAdapter) parent.getAdapter());
            if(adapter.getServerName().contains("llcl")){
                String fileName= adapter.getFileName(position);
                ((FrameEditorActivity) activity).loadImage(fileName,folder);

            }else {
                String fileName= adapter.getFileName(position);
                ((FrameEditorActivity) activity).loadImage(fileName,folder);

            }
        }
    };

    /**
     * Root path for remote image loads, replaced in onCreate from AppPrefs; it is static so the
     * static nested StickerAdapter can read it.
     */
    private static String folder = "jkk";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Set at the end of onCreateView. The setup runnable waits for it because viewPager and
     * tabLayout stay null until then.
     */
    private boolean viewReady = false;

    /**
     * Posts the pager setup to the calling thread's looper. It re-posts itself until the view and
     * attachment checks pass, so it is safe to call before onCreateView.
     */
    private void setupViewPager(){
        StickersFragment.activity = getActivity();
        final Handler handler = new Handler();
        Runnable setupAdapter = new Runnable() {
            @Override
            public void run() {
                // Retry on the next loop until the view is created and the fragment is attached
                if (viewReady && StickersFragment.this.isAdded() && activity != null) {
                    handler.removeCallbacks(this);
                    pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    // Restores the last selected tab saved by the page listener in onCreateView.
                    viewPager.setCurrentItem(getPageStickerSelectedIndex());
                    // Builds one tab per page, with titles from StickerPagerAdapter.getPageTitle.
                    tabLayout.setupWithViewPager(viewPager);
                    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                    int tabsCount = vg.getChildCount();
                    for (int j = 0; j < tabsCount; j++) {
                        ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                        AppCompatTextView tabViewChild = (AppCompatTextView) vgTab.getChildAt(1);
                    }
                } else {
                    handler.post(this);
                }
            }
        };
        handler.post(setupAdapter);
    }

    /**
     * Joins lines with no separator, so "{\n\"a\":1\n}" becomes "{\"a\":1}". This is harmless for
     * JSON, whose strings cannot hold raw line breaks.
     */
    private String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader buf = new BufferedReader(rd);
        String cp;
        while ((cp = buf.readLine()) != null) {
            sb.append(cp);
        }
        buf.close();
        return sb.toString();
    }

    /**
     * The download is asynchronous, so loadFromLocalFile at the end runs first and shows the last
     * cached index. A later success then re-parses with fresh data.
     */
    private void loadFromFirebase(){
        storageRef = storage.getReference();

        // Default index path, used unless AppPrefs holds a non-empty path.
        String strStickerPath = "ghh.txt";
        if(!AppPrefs.getInstance().getStrFilePath().isEmpty()){
            strStickerPath = AppPrefs.getInstance().getStrFilePath();
        }

        StorageReference stickerRef = storageRef.child(strStickerPath);
        try {
            // A scratch file for the download. Both the success and the failure listener delete
            // it.
            final File file = File.createTempFile("stickers", "txt");
            FileDownloadTask fileDownload = stickerRef.getFile(file);
            fileDownload.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    try {

                        // Skips processing when the fragment has been detached by the time the
                        // download finishes; the finally block still removes the temp file.
                        if(getContext() != null && getActivity() != null) {
                            String jsonString = readAll(new FileReader(file));

                            // Writes the cache before parsing, so the next loadFromLocalFile reads
                            // this copy even if parsing fails.
                            try (FileOutputStream outputStream = MyCustomApplication.getAppContext().openFileOutput("stickers.txt", Context.MODE_PRIVATE)) {
                                outputStream.write(jsonString.getBytes());
                            }
                            parseStickerJson(jsonString);
                            // Stores only the day of month. A download on the 14th is therefore
                            // skipped again on the 14th of any later month, and repeated on the
                            // 15th.
                            setCloudStickerReadingDate(Calendar.getInstance().get(Calendar.DATE));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        file.delete();
                    }
                }
            });
            fileDownload.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d(logTag, "StickersFragment.readFirebaseStorage Failure Exception" + exception.getMessage());
                    file.delete();
                    try {
                        // Guarded because the static activity may be null or finishing when the
                        // failure arrives.
                        Toast.makeText(activity, "OnFailure.Exception:"+exception.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                    // A day of month is never 0, so storing 0 forces a new download the next time
                    // the view is created.
                    setCloudStickerReadingDate(0);
                }
            });
        }catch (IOException ae){
            ae.printStackTrace();
            Toast.makeText(activity, "IOException:"+ae.getMessage(), Toast.LENGTH_LONG).show();
            Log.d(logTag, "StickersFragment.readFirebaseStorage IOException" + ae.getMessage());
            setCloudStickerReadingDate(0);
        }
        loadFromLocalFile();
    }

    private void loadFromLocalFile(){
        // Same directory that openFileOutput writes to, so this finds the cache made in
        // loadFromFirebase.
        File file1 = new File(activity.getFilesDir(), "stickers.txt");
        if(file1.isFile() && file1.exists()){
            try {
                String jsonString = readAll(new FileReader(file1));
                parseStickerJson(jsonString);
            } catch (IOException e) {
                e.printStackTrace();
                setCloudStickerReadingDate(0);
            }
        }
    }

    /**
     * Expects "status", "total_page", "files", "rootfolder" and "details". The list is cleared
     * first, so on a JSONException only the packs added before the failing key remain.
     */
    private void parseStickerJson(String jsonString){
        stickerPacks.clear();
        try {
            JSONObject obj = new JSONObject(jsonString);
            boolean status = obj.getBoolean("status");
            if(status){
                // Page keys are "1" to total_page under "files"; for total_page 2 it reads
                // files["1"] and files["2"], and each value names an array in "details".
                int totalPage = obj.getInt("total_page");
                List<String> serverFolders = new ArrayList<>();
                JSONObject files = obj.getJSONObject("files");
                for(int i = 0; i < totalPage; i++)
                    serverFolders.add(files.getString("" + (i + 1)));
                String rootFolder = obj.getString("rootfolder");
                JSONObject details = obj.getJSONObject("details");
                for (String serverFolder : serverFolders){
                    JSONArray stickerJsonArray = details.getJSONArray(serverFolder);
                    String[] stickerUris = new String[stickerJsonArray.length()];
                    for (int a = 0; a < stickerJsonArray.length(); a++){
                        // For rootfolder "r", folder "animals" and entry "cat.png", this gives
                        // "r/animals/cat.png".
                        stickerUris[a] = rootFolder + "/" + serverFolder + "/" + stickerJsonArray.getString(a);
                    }
                    FrameConfig config = new FrameConfig();
                    config.setBaseUrl(serverFolder);
                    config.setUrls(stickerUris);
                    stickerPacks.add(config);
                }
            }
            // Runs even when status is false, which gives a pager with no pages.
            setupViewPager();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "readJsonString.JSONException->" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The pager already shown reads stickerPacks too, so it hears of the change at once.
        if (viewPager != null && viewPager.getAdapter() != null)
            viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Holds the day of month of the last successful download; 0 means none or failed.
     */
    private int getCloudStickerReadingDate(){
        return preferences.getInt("cloudstickerreadingdate", 0);
    }

    private void setCloudStickerReadingDate(int value){
        preferences.edit().putInt("cloudstickerreadingdate", value).apply();
    }

    private int getPageStickerSelectedIndex(){
        return preferences.getInt("pagestickerselecind", 0);
    }

    private void setPageStickerSelectedIndex(int value){
        preferences.edit().putInt("pagestickerselecind", value).apply();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll1).setVisibility(View.GONE);
        view.findViewById(R.id.ll2).setVisibility(View.VISIBLE);
        // Downloads when the stored day of month differs from today's, and otherwise reads only
        // the cache.
        if(getCloudStickerReadingDate() != Calendar.getInstance().get(Calendar.DATE)) {
            loadFromFirebase();
        }else{
            loadFromLocalFile();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // Must be set here because onViewCreated reads the stored day right away, and onCreate
        // always runs before it.
        preferences = getActivity().getSharedPreferences("prefnamephotfssss", Activity.MODE_PRIVATE);
        folder = AppPrefs.getInstance().getStrRootPath();
        // Restore preferences
        activityPreferences = activity.getPreferences(Context.MODE_PRIVATE);

        activityPreferences.getBoolean("shared", false);
        activityPreferences.getBoolean("rated", false);


        // Access the storage
         storageRef = storage.getReference();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_fragment, root, false);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager_ll2);
        // Saves each selected page so setupViewPager can reopen it.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setPageStickerSelectedIndex(position);
            }
        });
        tabLayout = (TabLayout) v.findViewById(R.id.mTabs_ll2);
        viewReady = true;
        return v;
    }

    /**
     * Grid adapter over one pack's paths. getItem returns the position, so callers use getFileName
     * to get the path.
     */
    public static class StickerAdapter extends BaseAdapter {
        private String[] files;
        private Context context;
        private FrameConfig pack;

        public StickerAdapter(Context context, FrameConfig pack) {
            this.context = context;
            LayoutInflater.from(context);
            this.pack = pack;
            files = pack.getUrls();
        }

        public String getServerName() {
            return this.pack.getServerName();
        }

        public String getFileName(int index) {
            return files[index];
        }

        public int getCount() {
            return files.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if(context != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    // Sizing happens only for freshly inflated cells; recycled views keep their
                    // square size of 80 dp, converted to pixels by AppHelper.dpToPx.
                    convertView = inflater.inflate(R.layout.imageview_layout, null);
                    RelativeLayout relativeLayout = convertView.findViewById(R.id.rel_img_parent);
                    int newSize = AppHelper.dpToPx(context, 80);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                    params.width = newSize;
                    params.height = newSize;
                    relativeLayout.setLayoutParams(params);
                }

                ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview);
                // The cache name is the path with slashes removed, so "r/animals/cat.png" looks
                // for "ranimalscat.png" in the files directory. If that file is missing, the image
                // loads from folder + "/" + the full path.
                String fileName = files[position].replace("/", "");
                File cachedFile = new File(context.getFilesDir(), fileName);
                if(cachedFile.isFile() && cachedFile.exists()){
                    Glide.with(context.getApplicationContext()).load(cachedFile) // context can be Activity, Fragment or Application
                            .into(imageview);
                }else {
                    String newFolder = folder + "/";
                    Glide.with(context.getApplicationContext()).load(newFolder + files[position])
                            .into(imageview);
                }
            }

            return convertView;
        }
    }

    /**
     * Its page count follows the static list, which parseStickerJson refreshes with
     * notifyDataSetChanged.
     */
    public static class StickerPagerAdapter extends FragmentPagerAdapter {
        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return stickerPacks.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The position goes into the arguments rather than a field, so a page recreated by the
            // fragment manager still finds its pack.
            Fragment fragment = new StickerPageFragment();
            Bundle args = new Bundle();
            args.putInt("object", position);
            fragment.setArguments(args);
            return fragment;
        }
         @Override
        public CharSequence getPageTitle(int position) {
            String name = stickerPacks.get(position).getBaseUrl();
            // Capitalizes only the first letter, so "aNIMALS" becomes "Animals". It needs a
            // non-empty folder name, or substring throws.
            String cap = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
            return cap;
        }
    }

    public static class StickerPageFragment extends Fragment {
        private Activity hostActivity;
        private int position = 0;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            hostActivity = getActivity();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.frame_inside_fragment, root, false);
            GridView grid = (GridView) v.findViewById(R.id.gridView_suitchild);

            // Five columns, which fits the 80 dp cells set in StickerAdapter.getView.
            grid.setNumColumns(5);
            setupGrid(grid);
            return v;
        }

        private void setupGrid(GridView grid) {
            Bundle data = getArguments();
            // Index into stickerPacks that the pager adapter stored when it created this page.
            position = data.getInt("object");

            // If stickerPacks has shrunk below this position, get throws and the grid is simply
            // left without an adapter.
            try {
                StickerAdapter adapter = new StickerAdapter(hostActivity, stickerPacks.get(position));
                grid.setAdapter(adapter);
                grid.setOnItemClickListener(itemClickListener);
            } catch (Exception ignored) {

            }
        }
    }
}
