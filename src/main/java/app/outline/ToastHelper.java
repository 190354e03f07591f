package app.outline;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {

    private ToastHelper() {
    }

    /** Shows the message as a Toast on the activity's UI thread. */
    public static void show(Context context, int stringRes, Activity activity, int duration) {
        activity.runOnUiThread(() -> Toast.makeText(context, stringRes, duration).show());
    }
}
