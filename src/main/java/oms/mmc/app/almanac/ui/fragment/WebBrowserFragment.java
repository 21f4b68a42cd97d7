/*
 * Hosts a WebView that loads the Uri passed in the arguments, wrapping and unwrapping URLs through
 * AlmanacConfig. initWebView finds the views, configures the settings and installs clients that
 * hand progress, link loading and back handling to the current WebListener. onViewCreated then
 * loads the page, swaps in ProgressWebListener, adds the lingjiWebApp JavaScript bridge and may
 * append the app's user agent. An error view replaces the WebView when the network is down, and
 * tapping it reloads.
 */
package oms.mmc.app.almanac.ui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.web.WebActionListener;
import oms.mmc.app.almanac.web.WebJavascript;
import oms.mmc.app.fragment.AppFragment;
import oms.mmc.app.fragment.web.DefaultWebListener;
import oms.mmc.app.fragment.web.WebListener;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Callback;
import oms.mmc.util.Logger;

public class WebBrowserFragment extends AppFragment implements Callback {
    private WebView webView;
    private View errorView;
    private ProgressBar progressBar;
    
    /**
     * Read from "ext_data_2" in onViewCreated, with true as the default.
     */
    private boolean appendUserAgent = true;
    
    private WebNavigator navigator = new WebNavigator();
    
    private WebListener webListener = new DefaultWebListener();
    
    /**
     * Writes the parsed Uri into the caller's own bundle under "ext_data" and uses that same
     * bundle as the arguments.
     */
    public static WebBrowserFragment newInstance(Bundle args, String uriStr) {
        WebBrowserFragment fragment = new WebBrowserFragment();
        args.putParcelable("ext_data", Uri.parse(uriStr));
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Navigation for callers outside the fragment. Every call goes to webView, so it works only
     * after onViewCreated.
     */
    public class WebNavigator {
    	
    	public boolean canGoBack() {
    		return webView.canGoBack();
    	}
    	
    	public void goBack() {
    		if (webView.canGoBack()) {
				webView.goBack();
			}
    	}
    	
    	public void reload() {
    		webView.reload();
    		// The WebView comes back only when the network is available; otherwise the error view
    		// stays.
    		showWebView();
    	}
    }
    
    private void showError() {
    	webView.setVisibility(View.GONE);
    	errorView.setVisibility(View.VISIBLE);
    }
    
    private void showWebView() {
    	if (AppUtil.isNetworkAvailable(getActivity())) {
			errorView.setVisibility(View.GONE); 
			this.webView.setVisibility(View.VISIBLE);
		}
    }
    
    private void initWebView() {
        final Activity activity = getActivity();
        // findViewById needs the inflated view, so this runs from onViewCreated.
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        
        webView = (WebView) findViewById(R.id.layout_webview);
        errorView = findViewById(R.id.alc_webview_error_view);
        errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigator.reload();
			}
		});
        
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 7) {
        	new Object() {
        		public void setOverview(boolean value) {
        			settings.setLoadWithOverviewMode(value);
        		}
        	}.setOverview(true);
        }
        Logger.info("[webview] UserAgentString:" + settings.getUserAgentString());
        settings.getUserAgentString();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A listener that returns true takes over progress. Otherwise the activity's
                // progress, which runs to 10000, gets newProgress*100, and at 100 the WebView is
                // shown and the bar hidden.
                if (webListener == null || !webListener.onProgressChanged(view, newProgress)) {
                    activity.setProgress(newProgress * 100);
                    if(newProgress == 100){
                    	showWebView();
                    	progressBar.setVisibility(View.GONE);
                    }else{
                    	progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            }
        });
        
        webView.setWebViewClient(new WebViewClient() {
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        	}

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself, which is also what
                // happens when no listener is set.
                return webListener != null && webListener.shouldOverrideUrlLoading(view, url);
            }
        });
    	// Starts on the error view when offline; tapping it reloads.
    	if (!AppUtil.isNetworkAvailable(getActivity())) {
    		showError();
    	}
    }
    
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oms_mmc_webbrowser, null);
    }

    public WebView getWebView() {
        return webView;
    }
    
	public void loadUrl(String url) {
    	// Wraps the URL the same way as the initial load.
    	webView.loadUrl(AlmanacConfig.wrapUrl(url));	
    }

    public void setWebListener(WebListener webListener) {
        this.webListener = webListener;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back first steps back in web history, then asks the listener, and only then falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                result = true;
            } else if (webListener != null && webListener.onBackPressed()) {
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Reverse of loadUrl: the current URL goes through unwrapUrl.
     */
    public String getUrl2() {
        String urlStr = webView.getUrl();
        return AlmanacConfig.unwrapUrl(urlStr);
    }

    public WebNavigator getNavigator(){
    	return navigator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The bottom bar is turned off before super.onCreate runs. Whether the ad shows comes from
    	// the isshowad argument, which defaults to false.
    	this.setShowBottomBar(false);
    	super.onCreate(savedInstanceState);
    	boolean isshowad = getArguments().getBoolean("isshowad", false);
    	this.setShowAd(isshowad);
    }


    @Override
    public void onPause() {
    	// WebView.onPause exists from API 11, so older versions skip the call.
    	if (Build.VERSION.SDK_INT >= 11) {
			webView.onPause();
		}
    	super.onPause();
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	// Must run first, because it assigns webView, which the load below uses.
    	this.initWebView();
    	
        Uri uri = getArguments().getParcelable("ext_data");
        String url = uri.toString();
        // Only a non-empty URL is loaded and recorded as a browser event.
        if (!AppUtil.isEmpty(url)) {
            webView.loadUrl(AlmanacConfig.wrapUrl(url));
            recordEvent("browser", url);
        }
        
        
        // Replaces the default listener after the first load has started, so progress is handled
        // by ProgressWebListener from here on.
        setWebListener(new ProgressWebListener());
        webView = getWebView();
        webView.requestFocus();
        webView.setFocusable(true);
        // The hosting activity is cast to WebActionListener, so it must implement it; pages reach
        // the bridge as lingjiWebApp.
        webView.addJavascriptInterface(new WebJavascript((WebActionListener) getActivity()), "lingjiWebApp");
        webView.setFocusableInTouchMode(true);

        this.appendUserAgent = getArguments().getBoolean("ext_data_2", true);

        // The app user agent is appended to the WebView's own string, separated by a space.
        if (appendUserAgent) {
            WebSettings settings = webView.getSettings();
            String userAgentString = settings.getUserAgentString() + " " + AppLauncher.getUserAgent(getActivity());
            settings.setUserAgentString(userAgentString);
        }
        Logger.info("[alc browser ua]:" + webView.getSettings().getUserAgentString());
    }

    /**
     * onProgressChanged always returns true, so the chrome client skips its own branch and only
     * the progress bar is updated. Back handling is left to DefaultWebListener.
     */
    private class ProgressWebListener extends DefaultWebListener {

        @Override
        public boolean onProgressChanged(WebView view, int newProgress) {
            if(newProgress == 100){
            	progressBar.setVisibility(View.GONE);
            }else{
            	progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            return true;
        }

        @Override
        public boolean onBackPressed() {
            return super.onBackPressed();
        }
    }
}
