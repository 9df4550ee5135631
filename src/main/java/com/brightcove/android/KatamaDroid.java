/*
 * Hosts the app's web views and full-screen HTML5 video. onCreate sets the layout, registers on
 * the event bus, creates the database helper and, when an injected manifest exists, builds the
 * view stack and plugin manager and opens the home view. Lifecycle calls are forwarded to the
 * plugin manager and view stack once they exist. Unless workshop mode is on, an app-status fetch
 * is scheduled after creation and after each restart, and a deactivated response replaces this
 * activity with a deactivation screen. While video is shown, mVideoViewDisplayed is true and the
 * web-supplied custom view replaces mMainContainer until onCompletion or onError puts it back.
 */
package com.brightcove.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.brightcove.android.plugins.AdPolicy;
import com.brightcove.android.plugins.DatabaseHelper;
import com.brightcove.android.plugins.SharedPreferenceHelper;
import com.brightcove.android.util.AndroidUtil;
import com.brightcove.android.util.AssetUtil;
import com.brightcove.android.util.Logger;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;

import javax.annotation.Nullable;

/**
 * Main activity.
 * 
 */
public class KatamaDroid extends BaseActivity implements HTML5VideoEnabledActivity,
        ManifestFactory.ManifestLoadingCallback, FetchAppStatusCallback {

    /**
     * When set, onKeyDown hands the Back key to this listener instead of reporting it unhandled.
     * It is not called while a video is displayed, because Back then closes the video.
     */
    public interface GoBackButtonListener {

        /**
         * Notified when the phone hardware back button is pressed.
         */
        void onGoBackButtonPressed();

    }

    private static final Logger sLogger = new Logger(KatamaDroid.class);

    /**
     * Time to display the splash screen.
     */
    private static final int SPLASH_SCREEN_TIME_MS = 2500; 

 
    /**
     * Stack of views.
     */
    ViewStack mViewStack;

    /**
     * Javascript bridge.
     */
    JSBridge mJSBridge;

    /**
     * Manages plugins included.
     */
    PluginManager mPluginManager;

    /**
     * Callback when startActivityForResult() is called from plugin.
     */
    protected Plugin mActivityResultCallback;

    /**
     * Injected and may be null; initApplication then only shows a toast, leaving mViewStack and
     * mPluginManager unset, which is why the lifecycle methods check them for null.
     */
    @Inject
    @Nullable
    private AppManifest mManifest;
 
    @Inject
    private AppConfig mAppConfig;

    /**
     * To cache various data like images.
     */
    @Inject
    private CacheManager mCacheManager;

    @Inject
    private EventBus mEventBus;

    /**
     * Shared by the splash timeout and the status-fetch posts; onDestroy removes the posts whose
     * token is this activity.
     */
    @Inject
    private Handler mHandler;

    /**
     * If a differnt listener is set here to listen to the go back button click event
     */
    private GoBackButtonListener mGoBackButtonListener = null;

    /**
     * Container right after setContentView is called. This is normally the first container.
     */
    private ViewGroup mMainContainer;

    /**
     * Progress view for video.
     */
    private View mVideoProgressView;

    /**
     * Default Poster for video.
     */
    private Bitmap mDefaultVideoPoster;

    /**
     * The VideoView used to display video player
     */
    VideoView mVideoView;

    /**
     * Able to call up the callback when video playback is finished.
     */
    private WebChromeClient.CustomViewCallback mCallback;

    /**
     * Indicator for the video view visibility state.
     */
    private boolean mVideoViewDisplayed = false;

    /**
     * Created lazily by getVideoMediaController and reused for each VideoView; onResume shows it
     * again while a video is displayed.
     */
    MediaController mMediaController;

    /**
     * Loading screen view displayed in the beginning.
     */
    private FrameLayout mLoadingScreen;

    /**
     * Menu.
     */
    private Menu mViewMenu;
    
	 /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        sLogger.i("onCreate()");
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContent calls setContentView, otherwise the
        // platform rejects the request.
        requestFeatures();

        setContent();

        // Both views come from the layout set by setContent, so these lookups must follow it;
        // mMainContainer is what resetToMainContent restores after video.
        mLoadingScreen = findViewById(R.id.loading_screen);
        
        mMainContainer = findViewById(R.id.main_container);

        initApplication();

        if (!mAppConfig.getBooleanProperty("workshopMode")) {
            // The first status check runs 10000 ms after creation; onRestart repeats it with no
            // delay.
            startFetchAppStatusTask(10000);
        }

        // Prepare to hide loading screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingScreen();
            }
        }, SPLASH_SCREEN_TIME_MS);
        sLogger.i("LoadingScreenActivity created.");
    }

    /**
     * Runs once, SPLASH_SCREEN_TIME_MS (2500 ms) after onCreate, from the runnable posted on
     * mHandler.
     */
    protected void hideLoadingScreen() {
        mLoadingScreen.setVisibility(View.GONE);
    }

    /**
     * Protected so subclasses can change the window setup; it runs before setContent in onCreate.
     */
    protected void requestFeatures() {
        // Turn off title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Display orientation.
        AndroidUtil.requestPortraitModeForPhone(this);
    }

	/**
	 * onCreate looks up the loading_screen and main_container ids in the view set here right after
	 * this call returns.
	 */
	protected void setContent() {
		setContentView(R.layout.main);
	}

	public Handler getHandler() {
		return mHandler;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        sLogger.i("onStart()");
        super.onStart();
        // The plugin manager exists only after a manifest was loaded, hence the null check in each
        // lifecycle method.
        if (mPluginManager != null) {
            mPluginManager.onStart();
        }
    }

    @Override
    public void onRestart() {
        sLogger.i("onRestart()");
        super.onRestart();
        if (mPluginManager != null) {
            mPluginManager.onRestart();
        }

        if (!mAppConfig.getBooleanProperty("workshopMode")) {
            startFetchAppStatusTask(0);
        }
    }

    @Override
    public void onResume() {
        sLogger.i("onResume()");
        super.onResume();
        if (mPluginManager != null) {
            mPluginManager.onResume();
        }
        // Handles WebView
        if (mViewStack != null) {
            mViewStack.onResume();
        }

        // Brings the playback controls back when returning to a video that was on screen before
        // the pause.
        if (mVideoViewDisplayed && mVideoView != null && mMediaController != null) {
            mMediaController.show();
        }
    }

    @Override
    public void onPause() {
        sLogger.i("onPause()");
        super.onPause();
        if (mPluginManager != null) {
            mPluginManager.onPause();
        }
        if (mViewStack != null) {
            mViewStack.onPause();
        }

        // A displayed custom view without a VideoView cannot be paused, so it is closed through
        // onCompletion instead.
        if (mVideoViewDisplayed) {
            if (mVideoView != null) {
                mVideoView.pause();
            } else {
                // call back
                onCompletion(null);
            }
        }
    }

    @Override
    public void onStop() {
        sLogger.i("onStop()");
        super.onStop();
        if (mPluginManager != null) {
            mPluginManager.onStop();
        }
        // Stopping always leaves full-screen video, restoring the main content and telling
        // WebChromeClient the custom view is hidden.
        if (mVideoViewDisplayed) {
            onCompletion(null);
        }
    }

	 @Override
    public void onDestroy() {
        sLogger.i("onDestroy()");
        super.onDestroy();
        // Removes the posts tokened with this activity, which are the ones startFetchAppStatusTask
        // creates.
        mHandler.removeCallbacksAndMessages(this);
        if (mPluginManager != null) {
            mPluginManager.onDestroy();
        }
        if (mViewStack != null) {
            // Destroys the web views and clears the field, so later null checks skip the stack.
            mViewStack.destroy();
            mViewStack = null;
        }
    }
    
    @Override
    protected void onNewIntent(Intent pIntent) {
        sLogger.i("onNewIntent(): %s", pIntent);
        if (mPluginManager != null) {
            mPluginManager.onNewIntent(pIntent);
        }
    }

    /**
     * A new method to establish the callback for actual activity result inside a plugin
     * 
     * @param command The plugin calls this method
     * @param intent the intent
     * @param requestCode the request code
     */
    public void startActivityForResult(Plugin command, Intent intent, int requestCode) {
        sLogger.d("startActivityForResult() is called: %s", String.valueOf(requestCode));
        // Only one plugin is remembered; a later call replaces it, and the next result goes to the
        // most recent caller.
        mActivityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        sLogger.d("onActivityResult() is called: %s", String.valueOf(requestCode));

        // The callback is not cleared after delivery, so any later activity result also reaches
        // the last plugin that registered.
        Plugin callback = mActivityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public PluginManager getPluginManager() {
        return mPluginManager;
    }

    public void setPluginManager(PluginManager pPluginManager) {
        this.mPluginManager = pPluginManager;
    }

    /**
     * @return The number of views in the stack
     */
    public int getViewStackSize() {
        return mViewStack.size();
    }

    public ViewStack getViewStack() {
        return mViewStack;
    }

    public void setWebViewStack(ViewStack pWebViewStack) {
        this.mViewStack = pWebViewStack;
    }

    public AppManifest getManifest() {
        return mManifest;
    }

    public void setManifest(AppManifest pManifest) {
        this.mManifest = pManifest;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while a video is shown closes it and consumes the key; without video, a set
        // listener consumes it; with neither, false reports the key unhandled. Other keys go to
        // the superclass.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sLogger.d("Back button pressed");
            ret = true;
            if (mVideoViewDisplayed) {
                onCompletion(null);
            } else {
                if (mGoBackButtonListener != null) {
                    mGoBackButtonListener.onGoBackButtonPressed();
                } else {
                    ret = false;
                }
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public Menu getViewMenu() {
        return mViewMenu;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = false;
        // Returning false suppresses the options menu while a video is displayed.
        if (mVideoViewDisplayed) {
            sLogger.i("No option menu while video is playing. mVideoViewDisplayed = %s", mVideoViewDisplayed);
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = false;
        sLogger.d("onCreateOptionsMenu() is called");
        // Stored before the checks, so getViewMenu returns this menu even when no items get added.
        mViewMenu = menu;
        if (getManifest() == null) {
            sLogger.i("No option menu because there is no manifest");
        } else if (!getManifest().isNativeNavigationEnabled()) {
            sLogger.i("No option menu because th native navigation is disabled: %s", getManifest().isNativeNavigationEnabled());
        } else if (getManifest().getNumberOfViews() > 1) {
            for (int i = 0; i < mManifest.getNumberOfViews(); i++) {
                final MenuItem mi = menu.add(Menu.NONE, i, i, mManifest.getViewTitle(i));
                // Copied into finals for the anonymous listener, which uses the stack present when
                // the menu was created.
                final ViewStack viewStack = mViewStack;
                final int index = i;
                mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Switch to new view.
                        viewStack.goForwardTo(index);
                        return true;
                    }
                });
                // Update menu item icons.
                String icon = mManifest.getViewIconUri(i);
                Drawable d = AssetUtil.getDrawable(this, icon, icon);
                // An item gets an icon only when the asset lookup returns a drawable.
                if (d != null) {
                    mi.setIcon(d);
                }
            }
            ret = true;
        } else {
            sLogger.i("No option menu because there is only one view: %s", getManifest().getNumberOfViews());
        }
        return ret;
    }

    /**
     * @return Javascript bridge.
     */
    public JSBridge getJSBridge() {
        // Created on first request and reused afterwards.
        if (mJSBridge == null) {
            mJSBridge = new JSBridge();
        }
        return mJSBridge;
    }

    /**
     * Hides status bar.
     */
    public void hideStatusBar() {
        sLogger.d("hideStatusBar()");
        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared first;
        // showStatusBar does the reverse.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shows status bar.
     */
    public void showStatusBar() {
        sLogger.d("showStatusBar()");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Sets the ad policy of the view at the given index.
     * 
     * @param viewIndex The view index.
     * @param adPolicy The AdPolicy object.
     */
    public void setAdPolicyToView(int viewIndex, AdPolicy adPolicy) {

        // Needs the view stack, which exists only after a manifest has been loaded.
        mViewStack.getChildView(viewIndex).setAdPolicy(adPolicy);

    }

    public void refreshCurrentView() {
        // Clear the web cache, then reload the current view.
        mViewStack.clearCache();
        mViewStack.refreshCurrentWebView();
    }

    public void setAppConfig(AppConfig appConfig) {
        this.mAppConfig = appConfig;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    public CacheManager getCacheManager() {
        return mCacheManager;
    }

    private void initApplication() {
        sLogger.d("initAppManifest() is called");

        // initialize and prepare to load the Manifest file.
        registerEventListener();
        initDatabase();

        // With an injected manifest, setup runs exactly as a successful manifest load; otherwise
        // only a toast appears and no views or plugins are created.
        if (mManifest != null) {
            onManifestLoadingSuccessed(mManifest);
        } else {
            Toast.makeText(getApplicationContext(), "Something wrong, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void registerEventListener() {
        mEventBus.register(this);
    }
    
    @Subscribe
    public void handleModalWebBrowserClosedEvent(ModalWebBrowserClosedEvent webViewClosedEvent) {
        // Passes the modal browser's closing on to the current web view as the
        // "modalwebbrowserclosed" event.
        getViewStack().dispatchEventToCurrentView("modalwebbrowserclosed");
    }
    
    private void initDatabase() {
        sLogger.i("initialize()");
        // The helper is built for what its constructor does; the instance is not kept.
        new DatabaseHelper(this);
    }

    private void startFetchAppStatusTask(int timeDelay) {
        
        // The task is built now but executed only after the delay. An AsyncTask instance can be
        // executed only once, so every fetch creates a new one. The post carries this activity as
        // its token, so that onDestroy() can drop it from the shared handler.
        final FetchAppStatusAsyncTask t = new FetchAppStatusAsyncTask(this, this, getAppConfig(),
                getCacheManager());
        // The target time is on the uptime clock, e.g. a delay of 10000 runs the task 10 s of
        // uptime from now.
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                t.execute();
            }
        }, this, SystemClock.uptimeMillis() + timeDelay);
    }

    private void initViewStack() {
        // Created only once; a repeated manifest load keeps the existing stack.
        if (mViewStack == null) {
            sLogger.i("Initializing ViewStack");
            mViewStack = new ViewStack(this, mAppConfig);
        }
    }

    private void initPluginManager() {
        if (mPluginManager == null) {
            sLogger.i("Initializing PluginManager");
            // init runs right after construction; the plugins' onCreate comes later, in
            // onManifestLoadingSuccessed after the home view opens.
            mPluginManager = new PluginManager(this, new PluginLoader());
            mPluginManager.init();
        }
    }

    public void setGoBackButtonListener(GoBackButtonListener pGoBackButtonListener) {
        this.mGoBackButtonListener = pGoBackButtonListener;
    }

    public GoBackButtonListener getGoBackButtonListener() {
        return mGoBackButtonListener;
    }

    public void setMainContainer(ViewGroup view) {
        mMainContainer = view;
    }
    
    public ViewGroup getMainContainer() {
        return mMainContainer;
    }

    public void resetToMainContent() {
        // Swaps whatever content is shown, normally the video custom view, back to the saved main
        // container.
        setContentView(mMainContainer);
    }

    @Override
    public void onShowVideoView(View view, WebChromeClient.CustomViewCallback callback) {
        sLogger.i("onShowCustomView(), view: %s", view.getClass());

        // Only FrameLayout custom views are taken; any other view is logged and neither the
        // callback nor the displayed flag is set.
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            // Without a focused VideoView the frame is still shown full screen, but no completion
            // or error listener is attached to it.
            if (frame.getFocusedChild() instanceof VideoView) {
                
                mVideoView = (VideoView) frame.getFocusedChild();
                sLogger.d("VideoView found: %s", mVideoView);
                // This activity becomes the completion and error listener, so the end or failure
                // of playback restores the main content.
                mVideoView.setOnCompletionListener(this);
                mVideoView.setOnErrorListener(this);

                mVideoView.setMediaController(getVideoMediaController());
            } else {
                sLogger.d("VideoView not found.");
            }

            mCallback = callback;
            // Lifecycle, Back and menu code read this flag to know a video is on screen.
            mVideoViewDisplayed = true;
            setContentView(view);
        } else {
            sLogger.e("Something is wrong?");

        }

    }

    MediaController getVideoMediaController() {
        if (mMediaController == null) {
            mMediaController = new MediaController(this);
        }
        return mMediaController;
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (mVideoProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated once without a parent and returned on every later call.
            mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
        }
        return mVideoProgressView;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {

        if (mDefaultVideoPoster == null) {
            // Decoded once and cached for later calls.
            mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.default_video_poster);
        }
        return mDefaultVideoPoster;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Also called with null from lifecycle and Back handling, and when the WebView hides the
        // custom view itself. It tells WebChromeClient that the custom view is hidden, so the
        // page leaves fullscreen.
        mVideoViewDisplayed = false;
        resetToMainContent();
        if (mCallback != null) {
            mCallback.onCustomViewHidden();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mVideoViewDisplayed = false;
        resetToMainContent();
        if (mCallback != null) {
            mCallback.onCustomViewHidden();
        }
        // Returns false, which reports the error to the media framework as not handled.
        return false;
    }

    public boolean getVideoPlayerDisplayed() {
        return mVideoViewDisplayed;
    }

    public int getCurrentViewIndex() {
        // Returns -1 when no view stack exists.
        return mViewStack != null ? mViewStack.getCurrentViewIndex() : -1;
    }

    public String getManifestName() {
        // Gives an empty string instead of null when there is no manifest or it has no name.
        return mManifest != null && mManifest.getName() != null ? mManifest.getName() : "";
    }

    public String getCurrentViewName() {
        // Without a view stack the index passed here is -1.
        return mManifest != null ? mManifest.getViewTitle(getCurrentViewIndex()) : "";
    }

    public boolean externalStorageWritable() {
        // Only the MEDIA_MOUNTED state counts; a read-only mount is reported as not writable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public SharedPreferenceHelper getSharedPreferenceHelper() {
        // Created on first request and reused afterwards.
        if (mSharedPreferenceHelper == null) {
            mSharedPreferenceHelper = new SharedPreferenceHelper(this);
        }
        return mSharedPreferenceHelper;
    }
    SharedPreferenceHelper mSharedPreferenceHelper;

    @Override
    public void onManifestLoadingSuccessed(AppManifest manifest) {
        // Order matters: the view stack and plugin manager must exist before the home view opens,
        // and the plugins' onCreate runs only after it.
        mManifest = manifest;
        initViewStack();
        initPluginManager();
        // Go to the home view.
        mViewStack.goForwardToHomeView();
        if (mPluginManager != null) {
            mPluginManager.onCreate();
        }
    }

    @Override
    public void onManifestLoadingFailed(int errorCode, String url) {
        // Only reports the failure; no view stack or plugin manager is built here.
        Toast.makeText(getApplicationContext(), "Error loading manifest from: " + url, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the deactivation screen and finishes this activity.
     * 
     * @param pLockMessage The deactivation screen message from servers side.
     */
    public void deactivateApplication(String pLockMessage) {
        // The server's message is passed as an extra to the deactivation screen, and finish()
        // removes this activity so Back cannot return to it.
        Intent intent = new Intent().setClass(this, AppDeactivatedScreenActivity.class).putExtra(
                "com.brightcove.android.katama.deactivation_html", pLockMessage);
        this.startActivity(intent);
        this.finish();
    }
    
    public void clearWebCache() {
        if (mViewStack != null) {
            mViewStack.clearCache();
        }
    }

    @Override
    public void onAppStatus(FetchAppStatusResponse response) {
        // A null response or an active app leaves everything as it is.
        if (response != null && response.isAppDeactivated()) {
            deactivateApplication(response.getDeactivationHTML());
        }
    }
}
