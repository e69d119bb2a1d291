// Stand-in for Firebase Remote Config: values come from <stubs.data>/remote_config.json.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private volatile JSONObject fetched;
    private JSONObject active = new JSONObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Sets the settings.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Information on this config, holding its settings.
     */
    public Info getInfo() {
        return new Info();
    }

    /**
     * Reads the values file, which the system property stubs.data names the folder of (default
     * stubs/data); "{data}" in it stands for that folder's absolute path. A local file costs
     * nothing to read again, so there is no cache to expire.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final File data = new File(System.getProperty("stubs.data", "stubs/data")).getAbsoluteFile();
        return new Task<Void>().start(() -> {
            String text = new String(Files.readAllBytes(new File(data, "remote_config.json").toPath()),
                    StandardCharsets.UTF_8);
            fetched = new JSONObject(text.replace("{data}", data.getPath()));
            return null;
        });
    }

    /**
     * Makes the fetched values the ones getString returns; false when nothing was fetched.
     */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        // fetched is kept, so a second call returns true again, whereas Firebase returns false
        // once the fetched values are already active.
        active = fetched;
        return true;
    }

    /**
     * The active value, or "" when there is none.
     */
    public String getString(String key) {
        return active.optString(key);
    }

    public class Info {
        public FirebaseRemoteConfigSettings getConfigSettings() {
            return settings;
        }
    }
}
