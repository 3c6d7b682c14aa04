package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the MDToast library (no registry serves it): a plain Toast; the type only names the style. */
public class MDToast {
    public static final int TYPE_INFO = 0;
    public static final int TYPE_ERROR = 3;
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private final Toast toast;

    private MDToast(Toast toast) {
        this.toast = toast;
    }

    /** Any duration other than LENGTH_LONG shows briefly, as Toast does. */
    public static MDToast makeText(Context context, String message, int duration) {
        return new MDToast(Toast.makeText(context, message, duration == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    public static MDToast makeText(Context context, String message, int duration, int type) {
        return makeText(context, message, duration);
    }

    public void show() {
        toast.show();
    }
}
