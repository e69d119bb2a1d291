/*
 * Drives the launch path end to end. The launcher activity is found from the manifest through the
 * package manager rather than named in the code. It is started with a launcher-style intent and
 * given ten seconds of main-looper time. The activity the splash then starts is built from the
 * splash's own intent, settled for two seconds and drawn to a PNG.
 */
package com.waterfall.photoframes;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bramerel.frame.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric (its host here): the splash screen, its
 * 10 seconds, then the activity it opens. Prints that activity and saves the home screen to
 * target/home.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host's part: permissions granted, the device's MediaStore, the stand-ins' data.
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first activity in this package that answers MAIN with LAUNCHER; if
        // there is none, the list is empty and get throws.
        ResolveInfo entry = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The class name makes the intent explicit, as a launcher's would be, before it is handed
        // to the activity.
        launcher.setClassName(app, entry.activityInfo.name);
        Activity splash = Robolectric.buildActivity(
                Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Host.settle(2000);
        System.out.println("Showing: " + home.getClass().getName());

        File png = new File("target/home.png");
        // The decor view is drawn so that the shot covers the whole window, not just the content.
        Host.write(Host.draw(home.getWindow().getDecorView()), png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
