/*
 * Runs the passenger login screen. The steps are: enter a phone number, load an image captcha for
 * that number, send an SMS code checked against the captcha, then log in with the code. Each
 * network step runs as a task on a new background thread stored in thread. handleMessage reacts on
 * the UI thread to numbered messages delivered to handler, which is built with this activity as
 * its callback. A one-second Timer ticks for the whole life of the activity, but it only counts
 * down the resend label while isRunning is set after a successful send. An SMS content observer
 * registered at that point lives until the next onPause.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.androidpn.client.SmsContentServer;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.service.ServiceBdLocation;
import com.evdevik.android.taxi.passenger.task.GetClientDetailTask;
import com.evdevik.android.taxi.passenger.task.GetSysInfoTask;
import com.evdevik.android.taxi.passenger.task.SendVerificationCodeTask;
import com.evdevik.android.taxi.passenger.task.UserLoginCheckTask;
import com.evdevik.android.taxi.passenger.task.UserLoginImgCodeCheckTask;
import com.evdevik.android.taxi.passenger.task.UserLoginRegistCheckTask;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.CallbackImpl;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.MyUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录Activity
 */
@SuppressWarnings("deprecation")
public class ActivityLogin extends Activity implements Constant,
        Handler.Callback {
    private LinearLayout backLayout;
    private Button backBtn, loginBtn;
    private TextView tvTitle, forgetPwdTv, resendTv;
    private ClearEditText phoneNumEdit, passwordEdit, verificationEdit;

    /**
     * Scheduled in onCreate and cancelled in onDestroy; its task fires every second whether or not
     * a countdown is active.
     */
    Timer timer = new Timer();
    /**
     * Set by message 10002 and cleared by the timer task at zero; both writers run on the UI
     * thread, through handleMessage and runOnUiThread.
     */
    boolean isRunning = false;
    /**
     * Seconds left on the resend countdown; decremented before being shown, so the first tick
     * after a send displays 59, and reset to LIMIT_COUNT when it reaches zero.
     */
    private int timeLimit = 60;
    private final int LIMIT_COUNT = 60;
    // 网络访问线程
    Thread thread;
    // 请求code
    private static final int REQUEST_LOGINING = 21;
    private MyApp myApp;
    /**
     * Created in onCreate with this activity as its Handler.Callback, so every message sent to it
     * is processed by handleMessage on the main thread.
     */
    private Handler handler;
    /**
     * Non-null only between a successful send (message 10002) and the next onPause;
     * registerContentObservers checks it to avoid registering twice.
     */
    private SmsContentServer smsContentObserver;
    /**
     * phoneNum is saved by login so UserLoginCheck can repeat the request for the same number;
     * passwordDesEncrypt is only ever filled through setPasswordDesEncrypt.
     */
    private String phoneNum, passwordDesEncrypt;
    ProgressDialog dialog;
    private GestureDetector gestureDetector;
    final int RIGHT = 0;
    final int LEFT = 1;

    private AsyncImageLoader loader = AsyncImageLoader
            .getInstance();
    /**
     * Turns true after the first captcha load triggered by focusing etCode and never goes back to
     * false.
     */
    private boolean focused = false;
    /**
     * Number last sent for a captcha check; set only when etCode reaches four characters, and
     * compared in the focus listener to decide whether to reload the captcha.
     */
    private String mPhoneNum = null;
    private UserLoginImgCodeCheckTask mTaskChkNum;

    public String getPasswordDesEncrypt() {
        return passwordDesEncrypt;
    }

    public void setPasswordDesEncrypt(String passwordDesEncrypt) {
        this.passwordDesEncrypt = passwordDesEncrypt;
    }

    /**
     * Returns the handler bound to handleMessage, so code holding this activity can post result
     * codes to the UI thread.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        myApp = (MyApp) this.getApplication();
        handler = new Handler(this);
        findViews();
        setListeners();
        // The task reads and changes resendTv, which findViews has already assigned by this point.
        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
        // Assigned here once; onTouchEvent uses it without a null check.
        manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    }

    private ImageView animationImage;
    private LinearLayout phoneLayout;

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.title);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        tvTitle.setText("登录");
        phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
        passwordEdit = (ClearEditText) findViewById(R.id.passwordEdit);
        verificationEdit = (ClearEditText) findViewById(R.id.verificationEdit);
        forgetPwdTv = (TextView) findViewById(R.id.forgetPwdTv);
        resendTv = (TextView) findViewById(R.id.resendTv);
        // The resend link starts disabled and grey; only message 20015 or the end of a countdown
        // enables it.
        resendTv.setEnabled(false);
        resendTv.setTextColor(getResources().getColor(R.color.bg_gray));
        etCode = (ClearEditText) findViewById(R.id.etCode);
        imgCode = (ImageView) findViewById(R.id.img_code);
        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);

        // The current passenger's stored number wins; otherwise the SIM line number is used with
        // "+86" removed. Nothing is filled when there is no current passenger or the line number
        // is null.
        Passenger passenger = myApp.getCurPassenger();
        if (passenger != null) {
            if (passenger.getPhoneNum() != null) {
                phoneNumEdit.setText(passenger.getPhoneNum());
            } else {
                TelephonyManager phoneMgr = (TelephonyManager) this
                        .getSystemService(Context.TELEPHONY_SERVICE);

                String tel = phoneMgr.getLine1Number();
                if (tel != null) {
                    tel = tel.replace("+86", "");
                    phoneNumEdit.setText(tel);
                }
            }
        }

        // A non-empty "logoutMsg" extra in the starting intent is shown in a dialog as soon as the
        // screen opens.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String logoutMsg = b.getString("logoutMsg");

            if (logoutMsg != null && logoutMsg.length() > 0) {
                showDialogLogout(logoutMsg);
            }
        }

    }

    private ClearEditText etCode;
    private ImageView imgCode;

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly four characters starts a captcha check for the current number on a new
                // thread. Any other length greys and disables the resend link again, so editing
                // the code after a check keeps resend off until another check enables it.
                if (s.toString().length() == 4) {
                    mPhoneNum = phoneNumEdit.getText().toString();
                    // Replaces the thread reference, so a later sendAuthCode or login interrupts
                    // this check if it is still alive.
                    thread = new Thread(new UserLoginImgCodeCheckTask(
                            ActivityLogin.this, mPhoneNum, s.toString()));
                    thread.start();
                } else {
                    resendTv.setEnabled(false);
                    resendTv.setTextColor(getResources().getColor(R.color.bg_gray));
                }
            }
        });

        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // On the first focus with a number of at least 11 characters, the captcha is
                // loaded and focused is set. A shorter number only shows a toast and leaves
                // focused false, so the next focus tries again.
                if (focused == false && hasFocus) {
                    if (phoneNumEdit.getText().toString().length() < 11) {
                        myApp.displayToast("请输入正确的手机号码！");
                        return;
                    }
                    loadPic(phoneNumEdit.getText().toString());
                    focused = true;
                    return;
                }

                // After the first load, any focus change, gained or lost, reloads the captcha when
                // the number differs from mPhoneNum. Because mPhoneNum stays null until a
                // four-character code is typed, every focus change reloads until then.
                if (TextUtils.equals(mPhoneNum, phoneNumEdit.getText()
                        .toString()) == false) {
                    if (phoneNumEdit.getText().toString().length() < 11) {
                        myApp.displayToast("请输入正确的手机号码！");
                        return;
                    }
                    loadPic(phoneNumEdit.getText().toString());
                }

            }
        });

        // Tapping the captcha image fetches a new one for the current number, with the same
        // 11-character check.
        imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneNumEdit.getText().toString().length() < 11) {
                    myApp.displayToast("请输入正确的手机号码！");
                    return;
                }
                loadPic(phoneNumEdit.getText().toString());
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty number, number format through
                // MyUtil.isValidatePhoneNum, empty code, then code length. Only a four-character
                // entry in passwordEdit reaches login; for example "12345" gets the error toast.
                if (TextUtils.isEmpty(phoneNumEdit.getText())) {
                    myApp.displayToast("请输入您的手机号");
                } else {
                    String phoneNum = phoneNumEdit.getText().toString();
                    if (!MyUtil.isValidatePhoneNum(phoneNum)) {
                        myApp.displayToast("请输入正确格式的手机号");
                    } else {
                        String password = passwordEdit.getText().toString();
                        if (TextUtils.isEmpty(password)) {
                            myApp.displayToast("请输入验证码");
                        } else if (password.length() == 4) {
                            login(phoneNum, password);
                        } else {
                            myApp.displayToast("验证码输入错误");
                        }
                    }
                }
            }
        });

        // Runs the same number checks, then opens VerficationCode with the "phoneNum" extra and
        // "model" set to "forgetPwd".
        forgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneNumEdit.getText())) {
                    myApp.displayToast("请输入您的手机号");
                } else {
                    String phoneNum = phoneNumEdit.getText().toString();
                    if (!MyUtil.isValidatePhoneNum(phoneNum)) {
                        myApp.displayToast("请输入正确格式的手机号");
                    } else {
                        Intent intent = new Intent(ActivityLogin.this,
                                VerficationCode.class);
                        intent.putExtra("phoneNum", phoneNum);
                        intent.putExtra("model", "forgetPwd");
                        startActivity(intent);
                    }
                }

            }
        });

        resendTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendAuthCode();
            }
        });

    }

    public void loadPic(String tel) {
        // Math.random() lies in [0,1), so ran lies in [1000, 10000000); for example 0.5 gives
        // 5000500.0, appended as a double. Each call therefore requests a different URL.
        double ran = Math.random() * 9999000 + 1000;
        String captchaUrl = getResources().getString(R.string.api_http_url)
                + "/common/image.faces?tel=" + tel + "&random=" + ran;

        loadImage(imgCode, captchaUrl, R.drawable.refresh_code);
    }

    private void loadImage(ImageView imgView, String url, int placeholderResId) {

        try {
            // Showing the placeholder first replaces the previous captcha while the new one loads.
            imgView.setImageResource(placeholderResId);
            CallbackImpl callbackImpl = new CallbackImpl(
                    imgView);
            // A non-null return is shown at once; a null return leaves the placeholder, with the
            // view also handed to callbackImpl.
            Drawable cacheImage = loader.loadDrawable(url,
                    callbackImpl, false);
            if (cacheImage != null) {
                imgView.setImageDrawable(cacheImage);
            }
        } catch (Exception e) {
            // Any failure only prints the stack trace, so the placeholder stays visible.
            e.printStackTrace();
        }

    }

    InputMethodManager manager;

    /**
     * Activity.onTouchEvent receives touches that no view consumed, so tapping empty space hides
     * the soft keyboard of the focused view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Requests an SMS code using the image code currently in etCode. handleMessage treats 10002 as
     * sent and 10003 as a failure, closing the progress dialog in both cases.
     */
    public void sendAuthCode() {
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }
        if (TextUtils.isEmpty(phoneNumEdit.getText())) {
            myApp.displayToast("请输入您的手机号");
        } else {
            String phoneNum = phoneNumEdit.getText().toString();
            if (!MyUtil.isValidatePhoneNum(phoneNum)) {
                myApp.displayToast("请输入正确格式的手机号");
            } else {
                showProgressDialog();
                // The running network thread, if any, is interrupted before its reference is
                // replaced; whether that task actually stops depends on how it handles
                // interruption.
                if (thread != null && thread.isAlive()) {
                    thread.interrupt();
                }
                thread = new Thread(new SendVerificationCodeTask(this, phoneNum,
                        etCode.getText().toString()));
                thread.start();
            }
        }

    }

    /**
     * The four-character code typed in passwordEdit is passed as the password, and phoneNum is
     * kept for the follow-up UserLoginCheck.
     */
    public void login(String phoneNum, String password) {
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }
        this.phoneNum = phoneNum;
        showProgressDialog();
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = new Thread(new UserLoginCheckTask(this, phoneNum, password));
        thread.start();
    }

    /**
     * Triggered by message 20000; it repeats UserLoginCheckTask with passwordDesEncrypt instead of
     * the typed entry. It opens no new progress dialog, so the one from login stays up.
     */
    public void UserLoginCheck() {
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = new Thread(new UserLoginCheckTask(this, phoneNum,
                passwordDesEncrypt));
        thread.start();
    }

    /**
     * Runs UserLoginRegistCheckTask with the number and SMS code behind the progress dialog, after
     * the same network check.
     */
    public void verficationLogin(String phoneNum, String verificationCode) {
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }
        showProgressDialog();
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = new Thread(new UserLoginRegistCheckTask(this, phoneNum,
                verificationCode));
        thread.start();
    }

    /**
     * Each call creates a new dialog and stores it in dialog. Cancelling only dismisses it; the
     * background thread keeps running.
     */
    protected void showProgressDialog() {
        dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The null check and reset make repeated closes harmless when several messages each close the
     * dialog.
     */
    protected void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // 隐藏密码框
    protected String echoPassword(String password) {
        // Returns one "·" per character unless the text equals the hint string, which is returned
        // unchanged; for example "1234" becomes "····".
        String hint = getResources().getString(R.string.password_hint);
        if (!password.equals(hint)) {
            String temp = "";
            for (int i = 0; password != null && i < password.length(); i++) {
                temp += "·";
            }
            return temp;
        }
        return password;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause stops SMS watching; setting the field to null lets a later 10002
        // register a new observer. Nothing re-registers on resume.
        if (smsContentObserver != null) {
            this.getContentResolver().unregisterContentObserver(
                    smsContentObserver);
            smsContentObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks, so the task no longer posts label updates for a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 20002:
                // 登录成功，到主页面
                closeProgressDialog();
                // startActivity still works after finish. FLAG_ACTIVITY_CLEAR_TOP removes any
                // activities stacked above an existing HomeActivity.
                finish();
                new Thread(new GetClientDetailTask(this)).start();

                Intent i = new Intent(this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;

            case 20000:
                // The progress dialog stays open across this second login request.
                UserLoginCheck();
                break;
            case 20001:
                this.closeProgressDialog();
                myApp.displayToast("密码处理错误");
                break;
            case 706:
                this.closeProgressDialog();
                myApp.displayToast("密码错误");
                break;
            case 709:
                this.closeProgressDialog();
                myApp.displayToast("账号无效");
                break;
            case 707:
                this.closeProgressDialog();
                myApp.displayToast("账号不存在");
                break;
            case 710:
                myApp.displayToast("验证码错误");
                this.closeProgressDialog();
                break;
            // Logged in: result 714 (ActivityLoad, which waits for it, opens HomeActivity itself),
            // system info, the index advert armed and the location service started.
            case 20004:
                // 初始化信息
                closeProgressDialog();
                setResult(714);
                finish();

                new Thread(new GetSysInfoTask(this)).start();
                System.out.println("login ok");
                myApp.setShowIndexAdvert(true);
                Intent i1 = new Intent(this, HomeActivity.class);
                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // getCallingActivity is null when this screen was started with startActivity
                // rather than startActivityForResult, so only then is the home screen opened from
                // here.
                if (getCallingActivity() == null)
                    startActivity(i1);
                startService(new Intent(this, ServiceBdLocation.class));
                break;
            case 10002:
                closeProgressDialog();
                myApp.displayToast("验证码已发送");
                // The countdown starts on the next timer tick, up to a second later, and resend
                // stays disabled until it ends.
                isRunning = true;
                resendTv.setEnabled(false);
                registerContentObservers();
                break;
            case 10003:
                closeProgressDialog();
                myApp.displayToast("验证码发送失败");
                break;
            case 20015:
                // Besides the end of a countdown, this is the only place the resend link is
                // enabled, tinted dark orange.
                resendTv.setTextColor(getResources().getColor(R.color.dark_orange));
                resendTv.setEnabled(true);
                break;
            default:

                break;
        }
        return false;
    }

    private void registerContentObservers() {
        //注册监听新短信
        if (smsContentObserver == null) {
            smsContentObserver = new SmsContentServer(this, handler, passwordEdit);
            System.out.println("注册监听短信");
            Uri smsUri = Uri.parse("content://sms/");
            this.getContentResolver().registerContentObserver(smsUri, true, smsContentObserver);
        }
    }

    /**
     * 被踢显示信息
     *
     * @param msg
     */
    private void showDialogLogout(String msg) {
        // The dialog is shown before its window gets the custom layout, which replaces the default
        // content; closeBtn only dismisses it.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_msg);
        TextView messageText = (TextView) window.findViewById(R.id.messageTv);
        messageText.setText(msg);
        Button closeBtn = (Button) window.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Runs on the Timer's own thread. The body is posted with runOnUiThread because it touches
     * resendTv and shares isRunning and timeLimit with handleMessage.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    if (isRunning) {
                        timeLimit--;
                        resendTv.setText("获取中" + timeLimit);
                        // Starting from 60, the sixtieth tick reaches 0: the label switches to the
                        // re-fetch text, resend is enabled, and timeLimit returns to 60 for the
                        // next send.
                        if (timeLimit <= 0) {
                            timeLimit = LIMIT_COUNT;
                            isRunning = false;
                            resendTv.setText("重新获取");
                            resendTv.setEnabled(true);
                        }
                    }
                }
            });
        }
    };

}
