/*
 * Shows one web page full-screen in a WebView and lets the user browse back and forward, reload,
 * close, or hand the page to an external app. The page URL comes from the launching Intent's data
 * string, and the window orientation from its "request_orientation" extra. When onShowVideoView
 * receives a frame holding a focused VideoView, that frame replaces the whole content view. Back,
 * video completion or a video error then restore the saved main content and tell the WebView
 * through the stored callback. Every close that goes through finish posts a
 * ModalWebBrowserClosedEvent on the injected EventBus.
 */
package com.brightcove.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.brightcove.android.util.Logger;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

public class ModalWebViewActivity extends BaseActivity implements HTML5VideoEnabledActivity
{
    private static Logger sLogger = new Logger(ModalWebViewActivity.class);
    WebView mWeb;
    View mMainContent;
    /**
     * True only between onShowVideoView accepting a video and onCompletion; the back key reads it
     * to close the video instead of browsing.
     */
    private boolean mVideoViewDisplayed = false;
    private WebChromeClient.CustomViewCallback mCallback;
    /**
     * Kept from onCreateOptionsMenu so onPrepareOptionsMenu can enable or disable items on the
     * same menu.
     */
    Menu mOptionMenu;
    /**
     * Inflated on first request and then reused, so the WebView always gets the same view
     * instance.
     */
    private View mVideoProgressView;
    private Bitmap mDefaultVideoPoster;
    
    /**
     * Used both by the chrome client built in setupWebView and by finish to announce the close.
     */
    @Inject
    EventBus mEventBus;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        sLogger.i("onCreate()");
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView; in the other order Android throws.
        requestFeatures();
        setContentView(R.layout.modal_webview);
        mWeb = findViewById(R.id.modal_webview);
        setupWebView(mWeb, getIntent().getDataString()); 
        // The layout root is captured once here because onShowVideoView replaces the content view,
        // and onCompletion needs this view to put it back.
        mMainContent = findViewById(R.id.modal_webview_content);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first closes a showing video, then steps back in history, and only with neither
        // falls through to the default; the first two paths return false.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mVideoViewDisplayed)
            {
                onCompletion(null);
            }
            else if (mWeb.canGoBack())
            {
                mWeb.goBack();
            }
            else
                handled = super.onKeyDown(keyCode, event);
        }
        else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        sLogger.d("onOptionsItemSelected: %s", item.getItemId());
        // Starts true so each of the five known items counts as handled; only unknown ids take the
        // result of the superclass.
        boolean isHandled = true;
        switch (item.getItemId())
        {
        case R.id.go_back:
            onGoBackClicked();
            break;
        case R.id.go_forward:
            onGoForwardClicked();
            break;
        case R.id.refresh_webview:
            onRefreshClicked();
            break;
        case R.id.done_for_now:
            onExitClicked();
            break;
        case R.id.open_in_browser:
            onOpenInBrowserClicked();
            break;
        default:
            isHandled = super.onOptionsItemSelected(item);
            break;
        }
        return isHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        sLogger.d("onCreateOptionsMenu() is called");
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.modal_web_menu, menu);
        mOptionMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Re-evaluated each time the menu opens, so back and forward are greyed out exactly when
        // the WebView has no history in that direction.
        mOptionMenu.findItem(R.id.go_back).setEnabled(mWeb.canGoBack());
        mOptionMenu.findItem(R.id.go_forward).setEnabled(mWeb.canGoForward());
        return true;
    }

    protected void requestFeatures()
    {
        boolean results = requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!results)
        {
            sLogger.e("Failed to requestWindowFeaure: Window.FEATURE_NO_TITLE");
        }

        // Without the extra, the default SCREEN_ORIENTATION_UNSPECIFIED leaves orientation to the
        // system.
        setRequestedOrientation(getIntent().getIntExtra("request_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView(WebView web, String url)
    {
        web.setWebViewClient(new ModalWebClient(web));
        web.setWebChromeClient(new ModalWebChromeClient(this, mEventBus));
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        // Scripts run, but window.open without a user gesture is not allowed to create windows.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        web.loadUrl(url);
    }

    void onExitClicked()
    {
        finish();
    }

    private void onOpenInBrowserClicked()
    {
        // Sends the currently shown URL, not the original Intent data, to whatever app handles
        // ACTION_VIEW, then closes; finish also posts the closed event.
        Intent openBrowser = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(mWeb.getUrl()));
        startActivity(openBrowser);
        finish();
    }

    private void onRefreshClicked()
    {
        mWeb.reload();
    }

    private void onGoForwardClicked()
    {
        mWeb.goForward();
    }

    private void onGoBackClicked()
    {
        mWeb.goBack();
    }

    /**
     * Replaces the view that back, menu and completion handling act on; it does not install the
     * clients or load a URL.
     */
    public void setWebView(WebView pWebView)
    {
        mWeb = pWebView;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        mVideoViewDisplayed = false;
        // Puts the main layout back; this runs on video completion, on back while a video shows,
        // and after onError returns false.
        setContentView(mMainContent);
        // Tells the WebView its custom view has gone; mCallback is set only by onShowVideoView.
        if (mCallback != null) {
            mCallback.onCustomViewHidden();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        sLogger.e("onError()");
        return false;
    }

    @Override
    public void onShowVideoView(View view, WebChromeClient.CustomViewCallback callback)
    {
        sLogger.i("onShowCustomView()");
        // Only a FrameLayout whose focused child is a VideoView is accepted; any other FrameLayout
        // is ignored without a log, and in neither case is the callback stored.
        if (view instanceof FrameLayout)
        {
            FrameLayout frame = (FrameLayout) view;
            if (frame.getFocusedChild() instanceof VideoView)
            {
                VideoView video = (VideoView) frame.getFocusedChild();
                // The activity itself listens; because onError returns false, MediaPlayer follows
                // an error with a completion call, which restores the page.
                video.setOnCompletionListener(this);
                video.setOnErrorListener(this);
                mCallback = callback;
                mVideoViewDisplayed = true;
                setContentView(view);
            }
        }
        else
        {
            sLogger.e("Something is wrong?");
        }
    }

	@Override
	public View getVideoLoadingProgressView() {
        if (mVideoProgressView == null) 
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
        }
        return mVideoProgressView;	
	}
	
	@Override
	public Bitmap getDefaultVideoPoster() {
		 // Decoded from resources once and cached for later requests.
		 if (mDefaultVideoPoster == null)
		 {
			 mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.default_video_poster);
		 }
		return mDefaultVideoPoster;
	}
	
	@Override
	public void finish()
	{
		// Overridden so that every finish call, from the done item or from open in browser, posts
		// the closed event after the activity is marked finishing.
		super.finish();
		fireModalWebBrowserClosedEvent();
	}
	
	private void fireModalWebBrowserClosedEvent()
	{
		mEventBus.post(new ModalWebBrowserClosedEvent());
	}

	public boolean getVideoViewDisplayed() 
	{
		return mVideoViewDisplayed;
	}
}
