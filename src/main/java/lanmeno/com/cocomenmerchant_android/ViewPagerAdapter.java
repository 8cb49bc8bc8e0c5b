/*
 * Serves a fixed list of prebuilt views to a ViewPager, using each view itself as its page key.
 */
package lanmeno.com.cocomenmerchant_android;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pages;

    public ViewPagerAdapter(List<View> pages) {
        super();
        this.pages = pages;
    }

    /**
     * OverRide PagerAdapter Method
     */
    @Override
    public int getCount() {
        // A null list is treated as having no pages.
        if (pages != null) {
            return pages.size();
        }
        return 0;
    }

    /*
     * 銷毀Item中所有的View對象。
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        // Removes the page by position from the same list that instantiateItem added it from, so
        // the list must not change while pages are shown.
        viewPager.removeView(pages.get(position));

    }

    /**
     * 判斷是不是由對象生成界面。
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /*
     * 實例化一個Item(第一個參數是被實例化的對象所在的View,
     * 第二個參數是Item的Position)，並且返回該Item。
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager viewPager = (ViewPager) container;
        // Adds the page and returns the view itself as the key, which is why isViewFromObject
        // compares by identity.
        viewPager.addView(pages.get(position), 0);
        return pages.get(position);
    }
}
