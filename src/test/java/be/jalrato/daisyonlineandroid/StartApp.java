/*
 * Drives the launch in one Robolectric test, following up to five activity starts. It then lays
 * the last screen out at a fixed size and writes it as an indented outline and as a PNG, and
 * describe builds the outline by recursion over the visible views.
 */
package be.jalrato.daisyonlineandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.app.ui.activity.SplashActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as a device would: the stand-in servers, then App and the launcher, following
 * each screen the app opens, and shows the last one as a view tree (printed and in
 * target/start/screen.txt) and a picture (target/start/screen.png). Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        StandIns.startFresh();
        // Only created: the splash screen stays up, drawing frame after frame, until the app moves on.
        Activity screen = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).create().get();
        // Each hop waits for the current screen to start another activity and then builds that
        // one; if nothing starts within idleUntil's ten seconds, the loop ends.
        for (int hops = 0; hops < 5; hops++) {
            // Copied into an effectively final local so the lambda below can read it.
            Activity current = screen;
            // A one-element array lets the lambda hand back the intent it found.
            Intent[] next = new Intent[1];
            try {
                StandIns.idleUntil(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
            } catch (AssertionError stays) {
                // A timeout here means the current screen is the last one, not a failure.
                break;
            }
            // setup runs the whole lifecycle through resume, unlike the create-only splash screen.
            screen = Robolectric.buildActivity(classOf(next[0]), next[0]).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        // Measured and laid out at exactly 1080 by 1920, so the outline and the bitmap below share
        // one size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder tree = new StringBuilder(screen.getClass().getName()).append('\n');
        describe(root, "  ", tree);
        System.out.print(tree);

        Path out = Paths.get("target", "start");
        Files.createDirectories(out);
        Files.writeString(out.resolve("screen.txt"), tree);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode lets this draw real pixels into the bitmap.
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(out.resolve("screen.png").toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StandIns.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent names its target by class name; an unknown name becomes
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                // a view id made at run time
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each nesting level indents by two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), indent + "  ", out);
        }
    }
}
