package com.taltatec.sf9lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * SCREENS and TITLES are parallel by index: launcher entry i opens SCREENS[i] titled
     * TITLES[i], e.g. entry 4 opens Gallery204782 titled "Photos".
     */
    private static final String[] SCREENS = {"Html146985", "Html146986", "Html146993", "Html146994", "Gallery204782"};
    private static final String[] TITLES = {"Lyrics 1", "Lyrics 2", "Lyrics 3", "Lyrics 4", "Photos"};

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        Activity launcher = AppStart.launch();
        for (int i = 0; i < SCREENS.length; i++) {
            Intent started = AppStart.tap(launcher, i);
            assertEquals("com.taltatec.sf9lyrics." + SCREENS[i], started.getComponent().getClassName());
            assertEquals(TITLES[i], AppStart.start(started).get().getTitle().toString());
        }
        assertEquals("market://details?id=com.taltatec.sf9lyrics", AppStart.tap(launcher, 5).getDataString());
        assertEquals("market://dev?id=taltatec", AppStart.tap(launcher, 6).getDataString());
    }

    @Test
    public void upReturnsToTheLauncher() throws Exception {
        Activity screen = AppStart.start(AppStart.tap(AppStart.launch(), 0)).get();
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // isFinishing proves the screen ended itself after starting the launcher, rather than
        // staying under it.
        assertTrue(screen.isFinishing());
    }
}
