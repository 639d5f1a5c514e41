/*
 * A focusable, full-width popup with three single-choice lists that cascade province → city →
 * county from region data read once in the constructor. Choosing a province rebuilds the cities
 * and checks the first one, which rebuilds that city's counties; choosing a city rebuilds only the
 * counties. setcity must store the province's array in the cities field before setcounty reads it.
 * The submit button sends the three checked names in one Message and dismisses the popup.
 */
package com.alralio.huiming.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alralio.huiming.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 省市区选择，数据来自 assets/region.json
 * [{"name":省,"city":[{"name":市,"area":[区,...]},...]},...]
 * 确定后向Handler发送 what=1，Bundle: province, city, address(区县)
 */
public class AddressPopView extends PopupWindow implements View.OnClickListener {
	private Handler mHandler;
	private ListView mProvince;
	private ListView mCity;
	private ListView mCounty;
	/**
	 * The parsed region array, kept so that each province click can look up that province's city
	 * array.
	 */
	private JSONArray provinces;
	/**
	 * City array of the currently chosen province; setcounty indexes into it, so it has to match
	 * what the city list shows.
	 */
	private JSONArray cities;
	/**
	 * Each name list is the backing list of its adapter; it is cleared and refilled in place,
	 * followed by notifyDataSetChanged, so the adapter never has to be replaced.
	 */
	private List<String> l_province = new ArrayList<String>();
	private List<String> l_city = new ArrayList<String>();
	private List<String> l_county = new ArrayList<String>();
	private ArrayAdapter<String> provinceAdapter;
	private ArrayAdapter<String> cityAdapter;
	private ArrayAdapter<String> countyAdapter;

	public AddressPopView(Context context, Handler handler) {
		super(context);
		mHandler = handler;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_address_view, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background drawable is set because PopupWindow relies on one for outside touches and
		// the back key to dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));

		mProvince = (ListView) view.findViewById(R.id.address_province);
		mCity = (ListView) view.findViewById(R.id.address_city);
		mCounty = (ListView) view.findViewById(R.id.address_county);
		Button mSubmit = (Button) view.findViewById(R.id.address_pop_view_submit);
		mSubmit.setOnClickListener(this);

		provinceAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, l_province);
		cityAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, l_city);
		countyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, l_county);
		mProvince.setAdapter(provinceAdapter);
		mCity.setAdapter(cityAdapter);
		mCounty.setAdapter(countyAdapter);

		try {
			// The file is read as UTF-8 line by line; line breaks are dropped when the lines are
			// joined, which JSON whitespace rules allow.
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("region.json"), "UTF-8"));
			StringBuilder json = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				json.append(line);
			}
			reader.close();
			provinces = new JSONArray(json.toString());
			for (int i = 0; i < provinces.length(); i++) {
				l_province.add(provinces.getJSONObject(i).getString("name"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		provinceAdapter.notifyDataSetChanged();
		// Each list is pre-checked at row 0, so submitting untouched returns the first province,
		// its first city and that city's first county.
		mProvince.setItemChecked(0, true);
		setcity(0);

		mProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setcity(position);
			}
		});
		mCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setcounty(position);
			}
		});
	}

	/** 选中省份，刷新城市 */
	private void setcity(int position) {
		l_city.clear();
		try {
			// Replaces the field, so any later city click reads counties from this province.
			cities = provinces.getJSONObject(position).getJSONArray("city");
			for (int i = 0; i < cities.length(); i++) {
				l_city.add(cities.getJSONObject(i).getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cityAdapter.notifyDataSetChanged();
		// A new province always resets the city choice to row 0, which in turn resets the county
		// choice.
		mCity.setItemChecked(0, true);
		setcounty(0);
	}

	/** 选中城市，刷新区县 */
	private void setcounty(int position) {
		l_county.clear();
		try {
			// The position comes from the city list, which was filled from this same array, so the
			// indices line up.
			JSONArray areas = cities.getJSONObject(position).getJSONArray("area");
			for (int i = 0; i < areas.length(); i++) {
				l_county.add(areas.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		countyAdapter.notifyDataSetChanged();
		// The county choice goes back to row 0 whenever the city changes.
		mCounty.setItemChecked(0, true);
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		// The checked row indexes straight into the name list behind each ListView, so the names
		// sent are exactly the ones on screen.
		b.putString("province", l_province.get(mProvince.getCheckedItemPosition()));
		b.putString("city", l_city.get(mCity.getCheckedItemPosition()));
		b.putString("address", l_county.get(mCounty.getCheckedItemPosition()));
		Message msg = new Message();
		// 1 is the code a receiving Handler checks for; the names travel under the keys province,
		// city and address.
		msg.what = 1;
		msg.setData(b);
		mHandler.sendMessage(msg);
		// The popup closes only after the message is queued, so a receiver acting on it never sees
		// the popup still open.
		dismiss();
	}
}
