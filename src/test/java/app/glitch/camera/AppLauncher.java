/*
 * Drives the app under Robolectric with native graphics at a fixed 360x640dp xhdpi size. It
 * registers a back camera, starts MainActivity and presses the button for the chosen screen. For
 * photo or video, it answers the pending picker with a file Uri. It then runs the main looper for
 * a while and draws the window's decor view into a bitmap, which it writes to target/<screen>.png.
 */
package app.glitch.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.hd.videostar.ui.activity.MainActivity;
import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the app in its host here (Robolectric), opens one screen and writes a PNG of the window:
 * mvn -B test -Dtest=AppLauncher -Dscreen=camera|photo|video [-Dmedia=FILE]
 * The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String screen = System.getProperty("screen", "camera");
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A default CameraInfo faces back, so this registers one back-facing camera with id 0 for
        // the camera screen to open.
        ShadowCamera.addCameraInfo(0, back);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any screen name other than camera or photo presses the video button.
        int button = screen.equals("camera") ? R.id.btnCamera : screen.equals("photo") ? R.id.btnPhoto : R.id.btnVideo;
        activity.findViewById(button).performClick();
        if (!screen.equals("camera")) {
            // The file given stands for the system picker's answer.
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            // The media property must be set for these screens; a relative path is resolved
            // against the working directory.
            Uri media = Uri.fromFile(new File(System.getProperty("media")).getAbsoluteFile());
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media));
        }
        // About one second of idling in 20 ms steps, so that work posted from background threads
        // reaches the main looper and runs.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the PNG matches the configured
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File out = new File("target", screen + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("AppLauncher: wrote " + out.getAbsolutePath());
    }
}
