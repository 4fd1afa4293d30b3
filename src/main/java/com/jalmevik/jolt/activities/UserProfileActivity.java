package com.jalmevik.jolt.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.jalmevik.jolt.Constants;

/**
 * Shows the web profile that the API serves for the user id in "extra_user_id".
 */
public class UserProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        webView.loadUrl(String.format("%s/api/profile/index.php?user_id=%s", Constants.API,
                getIntent().getStringExtra("extra_user_id")));
    }
}
