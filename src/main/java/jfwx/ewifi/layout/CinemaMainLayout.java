/*
 * Switches between a nearby-cinema list and a cinema detail page stacked in one FrameLayout,
 * keeping one of the two visible. The list reports item clicks and its loaded list back to this
 * class, which then shows the detail page with a URL. A tap on the detail page's near_cinema_Image
 * returns to the list.
 */
package jfwx.ewifi.layout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.NearbyCinemrModel;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

public class CinemaMainLayout extends FrameLayout
		implements NearbyCinemaLayout.OnCinemaItemClickListener,NearbyCinemaLayout.DisplayListener {
	private CinemaDetailLayout mDetailLayout;
	public NearbyCinemaLayout mNearbyCinemaLayout;
	private TextView mTextViewCinemaName = null;

	public CinemaMainLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context) {
		mDetailLayout = new CinemaDetailLayout(context);
		mNearbyCinemaLayout = new NearbyCinemaLayout(context);

		this.addView(mDetailLayout);
		this.addView(mNearbyCinemaLayout);
		// INVISIBLE rather than GONE keeps the detail layout measured and laid out under the list
		// while hidden.
		mDetailLayout.setVisibility(View.INVISIBLE);

		mNearbyCinemaLayout.setOnCinemaItemClickListener(this);
		mNearbyCinemaLayout.setDisplayListener(this);
		mNearbyCinemaLayout.setVisibility(View.VISIBLE);

		// The detail layout's inflated page contains a view with this id, and the lookup walks
		// this layout's children to reach it.
		mTextViewCinemaName = (TextView) this.findViewById(R.id.tv_cinema_name);

		mDetailLayout.findViewById(R.id.near_cinema_Image)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mNearbyCinemaLayout.setVisibility(View.VISIBLE);
						mDetailLayout.setVisibility(View.INVISIBLE);
					}
				});
	}

	@Override
	public void OnCinemaItemClick(String cinemaUrl, String cinemaname) {
		mNearbyCinemaLayout.setVisibility(View.INVISIBLE);
		mDetailLayout.setVisibility(View.VISIBLE);
		mDetailLayout.loadUrl(cinemaUrl);
		mTextViewCinemaName.setText(cinemaname);
	}

	@Override
	public void Display(ArrayList<NearbyCinemrModel.NearbyCinemrListData> cinemaList) {
		if(cinemaList.size() == 0){
			mNearbyCinemaLayout.setVisibility(View.VISIBLE);
			mDetailLayout.setVisibility(View.INVISIBLE);
		}else{
			// The first list entry decides what is shown. When Utils.isEmptyString rejects its
			// distance, the list stays shown. Otherwise the distance is parsed as an integer, and
			// a non-numeric value throws NumberFormatException.
			if(!Utils.isEmptyString(cinemaList.get(0).distance)){
				// the nearest cinema is opened directly when it is within 500
				if(Integer.parseInt(cinemaList.get(0).distance)>500){
					mNearbyCinemaLayout.setVisibility(View.VISIBLE);
					mDetailLayout.setVisibility(View.INVISIBLE);
				}else{
					mNearbyCinemaLayout.setVisibility(View.INVISIBLE);
					mDetailLayout.setVisibility(View.VISIBLE);
					mDetailLayout.loadUrl(NetCmd.TEST_SERVER_URL + "/index/"+cinemaList.get(0).cinema_id);
					mTextViewCinemaName.setText(cinemaList.get(0).cinema_name);
				}
			}else{
				mNearbyCinemaLayout.setVisibility(View.VISIBLE);
				mDetailLayout.setVisibility(View.INVISIBLE);
			}

		}
	}
}
