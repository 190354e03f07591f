// Stand-in for the renderer's recorder (see b.a.a.b_2): it creates the record file when recording
// starts and reports start and finish to its listener on the main thread; it encodes nothing.
package b.a.a.e.a;

import android.os.Handler;
import android.os.Looper;

import b.a.a.b.d_2;

import java.io.File;
import java.io.IOException;

public class k extends d_2 {

    public interface RecordListener {
        void onRecordStart();

        void onRecordFinish();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    private boolean audio;
    private int width, height;
    private RecordListener listener;
    private boolean recording;

    /** Sets the record file's path. */
    public void a(String path) {
        this.path = path;
    }

    /** Records audio too when set. */
    public void a(boolean audio) {
        this.audio = audio;
    }

    /** Sets the recorded frame size. */
    public void a(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void a(RecordListener listener) {
        this.listener = listener;
    }

    /** Starts recording into a new file at the path; false when it can't be created. */
    public boolean e() {
        if (recording || path == null) {
            return false;
        }
        try {
            File file = new File(path);
            if (!file.createNewFile() && !file.isFile()) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        recording = true;
        report(true);
        return true;
    }

    /** Stops recording; the listener hears of the finish. */
    public void b() {
        if (recording) {
            recording = false;
            report(false);
        }
    }

    /** Whether a recording is running. */
    public boolean d() {
        return recording;
    }

    public boolean isAudio() {
        return audio;
    }

    private void report(boolean start) {
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (start) {
                listener.onRecordStart();
            } else {
                listener.onRecordFinish();
            }
        });
    }
}
