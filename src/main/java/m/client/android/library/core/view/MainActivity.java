/*
 * Hosts the pages of a hybrid app in one activity. It builds a layout with optional header and
 * footer bars around a ViewFlipper of MPWebView pages, loads the target page named in mParams, and
 * turns lifecycle, key, back, network and activity-result events into JavaScript calls on the
 * current web view. Results from camera, gallery, crop, voice and picker screens become JSON.
 * Files are moved between external and internal storage and put through the media scanner, and the
 * callback named in mParams receives the result. When CommonLibHandler reports m_bIsOldVersion,
 * events also reach an extension class found by reflection; otherwise key events reach the page
 * through onKey. State shared across these callbacks lives in fields such as currentMPWebView,
 * msc, isActInBackground and isRestore, and in the MainViewModel, which keeps the last URL when
 * the activity is recreated.
 */
package m.client.android.library.core.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import m.client.android.library.core.R;
import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.managers.HttpAppUpdatingManager;
import m.client.android.library.core.managers.PluginManager;
import m.client.android.library.core.managers.WNInterfaceManager;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.FileIoUtil;
import m.client.android.library.core.utils.FileUtil;
import m.client.android.library.core.utils.IOUtils;
import m.client.android.library.core.utils.LoadingProgressDialog;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.utils.PathUtils;
import m.client.android.library.core.utils.PermissionUtil;
import m.client.android.library.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AbstractActivity {
    String CLASS_TAG = "MainActivity";
    /**
     * Shared singleton. Its flags willMoveOtherActivity, g_nPageLoadStatus and
     * g_bIsDiaplayStackInfo steer the lifecycle methods below, and backupParameter re-reads the
     * instance before using it.
     */
    private CommonLibHandler commHandle = CommonLibHandler.getInstance();
    /**
     * Created only by showDiaplayStackInfo, so it stays null unless the stack overlay is enabled;
     * displayStackInfo checks for null before writing to it.
     */
    private TextView stackInfoText;

    static final String MCORE_ID_WEB_VIEW = "mcore_webview";
    static final String MCORE_ID_MAIN_LAYOUT = "mainLayout";

    /**
     * Script that mScanReceiver runs once a scan started by mediaScanner(String) finishes; it is
     * reset to empty after running, so it fires once.
     */
    private String scanDoneScript = "";
    /**
     * Path that mScanReceiver looks up in MediaStore when no scanDoneScript is pending.
     */
    private String takeMediaPath = "";

    /**
     * True until mediaScanner_init registers mScanReceiver. False therefore means the receiver is
     * registered, and onDestroy unregisters it only in that state.
     */
    private boolean mScanning_set = true;
    /**
     * Set by mediaScanner(String) and cleared by mScanReceiver after it acts. While it is false,
     * FINISHED broadcasts only dismiss the dialog and run no script.
     */
    private boolean mScanning = false;

    /**
     * Read in onCreate to decide whether to apply the light no-title theme, so it must be set
     * before that call runs.
     */
    protected boolean mTransparentMode = false;

    /**
     * Host fragments for which the SSL exception flag is raised; null means there are none.
     */
    protected String[] mHostExceptforSsl= null;

    /**
     * Splits a comma list such as "a.com, b.com" into ["a.com", " b.com"]; the spaces are trimmed
     * later in checkExceptForSsl. A null or empty argument leaves the previous list in place.
     * onCreate reads the list once and fixes the outcome into mIsExceptforSsl, so this must run
     * before that point to have any effect.
     */
    protected void allowsAnyHTTPSCertificateForHost(String exceptForHost) {
        if( !TextUtils.isEmpty(exceptForHost))
        {
            mHostExceptforSsl = exceptForHost.split(",");
        }
    }

    private boolean checkExceptForSsl(String targetUrl) {
        String[] hosts = this.mHostExceptforSsl;
        if (hosts == null) {
            return false;
        }
        for (String host : hosts) {
            if (!TextUtils.isEmpty(host) && targetUrl.contains(host.trim())) {
                return true;
            }
        }
        return false;
    }

    static final String MCORE_LAYOUT_MAIN = "mcore_main_layout";

    private MPWebView currentMPWebView;

    /**
     * Outlives recreation of the activity. It holds the current URL, set by onPageFinished and
     * onRestoreInstanceState, and the flipper index, which recoverWebView uses to pick a page.
     */
    private MainViewModel viewModel;

    /**
     * Padding of the content view before any insets, captured once in setInset. Inset padding is
     * always added to these values, not to the current padding, so repeated inset passes do not
     * pile up.
     */
    private int origPaddingBottom;
    private int origPaddingLeft;
    private int origPaddingRight;
    private int origPaddingTop;

    /**
     * Computed once in onCreate from TARGET_URL and passed to every WNInterfaceManager that
     * setWebView creates.
     */
    private boolean mIsExceptforSsl = false;
    private LoadingProgressDialog loadingProgressDialog = null;

    /**
     * When the stack overlay is on, this frame holds mainLayout underneath the overlay column and
     * becomes the content view.
     */
    private FrameLayout stackLayout = null;

    private RelativeLayout mainLayout = null;

    private ViewFlipper subViewFlipper = null;

    /**
     * When set, onCreate records page load status 1 and does not add the new web view to the
     * flipper itself.
     */
    private ImageView fakeImgView = null;

    private LinearLayout bottomLayout = null;
    private LinearLayout headerLayout = null;

    /**
     * Makes sure the page gets "onPause" once per trip to the background, and gets "onResume" in
     * onRestart only after the flag was set.
     */
    private boolean isActInBackground = false;
    
    /**
     * The full user agent after g_strAddUserAgent is appended, stored by setWebView.
     */
    private String userAgentString = "";

    /**
     * Kept as a string; getActivityType parses it with Integer.parseInt, so a non-numeric
     * ACTION_TYPE throws NumberFormatException there.
     */
    public String actionType = "0";

    public String animationType = "DEFAULT";

    public String getAnimationType() { return animationType; }

    public int getActivityType() { return Integer.parseInt(actionType); }

    /**
     * Extension class and its instance, created on first use by invokeDynamicClassMethod and
     * reused for later hooks.
     */
    private Class<?> klass = null;
    private Object extWNInterface = null;

    private LinearLayout stackInfoLayout;

    /**
     * Wall-clock milliseconds at construction or at the last resetElapsedTime call, not a
     * duration.
     */
    private long m_lElapsedTime = System.currentTimeMillis();

    /**
     * The one MediaScannerConnection in use. Each new scan disconnects the previous one first, and
     * MediaScanManager scans and disconnects through this field, so the field must point at the
     * connection before connect() is called.
     */
    private MediaScannerConnection msc = null;
    private Handler mEventHandler = null;

    /**
     * Output file of the last crop launched with selfDir false; the 61467 result hands it to
     * CropMediaScanner.
     */
    private String mCropedPath = null;

    /**
     * Set when onActivityResult queues onRestorePage, so the next onNewIntent returns early and
     * clears it. onPause and onActivityResult also reset it.
     */
    private boolean isRestore = false;
    /**
     * When true, long presses on the page are consumed by the listener installed in onPageStarted.
     */
    public boolean copyandpaste = false;

    public boolean from_Base_IntentData = false;

    /**
     * Replaces the page web view. The old page is told onDestroyPage while it is still alive. It
     * is then destroyed, which also empties the flipper, and a new view is built with setWebView
     * and processingStart and attached. processingStart starts loading TARGET_URL, and the loadUrl
     * calls below replace that load. The URL chosen is the explicit argument (and the last visited
     * page is reset to 0), otherwise the ViewModel's current URL, otherwise the new page only gets
     * onInitPage. Exceptions are logged and not rethrown.
     */
    public void recoverWebView(String url) {
        try {
            if (getCurrentWebView() != null) {
                // The typeof guard keeps pages without an onDestroyPage function from raising a
                // script error.
                getCurrentWebView().loadUrl("javascript:if(typeof onDestroyPage === 'function'){ onDestroyPage(); }");
            }

            destroyCurrentWebView();

            MPWebView webView = setWebView();
            processingStart(webView);

            if (subViewFlipper != null) {
                subViewFlipper.addView(webView);
            }

            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
                viewModel.setLastVisitedPage(0);
            } else if (!TextUtils.isEmpty(viewModel.getCurrentUrl().getValue())) {
                webView.loadUrl(viewModel.getCurrentUrl().getValue());
            } else {
                PLog.e("recoverWebView", "");
                webView.loadUrl("javascript: onInitPage();");
            }
        } catch (Exception e) {
            PLog.e("recoverWebView", e.toString());
        }
    }

    /**
     * Builds the screen in a fixed order: ViewModel, theme, SSL flag, window feature, layout, web
     * view, page load, stack overlay, insets, then the extension hook, entry animation and back
     * handling. The ViewModel comes first because onRestoreInstanceState runs after onCreate and
     * writes to it. The SSL flag is computed before setWebView, which passes it on to the
     * WNInterfaceManager. Any exception while building the layout is only logged, so the extension
     * hook, animation and back handling still run.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);

        // The progress shown here is hidden again by hideLoadingProgress in onStop and onRestart.
        CommonLibUtil.showLoadingProgress(this);

        // A user theme, or transparent mode, keeps whatever theme the manifest gives this
        // activity.
        if (!CommonLibHandler.getInstance().getIsUserTheme() && !mTransparentMode) {
            setTheme(android.R.style.Theme_Light_NoTitleBar);
        }

        PLog.v(CLASS_TAG, "-- onCreate() [" + mParams.getParam("TARGET_URL") + "]");

        PLog.v(CLASS_TAG, "-- onCreate() intent getData[" + this.getIntent().getDataString() + "]");

        mIsExceptforSsl = checkExceptForSsl((String) mParams.getParam("TARGET_URL"));

        // The platform requires window features to be requested before any content is set, so this
        // call must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Cleared so that this activity's own onPause and onUserLeaveHint send their scripts to
        // the page.
        commHandle.willMoveOtherActivity = false;

        currentMPWebView = null;

        if (mParams.getParam("ACTION_TYPE") != null) {
            actionType = (String) mParams.getParam("ACTION_TYPE");
        }

        try {
            CommonLibUtil.setOrientation(this, (String)mParams.getParam("ORIENT_TYPE"));

            // A value greater than zero means the app ships a layout named mcore_main_layout,
            // which is then used as is; otherwise the layout is built in code.
            int nResLayoutID = Utils.getDynamicID(this,"layout", MCORE_LAYOUT_MAIN);

            if (nResLayoutID > 0) {
                setContentView(nResLayoutID);

                int nResLayoutMainID = Utils.getDynamicID(this,"id", MCORE_ID_MAIN_LAYOUT);
                mainLayout = findViewById(nResLayoutMainID);

            } else {
                mainLayout = new RelativeLayout(this);
                mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Needs mainLayout from either branch above; it adds the flipper and, for a layout
            // built in code, the header and footer bars.
            setupMainLayout();

            MPWebView webView = setWebView();

            processingStart(webView);

            // With a layout resource, setWebView looks for the web view inside that layout, so
            // only a layout built in code needs the view added to the flipper here.
            if (null == fakeImgView) {
                commHandle.g_nPageLoadStatus = 0;

                if (nResLayoutID <= 0 && subViewFlipper != null) {
                    subViewFlipper.addView(webView);
                }
            } else {
                commHandle.g_nPageLoadStatus = 1;
            }

            // The overlay path calls setContentView on a frame that wraps mainLayout. Otherwise
            // only a layout built in code still needs setContentView, since a resource layout was
            // already set above.
            if (commHandle.g_bIsDiaplayStackInfo) {
                showDiaplayStackInfo();
            } else {
                if (nResLayoutID <= 0) {
                    this.setContentView(mainLayout);
                }
            }

            // Runs after the content view exists, because it reads and pads the view with id
            // android.R.id.content.
            setInset();
        } catch (Exception e) {
            PLog.printTrace(e);
        }
        invokeDynamicClassMethod("onExtendCreate", null);

        if (mParams.getParam("ANI_TYPE") != null) {
            animationType = (String) mParams.getParam("ANI_TYPE");
        }

        // Uses ANI_TYPE when given; otherwise animationType keeps its default, "DEFAULT".
        CommonLibUtil.activityAnimation(animationType, this);

        setupBackNavigation();
    }


    /**
     * Runs from onCreate and again from onConfigurationChanged, so the header and footer heights
     * are worked out again for each orientation. The flipper is created only once, but its layout
     * params are rebuilt on every call. The BELOW and ABOVE rules refer to the generated ids of
     * the bars, so a bar that setupHeaderFooter removed simply drops its rule, and the flipper
     * then fills that edge.
     */
    private void setupMainLayout() {
        int nResLayoutID = Utils.getDynamicID(this, "layout", MCORE_LAYOUT_MAIN);

        if (nResLayoutID <= 0) {
            setupHeaderFooter();
        }

        if (subViewFlipper == null) {
            subViewFlipper = new ViewFlipper(this);
            mainLayout.addView(subViewFlipper);
        }

        RelativeLayout.LayoutParams flipperParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        if (headerLayout != null) {
            flipperParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        }
        if (bottomLayout != null) {
            flipperParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        }

        subViewFlipper.setLayoutParams(flipperParams);
        mainLayout.requestLayout();
    }

    /**
     * Bar heights come from commHandle for the current display metrics. A height above zero
     * creates the bar once, with a generated id, and resizes it on later calls. A height of zero
     * or less removes the bar and sets the field to null. For example, a header height of 0 after
     * rotation removes the header, and setupMainLayout then lets the flipper reach the top edge.
     */
    private void setupHeaderFooter()
    {
        int headerPx;
        int bottomPx;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        headerPx = commHandle.calculateHeaderPx(displayMetrics);

        if (headerPx > 0) {
            if (headerLayout == null) {
                headerLayout = new LinearLayout(this);
                headerLayout.setId(View.generateViewId());
                mainLayout.addView(headerLayout);
            }
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerPx);
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            headerLayout.setLayoutParams(p);
            headerLayout.requestLayout();
        } else if (headerLayout != null) {
            mainLayout.removeView(headerLayout);
            headerLayout = null;
        }

        bottomPx = commHandle.calculateBottomPx(displayMetrics);
        if (bottomPx > 0) {
            if (bottomLayout == null) {
                bottomLayout = new LinearLayout(this);
                bottomLayout.setId(View.generateViewId());
                mainLayout.addView(bottomLayout);
            }
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomPx);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLayout.setLayoutParams(p);
            bottomLayout.requestLayout();
        } else if (bottomLayout != null) {
            mainLayout.removeView(bottomLayout);
            bottomLayout = null;
        }
    }

    /**
     * On API 35 and later the window is drawn edge to edge and the content view is padded from the
     * insets. Earlier versions only paint mainLayout with the theme's colorBackground.
     */
    private void setInset() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View decorView = getWindow().getDecorView();
            View content = decorView.findViewById(android.R.id.content);

            // With this set to false the window no longer pads for the system bars, so the
            // listener below has to provide that padding.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            String sInsetEnabled = CommonLibUtil.getConfigInfomation("SET_INSET", this);

            // SET_INSET "false" keeps the content edge-to-edge without system bar padding
            final boolean enableInset = !"false".equals(sInsetEnabled);

            // SET_INSET read as anything other than "false", including null, turns insets on.
            if (enableInset) {
                applyStatusBarColorForEdgeToEdge();
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }

            // The padding is captured only while all four stored values are still zero. A content
            // view whose real padding is zero on every side is read again on each call, and gives
            // the same zeros.
            if (origPaddingLeft == 0 && origPaddingTop == 0 && origPaddingRight == 0 && origPaddingBottom == 0) {
                origPaddingLeft = content.getPaddingLeft();
                origPaddingTop = content.getPaddingTop();
                origPaddingRight = content.getPaddingRight();
                origPaddingBottom = content.getPaddingBottom();
            }

            // With insets on, adds the system-bar left, top and right insets and the
            // navigation-bar bottom inset to the original padding; the keyboard (IME) inset is
            // left out here. With original padding 0, a status bar of 63 px and a navigation bar
            // of 126 px, the padding becomes (0, 63, 0, 126). The insets are returned unconsumed,
            // so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
                Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                int left = origPaddingLeft;
                int top = origPaddingTop;
                int right = origPaddingRight;
                int bottom = origPaddingBottom;

                if (enableInset)
                {
                    left += systemBars.left;
                    top += systemBars.top;
                    right += systemBars.right;
                    bottom += nav.bottom;
                }

                v.setPadding(left, top, right, bottom);

                PLog.e("Padding Debug", "L:" + left + ", T:" + top + ", R:" + right + ", B:" + bottom +
                    " (IME:" + ime.bottom + ", Nav:" + nav.bottom + ", SysBars:" + systemBars.bottom + ")");

                return insets;
            });

            // DISPATCH_MODE_STOP keeps the animation from being passed to child views. onProgress
            // returns the insets unchanged, so the bottom padding changes only in onEnd, not frame
            // by frame.
            WindowInsetsAnimationCompat.Callback callback = new WindowInsetsAnimationCompat.Callback
                (WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
                @Override
                public WindowInsetsCompat onProgress(
                    WindowInsetsCompat insets,
                    List<WindowInsetsAnimationCompat> runningAnimations
                ) {
                    return insets;
                }

                @Override
                public void onEnd(WindowInsetsAnimationCompat animation) {
                    // Clears any translation left on the content view before the final padding is
                    // applied.
                    content.setTranslationY(0);

                    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(content);
                    if (insets == null) {
                        return;
                    }

                    Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
                    Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                    int finalPadding = 0;
                    int inInset = 0;
                    int bottomPadding = origPaddingBottom;

                    // Clamped so that a negative interpolated fraction cannot produce negative
                    // padding.
                    float fraction = Math.max(0, animation.getInterpolatedFraction());

                    // With insets on, the bottom uses the larger of the keyboard and
                    // navigation-bar insets; with insets off, the keyboard inset alone. With
                    // original padding 0, keyboard 800, navigation bar 126 and fraction 1, the
                    // bottom padding becomes 800. When the keyboard closes it becomes 126, or 0
                    // with insets off.
                    if (enableInset) {
                        bottomPadding += Math.max(ime.bottom, nav.bottom);
                    } else {
                        bottomPadding += ime.bottom;
                    }

                    inInset = (int) (bottomPadding * fraction);
                    finalPadding = origPaddingBottom + inInset;

                    content.setPadding(
                        origPaddingLeft + (enableInset?systemBars.left:0),
                        origPaddingTop + (enableInset?systemBars.top:0),
                        origPaddingRight + (enableInset?systemBars.right:0),
                        finalPadding);

                    Log.d("InsetsAnimProgress", "L:" + content.getPaddingLeft() + ", T:" + content.getPaddingTop() + ", R:" + content.getPaddingRight() + ", B:" + content.getPaddingBottom() +
                        " (IME:" + ime.bottom + ", Nav:" + nav.bottom + ", Fraction: " + fraction + ")");
                }
            };
            ViewCompat.setWindowInsetsAnimationCallback(content,callback);
        } else {
            // resolveAttribute with resolveRefs set to true follows references, so typedValue.data
            // holds the colour value itself.
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = this.getTheme();
            theme.resolveAttribute(android.R.attr.colorBackground, typedValue, true);
            int colorBG = typedValue.data;
            mainLayout.setBackgroundColor(colorBG);
        }
    }

    /**
     * Paints the status bar black. Passing false to setAppearanceLightStatusBars keeps the status
     * bar icons light, so they stay visible on the black bar.
     */
    private void applyStatusBarColorForEdgeToEdge() {
        Window window = getWindow();

        window.setStatusBarColor(getColor(android.R.color.black));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());

            boolean lightIcons = false;

            windowInsetsController.setAppearanceLightStatusBars(lightIcons);
        }
    }


    /**
     * Reuses the web view from the layout resource when both the layout and the id mcore_webview
     * exist. Otherwise it creates a full-size MPWebView, which this method does not attach;
     * callers add it to the flipper. The view becomes current before it is configured. Its name is
     * TARGET_URL and its parameters come from PARAMETERS. The user agent is the view's own string
     * with g_strAddUserAgent appended, and it is also stored in userAgentString.
     */
    protected MPWebView setWebView() {
        MPWebView webView = null;
        int nResLayoutID = Utils.getDynamicID(this,"layout", MCORE_LAYOUT_MAIN);
        int nIDWebView = Utils.getDynamicID(this,"id", MCORE_ID_WEB_VIEW);

        if (nIDWebView > 0) {
            if (nResLayoutID > 0) {
                webView = this.mainLayout.findViewById(nIDWebView);
            }
        }

        if (webView == null) {
            webView = new MPWebView(this);
            webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        setCurrentMPWebView(webView);

        webView.setName((String) mParams.getParam("TARGET_URL"));

        webView.initParameters((String) mParams.getParam("PARAMETERS"));

        WNInterfaceManager wnInterfaceManager = new WNInterfaceManager("Native", this, webView, false, mIsExceptforSsl);
        webView.setWNInterfaceManager(wnInterfaceManager);

        WebSettings settings = webView.getSettings();

        settings.setUserAgentString(settings.getUserAgentString() + CommonLibHandler.getInstance().g_strAddUserAgent);

        this.setUserAgentString(settings.getUserAgentString());

        return webView;
    }

    /**
     * The global "hardware" setting turns on window acceleration and a hardware layer for the
     * view. Otherwise a single activity can opt in with a marker inside its PARAMETERS string,
     * such as "a=1&__HARDWARE_ACCELERATE_FOR_ACTIVITY__=Y", which sets the window flag and the
     * view's HwAccelerate flag.
     */
    private void setHardwareAccelerate(MPWebView webView) {
        if (CommonLibHandler.getInstance().getHardWareAccelerated().equals("hardware")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            if (mParams.getParam("PARAMETERS") != null) {
                String parameters = (String) mParams.getParam("PARAMETERS");
                if (parameters.isEmpty() == false) {
                    if (parameters.contains("__HARDWARE_ACCELERATE_FOR_ACTIVITY__=Y") == true) {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                        webView.setHwAccelerateFlag(true);
                    }
                }
            }
        }
    }

    /**
     * Stacks mainLayout under a full-size vertical column whose gravity pins the button and text
     * to the bottom. The text is scrollable and capped at half of nLCD_H. The button only hides
     * the column; onResume and displayStackInfo make it visible again. setContentView replaces any
     * content set earlier, and displayStackInfo then fills in the text.
     */
    private void showDiaplayStackInfo() {
        stackLayout  = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        stackLayout .setLayoutParams(params);

        stackLayout .addView(mainLayout);

        stackInfoLayout = new LinearLayout(this);
        FrameLayout.LayoutParams stackInfoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        stackInfoLayout.setLayoutParams(stackInfoParams);
        stackInfoLayout.setOrientation(LinearLayout.VERTICAL);
        stackInfoLayout.setGravity(Gravity.BOTTOM);
        stackInfoLayout.setBackgroundColor(android.R.color.transparent);

        stackInfoText = new TextView(this);
        FrameLayout.LayoutParams stackInfoTextParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        stackInfoText.setLayoutParams(stackInfoTextParams);
        stackInfoText.setMovementMethod(new ScrollingMovementMethod());
        stackInfoText.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.text_primary_light));
        stackInfoText.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.tv_background_light));
        stackInfoText.setMaxHeight(nLCD_H / 2);
        TextView okButton = new TextView(this);
        FrameLayout.LayoutParams okButtonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 70);
        okButton.setLayoutParams(okButtonParams);
        okButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.text_button_light));
        okButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.dim_background_light));
        okButton.setText("확인");
        okButton.setGravity(Gravity.CENTER);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stackInfoLayout.setVisibility(View.INVISIBLE);
            }
        });

        stackInfoLayout.addView(okButton);
        stackInfoLayout.addView(stackInfoText);

        stackLayout .addView(stackInfoLayout);

        setContentView(stackLayout );

        displayStackInfo();
    }

    public void setUserAgentString(String string) {
        userAgentString = string;
    }

    public String getUserAgentString() {
        return userAgentString;
    }

    /**
     * The handler receives a message with what 0 from onUserInteraction on every touch or key.
     */
    public void setEventHandler(Handler h) {
        mEventHandler = h;
    }

    public LinearLayout getBottomLayout() {
        return bottomLayout;
    }

    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    /**
     * Chooses what to load into the given view. A null TARGET_URL falls back to the top activity's
     * screenName when that activity is a MainActivity. A non-HTTP target, or REMOVE_QUERY "true",
     * loads TARGET_URL without parameters. An HTTP(S) target with PARAMETERS gets them appended as
     * a query string.
     */
    private void processingStart(MPWebView webView) {
        PLog.i(CLASS_TAG, "-- Orientation type[" + mParams.getParam("ORIENT_TYPE") + "]");
        PLog.i(CLASS_TAG, "-- Will Load Page[" + mParams.getParam("TARGET_URL") + "], Parameter[" + mParams.getParamString() + "]");
        String removeQuery = "";
        if (mParams.getParam("REMOVE_QUERY") != null) {
            PLog.i(CLASS_TAG, "REMOVE_QUERY[" + mParams.getParam("REMOVE_QUERY") + "]");
            removeQuery = (String) mParams.getParam("REMOVE_QUERY");
        }

        setHardwareAccelerate(webView);

        String targetUri = (String) mParams.getParam("TARGET_URL");
        if( targetUri == null ) {
            Activity activity = ActivityHistoryManager.getInstance().getTopActivity();
            if( activity instanceof MainActivity) {
                targetUri = ((MainActivity)activity).screenName;
            }
        }

        if (!targetUri.startsWith("http://") &&
            !targetUri.startsWith("https://") ||
            (removeQuery.equals("true"))
        ) {
            Logger.i("-- Will Load Remove Page [" + mParams.getParam("TARGET_URL"));

            // The file path gets targetUri, which differs from TARGET_URL only when the screenName
            // fallback above was used.
            webView.setFilePath(targetUri);
            webView.getWNInterfaceManager().loadWebpage((String) mParams.getParam("TARGET_URL"));
        } else {
            try {
                String queryString = (String) mParams.getParam("PARAMETERS");
                Logger.i("-- Will Load Remove Page [" + mParams.getParam("TARGET_URL") + "?" + queryString);

                if (!TextUtils.isEmpty(queryString)) {
                    webView.setFilePath(targetUri);
                    webView.getWNInterfaceManager().loadWebpage(mParams.getParam("TARGET_URL") + "?" + queryString);
                } else {
                    webView.setFilePath(targetUri);
                    webView.getWNInterfaceManager().loadWebpage((String) mParams.getParam("TARGET_URL"));
                }

            } catch (Exception e) {
                PLog.printTrace(e);
            }
        }
    }

    /**
     * Clears isRestore so that an onNewIntent arriving after the return is handled. The page's
     * onPause script is sent only when this activity is not handing over to another one of its own
     * (willMoveOtherActivity) and has not already reported the trip to the background, for example
     * through onUserLeaveHint.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isRestore = false;

        PLog.i(CLASS_TAG, "-- onPause() [" + mParams.getParam("TARGET_URL") + "]");

        CookieSyncManager.getInstance().stopSync();

        if (commHandle.willMoveOtherActivity == false) {
            if (!isActInBackground) {

                isActInBackground = true;

                runOnUiThread(() -> getCurrentWebView().loadUrl("javascript:onPause();"));
            }
        }

        invokeDynamicClassMethod("onExtendPause", null);
    }

    /**
     * Marks the activity as in the background even when onPause sent nothing, so the next
     * onRestart sends onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();

        isActInBackground = true;
        PLog.i(CLASS_TAG, "-- onStop() [" + mParams.getParam("TARGET_URL") + "]");

        invokeDynamicClassMethod("onExtendStop", null);

        CommonLibUtil.hideLoadingProgress(this);
    }

    /**
     * Clears willMoveOtherActivity so the next pause is reported to the page again. It also shows
     * the stack overlay again if enabled and removes the loading dialog held by
     * ActivityHistoryManager.
     */
    @Override
    protected void onResume() {
        super.onResume();

        commHandle.willMoveOtherActivity = false;

        PLog.i(CLASS_TAG, "-- onResume() [" + mParams.getParam("TARGET_URL") + "]");


        CookieSyncManager.getInstance().startSync();

        if (commHandle.g_bIsDiaplayStackInfo && stackInfoLayout != null) {
            stackInfoLayout.setVisibility(View.VISIBLE);
        }

        ActivityHistoryManager.getInstance().removeLoadingDialog();


        invokeDynamicClassMethod("onExtendResume", null);
    }

    /**
     * CookieSyncManager.getInstance fails unless createInstance has run, so this must happen
     * before onResume calls startSync. The orientation is applied again because the activity may
     * come back from a different one.
     */
    @Override
    protected void onStart() {
        super.onStart();

        PLog.i(CLASS_TAG, "-- onStart() [" + mParams.getParam("TARGET_URL") + "]");

        CookieSyncManager.createInstance(this);

        CommonLibUtil.setOrientation(this, (String)mParams.getParam("ORIENT_TYPE"));

        invokeDynamicClassMethod("onExtendStart", null);
    }


    /**
     * Coming back from the background, the page gets onResume. When the onOpen flag is set, it
     * also gets onOpen with the JSON kept under m_parseIntentUri, and the flag is cleared so
     * onOpen fires once. Nothing is sent when willMoveOtherActivity is set, or when the activity
     * never recorded a trip to the background.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        PLog.i(CLASS_TAG, "-- onRestart() [" + mParams.getParam("TARGET_URL") + "]");

        PLog.i(CLASS_TAG, "-- onRestart() intent STR1[" + this.getIntent().getStringExtra("STR1") + "]");
        PLog.i(CLASS_TAG, "-- onRestart() intent STR2[" + this.getIntent().getStringExtra("STR2") + "]");
        PLog.i(CLASS_TAG, "-- onRestart() intent getData[" + this.getIntent().getDataString() + "]");
        
        String m_parseIntentUri = CommonLibUtil.getVariable("m_parseIntentUri");
        if(m_parseIntentUri.isEmpty()) m_parseIntentUri = "{}";
        // Backslashes are escaped first, then single quotes, so the JSON survives inside the
        // single-quoted JS string below. Reversing the order would double the backslashes added
        // for the quotes. For example {"a":"it's"} becomes {"a":"it\'s"}.
        String safeUri = m_parseIntentUri.replace("\\", "\\\\").replace("'", "\\'");
        
        if (commHandle.willMoveOtherActivity == false) {
            if (isActInBackground) {
                isActInBackground = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       if (CommonLibHandler.getInstance().getonOpenFlag()) {
                        
                            // The try block makes a missing or throwing handler log to the console
                            // instead of stopping the script. An empty variable becomes "{}", so
                            // onOpen receives an empty object.
                            String script = "javascript:(function(){" +
                                            "  try {" +
                                            "    if (typeof onResume === 'function') {" +
                                            "      onResume();" +
                                            "    }" +
                                            "    var data = JSON.parse('" + safeUri + "');" +
                                            "    if (typeof onOpen === 'function') {" +
                                            "      onOpen(data);" +
                                            "    }" +
                                            "  } catch(e) {" +
                                            "    console.error('[JS_INJECTION] ', e);" +
                                            "  }" +
                                            "})();";
                            Log.e("MainActivity::", script);
                            CommonLibHandler.getInstance().setonOpenFlag(false);
                            getCurrentWebView().loadUrl(script);
                       } else {
                            getCurrentWebView().loadUrl("javascript:onResume();");
                       }
                    }
                });

            }
        }

        invokeDynamicClassMethod("onExtendRestart", null);

        CommonLibUtil.hideLoadingProgress(this);
    }

    /**
     * When isRestore is set, the intent is dropped once and the flag cleared, because
     * onActivityResult has already queued onRestorePage. Otherwise, when the extension hook
     * returns true and commHandle has no application context, that context is set, mParams is
     * replaced by the PARAMS extra of the new intent, and the page is loaded again. In every
     * non-dropped case a UI-thread task merges back parameters and calls onRestorePage.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        PLog.i(CLASS_TAG, "-- onNewIntent() [" + mParams.getParam("TARGET_URL") + "]");

        if (isRestore) {
            Logger.i("== ");
            isRestore = false;

            return;
        }
        if (invokeDynamicClassMethod("onExtendNewIntent", intent)) {
            if (commHandle.getApplicationContext() == null) {
                commHandle.setApplicationContext(this.getApplicationContext());

                mParams = (Parameters) intent.getSerializableExtra("PARAMS");

                PLog.i(CLASS_TAG, "-- onNewIntent Load URL[" + mParams.getParam("TARGET_URL") + "]");

                processingStart(getCurrentWebView());
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backupParameter();
                Logger.i("onRestore()");
                getWebView().evaluateJavascript("javascript: onRestorePage();", null);
            }
        });
    }

    /**
     * Sends the same one-time onPause as onPause does; the isActInBackground check means whichever
     * runs first sends it.
     */
    @Override
    protected void onUserLeaveHint() {
        PLog.i(CLASS_TAG, "-- onUserLeaveHint[" + mParams.getParam("TARGET_URL") + "]");

        if (commHandle.willMoveOtherActivity == false) {
            if (!isActInBackground) {
                isActInBackground = true;

                runOnUiThread(() -> getCurrentWebView().loadUrl("javascript:onPause();"));
            }
        }

        invokeDynamicClassMethod("onExtendUserLeaveHint", null);
    }

    /**
     * Posts a task that tells each MPWebView in the flipper onDestroyPage and then destroys the
     * current view. mScanReceiver is unregistered only if mediaScanner_init registered it, since
     * unregistering a receiver that was never registered throws. The extension hook and cache
     * clearing run before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        PLog.i(CLASS_TAG, "-- onDestroy() [" + mParams.getParam("TARGET_URL") + "]");

        CookieSyncManager.getInstance().stopSync();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentWebView() != null && getCurrentWebView().getSettings() != null ) {

                    if (subViewFlipper != null && subViewFlipper.getChildCount() <= 0) {
                        PLog.i(CLASS_TAG, "-- javascript:onDestroyPage(); [" + getWebView().getName() + "]");
                        getWebView().loadUrl("javascript:if(typeof onDestroyPage === 'function'){ onDestroyPage(); }");
                    } else {
                        for (int i = 0; i < subViewFlipper.getChildCount(); i++) {
                            View view = subViewFlipper.getChildAt(i);

                            if (view instanceof MPWebView) {
                                MPWebView webView = (MPWebView) view;

                                PLog.i(CLASS_TAG, "-- javascript:onDestroyPage(); [" + (webView).getName() + "]");
                                webView.loadUrl("javascript:if(typeof onDestroyPage === 'function'){ onDestroyPage(); }");
                            }
                        }
                    }
                }

                destroyCurrentWebView();
            }
        });

        if (mScanning_set == false) {
            if (mScanningProgressDialog != null) {
                mScanningProgressDialog.dismiss();
                mScanningProgressDialog.cancel();
            }
            unregisterReceiver(mScanReceiver);
        }
        
        invokeDynamicClassMethod("onExtendDestroy", null);
        Utils.clearCache(getApplicationContext());

        super.onDestroy();
    }

    /**
     * Stops loading and detaches the view before destroying it. The finally block sets the field
     * to null even when destroy throws. Emptying the flipper afterwards also drops every other
     * page it held.
     */
    private void destroyCurrentWebView() {
        if (currentMPWebView == null) {
            return;
        }

        try {
            currentMPWebView.stopLoading();
            ViewGroup parent = (ViewGroup) currentMPWebView.getParent();
            if (parent != null) {
                parent.removeView(currentMPWebView);
            }

            this.currentMPWebView.clearHistory();
            this.currentMPWebView.destroy();
        } catch (Exception e) {
            PLog.printTrace(e);
        } finally {
            this.currentMPWebView = null;
        }

        if (this.subViewFlipper != null) {
            this.subViewFlipper.removeAllViews();
        }
    }

    /**
     * Removes MediaStore rows whose DATA column matches the file. It tries the canonical path
     * first, which resolves links and "..". If no row was deleted and the absolute path differs,
     * it tries that path too. MediaScanManager calls it after moving a scanned movie into internal
     * storage.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
            }
        }
    }

    /**
     * Only request code 999 is handled. All results are passed to
     * PermissionUtil.verifyPermissions, which picks between the listener's granted and denied
     * callbacks. The result is ignored when no listener is set, and other request codes are
     * ignored too.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PLog.d(CLASS_TAG, "AbstractActivity onRequestPermissionsResult");
        switch (requestCode) {
            case 999:
                if (mRequestPermissionsListener != null) {
                    if (PermissionUtil.verifyPermissions(grantResults)) {
                        mRequestPermissionsListener.permissionGranted();
                    } else {
                        mRequestPermissionsListener.permissionDenied();
                    }
                }
                break;
        }

    }

    /**
     * Merges the one-time back parameter into this activity's parameters and into every MPWebView
     * in the flipper, or into the current view when the flipper is empty. The stored back
     * parameter is cleared right after it is read, so it is applied once. With params "a=1" and
     * back parameter "b=2", parameter becomes "a=1%26b=2", where %26 is an encoded "&". Here it
     * only decides whether the separator line is logged.
     */
    private void backupParameter() {
        commHandle = CommonLibHandler.getInstance();

        String param = getParamsHashMap();
        String bParam = commHandle.getBackParameter();

        commHandle.setBackParameter("");

        String parameter = "";

        if (param != null && param.equals("") == false) {
            parameter = param + "%26";
        }

        if (bParam != null && bParam.equals("") == false) {
            parameter = parameter + bParam;

            int childCount = 0;
            MPWebView webView = null;
            View view = null;
            ViewFlipper flipper = null;

            addParamsHashMap(bParam);
            flipper = getSubViewFlipper();
            childCount = flipper.getChildCount();

            if( flipper == null
                ||
                childCount <= 0
            )
            {
                if (this.getWebView() != null) {
                    this.getWebView().putParameters(bParam);
                }
            } else {
                for (int i = 0; i < childCount; ++i) {
                    view = flipper.getChildAt(i);

                    if (view instanceof MPWebView) {
                        webView = (MPWebView) view;
                        webView.putParameters(bParam);
                    }
                }
            }
        }
        try {
            if (parameter != null && parameter.equals("") == false) {
                PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
            }
            PLog.i(CLASS_TAG, "// Activity Restore Parameter[" + ((bParam.trim().equals("") == true) ? "" : bParam) + "]");
            PLog.i(CLASS_TAG, "////////////////////////////////////////////////////////////////////////////////");
        } catch (Exception e) {
            PLog.printTrace(e);
        }
    }

    /**
     * Forwards the result to the JS bridge first, removes the loading dialog and merges back
     * parameters. It then queues onRestorePage, sets isRestore and dispatches on the request code.
     * With RESULT_OK each code turns its data into JSON for the callback named in mParams; other
     * result codes send CANCEL to the voice, photo and movie callbacks. Every result then goes to
     * PluginManager, and in old-version mode to the extension's onExtendActivityResult.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        isRestore = false;
        try
        {
            // Exceptions are ignored so that a missing bridge or interface cannot stop the restore
            // steps below.
            getCurrentMPWebView().getWNInterfaceManager().getInterfaceJS().onActivityResult(requestCode, resultCode, intent);
        }catch (Exception e){
        }
        
        ActivityHistoryManager.getInstance().removeLoadingDialog();

        PLog.i(CLASS_TAG, "-- onActivityResult() [" + mParams.getParam("TARGET_URL") + "], requestCode["+requestCode+"], resultCode["+resultCode+"]");

        backupParameter();

        // UI_THREAD stored as "N" runs onRestorePage directly on the current thread; any other
        // value, or none, posts it to the UI thread. In both paths isClearTop suppresses the
        // restore.
        String uiThread = CommonLibUtil.getVariableFromStorage("UI_THREAD", getApplicationContext());
        if (uiThread != null && uiThread.equalsIgnoreCase("N") == true) {
            if (isClearTop == false) {
                Logger.i("onRestorePage()");
                isRestore = true;
                getCurrentWebView().loadUrl("javascript:onRestorePage();");
            } else {
                Logger.i("is ClearTop");
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Boolean.valueOf returns true only for "true", ignoring case, so a missing or
                    // other CACHE_ENABLE value clears the cache.
                    if( Boolean.valueOf(CommonLibUtil.getVariableFromStorage("CACHE_ENABLE", getCurrentWebView().getContext())) == false ) {
                        getCurrentWebView().clearCache(true);
                    }

                    if (isClearTop == false) {
                        isRestore = true;
                        getCurrentWebView().loadUrl("javascript:onRestorePage();");
                    } else {
                        Logger.i((getWebView().getName() + " [ is Clear top ]"));
                    }
                }
            });
        }

        // The callback names read below were stored in mParams when each request was launched; a
        // missing name is written into the script as "null".
        if (resultCode == Activity.RESULT_OK) {
            JSONArray jsonData = null;

            switch (requestCode) {
                // photo picked from the gallery
                case 61444: {

                    // With editing on, the photo is cropped into a sibling "_crop.jpg" file, and
                    // its result arrives later as 61467 instead of a callback here.
                    String isEdit = (String) mParams.getParam("TakePhoto_EDIT");
                    if (!TextUtils.isEmpty(isEdit) && isEdit.equals("Y")) {
                        crop(intent.getData(), 61467, false);
                    } else {
                        jsonData = CommonLibUtil.getJSONdata(MainActivity.this, intent.getData(), "PHOTO");

                        JSONObject param = new JSONObject();
                        try {
                            // The string "[]" has two characters, so an empty result array reports
                            // FAIL; the empty array is still sent as "files".
                            if (jsonData.toString().length() <= 2) {
                                param.put("status", "FAIL");
                            } else {
                                param.put("status", "SUCCESS");
                            }

                            param.put("files", jsonData);

                            PLog.i("photo::", jsonData.toString());
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                        // The script has the form javascript:callback(
                        // {"status":...,"files":[...]}), with the JSON pasted in as an object
                        // literal.
                        StringBuffer sb = new StringBuffer();
                        sb.append("javascript:");
                        sb.append(mParams.getParam("GetPhoto_Callback"));
                        sb.append("( ");
                        sb.append(param.toString());
                        sb.append(")");
                        PLog.d("TAG", sb.toString());

                        final String ImageParams = sb.toString();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                getCurrentWebView().loadUrl(ImageParams);
                            }
                        });
                    }

                    break;
                }

                // movie picked from the gallery
                case 61445: {
                    // Same pattern as the gallery photo branch, but asks for MOVIE data and uses
                    // GetMovie_Callback.
                    jsonData = CommonLibUtil.getJSONdata(MainActivity.this, intent.getData(), "MOVIE");
                    JSONObject param = new JSONObject();
                    try {
                        if (jsonData.toString().length() <= 2) {
                            param.put("status", "FAIL");
                        } else {
                            param.put("status", "SUCCESS");
                        }

                        param.put("files", jsonData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    StringBuffer sb = new StringBuffer();
                    sb.append("javascript:");
                    sb.append(mParams.getParam("GetMovie_Callback"));
                    sb.append("( ");
                    sb.append(param.toString());
                    sb.append(")");
                    PLog.d("TAG", sb.toString());

                    final String movieParams = sb.toString();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getCurrentWebView().loadUrl(movieParams);
                        }
                    });

                    break;
                }

                // images chosen from the thumbnail list
                case 61446: {
                    // The list screen returns a JSON array string. null, "" and "[]" are all
                    // reported as CANCEL with error "canceled".
                    String imageJsonStr = intent.getStringExtra("images");
                    JSONObject param = new JSONObject();
                    try {
                        if( imageJsonStr != null && imageJsonStr.equals("") == false && imageJsonStr.equals("[]") == false )
                        {
                            param.put("status", "SUCCESS");
                            param.put("files", new JSONArray(imageJsonStr));
                        } else {
                            param.put("status", "CANCEL");
                            param.put("error", "canceled");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    StringBuffer sb = new StringBuffer();
                    sb.append("javascript:");
                    sb.append(mParams.getParam("PhotoList_Callback"));
                    sb.append("(");
                    sb.append(param.toString());
                    sb.append(")");
                    final String photoListParams = sb.toString();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getCurrentWebView().loadUrl(photoListParams);
                        }
                    });
                    break;
                }

                // photo taken with the camera
                case 61448: {
                    // IS_MAM "Y" uses the immediate broadcast path (mediaScanner plus
                    // processAfterScanning). Other values use a MediaScannerConnection that waits
                    // for the scan.
                    String isMam = (String) mParams.getParam("IS_MAM");
                    if (!TextUtils.isEmpty(isMam) && isMam.equals("Y")) {
                        final String photoUri = (String) mParams.getParam("TakePhoto_URI");
                        String isEdit = (String) mParams.getParam("TakePhoto_EDIT");
                        // Set to "N" before the crop so that a later result does not find the edit
                        // flag still set.
                        mParams.putParam("TakePhoto_EDIT", "N");

                        if (!TextUtils.isEmpty(isEdit) && isEdit.equals("Y")) {
                            Uri photoContentUri = null;
                            // The parent folder is created because the crop below writes its
                            // output over the original file (selfDir is true).
                            if (photoUri.length() != 0) {
                                new File(photoUri).getParentFile().mkdirs();
                                photoContentUri = FileUtil.getUri(getApplicationContext(), photoUri);
                            }

                            // crop returns false only when no crop activity exists; the uncropped
                            // photo is then scanned and reported straight away.
                            if (!crop(photoContentUri, 61465, true)) {
                                if (msc != null) {
                                    msc.disconnect();
                                    msc = null;
                                }
                                if (msc == null) {
                                    String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                                    boolean isInternal = targetStorage != null && !targetStorage.equals("")
                                            && !targetStorage.equalsIgnoreCase("EXTERNAL");
                                    MediaScanManager manager = new MediaScanManager("PHOTO", photoUri, photoUri, isInternal);
                                    msc = new MediaScannerConnection(this, manager);
                                }
                                msc.connect();
                            }
                            break;
                        }

                        String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                        final boolean isInternal = targetStorage != null && !targetStorage.equals("")
                                && !targetStorage.equalsIgnoreCase("EXTERNAL");
                        final Uri contentUri = FileUtil.getUri(getApplicationContext(), photoUri);
                        PLog.d("MainActivity", "contentUri: " + contentUri.toString());

                        // mediaScanner calls onScanCompleted before returning, so
                        // processAfterScanning runs right here, on this thread.
                        mediaScanner(contentUri, new onMediaScannerLisenter() {
                            @Override
                            public void onScanCompleted() {
                                processAfterScanning("PHOTO", photoUri, photoUri, isInternal, contentUri);
                            }

                            @Override
                            public void onMediaScannerConnected() {
                            }
                        });
                        break;
                    }

                    // restore the camera parameters when they were lost while the camera was open
                    String savedPhotoUri = (String) mParams.getParam("TakePhoto_URI");
                    if (savedPhotoUri == null || savedPhotoUri.isEmpty()) {
                        mParams.putParam("path", CommonLibUtil.getVariable("path"));
                        mParams.putParam("TakePhoto_Callback", CommonLibUtil.getVariable("TakePhoto_Callback"));
                        mParams.putParam("TakePhoto_URI", CommonLibUtil.getVariable("TakePhoto_URI"));
                        mParams.putParam("TakePhoto_Direction", CommonLibUtil.getVariable("TakePhoto_Direction"));
                        mParams.putParam("TakePhoto_EDIT", CommonLibUtil.getVariable("TakePhoto_EDIT"));
                        mParams.putParam("TARGET_STORAGE", CommonLibUtil.getVariable("TARGET_STORAGE"));
                    }

                    String photoPath = (String) mParams.getParam("TakePhoto_URI");
                    String isEdit = (String) mParams.getParam("TakePhoto_EDIT");
                    mParams.putParam("TakePhoto_EDIT", "N");

                    if (!TextUtils.isEmpty(isEdit) && isEdit.equals("Y")) {
                        Uri photoContentUri = null;
                        if (photoPath.length() != 0) {
                            new File(photoPath).getParentFile().mkdirs();
                            photoContentUri = FileUtil.getUri(getApplicationContext(), photoPath);
                        }

                        if (!crop(photoContentUri, 61465, true)) {
                            if (msc != null) {
                                msc.disconnect();
                                msc = null;
                            }
                            if (msc == null) {
                                String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                                boolean isInternal = targetStorage != null && !targetStorage.equals("")
                                        && !targetStorage.equalsIgnoreCase("EXTERNAL");
                                MediaScanManager manager = new MediaScanManager("PHOTO", photoPath, photoPath, isInternal);
                                msc = new MediaScannerConnection(this, manager);
                            }
                            msc.connect();
                        }
                        break;
                    }

                    // msc is assigned before connect() because
                    // MediaScanManager.onMediaScannerConnected scans through the msc field.
                    if (msc != null) {
                        msc.disconnect();
                        msc = null;
                    }
                    if (msc == null) {
                        String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                        boolean isInternal = targetStorage != null && !targetStorage.equals("")
                                && !targetStorage.equalsIgnoreCase("EXTERNAL");
                        MediaScanManager manager = new MediaScanManager("PHOTO", photoPath, photoPath, isInternal);
                        msc = new MediaScannerConnection(this, manager);
                    }
                    msc.connect();
                    break;
                }

                // movie recorded with the camera
                case 61449: {
                    String isMam = (String) mParams.getParam("IS_MAM");
                    if (!TextUtils.isEmpty(isMam) && isMam.equals("Y")) {
                        String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                        final boolean isInternal = targetStorage != null && !targetStorage.equals("")
                                && !targetStorage.equalsIgnoreCase("EXTERNAL");

                        // Starts from the URI's string form with "file:" removed, so
                        // "file:/storage/x.mp4" becomes "/storage/x.mp4". It is then replaced by
                        // the MediaStore real path when that lookup succeeds.
                        String orgPath = String.valueOf(intent.getData());
                        if (intent.getData() != null) {
                            orgPath = orgPath.replace("file:", "");
                        }
                        try {
                            orgPath = CommonLibUtil.getRealPathFromURI(MainActivity.this, intent.getData());
                        } catch (Exception e) {
                            // keep the path taken from the URI
                        }

                        final String mOrgPath = orgPath;
                        PLog.d("MainActivity", "contentUri: " + mOrgPath);
                        // A bare name in TakeMovie_URI renames the video in place with ".mp4"
                        // appended. A value containing a separator is a full target path to copy
                        // to (see processAfterScanning).
                        final String mNewPath = (String) mParams.getParam("TakeMovie_URI");
                        final Uri contentUri = FileUtil.getUri(getApplicationContext(), mOrgPath);
                        PLog.d("MainActivity", "contentUri2: " + contentUri.toString());

                        mediaScanner(contentUri, new onMediaScannerLisenter() {
                            @Override
                            public void onScanCompleted() {
                                processAfterScanning("MOVIE", mOrgPath, mNewPath, isInternal, contentUri);
                            }

                            @Override
                            public void onMediaScannerConnected() {
                            }
                        });
                        break;
                    }

                    // Same steps as the IS_MAM branch, but the callback is sent only when
                    // MediaScanManager's scan completes.
                    if (msc != null) {
                        msc.disconnect();
                        msc = null;
                    }
                    if (msc == null) {
                        String orgPath = String.valueOf(intent.getData());
                        if (intent.getData() != null) {
                            orgPath = orgPath.replace("file:", "");
                        }
                        try {
                            orgPath = CommonLibUtil.getRealPathFromURI(MainActivity.this, intent.getData());
                        } catch (Exception e) {
                            // keep the path taken from the URI
                        }
                        PLog.d("MainActivity", "contentUri: " + orgPath);

                        String newPath = (String) mParams.getParam("TakeMovie_URI");
                        String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                        boolean isInternal = !TextUtils.isEmpty(targetStorage) && !targetStorage.equals("EXTERNAL");
                        MediaScanManager manager = new MediaScanManager("MOVIE", orgPath, newPath, isInternal);
                        msc = new MediaScannerConnection(this, manager);
                    }
                    msc.connect();
                    break;
                }

                // voice recording
                case 61450: {
                    JSONObject param = new JSONObject();
                    File file = null;
                    // For internal storage the external files dir prefix is swapped for the
                    // internal one, e.g. "<external>/voice/a.m4a" becomes
                    // "<internal>/voice/a.m4a". The file is copied and the original removed; an
                    // IOException leaves file null, and no callback is sent.
                    String filePath = intent.getStringExtra("TakeVoice_PATH");

                    String external = CommonLibHandler.getInstance().getExternalFilesDir();
                    String internal = CommonLibHandler.getInstance().getInternalFilesDir();
                    String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                    if(!TextUtils.isEmpty(targetStorage) && !targetStorage.equals("EXTERNAL")) {
                        String newPath = filePath.replace(external, internal);

                        try {
                            FileIoUtil.copyFile(filePath, newPath, "YES");
                            FileIoUtil.removeFile(filePath);

                            file = new File(newPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        file = new File(filePath);
                    }

                    if( file != null )
                    {
                        param = new JSONObject();
                        // A missing file sends no callback at all, not even FAIL.
                        if (file.exists()) {
                            try {
                                String size = String.valueOf(file.length());
                                Date date = new Date(file.lastModified());
                                // A 14-digit local timestamp with year, month, day, hour, minute
                                // and second, used for both created and updated.
                                String dateStr = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
                                String name = file.getName();
                                String fullPath = file.getAbsolutePath();
                                String schemePath = IOUtils.getSchemeFromFullpath(fullPath);
                                String localPath = IOUtils.getRelativePathFromFullpath(fullPath);

                                param.put("status", "SUCCESS");
                                param.put("source", fullPath);
                                param.put("alias", schemePath);
                                param.put("path", localPath);
                                param.put("size", size);
                                param.put("created", dateStr);
                                param.put("updated", dateStr);
                                param.put("name", name);
                            } catch (Exception e) {
                                try {
                                    param.put("status", "FAIL");
                                    param.put("error", e.getLocalizedMessage());
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            final String callbackString = "javascript:" + mParams.getParam("TakeVoice_Callback") + "(" + param + ")";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    getCurrentWebView().loadUrl(callbackString);
                                }
                            });
                        }
                    }
                    break;
                }

                // result of the security keypad
                case 61453: {
                    try {
                        // A new extension instance is created for this one call, and the keypad
                        // result intent is handed to its wnCBSecurityKeyboard method.
                        Class<?> extClass = Class.forName(commHandle.g_strExtWNIClassPackageName);
                        Object extInstance = extClass.getConstructor(AbstractActivity.class, WebView.class).newInstance(this, getCurrentWebView());
                        extClass.getMethod("wnCBSecurityKeyboard", Intent.class).invoke(extInstance, intent);
                    } catch (Exception e) {
                        PLog.printTrace(e);
                    }

                    // Gives focus back to the web view and hides the soft keyboard that the keypad
                    // flow may have left open.
                    getCurrentWebView().setFocusable(true);
                    getCurrentWebView().setFocusableInTouchMode(true);
                    getCurrentWebView().requestFocus(View.FOCUS_DOWN);
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentWebView().getWindowToken(), 0);
                    break;
                }

                // voice file picked
                case 61454: {

                    // The picked voice file is reported as a JSON array; "[]" gives FAIL, with the
                    // same length check as the photo branch.
                    String voiceData = CommonLibUtil.getJSONdata(MainActivity.this, intent.getData(), "VOICE").toString();
                    JSONObject param = new JSONObject();

                    try {
                        if (voiceData.length() <= 2) {
                            param.put("status", "FAIL");
                        } else {
                            param.put("status", "SUCCESS");
                        }

                        param.put("files", new JSONArray(voiceData));
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    StringBuffer sb = new StringBuffer();
                    sb.append("javascript:");
                    sb.append(mParams.getParam("GetVoice_Callback"));
                    sb.append("( ");
                    sb.append(param.toString());
                    sb.append(")");
                    PLog.d("TAG", sb.toString());
                    final String VoiceParams = sb.toString();
                    runOnUiThread(new Runnable() {
                        public void run() {

                            getCurrentWebView().loadUrl(VoiceParams);
                        }
                    });

                    break;
                }

                // camera photo after cropping
                case 61465: {
                    // Runs once the crop launched from 61448 finishes. The photo at TakePhoto_URI
                    // now holds the cropped image, because the crop wrote over it.
                    String isMam = (String) mParams.getParam("IS_MAM");
                    if (!TextUtils.isEmpty(isMam) && isMam.equals("Y")) {
                        final String photoUri = (String) mParams.getParam("TakePhoto_URI");
                        String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                        final boolean isInternal = targetStorage != null && !targetStorage.equals("")
                                && !targetStorage.equalsIgnoreCase("EXTERNAL");
                        final Uri contentUri = FileUtil.getUri(getApplicationContext(), photoUri);
                        PLog.d("MainActivity", "contentUri: " + contentUri.toString());

                        mediaScanner(contentUri, new onMediaScannerLisenter() {
                            @Override
                            public void onScanCompleted() {
                                processAfterScanning("PHOTO", photoUri, photoUri, isInternal, contentUri);
                            }

                            @Override
                            public void onMediaScannerConnected() {
                            }
                        });
                        break;
                    }

                    // The non-MAM path waits for MediaScanManager's scan before the callback is
                    // sent.
                    String photoPath = (String) mParams.getParam("TakePhoto_URI");
                    if (msc != null) {
                        msc.disconnect();
                        msc = null;
                    }
                    if (msc == null) {
                        String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                        boolean isInternal = targetStorage != null && !targetStorage.equals("")
                                && !targetStorage.equalsIgnoreCase("EXTERNAL");
                        MediaScanManager manager = new MediaScanManager("PHOTO", photoPath, photoPath, isInternal);
                        msc = new MediaScannerConnection(this, manager);
                    }
                    msc.connect();
                    break;
                }

                // photo or movie picked
                case 61466: {
                    Logger.i(intent.getData().toString());

                    JSONObject param = new JSONObject();
                    String status = "SUCCESS";

                    jsonData = CommonLibUtil.getJSONdata(MainActivity.this, intent.getData(), "PHOTO");

                    try {
                        // JSONArray.isNull is also true when index 0 does not exist. An empty
                        // PHOTO lookup, as for a video URI, therefore falls through to the MOVIE
                        // lookup. FAIL is reported only when both are empty.
                        if (jsonData == null || jsonData.isNull(0)) {
                            JSONArray movieData = CommonLibUtil.getJSONdata(MainActivity.this, intent.getData(), "MOVIE");
                            if (movieData != null && !movieData.isNull(0)) {
                                Logger.e("" + movieData.length());
                                jsonData = movieData;
                            } else {
                                status = "FAIL";
                            }
                        }

                        param.put("status", status);
                        param.put("files", jsonData);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    StringBuffer sb = new StringBuffer();
                    sb.append("javascript:");
                    sb.append(mParams.getParam("GetMedia_Callback"));
                    sb.append("( ");
                    sb.append(param.toString());
                    sb.append(")");
                    PLog.d("TAG", sb.toString());

                    final String mediaParams = sb.toString();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getCurrentWebView().loadUrl(mediaParams);
                        }
                    });

                    break;
                }

                // gallery photo after cropping
                case 61467: {
                    // CropMediaScanner connects in its constructor. Its onScanCompleted sends the
                    // GetPhoto_Callback result, so nothing more happens here.
                    File cropedFile = new File(mCropedPath);
                    new CropMediaScanner(this, cropedFile);
                    break;
                }

                // result of the crop screen
                case 61468: {
                    JSONObject cropResult = null;
                    String callbackName = "";
                    try {
                        // The crop screen returns its own JSON, including the callback name, so
                        // mParams is not consulted. path, alias and source are written back with
                        // "" defaults only when path is non-empty.
                        cropResult = new JSONObject(intent.getStringExtra("CROP_RESULT_OBJ"));

                        String path = Utils.getJsonObjectToString(cropResult, "path", "");
                        String alias = Utils.getJsonObjectToString(cropResult, "alias", "");
                        String source = Utils.getJsonObjectToString(cropResult, "source", "");
                        callbackName = Utils.getJsonObjectToString(cropResult, "callback", "");

                        if (path.length() > 0) {
                            cropResult.put("path", path);
                            cropResult.put("alias", alias);
                            cropResult.put("source", source);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    StringBuffer sb = new StringBuffer();
                    sb.append("javascript:");
                    sb.append(callbackName);
                    sb.append("( ");
                    sb.append(cropResult.toString());
                    sb.append(")");
                    PLog.d("TAG", sb.toString());

                    final String cropParams = sb.toString();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getCurrentWebView().loadUrl(cropParams);
                        }
                    });
                    break;
                }

                // one or more photos picked
                case 61469: {
                    JSONObject param = new JSONObject();
                    String status = "SUCCESS";
                    String multiStatus = "FAIL";
                    try {
                        // Without ClipData the single picked item is in getData().
                        if (intent.getClipData() == null) {
                            Log.i("TAG", "1. getData / single choice " + intent.getData());
                            param.put("files", CommonLibUtil.getJSONdata(MainActivity.this, intent.getData(), "PHOTO"));
                        } else {
                            ClipData clipData = intent.getClipData();
                            // Returning here leaves onActivityResult entirely, so no callback,
                            // plugin dispatch or extension hook follows.
                            if (clipData.getItemCount() < 1) {
                                return;
                            }

                            if (clipData.getItemCount() == 1) {
                                param.put("files", CommonLibUtil.getJSONdata(MainActivity.this,
                                        intent.getClipData().getItemAt(0).getUri(), "PHOTO"));
                            } else {
                                // Example: the items "[{"a":1}]" and "[{"b":2}]" are joined into
                                // "[{"a":1},{"b":2}]". With 9999 or more items, multiStatus stays
                                // FAIL and "files" is left out.
                                if (clipData.getItemCount() > 1 && clipData.getItemCount() < 9999) {
                                    StringBuilder builder = new StringBuilder("[");
                                    for (int i = 0; i < clipData.getItemCount(); i++) {
                                        String item = String.valueOf(CommonLibUtil.getJSONdata(MainActivity.this,
                                                intent.getClipData().getItemAt(i).getUri(), "PHOTO"));
                                        // strip the brackets so the items can be joined into one array
                                        builder.append(item.substring(1, item.length() - 1) + ",");
                                        multiStatus = "SUCCESS";
                                    }
                                    // Removes the comma left after the last item.
                                    builder.deleteCharAt(builder.length() - 1);
                                    builder.append("]");
                                    param.put("files", new JSONArray(builder.toString()));
                                }
                                status = multiStatus;
                            }
                        }
                        param.put("status", status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    StringBuffer sb = new StringBuffer();
                    sb.append("javascript:");
                    sb.append(mParams.getParam("PhotoList_Callback"));
                    sb.append("(");
                    sb.append(param.toString());
                    sb.append(")");
                    PLog.d("TAG", sb.toString());

                    final String photoListParams = sb.toString();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getCurrentWebView().loadUrl(photoListParams);
                        }
                    });
                    break;
                }

                // result of the media picker
                case 61470: {
                    // Status is always SUCCESS. If jsonValue fails to parse, "files" is simply
                    // left out.
                    String jsonValue = intent.getStringExtra("jsonValue");
                    JSONObject param = new JSONObject();
                    try {
                        param.put("status", "SUCCESS");
                        param.put("files", new JSONArray(jsonValue));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    StringBuffer sb = new StringBuffer();
                    sb.append("javascript:");
                    sb.append(mParams.getParam("MediaPickerOpen_Callback"));
                    sb.append("( ");
                    sb.append(param);
                    sb.append(")");

                    final String ImageParams = sb.toString();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getCurrentWebView().loadUrl(ImageParams);
                        }
                    });
                    break;
                }

                default: {
                    PLog.i(CLASS_TAG, "// Here is default of MainActivity");
                    break;
                }
            }
        } else {
            // The three cancel branches send {"status":"CANCEL","error":"canceled"} to the
            // matching callback.
            switch (requestCode) {
                case 61450: {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject param = new JSONObject();

                            try {
                                param.put("status", "CANCEL");
                                param.put("error", "canceled");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            StringBuffer sb = new StringBuffer();
                            sb.append("javascript:");
                            sb.append(mParams.getParam("TakeVoice_Callback"));
                            sb.append("(");
                            sb.append(param.toString());
                            sb.append(")");

                            PLog.d("ACTY_TAKE_VOICE", "ACTY_TAKE_VOICE:: result cancel..." + sb.toString());
                            getCurrentWebView().loadUrl(sb.toString());
                        }
                    });
                    break;
                }

                case 61448: {

                    // Only an exact "INTERNAL" value maps the path into internal storage before
                    // the folder check. Any failure there is logged, and the cancel callback is
                    // still sent.
                    String photoPath = (String) mParams.getParam("TakePhoto_URI");
                    try {
                        String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                        if(!TextUtils.isEmpty(targetStorage) && targetStorage.equals("INTERNAL")) {
                            photoPath = photoPath.replace(CommonLibHandler.getInstance().
                                    getExternalFilesDir(), CommonLibHandler.getInstance().getInternalFilesDir());
                        }

                        File tempPhotoNailDir = new File(photoPath);
                        File tempDir = tempPhotoNailDir.getParentFile();

                        // remove the folder created for the photo when it stayed empty
                        if (tempDir != null && tempDir.list().length == 0) {
                            tempDir.delete();
                        }
                    } catch (Exception e) {
                        Log.e(CLASS_TAG, "error: " + e.getMessage());
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject param = new JSONObject();

                            try {
                                param.put("status", "CANCEL");
                                param.put("error", "canceled");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            StringBuffer sb = new StringBuffer();
                            sb.append("javascript:");
                            sb.append(mParams.getParam("TakePhoto_Callback"));
                            sb.append("( ");
                            sb.append(param.toString());
                            sb.append(")");

                            getCurrentWebView().loadUrl(sb.toString());
                        }
                    });
                    break;
                }

                case 61449: {

                    // After the folder cleanup, CANCEL is sent to TakeMovie_Callback.
                    String moviePath = (String) mParams.getParam("TakeMovie_URI");
                    try {
                        String targetStorage = (String) mParams.getParam("TARGET_STORAGE");
                        if(!TextUtils.isEmpty(targetStorage) && targetStorage.equals("EXTERNAL")) {
                            moviePath = moviePath.replace(CommonLibHandler.getInstance().
                                    getExternalFilesDir(), CommonLibHandler.getInstance().getInternalFilesDir());
                        }

                        File tempPathFile = new File(moviePath);
                        File tempDir = tempPathFile.getParentFile();

                        // remove the folder created for the movie when it stayed empty
                        if (tempDir != null && tempDir.list().length == 0) {
                            tempDir.delete();
                        }
                    } catch (Exception e) {
                        Log.e(CLASS_TAG, "error: " + e.getMessage());
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {

                            JSONObject param = new JSONObject();
                            try {
                                param.put("status", "CANCEL");
                                param.put("error", "canceled");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            StringBuffer sb = new StringBuffer();
                            sb.append("javascript:");
                            sb.append(mParams.getParam("TakeMovie_Callback"));
                            sb.append("( ");
                            sb.append(param.toString());
                            sb.append(")");

                            getCurrentWebView().loadUrl(sb.toString());
                        }
                    });
                    break;
                }

                default: {
                    // These request codes are only logged; no script is sent.
                    switch (requestCode) {
                        case 61457: {
                            PLog.i("onActivityResult", "SYS_CALL");

                            break;
                        }

                        case 61458: {
                            PLog.i("onActivityResult", "SYS_CALL_MARKET");

                            break;
                        }

                        case 61459: {
                            PLog.i("onActivityResult", "SYS_ANOTHER_APP");

                            break;
                        }

                        case 61460: {
                            PLog.i("onActivityResult", "SYS_CONNECT_MAP");

                            break;
                        }

                        case 61461: {
                            PLog.i("onActivityResult", "SYS_SEND_MAIL");

                            break;
                        }

                        case 61462: {
                            PLog.i("onActivityResult", "SYS_SEND_MSG");

                            break;
                        }

                        case 61463: {
                            PLog.i("onActivityResult", "SYS_URL");

                            break;
                        }

                        default: {
                            break;
                        }
                    }
                    break;
                }
            }
        }

        // Plugins see every result, successful or not, after the built-in handling, along with the
        // current web view field, which may be null.
        PluginManager.getInstance().pluginActivityResult(requestCode, resultCode, intent, this, currentMPWebView);

        // Outside old-version mode, the method ends here.
        if (!CommonLibHandler.getInstance().m_bIsOldVersion) return;

        try {
            Class<?> extClass = Class.forName(commHandle.g_strExtWNIClassPackageName);

            Object extInstance = extClass.getConstructor(new Class[] { AbstractActivity.class, WebView.class }).newInstance(new Object[] { this, getCurrentWebView() });

            // The parameter types are boxed Integer, so the extension method must declare Integer,
            // not int, or getMethod throws and the exception is logged.
            Method method = extClass.getMethod("onExtendActivityResult", new Class[] { Integer.class, Integer.class, Intent.class });

            method.invoke(extInstance, new Object[] { requestCode, resultCode, intent });
        } catch (Exception e) {
            PLog.printTrace(e);
        }
    }

    /**
     * Used by mediaScanner(Uri, ...), which calls only onScanCompleted.
     */
    public static interface onMediaScannerLisenter {
        public void onMediaScannerConnected();

        public void onScanCompleted();

    }

    /**
     * Sends the scan broadcast and calls onScanCompleted right away, without waiting. The caller's
     * follow-up work therefore runs before the system has scanned the file.
     */
    public void mediaScanner(Uri contentUri,final onMediaScannerLisenter listener) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);

        sendBroadcast(mediaScanIntent);
        listener.onScanCompleted();
    }

    /**
     * Builds the TakeMovie or TakePhoto callback result once the immediate scan path reports
     * completion. It covers the same MOVIE and PHOTO steps as MediaScanManager.onScanCompleted,
     * but maps to getInternalFilesDir and has no MediaStore cursor fallback or row deletion. For
     * MOVIE, a missing source file leaves param empty, and {} is sent.
     */
    private void processAfterScanning(String mMediaType, String mOrgPath, String mNewPath, boolean mIsInternal, Uri contentUri) {
        PLog.d(CLASS_TAG, "mMediaType: " + mMediaType + ", mIsInternal " + mIsInternal);
        PLog.d(CLASS_TAG, "mOrgPath: " + mOrgPath + ", contentUri " + contentUri);

        final ProgressDialog mProgressDialog = new ProgressDialog(this);

        File file = null;
        final JSONObject param = new JSONObject();

        if (mMediaType.equals("MOVIE")) {
            File srcVideoFile = new File(mOrgPath);

            if (srcVideoFile.exists()) {
                String newPath = null;
                String newPath2 = null;
                // A bare name keeps the folder. "/a/b/VID_1.3gp" with "clip" gives
                // "/a/b/clip.mp4". A value containing a separator is a copy target instead. With
                // no name, ".3gp" or ".mov" in the path is replaced by ".mp4".
                if (!TextUtils.isEmpty(mNewPath)) {
                    if (mNewPath.indexOf(File.separator) < 0) {
                        String[] split = mOrgPath.split(File.separator);
                        newPath = mOrgPath.substring(0, mOrgPath.indexOf(split[split.length - 1])) + mNewPath + ".mp4";
                    } else {
                        newPath2 = mNewPath;
                    }
                } else {
                    if (mOrgPath.contains(".3gp")) {
                        newPath = mOrgPath.replace(".3gp", ".mp4");
                    } else if (mOrgPath.contains(".mov")) {
                        newPath = mOrgPath.replace(".mov", ".mp4");
                    }
                }

                File videofile = null;
                // If the rename fails, the original file is reported unchanged.
                if (newPath != null) {
                    videofile = new File(newPath);
                    if (srcVideoFile.renameTo(videofile)) {
                        srcVideoFile = videofile;
                    }
                }

                // A full target path means a copy. The dialog is shown around it, and for internal
                // storage both the external files dir prefix and the camera folder prefix are
                // swapped for the internal dir. "/storage/emulated/0/DCIM/Camera/v.mp4" becomes
                // "<internal>/v.mp4".
                if (newPath2 != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.setMessage(CommonLibUtil.getResourceString(MainActivity.this, "mp_please_wait"));
                            mProgressDialog.show();
                        }
                    });

                    try {
                        if (mIsInternal) {
                            mNewPath = mNewPath.replace(CommonLibHandler.getInstance().getExternalFilesDir(), CommonLibHandler.getInstance().getInternalFilesDir());
                            mNewPath = mNewPath.replace("/storage/emulated/0/DCIM/Camera", CommonLibHandler.getInstance().
                                    getInternalFilesDir());

                            PLog.d(CLASS_TAG, "copyPath: " + mNewPath);
                        }

                        // The copy is skipped when source and target are the same path. The
                        // thumbnail is made for the final path either way.
                        if (mOrgPath.equals(mNewPath) == false) {
                            FileIoUtil.copyFile(mOrgPath, mNewPath, "YES");
                            FileIoUtil.removeFile(mOrgPath);
                        }

                        CommonLibUtil.createVideoThumbnail(MainActivity.this, mNewPath);
                        srcVideoFile = new File(mNewPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                            mProgressDialog.cancel();
                        }
                    });
                }

                // path and webpath both carry the path relative to the web root, alias the scheme
                // form, and source the absolute path.
                try {
                    String size = String.valueOf(srcVideoFile.length());
                    Date date = new Date(srcVideoFile.lastModified());
                    String dateStr = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
                    String name = srcVideoFile.getName();
                    String fullPath = srcVideoFile.getAbsolutePath();
                    String localPath = IOUtils.getRelativePathFromFullpath(fullPath);
                    String schemePath = IOUtils.getSchemeFromFullpath(fullPath);

                    param.put("status", "SUCCESS");
                    param.put("source", fullPath);
                    param.put("alias",  schemePath);
                    param.put("webpath",  localPath);
                    param.put("path",  localPath);
                    param.put("size", size);
                    param.put("created", dateStr);
                    param.put("updated", dateStr);
                    param.put("name", name);
                } catch (JSONException e) {
                    try {
                        param.put("status", "FAIL");
                        param.put("error", e.getLocalizedMessage());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (mMediaType.equals("PHOTO")) {
            // For internal storage the file is copied from "<external>/x.jpg" to
            // "<internal>/x.jpg" and the original removed. An IOException leaves file null, which
            // reports "File Not Found."
            if (mIsInternal == true) {
                String internalPath = mOrgPath.replace(CommonLibHandler.getInstance().getExternalFilesDir(),
                        CommonLibHandler.getInstance().getInternalFilesDir());

                Logger.i(CommonLibHandler.getInstance().getExternalFilesDir());
                Logger.i(CommonLibHandler.getInstance().getInternalFilesDir());

                try {
                    if (mOrgPath.equals(internalPath) == false) {
                        FileIoUtil.copyFile(mOrgPath, internalPath, "YES");
                        FileIoUtil.removeFile(mOrgPath);
                    }

                    file = new File(internalPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    file = new File(mOrgPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (file != null) {
                try {
                    String fullPath = file.getAbsolutePath();
                    String localPath = IOUtils.getRelativePathFromFullpath(fullPath);
                    String schemePath = IOUtils.getSchemeFromFullpath(fullPath);

                    param.put("status", "SUCCESS");
                    param.put("source", fullPath);
                    param.put("alias", schemePath);
                    param.put("webpath", localPath);
                    param.put("path", localPath);
                    param.put("path", localPath);
                    param.put("name", file.getName());

                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    long modDate = file.lastModified();
                    // values below this are in seconds, not milliseconds
                    if (modDate < 1000 * 1000 * 1000 * 1000L) {
                        // For example, 1,700,000,000 seconds becomes 1,700,000,000,000
                        // milliseconds before formatting. 1000*1000*1000 still fits in an int
                        // before the long multiply.
                        modDate = modDate * 1000L;
                    }
                    param.put("created", sdfDate.format(modDate));

                    param.put("updated", sdfDate.format(modDate));
                    param.put("size", "" + file.length());
                    param.put("orientation", "");
                } catch (JSONException e) {
                    try {
                        param.put("status", "FAIL");
                        param.put("error", e.getLocalizedMessage());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                try {
                    param.put("status", "FAIL");
                    param.put("error", "File Not Found.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The script has the form javascript:setTimeout(function () {callback( {...})}, 200);, so
        // the callback runs 200 ms after the script is loaded.
        StringBuffer sb = new StringBuffer();
        sb.append("javascript:");
        sb.append("setTimeout(function () {");
        if (mMediaType.equals("MOVIE")) {
            sb.append(mParams.getParam("TakeMovie_Callback"));
            sb.append("( ");
        } else if (mMediaType.equals("PHOTO")) {
            sb.append(mParams.getParam("TakePhoto_Callback"));
            sb.append("( ");
        }
        sb.append(param);
        sb.append(")}, 200);");

        final String resultString = sb.toString();
        runOnUiThread(new Runnable() {
            public void run() {
                getCurrentWebView().loadUrl(resultString);
            }
        });
    }

    /**
     * Returns false only when no activity handles the crop action. Once one exists it returns true
     * even if the launch throws, because that exception is swallowed. With selfDir true the output
     * overwrites the input URI. Otherwise the output goes to a sibling "<name>_crop.jpg", and its
     * path is kept in mCropedPath for the 61467 result.
     */
    public boolean crop(Uri uri, int requestCode, boolean selfDir) {
        List<ResolveInfo> activityList = null;
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        activityList = this.getPackageManager().queryIntentActivities(cropIntent, 0);
        if (activityList != null && activityList.size() > 0) {
            // Permission is granted to the first match straight away; the activity finally chosen
            // receives its own grant below.
            grantUriPermission(activityList.get(0).activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            int size = activityList.size();

            if (size == 0) {
                return false;
            } else {
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("scale", true);
                if (selfDir == false) {
                    String mOrgPath = CommonLibUtil.getRealPathFromURI(MainActivity.this, uri);
                    if (TextUtils.isEmpty(mOrgPath)) {
                        mOrgPath = uri.getPath();
                    }

                    File file = new File(mOrgPath);

                    PLog.d("MainActivity", "crop filePath: " + file.getParentFile().getAbsolutePath());

                    String justName = file.getName();
                    // pos > 0 keeps names that start with a dot whole. "a.b.jpg" gives "a.b", so
                    // the output is "a.b_crop.jpg", and ".hidden" gives ".hidden_crop.jpg".
                    int pos = justName.lastIndexOf(".");
                    if (pos > 0) {
                        justName = justName.substring(0, pos);
                    }
                    PLog.d("MainActivity", "crop justName: " + justName);

                    File created = new File(file.getParentFile().getAbsolutePath(), justName + "_crop.jpg");

                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Uri outUri = FileUtil.getUri(getApplicationContext(), created.getAbsolutePath());
                    cropIntent.putExtra("output", outUri);

                    mCropedPath = created.getAbsolutePath();
                } else {
                    cropIntent.putExtra("output", uri);
                }

                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                Intent showInIntent = null;
                try {
                    showInIntent = new Intent(cropIntent);
                    final Iterator it = activityList.iterator();
                    ResolveInfo targetInfo = activityList.get(0);

                    // prefer a Google crop activity when one is installed
                    while (it.hasNext()) {
                        ResolveInfo info = (ResolveInfo) it.next();

                        if (info.activityInfo.name.contains("google")) {
                            targetInfo = info;
                            break;
                        }
                    }

                    // The chosen package gets read and write access to the source URI, and the
                    // intent is pinned to its component, so no chooser appears.
                    grantUriPermission(targetInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final ComponentName name = new ComponentName(targetInfo.activityInfo.packageName, targetInfo.activityInfo.name);

                    showInIntent.setComponent(name);

                    startActivityForResult(showInIntent, requestCode);
                } catch (Exception e) {
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Variant that builds one crop intent per app returned by Utils.getShareIntent, each set up
     * like crop(). The first intent becomes the chooser's target, the rest go in
     * EXTRA_INITIAL_INTENTS, and the chooser is launched through mStartForResult.
     */
    private void crop_ori(Uri uri, int requestCode, boolean selfDir) {
        List<String> lstPkg = new ArrayList<String>();
        lstPkg.add("com.google.android.apps.photos");

        List<Intent> result = Utils.getShareIntent(getApplicationContext(), "com.android.camera.action.CROP", "image/*", lstPkg);
        List<Intent> newList = new ArrayList<Intent>();

        for (Intent intent : result) {
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("scale", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            if (selfDir == false) {
                String mOrgPath = CommonLibUtil.getRealPathFromURI(MainActivity.this, uri);

                File file = new File(mOrgPath);

                PLog.d("MainActivity", "crop filePath: " + file.getParentFile().getAbsolutePath());

                String justName = file.getName();
                int pos = justName.lastIndexOf(".");
                if (pos > 0) {
                    justName = justName.substring(0, pos);
                }
                PLog.d("MainActivity", "crop justName: " + justName);

                File created = new File(file.getParentFile().getAbsolutePath(), justName + "_crop.jpg");
                intent.putExtra("output", FileUtil.getUri(getApplicationContext(), created.getAbsolutePath()));

                mCropedPath = created.getAbsolutePath();
            } else {
                intent.putExtra("output", uri);
            }

            newList.add(intent);
        }

        Intent chooser = Intent.createChooser(newList.remove(0), "선택");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, newList.toArray(new Parcelable[]{}));

        mStartForResult.launch(chooser);
    }

    public RelativeLayout getMainLayout() {
        return mainLayout;
    }

    public ViewFlipper getSubViewFlipper() {
        return subViewFlipper;
    }

    public ImageView getFakeImageView() {
        return fakeImgView;
    }

    public void setFakeImageView(ImageView fakeImageView) {
        fakeImgView = fakeImageView;
    }

    public MPWebView getCurrentWebView() {
        return getWebView();
    }

    /**
     * Never returns null. Without a current view it returns a new view on the application context
     * that is attached nowhere, so scripts loaded into it reach no visible page. The background is
     * set to transparent (0) on every call.
     */
    public MPWebView getWebView() {
        MPWebView webView = getCurrentMPWebView();

        if (webView == null || ((Object) webView) instanceof ImageView) {
            webView = new MPWebView(getApplicationContext());
        }

        webView.setBackgroundColor(0);

        return webView;
    }

    /**
     * Returns null when there is no current web view, unlike getWebView.
     */
    public WNInterfaceManager getCurrentWNInterfaceManager()
    {
        MPWebView mpWebView = getCurrentMPWebView();

        if (mpWebView != null)
        {
            return mpWebView.getWNInterfaceManager();
        }

        return null;
    }

    /**
     * Dismisses any dialog held so far before storing the new one; passing null just clears it.
     */
    public void setLoadingProgressDialog(LoadingProgressDialog pd) {
        if (loadingProgressDialog != null) {
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
        loadingProgressDialog = pd;
    }

    public LoadingProgressDialog getLoadingProgressDialog() {
        return loadingProgressDialog;
    }

    /**
     * The column order is fixed: 0 DATA, 1 DISPLAY_NAME, 2 DATE_MODIFIED, 3 SIZE, 4 ORIENTATION.
     * The cursor readers in mScanReceiver and MediaScanManager read by these indexes.
     */
    private Cursor getMediaInfo(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.ORIENTATION};

        return getContentResolver().query(contentUri, proj, null, null, null);
    }

    /**
     * Queries the external images table for rows whose DATA matches the path with LIKE, returning
     * the same five columns.
     */
    private Cursor getMediaInfo(String originPath) {
        String[] proj = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.ORIENTATION};
        String[] selectionArgs = {originPath};
        return getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media.DATA + " like ?", selectionArgs, null);
    }



    /**
     * Created by mediaScanner_init and shown by mediaScanner(String); mScanReceiver and onDestroy
     * dismiss it.
     */
    private ProgressDialog mScanningProgressDialog;

    /**
     * Registers the receiver only once, then sets mScanning_set to false so later calls do nothing
     * and onDestroy knows to unregister.
     */
    public void mediaScanner_init() {
        if (mScanning_set) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // System scanner broadcasts carry a file: URI, and a filter without a data scheme
            // would not match intents that have data. The synthetic intent in mediaScanner(String)
            // has no data, but it calls onReceive directly and bypasses this filter.
            filter.addDataScheme("file");

            registerReceiver(mScanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

            mScanningProgressDialog = new ProgressDialog(this);

            mScanning_set = false;
        }
    }

    BroadcastReceiver mMediaScanBroadcast;

    /**
     * On FINISHED it dismisses the dialog. When a scan was requested, it either runs the pending
     * script or reports the MediaStore entry for takeMediaPath, then clears mScanning.
     */
    BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
                if (mScanningProgressDialog != null) {
                    mScanningProgressDialog.dismiss();
                    mScanningProgressDialog.cancel();
                }

                if (mScanning) {
                    if (scanDoneScript.length() > 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                getCurrentWebView().loadUrl(scanDoneScript);
                                scanDoneScript = "";
                            }
                        });
                    } else {
                        // The callback receives two arguments, the status string and the JSON as
                        // quoted text, such as cb( 'SUCCESS', "{\"path\":...}"). Other callbacks
                        // in this activity receive an object.
                        JSONObject param = new JSONObject();
                        String status = "FAIL";

                        Cursor cur = getMediaInfo(takeMediaPath);
                        if (cur.getCount() > 0) {
                            try {
                                cur.moveToFirst();


                                param.put("path", cur.getString(0));
                                param.put("name", cur.getString(1));

                                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                                long modDate = cur.getLong(2);
                                if (modDate < 1000 * 1000 * 1000 * 1000L) {
                                    modDate = modDate * 1000L;
                                }
                                param.put("saveDate", sdfDate.format(modDate));

                                param.put("size", cur.getLong(3));
                                param.put("orientation", cur.getLong(4));

                                status = "SUCCESS";
                            } catch (JSONException e) {
                                PLog.printTrace(e);
                            }
                        }

                        if (cur != null) {
                            cur.close();
                        }

                        StringBuffer sb = new StringBuffer();
                        sb.append("javascript:");
                        sb.append(mParams.getParam("TakePhoto_Callback"));
                        sb.append("( '");
                        sb.append(status);
                        sb.append("', ");
                        sb.append(JSONObject.quote(param.toString()));
                        sb.append(")");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCurrentWebView().loadUrl(sb.toString());
                            }
                        });
                    }

                    mScanning = false;
                }
            }
        }
    };

    /**
     * Needs mediaScanner_init first, since the dialog used here is created there. It scans the
     * root of external storage; on completion it disconnects and calls mScanReceiver directly with
     * a FINISHED intent. The array holder lets the anonymous client refer to its own connection,
     * which is not yet assigned when the client is built.
     */
    public void mediaScanner(String script) {
        mScanning = true;
        scanDoneScript = script;

        mScanningProgressDialog.setMessage(CommonLibUtil.getResourceString(this, "mp_media_scanning"));
        mScanningProgressDialog.setCancelable(false);
        mScanningProgressDialog.show();

        // only the system may send ACTION_MEDIA_MOUNTED: the scanner scans the storage, then the scan ends as its broadcast does
        final MediaScannerConnection[] scan = new MediaScannerConnection[1];
        scan[0] = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                scan[0].scanFile(Environment.getExternalStorageDirectory().getPath(), null);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                scan[0].disconnect();
                mScanReceiver.onReceive(MainActivity.this, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
            }
        });
        scan[0].connect();
    }

    /**
     * Failures in the superclass call only stop the flipper. The current web view is destroyed and
     * dropped either way.
     */
    @Override
    public void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            getSubViewFlipper().stopFlipping();
        }

        if (this.currentMPWebView != null) {
            this.currentMPWebView.destroy();
            this.currentMPWebView = null;
        }
    }

    public MPWebView getCurrentMPWebView() {
        return currentMPWebView;
    }

    public void setCurrentMPWebView(MPWebView currentMPWebView) {
        this.currentMPWebView = currentMPWebView;
    }

    /**
     * Lists activities from the top of the history (highest index) down, numbered from 1, with the
     * HTML web directory removed from each name. For a MainActivity whose flipper holds three or
     * more children, the children from count-1 down to 1 are listed under it, so with three
     * children it adds "->(2)" and "->(1)". Child 0 is never listed.
     */
    public void displayStackInfo() {
        if (commHandle.g_bIsDiaplayStackInfo) {
            if (stackInfoText != null) {
                if( stackInfoLayout != null ) {
                    stackInfoLayout.setVisibility(View.VISIBLE);
                }

                int historyCount = ActivityHistoryManager.getInstance().getActivityHistoryCount();

                StringBuffer displayValue = new StringBuffer();

                for (int i = historyCount - 1; i >= 0; i--) {
                    displayValue.append("[" + (i + 1) + "] " + ActivityHistoryManager.getInstance().getCurrentAcitvityName(i).replaceAll(commHandle.g_strHTMLDirForWeb, ""));
                    displayValue.append("\n");

                    Activity activity = ActivityHistoryManager.getInstance().getCurrentActivityByIndex(i);
                    if (activity != null && activity instanceof MainActivity) {
                        ViewFlipper view = ((MainActivity) activity).getSubViewFlipper();

                        if (view != null && ((view.getChildCount() - 1) <= 1) == false) {
                            for (int j = view.getChildCount() - 1; j > 0; j--) {
                                displayValue.append("   ->(" + j + ") " + ((MPWebView) view.getChildAt(j)).getName().replaceAll(commHandle.g_strHTMLDirForWeb, ""));
                                displayValue.append("\n");
                            }
                        }
                    }
                }

                stackInfoText.setText(displayValue.toString());
                stackInfoText.refreshDrawableState();
            }
        }
    }

    /**
     * Returns key, path, alias, source and action for this page, plus a "tabs" array with one
     * entry per MPWebView in the flipper (key, path, alias, source, param, orient). "tabs" is
     * always present, empty when there are no such children or no flipper.
     */
    public JSONObject getStack2JSON() {
        JSONObject info = new JSONObject();

        try {
            String key = PathUtils.getRegularPageName((String) getParameters().getParam("TARGET_URL"));
            String source = IOUtils.getRealPath(this, key);

            info.put("key", key);
            info.put("path", IOUtils.getRelativePathFromFullpath(source));
            info.put("alias", IOUtils.getSchemeFromFullpath(source));
            info.put("source", source);
            // actionType is parsed here, so a non-numeric ACTION_TYPE throws
            // NumberFormatException, which is not caught by the JSONException handler.
            info.put("action", CommonLibUtil.getActionTypeString(Integer.parseInt(actionType)));

            ViewFlipper flipper = getSubViewFlipper();
            if (flipper != null) {
                int cnt = flipper.getChildCount();

                JSONArray tabs = new JSONArray();
                for (int i = 0; i < cnt; ++i) {
                    View cv = flipper.getChildAt(i);

                    if (cv instanceof MPWebView)
                    {
                        JSONObject tInfo = new JSONObject();

                        String tKey = PathUtils.getRegularPageName(((MPWebView) cv).getName());
                        String tSource = IOUtils.getRealPath(this, tKey);

                        tInfo.put("key", tKey);
                        tInfo.put("path", IOUtils.getRelativePathFromFullpath(tSource));
                        tInfo.put("alias", IOUtils.getSchemeFromFullpath(tSource));
                        tInfo.put("source", tSource);
                        tInfo.put("param", ((MPWebView) cv).getParameter().toJSON());
                        tInfo.put("orient", CommonLibUtil.getOrientation(((MPWebView) cv).getOrientationType()));

                        tabs.put(tInfo);
                    }
                }

                PLog.d("getStack2JSON", "subViewFlipper child count = " + flipper.getChildCount());

                if (tabs.length() > 0) {
                    info.put("tabs", tabs);
                } else {
                    info.put("tabs", new JSONArray());
                }

            } else {
                info.put("tabs", new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    public void onApplicationWillTerminate() {
        // Reaches the extension class only in old-version mode; otherwise the call returns at
        // once.
        invokeDynamicClassMethod("onExtendApplicationWillTerminate", null);
    }

    /**
     * Outside old-version mode it returns true without doing anything. Otherwise it builds the
     * extension instance once, through a constructor taking (AbstractActivity, WebView), and
     * caches it with its class. A Configuration argument selects the Configuration overload, any
     * other non-null argument the Intent overload, and null the no-argument one. Any exception is
     * logged and leaves the initial TRUE as the result.
     */
    private boolean invokeDynamicClassMethod(String strMethodName, Object arg) {
        PLog.i(CLASS_TAG, "-- onResume() [m_bIsOldVersion: " + CommonLibHandler.getInstance().m_bIsOldVersion + "]");
        if (!CommonLibHandler.getInstance().m_bIsOldVersion) return true;

        Object isSuccess = Boolean.TRUE;
        try {
            if (extWNInterface == null || klass == null) {
                PLog.i(CLASS_TAG, "-- onResume() [extWNInterface: is null]");

                klass = Class.forName(commHandle.g_strExtWNIClassPackageName);

                extWNInterface = klass.getConstructor(new Class[] { AbstractActivity.class, WebView.class }).newInstance(new Object[] { this, getCurrentWebView() });
            }

            Method method = null;

            if (arg != null) {
                if (arg instanceof Configuration) {
                    method = klass.getMethod(strMethodName, new Class[] {Configuration.class});
                } else {
                    method = klass.getMethod(strMethodName, new Class[] {Intent.class});
                }

                PLog.i(CLASS_TAG, "-- onResume() [targetMethod1: " + method.getName() + "]");
                isSuccess = method.invoke(extWNInterface, new Object[]{arg});
            } else {
                method = klass.getMethod(strMethodName, new Class[] {});
                PLog.i(CLASS_TAG, "-- onResume() [targetMethod2: " + method.getName() + "]");
                isSuccess = method.invoke(extWNInterface, new Object[]{});
            }
        } catch (Exception e) {
            PLog.printTrace(e);
            PLog.e("Exception::",e.toString());
        }

        return (Boolean) isSuccess;
    }

    /**
     * Saves the current URL, the flipper position and the session value under the session key, so
     * that onRestoreInstanceState can rebuild the page and the session after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (getCurrentMPWebView() != null) {
            outState.putString("last_url", currentMPWebView.getUrl());
        }

        if (subViewFlipper != null) {
            outState.putInt("flipper_index", subViewFlipper.getDisplayedChild());
        }

        String sessionValue = CommonLibUtil.getVariable(CommonLibUtil.getSessionKey(getApplicationContext()), true);
        outState.putString(CommonLibUtil.getSessionKey(getApplicationContext()), sessionValue);

        PLog.i(CLASS_TAG, "-- onSaveInstanceState() [" + outState.keySet() + "]");
    }

    /**
     * Runs after onCreate, so recoverWebView replaces the web view built there whenever a last URL
     * was saved. Both values go into the ViewModel first. The session variable is restored even
     * when no URL was saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        PLog.i(CLASS_TAG, "-- onSaveInstanceState() [" + savedInstanceState.keySet() + "]");
        super.onRestoreInstanceState(savedInstanceState);

        String lastUrl = savedInstanceState.getString("last_url");
        int flipperIndex = savedInstanceState.getInt("flipper_index", 0);

        viewModel.setCurrentUrl(lastUrl);
        viewModel.setFlipperIndex(flipperIndex);

        if (lastUrl != null) {
            recoverWebView(lastUrl);
        }

        String sessionValue = savedInstanceState.getString(CommonLibUtil.getSessionKey(getApplicationContext()));
        CommonLibUtil.setVariable(CommonLibUtil.getSessionKey(getApplicationContext()), sessionValue, true);
    }

    public void onPageFinished(WebView view, String url) {
        PLog.d(CLASS_TAG, "onPageFinished");
        // Stored so that recoverWebView can reload the last finished page when it is given no URL.
        viewModel.setCurrentUrl(url);
    }

    /**
     * A new long-click listener is installed on every page start. It reads copyandpaste on each
     * press, so changing the field takes effect without reinstalling it.
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        PLog.d(CLASS_TAG, "onPageStarted");
        // long press is consumed when copy and paste is enabled
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (copyandpaste) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns true only after handing a URL such as "tel:123" to ACTION_VIEW. If the launch
     * throws, it returns false and the WebView tries to load the URL itself. file, http, https and
     * about:blank URLs always return false.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        PLog.d(CLASS_TAG, "shouldOverrideUrlLoading");
        // hand schemes the WebView cannot load to another app
        if (!url.startsWith("file://") && !url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("about:blank")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mStartForResult.launch(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Forces the locale saved in config (CF_SAVED_LOCALE_LANG and CF_SAVED_LOCALE_COUNTRY) onto
     * the new configuration before super handles it, then makes it the default and updates the
     * resources. It refreshes nLCD_W and nLCD_H, asks for insets to be applied again and rebuilds
     * the header, footer and flipper layout. Passing newConfig sends the extension hook to its
     * Configuration overload.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        String _localLang = CommonLibUtil.getConfigInfomation("CF_SAVED_LOCALE_LANG", this);
        String _localCountry = CommonLibUtil.getConfigInfomation("CF_SAVED_LOCALE_COUNTRY", this);
        PLog.i("onConfigurationChanged", "_locLang::" + _localLang);
        PLog.i("onConfigurationChanged", "_locCountry::" + _localCountry);

        Locale loc = new Locale(_localLang, _localCountry);
        newConfig.locale = loc;

        super.onConfigurationChanged(newConfig);
        PLog.i("onConfigurationChanged", "Now ORIENTATION[" + newConfig.orientation + "]");

        Locale.setDefault(loc);
        getBaseContext().getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        nLCD_W = displayMetrics.widthPixels;
        nLCD_H = displayMetrics.heightPixels;

        ViewCompat.requestApplyInsets(getWindow().getDecorView().findViewById(android.R.id.content));

        setupMainLayout();

        invokeDynamicClassMethod("onExtendConfigurationChanged", newConfig);
    }

    /**
     * When no network info matches serverName, the page gets an error with trCode "-1" and an
     * empty error code, through handlingError.
     */
    @Override
    public void requestData(String serverName, String trCode, DataHandler callbackHandler, NetReqOptions options) {
        if (CommonLibHandler.getInstance().requestDataUsingNetworkInfo(serverName, trCode, callbackHandler, this, options) == false) {
            PLog.e(CLASS_TAG, "[요청 서버 이름이 없습니다.]");
            handlingError("", "-1", "", CommonLibUtil.getResourceString(this, "mp_cannot_find_server_name"), options);
        }
    }

    /**
     * Synchronized, so responses arriving on several threads reach the page one at a time. The
     * page receives the JSON array [caller, trCode, responseData]. Type 0 first gives
     * updateResources a chance to take the response, then sends it asynchronously; type 1 uses the
     * synchronous interface. Other types, and a null responseData, are dropped.
     */
    @Override
    public synchronized void responseData(int responseType, String caller, String trCode, String responseData, NetReqOptions options)
    {
        if (responseData != null)
        {
            try
            {
                JSONArray responseArgs = new JSONArray();

                responseArgs.put(caller);
                responseArgs.put(trCode);
                responseArgs.put(responseData);

                switch(responseType)
                {
                    // data response
                    case 0: {
                        if (updateResources(caller, trCode, responseData, options)) {
                            break;
                        }
                        getCurrentMPWebView().getWNInterfaceManager().getInterfaceJS().asyncCommonInterface(
                            "wnResponseDataToWeb",
                            responseArgs.toString(),
                            options);
                        break;
                    }
                    // socket response
                    case 1: {
                        getCurrentMPWebView().getWNInterfaceManager().getInterfaceJS().wnCommonInterface(
                          "wnResponseSocketDataToWeb",
                          responseArgs.toString(), 
                          options);
                    break;
                    }
                }
            }
            catch (Exception e)
            {
                PLog.printTrace(e);
            }
        }
    }

    /**
     * The answer to the server's resource-update trCode (RESOURCEUPDATEURI, "rsc.auto_update" by default) lists the
     * update packages: they are fetched and unpacked into the web root first, and the page gets the answer when they
     * are in, or CBUpdateResourceFilesOnNetworkError when one fails. False for any other answer.
     */
    private boolean updateResources(final String trCode, final String callback, final String list, final NetReqOptions options) {
        try {
            Object updateTrCode = commHandle.getSelectedNetInfo(options.targetServerName).get("RESOURCEUPDATEURI");
            JSONArray items = new JSONArray(list);
            // Falls back to "rsc.auto_update" when the server info has no RESOURCEUPDATEURI. An
            // empty list returns false, so the normal response path runs instead.
            if (!trCode.equals(updateTrCode == null ? "rsc.auto_update" : updateTrCode) || items.length() == 0) {
                return false;
            }
            JSONObject[] versions = new JSONObject[items.length()];
            for (int i = 0; i < versions.length; i++) {
                versions[i] = items.getJSONObject(i);
            }
            // Entries are "res/..." paths: the root is the web dir's parent of res/, or the files dir for asset pages.
            String webDir = commHandle.g_strHTMLDirForWeb.replaceFirst("^file://", "");
            String rootDir = webDir.startsWith("/android_asset") || !webDir.contains("res/") ? commHandle.getInternalFilesDir() + "/"
                    : webDir.substring(0, webDir.lastIndexOf("res/"));
            new HttpAppUpdatingManager(versions, rootDir, options.targetServerName, new HttpAppUpdatingManager.HttpUpdateCallBack() {
                public void onSuccess(String newVersion, String updatedRolId) {
                }

                // The page gets the original answer only after every package is in; the
                // two-argument onSuccess does nothing.
                public void onSuccess() {
                    getCurrentMPWebView().getWNInterfaceManager().getInterfaceJS().asyncCommonInterface("wnResponseDataToWeb",
                            new JSONArray().put(trCode).put(callback).put(list).toString(), options);
                }

                public void onFail(String errMsg, Exception e) {
                    handlingError(options.targetServerName, trCode, errMsg, errMsg, options);
                }
            }, this);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Always runs on the UI thread and writes to the top activity's web view, which need not be
     * this one. The update trCode is checked first and gets CBUpdateResourceFilesOnNetworkError.
     * Next, an errorHandler named in the request's userData gets (errorCode, errorMessage).
     * Anything else, and every old-version case, gets CBCommonNetworkHandlingError with all six
     * values. For example, userData {"errorHandler":"onErr"} gives javascript:onErr("E1", "msg");.
     */
    @Override
    public void handlingError(final String callerServerName, final String trCode, final String errorCode, final String errorMessage, final NetReqOptions netReqOptions)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                String tagId = "";
                String userData = "{}";
                
                if (netReqOptions != null)
                {
                    tagId = netReqOptions.tagId;
                    userData = netReqOptions.userData;
                }                


                String callbackName = "";
                if (userData != null && userData.length() > 0) {
                    try {
                        JSONObject userDataJson = new JSONObject(userData);
                        callbackName = userDataJson.optString("errorHandler","");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String rscUpdateTrCode = "rsc.auto_update";
                try
                {
                    // With null options this line throws, and the catch keeps the default trCode.
                    rscUpdateTrCode = (String) commHandle.getSelectedNetInfo(netReqOptions.targetServerName).get("RESOURCEUPDATEURI");

                    if (rscUpdateTrCode == null || rscUpdateTrCode.length() < 1)
                    {
                        rscUpdateTrCode = "rsc.auto_update";
                    }
                }
                catch (Exception e)
                {
                    PLog.i(CLASS_TAG, "handlingError ::" + e.toString());
                    e.printStackTrace();
                }

                boolean isOldVersion = CommonLibHandler.getInstance().m_bIsOldVersion;
                StringBuffer sb = new StringBuffer();
                if (trCode.equals(rscUpdateTrCode) && !isOldVersion)
                {
                    sb.append("javascript:CBUpdateResourceFilesOnNetworkError(");
                    // JSONObject.quote wraps each value in double quotes and escapes it, so it
                    // forms a valid JS string literal.
                    sb.append(JSONObject.quote(errorCode));
                    sb.append(", " + JSONObject.quote(errorMessage) + ");");
                } else if (callbackName != null && callbackName.length() > 0 && !isOldVersion) {
                    sb.append("javascript:");
                    sb.append(callbackName);
                    sb.append("(");
                    sb.append(JSONObject.quote(errorCode));
                    sb.append(", " + JSONObject.quote(errorMessage) + ");");
                } else {
                    sb.append("javascript:CBCommonNetworkHandlingError(");
                    sb.append(JSONObject.quote(callerServerName));
                    sb.append(", ");
                    sb.append(JSONObject.quote(trCode));
                    sb.append(", ");
                    sb.append(JSONObject.quote(errorCode));
                    sb.append(", ");
                    sb.append(JSONObject.quote(errorMessage));
                    sb.append(", ");
                    sb.append(JSONObject.quote(tagId));
                    sb.append(", ");
                    sb.append(JSONObject.quote(userData));                    
                    sb.append(");");
                }

                ((MainActivity) ActivityHistoryManager.getInstance().getTopActivity()).getCurrentWebView()
                        .evaluateJavascript(sb.toString(), null);
            }
        });
    }

    /**
     * Only these seven keys have names; every other code maps to "undefined", which onKeyToScript
     * does not send.
     */
    public String getKeyNameFromKeyCode(int keyCode) {
        String keyName;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                keyName = "volume_up";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keyName = "volume_down";
                break;
            case KeyEvent.KEYCODE_POWER:
                keyName = "power";
                break;
            case KeyEvent.KEYCODE_CAMERA:
                keyName = "camera";
                break;

            case KeyEvent.KEYCODE_HOME:
                keyName = "home";
                break;
            case KeyEvent.KEYCODE_BACK:
                keyName = "back";
                break;
            case KeyEvent.KEYCODE_MENU:
                keyName = "menu";
                break;
            default:
                keyName = "undefined";
                break;
        }

        return keyName;
    }

    /**
     * In new-version mode a named key is sent to the page's onKey 100 ms later, as the JSON text
     * inside single quotes. A back key up becomes javascript:setTimeout(function () {
     * onKey('{"key":"back","event":"keyup"}'); }, 100);.
     */
    public void onKeyToScript(int keyCode, KeyEvent event, String keyAction) {
        if (CommonLibHandler.getInstance().m_bIsOldVersion) return;

        String sendScript = null;
        String keyName = getKeyNameFromKeyCode(keyCode);

        if (!keyName.equalsIgnoreCase("undefined")) {
            JSONObject mKeys = new JSONObject();
            try {
                mKeys.put("key", keyName);
                mKeys.put("event", keyAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendScript = "javascript:setTimeout(function () { onKey('" + mKeys.toString() + "'); }, 100);";
        }

        if (sendScript != null) {
        	final String threadSendScript = sendScript;
        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCurrentWebView().loadUrl(threadSendScript);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page is told about the key, and normal handling still continues through super.
        onKeyToScript(keyCode, event, "keydown");

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // In old-version mode a long back press calls onBackKeyLongPress and is consumed. Other
        // long presses in that mode reach super without any script.
        if (CommonLibHandler.getInstance().m_bIsOldVersion) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
        	    runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
        	    
                        getCurrentWebView().loadUrl("javascript:setTimeout(function () { onBackKeyLongPress(); }, 100);");
                    }
                });
        
                return true;
            }
        } else {
            onKeyToScript(keyCode, event, "keylongpress");
        }
        
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        onKeyToScript(keyCode, event, "keyup");

        // Besides the generic keyup event, the menu key also calls the page's onOptionMenu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCurrentWebView().loadUrl("javascript:setTimeout(function () { onOptionMenu(); }, 100);");
                }
            });

        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        onKeyToScript(keyCode, event, "keymultiple");

        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    /**
     * Does not call super. In old-version mode it asks the page for onHistoryBackPage 500 ms later
     * and calls the extension's back hook; otherwise it does nothing.
     */
    @Override
    public void onBackPressed() {
        if (CommonLibHandler.getInstance().m_bIsOldVersion) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCurrentWebView().loadUrl("javascript:setTimeout(function () { onHistoryBackPage(); }, 500);");
                }
            });

            invokeDynamicClassMethod("onExtendBackPressed", null);
        }
    }

    /**
     * On API 33 and later the platform back dispatcher calls handleBackPress directly. Earlier
     * versions register an always-enabled androidx callback tied to this activity's lifecycle.
     */
    private void setupBackNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    this::handleBackPress
            );
        } else {

            OnBackPressedCallback mBackPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBackPress();
                }
            };
            getOnBackPressedDispatcher().addCallback(this, mBackPressedCallback);
        }
    }

    /**
     * Always sends a synthetic back keyup to the page, which onKeyToScript skips in old-version
     * mode. Old-version mode instead calls onHistoryBackPage after 500 ms and the extension's back
     * hook.
     */
    private void handleBackPress() {
        onKeyToScript(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), "keyup");

        if (CommonLibHandler.getInstance().m_bIsOldVersion) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCurrentWebView().loadUrl("javascript:setTimeout(function () { onHistoryBackPage(); }, 500);");
                }
            });

            invokeDynamicClassMethod("onExtendBackPressed", null);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // The message has what 0 and the string "onUserInteraction" as obj; nothing is sent when
        // no handler is set.
        if (mEventHandler != null) {
            Message msg = mEventHandler.obtainMessage(0, "onUserInteraction");
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * MediaScannerConnection client for one photo or movie. It scans mOrgPath through the outer
     * msc field, then moves or renames the file as storage requires, reports it to
     * TakePhoto_Callback or TakeMovie_Callback, and finally releases msc. Unlike
     * processAfterScanning, it maps to getFilesDir, deletes MediaStore rows for moved movies and
     * reads photo details from MediaStore when no file was moved.
     */
    public class MediaScanManager implements MediaScannerConnection.MediaScannerConnectionClient {
        private String mMediaType = "";
        private String mOrgPath = "";
        private String mNewPath = "";

        private boolean mIsInternal = false;

        /**
         * Each manager has its own dialog, shown only while a movie is copied.
         */
        private final ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        public MediaScanManager(String mMediaType, String mOrgPath, String mNewPath, boolean mIsInternal) {
            this.mMediaType = mMediaType;
            this.mOrgPath = mOrgPath;
            this.mNewPath = mNewPath;
            this.mIsInternal = mIsInternal;
        }

        @Override
        public void onMediaScannerConnected() {
            // Relies on msc pointing at this manager's connection; callers assign msc before
            // calling connect().
            msc.scanFile(mOrgPath, Utils.getMimeType(mOrgPath));
        }

        /**
         * Renames only when both the source and its parent folder exist; otherwise it returns
         * false and the caller keeps the old file.
         */
        private boolean rename(File src, File dest) {
            if (src.getParentFile().exists() && src.exists()) {
                return src.renameTo(dest);
            }

            return false;
        }

        /**
         * Runs on the scanner's callback thread, so dialog and web view work is posted to the UI
         * thread. path and uri are the scanner's answer for mOrgPath.
         */
        @Override
        public void onScanCompleted(final String path, android.net.Uri uri) {
            File file = null;
            final JSONObject param = new JSONObject();

            if (mMediaType.equals("MOVIE")) {
                File srcVideoFile = new File(mOrgPath);

                if (srcVideoFile.exists()) {
                    String newPath = null;
                    String newPath2 = null;
                    // Naming follows processAfterScanning: a bare name makes a sibling ".mp4", a
                    // full path means a copy target, and with no name ".3gp" or ".mov" is changed
                    // to ".mp4".
                    if (!TextUtils.isEmpty(mNewPath)) {
                        if (mNewPath.indexOf(File.separator) < 0) {
                            String[] split = mOrgPath.split(File.separator);
                            newPath = mOrgPath.substring(0, mOrgPath.indexOf(split[split.length - 1])) + mNewPath + ".mp4";
                        } else {
                            newPath2 = mNewPath;
                        }

                        if (!mIsInternal && newPath != null) {
                            rename(new File(newPath), new File(path));
                            newPath = path;
                        }
                    } else {
                        if (mOrgPath.contains(".3gp")) {
                            newPath = mOrgPath.replace(".3gp", ".mp4");
                        } else if (mOrgPath.contains(".mov")) {
                            newPath = mOrgPath.replace(".mov", ".mp4");
                        }
                    }

                    File videofile = null;
                    if (newPath != null) {
                        videofile = new File(newPath);
                        if (rename(srcVideoFile, videofile)) {
                            srcVideoFile = videofile;
                        }
                    }

                    if (newPath2 != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressDialog.setMessage(CommonLibUtil.getResourceString(MainActivity.this, "mp_please_wait"));
                                mProgressDialog.show();
                            }
                        });

                        // For internal storage the external files dir prefix becomes
                        // getFilesDir(). After the copy, the scanned path's MediaStore row is
                        // deleted so the moved video no longer shows up there.
                        try {
                            if (mIsInternal) {
                                newPath2 = mNewPath.replace(CommonLibHandler.getInstance().getExternalFilesDir(), getFilesDir().getAbsolutePath());
                            }

                            if (mOrgPath.equals(newPath2) == false) {
                                FileIoUtil.copyFile(mOrgPath, newPath2, "YES");
                                FileIoUtil.removeFile(mOrgPath);
                            }
                            if (mIsInternal) {
                                deleteFileFromMediaStore(getContentResolver(), new File(path));
                            }

                            CommonLibUtil.createVideoThumbnail(MainActivity.this, newPath2);
                            srcVideoFile = new File(newPath2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                            }
                        });
                    }

                    try {
                        String size = String.valueOf(srcVideoFile.length());
                        Date date = new Date(srcVideoFile.lastModified());
                        String dateStr = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
                        String name = srcVideoFile.getName();
                        String fullPath = srcVideoFile.getAbsolutePath();
                        String localPath = IOUtils.getRelativePathFromFullpath(fullPath);
                        String schemePath = IOUtils.getSchemeFromFullpath(fullPath);

                        param.put("status", "SUCCESS");
                        param.put("source", fullPath);
                        param.put("alias",  schemePath);
                        param.put("webpath",  localPath);
                        param.put("path",  localPath);
                        param.put("size", size);
                        param.put("created", dateStr);
                        param.put("updated", dateStr);
                        param.put("name", name);
                    } catch (JSONException e) {
                        try {
                            param.put("status", "FAIL");
                            param.put("error", e.getLocalizedMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else if (mMediaType.equals("PHOTO")) {
                if (mIsInternal) {
                    // Only photos under the external files dir are moved, e.g.
                    // "<external>/p/x.jpg" to "<filesDir>/p/x.jpg"; other internal photos are
                    // reported where they are.
                    if (mOrgPath.contains(CommonLibHandler.getInstance().getExternalFilesDir())) {
                        String internalPath = mOrgPath.replace(CommonLibHandler.getInstance().getExternalFilesDir(),
                                getFilesDir().getAbsolutePath());

                        Logger.i(CommonLibHandler.getInstance().getExternalFilesDir());
                        Logger.i(CommonLibHandler.getInstance().getInternalFilesDir());
                        Logger.i(getFilesDir().getAbsolutePath());

                        try {
                            if (mOrgPath.equals(internalPath) == false) {
                                FileIoUtil.copyFile(mOrgPath, internalPath, "YES");
                                FileIoUtil.removeFile(mOrgPath);
                            }

                            file = new File(internalPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The internal path is reported even when the copy threw an
                            // IOException.
                            file = new File(internalPath);
                        }
                    } else {
                        Logger.i("ori file :" + mOrgPath);
                        file = new File(mOrgPath);
                    }
                }

                // file is set only for internal storage, so external photos take the MediaStore
                // cursor branch below.
                if (file != null) {
                    try {
                        String fullPath = file.getAbsolutePath();
                        String localPath = IOUtils.getRelativePathFromFullpath(fullPath);
                        String schemePath = IOUtils.getSchemeFromFullpath(fullPath);

                        param.put("status", "SUCCESS");
                        param.put("source", fullPath);
                        param.put("alias", schemePath);
                        param.put("webpath", localPath);
                        param.put("path", localPath);
                        param.put("path", localPath);
                        param.put("name", file.getName());

                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        long modDate = file.lastModified();
                        if (modDate < 1000 * 1000 * 1000 * 1000L) {
                            modDate = modDate * 1000L;
                        }

                        param.put("created", sdfDate.format(modDate));
                        param.put("updated", sdfDate.format(modDate));
                        param.put("size", "" + file.length());
                        param.put("orientation", String.valueOf(Utils.getImageExifOrientation(fullPath)));
                    } catch (JSONException e) {
                        try {
                            param.put("status", "FAIL");
                            param.put("error", e.getLocalizedMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // Reads the scanned entry through getMediaInfo. A failed or null query falls
                    // back to mOrgPath and the file's own name, date, size and EXIF orientation.
                    // An empty cursor gives an empty source path.
                    Cursor cur = null;

                    try {
                        cur = getMediaInfo(uri);
                    } catch (Exception e) {
                        cur = null;
                    }

                    String fullPath;

                    if (cur == null) {
                        fullPath = mOrgPath;
                    } else if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        fullPath = cur.getString(0);
                    } else {
                        fullPath = "";
                    }

                    try {
                        String localPath = IOUtils.getRelativePathFromFullpath(fullPath);
                        String schemePath = IOUtils.getSchemeFromFullpath(fullPath);

                        param.put("status", "SUCCESS");
                        param.put("source", fullPath);
                        param.put("alias", schemePath);
                        param.put("webpath", localPath);
                        param.put("path", localPath);

                        if (cur != null) {
                            param.put("name", cur.getString(1));
                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            long modDate = cur.getLong(2);
                            // The same seconds-to-milliseconds step as above: a DATE_MODIFIED of
                            // 1,700,000,000 becomes 1,700,000,000,000.
                            if (modDate < 1000 * 1000 * 1000 * 1000L) {
                                modDate = modDate * 1000L;
                            }
                            param.put("saveDate", sdfDate.format(modDate));

                            param.put("size", cur.getLong(3));
                            param.put("orientation", cur.getLong(4));
                        } else {
                            file = new File(fullPath);

                            param.put("name", file.getName());
                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            long modDate = file.lastModified();
                            if (modDate < 1000 * 1000 * 1000 * 1000L) {
                                modDate = modDate * 1000L;
                            }
                            param.put("saveDate", sdfDate.format(modDate));
                            param.put("size", file.length());
                            param.put("orientation", Utils.getImageExifOrientation(fullPath));

                        }
                    } catch (JSONException e) {
                        try {
                            param.put("status", "FAIL");
                            param.put("error", e.getLocalizedMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (cur != null) {
                        cur.close();
                    }
                }
            }

            // Built the same way as in processAfterScanning: the callback runs inside a 200 ms
            // setTimeout.
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:");
            sb.append("setTimeout(function () {");
            if (mMediaType.equals("MOVIE")) {
                sb.append(mParams.getParam("TakeMovie_Callback"));
                sb.append("( ");
            } else if (mMediaType.equals("PHOTO")) {
                sb.append(mParams.getParam("TakePhoto_Callback"));
                sb.append("( ");
            }
            sb.append(param);
            sb.append(")}, 200);");

            final String resultString = sb.toString();
            runOnUiThread(new Runnable() {
                public void run() {
                    getCurrentWebView().loadUrl(resultString);
                }
            });

            if(uri != null) {
                PLog.i("TAG", "onScanCompleted(" + path + ", " + uri.toString() + ")");
            }

            // Releases the shared connection so the next scan starts from a null msc.
            if (msc != null) {
                msc.disconnect();
                msc = null;
            }
        }

    }

    /**
     * Scans one cropped file. It connects in its constructor, sends the MediaStore data of the
     * scanned URI to GetPhoto_Callback and disconnects its own connection, so it does not touch
     * the shared msc field.
     */
    public class CropMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private final File mTargetFile;
        private final MediaScannerConnection mConnection;

        public CropMediaScanner(Context context, File targetFile) {
            this.mTargetFile = targetFile;
            mConnection = new MediaScannerConnection(context, this);
            mConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mConnection.scanFile(mTargetFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            JSONArray jsonData = CommonLibUtil.getJSONdata(MainActivity.this, uri, "PHOTO");
            JSONObject param = new JSONObject();
            try {
                // An empty result "[]" has two characters and reports FAIL; anything longer
                // reports SUCCESS.
                if (jsonData.toString().length() > 2) {
                    param.put("status", "SUCCESS");
                } else {
                    param.put("status", "FAIL");
                }

                param.put("files", jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringBuffer sb = new StringBuffer();
            sb.append("javascript:");
            sb.append(mParams.getParam("GetPhoto_Callback"));
            sb.append("( ");
            sb.append(param);
            sb.append(")");
            PLog.d("TAG", sb.toString());

            final String ImageParams = sb.toString();
            runOnUiThread(new Runnable() {
                public void run() {
                    getCurrentWebView().loadUrl(ImageParams);
                }
            });

            mConnection.disconnect();
        }
    }

    private void makeFakeViewImage(Bitmap bitmap) {
    }

    @Override
    public void onFinishedCaptureView() {
    }

    @Override
    public void onRestoreActivity(Parameters param) {
    }

    /**
     * Returning false leaves every key event to the WebView.
     */
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    /**
     * For a missing asset or local file, it redefines the page's onHistoryBackPage so that back
     * goes through Native.wnActionHistoryBack. An existing asset or file gets nothing. An HTTP(S)
     * failure replaces the page with a GO BACK button followed by the HTML-encoded description and
     * URL. Exceptions are ignored, and the error is always logged.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        
        try {
            if (failingUrl.startsWith("file:///android_asset")) {
                String localFile = failingUrl.replace("file:///android_asset/", "");
                AssetManager assets = getAssets();
                try {
                    InputStream stream = assets
                            .open(localFile);
                    stream.close();
                } catch (IOException e) {
                    view.loadUrl("javascript:function onHistoryBackPage() { Native.wnActionHistoryBack('', 'DEFAULT'); }");
                    e.printStackTrace();
                }
            } else if (failingUrl.startsWith("file://")){
                String localFileUrl = Uri.parse(failingUrl).getPath();
                File localFile = new File(localFileUrl);
                if (!localFile.exists()) {
                    view.loadUrl("javascript:function onHistoryBackPage() { Native.wnActionHistoryBack('', 'DEFAULT'); }");
                }
            } else if (failingUrl.toLowerCase().startsWith("http://") ||
                    failingUrl.toLowerCase().startsWith("https://")) {
                view.loadData("<html><body><button onclick=\"(function(){ if(Native.wnGetTabPageCount() > 1) Native.wnActionHistoryBack('', 'DEFAULT'); else Native.wnActionHistoryBack('', 'DEFAULT'); })(); return false;\">GO BACK</button><br>"
                        + TextUtils.htmlEncode(String.valueOf(description)) + " : " + TextUtils.htmlEncode(failingUrl) + "</body></html>", "text/html", "utf-8");
            }
        } catch (Exception e) {}
        PLog.e(CLASS_TAG, "onReceivedError:" + errorCode + ":" + description);
    }

    /**
     * Returns the stored start time in milliseconds; the elapsed time is the current time minus
     * this value.
     */
    public long getElapsedTime() {
        return m_lElapsedTime;
    }

    public void resetElapsedTime() {
        m_lElapsedTime = System.currentTimeMillis();
    }

    /**
     * Converts dp with the display density; at density 2.0, 16 dp gives 32 px, with any fraction
     * truncated by the int cast.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
