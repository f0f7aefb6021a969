/*
 * Shows five images from XML attributes side by side, each a third of the screen wide, inside a
 * horizontal scroll view. A linear animator slides the strip back and forth without end, and the
 * isLeft attribute sets the direction of the first leg. The animation starts in the constructor,
 * restarts on attach if it is not running, and is cancelled on detach. Touch events are not
 * consumed.
 */
package jfwx.ewifi.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.utils.ScreenUtil;

public class MoveImageView extends HorizontalScrollView{
	LinearLayout linearLayout;
	private Drawable oneImg;
	private Drawable twoImg;
	private Drawable threeImg;
	private Drawable fourImg;
	private Drawable fiveImg;
	private boolean isLeft ;
	private AnimatorSet animSet;
	@SuppressLint("NewApi") @TargetApi(11)
	public MoveImageView(Context context , AttributeSet attrs) {
		super(context,attrs);
		setHorizontalScrollBarEnabled(false);
		 linearLayout = new LinearLayout(context);
		 linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		 one = new ImageView(context);
		 two = new ImageView(context);
		 three = new ImageView(context);
		 four = new ImageView(context);
		 five = new ImageView(context);
		 TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.NetworkingBg);
		 oneImg = tArray.getDrawable(R.styleable.NetworkingBg_img1);
		 twoImg = tArray.getDrawable(R.styleable.NetworkingBg_img2);
		 threeImg = tArray.getDrawable(R.styleable.NetworkingBg_img3);
		 fourImg = tArray.getDrawable(R.styleable.NetworkingBg_img4);
		 fiveImg = tArray.getDrawable(R.styleable.NetworkingBg_img5);
		 isLeft = tArray.getBoolean(R.styleable.NetworkingBg_isLeft, false);
		 // Each image is a third of the screen width, so the strip is five thirds wide and three
		 // images fill the screen at once.
		 FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context) / 3 , LayoutParams.MATCH_PARENT);
		 one.setLayoutParams(lp);
		 two.setLayoutParams(lp);
		 three.setLayoutParams(lp);
		 four.setLayoutParams(lp);
		 five.setLayoutParams(lp);
		 one.setImageDrawable(oneImg);
		 two.setImageDrawable(twoImg);
		 three.setImageDrawable(threeImg);
		 four.setImageDrawable(fourImg);
		 five.setImageDrawable(fiveImg);
		 one.setScaleType(ImageView.ScaleType.FIT_XY);
		 two.setScaleType(ImageView.ScaleType.FIT_XY);
		 three.setScaleType(ImageView.ScaleType.FIT_XY);
		 four.setScaleType(ImageView.ScaleType.FIT_XY);
		 five.setScaleType(ImageView.ScaleType.FIT_XY);
		 linearLayout.addView(one);
		 linearLayout.addView(two);
		 linearLayout.addView(three);
		 linearLayout.addView(four);
		 linearLayout.addView(five);
		 addView(linearLayout);

		// 图片条来回平移三分之二屏宽
		float distance = (ScreenUtil.getScreenWidth(context) / 3) * 2;
		ObjectAnimator anim;
		if (isLeft) {
			// With isLeft set, the strip moves from 0 to -distance, shifting the view from the
			// first three images to the last three. Otherwise it runs the same path in reverse.
			anim = ObjectAnimator.ofFloat(linearLayout, "x", 0, -distance);
		} else {
			anim = ObjectAnimator.ofFloat(linearLayout, "x", -distance, 0);
		}
		anim.setRepeatCount(ObjectAnimator.INFINITE);
		// REVERSE with INFINITE makes each leg play the previous one backwards, so the strip goes
		// back and forth. The set's 8000 ms duration applies to each leg.
		anim.setRepeatMode(ObjectAnimator.REVERSE);
		animSet = new AnimatorSet();
		animSet.setDuration(8000);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.play(anim);

		animSet.start();
	}
	ImageView one,two,three,four,five;
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This check prevents a second start, because the constructor has already started the set
		// before the view is attached.
		if (!animSet.isStarted()) {
			animSet.start();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 移出窗口时停止无限循环的动画，不再持有视图
		animSet.cancel();
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are never consumed here, so the scroll view's own drag scrolling in onTouchEvent
		// does not run.
		return false;
	}
}
