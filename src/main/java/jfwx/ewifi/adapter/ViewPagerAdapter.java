/*
 * Endless banner carousel: getCount reports Integer.MAX_VALUE, and instantiateItem maps a position
 * to image index position % n and to copy row (position / n) % 2. A tap opens WebViewActivity at
 * the server URL plus the ad_url of the banner entry with that index. mBannerModel.data must be
 * ordered like mImageRes.
 */
package jfwx.ewifi.adapter;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import jfwx.ewifi.activity.WebViewActivity;
import jfwx.ewifi.entity.BannerModel;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

/**
 * 影院页顶部的无限轮播banner。imageViews有两份相同的图片视图，相邻页面轮流使用，
 * 同一个视图不会同时出现在两个页面上。图片由调用方（SmartImageView）加载。
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ImageView[][] mImageViews;
	private List<String> mImageRes;
	private Context mContext;
	private BannerModel mBannerModel;

	public ViewPagerAdapter(ImageView[][] imageViews, List<String> imageRes,
			Context context, BannerModel bannerModel) {
		this.mImageViews = imageViews;
		this.mImageRes = imageRes;
		this.mContext = context;
		this.mBannerModel = bannerModel;
	}

	@Override
	public int getCount() {
		// 无限循环
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// n is the number of images and must be at least one, since it divides the position.
		int n = mImageRes.size();
		final int index = position % n;
		// Example with n 3: position 7 gives index 1 in row 0, and position 4 gives index 1 in row
		// 1. Positions n apart differ in row, so neighbouring pages showing the same image use
		// different views.
		ImageView imageView = mImageViews[(position / n) % 2][index];
		// A view can have only one parent, so it is detached from any earlier page first.
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read at tap time, so it follows the current model data for this
				// index.
				String adUrl = mBannerModel.data.get(index).ad_url;
				// An entry with an empty ad URL does nothing when tapped.
				if (!Utils.isEmptyString(adUrl)) {
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("url", NetCmd.TEST_SERVER_URL + adUrl);
					mContext.startActivity(intent);
				}
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// Removes the view only if it is still in this container, because instantiateItem may
		// already have moved it.
		if (view.getParent() == container) {
			container.removeView(view);
		}
	}
}
