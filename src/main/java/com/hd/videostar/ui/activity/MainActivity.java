/*
 * Hosts the app's screens as fragments stacked in R.id.myLayout. The camera button adds the live
 * camera screen. The photo and video buttons start a system picker, and its result opens the
 * filter screen with the request code as mode and the Uri as a string. On Android 6 and later, it
 * asks at start for camera, audio and storage permissions if any is missing. Back goes to the top
 * screen: the filter and camera screens handle it themselves, and any other screen is popped.
 */
package com.hd.videostar.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.glitch.camera.CameraFilterFragment;
import app.glitch.camera.GlitchCameraFragment;

import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

/**
 * The start: Camera opens the live camera screen; Photo and Video pick a file and open it in the
 * filter screen. Screens open over R.id.myLayout.
 */
public class MainActivity extends FragmentActivity {

    // The picker's request codes are CameraFilterFragment's MODE_IMAGE and MODE_VIDEO.
    private static final int PICK_IMAGE = 1;
    private static final int PICK_VIDEO = 2;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnCamera).setOnClickListener(v -> addFragment(new GlitchCameraFragment()));
        findViewById(R.id.btnPhoto).setOnClickListener(v -> pick("image/*", PICK_IMAGE));
        findViewById(R.id.btnVideo).setOnClickListener(v -> pick("video/*", PICK_VIDEO));
        // The whole set is requested once if any single permission is missing; the buttons are
        // wired before this and work whatever the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(PERMISSIONS, 0);
                    break;
                }
            }
        }
    }

    /** Opens a screen over the start, in a back-stack entry named by its class. */
    public void addFragment(Fragment fragment) {
        // add rather than replace keeps the lower screens alive under the new one, and the
        // back-stack entry is what popBackStackImmediate later removes.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.myLayout, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    private void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        // The request code doubles as the filter screen's mode, so 1 opens an image and 2 a video;
        // a cancelled pick or a result without a Uri opens nothing.
        if (resultCode == RESULT_OK && uri != null && (requestCode == PICK_IMAGE || requestCode == PICK_VIDEO)) {
            addFragment(CameraFilterFragment.newInstance(requestCode, uri.toString()));
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment top = manager.findFragmentById(R.id.myLayout);
        // The filter and camera screens take back themselves and are never popped here.
        if (top instanceof CameraFilterFragment) {
            ((CameraFilterFragment) top).advanceShowcase();
        } else if (top instanceof GlitchCameraFragment) {
            ((GlitchCameraFragment) top).handleBackPress();
        } else if (manager.popBackStackImmediate()) {
            // The screen the pop uncovers reloads its saved files or media.
            Fragment uncovered = manager.findFragmentById(R.id.myLayout);
            if (uncovered instanceof CameraFilterFragment) {
                ((CameraFilterFragment) uncovered).refreshSavedFiles();
            } else if (uncovered instanceof GlitchCameraFragment) {
                ((GlitchCameraFragment) uncovered).refreshSavedMedia();
            }
        } else {
            // Only when nothing is left to pop does the activity's own back handling run, which
            // finishes it.
            super.onBackPressed();
        }
    }
}
