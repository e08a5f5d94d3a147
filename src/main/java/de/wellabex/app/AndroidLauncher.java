package de.wellabex.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Class: AndroidLauncher
 *
 * This is the launcher class for the android package.
 *
 */
public class AndroidLauncher extends AndroidApplication implements AdHandler {
    // handler to control ads on/off (Android only)...
    private final int HIDE_ADS=0;
    private final int SHOW_ADS=1;
    private final int GET_FOCUS=2;

    protected Handler handler;
    protected AdView adView;
    protected View gameView;
    AndroidOSResolver androidOSResolver;

    public AndroidLauncher() {
        // The handler is built in the constructor, which runs on the UI thread, so its messages
        // are handled there; showAds and getFocus can then be called from the game thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HIDE_ADS:
                        adView.setVisibility(View.GONE);
                        break;

                        case SHOW_ADS:
                        adView.setVisibility(View.VISIBLE);
                        break;

                        // This is the last case, so it has no break; a case added below it needs
                        // one here.
                        case GET_FOCUS:
                        gameView.requestFocus();
                }
            }
        };
    }

    @Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        androidOSResolver = new AndroidOSResolver(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        // create an instance of the game (launch class)
        final DoorChallenge doorChallenge = new DoorChallenge(androidOSResolver, this);

        // initialize the game view
        gameView = initializeForView(doorChallenge, config);

        // Put the gameview... and the advert view in a layout
        final RelativeLayout layout = new RelativeLayout(this) {
          // Catching the back key event here, before the IME gets it,
          // and passing it on to the game...
          @Override
          public boolean dispatchKeyEventPreIme(KeyEvent event)
          {
              // Only ACTION_DOWN is forwarded, so one press reaches the game once rather than on
              // both down and up; the event still goes on to normal dispatch.
              if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
              {
                  doorChallenge.onBackKeyPreIme();
              }
              return super.dispatchKeyEventPreIme(event);
          }
        };

        // Add the normal game view...
        layout.addView(gameView);

        // ... and now the advert view...
        // Initialize the Mobile Ads SDK...
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ad", "Ad loaded");

                // Switching to GONE and back to the saved value forces a new layout for the loaded
                // banner and keeps whatever showAds last set.
                int value = adView.getVisibility();
                adView.setVisibility(View.GONE);
                adView.setVisibility(value);
            }
        });

        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest.Builder builder = new AdRequest.Builder();

        // Define where to place the ad on screen...
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Bottom plus left and right anchors stretch the banner along the full bottom edge; it is
        // added after the game view, so it draws on top.
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layout.addView(adView, adParams);

        // Make the ad view invisible and load the ad..
        adView.setVisibility(View.GONE);

        // The ad loads while GONE and only appears after showAds(true).
        adView.loadAd(builder.build());

        // Now set the layout as the content...
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    // Function from interface AdHandler:
    @Override
    public void showAds(boolean show) {
        // Safe to call from any thread; the view change runs later, inside the handler.
        handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
    }

    // Function from interface AdHandler:
    @Override
    public void getFocus() {
        handler.sendEmptyMessage(GET_FOCUS);
    }
}
