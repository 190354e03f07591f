// Stand-in for the GL filter/recording renderer's entry point (no registry serves the renderer,
// and a renderer is not rebuilt here). It keeps the pipeline's state: input, filter chain and
// record path; it draws nothing.
package b.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

import b.a.a.b.c_2;
import b.a.a.b.d_2;
import b.a.a.b.g;
import b.a.a.e.a.k;
import b.a.a.h.f;

import cn.ezandroid.ezfilter.core.environment.SurfaceFitView;
import cn.ezandroid.ezfilter.core.environment.TextureFitView;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    /** A pipeline over a still image; a capture gets a copy of it. */
    public static Builder a(final Bitmap bitmap) {
        return new Builder(new d_2() {
            @Override
            public Bitmap frame() {
                return bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        });
    }

    /** A pipeline over a camera's preview; a capture gets a frame of the preview size. */
    public static Builder a(Camera camera, final Camera.Size previewSize) {
        return new Builder(new d_2() {
            @Override
            public Bitmap frame() {
                return Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
            }
        });
    }

    /** A pipeline over a video file. */
    public static Builder a(Context context, Uri video) {
        return new Builder(new f(context, video));
    }

    public static class Builder {
        private final d_2 input;
        private final List<c_2> filters = new ArrayList<>();
        private final List<d_2> ends = new ArrayList<>();

        Builder(d_2 input) {
            this.input = input;
        }

        /** Adds a filter to the chain. */
        public Builder a(c_2 filter) {
            filters.add(filter);
            return this;
        }

        /** Ends the chain in a recorder writing to path, when record is set, with or without audio. */
        public Builder a(String path, boolean record, boolean audio) {
            if (record) {
                k recorder = new k();
                recorder.a(path);
                recorder.a(audio);
                ends.add(recorder);
            }
            return this;
        }

        public g c(SurfaceFitView view) {
            return new g(input, filters, ends);
        }

        public g c(TextureFitView view) {
            return new g(input, filters, ends);
        }
    }
}
