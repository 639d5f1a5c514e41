/*
 * Draws the view's current drawable as a centre-cropped circle, with an optional ring on top,
 * fitted to the smaller side of the view. The constructor turns the border attributes into a
 * stroke paint. onDraw rebuilds the cached bitmap and its shader only when getDrawable() returns a
 * different object than on the previous draw. It then recomputes the scale-and-translate matrix on
 * every frame, so a change in view size is picked up without any extra call.
 */
package com.alralio.huiming.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alralio.huiming.R;

/**
 * 圆形头像：把图片居中裁成圆形，外面画一圈边框（border_width、border_color）。
 * 每次绘制时取当前的 Drawable，所以 setImageResource / setImageBitmap / ImageLoader 换图都有效。
 */
public class CircleImageView extends ImageView {

	/**
	 * Carries a BitmapShader over mBitmap; the shader is replaced only when the drawable object
	 * changes, so the matrix below is its only per-frame state.
	 */
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private int mBorderWidth;
	/**
	 * The last drawable onDraw saw, compared by reference; setting a new drawable object forces a
	 * new bitmap and shader on the next draw.
	 */
	private Drawable mDrawable;
	private Bitmap mBitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// The stroke is as wide as the border, so the ring centred at radius minus half the width
		// fills exactly the band between radius minus width and radius.
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// A zero-sized view or no drawable draws nothing at all, not even the ring.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Reference comparison: the same Drawable object reused after its contents change keeps
		// the old cached bitmap.
		if (drawable != mDrawable) {
			mDrawable = drawable;
			mBitmap = getBitmap(drawable);
			mBitmapPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// 居中裁剪：短边铺满圆的直径
		float scale = radius * 2 / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		// The scale makes the bitmap's shorter side equal the circle's diameter. Example: a
		// 200x100 view gives radius 50; a 400x300 bitmap gets scale 100/300 ≈ 0.333 and becomes
		// about 133x100, so the height fits and the sides are cut off.
		mMatrix.setScale(scale, scale);
		// The translation centres the scaled bitmap on the view centre. Continuing the example, x
		// = 100 − 133/2 ≈ 33.3 and y = 50 − 100/2 = 0.
		mMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
		mBitmapPaint.getShader().setLocalMatrix(mMatrix);
		// The image circle stops at the inner edge of the ring, so the border does not overlap the
		// picture; with a width of 0 the image fills the whole radius.
		canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
		if (mBorderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable reporting no intrinsic size, such as a ColorDrawable which reports −1, is
		// rasterised at the view's current size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
