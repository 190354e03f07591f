// Stand-in for the renderer's pipeline (see b.a.a.b_2): input, filter chain and end renders.
package b.a.a.b;

import android.graphics.Bitmap;

import java.util.List;

public class g {

    /** Receives a captured frame, or null when the input has none. */
    public interface CaptureCallback {
        void onCapture(Bitmap bitmap);
    }

    private final d_2 input;
    private final List<c_2> filters;
    private final List<d_2> ends;

    public g(d_2 input, List<c_2> filters, List<d_2> ends) {
        this.input = input;
        this.filters = filters;
        this.ends = ends;
    }

    /** The end renders, the recorder among them. */
    public List<d_2> g() {
        return ends;
    }

    /** Adds a filter to the chain. */
    public void a(c_2 filter) {
        filters.add(filter);
    }

    /** Removes a filter from the chain. */
    public void b(c_2 filter) {
        filters.remove(filter);
    }

    /** The start render: the pipeline's input. */
    public d_2 j() {
        return input;
    }

    /**
     * Hands the callback a frame of the input. Nothing is drawn here, so the frame carries no
     * filter, whichever way filtered is set.
     */
    public void a(CaptureCallback callback, boolean filtered) {
        callback.onCapture(input.frame());
    }

    public List<c_2> filters() {
        return filters;
    }
}
