/*
 * Exercises LoginActivity's checks that run before any network call, with no server rule. The
 * field builds a new activity for each test, since JUnit creates a fresh instance per test method.
 */
package lanmeno.com.cocomenmerchant_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {
    private final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

    /**
     * Clicks login and reads the latest alert, which holds the message for the first missing item.
     */
    private String messageOnLogin() {
        login.findViewById(R.id.loginButton).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private int checkboxImage() {
        ImageView checkbox = login.findViewById(R.id.checkbox);
        // getCreatedFromResId gives the resource the drawable was loaded from, so the image is
        // identified by its id.
        return shadowOf(checkbox.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachMissingItemGivesItsMessage() {
        // Filling one field at a time shows the order: account is checked first, then password,
        // then the terms agreement.
        assertEquals("請輸入帳號", messageOnLogin());
        ((EditText) login.findViewById(R.id.idEditText)).setText("shop01");
        assertEquals("請輸入密碼", messageOnLogin());
        ((EditText) login.findViewById(R.id.pwdEditText)).setText("cocomen01");
        assertEquals("請閱讀並同意特約商條款", messageOnLogin());
    }

    @Test
    public void boxAndItsTextToggleTheAgreementAndItsImage() {
        // Clicking the box ticks it and swaps its image; clicking the description text afterwards
        // unticks it, so both views share one toggle.
        login.findViewById(R.id.checkbox).performClick();
        assertEquals(R.drawable.login_checkbox_2, checkboxImage());
        login.findViewById(R.id.descTextView).performClick();
        assertEquals(R.drawable.login_checkbox_1, checkboxImage());
    }

    @Test
    public void qrButtonOpensTheGuide() {
        login.findViewById(R.id.qrcode_btn).performClick();
        assertEquals(WelcomeGuideActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
