/*
 * Drives the camera screen through its buttons, seek bars, touches, back key and lifecycle. It
 * checks the results: the filters on the recorder, widget visibility, saved files and camera
 * parameters. Each test opens a fresh screen through openCamera on a device with a back camera, a
 * front camera and a flash, with storage in a temporary folder. Tests that depend on posted work
 * call idle or idleFor so that main-looper messages run before the assertions. The recording tests
 * also sleep past a wall-clock gate.
 */
package app.glitch.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;

import app.glitch.config.StorageConfig;

import b.a.a.b.c_2;

import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GlitchCameraFragmentTest extends ScreenTestBase {

    @Test
    public void effectStripsSwapTheFilterAndShowItsBarAtHalf() {
        GlitchCameraFragment screen = openCamera();
        screen.glitchButton.performClick();
        assertEquals(View.VISIBLE, screen.filterRecycler.getVisibility());
        // Picking replaces rather than adds: entry 0 is absent afterward, and the glitch bar
        // appears at 50, which is the half in the test name.
        pickEntry(screen.filterRecycler, 2);
        assertTrue(screen.recorder.filters().contains(screen.glitchFilters.get(2)));
        assertFalse(screen.recorder.filters().contains(screen.glitchFilters.get(0)));
        assertEquals(View.VISIBLE, screen.glitchSeekBar.getVisibility());
        assertEquals(50, screen.glitchSeekBar.getProgress());

        // Switching to the colour strip hides the glitch bar. The picked colour filter starts at
        // intensity 0.5, the same half point.
        screen.filterButton.performClick();
        pickEntry(screen.filterRecycler, 1);
        assertTrue(screen.recorder.filters().contains(screen.colorFilters.get(1)));
        assertFalse(screen.recorder.filters().contains(screen.colorFilters.get(0)));
        assertEquals(View.GONE, screen.glitchSeekBar.getVisibility());
        assertEquals(0.5f, screen.colorFilters.get(1).getIntensity(), 0);

        // Entry 0 hides the colour bar and hands touch to the glitch bar.
        pickEntry(screen.filterRecycler, 0);
        assertEquals(View.GONE, screen.filterSeekBar.getVisibility());
        assertEquals(View.VISIBLE, screen.glitchSeekBar.getVisibility());
        // With seekTarget set to the glitch mode, later bar and screen touches drive the glitch
        // filter.
        assertEquals(screen.glitchSeekMode, screen.seekTarget);
    }

    @Test
    public void barsAndScreenTouchSetTheShownFiltersIntensity() {
        GlitchCameraFragment screen = openCamera();
        screen.glitchButton.performClick();
        pickEntry(screen.filterRecycler, 1);
        // The bar goes to 80 and its listener fires as a user change, so the filter becomes 80 /
        // 100 = 0.8.
        drag(screen.glitchSeekBar, 80);
        assertEquals(0.8f, screen.glitchFilters.get(1).getIntensity(), 0.001);
        // The default screen is 320 px wide: x = 90 gives 30.
        touch(screen.getView(), MotionEvent.ACTION_MOVE, 90);
        assertEquals(0.3f, screen.glitchFilters.get(1).getIntensity(), 0.001);
        // The screen touch also moves the glitch bar to 30, so bar and filter stay in step.
        assertEquals(30, screen.glitchSeekBar.getProgress());

        screen.filterButton.performClick();
        pickEntry(screen.filterRecycler, 2);
        // With the colour strip shown, the colour bar drives colour entry 2: 20 becomes 0.2.
        drag(screen.filterSeekBar, 20);
        assertEquals(0.2f, screen.colorFilters.get(2).getIntensity(), 0.001);
    }

    @Test
    public void touchModeFollowsTheFinger() {
        GlitchCameraFragment screen = openCamera();
        // Turning touch mode on sets c_2.H to 1 and shows the touch guide toast. A finger down
        // sets it to 0, lifting sets 1 again, and turning the mode off leaves 0.
        screen.touchButton.performClick();
        assertEquals(1, c_2.H);
        assertEquals(activity.getString(R.string.touch_guide), ShadowToast.getTextOfLatestToast());
        touch(screen.getView(), MotionEvent.ACTION_DOWN, 10);
        assertEquals(0, c_2.H);
        touch(screen.getView(), MotionEvent.ACTION_UP, 10);
        assertEquals(1, c_2.H);
        screen.touchButton.performClick();
        assertEquals(0, c_2.H);
    }

    @Test
    public void modeSwitchesAndAudioToggle() {
        GlitchCameraFragment screen = openCamera();
        // Photo mode hides the record button, and the camera-switch button returns to video mode
        // and shows it again.
        screen.switchPhotoButton.performClick();
        assertFalse(screen.videoMode);
        assertEquals(View.GONE, screen.recordButton.getVisibility());
        screen.switchCameraButton.performClick();
        assertTrue(screen.videoMode);
        assertEquals(View.VISIBLE, screen.recordButton.getVisibility());
        // A click on recordButton before the capture leaves the writer without audio.
        screen.recordButton.performClick();
        screen.cameraButton.performClick();
        assertFalse(screen.videoWriter.isAudio());
    }

    @Test
    public void photoIsSavedAsAJpegOfThePreviewSize() {
        GlitchCameraFragment screen = openCamera();
        screen.switchPhotoButton.performClick();
        screen.cameraButton.performClick();
        // idle lets posted save work finish before the file is read.
        idle();
        File photo = new File(screen.photoPath);
        // Photos go under rootDir/GlitchVideoEffects/Photo, and rootDir points at the temp folder
        // for each test.
        assertEquals(new File(StorageConfig.rootDir, "GlitchVideoEffects/Photo"), photo.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(screen.previewWidth, saved.getWidth());
        assertEquals(screen.previewHeight, saved.getHeight());
        // A second click right after the first leaves lastPhotoTime unchanged, so a quick repeat
        // takes no photo.
        long taken = screen.lastPhotoTime;
        screen.cameraButton.performClick();
        assertEquals(taken, screen.lastPhotoTime);
    }

    @Test
    public void videoRecordsWithElapsedTimeAndStopsAfterTheGate() throws Exception {
        GlitchCameraFragment screen = openCamera();
        screen.cameraButton.performClick();
        // idle runs the start report, which shows the elapsed-time label and hides the camera
        // switch.
        idle();
        assertTrue(screen.recordingStarted);
        assertEquals(View.VISIBLE, screen.recordLabel.getVisibility());
        assertEquals(View.GONE, screen.switchCameraButton.getVisibility());
        // A second click inside the 1.5 s gate is ignored, so the writer keeps recording.
        screen.cameraButton.performClick();
        assertTrue(screen.videoWriter.d());
        passRecordGate();
        // After the gate and 2.5 s of looper time, the label reads 2 seconds elapsed.
        assertEquals("00:02", screen.recordLabel.getText().toString());
        screen.cameraButton.performClick();
        // The stop click shows the progress dialog until the finish report runs on the looper.
        // After that the dialog closes, the switch returns and the video file exists.
        assertTrue(screen.progressDialog.isShowing());
        idle();
        assertFalse(screen.progressDialog.isShowing());
        assertFalse(screen.recordingStarted);
        assertEquals(View.VISIBLE, screen.switchCameraButton.getVisibility());
        assertTrue(new File(screen.videoPath).isFile());
    }

    @Test
    public void previewOpensTheLastCaptureOrTheGallery() {
        GlitchCameraFragment screen = openCamera();
        // With nothing captured yet, the preview image opens the gallery.
        screen.previewImage.performClick();
        idle();
        assertTrue(top() instanceof GalleryFragmentFactory);
        activity.onBackPressed();
        screen.switchPhotoButton.performClick();
        screen.cameraButton.performClick();
        idle();
        // Once a photo exists, the same click opens the photo's preview instead.
        screen.previewImage.performClick();
        idle();
        assertTrue(top() instanceof PhotoPreviewFragmentFactory);

        // Back from the preview clears the path of a photo deleted meanwhile.
        assertTrue(new File(screen.photoPath).delete());
        activity.onBackPressed();
        assertEquals(screen, top());
        assertEquals("", screen.photoPath);
    }

    @Test
    public void backStepsTheShowcaseThenClosesThePanelThenAsksToExit() {
        GlitchCameraFragment screen = openCamera();
        // The showcase is up when the screen opens, and back advances it to step 1 rather than
        // leaving.
        assertTrue(screen.showcaseView.isShowing());
        activity.onBackPressed();
        assertEquals(1, screen.showcaseStep);
        hide(screen.showcaseView);
        // With the showcase gone and the glitch panel open, back only closes the panel.
        screen.glitchButton.performClick();
        activity.onBackPressed();
        assertFalse(screen.glitchPanelOpen);
        assertEquals(View.GONE, screen.filterRecycler.getVisibility());
        // The next back asks to exit: cancel keeps the screen, while ok removes it and leaves no
        // fragment in myLayout.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitCancel).performClick();
        assertEquals(screen, top());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitOk).performClick();
        idle();
        assertNull(top());
    }

    @Test
    public void exitConfirmedWhileRecordingStopsTheWriterAndLeaves() throws Exception {
        GlitchCameraFragment screen = openCamera();
        hide(screen.showcaseView);
        screen.cameraButton.performClick();
        passRecordGate();
        activity.onBackPressed();
        // Confirming exit stops the writer at once. The finish then arrives on the looper, so
        // after idle the screen is gone, the recording flag is clear and no progress dialog is
        // left.
        ShadowDialog.getLatestDialog().findViewById(R.id.exitOk).performClick();
        assertFalse(screen.videoWriter.d());
        idle();
        assertNull(top());
        assertFalse(screen.recordingStarted);
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void showcaseStepsThroughItsTargetsWithNext() {
        GlitchCameraFragment screen = openCamera();
        // Seven Next clicks reach the last target, where the button reads done. One more click
        // hides the showcase within 2 s of looper time.
        for (int step = 1; step <= 7; step++) {
            showcaseButton(screen.showcaseView).performClick();
        }
        assertEquals(activity.getString(R.string.done), showcaseButton(screen.showcaseView).getText().toString());
        showcaseButton(screen.showcaseView).performClick();
        idleFor(2000);
        assertFalse(screen.showcaseView.isShowing());
    }

    @Test
    public void cameraOpensOnResumeWithTheChosenSizeAndClosesOnPause() {
        // The lists share 1440x1080 and 640x480, and the screen picks 1440x1080, the larger of the
        // two.
        setSizes("1920x1080,1440x1080,640x480", "1440x1080,640x480");
        GlitchCameraFragment screen = openCamera();
        assertEquals("1440x1080", screen.camera.getParameters().get("preview-size"));
        Camera opened = screen.camera;
        // Pause releases the camera and clears the field.
        controller.pause();
        assertNull(screen.camera);
        assertTrue(shadowOf(opened).isReleased());

        // A 16:9 best size, or none in common, falls back to 1280x720.
        setSizes("1920x1080,640x480", "1920x1080");
        controller.resume();
        assertEquals("1280x720", screen.camera.getParameters().get("preview-size"));
        controller.pause();
        setSizes("640x480", "320x240");
        // The stored preview size is cleared so this resume picks from the new lists.
        screen.previewWidth = 0;
        screen.previewHeight = 0;
        controller.resume();
        assertEquals("1280x720", screen.camera.getParameters().get("preview-size"));
    }

    @Test
    public void flipCyclesCamerasAndFlashTogglesTheTorchOnCameraZero() {
        GlitchCameraFragment screen = openCamera();
        // Flash on puts camera 0 in torch mode.
        screen.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.camera.getParameters().getFlashMode());
        // Flipping to the front camera turns flash off and hides its button. Flipping back to
        // camera 0 shows the button again.
        screen.flipButton.performClick();
        assertEquals(1, screen.cameraId);
        assertFalse(screen.flashOn);
        assertEquals(View.GONE, screen.flashButton.getVisibility());
        screen.flipButton.performClick();
        assertEquals(0, screen.cameraId);
        assertEquals(View.VISIBLE, screen.flashButton.getVisibility());
    }

    @Test
    public void orientationSnapsToQuarterTurns() {
        OrientationEventListener listener = openCamera().orientationListener;
        GlitchCameraFragment screen = (GlitchCameraFragment) top();
        // Readings snap to the nearest quarter turn: 100 and 130 give 90, 350 wraps round to 0,
        // and ORIENTATION_UNKNOWN ends at 0.
        listener.onOrientationChanged(100);
        assertEquals(90, screen.displayRotation);
        listener.onOrientationChanged(130);
        assertEquals(90, screen.displayRotation);
        listener.onOrientationChanged(350);
        assertEquals(0, screen.displayRotation);
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(0, screen.displayRotation);
    }

    /**
     * Sets the size lists on camera 0 and releases it before the screen opens that camera.
     */
    private void setSizes(String preview, String video) {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", preview);
        parameters.set("video-size-values", video);
        camera.setParameters(parameters);
        camera.release();
    }
}
