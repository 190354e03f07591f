/*
 * Sets up each screen test: storage in a fresh temporary folder, a back camera as id 0, a front
 * camera as id 1, and a flash feature that follows hasFlash. MainActivity is then built and run
 * through setup. The helpers drive the UI and the main looper. idle and idleFor run posted work,
 * top reads the fragment shown in myLayout, and the rest click, drag, touch, write images or pick
 * files as a user would. Subclasses change the device by overriding hasFlash, which startApp reads
 * before the activity is built.
 */
package app.glitch.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.glitch.config.StorageConfig;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.hd.videostar.ui.activity.MainActivity;
import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** The app started on a device with a back and a front camera and a flash. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    Intent picker;

    @Before
    public void startApp() {
        // rootDir is set before the activity starts, so every saved photo and video lands in the
        // temp folder.
        StorageConfig.rootDir = storage.getRoot().getPath();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A default CameraInfo faces back, so camera 0 is the back camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    boolean hasFlash() {
        return true;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the 1.5 s start/stop gate pass (it reads the wall clock) and the timers tick. */
    void passRecordGate() throws InterruptedException {
        // The sleep moves the wall clock past the gate, which looper idling does not advance.
        // idleFor then runs the timers.
        Thread.sleep(1600);
        idleFor(2500);
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    GlitchCameraFragment openCamera() {
        activity.findViewById(R.id.btnCamera).performClick();
        idle();
        return (GlitchCameraFragment) top();
    }

    /** Picks uri through the Photo or Video button; the screen opens, its looper not yet run. */
    CameraFilterFragment openPicked(int button, Uri uri) {
        activity.findViewById(button).performClick();
        // The picker intent is kept for tests to inspect, then answered with RESULT_OK and the uri
        // as its data.
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Pending transactions run directly, so top finds the new screen while its posted work is
        // still waiting.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (CameraFilterFragment) top();
    }

    File writePng(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = storage.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    void pickEntry(RecyclerView strip, int position) {
        // A 4000x200 layout makes the strip create view holders for its entries. Without a layout
        // pass, findViewHolderForAdapterPosition returns null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 200);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // The listener is called again with fromUser true, as a finger drag would report it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    void touch(View view, int action, float x) {
        // Each touch lands at y = 200, and only x varies.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 200, 0));
    }

    Button showcaseButton(ShowcaseView showcase) {
        // Returns the first Button child of the showcase, the one that reads Next or done.
        for (int i = 0; ; i++) {
            if (showcase.getChildAt(i) instanceof Button) {
                return (Button) showcase.getChildAt(i);
            }
        }
    }

    void hide(ShowcaseView showcase) {
        showcase.hide();
        // Runs 2 s of looper time so the hide finishes before the test goes on.
        idleFor(2000);
    }
}
