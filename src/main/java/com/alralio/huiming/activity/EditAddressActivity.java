/*
 * Edits or deletes one delivery address passed in through the intent. onCreate reads a serialized
 * Address extra, binds views and shows its fields, then copies its values into plain fields.
 * Tapping the city opens a picker popup that posts the chosen province, city and detail back
 * through mHandler, which updates the city text. Save posts the current view text and the gender
 * code to the update endpoint; delete sends the address id to the delete endpoint. Both close the
 * screen only when the JSON reply has code 1.
 */
package com.alralio.huiming.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.entity.Address;
import com.alralio.huiming.pop.AddressPopView;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity {
    private ImageButton mBack;
    private TextView mSave;
    private EditText mContactName;
    private EditText mContactPhone;
    private TextView mCity;
    private EditText mStreet;
    private EditText mAddress;
    private RadioGroup mGender;
    private RadioButton mMale;
    private RadioButton mFemale;
    private Button mDelete;
    /**
     * city, provice and address are set only by mHandler after the picker reports a choice; before
     * that they stay null.
     */
    private String city;
    private String provice;
    private String address;
    private AddressPopView addressPopView;
    private Address maddresss;

    private String username;
    /**
     * Gender as text: "1" for male, "2" for female, set from the address on create and then by the
     * gender radio listener.
     */
    private String usersex;
    private String usertel;
    private String cityname;
    private String countyname;
    private String useraddress;
    private String addressprovincename;
    private String usermoraddress;
    /**
     * Id of the edited record; delnewaddress puts it in the delete query string.
     */
    private long addressid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        maddresss = new Address();
        // The caller must put a serialized Address under "address"; the next line calls toString
        // on it.
        maddresss = (Address) getIntent().getSerializableExtra("address");
        System.out.println("收到的地址为===" + maddresss.toString());
        initInfo();
        // Runs after initInfo, so the radio listener exists before usersex is filled, but the
        // fields copied here are not pushed back into the views.
        getdatafromintent();

    }

    private void getdatafromintent() {
        addressid = maddresss.getAddressId();
        username = maddresss.getContactName();
        usersex = String.valueOf(maddresss.getGender());
        usertel = maddresss.getContactTelphone();
        cityname = maddresss.getProvice();
        countyname = maddresss.getProvice();
        useraddress = maddresss.getAllAddress();
        usermoraddress = maddresss.getAllAddress();
        addressprovincename = maddresss.getProvice();
    }

    private void setviewdata() {
        // Any value other than "1" is shown as female.
        if (usersex.equals("1")) {
            mMale.setChecked(true);
        } else {
            mFemale.setChecked(true);
        }
        mContactName.setText(username);
        mContactPhone.setText(usertel);
        // The city line shows the province name directly followed by the city name, with no
        // separator.
        mCity.setText(addressprovincename + cityname);
        mStreet.setText(usermoraddress);

        mAddress.setText(usermoraddress);


    }

    private void initInfo() {
        mBack = (ImageButton) findViewById(R.id.new_address_back);
        mSave = (TextView) findViewById(R.id.new_address_save);
        mContactName = (EditText) findViewById(R.id.new_address_contact_name);
        mContactPhone = (EditText) findViewById(R.id.new_address_contact_phone);
        mCity = (TextView) findViewById(R.id.new_address_city);
        mStreet = (EditText) findViewById(R.id.new_address_street);
        mAddress = (EditText) findViewById(R.id.new_address_address);
        mGender = (RadioGroup) findViewById(R.id.new_address_gender);
        mMale = (RadioButton) findViewById(R.id.new_address_male);
        mFemale = (RadioButton) findViewById(R.id.new_address_female);
        mDelete = (Button) findViewById(R.id.new_address_delete);
        mBack.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mCity.setOnClickListener(this);

        // Picking a radio overwrites usersex, so the value sent on save is the last choice or, if
        // untouched, the gender from the address.
        mGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.new_address_male:

                        System.out.println("\tusersex ====" + usersex);
                        usersex = "1";

                        break;
                    case R.id.new_address_female:
                        usersex = "2";
                        System.out.println("\tusersex = " + usersex);
                        break;

                }
            }
        });
        // Fills the editable views from the received address before getdatafromintent runs.
        setUpView();
    }

    private void setUpView() {
        mContactName.setText(maddresss.getContactName());
        mContactPhone.setText(maddresss.getContactTelphone());
        // The city view first shows the province only; after a picker choice mHandler replaces it
        // with province plus city.
        mCity.setText(maddresss.getProvice());
        mAddress.setText(maddresss.getAddress());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_address_back:
                finish();
                break;

            case R.id.new_address_save:
                savenewaddress();
                break;

            case R.id.new_address_city:
                // The popup gets mHandler so it can report the selection back as a message with
                // what == 1.
                addressPopView = new AddressPopView(EditAddressActivity.this, mHandler);
                addressPopView.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.new_address_delete:
                delnewaddress();
                break;
        }
        super.onClick(v);
    }

    private void savenewaddress() {

        String name = mContactName.getText().toString().trim();
        String phone = mContactPhone.getText().toString().trim();
        String city = this.city;
        String provice = this.provice;
        String address = this.address;

        String md_detail = mAddress.getText().toString().trim();
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();

        // The server identifies the record by this id; the remaining fields are read straight from
        // the views at the moment of saving.
        params.addBodyParameter("addressid", String.valueOf(maddresss.getAddressId()));
        params.addBodyParameter("addressname", mContactName.getText().toString());
        params.addBodyParameter("addressmobile", mContactPhone.getText().toString());
        params.addBodyParameter("addresssex", usersex);
        // The city parameter is whatever the city view displays, e.g. province and city joined as
        // one string after a picker choice.
        params.addBodyParameter("addresscity", mCity.getText().toString());
        params.addBodyParameter("addressdetail", mAddress.getText().toString());
        System.out.println("===请求参数==" + params.toString());
        util.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/hm/user/update_address.html", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("", "失败原因==" + msg.toString());

            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.d("", "成功获取" + response.result);
                try {
                    JSONObject jsonObject = new JSONObject(response.result);
                    // getInt and getString throw when a key is missing, so a reply without "code"
                    // or "message" ends in the catch block with no toast and the screen stays
                    // open.
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    // code 0 shows the server's message; code 1 reports success and closes; any
                    // other code does nothing visible.
                    if (code == 0) {
                        Log.d("", "获取信息失败" + response.result);
                        Toast.makeText(EditAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (code == 1) {
                        Log.d("", "获取信息成功" + response.result);
                        Toast.makeText(EditAddressActivity.this, "地址编辑成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void delnewaddress() {
        HttpUtils util = new HttpUtils();
        // Deletion is a GET with the id in the query string; nothing else is sent.
        String url = "http://203.0.113.1:8080/hm/user/delete_address.html?address_id=" + addressid;
        util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("", "失败原因==" + msg.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.d("", "成功获取" + response.result);
                try {
                    JSONObject jsonObject = new JSONObject(response.result);
                    // Same reply rules as saving: 0 shows the server message, 1 toasts and closes,
                    // and a missing key is caught without feedback.
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    if (code == 0) {
                        Log.d("", "获取信息失败" + response.result);
                        Toast.makeText(EditAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (code == 1) {
                        Log.d("", "获取信息成功" + response.result);
                        Toast.makeText(EditAddressActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Created during field initialisation on the main thread, so messages from the popup are
     * handled there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 1 is handled; the bundle reads default to "" so a missing key never
                // yields null.
                case 1:
                    city = msg.getData().getString("city", "");
                    provice = msg.getData().getString("province", "");
                    address = msg.getData().getString("address", "");
                    // Province and city are stored for later use and shown joined, e.g. province A
                    // and city B display as "AB".
                    mCity.setText(provice + city);
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
