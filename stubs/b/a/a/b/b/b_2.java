// Stand-in for the renderer's view scale types (see b.a.a.b_2).
package b.a.a.b.b;

public class b_2 {

    public enum a_2 {
        FIT_CENTER, CENTER_CROP
    }
}
