package com.norralix.aiww2017;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.model.SocialNetwork;

/**
 * Shows the page of one of the event's social networks, titled with the network's name; the
 * network comes from MapSocialNetworksFragment in the "socialNetwork" extra.
 */
public class SocialNetworkActivity extends AppCompatActivity {

    private WebView webView;
    private SocialNetwork socialNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_network);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The extra must be present; both the title and the URL come from it.
        socialNetwork = (SocialNetwork) getIntent().getSerializableExtra("socialNetwork");
        setTitle(socialNetwork.getName());

        webView = (WebView) findViewById(R.id.web_view_social_network);
        // The page and the links followed from it stay inside this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading starts after the client is set, so even the first page stays inside the WebView.
        webView.loadUrl(socialNetwork.getUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnValue;

        switch (id){

            case android.R.id.home:
                // Up closes this screen and returns to whatever opened it.
                SocialNetworkActivity.this.finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;

    }
}
