/*
 * Opens the privacy policy web page in a full-screen WebView.
 */
package com.bralarix.fastcharging.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

/**
 * Shows the privacy policy page.
 */
public class PolicyView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is built in code rather than from a layout, and the page address comes from
        // a string resource.
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.privacy_policy_url));
    }
}
