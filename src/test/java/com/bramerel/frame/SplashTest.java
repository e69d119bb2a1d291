/*
 * Launches SplasActivity, lets 9000 and then 1100 more pass through Host.settle, and checks that
 * nothing has started at the first mark, while after the second the next started intent targets
 * MainActivity and the splash is finishing.
 */
package com.bramerel.frame;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashOpensHomeAfterTenSeconds() {
        Host.setUp();
        ActivityController<SplasActivity> splash = Robolectric.buildActivity(SplasActivity.class).setup();
        // The split brackets ten seconds: 9000 falls short of it, and 9000 + 1100 = 10100 passes
        // it.
        Host.settle(9000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        Host.settle(1100);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
