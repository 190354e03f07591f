// Stand-in for the renderer's surface view (see b.a.a.b_2): a plain view that keeps its settings.
package cn.ezandroid.ezfilter.core.environment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import b.a.a.b.b.b_2;

public class SurfaceFitView extends View {

    private b_2.a_2 scaleType;
    private int renderMode;
    private int orientation;

    public SurfaceFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(b_2.a_2 scaleType) {
        this.scaleType = scaleType;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    /** Sets the orientation: 0 portrait, 1 landscape. */
    public void a(int orientation) {
        this.orientation = orientation;
    }
}
