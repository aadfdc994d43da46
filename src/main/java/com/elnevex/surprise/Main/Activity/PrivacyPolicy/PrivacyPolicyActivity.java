/*
 * Shows the privacy policy page in a WebView, with a custom action bar title and a close button
 * that finishes the activity. Each onResume calls loadPage. When online, loadPage loads the policy
 * link. When offline, it shows the no-internet text and tries again every second. The isActive
 * flag is set in onResume and cleared in onPause, and it stops that retry loop while the screen is
 * not in the foreground.
 */
package com.elnevex.surprise.Main.Activity.PrivacyPolicy;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private WebView webView;
    private TextView tvNoInternet;
    /**
     * True only between onResume and onPause. loadPage checks it, so retries that were already
     * scheduled do nothing once the activity is paused.
     */
    private boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        webView = (WebView) findViewById(R.id.webView);
        tvNoInternet = (TextView) findViewById(R.id.tvNoInternet);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.titleview);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        TextView actionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        actionBarTitle.setText(R.string.privacy_policy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadPage();
    }

    private void loadPage()
    {
        // When inactive, nothing is loaded and no further retry is scheduled, which ends the
        // one-second polling chain.
        if (isActive) {
            if (GeneralUtils.isOnline(this)) {
                webView.loadUrl(GeneralUtils.getLinkToPrivacyPolicy());

                tvNoInternet.setVisibility(View.GONE);

                Handler h = new Handler();
                // Hides the progress bar 300 ms after the load starts, whether or not the page has
                // finished loading by then.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                }, 300);
            }
            else
            {
                tvNoInternet.setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                Handler h = new Handler();
                // Runs loadPage again after 1000 ms, so the page appears by itself once the
                // connection returns. For example, if the device goes online at 2500 ms, the check
                // at 3000 ms loads it.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage();
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }
}
