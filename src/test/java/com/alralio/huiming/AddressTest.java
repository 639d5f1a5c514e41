/*
 * Robolectric tests that walk the address screens through server requests. Helpers create
 * addresses with save_address and read them back with find_address. Each screen is then built from
 * the intent the previous screen fired, and the tests check its rows, toasts and results. Every
 * test logs in with its own phone number, so address sets never mix between tests. Asynchronous
 * replies are awaited with waitFor, and rows() waits for an exact row count before any row is
 * touched.
 */
package com.alralio.huiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alralio.huiming.activity.AddressListActivity;
import com.alralio.huiming.activity.AddressListTestActivity;
import com.alralio.huiming.activity.AlteraddressActivity;
import com.alralio.huiming.activity.EditAddressActivity;
import com.alralio.huiming.activity.MainActivity;
import com.alralio.huiming.activity.NewAddressActivity;
import com.alralio.huiming.activity.PersonAddressListTestActivity;
import com.alralio.huiming.activity.PersonlaCenterActivity;
import com.alralio.huiming.activity.ShoppingAddressListActivity;
import com.alralio.huiming.activity.ShoppingCartActivity;
import com.alralio.huiming.entity.Address;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses (J5, J21-J25) and the rules they rest on. */
public class AddressTest extends AppTestBase {

	/** J5: home's address button → list → a row becomes the default and shows on the button; add. */
	@Test
	public void homeChoosesAddress() throws Exception {
		// A phone number used by no other test keeps this user's address list to exactly the two
		// added here.
		long user = login("13900007001");
		add(user, "张三", "北京市市辖区", "东城区一号");
		add(user, "李四", "广东省深圳市", "南山区二号");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		settle();
		main.findViewById(R.id.hot_activity_address).performClick();
		// peek leaves the intent queued so start() below can still consume it, while asked is kept
		// for receiveResult at the end.
		Intent asked = shadowOf(main).peekNextStartedActivity();
		AddressListActivity list = start(main, AddressListActivity.class);
		rows(list, 2);
		list.findViewById(R.id.address_list_add).performClick();
		next(list, NewAddressActivity.class);
		// Row 1 is the second address added; clicking it sets the default on the server and
		// finishes the list with a result.
		rows(list, 2).getChildAt(1).performClick();
		waitFor(list::isFinishing);
		// Index 1 is the clicked row, so this assumes find_address keeps the order in which the
		// addresses were added.
		assertEquals(1, addresses(user).getJSONObject(1).getInt("addressdefault"));
		// Robolectric does not return results between activities by itself, so the list's result
		// code and intent are fed back to the home screen by hand.
		shadowOf(main).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The button text is region and detail joined with no separator.
		assertEquals("广东省深圳市南山区二号", text(main, R.id.hot_activity_address));
	}

	/** J21: my addresses: the list with the default marked, a row or its edit button → edit, add → new. */
	@Test
	public void personalListOpensEditAndNew() throws Exception {
		long user = login("13900007002");
		add(user, "王五", "浙江省杭州市", "西湖区三号");
		add(user, "赵六", "浙江省宁波市", "海曙区四号");
		get("user/default_address.html?address_id=" + addresses(user).getJSONObject(1).getLong("addressid"));
		PersonAddressListTestActivity list = personalList();
		ListView rows = rows(list, 2);
		assertEquals("王五", text(rows.getChildAt(0), R.id.address_listview_item_name));
		assertEquals("浙江省宁波市海曙区四号", text(rows.getChildAt(1), R.id.address_listview_item_address));
		// The default was set on the server before the list opened, so row 1 must be the only one
		// painted red.
		assertEquals(1, marked(list, 2));

		rows.getChildAt(0).performClick();
		// The edit screen receives the whole Address object as a serializable extra, not just its
		// id.
		assertEquals("王五", ((Address) next(list, EditAddressActivity.class).getSerializableExtra("address")).getContactName());
		// The row's own edit button leads to the same screen as clicking the row itself.
		rows.getChildAt(1).findViewById(R.id.imagebutton_address_editor).performClick();
		assertEquals("赵六", ((Address) next(list, EditAddressActivity.class).getSerializableExtra("address")).getContactName());
		list.findViewById(R.id.address_list_add).performClick();
		next(list, NewAddressActivity.class);
	}

	/** J22: new address from the home's list: region picker, the current place as detail, save (no region: none sent); code 0 → "新增失败". */
	@Test
	public void newAddressSaves() throws Exception {
		long user = login("13900007003");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		settle();
		// Sets the current place; later the detail field is filled from it with the province and
		// city part removed, as the assertion after the submit click shows.
		locate(main, "广东省深圳市南山区科技路1号");
		main.findViewById(R.id.hot_activity_address).performClick();
		AddressListActivity list = start(main, AddressListActivity.class);
		settle();
		list.findViewById(R.id.address_list_add).performClick();
		NewAddressActivity form = start(list, NewAddressActivity.class);

		form.findViewById(R.id.new_address_city).performClick();
		// Submitting the untouched picker returns its first province, city and county, which make
		// up the expected region text.
		picker().getContentView().findViewById(R.id.address_pop_view_submit).performClick();
		settle();
		assertEquals("北京市市辖区", text(form, R.id.new_address_city));
		form.findViewById(R.id.address_list_submit).performClick();
		assertEquals("南山区科技路1号", text(form, R.id.new_address_address));
		// With no contact name or phone the server answers code 0: a toast appears and the form
		// stays open.
		form.findViewById(R.id.new_address_save).performClick();
		waitFor(() -> "新增失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());

		((TextView) form.findViewById(R.id.new_address_contact_name)).setText("吴九");
		((TextView) form.findViewById(R.id.new_address_contact_phone)).setText("13900007093");
		// The female choice is stored as addresssex 2.
		form.findViewById(R.id.new_address_female).performClick();
		form.findViewById(R.id.new_address_save).performClick();
		waitFor(form::isFinishing);
		// addressall is stored as the region text followed directly by the detail.
		assertEquals("北京市市辖区南山区科技路1号", addresses(user).getJSONObject(0).getString("addressall"));
		assertEquals(2, addresses(user).getJSONObject(0).getInt("addresssex"));

		list.findViewById(R.id.address_list_add).performClick();
		form = start(list, NewAddressActivity.class);
		((TextView) form.findViewById(R.id.new_address_contact_name)).setText("郑十");
		((TextView) form.findViewById(R.id.new_address_contact_phone)).setText("13900007093");
		// This second form never opens the region picker, so the saved addressall is the detail
		// alone.
		form.findViewById(R.id.address_list_submit).performClick();
		form.findViewById(R.id.new_address_save).performClick();
		waitFor(form::isFinishing);
		assertEquals("南山区科技路1号", addresses(user).getJSONObject(1).getString("addressall"));
	}

	/** J23: edit saves (update_address) and deletes (delete_address); code 0 shows the reply's message. */
	@Test
	public void editSavesAndDeletes() throws Exception {
		long user = login("13900007004");
		add(user, "钱七", "上海市市辖区", "黄浦区五号");
		PersonAddressListTestActivity list = personalList();
		rows(list, 1).getChildAt(0).performClick();
		// getNextStartedActivity removes the intent from the queue; the same intent then opens
		// three fresh edit screens in turn.
		Intent intent = shadowOf(list).getNextStartedActivity();
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
		assertEquals("上海市市辖区", text(edit, R.id.new_address_city));
		assertEquals("黄浦区五号", text(edit, R.id.new_address_address));
		((TextView) edit.findViewById(R.id.new_address_contact_name)).setText("钱八");
		edit.findViewById(R.id.new_address_save).performClick();
		waitFor(edit::isFinishing);
		assertEquals("钱八", addresses(user).getJSONObject(0).getString("addressname"));
		// Only the name was edited, so the combined address text comes back unchanged.
		assertEquals("上海市市辖区黄浦区五号", addresses(user).getJSONObject(0).getString("addressall"));

		EditAddressActivity delete = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
		delete.findViewById(R.id.new_address_delete).performClick();
		waitFor(delete::isFinishing);
		// The delete request removed the user's only address.
		assertEquals(0, addresses(user).length());

		// A third screen still holds the deleted address: both save and delete get the server's
		// message and the screen stays open.
		EditAddressActivity gone = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
		gone.findViewById(R.id.new_address_save).performClick();
		waitFor(() -> "地址不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast stops the next wait from being satisfied by the toast the save just
		// produced.
		ShadowToast.reset();
		gone.findViewById(R.id.new_address_delete).performClick();
		waitFor(() -> "地址不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(gone.isFinishing());
	}

	/** J24: the host's ShoppingAddressListActivity: the default checked on opening, set default, edit (an Address), choose (result 12). */
	@Test
	public void shoppingListDefaultsEditsAndChooses() throws Exception {
		long user = login("13900007005");
		add(user, "孙一", "广东省广州市", "天河区六号");
		add(user, "周二", "广东省珠海市", "香洲区七号");
		get("user/default_address.html?address_id=" + addresses(user).getJSONObject(0).getLong("addressid"));
		ShoppingAddressListActivity list = Robolectric.setupActivity(ShoppingAddressListActivity.class);
		ListView rows = rows(list, 2);
		// The server-side default at index 0 must be the only checked box when the list opens.
		assertTrue(((Checkable) rows.getChildAt(0).findViewById(R.id.check_default_address)).isChecked()
				&& !((Checkable) rows.getChildAt(1).findViewById(R.id.check_default_address)).isChecked());
		// The checkbox sets a new default; the list stays open and only a toast confirms it.
		rows.getChildAt(1).findViewById(R.id.check_default_address).performClick();
		waitFor(() -> "设置/取消 默认地址 成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, addresses(user).getJSONObject(1).getInt("addressdefault"));

		rows.getChildAt(1).findViewById(R.id.imagebutton_address_editor).performClick();
		EditAddressActivity edit = start(list, EditAddressActivity.class);
		assertEquals("周二", text(edit, R.id.new_address_contact_name));
		assertEquals("广东省珠海市", text(edit, R.id.new_address_city));
		((TextView) edit.findViewById(R.id.new_address_contact_phone)).setText("13900007095");
		edit.findViewById(R.id.new_address_save).performClick();
		waitFor(edit::isFinishing);
		// The edited phone reaches the server, and addressall keeps its region and detail.
		assertEquals("13900007095", addresses(user).getJSONObject(1).getString("addressmobile"));
		assertEquals("广东省珠海市香洲区七号", addresses(user).getJSONObject(1).getString("addressall"));

		// Clicking the row itself, not the checkbox, chooses the address and finishes with result
		// 12.
		rows.getChildAt(0).performClick();
		assertEquals(12, shadowOf(list).getResultCode());
		Intent back = shadowOf(list).getResultIntent();
		assertEquals("孙一", back.getStringExtra("name"));
		// Every address made by add() carries this same phone number.
		assertEquals("13900007999", back.getStringExtra("phone"));
		assertEquals("广东省广州市天河区六号", back.getStringExtra("address"));
		assertTrue(list.isFinishing());
	}

	/** J25: AlteraddressActivity shows the address it was given and returns the edit as result 11. */
	@Test
	public void alterAddressReturnsText() {
		AlteraddressActivity alter = Robolectric.buildActivity(AlteraddressActivity.class,
				new Intent().putExtra("address", "北京市东城区")).setup().get();
		assertEquals("北京市东城区", text(alter, R.id.edittext_alteraddress));
		((TextView) alter.findViewById(R.id.edittext_alteraddress)).setText(" 北京市西城区八号 ");
		alter.findViewById(R.id.button_alter).performClick();
		assertEquals(11, shadowOf(alter).getResultCode());
		assertEquals("北京市西城区八号", shadowOf(alter).getResultIntent().getStringExtra("address"));
		assertTrue(alter.isFinishing());
	}

	/** Rule: setting a default (home's list, then the shopping list) leaves exactly one default, marked alone. */
	@Test
	public void oneDefaultAtATime() throws Exception {
		long user = login("13900007006");
		add(user, "甲", "北京市市辖区", "西城区一号");
		add(user, "乙", "北京市市辖区", "西城区二号");
		add(user, "丙", "北京市市辖区", "西城区三号");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		settle();
		main.findViewById(R.id.hot_activity_address).performClick();
		AddressListActivity home = start(main, AddressListActivity.class);
		// Picking row 0 on the home list makes it the default and closes that list.
		rows(home, 3).getChildAt(0).performClick();
		waitFor(home::isFinishing);
		ShoppingAddressListActivity shop = Robolectric.setupActivity(ShoppingAddressListActivity.class);
		// Then the shopping list sets row 2; marked() failing on a second red row shows that the
		// earlier default was cleared.
		rows(shop, 3).getChildAt(2).findViewById(R.id.check_default_address).performClick();
		waitFor(() -> "设置/取消 默认地址 成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, marked(personalList(), 3));
	}

	/** Rule: find_address code 0 (logged out, or a saved user the backend does not know): toast, the screen stays. */
	@Test
	public void findAddressCodeZeroKeepsScreens() throws Exception {
		// No login has happened, so find_address answers code 0.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		settle();
		main.findViewById(R.id.hot_activity_address).performClick();
		AddressListActivity home = start(main, AddressListActivity.class);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(home.isFinishing());
		home.findViewById(R.id.address_list_add).performClick();
		// While logged out, the add button leads to the personal center instead of the new-address
		// form.
		next(home, PersonlaCenterActivity.class);

		ShadowToast.reset();
		ShoppingCartActivity cart = Robolectric.setupActivity(ShoppingCartActivity.class);
		cart.findViewById(R.id.shopping_car_address_layout).performClick();
		AddressListTestActivity choose = start(cart, AddressListTestActivity.class);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(choose.isFinishing());

		ShadowToast.reset();
		// A saved user id the backend has no record of, marked as logged in; find_address still
		// answers code 0.
		User stale = new User();
		stale.setUserId(7007007);
		SharePreferenceUtils share = new SharePreferenceUtils(RuntimeEnvironment.getApplication());
		share.setUser(stale);
		share.setSuccess(true);
		PersonAddressListTestActivity mine = personalList();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(mine.isFinishing());
	}

	/** Rule: a list opened logged out shows the user's addresses once they have logged in and come back. */
	@Test
	public void listsReloadUserOnReturn() throws Exception {
		// All three list screens are created before any login, so each first loads with no user.
		List<ActivityController<? extends Activity>> screens = Arrays.asList(Robolectric.buildActivity(AddressListActivity.class).setup(),
				Robolectric.buildActivity(AddressListTestActivity.class).setup(), Robolectric.buildActivity(PersonAddressListTestActivity.class).setup());
		settle();
		// The login and the address come only after the screens have settled.
		add(login("13900007008"), "冯十一", "北京市市辖区", "东城区九号");
		for (ActivityController<? extends Activity> screen : screens) {
			// Restarting stands for coming back to a screen; each must then show the new user's
			// single row.
			screen.pause().stop().restart();
			rows(screen.get(), 1);
		}
	}

	/** Rule: the region picker hands back the checked province, city and county; a new province resets its city. */
	@Test
	public void regionPickerHandsBack() {
		ShoppingAddressListActivity list = Robolectric.setupActivity(ShoppingAddressListActivity.class);
		list.findViewById(R.id.address_list_add).performClick();
		NewAddressActivity form = start(list, NewAddressActivity.class);
		form.findViewById(R.id.new_address_city).performClick();
		PopupWindow pop = picker();
		// The positions depend on the order of the region file: province 2, city 1 and county 2
		// give the names asserted below.
		pick(pop, R.id.address_province, 2);
		pick(pop, R.id.address_city, 1);
		pick(pop, R.id.address_county, 2);
		ListView county = (ListView) pop.getContentView().findViewById(R.id.address_county);
		assertEquals("南山区", county.getItemAtPosition(county.getCheckedItemPosition()));
		pop.getContentView().findViewById(R.id.address_pop_view_submit).performClick();
		settle();
		assertEquals("广东省深圳市", text(form, R.id.new_address_city));
		// Submitting both delivers the choice and closes the popup.
		assertFalse(pop.isShowing());

		form.findViewById(R.id.new_address_city).performClick();
		pop = picker();
		pick(pop, R.id.address_province, 2);
		pick(pop, R.id.address_city, 2);
		// Changing province after picking city 2 resets the city to that province's first one,
		// which the final assertion checks.
		pick(pop, R.id.address_province, 3);
		pop.getContentView().findViewById(R.id.address_pop_view_submit).performClick();
		settle();
		assertEquals("浙江省杭州市", text(form, R.id.new_address_city));
	}

	// ---- helpers

	private static void add(long user, String name, String city, String detail) throws Exception {
		get("user/save_address.html?user_id=" + user + "&addressname=" + URLEncoder.encode(name, "UTF-8")
				+ "&addressmobile=13900007999&addresssex=1&addresscity=" + URLEncoder.encode(city, "UTF-8")
				+ "&addressdetail=" + URLEncoder.encode(detail, "UTF-8"));
	}

	/**
	 * find_address replies with a JSON object whose data array lists the user's addresses.
	 */
	private static JSONArray addresses(long user) throws Exception {
		return get("user/find_address.html?user_id=" + user).getJSONArray("data");
	}

	/** The intent the screen started, checked to be for the class. */
	private static Intent next(Activity from, Class<?> cls) {
		// Each call consumes one queued intent and fails unless it targets the given class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T start(Activity from, Class<T> cls) {
		// setup() runs the activity through create, start, resume and becoming visible, with the
		// intent that was checked.
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	/** The address list once it shows n rows. */
	private static ListView rows(Activity screen, int n) {
		ListView list = (ListView) screen.findViewById(R.id.address_list_listview);
		// Counts laid-out child views, so n must be reached exactly; rows still loading keep the
		// wait going.
		waitFor(() -> list.getChildCount() == n);
		return list;
	}

	/**
	 * Reaches the personal list the way a user does: home, then the my tab, then its address
	 * button.
	 */
	private static PersonAddressListTestActivity personalList() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		settle();
		main.findViewById(R.id.main_my_huimin_layout).performClick();
		settle();
		main.findViewById(R.id.personal_btn_address).performClick();
		return start(main, PersonAddressListTestActivity.class);
	}

	/** The one row marked red_word as the default (fails unless exactly one is). */
	private static int marked(Activity screen, int n) {
		ListView list = rows(screen, n);
		// Returns −1 when no row is red; a second red row fails the assertEquals inside the loop.
		int red = screen.getResources().getColor(R.color.red_word), found = -1;
		for (int i = 0; i < n; i++) {
			if (((ColorDrawable) list.getChildAt(i).findViewById(R.id.view_reditem).getBackground()).getColor() == red) {
				assertEquals(-1, found);
				found = i;
			}
		}
		return found;
	}

	private static PopupWindow picker() {
		// The picker is taken to be the popup most recently shown in the app and must still be
		// showing.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	private static void pick(PopupWindow pop, int list, int position) {
		ListView view = (ListView) pop.getContentView().findViewById(list);
		// The child index equals the adapter position only while the list is scrolled to the top;
		// the position is also passed as the id.
		view.performItemClick(view.getChildAt(position), position, position);
	}


}
