package app.glitch.config;

import android.os.Environment;

/**
 * Where the app keeps its captures: photos and videos go under rootDir + "/GlitchVideoEffects/".
 */
public final class StorageConfig {

    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    private StorageConfig() {
    }
}
