package app.glitch.util;

import android.content.Context;

import b.a.a.b.c_2;

import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderer filters behind the effect strips: one per entry of the strip's string array, index 0
 * being the "none" entry.
 */
public final class FilterFactory {

    private FilterFactory() {
    }

    public static List<c_2> getGlitchFilters(Context context) {
        return filters(context, R.array.glitch_effects);
    }

    public static List<c_2> getColorFilters(Context context) {
        return filters(context, R.array.color_filters);
    }

    private static List<c_2> filters(Context context, int arrayRes) {
        List<c_2> filters = new ArrayList<>();
        for (int i = context.getResources().getStringArray(arrayRes).length; i > 0; i--) {
            filters.add(new c_2());
        }
        return filters;
    }
}
