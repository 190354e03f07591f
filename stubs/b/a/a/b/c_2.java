// Stand-in for the renderer's filter (see b.a.a.b_2): it keeps the filter's intensity.
package b.a.a.b;

public class c_2 {

    /** Shared by every filter: the touch state that the touch mode drives. */
    public static int H;

    private float intensity;

    /** Sets the intensity, 0..1. */
    public void a(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }
}
