/*
 * Shows a seven-page swipeable guide; each page is inflated from a layout, and its image comes
 * from a decoded drawable. The user leaves through a skip button on the first six pages or a start
 * button on the last. Both buttons open SplashActivity, record the first_open flag in the cocomen
 * preferences and finish. onPause does the same saving and finishing, so the guide ends whenever
 * it leaves the foreground.
 */
package lanmeno.com.cocomenmerchant_android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGuideActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Page order and count come from this array, and pics in onCreate is indexed in parallel, so
     * both must hold the same number of entries.
     */
    private static final int[] guideLayouts = {R.layout.guid_view1, R.layout.guid_view2,
            R.layout.guid_view3, R.layout.guid_view4,
            R.layout.guid_view5, R.layout.guid_view6, R.layout.guid_view7

    };
    public Button startButton, skipButton;
    Context context = this;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private List<View> pages;
    private ImageView guideImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);

        // All seven images are decoded before any page is built and stay referenced by their
        // pages.
        Bitmap guide1Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_1);
        BitmapDrawable guide1Pic = new BitmapDrawable(context.getResources(), guide1Bitmap);
        Bitmap guide2Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_2);
        BitmapDrawable guide2Pic = new BitmapDrawable(context.getResources(), guide2Bitmap);
        Bitmap guide3Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_3);
        BitmapDrawable guide3Pic = new BitmapDrawable(context.getResources(), guide3Bitmap);
        Bitmap guide4Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_4);
        BitmapDrawable guide4Pic = new BitmapDrawable(context.getResources(), guide4Bitmap);
        Bitmap guide5Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_5);
        BitmapDrawable guide5Pic = new BitmapDrawable(context.getResources(), guide5Bitmap);
        Bitmap guide6Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_6);
        BitmapDrawable guide6Pic = new BitmapDrawable(context.getResources(), guide6Bitmap);
        Bitmap guide7Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_7);
        BitmapDrawable guide7Pic = new BitmapDrawable(context.getResources(), guide7Bitmap);


        BitmapDrawable[] pics = {guide1Pic, guide2Pic, guide3Pic, guide4Pic, guide5Pic, guide6Pic, guide7Pic};

        pages = new ArrayList<>();
        View guidePage;
        for (int i = 0; i < guideLayouts.length; i++) {
            // pre-create every view first
            guidePage = LayoutInflater.from(this).inflate(guideLayouts[i], null);

            // Every guide layout must contain an ImageView with id g, or setImageDrawable is
            // called on null and throws.
            guideImage = (ImageView) guidePage.findViewById(R.id.g);
            guideImage.setImageDrawable(pics[i]);

            // 最後一頁加入監聽事件
            if (i == guideLayouts.length - 1) {
                // After the loop, startButton holds the last page's button and skipButton holds
                // the one from page six, the last non-final page; earlier skip buttons keep only
                // their listeners.
                startButton = (Button) guidePage.findViewById(R.id.btn_start);
                startButton.setTag("enter");
                startButton.setOnClickListener(this);
            } else {
                skipButton = (Button) guidePage.findViewById(R.id.btn_skip);
                skipButton.setTag("skip");
                skipButton.setOnClickListener(this);
            }

            pages.add(guidePage);
        }

        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        pagerAdapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);

        // PageChangeAdapter supplies empty bodies for all three callbacks, so only onPageSelected
        // is overridden here, and it does nothing.
        viewPager.setOnPageChangeListener(new PageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here as well as in openSplash sets first_open however the user leaves, and finish
        // removes the guide from the back stack whenever it is paused.
        savePreference(this, "first_open", true);
        finish();
    }

    public static void savePreference(Context context, String key, Boolean b) {
        SharedPreferences sp = context.getSharedPreferences("cocomen",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, b);
        // commit writes the change synchronously on the calling thread.
        editor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 換頁
    private void goToPage(int nextPage) {
        // Indexes outside 0 to 6, the range of guideLayouts, are ignored rather than passed to the
        // pager.
        if (nextPage < 0 || nextPage >= guideLayouts.length)
            return;

        viewPager.setCurrentItem(nextPage);
    }

    /**
     * 設定點擊事件
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Both tags lead to the same exit; only a view whose tag is an Integer page index reaches
        // goToPage, and a view with no tag throws when equals is called on null.
        if (v.getTag().equals("enter")) {
            openSplash();
        } else if (v.getTag().equals("skip")) {
            openSplash();
        } else {
            goToPage((Integer) v.getTag());
        }

    }

    private void openSplash() {
        // The preference is written before finish, and onPause then saves the same flag a second
        // time.
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);

        savePreference(this, "first_open", true);
        finish();
    }

    /**
     * 執行頁面切換事件
     */
    class PageChangeAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
