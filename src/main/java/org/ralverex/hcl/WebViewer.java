/*
 * Shows one WebView filling a FrameLayout and loads the address from the "URL" extra. When the
 * "internal" extra is "1", the title bar is hidden, a WebViewClient is attached, and a centred
 * progress bar is drawn over the page. The client's callbacks turn that bar on and off through
 * showWaitCursor. Without internal mode there is no client and no bar, so showWaitCursor does
 * nothing.
 */
package org.ralverex.hcl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class WebViewer extends Activity
{
    FrameLayout layout;
    WebView view;
    
	public void showWaitCursor(boolean show)
	{
		// wait is null unless internal mode created it; alpha hides the bar while it stays in the
		// layout.
		if (wait != null)
			wait.setAlpha(show ? 1F : 0F);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // determine which URL to access
        // if no param URL given, show google
    	String url = "http://www.google.de";
    	boolean internal = false;
		// Missing extras keep the default URL and non-internal mode.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.containsKey("URL"))
				url = extras.getString("URL");
			if (extras.containsKey("internal"))
				internal = extras.getString("internal").equals("1");
		}

        // requestWindowFeature must be called before setContentView adds the content.
        if (internal)
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        layout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        view = new WebView(this);
        layout.addView(view);

        view.setBackgroundColor(0xFF202040);
        
        // The wait cursor is driven only when this client is attached.
        if (internal)
        	view.setWebViewClient(new WebEvents());

        view.getSettings().setSupportZoom(true);
        // Starts at 100 percent scale.
        view.setInitialScale(100);
        view.setPadding(0, 0, 0, 0);
        view.loadUrl(url);
    	// Added after the WebView, so the FrameLayout draws the bar on top of the page.
    	if (internal)
    	{
    		// Waitcursor
        	wait = new ProgressBar(this);
            FrameLayout.LayoutParams wait_params = new FrameLayout.LayoutParams(
                    100, 100);
            wait_params.gravity = Gravity.CENTER;
            wait.setLayoutParams(wait_params);
            layout.addView(wait);
    	}

        setContentView(layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false shows no options menu.
        return false;
    }
    
    // shows the wait cursor while a page is loading
    class WebEvents extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        	showWaitCursor(true);
        }
        
        @Override
        public void onLoadResource(WebView view, String url)
        {
        	showWaitCursor(true);
        }

        /**
         * Returning false lets the WebView load the link itself instead of handing it to another
         * app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	showWaitCursor(true);
         return false;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
        	showWaitCursor(false);
        }

        /**
         * A load error hides the cursor, since onPageFinished may not follow.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl)
        {
        	showWaitCursor(false);
        }
    }

    ProgressBar wait = null;
}
