package app.glitch.util;

import android.hardware.Camera;

import java.util.List;

public final class CameraSizeUtils {

    private CameraSizeUtils() {
    }

    /**
     * The largest preview size that the camera also records video at, or null when there is none.
     * A camera that lists no video sizes records at its preview sizes.
     */
    public static Camera.Size chooseOptimalSize(List<Camera.Size> previewSizes, List<Camera.Size> videoSizes) {
        Camera.Size best = null;
        if (previewSizes == null) {
            return null;
        }
        for (Camera.Size size : previewSizes) {
            if ((videoSizes == null || videoSizes.contains(size))
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }
}
