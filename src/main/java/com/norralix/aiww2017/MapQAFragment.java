/*
 * Shows the event's Q&A page in a WebView. Half a second after the view is created, it POSTs the
 * user's token and the Base64-encoded event id as form data to qa_url; the options menu is cleared
 * while the page is shown.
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

public class MapQAFragment extends Fragment {

    private WebView webView;
    String qa_url = "https://eventapp.example/app/embed/qa/qa.php";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_qa, container, false);

        webView = (WebView) view.findViewById(R.id.web_view_qa);
        // A plain WebViewClient keeps navigation inside this view instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    // The delayed post can run after the fragment is detached, so it is skipped
                    // then. For event id 7, p is Base64 "Nw==" plus a trailing newline, which
                    // URL-encodes to Nw%3D%3D%0A.
                    if(getActivity() != null && MapQAFragment.this.isAdded()) {
                        String post_id = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getActivity())).getBytes("UTF-8"), Base64.DEFAULT);
                        String post_token = PreferencesNorralix.getToken(getActivity());
                        String postData = "t=" + URLEncoder.encode(post_token, "UTF-8") + "&p=" + URLEncoder.encode(post_id, "UTF-8");
                        webView.postUrl(qa_url, postData.getBytes());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);


        return view;
    }
}
