/*
 * A titled page around a WebView. The arguments must be set and must hold "title" and "url", and
 * the page loads each time the view is created.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tw.com.dorvavan.onlineregapp.R;

/**
 * Shows the page at argument "url" under the title bar, titled by argument "title". Links open in
 * the same WebView. Back pops this fragment off the back stack.
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        ((TextView) view.findViewById(R.id.txvTitle)).setText(getArguments().getString("title"));
        view.findViewById(R.id.btnBack).setOnClickListener(v -> getActivity().onBackPressed());

        WebView webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Loaded anew in every onCreateView, so coming back to this page reloads it.
        webView.loadUrl(getArguments().getString("url"));

        return view;
    }
}
