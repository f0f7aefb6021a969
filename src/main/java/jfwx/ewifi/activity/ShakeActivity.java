/*
 * Runs a shake-to-win screen. A detected shake starts a round: a split-image animation, vibration
 * and an optional sound. The round then posts the activity id and account id to the server and,
 * after a fixed 2000 ms, shows either the returned gift or a retry message. The parsed response
 * lives in mSGiftModel, which is shared by the request, the delayed result callback and the gift
 * panel's click handler. That handler claims the gift, opens its web page or opens
 * ShakeGiftActivity. Detection starts in onResume and stops in onPause, onDestroy, on back and for
 * the length of each round, and mResumed decides whether a finished round may restart it.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.ResponseBean;
import jfwx.ewifi.entity.ShakeGiftModel;
import jfwx.ewifi.manager.ShakeManager;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.loopj.android.image.SmartImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 摇电影的界面
 */
public class ShakeActivity extends Activity {
    /**
     * Created in initView, so onCreate must run before onResume and onPause use it. It is started
     * in onResume and stopped on pause, destroy, back and during each round.
     */
    private ShakeManager mShakeListener = null;
    Vibrator mVibrator;
    private LinearLayout mShakeGiftLayout;
    private RelativeLayout mImgUp, mImgDown, mLoadingLayout;
    private ImageView mShakeGiftReceive;
    private ImageView mSoundSwitch;
    private TextView mShakeGiftTitle;
    private TextView mShakeGiftDesc;
    private SmartImageView mShakeGiftImg;
    /**
     * Toggled by the sound switch; it gates both the shake sound and the result sound but not the
     * vibration.
     */
    private boolean isPlayMusic = true;
    /**
     * Last parsed response, or null when the last request won nothing or failed. It is written by
     * sendShakeRequest and read by the delayed result callback and the gift panel's click handler.
     */
    private ShakeGiftModel mSGiftModel;
    /**
     * Read once from the launching intent's "activityId" extra and sent with every request; it is
     * null if the extra is missing.
     */
    private String activityId;
    /**
     * True only between onResume and onPause, so the delayed round callback does not restart
     * detection on a paused screen.
     */
    private boolean mResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_main);
        PushAgent.getInstance(this).onAppStart();
        activityId = getIntent().getStringExtra("activityId");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShakeListener.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        mShakeListener.start();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        mShakeListener.stop();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, then stops detection and broadcasts the finish action, the
        // same steps the on-screen back button takes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            stopShakeLinster();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops shake detection and broadcasts the action string below, so any receiver registered for
     * it learns the shake screen is closing.
     */
    private void stopShakeLinster() {
        mShakeListener.stop();
        Intent intent = new Intent();
        intent.setAction("android.action.shakeactivity.finish");
        sendBroadcast(intent);
    }

    /**
     * 发送摇活动的请求
     */
    private void sendShakeRequest() {
        // Posts activity_id and accid and parses the reply twice: first as a ResponseBean envelope
        // to check code "00", then as a ShakeGiftModel for the gift data. Only a gift in state "2"
        // is kept and drawn into the panel; the panel itself is made visible later by the delayed
        // callback in onShake.
        String url = NetCmd.TEST_SERVER_URL + "/cinema/api/activity/getdetail";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("activity_id", activityId));
        params.add(new BasicNameValuePair("accid", Utils.getAccid()));
        String respStr = HttpCmd.post(url, params);
        Gson gson = new Gson();
        // Cleared first so that an empty response, an unparseable envelope, a code other than
        // "00" or a state other than "2" leaves it null. The delayed callback in onShake shows
        // null as "nothing won".
        mSGiftModel = null;
        if (!Utils.isEmptyString(respStr)) {
            try {
                ResponseBean resBean = gson.fromJson(respStr,
                        ResponseBean.class);
                if (resBean.code.equals("00")) {
                    mSGiftModel = gson.fromJson(respStr, ShakeGiftModel.class);
                    // A missing data or state field throws here and is caught below, which leaves
                    // the model null.
                    if (mSGiftModel.data.state
                            .equals("2")) {
                        showShakeGift();
                    } else {
                        mSGiftModel = null;
                    }
                }
            } catch (Exception e) {
                mSGiftModel = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新获得到的礼物
     */
    private void showShakeGift() {
        // Repeats the "00" check on the model's own code. When it passes, this fills title,
        // summary and image, and shows the receive button only when isget is "1".
        if (mSGiftModel.code.equals("00")) {
            mShakeGiftTitle.setVisibility(View.VISIBLE);
            mShakeGiftTitle.setText(mSGiftModel.data.activity_name);
            mShakeGiftDesc.setText(mSGiftModel.data.activity_summary);
            mShakeGiftImg.setImageUrl(mSGiftModel.data.activity_img,
                    R.drawable.load_fail_img);

            if (mSGiftModel.data.isget.equals("1")) {
                mShakeGiftReceive.setVisibility(View.VISIBLE);
            } else {
                mShakeGiftReceive.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 领取礼物
     */
    private void recieveGift(String activityId) {
        // Claims the gift by posting the activity id, account id and phone number. Code "00" shows
        // a toast saying the prize is in the personal center's gift list and swaps the receive
        // button image. Any other code shows a toast saying someone else claimed it first. A reply
        // that Gson cannot read, or that parses to null, throws and is caught, so no toast
        // appears.
        String url = NetCmd.TEST_SERVER_URL + "/cinema/api/activity/getgift";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("activity_id", activityId));
        params.add(new BasicNameValuePair("accid", Utils.getAccid()));
        params.add(new BasicNameValuePair("receive_mobile", Utils.getPhoneNum()));
        String respStr = HttpCmd.post(url, params);
        try {
            ResponseBean resBean = new Gson().fromJson(respStr,
                    ResponseBean.class);
            if (resBean.code.equals("00")) {
                showDialog("奖品已放到个人中心-我的礼品");
                mShakeGiftReceive.setImageResource(R.drawable.dis_receive);
            } else {
                showDialog("下手太慢啦,奖品已被别人领取");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化摇电影的界面
     */
    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopShakeLinster();
                        ShakeActivity.this.finish();
                    }
                });
        // The loading overlay starts hidden with its frame animation already running, so showing
        // it in onShake needs no restart.
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mLoadingLayout.setVisibility(View.GONE);
        ImageView loadingImageView = (ImageView) findViewById(R.id.loading);
        AnimationDrawable loadingAnimationDrawable = (AnimationDrawable) loadingImageView
                .getDrawable();
        loadingAnimationDrawable.start();
        mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
        mImgDown = (RelativeLayout) findViewById(R.id.shakeImgDown);
        mSoundSwitch = (ImageView) findViewById(R.id.shake_voice_img);
        mSoundSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPlayMusic) {
                    isPlayMusic = false;
                    mSoundSwitch.setImageResource(R.drawable.voice_close);
                } else {
                    isPlayMusic = true;
                    mSoundSwitch.setImageResource(R.drawable.voice);
                }
            }
        });

        mShakeGiftImg = (SmartImageView) findViewById(R.id.shake_gift_image);
        mShakeGiftTitle = (TextView) findViewById(R.id.shake_gift_title);
        mShakeGiftDesc = (TextView) findViewById(R.id.shake_gift_desc);
        mShakeGiftReceive = (ImageView) findViewById(R.id.img_receive);

        // Taken from the application context and used only by startVibrato.
        mVibrator = (Vibrator) getApplication().getSystemService(
                Context.VIBRATOR_SERVICE);

        mShakeGiftLayout = (LinearLayout) findViewById(R.id.shake_gift);
        mShakeGiftLayout.setVisibility(View.GONE);
        // The click is routed on the current model. If isget is "1", it claims the gift. Otherwise
        // a non-empty activity_url opens WebViewActivity, and an empty one opens ShakeGiftActivity
        // with the data object. After a round with no win the model is null, the first dereference
        // throws, and the catch makes the click do nothing.
        mShakeGiftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (mSGiftModel.data.isget.equals("1")) {
                        recieveGift(mSGiftModel.data.activity_id);
                    } else {
                        if (!Utils.isEmptyString(mSGiftModel.data.activity_url)) {
                            Intent intent = new Intent(ShakeActivity.this,
                                    WebViewActivity.class);
                            intent.putExtra("url", mSGiftModel.data.activity_url);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ShakeActivity.this, ShakeGiftActivity.class);
                            intent.putExtra("data", mSGiftModel.data);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mShakeListener = new ShakeManager(this);
        mShakeListener.setOnShakeListener(new ShakeManager.OnShakeListener() {

            // Each detected shake runs one full round, from animation through the delayed result.
            public void onShake() {
                // Detection is paused so further shakes cannot start another request. It resumes
                // at the end of the 2000 ms callback if the screen is still in the foreground.
                mShakeListener.stop();
                // Hides the previous result before the new round starts.
                mShakeGiftLayout.setVisibility(View.GONE);
                startAnim();
                startVibrato();
                // The request returns before the delayed runnable is posted, so when that runnable
                // runs 2000 ms later, mSGiftModel already holds this round's result.
                sendShakeRequest();
                mLoadingLayout.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mLoadingLayout.setVisibility(View.GONE);
                        // Non-null only when the envelope code was "00" and the body parsed as a
                        // gift model in state "2".
                        if (mSGiftModel != null) {
                            startMusic();
                            mShakeGiftLayout.setVisibility(View.VISIBLE);
                        } else {
                            // The no-win case reuses the same panel: title hidden, a retry message
                            // asking the user to shake again in another way, the no_data image and
                            // no receive button.
                            mShakeGiftTitle.setVisibility(View.GONE);
                            mShakeGiftDesc.setText("没摇到,换个姿势继续摇");
                            mShakeGiftImg.setImageResource(R.drawable.no_data);
                            mShakeGiftReceive.setVisibility(View.GONE);
                            mShakeGiftLayout.setVisibility(View.VISIBLE);
                        }
                        if (mResumed) {
                            mShakeListener.start();
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * Moves the two halves of the picture apart and back. Each half gets two 500 ms moves, the
     * second starting at a 500 ms offset. The upper half moves up a quarter of its own height,
     * then down a quarter; the lower half does the mirror image. The true argument makes each set
     * share one interpolator.
     */
    public void startAnim() {
        // TranslateAnimation( int fromXType, float fromXValue,
        // int toXType, float toXValue, int fromYType,
        // float fromYValue, int toYType, float toYValue)
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                -0.25f);
        mytranslateanimup0.setDuration(500);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0.25f);
        mytranslateanimup1.setDuration(500);
        mytranslateanimup1.setStartOffset(500);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mImgUp.startAnimation(animup);

        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0.25f);
        mytranslateanimdn0.setDuration(500);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                -0.25f);
        mytranslateanimdn1.setDuration(500);
        mytranslateanimdn1.setStartOffset(500);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        mImgDown.startAnimation(animdn);

    }

    /**
     * Shared by both sounds: a new player is created for each sound, and this listener releases
     * each one when it finishes playing.
     */
    private final MediaPlayer.OnCompletionListener mReleaseOnCompletion = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    /**
     * Plays the shake sound only when sound is on, but always vibrates. The pattern waits 500 ms,
     * vibrates 200 ms, pauses 500 ms and vibrates 200 ms; -1 plays it once without repeating.
     */
    public void startVibrato() {
        if (isPlayMusic) {
            MediaPlayer myMediaPlayer = MediaPlayer.create(this, R.raw.awe);
            myMediaPlayer.setLooping(false);
            myMediaPlayer.setOnCompletionListener(mReleaseOnCompletion);
            myMediaPlayer.start();
        }
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
    }

    /**
     * Result sound, played by the delayed callback only after a win and only when sound is on.
     */
    public void startMusic() {
        if (isPlayMusic) {
            MediaPlayer myMediaPlayer = MediaPlayer.create(this,
                    R.raw.result);
            myMediaPlayer.setLooping(false);
            myMediaPlayer.setOnCompletionListener(mReleaseOnCompletion);
            myMediaPlayer.start();
        }
    }

    /**
     * Shows the given text in the receive_success_tips layout as a short, centred custom toast.
     * The layout is inflated with no parent because a toast view has none, which is what the
     * InflateParams suppression covers.
     */
    @SuppressLint("InflateParams")
    private void showDialog(String text) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.receive_success_tips, null);
        TextView textView = (TextView) layout.findViewById(R.id.tv_dialog);
        textView.setText(text);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

}
