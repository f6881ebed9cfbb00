/*
 * Shows the event's polls page in a WebView that signs in with a POST. onCreateView enables
 * JavaScript, turns the app cache off and, after 500 ms, posts a form body where t is the
 * URL-encoded stored token and p is the URL-encoded Base64 of the event id.
 */
package com.norralix.aiww2017;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norralix.aiww2017.api.PreferencesNorralix;

import java.net.URLEncoder;

public class MapPollsFragment extends Fragment {

    private WebView webView;
    private static String polls_url = "https://events-api.example/app/embed/polls.php";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed so onPrepareOptionsMenu runs and can clear the host's menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View rootView = inflater.inflate(R.layout.fragment_map_polls, container, false);

        webView = (WebView) rootView.findViewById(R.id.web_view_polls);
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delayed run may come after the fragment has left its activity, so
                    // nothing is sent then.
                    if(getActivity() != null && isAdded()){
                        // Base64.DEFAULT adds a trailing newline, e.g. id 12 gives MTI= plus a
                        // newline, which URL-encoding below turns into MTI%3D%0A.
                        String post_id = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getActivity())).getBytes("UTF-8"), Base64.DEFAULT);
                        String post_token = PreferencesNorralix.getToken(getActivity());
                        String postData = "t=" + URLEncoder.encode(post_token,"UTF-8") + "&p=" + URLEncoder.encode(post_id,"UTF-8");

                        webView.postUrl(polls_url, postData.getBytes());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

        return rootView;
    }
}
