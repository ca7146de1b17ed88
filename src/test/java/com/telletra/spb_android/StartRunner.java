package com.telletra.spb_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.common.CommonLibHandler;
import standin.server.AppServer;

/**
 * The start command (see README): does the host's part under Robolectric. It runs the app-server stand-in,
 * points the app manifest's servers at it, launches the launcher activity, grants what a user would grant,
 * follows each activity that is started (a WebView's page load is completed as the engine would) and prints
 * what each screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    private static final int MAX_SCREENS = 10;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartRunner.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.registerAll(AppServer.start(0), new File("target/appserver-data"));
        try {
            pointServersAt(server.baseUrl());
            Activity activity = Robolectric.buildActivity(Class.forName("com.telletra.spb_android.Startup").asSubclass(Activity.class))
                    .setup().get();
            for (int screen = 0; activity != null && screen < MAX_SCREENS; screen++) {
                activity = followScreen(activity);
            }
        } finally {
            server.stop();
        }
    }

    /** Sets every server address of the loaded app manifest to the stand-in (same path). */
    static void pointServersAt(String baseUrl) throws Exception {
        CommonLibHandler handler = CommonLibHandler.getInstance();
        for (Map<String, String> info : handler.netConnInfos.values()) {
            String address = info.get("ADDRESS").replaceFirst("^https?://[^/]+", baseUrl);
            info.put("ADDRESS", address);
            handler.g_morpheus_appmanifest.getJSONObject("manifest").getJSONObject("network").getJSONObject("http")
                    .getJSONObject(info.get("NAME")).put("address", address);
        }
    }

    /** Prints the screen, answers its permission requests, and returns the next activity it started (or null). */
    private Activity followScreen(Activity activity) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        System.out.println("== " + activity.getClass().getName());
        ShadowActivity.PermissionsRequest request, answered = null;
        while ((request = shadow.getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            System.out.println("   permissions asked: " + Arrays.toString(request.requestedPermissions) + " -> granted");
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        for (WebView web : views(activity.getWindow().getDecorView(), WebView.class)) {
            ShadowWebView webShadow = Shadows.shadowOf(web);
            String page = webShadow.getLastLoadedUrl();
            System.out.println("   page: " + page);
            if (webShadow.getWebViewClient() != null) { // the notice popup's web view gets its client with the notice
                webShadow.getWebViewClient().onPageStarted(web, page, null);
                webShadow.getWebViewClient().onPageFinished(web, page);
            }
            Field field = ShadowWebView.class.getDeclaredField("javascriptInterfaces");
            field.setAccessible(true);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) field.get(webShadow)).entrySet()) {
                System.out.println("   javascript interface: " + entry.getKey() + " = " + entry.getValue().getClass().getName());
                if (entry.getValue() instanceof InterfaceJavascript) {
                    System.out.println("   " + entry.getKey() + ".wnCommonInterface(\"exWNTestReturnString\", [\"abc\"]) -> "
                            + ((InterfaceJavascript) entry.getValue()).wnCommonInterface("exWNTestReturnString", "[\"abc\"]"));
                }
            }
            System.out.println("   last script: " + webShadow.getLastLoadedUrl());
        }
        for (TextView text : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (text.isShown() && text.getText().length() > 0) {
                System.out.println("   text: " + text.getText());
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + dialog.getClass().getSimpleName() + (dialog instanceof AlertDialog
                    ? " " + ((ShadowAlertDialog) Shadows.shadowOf((AlertDialog) dialog)).getMessage() : ""));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadow.getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            System.out.println("   (no further activity started" + (activity.isFinishing() ? "; finishing)" : ")"));
            return null;
        }
        System.out.println("   started: " + next.getComponent().getClassName() + (activity.isFinishing() ? " (and finished)" : ""));
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
