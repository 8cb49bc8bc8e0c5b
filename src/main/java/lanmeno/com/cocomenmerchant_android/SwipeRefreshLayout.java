/*
 * Extends the support SwipeRefreshLayout so the pull-to-refresh gesture starts only when a
 * registered list view is scrolled to its top.
 */
package lanmeno.com.cocomenmerchant_android;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    private View target;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTarget(View target) {
        this.target = target;
    }

    @Override
    public boolean canChildScrollUp() {
        // Returning true blocks the refresh gesture, so refresh never starts until setTarget is
        // given an AbsListView.
        if(target instanceof AbsListView) {
            return canViewScrollUp(target);
        }
        return true;
    }

    public boolean canViewScrollUp(View v) {
        return ViewCompat.canScrollVertically(v, -1);
    }
}
