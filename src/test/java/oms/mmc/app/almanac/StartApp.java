/*
 * Runs the app as a walkthrough under Robolectric and saves each screen as a PNG. start brings up
 * StandInServer on the base URL's port and picks the first intent with firstIntent. It then loops:
 * build and resume the activity, let delayed work run, and save it and any home tabs through save
 * and saveTabs. Next it takes the next started activity and stops or destroys the one left behind.
 * Intents that leave the app are skipped using known, and at the end the push tags and scheduled
 * alarms are printed.
 */
package oms.mmc.app.almanac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import oms.mmc.app.almanac.util.AlmanacConfig;
import standin.StandInServer;

/**
 * The start command (mvn -Pstart test): Robolectric plays Android. The manifest's application is created, the
 * launcher activity (or the intent of -Dstart.intent=component[,key=value...]) is started, each activity it
 * starts is followed as Android would, and each screen is saved as target/screens/NN-Activity.png. The app's
 * servers are the local stand-in server (stubs/server), started first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Caps the walk, so activities that keep starting each other still end after eight screens.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        // on the setting's default port, where the addresses the resources name point
        StandInServer server = StandInServer.start(Uri.parse(AlmanacConfig.getBaseUrl()).getPort(), new File("stubs/server/data"));
        // The setting is rewritten with the server's own URL so the app and the server agree.
        AlmanacConfig.setBaseUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Every device has an id (Robolectric leaves it unset).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d3c7e9b2f4a60");
        Intent intent = firstIntent(app);
        if (intent == null) {
            System.out.println("the manifest names no launcher activity yet");
            return;
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Ends when no followable intent is left or MAX_SCREENS screens have been saved; n numbers
        // the files.
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            // The first intent is not filtered by known, so a component that is not an Activity
            // fails here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start " + intent);
            // setup creates, starts and resumes the activity and makes it visible, with the intent
            // as its getIntent().
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            // Advances the main looper by eleven seconds of clock time, so posted work due within
            // that span has run before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            // For n = 3 the file name begins 03- and continues with the activity's simple name.
            save(activity, new File(dir, String.format("%02d-%s.png", n, type.getSimpleName())));
            saveTabs(activity, dir, n);
            // Robolectric queues started intents instead of launching them, so this is the
            // activity the current screen started while it ran.
            intent = shadowOf(app).getNextStartedActivity();
            // As Android would: the screen left behind stops, and goes when it has finished.
            controller.pause().stop();
            // Only a finished activity is destroyed; a stopped one stays alive, as on a back
            // stack.
            if (activity.isFinishing()) {
                controller.destroy();
            }
            // Skips intents without a component, and those naming no Activity class on the
            // classpath, taking the next queued one each time.
            while (intent != null && (intent.getComponent() == null || !known(intent.getComponent().getClassName()))) {
                System.out.println("not followed (outside the app): " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        // Prints null when no tag set was ever stored.
        System.out.println("push tags: " + app.getSharedPreferences("velviria_push", 0).getStringSet("tags", null));
        // Each alarm shows when it fires and the intent its PendingIntent would send.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            System.out.println("alarm: " + new java.util.Date(alarm.getTriggerAtMs()) + " " + shadowOf(alarm.operation).getSavedIntent());
        }
        server.stop();
    }

    private static Intent firstIntent(Application app) throws ClassNotFoundException {
        String wanted = System.getProperty("start.intent", "");
        // A value starting with ${ is an unfilled build-property placeholder and is treated as
        // unset, like the empty default.
        if (!wanted.isEmpty() && !wanted.startsWith("${")) {
            String[] parts = wanted.split(",");
            // The first part is the activity class name, and the component's package is the app's.
            Intent intent = new Intent().setComponent(new ComponentName(app, parts[0]));
            for (int i = 1; i < parts.length; i++) {
                // Splits at the first = only, so values may contain =. A part without = becomes an
                // empty string extra.
                String[] kv = parts[i].split("=", 2);
                String value = kv.length > 1 ? kv[1] : "";
                if (value.startsWith("date:")) {
                    // A day handed over as a Calendar, as ActivityLauncher does (ext_data=date:2026-12-15).
                    String[] ymd = value.substring(5).split("-");
                    intent.putExtra(kv[0], new GregorianCalendar(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2])));
                } else if (value.startsWith("enum:")) {
                    // An enum constant (mode=enum:oms.mmc.liba_login.util.picker.CropImageView$CropMode.RATIO_1_1).
                    int dot = value.lastIndexOf('.');
                    intent.putExtra(kv[0], (java.io.Serializable) Enum.valueOf((Class) Class.forName(value.substring(5, dot)), value.substring(dot + 1)));
                } else {
                    intent.putExtra(kv[0], value);
                }
            }
            return intent;
        }
        // Without the property, starts the first activity the manifest marks as launcher, using
        // the ACTION_MAIN and CATEGORY_LAUNCHER intent a launcher sends.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            return null;
        }
        return main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
    }

    /**
     * True only for a class that loads and is an Activity.
     */
    private static boolean known(String className) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** A screen with tabs (home's R.id.alc_home_tabs): each tab is chosen in turn and saved. */
    private static void saveTabs(Activity activity, File dir, int n) throws Exception {
        View tabs = activity.findViewById(R.id.alc_home_tabs);
        // Other screens, and a home screen that has already finished, are skipped.
        if (!(tabs instanceof RadioGroup) || activity.isFinishing()) {
            return;
        }
        for (int i = 0; i < ((ViewGroup) tabs).getChildCount(); i++) {
            // Every child is cast to RadioButton, so the group must hold nothing else.
            RadioButton tab = (RadioButton) ((ViewGroup) tabs).getChildAt(i);
            tab.performClick();
            // Two seconds of clock time let the chosen tab's content settle before it is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // For screen 1 and its second tab labelled T, the name is 01-, the class name, then
            // -2-T.png.
            save(activity, new File(dir, String.format("%02d-%s-%d-%s.png", n, activity.getClass().getSimpleName(), i + 1, tab.getText())));
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Clamped to at least 1 px, because createBitmap rejects a zero width or height, which a
        // window that was never laid out would have.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draws the whole decor view, not just the content view, into the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
