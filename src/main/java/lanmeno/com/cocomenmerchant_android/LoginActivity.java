/*
 * Shows the login form, scales the header image and QR button to the screen width, and sends the
 * login request once the account, password and terms checkbox pass their checks. A successful
 * LoginTask callback stores the returned token under the "token" preference and opens
 * MainActivity. onResume reads the same key, so with a saved token this screen goes straight to
 * MainActivity and finishes. The QR button opens the welcome guide instead.
 */
package lanmeno.com.cocomenmerchant_android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanmeno.com.cocomenmerchant_android.task.LoginTask;
import lanmeno.com.cocomenmerchant_android.task.TaskCallback;
import lanmeno.com.cocomenmerchant_android.util.DialogUtil;
import lanmeno.com.cocomenmerchant_android.util.PrefsUtil;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    EditText accountEditText, passwordEditText;
    Button loginButton;
    ProgressDialog progressDialog;
    private TextView agreementText, descText;
    private ImageView checkbox;
    ImageView headerBg, qrcodeButton;
    /**
     * Terms agreement state; it starts unchecked, so login is refused until the user taps the
     * checkbox or its description an odd number of times.
     */
    private boolean isCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so the form is skipped whenever any non-null
        // token is saved.
        if (PrefsUtil.getString(this, "token") != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initViews() {
        //取得手機螢幕大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float layoutW = dm.widthPixels;
        // All sizes scale from a 720-pixel-wide base, and layoutH is width times 325/720, so
        // bgAdjustRate comes out equal to adjustRate; on a 1080-pixel screen both are 1.5 and
        // layoutH is 487.5.
        float adjustRate = layoutW / 720f;
        float layoutH = dm.widthPixels * 0.4513889f;
        float bgAdjustRate = layoutH / 325f;
        float hBgBaseX = 18f, hBgBaseY = 5f, hW = 37f, hH = 100f;

        accountEditText = (EditText) this.findViewById(R.id.idEditText);
        passwordEditText = (EditText) this.findViewById(R.id.pwdEditText);

        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);

        // 同意條款
        agreementText = (TextView) findViewById(R.id.agreement);
        SpannableString spanString = new SpannableString("特約商條款");
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        agreementText.setText(spanString);
        agreementText.setClickable(true);
        agreementText.setOnClickListener(this);

        checkbox = (ImageView) findViewById(R.id.checkbox);
        checkbox.setClickable(true);
        checkbox.setOnClickListener(this);

        descText = (TextView) findViewById(R.id.descTextView);
        descText.setClickable(true);
        descText.setOnClickListener(this);

        headerBg = (ImageView) findViewById(R.id.header_bg);
        // Width is layoutH*18/5 and height is layoutH*37/100, so at layoutH 487.5 this is 1755 by
        // about 180 pixels, placed at the top-left corner.
        setViewLayout(headerBg, 0, 0, (layoutH * hBgBaseX) / hBgBaseY, (layoutH * hW) / hH);

        qrcodeButton = (ImageView) findViewById(R.id.qrcode_btn);
        qrcodeButton.setClickable(true);
        qrcodeButton.setOnClickListener(this);
        // At a scale of 1.5 this gives a left margin of 765, a top margin of 37.5, a width of 279
        // and a height of 90, before setViewLayout truncates each to int.
        setViewLayout(qrcodeButton, 510 * adjustRate, 25 * bgAdjustRate, 186 * bgAdjustRate, 60 * bgAdjustRate);
    }

    /**
     * Replaces the view's layout params with RelativeLayout params, so it is written for a
     * RelativeLayout parent; the int casts drop fractional pixels, and only the left and top
     * margins are set.
     */
    private void setViewLayout(View view, float x, float y, float width, float height) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, (int) height);
        lp.setMargins((int) x, (int) y, 0, 0);
        view.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity; the agreement text is registered as a listener but
        // matches no branch, so taps on it do nothing here.
        if (v == loginButton) {
            attemptLogin();
        } else if (v == checkbox || v == descText) {
            toggleCheckbox();
        } else if (v == qrcodeButton) {
            Intent intent = new Intent(this, WelcomeGuideActivity.class);
            startActivity(intent);
        }
    }

    private void attemptLogin() {
        // The checks run in order and stop at the first failure, so only one message is shown:
        // empty account first, then empty password, then unchecked terms.
        if (accountEditText.getText().length() == 0) {
            DialogUtil.showMessage(this, "請輸入帳號");
            return;
        }
        if (passwordEditText.getText().length() == 0) {
            DialogUtil.showMessage(this, "請輸入密碼");
            return;
        }
        if (!isCheck) {
            DialogUtil.showMessage(this, "請閱讀並同意特約商條款");
            return;
        }
        // The dialog stays up until either callback dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.waiting_message), true);

        LoginTask loginTask = new LoginTask(accountEditText.getText().toString(), passwordEditText.getText().toString());
        loginTask.setListener(new TaskCallback() {
            @Override
            public void onSuccess(Object[] result) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The first element of the result array is taken as the login token, and it is
                // what onResume later finds in preferences.
                String token = (String)result[0];

                Log.d(AppConfig.logTag, "token received");

                // 紀錄 Token
                PrefsUtil.putString(LoginActivity.this, "token", token);

                // 開啟主頁面
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }

                DialogUtil.showMessage(LoginActivity.this, errorMessage);

            }
        });

        loginTask.execute();
    }

    private void toggleCheckbox() {
        // Flips the flag and swaps the drawable to match, so the image always reflects isCheck.
        isCheck = !isCheck;
        if (isCheck == true) {
            checkbox.setImageResource(R.drawable.login_checkbox_2);
        } else {
            checkbox.setImageResource(R.drawable.login_checkbox_1);
        }
    }
}
