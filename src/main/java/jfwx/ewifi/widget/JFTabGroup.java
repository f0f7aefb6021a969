/*
 * Makes a set of image buttons act as radio-style tabs. Each added item registers the group as its
 * click listener. A click, or a direct select(view), walks every item: the matching one gets its
 * selected image and a VISIBLE related view, and all others get their normal image and an
 * INVISIBLE one. The listener receives the matched ImageView and must be set before any selection,
 * because notifyViewSelected calls it directly.
 */
package jfwx.ewifi.widget;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class JFTabGroup implements View.OnClickListener {

	/**
	 * Pairs one ImageView with its normal and selected drawable ids and the view it shows when
	 * selected.
	 */
	public static class JFTabGroupItem {
		
		private int mImgId = 0;
		private int mSelectedImgId = 0;
		private ImageView mImageView = null;
		private View mRelatedView = null;
		
		public JFTabGroupItem(ImageView view, int imgId, int selectedImgId, View relatedView) {
			this.mImageView = view;
			this.mImgId = imgId;
			this.mSelectedImgId = selectedImgId;
			this.mRelatedView = relatedView;
		}
		
		public void setOnClickListener(View.OnClickListener listener) {
			mImageView.setOnClickListener(listener);
		}
		
		/**
		 * Identity comparison, so only the exact ImageView instance matches.
		 */
		public boolean isSameView(View view) {
			return mImageView == view;
		}
		
		public void setSelected(boolean selected) {
			mImageView.setImageResource(selected ? mSelectedImgId : mImgId);
		}
		
		public View getRelatedView() {
			return mRelatedView;
		}
	}
	
	public static interface SelectedViewListener {
		void onSelectedView(ImageView imageView);
	}
	
	private List<JFTabGroupItem> mItemList = new ArrayList<JFTabGroup.JFTabGroupItem>();
	private SelectedViewListener mSelectedViewListener = null;
	
	public void setSelectedViewListener(SelectedViewListener listener) {
		this.mSelectedViewListener = listener;
	}
	
	private void notifyViewSelected(ImageView view) {
		mSelectedViewListener.onSelectedView(view);
	}
	
	public void addTabItem(JFTabGroupItem tabItem) {
		mItemList.add(tabItem);
		tabItem.setOnClickListener(this);
	}
	
	/**
	 * If view matches no item, every item is deselected, every related view is hidden and the
	 * listener is not called. If one ImageView was added twice, the listener fires once per copy.
	 * The listener runs before that item's image changes.
	 */
	public void select(View view) {
		for(JFTabGroupItem item : mItemList) {
			boolean isSameView = false;
			if(item.isSameView(view)) {
				isSameView = true;
				notifyViewSelected(item.mImageView);
			}
			
			item.setSelected(isSameView);
			item.getRelatedView().setVisibility(isSameView ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		select(v);
	}
}
