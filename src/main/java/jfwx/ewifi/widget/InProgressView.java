/*
 * Blocking spinner: the view builds a non-cancelable AlertDialog and becomes its window content,
 * spinning an image around its own center at constant speed, one turn per two seconds, without
 * end. startProgressView shows it and stopProgressView tears it down. The mIsAnimating flag stops
 * repeated starts from showing the dialog again, and stop resets it so a later start works.
 */
package jfwx.ewifi.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jfwx.ewifi.cinema.R;

@SuppressLint("InflateParams")
public class InProgressView extends FrameLayout {
	
	private AlertDialog mAlertDialog = null;
	private ImageView mProgressImageView = null;
	private RotateAnimation mRotateAnimation = null;
	/**
	 * True from startProgressView until stopProgressView; guards against showing twice.
	 */
	private boolean mIsAnimating = false;

	public InProgressView(Context context) {
		super(context);
		mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.setCancelable(false);
		
		View view = LayoutInflater.from(context).inflate(R.layout.in_progress, null);
	    addView(view);
	    mProgressImageView = (ImageView)view.findViewById(R.id.in_progress_image);
	    
	    mRotateAnimation = new RotateAnimation(0, 360.0f, 
	    	      Animation.RELATIVE_TO_SELF, 0.5f, 
	    	      Animation.RELATIVE_TO_SELF, 0.5f);
	    mRotateAnimation.setInterpolator(new LinearInterpolator());
	    mRotateAnimation.setDuration(2000L);
	    mRotateAnimation.setRepeatCount(Animation.INFINITE);
	}
	
	public void startProgressView() {
		if(!mIsAnimating) {
			mIsAnimating = true;
			mAlertDialog.show();
			// Set after show(), so the dialog's own layout, installed when it is first shown, does
			// not replace this view.
			mAlertDialog.getWindow().setContentView(this);
			startProgressRotation();
		}
	}
	
	/**
	 * Needs no prior start: it clears any animation, dismisses the dialog and resets the flag
	 * either way.
	 */
	public void stopProgressView() {
		if(mRotateAnimation != null) {
			mProgressImageView.clearAnimation();
		}
		mAlertDialog.dismiss();
		mIsAnimating = false;
	}
	
	private void startProgressRotation() {
		mProgressImageView.startAnimation(mRotateAnimation);
	}
}
