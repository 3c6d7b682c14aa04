package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the IntentAnimation library's CustomIntent (no registry serves it): the one transition the app names. */
public final class CustomIntent {
    private CustomIntent() {
    }

    public static void customType(Context context, String animType) {
        if (context instanceof Activity && "fadein-to-fadeout".equals(animType))
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
