package app.glitch.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import app.glitch.model.FilterItem;

import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

import java.util.ArrayList;
import java.util.List;

public final class MediaUtils {

    private MediaUtils() {
    }

    /** The glitch strip's entries, in FilterFactory.getGlitchFilters' order. */
    public static List<FilterItem> getGlitchItems(Context context) {
        return items(context, R.array.glitch_effects);
    }

    /** The colour strip's entries, in FilterFactory.getColorFilters' order. */
    public static List<FilterItem> getFilterItems(Context context) {
        return items(context, R.array.color_filters);
    }

    /** Hands saved files to the media scanner, so galleries see them. */
    public static void scanFiles(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    private static List<FilterItem> items(Context context, int arrayRes) {
        List<FilterItem> items = new ArrayList<>();
        for (String name : context.getResources().getStringArray(arrayRes)) {
            items.add(new FilterItem(name));
        }
        return items;
    }
}
