package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's pager adapter, under the name the app calls (see README,
 * "Stand-ins"). ViewPager asks it for the page at its current item.
 */
public abstract class o {

    public abstract int getCount();

    /** Adds the page at position to container and returns the key that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page that object stands for from container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
