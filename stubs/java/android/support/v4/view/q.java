package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's view helper, under the name the app calls (see README,
 * "Stand-ins").
 */
public class q {

    /** Whether v can scroll vertically in direction (negative: up). */
    public static boolean a(View v, int direction) {
        return v.canScrollVertically(direction);
    }
}
