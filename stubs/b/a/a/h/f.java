// Stand-in for the renderer's video input (see b.a.a.b_2): it keeps the playback state and
// hands a capture the video's frame that the platform can read.
package b.a.a.h;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import b.a.a.b.d_2;

public class f extends d_2 {

    private final Context context;
    private final Uri video;
    private boolean paused;

    public f(Context context, Uri video) {
        this.context = context;
        this.video = video;
    }

    /** Pauses playback. */
    public void J() {
        paused = true;
    }

    /** Resumes playback. */
    public void M() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public Bitmap frame() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, video);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
