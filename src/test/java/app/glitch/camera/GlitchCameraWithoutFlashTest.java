/*
 * Runs the camera screen on a device reporting no flash, where the flash button stays hidden and
 * the first showcase Next goes straight to step 2.
 */
package app.glitch.camera;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class GlitchCameraWithoutFlashTest extends ScreenTestBase {

    @Override
    boolean hasFlash() {
        return false;
    }

    @Test
    public void flashIsHiddenAndTheShowcaseSkipsIt() {
        GlitchCameraFragment screen = openCamera();
        assertEquals(View.GONE, screen.flashButton.getVisibility());
        showcaseButton(screen.showcaseView).performClick();
        assertEquals(2, screen.showcaseStep);
    }
}
