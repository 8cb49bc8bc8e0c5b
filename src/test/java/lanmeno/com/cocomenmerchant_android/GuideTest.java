/*
 * Drives the first-open flow: the launcher's choice between the welcome guide and login, swiping
 * through the guide's pages, and its start and skip buttons. Each case reads the first_open flag
 * straight from the preferences file SplashActivity checks, so a test that saves it changes where
 * the next splash goes.
 */
package lanmeno.com.cocomenmerchant_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Uses the same file, key and false default as SplashActivity, so false here means a splash
     * would still open the guide.
     */
    private boolean firstOpenSaved() {
        return context.getSharedPreferences("cocomen", Context.MODE_PRIVATE).getBoolean("first_open", false);
    }

    @Test
    public void launcherSendsFirstOpenToGuideAndLaterOpensToLogin() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        // The first launcher match must be SplashActivity, so the manifest's launcher entry is
        // checked before the flow.
        assertEquals(SplashActivity.class.getName(), launchers.get(0).activityInfo.name);

        // setup runs onCreate, which starts the next screen and finishes at once; the started
        // intent is read from the shadow.
        Activity first = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(WelcomeGuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Saving first_open in between is what switches the second splash to login.
        WelcomeGuideActivity.savePreference(context, "first_open", true);
        Activity later = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipesTurnTheSevenPagesAndStartOpensSplash() {
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Six drags with a negative horizontal offset take the pager from page 0 to 6, one page
        // each.
        for (int page = 1; page < 7; page++) {
            MerchantServerRule.drag(pager, 600, 400, -400, 0);
            assertEquals(page, pager.getCurrentItem());
        }
        // A seventh drag stays on 6, the last of seven pages; a drag the other way goes back to 5,
        // and the next one returns to 6, where start is clicked.
        MerchantServerRule.drag(pager, 600, 400, -400, 0);
        assertEquals(6, pager.getCurrentItem());
        MerchantServerRule.drag(pager, 200, 400, 400, 0);
        assertEquals(5, pager.getCurrentItem());
        MerchantServerRule.drag(pager, 600, 400, -400, 0);

        pager.findViewById(R.id.btn_start).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(firstOpenSaved());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void skipOpensSplashAndLeavingRecordsFirstOpen() {
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        guide.findViewById(R.id.vp_guide).findViewById(R.id.btn_skip).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(firstOpenSaved());

        // Clearing the file shows that the flag saved next comes from leaving the guide, not from
        // the skip above.
        context.getSharedPreferences("cocomen", Context.MODE_PRIVATE).edit().clear().commit();
        ActivityController<WelcomeGuideActivity> left = Robolectric.buildActivity(WelcomeGuideActivity.class).setup();
        // Pausing without pressing any button still records first_open and finishes the guide.
        left.pause();
        assertTrue(firstOpenSaved());
        assertTrue(left.get().isFinishing());
    }
}
