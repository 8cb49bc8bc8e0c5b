/*
 * Runs the merchant's main screen. It holds a header sized from the display width, a QR panel, a
 * deposit-request list and five lists of virtual exchange records, and only one list is visible at
 * a time. Data arrives through task objects built with the stored login token; each callback
 * clears and refills a shared record list and tells the matching adapter to redraw. What is
 * visible depends on two fields: viewMode picks deposit or virtual lists and filterIndex picks the
 * virtual list, and every switch also resets the column headers and the empty-list notice.
 * Approving or rejecting a deposit goes from a dialog to a check request to a result message, and
 * closing that message reloads both data sets. A broadcast receiver, registered only between
 * onResume and onPause, can open the same dialog from a pushed request.
 */
package lanmeno.com.cocomenmerchant_android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanmeno.com.cocomenmerchant_android.model.DepositRecord;
import lanmeno.com.cocomenmerchant_android.util.DialogUtil;
import lanmeno.com.cocomenmerchant_android.util.PrefsUtil;
import lanmeno.com.cocomenmerchant_android.task.AccountInfoTask;
import lanmeno.com.cocomenmerchant_android.task.CheckTaskRequest;
import lanmeno.com.cocomenmerchant_android.task.PrizeListTask;
import lanmeno.com.cocomenmerchant_android.task.PushTokenTask;
import lanmeno.com.cocomenmerchant_android.task.StringValueTask;
import lanmeno.com.cocomenmerchant_android.task.TaskCallback;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for every header control and as the dismiss listener for result
 * messages, which is how a finished deposit update leads to a reload.
 */
public class MainActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener {

    private RelativeLayout rootLayout;
    private DepositRequestAdapter depositAdapter;

    /**
     * One adapter per virtual record list, each reading only its own backing list below, so a
     * refresh means refilling all five lists and notifying all five adapters.
     */
    private AllVirtualAdapter allVirtualAdapter;
    private NewVirtualAdapter newVirtualAdapter;
    private ScanVirtualAdapter scanVirtualAdapter;
    private GetVirtualAdapter getVirtualAdapter;
    private CancelVirtualAdapter cancelVirtualAdapter;

    ImageView qrcodeImageView;
    ImageView qrcodeBtn;
    ImageView logoutBtn;
    ImageView virtualBtn;
    ImageView firstTabImage;
    ImageView secondTabImage;
    ImageView headerImage;

    ListView depositListView;

    ListView allVirtualListView;
    ListView newVirtualListView;
    ListView scanVirtualListView;
    ListView getVirtualListView;
    ListView cancelVirtualListView;


    TextView depositText;
    TextView usernameText;

    TextView headerLeftText;
    TextView headerMiddleText;
    TextView headerRightText;
    TextView titleText;

    TextView noticeText;

    /**
     * Flipped by toggleQr before it picks showQr or hideQr; because it starts false, the first tap
     * on the QR button shows the QR panel.
     */
    boolean qrShown = false;
    boolean startupFlag = false;

    /**
     * Kept so the next QR load can recycle the old bitmap before replacing it; it is null whenever
     * encoding failed.
     */
    Bitmap qrBitmap;

    LinearLayout contentLayout;
    ProgressDialog progressDialog;

    /**
     * Each backing list is created once and only cleared and refilled in place, never reassigned
     * in the shown code. The adapters read these exact references through the enclosing instance,
     * so a new list object would go unseen by them.
     */
    List<DepositRecord> depositRequests = new ArrayList<>();
    List<DepositRecord> allVirtualRecords = new ArrayList<>();
    List<DepositRecord> newVirtualRecords = new ArrayList<>();
    List<DepositRecord> scanVirtualRecords = new ArrayList<>();
    List<DepositRecord> getVirtualRecords = new ArrayList<>();
    List<DepositRecord> cancelVirtualRecords = new ArrayList<>();

    /**
     * Two refresh containers with exactly one visible at a time; showDepositMode, showVirtualMode
     * and cycleVirtualFilter swap them between VISIBLE and GONE.
     */
    SwipeRefreshLayout depositSwipeRefresh;
    SwipeRefreshLayout virtualSwipeRefresh;

    /**
     * Created once so the instance passed to unregisterReceiver in onPause is the same one
     * registered in onResume.
     */
    DepositRequestBroadcastReceiver depositRequestReceiver = new DepositRequestBroadcastReceiver();

    /**
     * Chooses the visible virtual list: 0 the all list, 1 the new list, 2 the scan list, 3 the get
     * list, 4 the cancel list. It only has meaning while viewMode is 1.
     */
    private int filterIndex = 0;
    /**
     * 0 while the deposit list is showing, 1 while a virtual list is; cycleVirtualFilter does
     * nothing unless this is 1.
     */
    private int viewMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views and adapters must exist before any load starts, because the load callbacks write
        // into the adapters and the refresh containers.
        initViews();
        loadVirtualRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadQrCode();
        loadDepositList();
        loadVirtualRecords();
        registerPush();
        // Because a broadcast permission is given, only senders that hold the package-scoped
        // permission can deliver this action. The registration is undone in onPause, so deposit
        // requests are received only while the screen is in front.
        registerReceiver(depositRequestReceiver,
                new IntentFilter("com.lanmeno.cocomen.DEPOSIT_REQUEST"),
                getPackageName() + ".permission.DEPOSIT_REQUEST", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(depositRequestReceiver);
    }

    /**
     * Looks up every view, places the header controls with absolute margins scaled from the
     * design, and wires adapters, listeners and refresh handlers; every other method assumes it
     * has already run.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        // Params setup
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float dw = metrics.widthPixels;
        // Keeps the header at the design's aspect ratio, since 0.39583334 is 285 divided by 720. A
        // 1080-pixel-wide screen gets a header 427.5 pixels tall.
        float dh = 0.39583334F * dw;
        // Scale factors from the 720 x 285 header design to the screen
        float screenWidthPivot = dw / 720.0F;
        // Since dh is dw times 285/720, both pivots always come out equal; on a 1080-pixel screen
        // each is 1.5.
        float screenHeightPivot = dh / 285.0F;

        headerImage = (ImageView) findViewById(R.id.header_bg);
        setViewBounds(headerImage, 0, 0, dw, dh);

        qrcodeBtn = (ImageView) findViewById(R.id.qrcode_btn);
        qrcodeBtn.setClickable(true);
        qrcodeBtn.setOnClickListener(this);
        // On a 1080-pixel screen the margins are 635 × 1.5 = 952.5 and 25 × 1.5 = 37.5, which
        // setViewBounds truncates to 952 and 37. The size becomes 90 by 132.
        setViewBounds(qrcodeBtn, 635 * screenWidthPivot, 25 * screenHeightPivot, 60 * screenWidthPivot,
                88 * screenHeightPivot);

        virtualBtn = (ImageView) findViewById(R.id.virtual_btn);
        virtualBtn.setClickable(true);
        virtualBtn.setOnClickListener(this);
        // Same size and top offset as the QR button, placed 90 design units to its left.
        setViewBounds(virtualBtn, 545 * screenWidthPivot, 25 * screenHeightPivot, 60 * screenWidthPivot,
                88 * screenHeightPivot);

        titleText = (TextView) findViewById(R.id.title);
        // Spans the full width, so the shop name set by loadDepositList sits above the two
        // buttons' row.
        setViewBounds(titleText, 0, 25 * screenHeightPivot, dw, 100 * screenHeightPivot);

        depositText = (TextView) findViewById(R.id.depositTextView);
        // Balance on the left and username on the right share one 100-unit-high band starting 125
        // units down; loadDepositList fills both.
        setViewBounds(depositText, 30 * screenWidthPivot, 125 * screenHeightPivot, 350 * screenWidthPivot,
                100 * screenHeightPivot);

        usernameText = (TextView) findViewById(R.id.usernameTextView);
        setViewBounds(usernameText, 410 * screenWidthPivot, 125 * screenHeightPivot, 350 * screenWidthPivot,
                100 * screenHeightPivot);

        logoutBtn = (ImageView) findViewById(R.id.logoutBtn);
        logoutBtn.setClickable(true);
        logoutBtn.setOnClickListener(this);
        // Smaller than the top buttons at 80 by 40 units, and placed inside the username band so
        // it lines up with the right-hand text.
        setViewBounds(logoutBtn, 615 * screenWidthPivot, 145 * screenHeightPivot, 80 * screenWidthPivot,
                40 * screenHeightPivot);

        firstTabImage = (ImageView) findViewById(R.id.iv1);
        firstTabImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        firstTabImage.setBackgroundColor(Color.TRANSPARENT);
        firstTabImage.setOnClickListener(this);
        firstTabImage.setClickable(true);
        // The two tabs split the bottom of the header into halves 360 units wide starting at 220
        // units down, and 220 plus 65 reaches exactly the 285-unit height.
        setViewBounds(firstTabImage, 0, 220 * screenHeightPivot, 360 * screenWidthPivot,
                65 * screenHeightPivot);
        // Alpha 0 hides the tab's own image but keeps it clickable, so the selected-tab look comes
        // only from the header background that onClick swaps.
        firstTabImage.setImageAlpha(0);


        secondTabImage = (ImageView) findViewById(R.id.iv2);
        secondTabImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        secondTabImage.setBackgroundColor(Color.TRANSPARENT);
        secondTabImage.setOnClickListener(this);
        secondTabImage.setClickable(true);
        setViewBounds(secondTabImage, 360 * screenWidthPivot, 220 * screenHeightPivot, 360 * screenWidthPivot,
                65 * screenHeightPivot);

        secondTabImage.setImageAlpha(0);

        qrcodeImageView = (ImageView) findViewById(R.id.qrcodeImageView);

        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        depositListView = (ListView) findViewById(R.id.listView);
        depositAdapter = new DepositRequestAdapter();
        depositListView.setAdapter(depositAdapter);

        allVirtualListView = (ListView) findViewById(R.id.listViewVirtual);
        allVirtualAdapter = new AllVirtualAdapter();
        allVirtualListView.setAdapter(allVirtualAdapter);

        newVirtualListView = (ListView) findViewById(R.id.listViewVirtualNew);
        newVirtualAdapter = new NewVirtualAdapter();
        newVirtualListView.setAdapter(newVirtualAdapter);

        scanVirtualListView = (ListView) findViewById(R.id.listViewVirtualScan);
        scanVirtualAdapter = new ScanVirtualAdapter();
        scanVirtualListView.setAdapter(scanVirtualAdapter);

        getVirtualListView = (ListView) findViewById(R.id.listViewVirtualGet);
        getVirtualAdapter = new GetVirtualAdapter();
        getVirtualListView.setAdapter(getVirtualAdapter);

        cancelVirtualListView = (ListView) findViewById(R.id.listViewVirtualCancel);
        cancelVirtualAdapter = new CancelVirtualAdapter();
        cancelVirtualListView.setAdapter(cancelVirtualAdapter);

        depositSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Pull-to-refresh here reloads only account and deposit data, and loadDepositList stops
        // the spinner in both of its callbacks.
        depositSwipeRefresh.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDepositList();
            }
        });
        depositSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        virtualSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer_listViewVirtual);
        // Pull-to-refresh here reloads all five virtual groups at once, whichever filter is
        // showing.
        virtualSwipeRefresh.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVirtualRecords();
            }
        });
        virtualSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        headerLeftText = (TextView) findViewById(R.id.TextView1);
        headerMiddleText = (TextView) findViewById(R.id.TextView2);
        headerRightText = (TextView) findViewById(R.id.TextView3);
        // The right header text also acts as the filter switch for the virtual lists; in deposit
        // mode the tap reaches cycleVirtualFilter, which returns without changing anything.
        headerRightText.setClickable(true);
        headerRightText.setOnClickListener(this);

        depositSwipeRefresh.setTarget(depositListView);
        // The virtual container is handed the all-records list as its target, even while
        // cycleVirtualFilter has another list showing.
        virtualSwipeRefresh.setTarget(allVirtualListView);

        noticeText = (TextView) findViewById(R.id.textView_notic);
        // The notice starts hidden and is checked again only when a mode or filter switch happens.
        noticeText.setVisibility(View.INVISIBLE);
    }

    /**
     * Places a view by its left and top margins with a fixed size. Casting the floats to int
     * truncates, so 952.5 becomes 952. RelativeLayout params are used, so the view's parent is
     * expected to be a RelativeLayout.
     */
    private void setViewBounds(View v, float x, float y, float w, float h) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
        params.setMargins((int) x, (int) y, 0, 0);
        v.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares view identity against the stored fields, so listeners must be
        // registered on exactly these instances for a branch to match.
        if (v == qrcodeBtn) {
            toggleQr();
        } else if (v == logoutBtn) {
            logout();
        } else if (v == virtualBtn) {
            // Enters virtual mode without changing the header background, unlike the second tab,
            // which swaps the header image first.
            showVirtualMode();
        } else if (v == firstTabImage) {
            // Swapping the header image is the only visual sign of the selected tab, since the tab
            // images are transparent.
            headerImage.setImageResource(R.drawable.main_header_bg1);
            showDepositMode();
        } else if (v == secondTabImage) {
            headerImage.setImageResource(R.drawable.main_header_bg2);
            showVirtualMode();
        } else if (v == headerRightText) {
            cycleVirtualFilter();
        }
    }

    /**
     * Moves filterIndex through 0, 1, 2, 3, 4 and back to 0, showing only the matching list and
     * setting the right header label; from 4 it wraps to 0 and the all list shows again. Each
     * branch sets the visibility of all six lists, so the result does not depend on what was
     * visible before.
     */
    private void cycleVirtualFilter() {
        if (viewMode == 1) {
            // Makes sure the virtual container is shown and the deposit container is gone before a
            // list inside it is chosen.
            virtualSwipeRefresh.setVisibility(View.VISIBLE);
            depositSwipeRefresh.setVisibility(View.GONE);

            if (filterIndex == 0) {
                filterIndex = 1;
                allVirtualListView.setVisibility(View.INVISIBLE);
                depositListView.setVisibility(View.INVISIBLE);
                newVirtualListView.setVisibility(View.VISIBLE);
                scanVirtualListView.setVisibility(View.INVISIBLE);
                getVirtualListView.setVisibility(View.INVISIBLE);
                cancelVirtualListView.setVisibility(View.INVISIBLE);
                headerRightText.setText("到期日/新資料▼");

                // The notice reflects the row count at the moment of switching; a later data load
                // does not update it.
                if (newVirtualListView.getCount() == 0) {
                    noticeText.setVisibility(View.VISIBLE);
                } else {
                    noticeText.setVisibility(View.INVISIBLE);
                }
            } else if (filterIndex == 1) {
                filterIndex = 2;
                allVirtualListView.setVisibility(View.INVISIBLE);
                depositListView.setVisibility(View.INVISIBLE);
                newVirtualListView.setVisibility(View.INVISIBLE);
                scanVirtualListView.setVisibility(View.VISIBLE);
                getVirtualListView.setVisibility(View.INVISIBLE);
                cancelVirtualListView.setVisibility(View.INVISIBLE);
                headerRightText.setText("到期日/已掃描▼");

                if (scanVirtualListView.getCount() == 0) {
                    noticeText.setVisibility(View.VISIBLE);
                } else {
                    noticeText.setVisibility(View.INVISIBLE);
                }
            } else if (filterIndex == 2) {
                filterIndex = 3;
                allVirtualListView.setVisibility(View.INVISIBLE);
                depositListView.setVisibility(View.INVISIBLE);
                newVirtualListView.setVisibility(View.INVISIBLE);
                scanVirtualListView.setVisibility(View.INVISIBLE);
                getVirtualListView.setVisibility(View.VISIBLE);
                cancelVirtualListView.setVisibility(View.INVISIBLE);
                headerRightText.setText("到期日/已兌換▼");

                if (getVirtualListView.getCount() == 0) {
                    noticeText.setVisibility(View.VISIBLE);
                } else {
                    noticeText.setVisibility(View.INVISIBLE);
                }
            } else if (filterIndex == 3) {
                filterIndex = 4;
                allVirtualListView.setVisibility(View.INVISIBLE);
                depositListView.setVisibility(View.INVISIBLE);
                newVirtualListView.setVisibility(View.INVISIBLE);
                scanVirtualListView.setVisibility(View.INVISIBLE);
                getVirtualListView.setVisibility(View.INVISIBLE);
                cancelVirtualListView.setVisibility(View.VISIBLE);
                headerRightText.setText("到期日/已取消▼");

                if (cancelVirtualListView.getCount() == 0) {
                    noticeText.setVisibility(View.VISIBLE);
                } else {
                    noticeText.setVisibility(View.INVISIBLE);
                }
            } else if (filterIndex == 4) {
                filterIndex = 0;
                allVirtualListView.setVisibility(View.VISIBLE);
                depositListView.setVisibility(View.INVISIBLE);
                newVirtualListView.setVisibility(View.INVISIBLE);
                scanVirtualListView.setVisibility(View.INVISIBLE);
                getVirtualListView.setVisibility(View.INVISIBLE);
                cancelVirtualListView.setVisibility(View.INVISIBLE);
                headerRightText.setText("到期日/全狀態▼");

                if (allVirtualListView.getCount() == 0) {
                    noticeText.setVisibility(View.VISIBLE);
                } else {
                    noticeText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Switches to the deposit list and resets viewMode to 0, which also stops header taps from
     * cycling filters. The virtual filter position is left unchanged, and showVirtualMode resets
     * it anyway.
     */
    private void showDepositMode() {
        virtualSwipeRefresh.setVisibility(View.GONE);
        depositSwipeRefresh.setVisibility(View.VISIBLE);

        viewMode = 0;
        allVirtualListView.setVisibility(View.INVISIBLE);
        newVirtualListView.setVisibility(View.INVISIBLE);
        scanVirtualListView.setVisibility(View.INVISIBLE);
        getVirtualListView.setVisibility(View.INVISIBLE);
        cancelVirtualListView.setVisibility(View.INVISIBLE);
        depositListView.setVisibility(View.VISIBLE);

        // Column headers for deposit rows, matching the date/account, amounts and status/reviewer
        // fields bound by DepositRequestAdapter.
        headerLeftText.setText("日期/帳號");
        headerMiddleText.setText("次數/消費金額");
        headerRightText.setText("狀態/審核帳號");

        // Shows the notice only when the deposit list has no rows at this moment.
        if (depositListView.getCount() == 0) {
            noticeText.setVisibility(View.VISIBLE);
        } else {
            noticeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always resets filterIndex to 0, so entering virtual mode starts at the all list and the next
     * header tap moves to the new list.
     */
    private void showVirtualMode() {
        virtualSwipeRefresh.setVisibility(View.VISIBLE);
        depositSwipeRefresh.setVisibility(View.GONE);

        viewMode = 1;
        filterIndex = 0;
        allVirtualListView.setVisibility(View.VISIBLE);
        newVirtualListView.setVisibility(View.INVISIBLE);
        scanVirtualListView.setVisibility(View.INVISIBLE);
        getVirtualListView.setVisibility(View.INVISIBLE);
        cancelVirtualListView.setVisibility(View.INVISIBLE);
        depositListView.setVisibility(View.INVISIBLE);

        // Column headers for virtual rows; the right-hand label carries a marker that
        // cycleVirtualFilter replaces on each tap.
        headerLeftText.setText("取得時間/ID");
        headerMiddleText.setText("取得路徑/品名");
        headerRightText.setText("到期日/全狀態▼");

        if (allVirtualListView.getCount() == 0) {
            noticeText.setVisibility(View.VISIBLE);
        } else {
            noticeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Overwrites the stored token with null before opening the login screen. finish then removes
     * this activity, so going back from the login screen does not return here.
     */
    private void logout() {
        PrefsUtil.putString(this, "token", null);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void toggleQr() {
        qrShown = !qrShown;

        if (qrShown) {
            showQr();
        } else {
            hideQr();
        }
    }

    private void showQr() {
        qrcodeBtn.setImageResource(R.drawable.main_qrcode_btn_2);
        // The QR image and the content layout share one area, and one is hidden whenever the other
        // is shown. The QR button's icon switches too, to show which state is active.
        contentLayout.setVisibility(View.INVISIBLE);
        qrcodeImageView.setVisibility(View.VISIBLE);
    }

    private void hideQr() {
        qrcodeBtn.setImageResource(R.drawable.main_qrcode_btn_1);
        contentLayout.setVisibility(View.VISIBLE);
        qrcodeImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Encodes the content as a 500 by 500 QR matrix with ZXing and turns it into an ARGB bitmap.
     * It returns null if encoding throws; loadQrCode then sets that null on the image view, which
     * leaves it empty.
     */
    private Bitmap createQrBitmap(String content) {
        BitMatrix byteMatrix;
        try {
            MultiFormatWriter codeWriter = new MultiFormatWriter();
            byteMatrix = codeWriter.encode(content, BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (Exception e) {
            return null;
        }

        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        // Pixels are stored row by row, so point (x, y) lands at index y × width + x; in a
        // 500-wide matrix, (3, 2) is index 1003.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and unset ones opaque white, with the top byte
                // 0xFF giving full alpha.
                pixels[offset + x] = byteMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        // ARGB_8888 matches the 32-bit colour values packed above, so setPixels copies them
        // unchanged with a row stride equal to the width.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Fetches the QR text for the stored token and redraws the QR image. On failure it only shows
     * the server's message and leaves the current bitmap in place.
     */
    private void loadQrCode() {
        StringValueTask task = new StringValueTask(PrefsUtil.getString(this, "token"));
        task.setListener(new TaskCallback() {
            @Override
            public void onSuccess(Object[] args) {
                String qrcode = (String) args[0];
                Log.d(AppConfig.logTag, "qrcode = " + qrcode);

                // Frees the previous bitmap's pixel memory before a new one is made, because this
                // runs on every resume.
                recycleQrBitmap();
                qrBitmap = createQrBitmap(qrcode);
                qrcodeImageView.setImageBitmap(qrBitmap);
            }

            @Override
            public void onFailure(int errCode, String errorMessage) {
                DialogUtil.showMessage(MainActivity.this, errorMessage);
            }
        });
        task.execute();
    }

    /**
     * Starts the refresh spinner, fetches account data, fills the header texts and replaces the
     * deposit list. The callback reads results by position: 0 username, 1 balance as an Integer, 2
     * a category string, 3 shop name, 4 the record list. Changing the task's result order breaks
     * these casts.
     */
    private void loadDepositList() {
        depositSwipeRefresh.setRefreshing(true);
        AccountInfoTask task = new AccountInfoTask(PrefsUtil.getString(this, "token"), "Taipei");
        task.setListener(new TaskCallback() {
            @Override
            public void onSuccess(Object[] args) {
                String username = (String) args[0];
                int balance = (Integer) args[1];
                String category = (String) args[2];
                String shopName = (String) args[3];

                titleText.setText(shopName);
                depositText.setText(String.valueOf(balance));
                usernameText.setText(username);

                // Clearing and refilling the same list keeps the adapter's reference valid, and
                // notifyDataSetChanged then makes the list view rebind its rows.
                depositRequests.clear();
                depositRequests.addAll((List<DepositRecord>) args[4]);
                depositAdapter.notifyDataSetChanged();
                depositSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(int errCode, String errorMessage) {
                DialogUtil.showMessage(MainActivity.this, errorMessage);

                // On failure the list is emptied rather than left stale, and the spinner is
                // stopped just as on success.
                depositRequests.clear();
                depositAdapter.notifyDataSetChanged();
                depositSwipeRefresh.setRefreshing(false);
            }
        });
        task.execute();
    }

    /**
     * Fetches all five virtual record groups with one task. Results 0 to 4 fill the all, new,
     * scan, get and cancel lists, the same order filterIndex uses.
     */
    private void loadVirtualRecords() {
        virtualSwipeRefresh.setRefreshing(true);
        PrizeListTask task = new PrizeListTask(PrefsUtil.getString(this, "token"), "Taipei");
        task.setListener(new TaskCallback() {
            @Override
            public void onSuccess(Object[] args) {
                Log.d("tester", "GetVirtualExchangeRecordList suc");
                allVirtualRecords.clear();
                allVirtualRecords.addAll((List<DepositRecord>) args[0]);

                newVirtualRecords.clear();
                newVirtualRecords.addAll((List<DepositRecord>) args[1]);

                scanVirtualRecords.clear();
                scanVirtualRecords.addAll((List<DepositRecord>) args[2]);

                getVirtualRecords.clear();
                getVirtualRecords.addAll((List<DepositRecord>) args[3]);

                cancelVirtualRecords.clear();
                cancelVirtualRecords.addAll((List<DepositRecord>) args[4]);

                // All five adapters are notified together because a single fetch replaces every
                // group, even the ones not on screen.
                allVirtualAdapter.notifyDataSetChanged();
                getVirtualAdapter.notifyDataSetChanged();
                newVirtualAdapter.notifyDataSetChanged();
                scanVirtualAdapter.notifyDataSetChanged();
                cancelVirtualAdapter.notifyDataSetChanged();
                virtualSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(int errCode, String errorMessage) {
                Log.d("tester", "GetVirtualExchangeRecordList errorMessage");
                DialogUtil.showMessage(MainActivity.this, errorMessage);

                // On failure every group is emptied, so no filter keeps rows from an earlier
                // successful load.
                allVirtualRecords.clear();
                newVirtualRecords.clear();
                scanVirtualRecords.clear();
                getVirtualRecords.clear();
                cancelVirtualRecords.clear();

                allVirtualAdapter.notifyDataSetChanged();
                getVirtualAdapter.notifyDataSetChanged();
                newVirtualAdapter.notifyDataSetChanged();
                scanVirtualAdapter.notifyDataSetChanged();
                cancelVirtualAdapter.notifyDataSetChanged();
                virtualSwipeRefresh.setRefreshing(false);
            }
        });
        task.execute();
    }

    /**
     * Once the server call made with the login token succeeds, reads the current Firebase instance
     * token and stores it under the push key. A failure is silently ignored.
     */
    private void registerPush() {
        PushTokenTask task = new PushTokenTask(PrefsUtil.getString(this, "token"));
        task.setListener(new TaskCallback() {
            @Override
            public void onSuccess(Object[] args) {
                String pushToken = FirebaseInstanceId.getInstance().getToken();
                PrefsUtil.putString(MainActivity.this, "push", pushToken);
            }

            @Override
            public void onFailure(int errCode, String errorMessage) {
            }
        });
        task.execute();
    }

    /**
     * updateType comes from the deposit dialog: 0 from its cancel button, 1 from its ok button. A
     * modal, indeterminate progress dialog covers the wait, and either outcome closes it and shows
     * a message. Closing that message calls onDismiss, which reloads both data sets.
     */
    private void updateDepositRequest(int updateType, final DepositRecord record) {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.waiting_message), true);

        CheckTaskRequest task = new CheckTaskRequest(PrefsUtil.getString(this, "token"), updateType, record);
        task.setListener(new TaskCallback() {
            @Override
            public void onSuccess(Object[] args) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Attaching this activity as dismiss listener is what chains the reload after the
                // user closes the result message.
                DialogUtil.showMessage(MainActivity.this, "資料更新成功")
                        .setOnDismissListener(MainActivity.this);
            }

            @Override
            public void onFailure(int errCode, String errorMessage) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                DialogUtil.showMessage(MainActivity.this, errorMessage)
                        .setOnDismissListener(MainActivity.this);
            }
        });
        task.execute();
    }

    /**
     * Builds a confirmation dialog for one record; it is opened from a pending row's button and
     * from a received broadcast. Each button closes it and sends its own update type.
     */
    private void showDepositDialog(final DepositRecord record) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_deposit_check);

        ((TextView) dialog.findViewById(R.id.dateTextView)).setText(formatDate(record.date));
        ((TextView) dialog.findViewById(R.id.accountTextView)).setText(record.account);
        ((TextView) dialog.findViewById(R.id.incomeTextView)).setText(String.valueOf(record.income));
        ((TextView) dialog.findViewById(R.id.depositTextView)).setText(String.valueOf(record.deposit));

        TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setClickable(true);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel sends type 0 and ok sends type 1. The confirmation is closed first, so
                // only the progress dialog remains on screen during the request.
                updateDepositRequest(0, record);
            }
        });

        TextView okBtn = (TextView) dialog.findViewById(R.id.okBtn);
        okBtn.setClickable(true);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateDepositRequest(1, record);
            }
        });

        dialog.show();
    }

    /**
     * Skips a null or already-recycled bitmap. Any exception is printed and swallowed, so a failed
     * recycle never stops the QR reload.
     */
    private void recycleQrBitmap() {
        try {
            if (qrBitmap != null && !qrBitmap.isRecycled()) {
                qrBitmap.recycle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A new formatter is made on every call, so no SimpleDateFormat instance, which is not
     * thread-safe, is ever shared. The output is four-digit year, two-digit month and two-digit
     * day joined by slashes.
     */
    private String formatDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd").format(date);
    }

    /**
     * Same date layout as formatDate, then two spaces and the 24-hour time in hours and minutes.
     */
    private String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd  HH:mm").format(date);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        loadDepositList();
        loadVirtualRecords();
    }

    /**
     * Expects the compact fourteen-digit form of year, month, day, hour, minute and second with no
     * separators. On a ParseException it prints the error and returns null, so callers can receive
     * a null Date.
     */
    private Date parseUpdateTime(String updateTime) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(updateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Binds deposit records to rows and reuses recycled row views. Item ids are just positions, so
     * they do not follow a record across reloads.
     */
    private class DepositRequestAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public DepositRequestAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return depositRequests.size();
        }

        @Override
        public Object getItem(int position) {
            return depositRequests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DepositRecord record = depositRequests.get(position);

            // Inflates only when no recycled view is offered, and every field below is set again
            // because a reused row still shows its previous record's values.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_deposit_request, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.dateTextView);
            text.setText(formatDate(record.date));

            TextView text1 = (TextView) convertView.findViewById(R.id.accountTextView);
            text1.setText(record.account);

            TextView text2 = (TextView) convertView.findViewById(R.id.depositTextView);
            // Shows deposit and income separated by a slash; a deposit of 100 with income 250
            // reads 100/250.
            text2.setText(record.deposit + "/" + record.income);

            final TextView text3 = (TextView) convertView.findViewById(R.id.statusTextView);
            text3.setText(record.statusText);

            // The colour is first chosen from the status text, and the statusCode branches below
            // may then replace it for codes 1 and 2.
            if (record.statusText.equals("已兌換")) {
                text3.setTextColor(getResources().getColor(R.color.color_red));
            } else if (record.statusText.equals("未兌換")) {
                text3.setTextColor(getResources().getColor(R.color.color_yellow));
            } else {
                text3.setTextColor(getResources().getColor(R.color.color_black));
            }

            TextView text4 = (TextView) convertView.findViewById(R.id.appAccountTextView);
            text4.setText(record.appAccount);

            Button btn = (Button) convertView.findViewById(R.id.pendingBtn);
            // Code 0 shows only the pending button so the request can be reviewed. Codes 1 and 2
            // hide the button and show the status and app account in orange and yellow.
            if (record.statusCode == 0) {
                btn.setVisibility(View.VISIBLE);
                text3.setVisibility(View.INVISIBLE);
                text4.setVisibility(View.INVISIBLE);
            } else if (record.statusCode == 1) {
                btn.setVisibility(View.INVISIBLE);
                text3.setVisibility(View.VISIBLE);
                text4.setVisibility(View.VISIBLE);
                text3.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_orange, null));
            }
            else if (record.statusCode == 2) {
                btn.setVisibility(View.INVISIBLE);
                text3.setVisibility(View.VISIBLE);
                text4.setVisibility(View.VISIBLE);
                text3.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_yellow, null));
            }

            // Replaced on every bind so a recycled row's button always opens the dialog for the
            // record now in that row.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDepositDialog(record);
                }
            });

            return convertView;
        }
    }

    /**
     * Binds the all-records group into the shared virtual row layout; the other four virtual
     * adapters bind rows the same way and differ only in which list they read.
     */
    private class AllVirtualAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AllVirtualAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return allVirtualRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return allVirtualRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DepositRecord record = allVirtualRecords.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_virtual_item_deposit_request, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.dateTextView);
            // The acquisition time includes minutes, while the due date below shows only the day.
            text.setText(formatDateTime(record.date));

            TextView text1 = (TextView) convertView.findViewById(R.id.accountTextView);
            text1.setText(record.account);

            TextView text2 = (TextView) convertView.findViewById(R.id.depositTextView);
            text2.setText(record.depositLabel);

            TextView text_due = (TextView) convertView.findViewById(R.id.dueTime);
            text_due.setText(formatDate(record.dueDate));

            TextView text3 = (TextView) convertView.findViewById(R.id.statusTextView);
            text3.setText(String.valueOf(record.statusText));
            // Matching rows turn red and become tappable, and a tap toasts the stored updateTime
            // formatted with formatDateTime.
            if (record.statusText.equals("已兌換")) {
                text3.setTextColor(Color.RED);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MainActivity.this, "兌換時間 : " + formatDateTime(record.updateTime),Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                text3.setTextColor(getResources().getColor(R.color.color_brown));
                // A recycled row may still carry the listener of an exchanged record
                convertView.setOnClickListener(null);
            }

            TextView text4 = (TextView) convertView.findViewById(R.id.UpdateTextView);
            text4.setText(record.updateText);

            return convertView;
        }
    }

    /**
     * Reads newVirtualRecords, so its row count is what cycleVirtualFilter checks for filter
     * position 1.
     */
    private class NewVirtualAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NewVirtualAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return newVirtualRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return newVirtualRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DepositRecord record = newVirtualRecords.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_virtual_item_deposit_request, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.dateTextView);
            // Same field order as the all-records rows, so a record looks the same whichever
            // filter shows it.
            text.setText(formatDateTime(record.date));

            TextView text1 = (TextView) convertView.findViewById(R.id.accountTextView);
            text1.setText(record.account);

            TextView text2 = (TextView) convertView.findViewById(R.id.depositTextView);
            text2.setText(record.depositLabel);

            TextView text_due = (TextView) convertView.findViewById(R.id.dueTime);
            text_due.setText(formatDate(record.dueDate));

            TextView text3 = (TextView) convertView.findViewById(R.id.statusTextView);
            text3.setText(String.valueOf(record.statusText));
            if (record.statusText.equals("已兌換")) {
                text3.setTextColor(Color.RED);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MainActivity.this, "兌換時間 : " + formatDateTime(record.updateTime),Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                text3.setTextColor(getResources().getColor(R.color.color_brown));
                // A recycled row may still carry the listener of an exchanged record
                convertView.setOnClickListener(null);
            }

            TextView text4 = (TextView) convertView.findViewById(R.id.UpdateTextView);
            text4.setText(record.updateText);

            return convertView;
        }
    }

    /**
     * Reads scanVirtualRecords, filled from position 2 of the prize list result and shown at
     * filter position 2.
     */
    private class ScanVirtualAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ScanVirtualAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return scanVirtualRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return scanVirtualRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DepositRecord record = scanVirtualRecords.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_virtual_item_deposit_request, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.dateTextView);
            text.setText(formatDateTime(record.date));

            TextView text1 = (TextView) convertView.findViewById(R.id.accountTextView);
            text1.setText(record.account);

            TextView text2 = (TextView) convertView.findViewById(R.id.depositTextView);
            text2.setText(record.depositLabel);

            TextView text_due = (TextView) convertView.findViewById(R.id.dueTime);
            text_due.setText(formatDate(record.dueDate));

            TextView text3 = (TextView) convertView.findViewById(R.id.statusTextView);
            text3.setText(String.valueOf(record.statusText));
            // A row bound here and later reused for another record has its colour and click
            // listener reset in the else branch.
            if (record.statusText.equals("已兌換")) {
                text3.setTextColor(Color.RED);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MainActivity.this, "兌換時間 : " + formatDateTime(record.updateTime),Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                text3.setTextColor(getResources().getColor(R.color.color_brown));
                // A recycled row may still carry the listener of an exchanged record
                convertView.setOnClickListener(null);
            }

            TextView text4 = (TextView) convertView.findViewById(R.id.UpdateTextView);
            text4.setText(record.updateText);

            return convertView;
        }
    }

    /**
     * Reads getVirtualRecords, filled from position 3 of the prize list result and shown at filter
     * position 3.
     */
    private class GetVirtualAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GetVirtualAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return getVirtualRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return getVirtualRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DepositRecord record = getVirtualRecords.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_virtual_item_deposit_request, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.dateTextView);
            text.setText(formatDateTime(record.date));

            TextView text1 = (TextView) convertView.findViewById(R.id.accountTextView);
            text1.setText(record.account);

            TextView text2 = (TextView) convertView.findViewById(R.id.depositTextView);
            text2.setText(record.depositLabel);

            TextView text_due = (TextView) convertView.findViewById(R.id.dueTime);
            text_due.setText(formatDate(record.dueDate));

            // Uses the same status check as the other virtual adapters, comparing the exact status
            // string.
            TextView text3 = (TextView) convertView.findViewById(R.id.statusTextView);
            text3.setText(String.valueOf(record.statusText));
            if (record.statusText.equals("已兌換")) {
                text3.setTextColor(Color.RED);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MainActivity.this, "兌換時間 : " + formatDateTime(record.updateTime),Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                text3.setTextColor(getResources().getColor(R.color.color_brown));
                // A recycled row may still carry the listener of an exchanged record
                convertView.setOnClickListener(null);
            }

            TextView text4 = (TextView) convertView.findViewById(R.id.UpdateTextView);
            text4.setText(record.updateText);

            return convertView;
        }
    }

    /**
     * Reads cancelVirtualRecords, filled from position 4 of the prize list result and shown at
     * filter position 4, the last before wrapping to 0.
     */
    private class CancelVirtualAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CancelVirtualAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return cancelVirtualRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return cancelVirtualRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DepositRecord record = cancelVirtualRecords.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_virtual_item_deposit_request, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.dateTextView);
            text.setText(formatDateTime(record.date));

            TextView text1 = (TextView) convertView.findViewById(R.id.accountTextView);
            text1.setText(record.account);

            TextView text2 = (TextView) convertView.findViewById(R.id.depositTextView);
            text2.setText(record.depositLabel);

            TextView text_due = (TextView) convertView.findViewById(R.id.dueTime);
            text_due.setText(formatDate(record.dueDate));

            TextView text3 = (TextView) convertView.findViewById(R.id.statusTextView);
            text3.setText(String.valueOf(record.statusText));
            if (record.statusText.equals("已兌換")) {
                text3.setTextColor(Color.RED);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MainActivity.this, "兌換時間 : " + formatDateTime(record.updateTime),Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                text3.setTextColor(getResources().getColor(R.color.color_brown));
                // A recycled row may still carry the listener of an exchanged record
                convertView.setOnClickListener(null);
            }

            TextView text4 = (TextView) convertView.findViewById(R.id.UpdateTextView);
            text4.setText(record.updateText);

            return convertView;
        }
    }

    /**
     * Turns an incoming deposit-request broadcast into a DepositRecord and opens the approval
     * dialog for it at once; it can only run while registered in onResume.
     */
    public class DepositRequestBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DepositRecord record = new DepositRecord();
            // Missing numeric extras default to 0, so a broadcast without them shows zero amounts
            // instead of failing.
            record.income = intent.getIntExtra("income",0);
            record.deposit = intent.getIntExtra("deposit",0);
            record.taskId = intent.getStringExtra("taskId");
            // The same updateTime extra is parsed twice, giving updateTime and date separate Date
            // objects with equal values; the dialog displays date.
            record.updateTime = parseUpdateTime(intent.getStringExtra("updateTime"));
            record.date = parseUpdateTime(intent.getStringExtra("updateTime"));
            record.account = intent.getStringExtra("account");

            // The button the user picks then sends this record through updateDepositRequest, just
            // like tapping a pending row in the deposit list.
            showDepositDialog(record);
        }
    }
}
