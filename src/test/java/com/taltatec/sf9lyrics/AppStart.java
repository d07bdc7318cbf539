/*
 * Robolectric helpers, plus a smoke test, that drive the app from its launcher. launch resolves
 * the manifest's LAUNCHER activity and makes it visible. tap clicks a list entry and returns the
 * intent it started. start builds the activity that intent names, so tests can walk from the
 * launcher into any screen. install registers a fake app so that implicit intents can resolve.
 */
package com.taltatec.sf9lyrics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would: the manifest's LAUNCHER activity. Prints what it lists and saves
 * a picture of the screen to target/launcher.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume; visible attaches its window
        // so that views are laid out and get sizes.
        return Robolectric.buildActivity(activity, main).setup().visible().get();
    }

    /** Taps the launcher's entry at the position and returns what it started. */
    static Intent tap(Activity launcher, int position) {
        // The list is the content frame's only child, because MainActivity sets it as the whole
        // content view.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, position, position);
        // Runs any work the click posted to the main looper, so that a start it queued is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next recorded start off the queue; null when the tap started nothing.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Installs an app whose activity takes the action on URIs of the scheme. */
    static void install(String action, String scheme) {
        ComponentName app = new ComponentName("org.example." + scheme, "App");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit starts and resolveActivity add the DEFAULT category, so a filter without it
        // would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a null scheme, the filter matches only intents that carry no data.
        if (scheme != null) filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(app, filter);
    }

    /** Starts the screen that an intent names, as the system would. */
    static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // Needs an explicit intent; an implicit one has no component and fails here.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(list.getItemAtPosition(i));
        }
        // The window has a size only because launch made the activity visible; NATIVE graphics
        // mode gives real pixels to draw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist relative to the working directory, or the stream
        // fails to open.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launcher.png");
    }
}
