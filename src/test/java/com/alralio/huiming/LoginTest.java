/*
 * Drives the phone login screen through Robolectric. openLogin reaches the screen from the main
 * window's personal tab. askCode types a number, taps the get-code button and returns the
 * arithmetic dialog. sum and answer solve or miss that dialog, and confirm submits an SMS code.
 * The tests check these steps against two stores: the backend's record of sent codes and the saved
 * login in SharePreferenceUtils. The cases are a full login, a double request that must start one
 * countdown, and the refusals for bad numbers, wrong sums and empty fields.
 */
package com.alralio.huiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alralio.huiming.activity.MainActivity;
import com.alralio.huiming.activity.PersonlaCenterActivity;
import com.alralio.huiming.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14: login by phone, arithmetic check and SMS code; the checks it rests on. */
public class LoginTest extends AppTestBase {

	/** The login screen as the personal tab opens it when nobody is logged in. */
	private static PersonlaCenterActivity openLogin() {
		// setup() brings the main window to resumed. The personal tab is selected and settled
		// before its login row is clicked, so the click reaches that page.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_my_huimin_layout).performClick();
		settle();
		main.findViewById(R.id.linear_personal_center).performClick();
		// Robolectric records the started intent instead of launching it. The login screen is then
		// built from that same intent, so it keeps any extras the tab put in.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonlaCenterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PersonlaCenterActivity.class, intent).setup().get();
	}

	/** Types the phone and taps "get code"; returns the arithmetic dialog, or null when none came. */
	private static Dialog askCode(PersonlaCenterActivity login, String phone) {
		// Reset first, so a null latest dialog means this tap raised none, rather than an older
		// dialog still being recorded.
		ShadowDialog.reset();
		((EditText) login.findViewById(R.id.edittext_telephone_num)).setText(phone);
		login.findViewById(R.id.button_getchecknum).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The expected answer is the two operand texts parsed and added; operands 3 and 4 give 7.
	 * parseInt throws if either text is not a plain integer.
	 */
	private static int sum(Dialog check) {
		return Integer.parseInt(((TextView) check.findViewById(R.id.textview_validation_context_one)).getText().toString())
				+ Integer.parseInt(((TextView) check.findViewById(R.id.textview_validation_context_two)).getText().toString());
	}

	private static void answer(Dialog check, int value) {
		((EditText) check.findViewById(R.id.edittext_validation_result)).setText(String.valueOf(value));
		check.findViewById(R.id.textview_submit).performClick();
	}

	private static void confirm(PersonlaCenterActivity login, String code) {
		((EditText) login.findViewById(R.id.edittext_verification_code)).setText(code);
		login.findViewById(R.id.button_confirm_sumit).performClick();
	}

	@Test
	public void loginWithSmsCode() {
		String phone = "13900006001";
		PersonlaCenterActivity login = openLogin();
		Dialog check = askCode(login, phone);
		answer(check, sum(check));
		assertFalse(check.isShowing());
		Button getCode = (Button) login.findViewById(R.id.button_getchecknum);
		// Both the toast and a code stored on the backend are required, so this passes only once
		// the request has reached the server.
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()) && backend.smsCode(phone) != null);
		// The label becomes two digits beginning with 5 plus the seconds suffix, for example 57.
		// This shows the countdown has begun and is still in its fifties.
		waitFor(() -> getCode.getText().toString().matches("5\\ds获取验证码"));
		// While counting down, the button must raise no new dialog, so askCode's reset leaves the
		// latest dialog null.
		assertNull(askCode(login, phone)); // no second check while counting down

		// A wrong code must give the wrong-code toast and leave the screen open.
		confirm(login, "000000");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// The real code read from the backend finishes the screen. The saved state is then
		// checked: success flag, a positive user id, the phone and the default head path.
		confirm(login, backend.smsCode(phone));
		waitFor(login::isFinishing);
		SharePreferenceUtils share = new SharePreferenceUtils(login);
		assertTrue(share.getSucess());
		assertTrue(share.getUserId() > 0);
		assertEquals(phone, share.getTelPhone());
		assertEquals("/hm/pic/head/default.png", share.getHeadUrl());
	}

	/** Asking for a code again before the first reply: one countdown runs, not two. */
	@Test
	public void askingTwiceCountsDownOnce() throws Exception {
		// Built directly rather than through openLogin, since only the countdown matters here.
		ActivityController<PersonlaCenterActivity> screen = Robolectric.buildActivity(PersonlaCenterActivity.class).setup();
		PersonlaCenterActivity login = screen.get();
		// Two correct requests are sent back to back, before either server reply is handled.
		for (int i = 0; i < 2; i++) {
			Dialog check = askCode(login, "13900006004");
			answer(check, sum(check));
		}
		// The toast count is reset, then the test waits for two toasts, one per reply. This way
		// both replies have been handled before the countdown is sampled.
		ShadowToast.reset();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		TextView getCode = (TextView) login.findViewById(R.id.button_getchecknum);
		// Stripping the suffix leaves the remaining seconds; a label of 57 plus suffix gives 57.
		int before = Integer.parseInt(getCode.getText().toString().replace("s获取验证码", ""));
		// About 2.5 seconds of real time pass, then the main looper is idled so pending ticks run.
		// A drop of more than 3 seconds fails the test.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(before - Integer.parseInt(getCode.getText().toString().replace("s获取验证码", "")) <= 3);
		screen.destroy();
	}

	/** Tools.isCellphone's refused and accepted numbers, the wrong sum, and empty fields. */
	@Test
	public void phoneArithmeticAndEmptyFieldChecks() {
		PersonlaCenterActivity login = openLogin();
		// Refused inputs are: empty, ten digits, a second digit of 2, a first digit of 2, and a
		// trailing letter. Each must give the bad-number toast and no dialog.
		for (String bad : new String[] { "", "1390000600", "12900006002", "23900006002", "1390000600a" }) {
			ShadowToast.reset();
			assertNull(bad, askCode(login, bad));
			assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		}
		// Numbers beginning 13 and 19 are both accepted and raise the dialog.
		for (String good : new String[] { "13900006002", "19900006002" }) {
			assertTrue(good, askCode(login, good).isShowing());
		}

		Dialog check = askCode(login, "13900006003");
		// An answer one above the sum is refused. The toast appears, the dialog stays open, the
		// backend stores no code, and the button keeps its plain label.
		answer(check, sum(check) + 1);
		assertEquals("回答错误！", ShadowToast.getTextOfLatestToast());
		assertTrue(check.isShowing());
		settle();
		assertNull(backend.smsCode("13900006003"));
		assertEquals("获取验证码", ((Button) login.findViewById(R.id.button_getchecknum)).getText().toString());

		// With the phone still filled, an empty code gets its own toast. With the phone then
		// cleared, a non-empty code gets the phone toast instead.
		confirm(login, "");
		assertEquals("验证码为空！", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.edittext_telephone_num)).setText("");
		confirm(login, "123456");
		assertEquals("请正确输入手机号", ShadowToast.getTextOfLatestToast());
		// After settling, nobody is logged in: the screen is still open and the success flag is
		// false.
		settle();
		assertFalse(login.isFinishing());
		assertFalse(new SharePreferenceUtils(login).getSucess());
	}
}
