/*
 * White overlay that inflates the wifi_disabled layout to fill itself. Its button asks the
 * WiFiManagerWrapper singleton to enable Wi-Fi, then hides the overlay right away without waiting
 * for Wi-Fi to come up.
 */
package jfwx.ewifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.manager.WiFiManagerWrapper;

@SuppressLint("InflateParams")
public class WiFiDisabledView extends FrameLayout {

	private ImageView mGifView = null;
	private Button mEnableWiFiButton = null;
	
	public WiFiDisabledView(Context context) {
		super(context);
		init(context);
	}
	
	public WiFiDisabledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	public WiFiDisabledView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
	
	/**
	 * All three constructors end here, so a view built from XML and one built in code get the same
	 * content.
	 */
	private void init(Context context) {
		setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams layoutParams = 
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
						FrameLayout.LayoutParams.MATCH_PARENT);
		// Inflated with a null root, so the layout's own root params are dropped and the
		// MATCH_PARENT params given to addView size it.
		View layout = LayoutInflater.from(context).inflate(R.layout.wifi_disabled, null);
		addView(layout, layoutParams);
		
		mGifView = (ImageView)layout.findViewById(R.id.wifi_on_gif);
		mEnableWiFiButton = (Button)layout.findViewById(R.id.btn_enable_wifi);
		mEnableWiFiButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WiFiManagerWrapper.getInstance().enableWiFi(true);
				// INVISIBLE keeps the overlay's layout space, unlike GONE.
				setVisibility(INVISIBLE);
			}
		});
	}
}
