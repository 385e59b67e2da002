package com.calrino.qrsend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric: it registers the media info that a device would
 * read from the raw sound, then starts the manifest's launcher activity to resumed; it hands the app
 * the result that the camera scanner returns, and brings up the screens that the app starts.
 */
final class Host {
    private Host() {
    }

    static ActivityController<? extends Activity> startLauncher() throws ClassNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                        Uri.parse("android.resource://" + pkg + "/" + R.raw.scan)),
                new ShadowMediaPlayer.MediaInfo(150, 0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /**
     * Taps Scan and answers the scanner request the app started, stopping the main screen while the
     * scanner covers it; a null format cancels the scan.
     */
    static Intent scan(ActivityController<? extends Activity> app, String contents, String format) {
        Activity main = app.get();
        main.findViewById(R.id.btnscan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        Intent request = started.intent;
        app.pause().stop().restart();
        if (format == null) {
            shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", format));
        }
        app.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /** Picks a menu item of the main screen and brings up the screen it starts, the main one stopped. */
    static <T extends Activity> T open(ActivityController<? extends Activity> app, int item, Class<T> screen) {
        shadowOf(app.get()).clickMenuItem(item);
        Intent next = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        app.pause().stop();
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Goes back from a screen to the main one. */
    static void back(ActivityController<? extends Activity> app, Activity screen) {
        screen.onBackPressed();
        app.restart().resume();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views under a view, in screen order. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                found.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
