package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's ViewPager (see README, "Stand-ins"). It shows the adapter's
 * page at the current item, filling the pager; a horizontal swipe turns to the next or previous
 * page and tells the page-change listener. Pages are switched at once, without scrolling.
 */
public class ViewPager extends ViewGroup {

    /** Page-change listener, under the name the app calls. */
    public interface e {
        /** A new page is selected. */
        void a(int position);

        void a(int position, float offset, int offsetPixels);

        void b(int state);
    }

    private final int touchSlop;
    private o adapter;
    private e listener;
    private int current;
    private Object currentPage;
    private float downX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(o adapter) {
        this.adapter = adapter;
        current = 0;
        if (adapter.getCount() > 0) {
            currentPage = adapter.instantiateItem(this, current);
        }
    }

    public void setOnPageChangeListener(e listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == current) {
            return;
        }
        if (currentPage != null) {
            adapter.destroyItem(this, current, currentPage);
        }
        current = item;
        currentPage = adapter.instantiateItem(this, item);
        if (listener != null) {
            listener.a(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    /** Takes the touch from the page once the finger has moved sideways past the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return Math.abs(ev.getX() - downX) > touchSlop;
    }

    /** A swipe to the left turns to the next page, one to the right to the previous page. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > touchSlop) {
            setCurrentItem(ev.getX() < downX ? current + 1 : current - 1);
        }
        return true;
    }
}
