/*
 * Runs a screen that loads one Yandex rewarded video ad and one interstitial ad, and shows each
 * ad's state through images. On the first visit it also asks for ad consent and saves the answer
 * in the "mysettings" preferences. Each ad has a state int: 0 means not loaded or failed, so a tap
 * reloads it; 2 means loaded, so a tap shows it; 3 means done, so taps are ignored. Load callbacks
 * move an ad to 0 or 2, and show callbacks move it to 3 and add to fulversion. ChechFull stores
 * the current week and day and closes the screen once fulversion reaches 2.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.Calendar;

public class AdsShow extends Activity {

    ImageView imagevideo, imagetable, krygvideo, krygtable;
    /**
     * Video ad state: 0 means nothing loaded, 2 means an ad is held in mVideoYandex, 3 means the
     * reward was received. reklama_table follows the same codes for the interstitial.
     */
    int reklama_video = 0;
    int reklama_table = 0;
    /**
     * Counts ads completed on this screen instance. It is not saved, so reopening the screen
     * starts again from 0.
     */
    int fulversion = 0;
    // Общие
    private SharedPreferences mSettings;
    /**
     * These hold ad unit ids that onCreate reads from resources. They must be filled before
     * loadYandexVideo and loadYandexAd build their AdRequest.
     */
    private String yandex_inter_day = "";
    private String yandex_video_day = "";

    // yandex
    private RewardedAd mVideoYandex = null; //Объявляем переменную для реклам объявления
    private InterstitialAd mInterstitialAd = null;
    // Список настроек
    private final String APP_PREFERENCES = "mysettings"; //Название файла настроек


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showads);

        // Общие
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        imagevideo = (ImageView) findViewById(R.id.video);
        imagetable = (ImageView) findViewById(R.id.table);
        krygvideo = (ImageView) findViewById(R.id.video_kryg);
        krygtable = (ImageView) findViewById(R.id.table_kryg);
        krygvideo.setImageResource(R.drawable.kryg_off);
        imagevideo.setImageResource(R.drawable.video_load);
        imagetable.setImageResource(R.drawable.table_load);

        // Окно соглашение об ads
        boolean APP_Consent_Request = false;
        // A false value, which is also the default on first launch, means the consent dialog has
        // never been answered.
        boolean condition = mSettings.getBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), APP_Consent_Request);
        yandex_inter_day = getString(R.string.inter_day);
        yandex_video_day = getString(R.string.video_day);

        if (!condition) {
            TextView title = new TextView(this);
            title.setText(getResources().getString(R.string.title_apply_ads));
            title.setPadding(20, 10, 20, 10);
            title.setTypeface(null, Typeface.BOLD);
            AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.MyAlertDialog).setCustomTitle(title).setMessage(getResources().getString(R.string.body_apply_ads));

            // Both buttons set APP_SHOW_APPLY_ADS to true so the dialog is not shown again. They
            // differ only in the APP_Consent_Request value. commit writes to storage synchronously
            // before returning.
            b.setNegativeButton(getResources().getString(R.string.b_noapply), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), true);
                    editor.putBoolean(getResources().getString(R.string.APP_Consent_Request), false);
                    editor.commit();
                }
            });
            b.setNeutralButton(getResources().getString(R.string.b_apply), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), true);
                    editor.putBoolean(getResources().getString(R.string.APP_Consent_Request), true);
                    editor.commit();
                }
            });

            AlertDialog alert = b.create();
            alert.show();
        }
        /// yandex
        loadYandexVideo();
        loadYandexAd();
    }

    public void loadYandexAd() {
        // Every call makes a new loader. The result arrives later in the listener, which replaces
        // mInterstitialAd and the state field.
        final InterstitialAdLoader mInterstitialAdLoader = new InterstitialAdLoader(this);
        final InterstitialAdLoadListener mInterstitialListener = new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                reklama_table = 2;
                imagetable.setImageResource(R.drawable.table_ready);
            }

            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError error) {
                reklama_table = 0;
                mInterstitialAd = null;
                // Error code 3 shows the "off" image and every other code shows the "error" image.
                // In both cases the state goes to 0, so the next ClickTable starts a new load.
                if (error.getCode() != 3) {
                    imagetable.setImageResource(R.drawable.table_error);
                }
                else {
                    imagetable.setImageResource(R.drawable.table_off);
                }
            }
        };
        mInterstitialAdLoader.loadAd(new AdRequest.Builder(yandex_inter_day).build(), mInterstitialListener);
    }

    /**
     * Follows the same flow as loadYandexAd, but for the rewarded ad. On success it stores the ad
     * in mVideoYandex and sets state 2.
     */
    public void loadYandexVideo() {
        final RewardedAdLoader mRewardedAdLoader = new RewardedAdLoader(this);
        final RewardedAdLoadListener mRewardedAdLoadListener  = new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
                mVideoYandex = rewardedAd;
                reklama_video = 2;
                imagevideo.setImageResource(R.drawable.video_ready);
            }

            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError error) {
                reklama_video = 0;
                mVideoYandex = null;
                if (error.getCode() != 3) {
                    imagevideo.setImageResource(R.drawable.video_error);
                }
                else {
                    imagevideo.setImageResource(R.drawable.video_off);
                }
            }
        };
        mRewardedAdLoader.loadAd(new AdRequest.Builder(yandex_video_day).build(), mRewardedAdLoadListener);
    }

    /**
     * With state 2, the listener is attached and the ad is shown, and progress is counted only in
     * onRewarded. With state 0, a reload starts. With state 3, nothing happens. The second check
     * sees the state before any show callback, because those callbacks arrive later.
     */
    public void ClickVideo(View view) {
        if (reklama_video==2) {
            if (mVideoYandex != null) {
                // The listener is set before show() so that every show event, including an
                // immediate failure, reaches this code.
                mVideoYandex.setAdEventListener(new RewardedAdEventListener() {
                    @Override
                    public void onAdShown() {
                    }

                    @Override
                    public void onAdFailedToShow(@NonNull final AdError error) {
                        // A failed show drops the ad and returns to state 0, so the next tap
                        // reloads it.
                        reklama_video = 0;
                        mVideoYandex = null;
                        imagevideo.setImageResource(R.drawable.video_error);
                    }

                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdImpression(@Nullable final ImpressionData impressionData) {
                    }

                    @Override
                    public void onRewarded(@NonNull final Reward reward) {
                        // State 3 matches neither branch of ClickVideo, so once rewarded, the
                        // video button does nothing for the rest of this screen's life.
                        reklama_video = 3;
                        imagevideo.setImageResource(R.drawable.video_off);
                        krygvideo.setImageResource(R.drawable.kryg_on);
                        fulversion=fulversion+1;
                        ChechFull();
                    }
                });
                mVideoYandex.show(AdsShow.this);
            }
        }
        if (reklama_video==0) {
            imagevideo.setImageResource(R.drawable.video_load);
            loadYandexVideo();
        }
    }

    /**
     * Works like ClickVideo. The difference is that the interstitial counts as complete in
     * onAdShown, as soon as it appears, rather than on a reward or dismissal.
     */
    public void ClickTable(View view) {
        if (reklama_table==2) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(AdsShow.this);
                mInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                    @Override
                    public void onAdShown() {
                        // The ad object is released once shown, and state 3 blocks any further
                        // taps.
                        mInterstitialAd = null;
                        reklama_table = 3;
                        imagetable.setImageResource(R.drawable.table_off);
                        krygtable.setImageResource(R.drawable.kryg_on);
                        fulversion=fulversion+1;
                        ChechFull();
                    }

                    @Override
                    public void onAdFailedToShow(@NonNull final AdError error) {
                        reklama_table = 0;
                        mInterstitialAd = null;
                        imagetable.setImageResource(R.drawable.table_error);
                    }

                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdImpression(@Nullable final ImpressionData impressionData) {
                    }
                });
            }
        }
        // State 0 covers both a failed load and a failed show. Either way the load restarts and
        // the loading image is shown.
        if (reklama_table==0) {
            loadYandexAd();
            imagetable.setImageResource(R.drawable.table_load);
        }
    }

    /**
     * Example: after the video reward fulversion is 1. After the interstitial appears it becomes
     * 2, so today's week and day are saved and the screen closes. At 1 nothing is saved and the
     * screen stays open.
     */
    public void ChechFull() {
        if(fulversion>=2) {
            Calendar calendar = Calendar.getInstance();
            // The week of the year is stored under the ADSMONTH key and the day of the month under
            // the ADSDAY key. Both come from Calendar.getInstance, so they follow the device's
            // default locale and time zone.
            Integer mday = calendar.get(Calendar.WEEK_OF_YEAR);
            Integer dday = calendar.get(Calendar.DAY_OF_MONTH);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt(getString(R.string.APP_PREFERENCES_ADSMONTH), mday);
            editor.putInt(getString(R.string.APP_PREFERENCES_ADSDAY), dday);
            editor.commit();
            finish();
        }
    }

    /// yandex
    private void destroyRewardedAd() {
        // The listener is cleared so that a late ad callback cannot change fields or images after
        // the activity is gone.
        if (mVideoYandex != null) {
            mVideoYandex.setAdEventListener(null);
            mVideoYandex = null;
        }
    }

    private void destroyInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdEventListener(null);
            mInterstitialAd = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Both ads are released before super.onDestroy, while the activity is still valid.
        destroyRewardedAd();
        destroyInterstitialAd();
        super.onDestroy();
    }
}
