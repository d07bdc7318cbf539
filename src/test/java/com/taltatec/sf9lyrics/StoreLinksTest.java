package com.taltatec.sf9lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher's two store entries, when no store app takes their market:// links. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
    @Test
    public void withNoStoreAppTheWebPageOpens() throws Exception {
        Activity launcher = AppStart.launch();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // One viewer per scheme, since the two entries fall back to http and https respectively.
        AppStart.install(Intent.ACTION_VIEW, "http");
        AppStart.install(Intent.ACTION_VIEW, "https");
        assertEquals("http://play.google.com/store/apps/details?id=com.taltatec.sf9lyrics", AppStart.tap(launcher, 5).getDataString());
        assertEquals("https://play.google.com/store/apps/dev?id=taltatec", AppStart.tap(launcher, 6).getDataString());
    }

    @Test
    public void withNothingToOpenItTheToastSaysSo() throws Exception {
        Activity launcher = AppStart.launch();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int entry = 5; entry <= 6; entry++) {
            // Null means no intent was started at all, so the toast is the only result.
            assertNull(AppStart.tap(launcher, entry));
            assertEquals("Unable to open the store link", ShadowToast.getTextOfLatestToast());
        }
    }
}
