/*
 * Drives the passenger app's launch and account screens in Robolectric against a backend whose
 * Store the tests read to check server-side effects such as passwords, SMS codes and invitations.
 * Each test opens screens, types and clicks through them, and reads the app object for login state
 * and the current passenger. A screen opened with open() has no link to the screen that started
 * it. So each test sets the caller itself and hands results back with receiveResult, which is what
 * makes the calling screen act. The helpers at the end wait for codes to appear in the Store and
 * walk through the captcha-then-SMS step of logging in.
 */
package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evdevik.android.taxi.passenger.activity.ActivityLoad;
import com.evdevik.android.taxi.passenger.activity.ActivityLogin;
import com.evdevik.android.taxi.passenger.activity.ActivityRegister;
import com.evdevik.android.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.activity.MyAccountActivity;
import com.evdevik.android.taxi.passenger.activity.NewVersionActivity;
import com.evdevik.android.taxi.passenger.activity.ShowHtml;
import com.evdevik.android.taxi.passenger.activity.VerficationCode;

import java.io.File;

import backend.Main;
import backend.Store;
import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J01 start (behind the demo check where it stops), J02 log in, J03 register, J04 forgot password, J05 log out. */
public class StartAndAccountTest extends AppTest {

	/**
	 * A phone with no account in the seeded Store: j03 registers it, and the refusal tests rely on
	 * it being unknown.
	 */
	static final String NEW_PHONE = "13912345678";

	@Test
	public void j01StartShowsTheDemoNoticeAndStops() {
		ActivityLoad load = open(ActivityLoad.class);
		// Waits first so the absence checks below show the work never ran, not just that it had
		// not run yet.
		settle(500);
		assertEquals(View.VISIBLE, load.findViewById(R.id.demolayout).getVisibility());
		assertEquals(View.GONE, load.findViewById(R.id.loginLayout).getVisibility());
		assertNull("no system parameters fetched", app().getMd5Key());
		assertNull("no version check", ShadowDialog.getLatestDialog());
		// Nothing is started from the launcher while the demo notice is up.
		assertNull(shadowOf(load).getNextStartedActivity());
		assertEquals(1, app().getLaunchCount());
	}

	@Test
	public void j02LogIn() throws Exception {
		ActivityLoad load = start();
		// Called directly to carry on past the demo notice, where the launcher would otherwise
		// stop.
		load.goHead();
		click(load, R.id.loginBtn);
		// Checks that the login screen was started for result with request code 1; its intent is
		// handed back to the launcher at the end.
		IntentForResult li = forResult(load, ActivityLogin.class, 1);
		ActivityLogin login = open(ActivityLogin.class, li.intent);
		// The screen was opened on its own, so the launcher is set as its caller for any code that
		// reads the calling activity.
		shadowOf(login).setCallingActivity(new ComponentName(load, ActivityLoad.class));
		type(login, R.id.phoneNumEdit, PHONE);
		askSmsCode(login);
		// Login here is by SMS code, so the code the Store sent goes into the password field.
		type(login, R.id.passwordEdit, code("sms", PHONE));
		click(login, R.id.loginBtn);
		await("logged in", login::isFinishing);
		assertEquals(714, shadowOf(login).getResultCode());
		// The login screen only sets result 714 and finishes; the launcher opens HomeActivity once
		// that result is handed back.
		assertNull("ActivityLoad opens HomeActivity", shadowOf(login).getNextStartedActivity());
		shadowOf(load).receiveResult(li.intent, 714, null);
		assertEquals(HomeActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());

		Store.Passenger p = store().passengerByPhone(PHONE);
		assertTrue(app().isLogin());
		assertEquals(String.valueOf(p.id), app().getCurPassenger().getId());
		assertEquals(p.password, app().getCurPassenger().getPassword());
		// The Store drops the SMS code once a login uses it, so the same code cannot log in twice.
		assertNull("the SMS code is used up", store().smsCodes.get(PHONE));
		// The push binding arrives after the login returns, so it is awaited rather than asserted.
		await("push binding", () -> JPushInterface.getRegistrationID(app()).equals(p.registrationId));
		await("system info", () -> "13800000000".equals(app().getServicePassenger().getPhoneNum()));
	}

	@Test
	public void j03Register() throws Exception {
		ActivityRegister reg = open(ActivityRegister.class);
		click(reg, R.id.agreementPageTv);
		ShowHtml agreement = next(reg, ShowHtml.class);
		assertEquals("用户协议", text(agreement, R.id.title));
		// The agreement link opens ShowHtml on the newsId=3 page, and the backend serves that page
		// with the agreement title.
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.web)).getLastLoadedUrl().endsWith("/taxi_passenger/newsShow.faces?newsId=3"));
		assertTrue(backend("/taxi_passenger/newsShow.faces?newsId=3").contains("用户协议"));
		type(reg, R.id.phoneNumEdit, NEW_PHONE);
		type(reg, R.id.passwordEdit, "abc12345");
		// The invitedBy check below shows the trailing space does not stop the code from being
		// matched.
		type(reg, R.id.invitationCodeEdit, "100001 "); // a space typed after the code
		click(reg, R.id.registBtn);
		// Registering first opens the verification screen for result with request code 22.
		IntentForResult vi = forResult(reg, VerficationCode.class, 22);
		VerficationCode ver = open(VerficationCode.class, vi.intent);
		shadowOf(ver).setCallingActivity(new ComponentName(reg, ActivityRegister.class));
		assertEquals("注册", text(ver, R.id.title));
		assertEquals(NEW_PHONE, text(ver, R.id.phoneNumEdit));
		// Called before the resend click here and in askSmsCode.
		sysParams();
		click(ver, R.id.resendTv);
		awaitToast("验证码已发送");
		type(ver, R.id.codeEdit, code("sms", NEW_PHONE));
		click(ver, R.id.submitBtn);
		await("registered", ver::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(714, shadowOf(ver).getResultCode());
		// The register screen passes result 714 on to its own caller and finishes, which the
		// launcher test below relies on.
		shadowOf(reg).receiveResult(vi.intent, 714, null);
		assertEquals(714, shadowOf(reg).getResultCode());
		assertTrue(reg.isFinishing());

		Store.Passenger p = store().passengerByPhone(NEW_PHONE);
		// The Store keeps the upper-case MD5 of the typed password, not the password itself.
		assertEquals(Store.md5Upper("abc12345"), p.password);
		assertEquals(1, p.invitedBy);
		assertTrue(app().isLogin());
		assertEquals(String.valueOf(p.id), app().getCurPassenger().getId());
	}

	@Test
	public void j04ForgotPassword() throws Exception {
		ActivityLogin login = open(ActivityLogin.class);
		type(login, R.id.phoneNumEdit, PHONE);
		click(login, R.id.forgetPwdTv);
		// The phone typed on the login screen is carried to the verification screen, as the next
		// assertion shows.
		VerficationCode ver = next(login, VerficationCode.class);
		assertEquals("忘记密码", text(ver, R.id.title));
		assertEquals(PHONE, text(ver, R.id.phoneNumEdit));
		sysParams();
		click(ver, R.id.resendTv);
		type(ver, R.id.codeEdit, code("sms", PHONE));
		click(ver, R.id.submitBtn);
		// After a correct code the verification screen finishes and opens the new-password screen.
		await("new password screen", ver::isFinishing);
		ForgetPasswordNextActivity fp = next(ver, ForgetPasswordNextActivity.class);
		assertEquals(PHONE, text(fp, R.id.phoneNumTv));
		// The password is kept so the refused attempt below can be shown to leave it untouched.
		String before = store().passengerByPhone(PHONE).password;
		type(fp, R.id.passwordEdit, "newpass88");
		type(fp, R.id.repasswordEdit, "newpass99");
		click(fp, R.id.submitBtn);
		// Mismatched entries are refused with a toast, and the Store is not changed.
		assertEquals("确认密码和新密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(before, store().passengerByPhone(PHONE).password);
		type(fp, R.id.repasswordEdit, "newpass88");
		click(fp, R.id.submitBtn);
		await("changed", fp::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Store.md5Upper("newpass88"), store().passengerByPhone(PHONE).password);
		// A successful change consumes the phone's verified mark, so a second change needs a new
		// code.
		assertFalse("the confirmation is used up", store().smsVerified.contains(PHONE));
	}

	@Test
	public void j05LogOut() throws Exception {
		logIn(PHONE);
		MyAccountActivity account = open(MyAccountActivity.class);
		// Logging out finishes the account screen, clears the login and opens the login screen.
		click(account, R.id.logoutLayout);
		assertTrue(account.isFinishing());
		assertFalse(app().isLogin());
		ActivityLogin login = next(account, ActivityLogin.class);
		assertEquals("the phone is kept for the next login", PHONE, text(login, R.id.phoneNumEdit));
		// The phone survives logout but the stored password is cleared.
		assertNull(app().getCurPassenger().getPassword());
	}

	@Test
	public void behindTheCheckNewVersionNotNowThenLoginAndRegisterButtons() throws Exception {
		// Seeds a newer release, so the version check opens the update screen.
		newVersion("1.1", "新增语音叫车");
		ActivityLoad load = start();
		load.checkVersion();
		// The update screen is started for result with request code 1600.
		IntentForResult nv = forResult(load, NewVersionActivity.class, 1600);
		NewVersionActivity screen = open(NewVersionActivity.class, nv.intent);
		assertEquals("1.1", text(screen, R.id.versionText));
		assertEquals("新增语音叫车", text(screen, R.id.updateMsgText));
		// A second instance takes the back key, so the first stays open for the not-now click.
		NewVersionActivity backedOut = open(NewVersionActivity.class, nv.intent);
		backedOut.onBackPressed();
		assertEquals("the back key goes on too", Activity.RESULT_OK, shadowOf(backedOut).getResultCode());
		click(screen, R.id.notUpdateLayout);
		// Handing the update screen's result back makes the launcher show its login and register
		// buttons.
		shadowOf(load).receiveResult(nv.intent, shadowOf(screen).getResultCode(), null);
		assertEquals(View.VISIBLE, load.findViewById(R.id.loginLayout).getVisibility());

		// log in, then back out: no HomeActivity without a login
		click(load, R.id.loginBtn);
		IntentForResult li = forResult(load, ActivityLogin.class, 1);
		ActivityLogin login = open(ActivityLogin.class, li.intent);
		// Backing out of login gives no 714, so the launcher starts nothing and stays open.
		click(login, R.id.backLayout);
		shadowOf(load).receiveResult(li.intent, shadowOf(login).getResultCode(), null);
		assertNull(shadowOf(load).getNextStartedActivity());
		assertFalse(load.isFinishing());

		// register, and come back registered (714, see j03): HomeActivity
		click(load, R.id.registerBtn);
		IntentForResult ri = forResult(load, ActivityRegister.class, 2);
		// Result 714 is handed straight back without opening the register screen; it stands for a
		// finished registration.
		shadowOf(load).receiveResult(ri.intent, 714, null);
		Intent home = shadowOf(load).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("ActivityLoad", home.getStringExtra("source_activity"));
		assertTrue(load.isFinishing());
	}

	@Test
	public void newVersionDownloadsThePackageAndOpensTheInstaller() throws Exception {
		newVersion("1.2", "修复已知问题");
		ActivityLoad load = start();
		load.checkVersion();
		IntentForResult nv = forResult(load, NewVersionActivity.class, 1600);
		NewVersionActivity screen = open(NewVersionActivity.class, nv.intent);
		click(screen, R.id.updateLayout);
		// The installer is started from the application rather than the screen, so it is looked
		// for on the app's shadow.
		await("installer", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded package is named from the version and must not be empty.
		File apk = new File(install.getData().getPath());
		assertEquals("passenger_1.2.apk", apk.getName());
		assertTrue(apk.length() > 0);
		assertEquals("100%", text(screen, R.id.percentText));
	}

	@Test
	public void loggedInStartLoadsCarTypesAndOpensHome() throws Exception {
		logIn(PHONE);
		ActivityLoad load = start();
		load.goHead();
		// A logged-in start fetches the car types from the Store before going on.
		await("car types", () -> app().getCarTypeList() != null);
		assertEquals(store().carTypes.size(), app().getCarTypeList().size());
		assertEquals(View.INVISIBLE, load.findViewById(R.id.loginLayout).getVisibility());
		// HomeActivity opens only after a delay, so time is moved forward before it is looked for.
		idle(2000);
		Intent home = shadowOf(load).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(load.isFinishing());
	}

	@Test
	public void logInRefusesEmptyOrBadPhoneWrongCodesAndUnknownAccounts() throws Exception {
		ActivityLogin login = open(ActivityLogin.class);
		click(login, R.id.loginBtn);
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		// Ten digits pass the empty check but fail the format check.
		type(login, R.id.phoneNumEdit, "1380013800");
		click(login, R.id.loginBtn);
		assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());

		// unregistered phone: the image code check refuses it
		type(login, R.id.phoneNumEdit, NEW_PHONE);
		click(login, R.id.img_code);
		type(login, R.id.etCode, code("captcha", NEW_PHONE));
		// An unknown phone is refused at the image code step, and the SMS resend stays disabled.
		awaitToast("账号不存在");
		assertFalse(login.findViewById(R.id.resendTv).isEnabled());

		// wrong image code, then a wrong SMS code
		type(login, R.id.phoneNumEdit, PHONE);
		click(login, R.id.img_code);
		// Waits until a captcha exists, so the refusal comes from the wrong code and not from a
		// missing one.
		code("captcha", PHONE);
		type(login, R.id.etCode, "0000");
		awaitToast("验证码错误");
		assertFalse(login.findViewById(R.id.resendTv).isEnabled());
		askSmsCode(login);
		String sent = code("sms", PHONE);
		// Picks a code that surely differs from the one sent: 4321 if 1234 was sent, else 1234.
		type(login, R.id.passwordEdit, sent.equals("1234") ? "4321" : "1234");
		click(login, R.id.loginBtn);
		awaitToast("验证码错误");
		assertFalse(app().isLogin());
		// A failed login leaves the sent code in the Store for another try.
		assertEquals(sent, store().smsCodes.get(PHONE));
	}

	@Test
	public void registerRefusesShortPasswordTakenPhoneAndWrongCode() throws Exception {
		ActivityRegister reg = open(ActivityRegister.class);
		type(reg, R.id.phoneNumEdit, PHONE);
		type(reg, R.id.passwordEdit, "abc");
		click(reg, R.id.registBtn);
		// The length rule is checked right after the click with no wait, unlike the taken phone,
		// whose toast is awaited.
		assertEquals("密码必须是6~16位字符", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.passwordEdit, "abc12345");
		click(reg, R.id.registBtn);
		awaitToast("手机号已被注册");

		type(reg, R.id.phoneNumEdit, NEW_PHONE);
		click(reg, R.id.registBtn);
		// The verification screen is opened from the intent the register screen started for
		// result.
		VerficationCode ver = open(VerficationCode.class, forResult(reg, VerficationCode.class, 22).intent);
		sysParams();
		click(ver, R.id.resendTv);
		String sent = code("sms", NEW_PHONE);
		type(ver, R.id.codeEdit, sent.equals("1234") ? "4321" : "1234");
		click(ver, R.id.submitBtn);
		awaitToast("输入的验证码错误");
		assertFalse(ver.isFinishing());
		// A wrong code creates no passenger.
		assertNull(store().passengerByPhone(NEW_PHONE));
	}

	// ---- helpers

	/** The launcher screen (it stops at the demo notice; tests go on behind it). */
	ActivityLoad start() {
		ActivityLoad load = open(ActivityLoad.class);
		// A short wait lets the launcher reach its demo notice; callers go on behind it.
		settle(100);
		return load;
	}

	/** The phone's last "sms" or "captcha" code, once the stand-in has one. */
	static String code(String kind, String phone) {
		// A one-element array lets the polled lambda hand out the code it found; it assigns and
		// tests for null in one expression.
		String[] out = new String[1];
		// Reads null while the backend has no Store yet, so the wait keeps polling instead of
		// failing.
		await(kind + " code", () -> (out[0] = Main.store() == null ? null
				: ("sms".equals(kind) ? store().smsCodes : store().captchas).get(phone)) != null);
		return out[0];
	}

	/** On the login screen with a phone typed: the image code, then the SMS code asked for. */
	static void askSmsCode(ActivityLogin login) throws Exception {
		sysParams();
		// Clearing old captchas makes code() wait for the one this click asks for, not one left
		// from earlier.
		store().captchas.clear();
		click(login, R.id.img_code);
		// The captcha is looked up by the phone already typed on the screen, so a phone must be
		// typed before this is called.
		type(login, R.id.etCode, code("captcha", text(login, R.id.phoneNumEdit)));
		await("resend enabled", () -> login.findViewById(R.id.resendTv).isEnabled());
		// Resetting toasts makes the awaited toast come from this resend and not an earlier one
		// with the same text.
		ShadowToast.reset();
		click(login, R.id.resendTv);
		awaitToast("验证码已发送");
	}
}
