/*
 * Checks the main screen's entry points. The camera button pushes the live camera under its class
 * name, the Photo and Video buttons pick a file and open the filter screen with it, and the
 * gallery lists saved photos and opens one in the preview.
 */
package app.glitch.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

import java.io.File;

import org.junit.Test;

public class MainActivityTest extends ScreenTestBase {

    @Test
    public void cameraButtonOpensTheLiveCamera() {
        assertTrue(openCamera().camera != null);
        assertEquals(GlitchCameraFragment.class.getName(),
                activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());
    }

    @Test
    public void photoAndVideoPickAFileAndOpenItsScreen() throws Exception {
        Uri image = Uri.fromFile(writePng(0xFF00FF00));
        CameraFilterFragment photo = openPicked(R.id.btnPhoto, image);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertEquals(1, photo.mode);
        assertEquals(image, photo.mediaUri);

        Uri video = Uri.fromFile(storage.newFile("clip.mp4"));
        CameraFilterFragment clip = openPicked(R.id.btnVideo, video);
        assertEquals("video/*", picker.getType());
        assertEquals(2, clip.mode);
        assertEquals(video, clip.mediaUri);
    }

    @Test
    public void galleryListsTheSavedFilesAndOpensOne() throws Exception {
        File photos = new File(storage.getRoot(), "GlitchVideoEffects/Photo");
        assertTrue(photos.mkdirs());
        writePng(0xFF0000FF).renameTo(new File(photos, "20260101_120000.jpg"));
        // Opened with true, the gallery shows its empty label even though a photo exists. Opened
        // with false, it lists that one file.
        activity.addFragment(GalleryFragmentFactory.newInstance(true));
        idle();
        assertEquals(View.VISIBLE, top().requireView().findViewById(R.id.tvEmpty).getVisibility());
        activity.addFragment(GalleryFragmentFactory.newInstance(false));
        idle();
        ListView list = top().requireView().findViewById(R.id.lvFiles);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(top() instanceof PhotoPreviewFragmentFactory);
        // The preview's name label shows the file name without its extension.
        assertEquals("20260101_120000", ((TextView) top().requireView().findViewById(R.id.tvName)).getText().toString());
    }
}
