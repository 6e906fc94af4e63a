package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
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
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.File;
import java.time.Duration;

import backend.AccountApi;
import backend.Json;
import backend.Main;
import backend.Store;
import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J01 start (behind the demo check where it stops), J02 log in, J03 register, J04 forgot password, J05 log out. */
public class StartAndAccountTest extends AppTest {

	/** The seeded passenger 林小姐 (id 1, invitation code 100001). */
	static final String PHONE = "13800138000";
	static final String NEW_PHONE = "13912345678";

	@Before
	public void freshBackend() throws Exception {
		Main.stop();
		Main.start();
	}

	@Test
	public void j01StartShowsTheDemoNoticeAndStops() {
		ActivityLoad load = Robolectric.buildActivity(ActivityLoad.class).setup().get();
		settle(500);
		assertEquals(View.VISIBLE, load.findViewById(R.id.demolayout).getVisibility());
		assertEquals(View.GONE, load.findViewById(R.id.loginLayout).getVisibility());
		assertNull("no system parameters fetched", app().getMd5Key());
		assertNull("no version check", ShadowDialog.getLatestDialog());
		assertNull(shadowOf(load).getNextStartedActivity());
		assertEquals(1, app().getLaunchCount());
	}

	@Test
	public void j01BehindTheCheckNewVersionNotNowThenLoginAndRegisterButtons() throws Exception {
		Store.Version v = new Store.Version();
		v.versionNo = "1.1";
		v.introductions = "新增语音叫车";
		store().versions.add(v);
		ActivityLoad load = start();
		load.checkVersion();
		IntentForResult nv = forResult(load, NewVersionActivity.class, 1600);
		NewVersionActivity screen = Robolectric.buildActivity(NewVersionActivity.class, nv.intent).setup().get();
		assertEquals("1.1", text(screen, R.id.versionText));
		assertEquals("新增语音叫车", text(screen, R.id.updateMsgText));
		NewVersionActivity backedOut = Robolectric.buildActivity(NewVersionActivity.class, nv.intent).setup().get();
		backedOut.onBackPressed();
		assertEquals("the back key goes on too", Activity.RESULT_OK, shadowOf(backedOut).getResultCode());
		click(screen, R.id.notUpdateLayout);
		shadowOf(load).receiveResult(nv.intent, shadowOf(screen).getResultCode(), null);
		assertEquals(View.VISIBLE, load.findViewById(R.id.loginLayout).getVisibility());

		// log in, then back out: no HomeActivity without a login
		click(load, R.id.loginBtn);
		IntentForResult li = forResult(load, ActivityLogin.class, 1);
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, li.intent).setup().get();
		click(login, R.id.backLayout);
		shadowOf(load).receiveResult(li.intent, shadowOf(login).getResultCode(), null);
		assertNull(shadowOf(load).getNextStartedActivity());
		assertFalse(load.isFinishing());

		// register, and come back registered (714, see j03): HomeActivity
		click(load, R.id.registerBtn);
		IntentForResult ri = forResult(load, ActivityRegister.class, 2);
		shadowOf(load).receiveResult(ri.intent, 714, null);
		Intent home = shadowOf(load).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("ActivityLoad", home.getStringExtra("source_activity"));
		assertTrue(load.isFinishing());
	}

	@Test
	public void j01NewVersionDownloadsThePackageAndOpensTheInstaller() throws Exception {
		Store.Version v = new Store.Version();
		v.versionNo = "1.2";
		v.introductions = "修复已知问题";
		store().versions.add(v);
		ActivityLoad load = start();
		load.checkVersion();
		IntentForResult nv = forResult(load, NewVersionActivity.class, 1600);
		NewVersionActivity screen = Robolectric.buildActivity(NewVersionActivity.class, nv.intent).setup().get();
		click(screen, R.id.updateLayout);
		await("installer", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("passenger_1.2.apk", apk.getName());
		assertTrue(apk.length() > 0);
		assertEquals("100%", text(screen, R.id.percentText));
	}

	@Test
	public void j01LoggedInStartLoadsCarTypesAndOpensHome() throws Exception {
		logIn(PHONE);
		ActivityLoad load = start();
		load.goHead();
		await("car types", () -> app().getCarTypeList() != null);
		assertEquals(store().carTypes.size(), app().getCarTypeList().size());
		assertEquals(View.INVISIBLE, load.findViewById(R.id.loginLayout).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent home = shadowOf(load).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(load.isFinishing());
	}

	@Test
	public void j02LogIn() throws Exception {
		ActivityLoad load = start();
		load.goHead();
		click(load, R.id.loginBtn);
		IntentForResult li = forResult(load, ActivityLogin.class, 1);
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, li.intent).setup().get();
		shadowOf(login).setCallingActivity(new ComponentName(load, ActivityLoad.class));
		type(login, R.id.phoneNumEdit, PHONE);
		askSmsCode(login);
		type(login, R.id.passwordEdit, code("sms", PHONE));
		click(login, R.id.loginBtn);
		await("logged in", login::isFinishing);
		assertEquals(714, shadowOf(login).getResultCode());
		assertNull("ActivityLoad opens HomeActivity", shadowOf(login).getNextStartedActivity());
		shadowOf(load).receiveResult(li.intent, 714, null);
		assertEquals(HomeActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());

		Store.Passenger p = store().passengerByPhone(PHONE);
		assertTrue(app().isLogin());
		assertEquals(String.valueOf(p.id), app().getCurPassenger().getId());
		assertEquals(p.password, app().getCurPassenger().getPassword());
		assertNull("the SMS code is used up", store().smsCodes.get(PHONE));
		await("push binding", () -> JPushInterface.getRegistrationID(app()).equals(p.registrationId));
		await("system info", () -> "13800000000".equals(app().getServicePassenger().getPhoneNum()));
	}

	@Test
	public void logInRefusesEmptyOrBadPhoneWrongCodesAndUnknownAccounts() throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		click(login, R.id.loginBtn);
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.phoneNumEdit, "1380013800");
		click(login, R.id.loginBtn);
		assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());

		// unregistered phone: the image code check refuses it
		type(login, R.id.phoneNumEdit, NEW_PHONE);
		click(login, R.id.img_code);
		type(login, R.id.etCode, code("captcha", NEW_PHONE));
		await("refusal", () -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.findViewById(R.id.resendTv).isEnabled());

		// wrong image code, then a wrong SMS code
		type(login, R.id.phoneNumEdit, PHONE);
		click(login, R.id.img_code);
		code("captcha", PHONE);
		type(login, R.id.etCode, "0000");
		await("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.findViewById(R.id.resendTv).isEnabled());
		askSmsCode(login);
		String sent = code("sms", PHONE);
		type(login, R.id.passwordEdit, sent.equals("1234") ? "4321" : "1234");
		ShadowToast.reset();
		click(login, R.id.loginBtn);
		await("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app().isLogin());
		assertEquals(sent, store().smsCodes.get(PHONE));
	}

	@Test
	public void j03Register() throws Exception {
		ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		click(reg, R.id.agreementPageTv);
		ShowHtml agreement = next(reg, ShowHtml.class);
		assertEquals("用户协议", text(agreement, R.id.title));
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.web)).getLastLoadedUrl().endsWith("/taxi_passenger/newsShow.faces?newsId=3"));
		assertTrue(backend("/taxi_passenger/newsShow.faces?newsId=3").contains("用户协议"));
		type(reg, R.id.phoneNumEdit, NEW_PHONE);
		type(reg, R.id.passwordEdit, "abc12345");
		type(reg, R.id.invitationCodeEdit, "100001");
		click(reg, R.id.registBtn);
		IntentForResult vi = forResult(reg, VerficationCode.class, 22);
		VerficationCode ver = Robolectric.buildActivity(VerficationCode.class, vi.intent).setup().get();
		shadowOf(ver).setCallingActivity(new ComponentName(reg, ActivityRegister.class));
		assertEquals("注册", text(ver, R.id.title));
		assertEquals(NEW_PHONE, text(ver, R.id.phoneNumEdit));
		sysParams();
		click(ver, R.id.resendTv);
		await("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(ver, R.id.codeEdit, code("sms", NEW_PHONE));
		click(ver, R.id.submitBtn);
		await("registered", ver::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(714, shadowOf(ver).getResultCode());
		shadowOf(reg).receiveResult(vi.intent, 714, null);
		assertEquals(714, shadowOf(reg).getResultCode());
		assertTrue(reg.isFinishing());

		Store.Passenger p = store().passengerByPhone(NEW_PHONE);
		assertEquals(Store.md5Upper("abc12345"), p.password);
		assertEquals(1, p.invitedBy);
		assertTrue(app().isLogin());
		assertEquals(String.valueOf(p.id), app().getCurPassenger().getId());
	}

	@Test
	public void registerRefusesShortPasswordTakenPhoneAndWrongCode() throws Exception {
		ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		type(reg, R.id.phoneNumEdit, PHONE);
		type(reg, R.id.passwordEdit, "abc");
		click(reg, R.id.registBtn);
		assertEquals("密码必须是6~16位字符", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.passwordEdit, "abc12345");
		click(reg, R.id.registBtn);
		await("refusal", () -> "手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));

		type(reg, R.id.phoneNumEdit, NEW_PHONE);
		click(reg, R.id.registBtn);
		VerficationCode ver = Robolectric.buildActivity(VerficationCode.class, forResult(reg, VerficationCode.class, 22).intent).setup().get();
		sysParams();
		click(ver, R.id.resendTv);
		String sent = code("sms", NEW_PHONE);
		type(ver, R.id.codeEdit, sent.equals("1234") ? "4321" : "1234");
		click(ver, R.id.submitBtn);
		await("refusal", () -> "输入的验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ver.isFinishing());
		assertNull(store().passengerByPhone(NEW_PHONE));
	}

	@Test
	public void j04ForgotPassword() throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(login, R.id.phoneNumEdit, PHONE);
		click(login, R.id.forgetPwdTv);
		VerficationCode ver = next(login, VerficationCode.class);
		assertEquals("忘记密码", text(ver, R.id.title));
		assertEquals(PHONE, text(ver, R.id.phoneNumEdit));
		sysParams();
		click(ver, R.id.resendTv);
		type(ver, R.id.codeEdit, code("sms", PHONE));
		click(ver, R.id.submitBtn);
		await("new password screen", ver::isFinishing);
		ForgetPasswordNextActivity fp = next(ver, ForgetPasswordNextActivity.class);
		assertEquals(PHONE, text(fp, R.id.phoneNumTv));
		String before = store().passengerByPhone(PHONE).password;
		type(fp, R.id.passwordEdit, "newpass88");
		type(fp, R.id.repasswordEdit, "newpass99");
		click(fp, R.id.submitBtn);
		assertEquals("确认密码和新密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(before, store().passengerByPhone(PHONE).password);
		type(fp, R.id.repasswordEdit, "newpass88");
		click(fp, R.id.submitBtn);
		await("changed", fp::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Store.md5Upper("newpass88"), store().passengerByPhone(PHONE).password);
		assertFalse("the confirmation is used up", store().smsVerified.contains(PHONE));
	}

	@Test
	public void j05LogOut() throws Exception {
		logIn(PHONE);
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		click(account, R.id.logoutLayout);
		assertTrue(account.isFinishing());
		assertFalse(app().isLogin());
		ActivityLogin login = next(account, ActivityLogin.class);
		assertEquals("the phone is kept for the next login", PHONE, text(login, R.id.phoneNumEdit));
		assertNull(app().getCurPassenger().getPassword());
	}

	// ---- helpers

	static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	static Store store() {
		return Main.store();
	}

	/** The launcher screen (it stops at the demo notice; tests go on behind it). */
	static ActivityLoad start() {
		ActivityLoad load = Robolectric.buildActivity(ActivityLoad.class).setup().get();
		settle(100);
		return load;
	}

	/** What ActivityLoad's GetSysParamsTask keeps before the check stops it: the key SMS requests are signed with. */
	static void sysParams() throws Exception {
		app().setMd5Key(new JSONObject(backend("/taxi_passenger/getSysParams.faces")).getString("md5key"));
	}

	/** The prefs a login leaves: the stand-in's login answer for the phone, as the app keeps it. */
	static void logIn(String phone) throws Exception {
		app().SetCurPassenger(new Passenger(new JSONObject(Json.write(AccountApi.passenger(store().passengerByPhone(phone))))));
	}

	/** The phone's last "sms" or "captcha" code, once the stand-in has one. */
	static String code(String kind, String phone) {
		String[] out = new String[1];
		await(kind + " code", () -> (out[0] = Main.store() == null ? null
				: ("sms".equals(kind) ? store().smsCodes : store().captchas).get(phone)) != null);
		return out[0];
	}

	/** On the login screen with a phone typed: the image code, then the SMS code asked for. */
	static void askSmsCode(ActivityLogin login) throws Exception {
		sysParams();
		store().captchas.clear();
		click(login, R.id.img_code);
		type(login, R.id.etCode, code("captcha", text(login, R.id.phoneNumEdit)));
		await("resend enabled", () -> login.findViewById(R.id.resendTv).isEnabled());
		ShadowToast.reset();
		click(login, R.id.resendTv);
		await("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity of this type that the given one started for a result, after its threads answered. */
	static IntentForResult forResult(Activity from, Class<?> type, int requestCode) {
		IntentForResult[] r = new IntentForResult[1];
		await(type.getSimpleName(), () -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null
				&& r[0].intent.getComponent().getClassName().equals(type.getName()));
		assertEquals(requestCode, r[0].requestCode);
		shadowOf(from).getNextStartedActivity();
		return r[0];
	}
}
