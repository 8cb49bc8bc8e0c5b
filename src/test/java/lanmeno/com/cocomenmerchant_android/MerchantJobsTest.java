/*
 * Runs the merchant screens against the server MerchantServerRule holds: login, the main screen's
 * deposit and prize lists, checking a request, the QR code, pull to refresh, logout and push
 * messages. Most tests log in through the rule, save the returned token under token, build
 * MainActivity and call idle so its requests finish before asserting. Rows are rebuilt from the
 * list adapters, and server-side changes are read back from the shop JSON the rule keeps, so a
 * test can also edit that JSON to change what the app loads next.
 */
package lanmeno.com.cocomenmerchant_android;

import static lanmeno.com.cocomenmerchant_android.MerchantServerRule.drag;
import static lanmeno.com.cocomenmerchant_android.MerchantServerRule.idle;
import static lanmeno.com.cocomenmerchant_android.MerchantServerRule.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

import lanmeno.com.cocomenmerchant_android.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {
    @Rule
    public MerchantServerRule server = new MerchantServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The token is saved before the activity is built, since the screen's first requests start
     * during setup; idle then drains them.
     */
    private MainActivity openMain(String account, String password) {
        PrefsUtil.putString(context, "token", logIn(account, password));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void pull(View swipeContainer) {
        // A downward drag of 600 from near the top starts the refresh; the one-second idle lets
        // the spinner's animation end, and the last idle runs the reload it triggers.
        drag(swipeContainer, 100, 50, 0, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A null convert view asks the adapter for a new row built from its current data, so a row
        // read after a reload shows the new values.
        return list.getAdapter().getView(position, null, list);
    }

    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private JSONObject deposit(String shop, int index) throws Exception {
        // Reads the server's copy of the shop's deposit list, where the app's approve and refuse
        // requests land.
        return server.server.shop(shop).getJSONArray("DepositRecords").getJSONObject(index);
    }

    @Test
    public void loginShowsTheRefusalThenSavesTheTokenAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.idEditText)).setText("shop01");
        ((EditText) login.findViewById(R.id.pwdEditText)).setText("wrong");
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.loginButton).performClick();
        idle();
        // The refusal shows the server's own message, and no token is saved.
        assertEquals("Wrong account or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(PrefsUtil.getString(context, "token"));

        ((EditText) login.findViewById(R.id.pwdEditText)).setText("cocomen01");
        // The box ticked earlier stays ticked, so only the password changes for the second
        // attempt.
        login.findViewById(R.id.loginButton).performClick();
        idle();
        assertNotNull(PrefsUtil.getString(context, "token"));
        assertEquals(MainActivity.class.getName(), nextScreen(login));
    }

    @Test
    public void savedTokenForwardsStraightToMain() {
        PrefsUtil.putString(context, "token", "saved");
        // Forwarding happens during setup without idle, so it depends only on a token being
        // stored, not on its value.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void qrCodeHoldsTheShopsEncodedGuidAndTheButtonSwitchesItWithTheLists() throws Exception {
        MainActivity main = openMain("shop01", "cocomen01");
        // The QR image is read back as a bitmap and its pixels handed to ZXing as luminance, so
        // the test checks the encoded text rather than the drawing.
        Bitmap qr = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.qrcodeImageView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("PyuMHn1KTguaYVwtjn8akA", new QRCodeReader().decode(image).getText());

        // The button toggles: the first click shows the code over the lists and swaps its image,
        // the second restores both.
        main.findViewById(R.id.qrcode_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.qrcodeImageView).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.linearLayout).getVisibility());
        assertEquals(R.drawable.main_qrcode_btn_2, imageOf(main, R.id.qrcode_btn));
        main.findViewById(R.id.qrcode_btn).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.qrcodeImageView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout).getVisibility());
        assertEquals(R.drawable.main_qrcode_btn_1, imageOf(main, R.id.qrcode_btn));
    }

    @Test
    public void showsTheShopAndItsDepositRequests() {
        MainActivity main = openMain("shop01", "cocomen01");
        assertEquals("可可咖啡", text(main.findViewById(R.id.title)));
        assertEquals("15000", text(main.findViewById(R.id.depositTextView)));
        assertEquals("shop01", text(main.findViewById(R.id.usernameTextView)));
        // Three requests come back for this shop, in the order pending, approved, refused.
        assertEquals(3, ((ListView) main.findViewById(R.id.listView)).getCount());

        View pending = row(main, R.id.listView, 0);
        assertEquals("2026/12/14", text(pending.findViewById(R.id.dateTextView)));
        assertEquals("******1234", text(pending.findViewById(R.id.accountTextView)));
        // Count and amount are shown as deposit/income, here a count of 2 and an amount of 360.
        assertEquals("2/360", text(pending.findViewById(R.id.depositTextView)));
        // A pending row offers the check button in place of a status text; decided rows show the
        // status and hide the button.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.pendingBtn).getVisibility());
        assertEquals(View.INVISIBLE, pending.findViewById(R.id.statusTextView).getVisibility());

        View approved = row(main, R.id.listView, 1);
        assertEquals("已核准", text(approved.findViewById(R.id.statusTextView)));
        assertEquals("shop01", text(approved.findViewById(R.id.appAccountTextView)));
        assertEquals(View.INVISIBLE, approved.findViewById(R.id.pendingBtn).getVisibility());
        // The status color tells approved rows, orange, from refused ones, yellow.
        assertEquals(main.getColor(R.color.color_orange), ((TextView) approved.findViewById(R.id.statusTextView)).getCurrentTextColor());
        View refused = row(main, R.id.listView, 2);
        assertEquals(main.getColor(R.color.color_yellow), ((TextView) refused.findViewById(R.id.statusTextView)).getCurrentTextColor());
    }

    /** Opens the check dialog of the shop's first request, taps button, and dismisses the result. */
    private View checkFirstRequest(String account, String password, int button) {
        MainActivity main = openMain(account, password);
        // The pending first row's button opens the dialog whose buttons decide the request.
        row(main, R.id.listView, 0).findViewById(R.id.pendingBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
        assertEquals("資料更新成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The row is rebuilt only after the success alert is dismissed and the looper drained
        // again, so it reflects the reloaded list.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        return row(main, R.id.listView, 0);
    }

    @Test
    public void okApprovesAPendingRequestAndTheListReloads() {
        View row = checkFirstRequest("shop01", "cocomen01", R.id.okBtn);
        assertEquals("已核准", text(row.findViewById(R.id.statusTextView)));
        assertEquals("shop01", text(row.findViewById(R.id.appAccountTextView)));
    }

    @Test
    public void cancelRefusesAPendingRequestAndTheListReloads() {
        // A second shop is used for refusing; afterwards the row must no longer offer the check
        // button.
        View row = checkFirstRequest("shop02", "cocomen02", R.id.cancelBtn);
        assertEquals("已退回", text(row.findViewById(R.id.statusTextView)));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.pendingBtn).getVisibility());
    }

    @Test
    public void prizeTabCyclesItsFiltersAndAnExchangedRowToastsItsTime() {
        MainActivity main = openMain("shop01", "cocomen01");
        // iv2 selects the prize tab: header image, first column title and visible list all change.
        main.findViewById(R.id.iv2).performClick();
        assertEquals(R.drawable.main_header_bg2, imageOf(main, R.id.header_bg));
        assertEquals("取得時間/ID", text(main.findViewById(R.id.TextView1)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.listViewVirtual).getVisibility());

        // Tapping an exchanged row shows its exchange time in a toast.
        row(main, R.id.listViewVirtual, 0).performClick();
        assertEquals("兌換時間 : 2026/12/05  12:20", ShadowToast.getTextOfLatestToast());

        String[] titles = {"到期日/新資料▼", "到期日/已掃描▼", "到期日/已兌換▼", "到期日/已取消▼", "到期日/全狀態▼"};
        int[] lists = {R.id.listViewVirtualNew, R.id.listViewVirtualScan, R.id.listViewVirtualGet,
                R.id.listViewVirtualCancel, R.id.listViewVirtual};
        int[] counts = {0, 0, 1, 2, 3};
        TextView filter = main.findViewById(R.id.TextView3);
        // Each click on the filter title advances one step, new, scanned, exchanged, cancelled,
        // then all; each step shows its own list, and the empty-list notice is visible only when
        // that list has no rows. The all count, 3, is the 1 exchanged plus the 2 cancelled.
        for (int i = 0; i < titles.length; i++) {
            filter.performClick();
            ListView shown = main.findViewById(lists[i]);
            assertEquals(titles[i], text(filter));
            assertEquals(View.VISIBLE, shown.getVisibility());
            assertEquals(counts[i], shown.getCount());
            assertEquals(counts[i] == 0 ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.textView_notic).getVisibility());
        }

        // iv1 brings back the deposit tab, and virtual_btn returns to the prize list.
        main.findViewById(R.id.iv1).performClick();
        assertEquals(R.drawable.main_header_bg1, imageOf(main, R.id.header_bg));
        assertEquals("日期/帳號", text(main.findViewById(R.id.TextView1)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.listView).getVisibility());
        main.findViewById(R.id.virtual_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.listViewVirtual).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingReloadsTheDepositAndPrizeLists() throws Exception {
        // The spinner's animation, at whose end the refresh starts, runs on drawn frames
        ShadowView.setUseRealDrawTraversals(true);
        MainActivity main = openMain("shop01", "cocomen01");
        // Rows are removed from the server's data after the first load, so only a reload can drop
        // the counts from 3 to 2.
        server.server.shop("shop01").getJSONArray("DepositRecords").remove(2);
        server.server.shop("shop01").getJSONArray("Prizes").remove(2);

        pull(main.findViewById(R.id.swipeContainer));
        assertEquals(2, ((ListView) main.findViewById(R.id.listView)).getCount());
        // The prize list has its own pull container, reachable after switching tabs.
        main.findViewById(R.id.iv2).performClick();
        pull(main.findViewById(R.id.swipeContainer_listViewVirtual));
        assertEquals(2, ((ListView) main.findViewById(R.id.listViewVirtual)).getCount());
    }

    @Test
    public void mainScreenRegistersThePushToken() throws Exception {
        openMain("shop01", "cocomen01");
        // The main screen sends the current Firebase token to the server and also saves it under
        // push.
        String push = FirebaseInstanceId.getInstance().getToken();
        assertEquals(push, server.server.shop("shop01").getString("PushToken"));
        assertEquals(push, PrefsUtil.getString(context, "push"));
    }

    @Test
    public void logoutClearsTheTokenAndOpensLogin() {
        MainActivity main = openMain("shop01", "cocomen01");
        main.findViewById(R.id.logoutBtn).performClick();
        // With the token gone, a later login screen no longer forwards straight to main.
        assertNull(PrefsUtil.getString(context, "token"));
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
    }

    private Intent depositPush(String type) {
        // Every extra is a string, as push message data is; the service turns Income and Deposit
        // into ints.
        return new Intent(context, MyFirebaseMessagingService.class).putExtra("from", "merchant").putExtra("Type", type)
                .putExtra("Income", "360").putExtra("Taskid", "T1001").putExtra("UpdateTime", "20261214103000")
                .putExtra("Deposit", "2").putExtra("Account", "******1234");
    }

    @Test
    public void depositMessageBroadcastsItsFiveValuesAndOtherTypesNothing() {
        // A Prize type must broadcast nothing; this runs first so get(0) below is the deposit
        // broadcast.
        Robolectric.buildService(MyFirebaseMessagingService.class, depositPush("Prize")).create().startCommand(0, 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        Robolectric.buildService(MyFirebaseMessagingService.class, depositPush("Deposit")).create().startCommand(0, 2);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.lanmeno.cocomen.DEPOSIT_REQUEST", sent.getAction());
        assertEquals(360, sent.getIntExtra("income", 0));
        assertEquals(2, sent.getIntExtra("deposit", 0));
        assertEquals("T1001", sent.getStringExtra("taskId"));
        assertEquals("20261214103000", sent.getStringExtra("updateTime"));
        assertEquals("******1234", sent.getStringExtra("account"));
    }

    @Test
    public void depositPushOpensTheCheckDialogOnTheMainScreen() throws Exception {
        openMain("shop01", "cocomen01");
        // With main open, the deposit push opens the same check dialog a pending row does, filled
        // from the push.
        Robolectric.buildService(MyFirebaseMessagingService.class, depositPush("Deposit")).create().startCommand(0, 1);
        idle();
        Dialog check = ShadowDialog.getLatestDialog();
        assertEquals("2026/12/14", text(check.findViewById(R.id.dateTextView)));
        assertEquals("******1234", text(check.findViewById(R.id.accountTextView)));
        check.findViewById(R.id.okBtn).performClick();
        idle();
        // Confirming sets StatusId 1, the approved code, on the server's first deposit record.
        assertEquals(1, deposit("shop01", 0).getInt("StatusId"));
    }

    @Test
    public void tokenRefreshSendsTheTokenToTheServer() throws Exception {
        // A login token is stored before the service starts, and the push token it sends lands on
        // the logged-in shop's record.
        PrefsUtil.putString(context, "token", logIn("shop02", "cocomen02"));
        Robolectric.buildService(FirebaseIDService.class).create().startCommand(0, 1);
        idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.server.shop("shop02").getString("PushToken"));
    }
}
