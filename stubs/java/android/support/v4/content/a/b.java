package android.support.v4.content.a;

import android.content.res.Resources;

/**
 * Stand-in for the support library's resources helper, under the name the app calls (see
 * README, "Stand-ins").
 */
public class b {

    /** The colour of resource id, resolved in theme (may be null). */
    public static int b(Resources res, int id, Resources.Theme theme) {
        return res.getColor(id, theme);
    }
}
