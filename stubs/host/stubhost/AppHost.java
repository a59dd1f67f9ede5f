// Stands in for the phone: the start command runs the app inside Robolectric (its host) against the replacement server.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.ui.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.HospitalServer;

/**
 * Launches StartActivity through the manifest's launcher intent, lets each screen run, prints its visible texts and
 * saves a PNG of it under target/screens. With -Dstart.account and -Dstart.password it logs in on the login screen.
 * The PNGs are drawn in Robolectric's native graphics mode, which the pom turns on where Robolectric has it (x86_64);
 * elsewhere they stay blank.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static int screens = 0;
    private static String lastToast;
    // the activities launched and not finished, the newest last: the phone's back stack
    private static final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    @Test
    public void start() throws Exception {
        HospitalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show(activity);
        activity = next(10000);
        show(activity);
        String account = System.getProperty("start.account");
        if (activity instanceof LoginActivity && account != null) {
            ((EditText) activity.findViewById(R.id.et_username)).setText(account);
            ((EditText) activity.findViewById(R.id.et_password)).setText(System.getProperty("start.password", ""));
            activity.findViewById(R.id.btn_login).performClick();
            activity = next(20000);
            runFor(5000);
            show(activity);
        }
    }

    /**
     * Creates, starts and shows the activity that an intent names, as the system does; an activity whose manifest
     * entry is singleTop and that is on top of the open ones gets the intent instead (onNewIntent).
     */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // finished activities have left the back stack, and a test's new application starts with none
        open.removeIf(c -> c.get().isFinishing() || c.get().getApplication() != app);
        ActivityController<? extends Activity> top = open.isEmpty() ? null : open.get(open.size() - 1);
        if (top != null && top.get().getComponentName().equals(intent.getComponent())
                && app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            return top.newIntent(intent).get();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller.get();
    }

    /** Runs the app until it starts an activity, then launches that one. */
    public static Activity next(long timeoutMillis) throws Exception {
        for (long waited = 0; waited < timeoutMillis; waited += 50) {
            runFor(50);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return launch(intent);
            }
        }
        throw new AssertionError("no activity was started");
    }

    /** Lets the main looper's clock and the app's own threads run for about that long. */
    public static void runFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("[toast] " + toast);
                lastToast = toast;
            }
        }
    }

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[png] " + file.getAbsolutePath());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog over it");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
