/*
 * Shows the details of one shake gift. The ShakeGiftModel.ShakeData passed as the Serializable
 * "data" extra supplies the image URL, name, summary and content text, and the back row finishes
 * the screen. ShakeActivity starts this screen for a gift that is not claimable and has no
 * activity_url. Push start-up runs in onCreate, and analytics calls follow onResume and onPause.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.ShakeGiftModel;
import jfwx.loopj.android.image.SmartImageView;

public class ShakeGiftActivity extends Activity {

    private LinearLayout mBtnBackLayout = null;
    private SmartImageView mGiftImageView = null;
    private TextView mGiftNameTextView = null;
    private TextView mGiftIntroductionTextView = null;
    private TextView mGiftSpecificInstructions  = null;

    /**
     * Set in initView from the launching intent's "data" extra and used only to fill the four
     * detail views.
     */
    private ShakeGiftModel.ShakeData mShakeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        PushAgent.getInstance(this).onAppStart();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        //back btn
        mBtnBackLayout = (LinearLayout) findViewById(R.id.btn_back);

        //gift image
        mGiftImageView = (SmartImageView) findViewById(R.id.gift_img);

        //gift name
        mGiftNameTextView = (TextView) findViewById(R.id.gift_name);

        //gift introduction
        mGiftIntroductionTextView = (TextView) findViewById(R.id.gift_introduction);

        //gift specific instructions

        mGiftSpecificInstructions = (TextView) findViewById(R.id.tv_specific_instructions);


        mBtnBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mShakeData = (ShakeGiftModel.ShakeData) this.getIntent().getSerializableExtra("data");
        mGiftImageView.setImageUrl(mShakeData.activity_img, R.drawable.img_loadfail);
        mGiftNameTextView.setText(mShakeData.activity_name);
        mGiftIntroductionTextView.setText(mShakeData.activity_summary);
        mGiftSpecificInstructions.setText(mShakeData.activity_content);
    }

    /**
     * Shows the receive_success_tips layout as a short, centred toast without changing its text,
     * unlike ShakeActivity's version, which sets tv_dialog.
     */
    @SuppressLint("InflateParams")
    private void showDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.receive_success_tips, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
