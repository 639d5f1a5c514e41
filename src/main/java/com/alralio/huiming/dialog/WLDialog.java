/*
 * Shows a progress dialog with a looping frame animation and a text line. The text is kept in
 * content, so a value set before the dialog is built is applied in onCreate, and setContent
 * updates the shown label later.
 */
package com.alralio.huiming.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralio.huiming.R;

public class WLDialog extends ProgressDialog {

	private Context mContext;
	private ImageView mImageView;
	private TextView mContent;
	private AnimationDrawable mAnimation;
	private String content;
	private int count = 0;
	private String oldLoadingTip;

	public WLDialog(Context context, String content) {
		super(context);
		mContext = context;
		this.content = content;
		// A touch outside the dialog cancels it.
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wating_loading_view);

		mImageView = (ImageView) findViewById(R.id.loading_image);
		mContent = (TextView) findViewById(R.id.loading_content);

		mImageView.setBackgroundResource(R.anim.loading_anim);
		mAnimation = (AnimationDrawable) mImageView.getBackground();
		// Posting defers start until the image view is attached, since an AnimationDrawable
		// started earlier may not run.
		mImageView.post(new Runnable() {
			@Override
			public void run() {
				mAnimation.start();
			}
		});

		mContent.setText(content);
	}

	public void setContent(String content) {
		this.content = content;
		// mContent is null until onCreate runs; the stored content is shown then.
		if (mContent != null) {
			mContent.setText(content);
		}
	}
}
