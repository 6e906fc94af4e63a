/*
 * Tests the merchant side of the passenger app: signing in and registering a shop, renaming,
 * unlisting, editing and describing it, withdrawing money, SMS-code sign-in, password reset, and
 * the backend's refusal of requests that break a shop's rules. Every test starts with the
 * passenger already logged in, drives the screens through the inherited helpers (open, next,
 * click, type, await, back), and checks both the screen text and the records held in store(). The
 * helpers signIn, choose, answer and withdraw wrap repeated dialogs and screen hand-offs. withdraw
 * keeps the screen's result request in withdrawAsked, so it must be called before back(...,
 * withdrawAsked) can hand the result back to MBmyShop.
 */
package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.evdevik.android.taxi.passenger.activity.MBCodeLogin;
import com.evdevik.android.taxi.passenger.activity.MBLogin;
import com.evdevik.android.taxi.passenger.activity.MBRegist;
import com.evdevik.android.taxi.passenger.activity.MBmyShop;
import com.evdevik.android.taxi.passenger.activity.MBmyShopDetail;
import com.evdevik.android.taxi.passenger.activity.MBshopDetail;
import com.evdevik.android.taxi.passenger.activity.MBshopPicDesc;
import com.evdevik.android.taxi.passenger.activity.MBshopWidthdraw;
import com.evdevik.android.taxi.passenger.activity.MBshopWithdrawList;
import com.evdevik.android.taxi.passenger.activity.SelectForgetCheck;
import com.evdevik.android.taxi.passenger.activity.ShowHtml;
import com.evdevik.android.taxi.passenger.activity.VerficationCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J65 merchant sign-in, J66 the merchant's shop, J67 withdrawals. */
public class MerchantTest extends AppTest {

	/** The shops 林小姐's app (PHONE) signs in as: 川味人家 (shop 1, listed, 3 payments, 210 yuan), 潮汕牛肉火锅 (230 yuan). */
	static final String SHOP1 = "13700000001", SHOP2 = "13700000002";

	/** The passenger is logged in and ActivityLoad has fetched the key SMS requests are signed with. */
	@Before
	public void passengerLoggedIn() throws Exception {
		// Both steps run before each test, in this order, so each test can open merchant screens
		// and request SMS codes straight away.
		sysParams();
		logIn(PHONE);
	}

	@Test
	public void j65MerchantSignInAndRegistration() throws Exception {
		// The three passwords cover each path: "shop" has 4 characters and is refused on the
		// screen by the 6 to 20 rule, "shop9999" passes that rule but is refused by the backend,
		// and "shop2345" is SHOP2's password.
		MBLogin login = open(MBLogin.class);
		assertEquals("商家登录", text(login, R.id.title));
		type(login, R.id.phoneNumEdit, SHOP2);
		type(login, R.id.passwordEdit, "shop");
		click(login, R.id.loginBtn);
		awaitToast("密码必须是6~20位字符");
		type(login, R.id.passwordEdit, "shop9999");
		click(login, R.id.loginBtn);
		awaitToast("密码错误。");
		type(login, R.id.passwordEdit, "shop2345");
		click(login, R.id.loginBtn);
		await("signed in", login::isFinishing);
		MBmyShop shop = next(login, MBmyShop.class);
		assertEquals("潮汕牛肉火锅", text(shop, R.id.shopNameTv));
		// After sign-in the store links shop 2 to merchant 1, and the signed-in phone is the only
		// entry in the app's phone history.
		assertEquals(1, store().shopByPhone(SHOP2).merchantId);
		assertEquals(Arrays.asList(SHOP2), app().getHistoryPhoneNum());

		// a new shop: the code for its phone, a password, the agreement
		locate();
		MBLogin again = open(MBLogin.class);
		click(again, R.id.registTv);
		MBRegist regist = next(again, MBRegist.class);
		// The passenger's own phone is shown, while the shop registers under a different number
		// typed below.
		assertEquals(PHONE, text(regist, R.id.tv_num));
		type(regist, R.id.phoneNumEdit, "13712345678");
		click(regist, R.id.resendTv);
		awaitToast("验证码已发送");
		// The code is read from the store's sent codes, so the test does not rely on any fixed
		// value.
		type(regist, R.id.verCodeEdit, store().smsCodes.get("13712345678"));
		type(regist, R.id.passwdEdit, "noodle88");
		type(regist, R.id.repasswdEdit, "noodle88");
		click(regist, R.id.saveBtn);
		awaitToast("请同意《商家协议》");
		click(regist, R.id.noticeTv);
		ShowHtml agreement = next(regist, ShowHtml.class);
		assertEquals("商家协议", text(agreement, R.id.title));
		assertTrue(agreement.getIntent().getStringExtra("url").endsWith("/taxi_passenger/newsShow.faces?newsId=12"));
		// Ticking the agreement is what lets the same save go through; before it, saving only
		// shows the agreement toast.
		regist.findViewById(R.id.noticeCheckBox).performClick();
		click(regist, R.id.saveBtn);
		awaitToast("注册成功，请登录。");
		assertTrue(regist.isFinishing());
		Store.Shop made = store().shopByPhone("13712345678");
		assertEquals("深圳市", made.city);
		// A new shop starts at status 1, shown as 未上架, and its password is kept as the upper-case
		// MD5 of the typed text.
		assertEquals(1, made.status);
		assertEquals(Store.md5Upper("noodle88"), made.password);
		assertEquals("未上架", text(signIn("13712345678", "noodle88"), R.id.statusTv));
	}

	@Test
	public void j66MyShopRenameUnlistEditDescribeAndListAgain() throws Exception {
		MBmyShop shop = signIn(SHOP1, "shop1234");
		assertEquals("我是商家", text(shop, R.id.title));
		assertEquals("已上架", text(shop, R.id.statusTv));
		// Both the order count and the three payment rows load asynchronously, so the wait covers
		// both before the rows are read.
		await("money and payments", () -> text(shop, R.id.totalOrderTv).equals("3次") && rows(shop) == 3);
		assertEquals("￥210.0", text(shop, R.id.totalMoneyTv));
		assertEquals("￥210.0", text(shop, R.id.totalPayMoneyTv));
		// Each row is name, time, total, coins and amount paid; at the 20% share shown below, 50.0
		// gives 10.0 in coins and 40.0 paid, and 60.0 gives 12.0 and 48.0.
		assertEquals("林小姐 2016-02-02 12:10:00 50.0 10.0 40.0", orderRow(shop, 0));
		assertEquals("吴女士 2016-01-15 19:00:00 60.0 12.0 48.0", orderRow(shop, 1));

		// rename
		click(shop, R.id.shopNameTv);
		// An empty name is refused with a toast; only the second answer reaches the store.
		answer("", R.id.submitLayout);
		awaitToast("请输入店面名称");
		answer("川味人家(福华店)", R.id.submitLayout);
		awaitToast("保存成功");
		assertEquals("川味人家(福华店)", text(shop, R.id.shopNameTv));
		assertEquals("川味人家(福华店)", store().shop(1).name);

		// listed: nothing changes until it is taken off
		click(shop, R.id.detailLayout);
		IntentForResult detailAsked = shadowOf(shop).getNextStartedActivityForResult();
		MBmyShopDetail detail = open(MBmyShopDetail.class, detailAsked.intent);
		assertEquals("福田区福华路88号", text(detail, R.id.shopAddrTv));
		assertEquals("20%", text(detail, R.id.cate1ValueTv));
		assertEquals("0%", text(detail, R.id.cate2ValueTv));
		assertEquals("我要下架", text(detail, R.id.onStoreBtn));
		// Cleared so the null check below proves that tapping the address of a listed shop opens
		// no dialog at all.
		ShadowAlertDialog.reset();
		click(detail, R.id.addressTv);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Confirming the dialog unlists the shop: status drops to 1 and the button changes to the
		// relisting text.
		click(detail, R.id.onStoreBtn);
		answer(null, R.id.submitLayout);
		awaitToast("已成功下架。");
		assertEquals(1, store().shop(1).status);
		assertEquals("点击上架", text(detail, R.id.onStoreBtn));

		// Once unlisted, the address and the second category's share can be edited; the typed 29
		// is stored as the fraction 0.29 in rates[1].
		click(detail, R.id.addressTv);
		answer("福田区福华路90号", R.id.submitLayout);
		await("address", () -> text(detail, R.id.shopAddrTv).equals("福田区福华路90号"));
		click(detail, R.id.cate2Layout);
		answer("29", R.id.submitLayout);
		await("share", () -> text(detail, R.id.cate2ValueTv).equals("29%"));
		assertEquals("福田区福华路90号", store().shop(1).address);
		assertEquals(Double.valueOf(0.29), store().shop(1).rates[1]);

		// the description: a text and a picture added, two old entries deleted
		click(detail, R.id.picTv);
		MBshopPicDesc desc = next(detail, MBshopPicDesc.class);
		ListView entries = (ListView) desc.findViewById(R.id.listView);
		// Starts from four entries: a text and a picture make six, and deleting the first two rows
		// brings it back to four.
		await("entries", () -> entries.getAdapter().getCount() == 4);
		click(desc, R.id.addContentTv);
		answer("周末特价：水煮鱼八折", R.id.submitLayout);
		awaitToast("保存成功");
		click(desc, R.id.addPicTv);
		takePhoto(desc, 320, 200, Color.rgb(0x2e, 0x7d, 0x32));
		awaitToast("上传成功");
		await("six entries", () -> entries.getAdapter().getCount() == 6);
		// rightTv switches the list into selection mode; deleting with nothing selected only shows
		// a toast.
		click(desc, R.id.rightTv);
		click(desc, R.id.delBtn);
		awaitToast("请至少选择一条记录");
		entries.performItemClick(null, 0, 0);
		entries.performItemClick(null, 1, 0);
		click(desc, R.id.delBtn);
		answer(null, R.id.submitLayout);
		awaitToast("删除成功");
		await("four entries", () -> entries.getAdapter().getCount() == 4);
		// The newest description is the uploaded picture, and its file must remain in the store's
		// pictures after the two older entries are deleted.
		Store.ShopDescription added = last(store().shopDescriptions);
		assertTrue("the picture is kept", store().pictures.containsKey(added.picPath));
		assertEquals(View.GONE, desc.findViewById(R.id.delLayout).getVisibility());

		// listed again once the operator approves; customers see the new description
		click(detail, R.id.onStoreBtn);
		awaitToast("已成功申请上架，等待审核。");
		assertEquals(2, store().shop(1).status);
		assertFalse(detail.findViewById(R.id.onStoreBtn).isEnabled());
		click(detail, R.id.backLayout);
		// Handing the detail screen's result back makes MBmyShop show the pending status.
		back(detail, shop, detailAsked);
		assertEquals("等待审核", text(shop, R.id.statusTv));
		// Approves the shop in the backend; afterwards the customer's shop screen shows the new
		// name and the edited description.
		backend("/stub/shop/approve?shopId=1");
		MBshopDetail seen = open(MBshopDetail.class, new Intent(app(), MBshopDetail.class).putExtra("shopId", "1"));
		ListView shown = (ListView) seen.findViewById(R.id.listView);
		await("customer's view", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 4);
		assertEquals("川味人家(福华店)", text(seen, R.id.title));
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			texts.add(text(row(shown, i), R.id.contentTv));
		}
		assertEquals("二楼包间，适合家庭聚会", texts.get(0));
		assertEquals("周末特价：水煮鱼八折", texts.get(2));
	}

	@Test
	public void j67WithdrawTwiceToTheSameAccountThenTheWithdrawals() throws Exception {
		MBmyShop shop = signIn(SHOP2, "shop2345");
		await("money", () -> text(shop, R.id.totalMoneyTv).equals("￥230.0"));
		MBshopWidthdraw withdraw = withdraw(shop);
		assertEquals("￥230.0", text(withdraw, R.id.moneyTv));
		// The account field is editable only while the shop has no saved withdrawal account.
		assertTrue("no account yet", withdraw.findViewById(R.id.withdrawAcountEdit).isEnabled());
		type(withdraw, R.id.withdrawAcountEdit, "6222020200112233");
		// 300 is above the 230 balance and is refused; "." is no amount at all and triggers the
		// empty-amount toast.
		type(withdraw, R.id.priceEdit, "300");
		click(withdraw, R.id.submitBtn);
		awaitToast("余额不足");
		type(withdraw, R.id.priceEdit, ".");
		click(withdraw, R.id.submitBtn);
		awaitToast("请输入提现金额");
		type(withdraw, R.id.priceEdit, "50");
		click(withdraw, R.id.submitBtn);
		awaitToast("提现申请成功，等待平台处理。");
		assertTrue(withdraw.isFinishing());
		// withdrawAsked was set by withdraw(), so this hands the finished screen's result to
		// MBmyShop, which reloads its balance.
		back(withdraw, shop, withdrawAsked);
		// 230 − 50 leaves 180 in the store.
		assertEquals(180.0, store().shop(2).money, 0.001);
		await("balance after", () -> text(shop, R.id.totalMoneyTv).equals("￥180.0"));

		// the account is kept and fixed
		MBshopWidthdraw second = withdraw(shop);
		// The first withdrawal saved the account, so the second screen fills it in and locks the
		// field.
		await("account", () -> !second.findViewById(R.id.withdrawAcountEdit).isEnabled());
		assertEquals("6222020200112233", text(second, R.id.withdrawAcountEdit));
		type(second, R.id.priceEdit, "30.5");
		click(second, R.id.submitBtn);
		awaitToast("提现申请成功，等待平台处理。");
		back(second, shop, withdrawAsked);
		// 180 − 30.5 leaves 149.5.
		await("balance after", () -> text(shop, R.id.totalMoneyTv).equals("￥149.5"));

		MBshopWidthdraw third = withdraw(shop);
		click(third, R.id.rightTv);
		MBshopWithdrawList list = next(third, MBshopWithdrawList.class);
		// Withdrawals list newest first, each row showing the balance left after it: 149.5 after
		// 30.5, and 180.0 after the earlier 50.
		assertEquals("149.5元", text(list, R.id.credit));
		await("withdrawals", () -> rows(list) == 2);
		View newest = adapter(list).getView(0, null, null);
		assertEquals("30.5", text(newest, R.id.amountTxt));
		assertEquals("149.5元", text(newest, R.id.balanceTv));
		assertEquals("180.0元", text(adapter(list).getView(1, null, null), R.id.balanceTv));

		// the end of the list, then a pull refreshes it
		list.onLoadMore();
		awaitToast("没有数据");
		list.onRefresh();
		await("refreshed", () -> rows(list) == 2);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotShopPasswordOffersSmsCodeLogInAndAResetThatKeepsThePassengersPassword() throws Exception {
		// SMS code log-in: a wrong code is refused, the right one signs in
		MBLogin login = open(MBLogin.class);
		// MBLogin reacts to the SelectForgetCheck result by starting MBCodeLogin for a result,
		// which is read right after.
		choose(login, R.id.verCodeLoginTv);
		IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(MBCodeLogin.class.getName(), asked.intent.getComponent().getClassName());
		MBCodeLogin codeLogin = open(MBCodeLogin.class, asked.intent);
		assertEquals("短信验证登录", text(codeLogin, R.id.title));
		assertEquals("the passenger's phone is offered", PHONE, text(codeLogin, R.id.phoneNumEdit));
		type(codeLogin, R.id.phoneNumEdit, SHOP1);
		click(codeLogin, R.id.resendTv);
		awaitToast("验证码已发送");
		String code = store().smsCodes.get(SHOP1);
		// The wrong code is whichever of 0000 and 1111 differs from the sent one, so the refusal
		// is certain.
		type(codeLogin, R.id.passwordEdit, code.equals("0000") ? "1111" : "0000");
		click(codeLogin, R.id.loginBtn);
		awaitToast("验证码错误");
		type(codeLogin, R.id.passwordEdit, code);
		click(codeLogin, R.id.loginBtn);
		await("signed in", codeLogin::isFinishing);
		assertEquals("川味人家", text(next(codeLogin, MBmyShop.class), R.id.shopNameTv));
		// Handing back the code-login result closes MBLogin too.
		back(codeLogin, login, asked);
		assertTrue(login.isFinishing());
		assertEquals(1, store().shop(1).merchantId);

		// the password found again by SMS: the shop's changes, the passenger's stays
		String passengerPassword = store().passengerByPhone(PHONE).password;
		MBLogin login2 = open(MBLogin.class);
		click(login2, R.id.noLoginTv);
		SelectForgetCheck select = open(SelectForgetCheck.class, shadowOf(login2).getNextStartedActivityForResult().intent);
		click(select, R.id.findPwdTv);
		VerficationCode ver = next(select, VerficationCode.class);
		type(ver, R.id.phoneNumEdit, SHOP1);
		click(ver, R.id.resendTv);
		// Waits for the code to appear in the store, not for a toast.
		await("code sent", () -> store().smsCodes.get(SHOP1) != null);
		type(ver, R.id.codeEdit, store().smsCodes.get(SHOP1));
		click(ver, R.id.submitBtn);
		await("new password screen", ver::isFinishing);
		ForgetPasswordNextActivity fp = next(ver, ForgetPasswordNextActivity.class);
		type(fp, R.id.passwordEdit, "chuan2016");
		type(fp, R.id.repasswordEdit, "chuan2016");
		click(fp, R.id.submitBtn);
		await("changed", fp::isFinishing);
		assertEquals(Store.md5Upper("chuan2016"), store().shop(1).password);
		assertEquals(passengerPassword, store().passengerByPhone(PHONE).password);
		assertEquals("川味人家", text(signIn(SHOP1, "chuan2016"), R.id.shopNameTv));
	}

	@Test
	public void theShopStaysSignedInWithItsStatusAfterARestart() throws Exception {
		signIn(SHOP1, "shop1234");
		// Clearing curShop acts like a restart; MBmyShop must still find the signed-in shop and
		// its status.
		ReflectionHelpers.setField(app(), "curShop", null);
		MBmyShop shop = open(MBmyShop.class);
		assertEquals("川味人家", text(shop, R.id.shopNameTv));
		assertEquals("已上架", text(shop, R.id.statusTv));
		MBmyShopDetail detail = open(MBmyShopDetail.class);
		click(detail, R.id.onStoreBtn);
		// Cancelling the unlist dialog leaves shop 1 at status 3, its listed value.
		answer(null, R.id.cancelLayout);
		assertEquals(3, store().shop(1).status);
	}

	@Test
	public void merchantRequestsComeOnlyFromTheSignedInPassengerWithinTheShopsRules() throws Exception {
		signIn(SHOP2, "shop2345");
		String lin = "phoneNum=" + PHONE + "&password=" + store().passengerByPhone(PHONE).password;
		Store.Passenger zhou = store().passengerByPhone("13800138003");
		String other = "phoneNum=" + zhou.phoneNum + "&password=" + zhou.password;
		// Another passenger's credentials get "error", and a wrong password gets "login_error",
		// even for a shop signed in on this app.
		assertEquals("error", backend("/app/miaobi/getShopMoney.faces?shopId=2&" + other));
		assertEquals("login_error", backend("/app/miaobi/getShopMoney.faces?shopId=2&phoneNum=" + PHONE + "&password=x"));
		assertEquals("{\"Result\":\"error\"}", backend("/app/miaobi/saveShopWithdraw.faces?accountId=2&withdrawAccount=a&withdrawPrice=10&" + other));
		assertEquals("{\"Result\":\"error\"}", backend("/app/miaobi/deleteShopDescription.faces?descIds=5&" + lin));
		assertEquals("{\"Result\":\"error\"}", backend("/app/miaobi/updateShop.faces?shopId=2&shopAddr=x&" + lin));
		// The first withdrawal to account a succeeds; one to account b is refused because the
		// account stays fixed once saved, so only 10 leaves the balance: 230 − 10 = 220.
		assertEquals("{\"Result\":\"OK\"}", backend("/app/miaobi/saveShopWithdraw.faces?accountId=2&withdrawAccount=a&withdrawPrice=10&" + lin));
		assertEquals("{\"Result\":\"error\"}", backend("/app/miaobi/saveShopWithdraw.faces?accountId=2&withdrawAccount=b&withdrawPrice=10&" + lin));
		assertEquals(220.0, store().shop(2).money, 0.001);

		// a new shop asks for listing only with an address and a share
		MBmyShop eight = signIn("13700000008", "shop8888");
		assertEquals("未上架", text(eight, R.id.statusTv));
		// The backend refuses a listing request from a shop that has no address or share; the
		// screen refuses it too, and the status stays 1.
		assertEquals("{\"Result\":\"error\"}", backend("/app/miaobi/updateShop.faces?shopId=8&status=2&" + lin));
		MBmyShopDetail detail = open(MBmyShopDetail.class);
		click(detail, R.id.onStoreBtn);
		awaitToast("请输入商家地址");
		assertEquals(1, store().shop(8).status);
	}

	// ---- helpers

	/** Signs in as the shop on MBLogin: the merchant's screen that opens. */
	MBmyShop signIn(String phone, String password) throws Exception {
		MBLogin login = open(MBLogin.class);
		type(login, R.id.phoneNumEdit, phone);
		type(login, R.id.passwordEdit, password);
		click(login, R.id.loginBtn);
		// MBLogin closes only on success, so this wait fails the test when sign-in is refused.
		await("signed in as " + phone, login::isFinishing);
		return next(login, MBmyShop.class);
	}

	/** SelectForgetCheck from MBLogin's 忘记密码, the choice tapped and handed back to MBLogin. */
	void choose(MBLogin login, int choiceId) {
		// Opens the forgotten-password choices, taps one, and hands SelectForgetCheck's result
		// back to MBLogin, which then starts the chosen screen.
		click(login, R.id.noLoginTv);
		IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		SelectForgetCheck select = open(SelectForgetCheck.class, asked.intent);
		click(select, choiceId);
		assertTrue(select.isFinishing());
		back(select, login, asked);
	}

	/** The dialog shown last: types the answer (unless null) and taps the button. */
	static void answer(String typed, int buttonId) {
		// Uses the latest alert dialog; null skips the typing for dialogs that only ask for
		// confirmation.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (typed != null) {
			((EditText) dialog.findViewById(R.id.editText)).setText(typed);
		}
		assertTrue(dialog.findViewById(buttonId).performClick());
		// Gives the tap's work a moment before the caller checks its effect.
		settle(50);
	}

	/** MBmyShop's 提现, asked for a result (kept in withdrawAsked). */
	MBshopWidthdraw withdraw(MBmyShop shop) {
		click(shop, R.id.withdrawTv);
		// Kept in a field so the test can later pass it to back() once this withdrawal screen
		// finishes.
		withdrawAsked = shadowOf(shop).getNextStartedActivityForResult();
		return open(MBshopWidthdraw.class, withdrawAsked.intent);
	}

	/**
	 * Each withdraw() call overwrites this field; it always belongs to the withdrawal screen
	 * opened last.
	 */
	IntentForResult withdrawAsked;

	static String orderRow(MBmyShop shop, int position) {
		// Builds a fresh row view from the adapter, then joins its five text fields with single
		// spaces, with no leading space.
		View row = adapter(shop).getView(position, null, null);
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.passengerNameTv, R.id.createTimeTv, R.id.totalPriceTv, R.id.coinTv, R.id.payPriceTv }) {
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}
}
