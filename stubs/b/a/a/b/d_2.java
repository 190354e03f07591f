// Stand-in for the renderer's render node (see b.a.a.b_2): an input or an end of a pipeline.
package b.a.a.b;

import android.graphics.Bitmap;

public class d_2 {

    /** The frame this node hands to a capture; only an input has one. */
    public Bitmap frame() {
        return null;
    }
}
