/*
 * Starts the app under Robolectric with native graphics on a 360x640 dp xhdpi screen, then reports
 * what a user would see. The test resolves the launch intent and builds that activity through its
 * full setup. It idles the looper, then prints the texts on screen and in any showing dialog, plus
 * the next started activity, and paints both windows into one PNG. main runs the same test as a
 * plain program through JUnitCore.
 */
package cn.sh.company.jianrenwang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as its host does it: the stand-in server on loopback, the manifest's launcher
 * activity, a few seconds of the main looper, then the visible texts and a screenshot.
 * Run with: mvn -q test-compile exec:exec@start [-Dstart.seconds=6]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        // Failure traces go to stdout, and the exit code is 0 only if every test passed.
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The component comes from the manifest's launcher entry, so the test names no activity
        // class itself.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        System.out.println("Starting " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Seconds come from the start.seconds system property, 6 if unset, so 6000 ms by default.
        TestSupport.idleFor(Long.getLong("start.seconds", 6) * 1000);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // A dialog's views live in its own window, not in the activity's decor view, so they are
        // collected separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        // Reports the first startActivity call the app made during the idle time, if any.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Visible texts: " + String.join(", ", texts));
        System.out.println("Next screen: " + (next == null ? "none" : next.getComponent().getClassName()));
        // At xhdpi (density 2) the 360x640 dp screen gives a 720x1280 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // a dialog is a window of its own: draw it over the screen, dimmed behind and centred
            View window = dialog.getWindow().getDecorView();
            // Alpha 0x99 is 153 of 255, about 60% black over the screen.
            canvas.drawColor(0x99000000);
            // Centring offset: a 600 px wide dialog on a 720 px screen moves 60 px right.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // A relative path, resolved against the working directory.
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void collect(View view, List<String> texts) {
        // A text counts only if its view and all ancestors are visible, part of it lies on screen,
        // and it is not empty. Buttons and edit fields qualify, being TextViews.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first with children in order, so texts come out in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
