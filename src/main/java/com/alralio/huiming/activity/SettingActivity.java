/*
 * Settings screen with back, about-us and exit buttons. The exit button is visible only when the
 * stored login flag, read once in onCreate, is true; tapping it calls share.delalldata and closes
 * the screen. About-us opens AboutUsActivity, and every click is also passed on to BaseActivity.
 */
package com.alralio.huiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.alralio.huiming.R;
import com.alralio.huiming.utils.SharePreferenceUtils;

public class SettingActivity extends BaseActivity {
    private ImageButton mBack;
    private Button mAboutUs;
    private Button mExit;
    private SharePreferenceUtils share;
    private boolean islogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        share = new SharePreferenceUtils(this);
        islogin = share.getSucess();
        initInfo();
        // Must follow initInfo, since setviews uses mExit, which initInfo finds.
        setviews();
    }
    private void initInfo(){
        mBack = (ImageButton)findViewById(R.id.setting_back);
        mAboutUs = (Button)findViewById(R.id.setting_about_us);
        mExit = (Button)findViewById(R.id.setting_exit);

        mBack.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        mExit.setOnClickListener(this);
    }
    /**
     * 已经进行过判断是否已经 登录
     */
    private void setviews(){
        if (islogin){
            mExit.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the button's space in the layout; visibility is not
            // rechecked until the activity is created again.
            mExit.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.setting_back:
                finish();

                break;
            case R.id.setting_about_us:
                intent.setClass(this,AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_exit:
                share.delalldata();
                finish();
                break;

        }
        super.onClick(v);
    }
}
