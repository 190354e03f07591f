/*
 * Tests the filter screen opened on a picked image or video, using the inherited helpers
 * openPicked, idle, pickEntry, drag, touch, top and storage. Images are small single-colour PNGs
 * from writePng. The tests cover photo saving, content Uri lookup, decode errors, and the two
 * effect strips with their intensity bars. They also cover touch mode, photo and video modes,
 * recording, the back sequence, video loading and orientation snapping.
 */
package app.glitch.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;

import app.glitch.config.StorageConfig;

import b.a.a.b.c_2;
import b.a.a.h.f;

import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CameraFilterFragmentTest extends ScreenTestBase {

    /**
     * Opens the screen on a fresh PNG of the given colour, then idles so that decoding finishes
     * before the test looks.
     */
    private CameraFilterFragment openImage(int color) throws Exception {
        CameraFilterFragment screen = openPicked(R.id.btnPhoto, Uri.fromFile(writePng(color)));
        idle();
        return screen;
    }

    @Test
    public void pickedImageIsSavedAsAJpegOfItsPixels() throws Exception {
        CameraFilterFragment screen = openImage(Color.RED);
        // Mode 1 is the request code MainActivity uses for a photo pick.
        assertEquals(1, screen.mode);
        // Switching to photo mode first makes the camera button save a photo rather than start a
        // recording.
        screen.switchPhotoButton.performClick();
        screen.cameraButton.performClick();
        idle();
        File photo = new File(screen.photoPath);
        // Photos land in GlitchVideoEffects/Photo under the storage root, the same folder the
        // gallery lists.
        assertEquals(new File(StorageConfig.rootDir, "GlitchVideoEffects/Photo"), photo.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The saved JPEG keeps the image's 40-pixel width, and a pixel inside it stays red within
        // a margin for JPEG loss: red above 240, green and blue below 16.
        assertEquals(40, saved.getWidth());
        int pixel = saved.getPixel(20, 15);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }

    /** The media store's answer for one picked image. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set before the provider is registered; every query returns one row with this value in
         * DATA, whatever the Uri.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The only column offered is DATA, the one MediaPathResolver reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedImageOpensFromAMediaStoreContentUri() throws Exception {
        MediaStoreProvider.path = writePng(Color.BLUE).getPath();
        // Registering under the media store authority makes the content Uri below resolve through
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The id in the Uri is arbitrary, since the provider ignores it.
        CameraFilterFragment screen = openPicked(R.id.btnPhoto, Uri.parse("content://media/external/images/media/7"));
        idle();
        // A 40-pixel preview and an existing pipeline show that the content Uri was resolved to
        // the file and decoded.
        assertEquals(40, screen.previewBitmap.getWidth());
        assertNotNull(screen.filterPipeline);
    }

    @Test
    public void fileThatIsNotAnImageShowsTheError() throws Exception {
        File text = storage.newFile("notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not an image");
        }
        // Robolectric's bitmap factory accepts any bytes by default; turning that off makes the
        // text file fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        CameraFilterFragment screen = openPicked(R.id.btnPhoto, Uri.fromFile(text));
        idle();
        // A failed decode leaves no pipeline and shows the error toast.
        assertNull(screen.filterPipeline);
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // With no image there is no pipeline: picking an effect changes nothing.
        screen.glitchButton.performClick();
        pickEntry(screen.filterRecyclerView, 1);
        assertEquals(View.GONE, screen.glitchSeekBar.getVisibility());
    }

    @Test
    public void effectStripsSwapTheFilterAndShowItsBarAtHalf() throws Exception {
        CameraFilterFragment screen = openImage(Color.GREEN);
        screen.glitchButton.performClick();
        pickEntry(screen.filterRecyclerView, 3);
        // Picking glitch entry 3 puts that filter in the pipeline in place of entry 0, the none
        // entry. It also shows the glitch bar at 50, which is half intensity.
        assertTrue(screen.filterPipeline.filters().contains(screen.glitchFilterList.get(3)));
        assertFalse(screen.filterPipeline.filters().contains(screen.glitchFilterList.get(0)));
        assertEquals(50, screen.glitchSeekBar.getProgress());
        assertEquals(View.VISIBLE, screen.glitchSeekBar.getVisibility());

        screen.filterButton.performClick();
        // Opening the colour strip closes the glitch strip.
        assertFalse(screen.openGlitch);
        pickEntry(screen.filterRecyclerView, 2);
        assertTrue(screen.filterPipeline.filters().contains(screen.filterList.get(2)));
        assertEquals(View.VISIBLE, screen.filterSeekBar.getVisibility());
        // Only the bar of the chosen colour filter shows; the glitch bar hides.
        assertEquals(View.GONE, screen.glitchSeekBar.getVisibility());

        screen.glitchButton.performClick();
        // Picking glitch entry 0, none, hides the glitch bar but leaves the colour bar up, and
        // seekTarget stays 2 while the colour bar is the one shown.
        pickEntry(screen.filterRecyclerView, 0);
        assertEquals(View.GONE, screen.glitchSeekBar.getVisibility());
        assertEquals(View.VISIBLE, screen.filterSeekBar.getVisibility());
        assertEquals(2, screen.seekTarget);
    }

    @Test
    public void barsAndScreenTouchSetTheShownFiltersIntensity() throws Exception {
        CameraFilterFragment screen = openImage(Color.GREEN);
        screen.filterButton.performClick();
        pickEntry(screen.filterRecyclerView, 1);
        // Dragging to 70 reaches the filter through IntensitySeekListener as 70 / 100 = 0.7.
        drag(screen.filterSeekBar, 70);
        assertEquals(0.7f, screen.filterList.get(1).getIntensity(), 0.001);
        // A screen move at position 60 sets the same colour filter to 0.2, the value pinned here
        // for that touch.
        touch(screen.getView(), MotionEvent.ACTION_MOVE, 60);
        assertEquals(0.2f, screen.filterList.get(1).getIntensity(), 0.001);

        screen.glitchButton.performClick();
        pickEntry(screen.filterRecyclerView, 1);
        // The glitch bar drives the glitch filter, so 10 gives 10 / 100 = 0.1.
        drag(screen.glitchSeekBar, 10);
        assertEquals(0.1f, screen.glitchFilterList.get(1).getIntensity(), 0.001);
    }

    @Test
    public void touchModeFollowsTheFinger() throws Exception {
        CameraFilterFragment screen = openImage(Color.GREEN);
        screen.touchButton.performClick();
        // Being static, c_2.H is shared by every c_2. It reads 1 once touch mode is on, 0 while a
        // finger is down and 1 again after lifting.
        assertEquals(1, c_2.H);
        touch(screen.getView(), MotionEvent.ACTION_DOWN, 10);
        assertEquals(0, c_2.H);
        touch(screen.getView(), MotionEvent.ACTION_UP, 10);
        assertEquals(1, c_2.H);
    }

    @Test
    public void modeSwitchesAndAudioToggle() throws Exception {
        CameraFilterFragment screen = openImage(Color.GREEN);
        // The camera switch leaves video mode and hides the record button, and the video switch
        // brings video mode back.
        screen.switchCameraButton.performClick();
        assertFalse(screen.videoMode);
        assertEquals(View.GONE, screen.recordButton.getVisibility());
        screen.switchVideoButton.performClick();
        assertTrue(screen.videoMode);
        // One press of the record button turns off audio for the recording that the camera button
        // then starts.
        screen.recordButton.performClick();
        screen.cameraButton.performClick();
        assertFalse(screen.videoRecorder.isAudio());
    }

    @Test
    public void recordingCountsStopsAndOpensInThePreview() throws Exception {
        CameraFilterFragment screen = openImage(Color.GREEN);
        // The first camera press shows the record circle, and the second starts recording.
        screen.cameraButton.performClick();
        idle();
        assertEquals(View.VISIBLE, screen.recordCircleButton.getVisibility());
        screen.cameraButton.performClick();
        assertTrue(screen.isRecording);
        passRecordGate();
        // After passRecordGate, the counter reads between one and nine seconds in mm:ss.
        assertTrue(screen.recordTextView.getText().toString().matches("00:0[1-9]"));
        screen.cameraButton.performClick();
        // Stopping shows a progress dialog until the file is finished. Idling lets the stop
        // complete: the dialog closes, recording ends, the video switch returns and the file
        // exists.
        assertTrue(screen.progressDialog.isShowing());
        idle();
        assertFalse(screen.progressDialog.isShowing());
        assertFalse(screen.isRecording);
        assertEquals(View.VISIBLE, screen.switchVideoButton.getVisibility());
        assertTrue(new File(screen.videoPath).isFile());
        // The preview button then opens the finished video in the video preview screen.
        screen.previewButton.performClick();
        idle();
        assertTrue(top() instanceof VideoPreviewFragmentFactory);
    }

    @Test
    public void exitConfirmedWhileRecordingLeavesAfterTheFinish() throws Exception {
        CameraFilterFragment screen = openImage(Color.GREEN);
        // The tutorial is hidden first, because back would otherwise step it instead of asking to
        // exit.
        hide(screen.showcase);
        screen.cameraButton.performClick();
        passRecordGate();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitOk).performClick();
        // Confirming exit while recording only requests the stop. The screen stays on top until
        // the finish runs on idle, then closes, and the video file is still written.
        assertTrue(screen.stopRequested);
        assertEquals(screen, top());
        idle();
        assertNull(top());
        assertTrue(new File(screen.videoPath).isFile());
    }

    @Test
    public void backStepsTheShowcaseThenClosesThePanelThenAsksToExit() throws Exception {
        CameraFilterFragment screen = openImage(Color.GREEN);
        // Six backs step the tutorial to its last page, whose button reads done; the seventh back
        // closes it once 2000 ms have passed.
        for (int step = 1; step <= 6; step++) {
            activity.onBackPressed();
        }
        assertEquals(activity.getString(R.string.done), showcaseButton(screen.showcase).getText().toString());
        activity.onBackPressed();
        idleFor(2000);
        assertFalse(screen.showcase.isShowing());
        screen.filterButton.performClick();
        // With a panel open, back closes the panel. The next back asks to exit, and confirming
        // removes the screen.
        activity.onBackPressed();
        assertFalse(screen.openFilter);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitOk).performClick();
        idle();
        assertNull(top());
    }

    @Test
    public void videoBlocksTheControlsUntilReadyThenFollowsTheScreen() throws Exception {
        CameraFilterFragment screen = openPicked(R.id.btnVideo, Uri.fromFile(storage.newFile("clip.mp4")));
        // Mode 2 is the request code for a video pick.
        assertEquals(2, screen.mode);
        screen.glitchButton.performClick();
        // While the video loads, the strips stay closed and the video error toast shows.
        assertFalse(screen.openGlitch);
        assertEquals(activity.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
        // Waits up to about two seconds, in 20 ms steps, for loading to end.
        for (int i = 0; i < 100 && screen.videoLoading; i++) {
            Thread.sleep(20);
            idle();
        }
        screen.glitchButton.performClick();
        assertTrue(screen.openGlitch);
        // The object from j() is cast to f, and its pause state follows the controller's pause and
        // resume.
        f video = (f) screen.filterPipeline.j();
        controller.pause();
        assertTrue(video.isPaused());
        controller.resume();
        assertFalse(video.isPaused());

        // A preview pauses the video; coming back resumes it.
        hide(screen.showcase);
        screen.previewButton.performClick();
        idle();
        assertTrue(video.isPaused());
        // Back pops the preview, so the filter screen is on top again and the video plays.
        activity.onBackPressed();
        assertEquals(screen, top());
        assertFalse(video.isPaused());
    }

    @Test
    public void showcaseEndLeavesWhileTheVideoStillLoads() throws Exception {
        CameraFilterFragment screen = openPicked(R.id.btnVideo, Uri.fromFile(storage.newFile("clip.mp4")));
        // Seven clicks run the tutorial to its end while the video still loads. Ending it then
        // shows the video error, and the screen closes once idle.
        for (int step = 1; step <= 7; step++) {
            showcaseButton(screen.showcase).performClick();
        }
        assertEquals(activity.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(top());
    }

    @Test
    public void orientationSnapsToQuarterTurns() throws Exception {
        CameraFilterFragment screen = openImage(Color.GREEN);
        OrientationEventListener listener = screen.orientationListener;
        // Angles snap to the nearest quarter turn: 200 and 150 both give 180, and 290 gives 270.
        listener.onOrientationChanged(200);
        assertEquals(180, screen.currentRotation);
        listener.onOrientationChanged(150);
        assertEquals(180, screen.currentRotation);
        listener.onOrientationChanged(290);
        assertEquals(270, screen.currentRotation);
        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, and it keeps the last rotation.
        listener.onOrientationChanged(-1);
        assertEquals(270, screen.currentRotation);
    }
}
