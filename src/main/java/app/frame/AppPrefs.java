/*
 * Keeps app-wide settings in one private SharedPreferences file opened from the application
 * context: three pairs of root and file paths, two URLs and a version code. A single instance is
 * built on the first getInstance call and reused after that, so every caller shares the same prefs
 * handle. Each getter pairs with the setter that uses the same key. Each setter writes through
 * apply(), which makes the value readable at once and saves it to disk in the background.
 */
package app.frame;

import android.content.Context;
import android.content.SharedPreferences;

import com.waterfall.photoframes.MyCustomApplication;

public class AppPrefs {
    /**
     * Stays null until the first getInstance call, and the constructor needs the application
     * context to be available by then.
     */
    private static AppPrefs instance = null;

    SharedPreferences prefs;

    private AppPrefs(){
        prefs = MyCustomApplication.getAppContext().getSharedPreferences("beachghdphotofram", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(){
        if(instance == null){
            instance = new AppPrefs();
        }
        return instance;
    }

    public String getBgRootPath(){
        // A key that was never written returns the placeholder rootpath; the other path getters
        // fall back to rootpath or filepath in the same way.
        return prefs.getString("bgreopathdd", "rootpath");

    }
    public String getBgFilePath(){
        return prefs.getString("bgfilshatalol", "filepath");
    }

    public String getStrRootPath(){
        return prefs.getString("strkrotsrend", "rootpath");

    }

    public String getStrFilePath() {
        return prefs.getString("stridksfiledww", "filepath");
    }

    public String getFrameRootPath(){
        return prefs.getString("frmropatsh", "rootpath");

    }

    public String getFrameFilePath() {
        return prefs.getString("frafilsjhd", "filepath");
    }

    public int getRestrictedVersionCode() {
        // Reads as 0 when never set.
        return prefs.getInt("rhesghtrictedversioncode", 0);
    }
    public String getSecondPromoUrl(){
        return prefs.getString("secondpromsvhsuel", "http:");
    }
    public String getMainAppUrl(){
        return prefs.getString("maiapprmurl", "http:");
    }


    public void setBgFilePath(String value){
        prefs.edit().putString("bgfilshatalol", value).apply();

    }

    public void setBgRootPath(String value){
        prefs.edit().putString("bgreopathdd", value).apply();

    }
    public void setStrRootPath(String value){
        prefs.edit().putString("strkrotsrend", value).apply();
    }

    public void setStrFilePath( String value){
        prefs.edit().putString("stridksfiledww", value).apply();

    }

    public void setFrameRootPath(String value){
        prefs.edit().putString("frmropatsh", value).apply();
    }

    public void setFrameFilePath( String value){
        prefs.edit().putString("frafilsjhd", value).apply();

    }
    public void setRestrictedVersionCode(int value){
        prefs.edit().putInt("rhesghtrictedversioncode", value).apply();

    }

    public void setSecondPromoUrl( String value){
        prefs.edit().putString("secondpromsvhsuel", value).apply();

    }

    public void setMainAppUrl( String value){
        prefs.edit().putString("maiapprmurl", value).apply();

    }


}
