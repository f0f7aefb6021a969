/*
 * Builds a horizontal tab item from XML attributes: an icon followed by a bold label. The label is
 * shown only while the item is selected. The constructor applies the initial selected state from
 * the attributes, and setSelected keeps the icon state and label visibility in step after that.
 */
package jfwx.ewifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jfwx.ewifi.cinema.R;

public class BottomItem extends LinearLayout {
	private Drawable leftImg;
	private String textString ;
	private int textColor;
	private boolean isSelected;
	private ImageView leftImageView;
	private TextView mTextView;
	private LinearLayout.LayoutParams leftImgParams;
	private LinearLayout.LayoutParams textParams;
	public BottomItem(Context context,AttributeSet attrs) {
		super(context,attrs);
		setOrientation(HORIZONTAL);
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.BottomItem);
		leftImg = tArray.getDrawable(R.styleable.BottomItem_leftImg);
		textString = tArray.getString(R.styleable.BottomItem_itemText);
		// A missing text color falls back to 0, which is a fully transparent color.
		textColor = tArray.getColor(R.styleable.BottomItem_itemTextColor, 0);
		isSelected = tArray.getBoolean(R.styleable.BottomItem_itemSelected, false);
		leftImageView = new ImageView(context);
		mTextView = new TextView(context);
		leftImageView.setImageDrawable(leftImg);
		leftImageView.setSelected(isSelected);
		if (isSelected) {
			mTextView.setVisibility(VISIBLE);
		} else {
			mTextView.setVisibility(GONE);
		}
		mTextView.setText(textString);
		mTextView.setTextColor(textColor);
		mTextView.getPaint().setFakeBoldText(true);
		leftImgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftImgParams.gravity = Gravity.CENTER_VERTICAL;
		// This margin is in raw pixels, not dp, so the gap changes with screen density.
		leftImgParams.rightMargin = 10;
		addView(leftImageView, leftImgParams);
		textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		addView(mTextView, textParams);
		
	}
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		leftImageView.setSelected(selected);
		if(selected) {
			mTextView.setVisibility(VISIBLE);
		} else {
			mTextView.setVisibility(GONE);
		}
	}
	
	
}
