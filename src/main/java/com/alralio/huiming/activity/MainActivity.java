/*
 * Hosts a three-tab bottom bar over one content frame and swaps the fragment shown there through
 * MainFragmentAdapter. initInfo gathers the three tab icons and labels into static lists in tab
 * order 0, 1, 2, and setCurrentTab walks those lists to mark one tab selected. Every tab switch
 * repeats the same adapter sequence on the content frame: instantiateItem, then setPrimaryItem,
 * then finishUpdate. This holds whether the switch comes from a click, from setShop or from a
 * message posted to the static handler. The frame, adapter and lists are static, so the static
 * entry points work only after onCreate has run for an instance.
 */
package com.alralio.huiming.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.huiming.R;
import com.alralio.huiming.adapter.MainFragmentAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	private ImageView mHotActivityImage;
	private ImageView mHomeImage;
	private ImageView mMyHuiminImage;
	public FrameLayout mHotActivityLayout;
	public FrameLayout mHomeLayout;
	public FrameLayout mMyHuiminLayout;
	public static FrameLayout mContentLayout;
	private TextView mHotActivityText;
	private TextView mHomeText;
	private TextView mMyHuiminText;
	/**
	 * Filled by initInfo in tab order; setCurrentTab indexes them 0 to 2, so each must hold
	 * exactly these three views.
	 */
	private static List<ImageView> mImageViewList = new ArrayList<ImageView>();
	private static List<TextView> mTextViewList = new ArrayList<TextView>();
	public static MainFragmentAdapter mFrameAdapter;
	/**
	 * Message code the static handler reacts to; msg.obj must then be an Integer goods id, or the
	 * cast throws.
	 */
	public static final int INT_SUPER = 1111;
	public static int goods_id_main=0;
	/**
	 * Bound to the thread that first loads this class; on INT_SUPER it switches to tab 1 and hands
	 * the goods id to that tab's fragment, and other codes are ignored.
	 */
	public static Handler mhandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
			case INT_SUPER:
				goods_id_main = (Integer)msg.obj;
				setUpView(1, goods_id_main);
				break;
			}
		}
	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initInfo must run first, because setCurrentTab inside setUpView reads the lists it
		// fills.
		initInfo();
		setUpView();
	}

	private void initInfo() {
		mHotActivityLayout =(FrameLayout) findViewById(R.id.main_hot_activity_layout);
		mHomeLayout = (FrameLayout) findViewById(R.id.main_home_layout);
		mMyHuiminLayout =(FrameLayout) findViewById(R.id.main_my_huimin_layout);
		mHotActivityImage = (ImageView) findViewById(R.id.main_hot_activity_image);
		mHomeImage =(ImageView) findViewById(R.id.main_home_image);
		mMyHuiminImage =(ImageView) findViewById(R.id.main_my_huimin_image);
		mContentLayout = (FrameLayout) findViewById(R.id.main_content);
		// The lists are static and outlive an earlier instance, so they are cleared before
		// refilling; otherwise a recreated activity would append after stale views and indexes 0
		// to 2 would still point at the old ones.
		mImageViewList.clear();
		mTextViewList.clear();
		mImageViewList.add(mHotActivityImage);
		mImageViewList.add(mHomeImage);
		mImageViewList.add(mMyHuiminImage);
		
		mHotActivityText = (TextView) findViewById(R.id.main_hot_activity_text);
		mHomeText = (TextView) findViewById(R.id.main_home_text);
		mMyHuiminText = (TextView) findViewById(R.id.main_my_huimin_text);
		mTextViewList.add(mHotActivityText);
		mTextViewList.add(mHomeText);
		mTextViewList.add(mMyHuiminText);
		
		mHotActivityLayout.setOnClickListener(this);
		mHomeLayout.setOnClickListener(this);
		mMyHuiminLayout.setOnClickListener(this);
	}

	private void setUpView(){
		setCurrentTab(0);
		// The adapter is created here once per onCreate and reused by the static switch methods
		// below.
		mFrameAdapter = new MainFragmentAdapter(getSupportFragmentManager());
		 // Fetches or creates the fragment for position 0, makes it primary, then calls
		 // finishUpdate to apply the pending change to the content frame.
		 Fragment f = (Fragment) mFrameAdapter.instantiateItem(mContentLayout, 0);
		 mFrameAdapter.setPrimaryItem(mContentLayout, 0, f); 
		 mFrameAdapter.finishUpdate(mContentLayout);
	}
	
	/**
	 * Switches to tab p and offers goodsid to that tab's fragment under the key "goodstypeid"; it
	 * needs mFrameAdapter and mContentLayout, so it cannot run before onCreate.
	 */
	public static void setUpView(int p,int goodsid){
		setCurrentTab(p);
		 Fragment f = (Fragment) mFrameAdapter.instantiateItem(mContentLayout, p);
		 Bundle b = new Bundle();
		 b.putInt("goodstypeid", goodsid);
		 // Arguments go only to a fragment not yet added, since the support Fragment refuses new
		 // arguments once it is active; a fragment already added keeps the goods id it was first
		 // given.
		 if(!f.isAdded()){
		 f.setArguments(b);
		 }
		 
		 mFrameAdapter.setPrimaryItem(mContentLayout, p, f); 
		 mFrameAdapter.finishUpdate(mContentLayout);
	}
	
	/**
	 * Same switch to tab 1 as setUpView(1, ...), but it passes no arguments.
	 */
	public static void setShop(){
		setCurrentTab(1);
		Fragment f =(Fragment) mFrameAdapter.instantiateItem(mContentLayout, 1);
		mFrameAdapter.setPrimaryItem(mContentLayout, 1, f);
		mFrameAdapter.finishUpdate(mContentLayout);
	}
	
	/**
	 * Selects the given tab and deselects the rest; a value outside 0 to 2 deselects all three.
	 * For example, tab 1 marks only index 1 selected.
	 */
	public static void setCurrentTab(int tab) {
		for (int i = 0; i < 3; i++) {
			if (i == tab) {
				mImageViewList.get(i).setSelected(true);
				mTextViewList.get(i).setSelected(true);
			} else {
				mImageViewList.get(i).setSelected(false);
				mTextViewList.get(i).setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Fragment f;
		// Defaults to 0, so a click from any other view shows tab 0's fragment without changing
		// the selection.
		int index=0;
		switch (v.getId()) {
		case R.id.main_hot_activity_layout:
			setCurrentTab(0);
			index= 0;
			break;
		case R.id.main_home_layout:
			setCurrentTab(1);
			index= 1;
			break;
		case R.id.main_my_huimin_layout:
			setCurrentTab(2);
			index= 2;
			break;
		}
		f=(Fragment) mFrameAdapter.instantiateItem(mContentLayout, index);
		mFrameAdapter.setPrimaryItem(mContentLayout, index, f);
		mFrameAdapter.finishUpdate(mContentLayout);
		
		// The click is also handed to BaseActivity after the tab switch.
		super.onClick(v);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits only when pressed twice within 2000 ms. A press at t shows the hint and
		// stores t; a second press at t+1500 finishes and ends the process, while one at t+2500
		// shows the hint again.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if((System.currentTimeMillis()-exitTime) > 2000)
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
			else
			{
				finish();
				System.exit(0);
			}
			// Every back press is consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent records this activity's sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
