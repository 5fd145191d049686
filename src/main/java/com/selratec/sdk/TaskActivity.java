/*
 * Hosts the task screen and dispatches every command from its four WebViews: content, core,
 * navigation and instructions. onCreate copies intent extras into SessionStore, attaches each page
 * with this activity as its handler, and hides navigation. handleCommand answers get at once and
 * queues every other command onto the UI thread. A recording flag in SessionStore gates injection
 * and the back and menu keys.
 */
package com.selratec.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"NullableProblems", "unused"})
public class TaskActivity extends Activity implements CommandHandler {

    private RelativeLayout coverLayout;
    private ProgressBar progressBar;
    // POST, NAVIGATE and CLEARHISTORY targets must be one of the names put here in setupWebViews.
    private HashMap<String, WebPage> pages = new HashMap<>();

    // Called from the JavaScript bridge thread as well as the UI thread. get returns
    // String.valueOf of the stored value, so a missing key yields the text null. Every other type
    // returns an empty string at once and runs later on the UI thread, where view calls belong.
    @Override
    public String handleCommand(WebPage page, WebCommand command) {

        String result = "";

        if (command.type.equals(CommandType.GET)) {
            result = String.valueOf(SessionStore.get(command.target));
        } else {
            runOnUiThread(() -> executeCommand(command, page));
        }

        return result;
    }

    public void storeTaskProperties() {

        // Reset first so the Boolean casts in onKeyDown and ContentWebViewClient always find a
        // value.
        SessionStore.put("recording", false);

        JSONObject props = new JSONObject();
        Bundle b = getIntent().getExtras();

        DebugLog.log("extra", "getting");

        if (b != null) {
            // Each extra is stored by its toString, so an int extra 5 arrives as the string "5".
            for (String key : b.keySet()) {

                DebugLog.log("extra", key + " " + b.get(key).toString());

                try {
                    props.put(key, b.get(key).toString());
                } catch (JSONException ignore) {
                }
            }
        }

        SessionStore.put("TaskProperties", props);
    }

    void executeCommand(WebCommand command, WebPage page) {
        switch (command.type) {
            case SHOW:
            case HIDE:
            case BACK:
            case FORWARD:
            case CANCEL:
            case REFRESH:

                try {
                    // Reflective dispatch turns SHOW into show() on the page named by target. A
                    // target that is not a page, such as cover or progress, leaves target null and
                    // goes to applyVisibility; HIDE with target progress, for example, hides the
                    // bar. Reflection errors are swallowed.
                    String methodName = command.type.name().toLowerCase(Locale.ROOT);
                    WebPage target = pages.get(command.target);
                    Method method = WebPage.class.getMethod(methodName);

                    if (target != null && method != null) {
                        method.invoke(target);
                    } else {
                        applyVisibility(page, command);
                    }
                } catch (Exception ignored) {
                }

                // The navigation overlay is hidden after any of these six commands, even if the
                // command failed.
                pages.get("navigation").hideWebView();

                break;

            case CLEARHISTORY:
                pages.get(command.target).webView.clearHistory();
            case SET:
                SessionStore.put(command.target, command.payload);
                break;

            case POST:
                pages.get(command.target).postToPage(command.payload);
                break;

            case STATECHANGE:
                DebugLog.log("state", command.payload);

                // startRecording also arms a one-time history clear on the next finished content
                // load.
                if (command.payload.equals("startRecording")) {
                    SessionStore.put("recording", true);
                    ((ContentPage) pages.get("content")).enableHistoryClear();
                }

                if (command.payload.equals("stopRecording")) {
                    SessionStore.put("recording", false);
                }

                break;

            case NAVIGATE:
                DebugLog.log("navigate", command.payload);

                // Checked on the raw payload before parsing, so recording stops even if the JSON
                // below fails to parse.
                if (command.payload.contains("/fallback/?redirect=false")) {
                    SessionStore.put("recording", false);
                }

                JSONObject props;
                try {
                    // Expects JSON with url and an optional externalSurvey flag.
                    // {"url":…,"externalSurvey":true} opens an external app; a missing or false
                    // flag loads url into the target page. Parse errors are only logged.
                    props = new JSONObject(command.payload);
                    if (!props.isNull("externalSurvey") && props.getBoolean("externalSurvey")) {
                        openExternalUrl(props.getString("url"));
                    } else {
                        pages.get(command.target).loadUrl(props.getString("url"));
                    }
                } catch (JSONException e) {
                    Log.e("navigate", e.getMessage());
                }
                break;

            case CONTENTREADY:
                ((ContentPage) pages.get("content")).injectContentScript();
                break;

            case HELP:
                pages.get("navigation").showWebView();
                break;

            case PROGRESS:
                if (page.pageName.equals("content")) {
                    // The payload is the 0–100 value from ConsoleChromeClient, which matches the
                    // max set in onCreate.
                    progressBar.setProgress(Integer.parseInt(command.payload));
                }
                break;

            case FALLBACK:
                showFallback();
                break;

            case UNINSTALL:
                finishSession(command.payload);
                break;
        }
    }

    public void openExternalUrl(final String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public WebView findWebView(String webViewName) {
        // Resolves the id from its resource name, so each page name must match an id in the
        // layout.
        int id = getResources().getIdentifier(webViewName, "id", getPackageName());
        return findViewById(id);
    }

    public void setupWebViews() {

        WebView.setWebContentsDebuggingEnabled(true);

        pages.put("content", new ContentPage());
        pages.put("core", new WebPage("core"));
        pages.put("navigation", new WebPage("navigation"));
        pages.put("instructions", new WebPage("instructions"));

        // core and navigation get a cleared cache and a first URL. instructions gets no URL, and
        // content gets its URLs from later navigate or fallback commands.
        pages.get("core").attach(findWebView("core"), this);
        pages.get("core").webView.clearCache(true);
        pages.get("core").loadUrl(AppUrls.coreUrl);

        pages.get("navigation").attach(findWebView("navigation"), this);
        pages.get("navigation").webView.clearCache(true);
        pages.get("navigation").webView.loadUrl(AppUrls.navigationUrl);
        pages.get("navigation").webView.setScrollBarStyle(8);

        pages.get("instructions").attach(findWebView("instructions"), this);
        pages.get("instructions").webView.clearCache(true);

        pages.get("content").attach(findWebView("content"), this);
    }

    public void applyVisibility(WebPage page, WebCommand command) {
        // Only the four cover/progress show/hide pairs act; any other pair does nothing.
        if (command.target.equals("cover") && command.type.equals(CommandType.SHOW)) {
            coverLayout.setVisibility(View.VISIBLE);
        } else if (command.target.equals("cover") && command.type.equals(CommandType.HIDE)) {
            coverLayout.setVisibility(View.GONE);
        } else if (command.target.equals("progress") && command.type.equals(CommandType.SHOW)) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (command.target.equals("progress") && command.type.equals(CommandType.HIDE)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    // Turns auto-injection off for all ContentPage code, then builds the content URL from
    // sessionId; if sessionId was never set, the text null appears in the path.
    public void showFallback() {
        pages.get("core").loadUrl("http://ende.de/");
        ContentPage.autoInjectEnabled = false;
        String url = "http://recording.example:3001/scheduler/sessions/" + SessionStore.get("sessionId") + "/fallback?redirect=false";
        pages.get("content").loadUrl(url);
    }

    // Each flag is false when absent or null, and all stay false if the data does not parse. With
    // neither fallback nor externalSurvey, the activity returns RESULT_OK with success and the raw
    // data, then finishes. For example, {"success":true} ends with success true. Otherwise
    // recording stops and the same switch as showFallback runs.
    public void finishSession(String data) {
        DebugLog.log("finishSession", data);

        boolean fallback = false;
        boolean success = false;
        boolean externalSurvey = false;

        try {
            JSONObject props = new JSONObject(data);

            success = props.isNull("success") ? false : props.getBoolean("success");
            fallback = props.isNull("fallback") ? false : props.getBoolean("fallback");
            externalSurvey = props.isNull("externalSurvey") ? false : props.getBoolean("externalSurvey");

            if (!props.isNull("returnUrl")) {
                props.getString("returnUrl");
            }
        } catch (JSONException e) {
            Log.e("finishSession", e.getMessage());
        }

        if (!fallback && !externalSurvey) {
            Intent intent = new Intent();
            intent.putExtra("success", success);
            intent.putExtra("data", data);
            setResult(TaskActivity.RESULT_OK, intent);
            finish();
        } else {
            SessionStore.put("recording", false);
            pages.get("core").loadUrl("http://ende.de/");
            ContentPage.autoInjectEnabled = false;
            String url = "http://recording.example:3001/scheduler/sessions/" + SessionStore.get("sessionId") + "/fallback?redirect=false";
            pages.get("content").loadUrl(url);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_task);
        // Runs before setupWebViews so that recording exists before any page callback reads it.
        storeTaskProperties();

        setupWebViews();
        coverLayout = findViewById(R.id.cover);
        progressBar = findViewById(R.id.progressBar);

        progressBar.setMax(100);
        // Navigation starts hidden; HELP or the menu key shows it.
        pages.get("navigation").hideWebView();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed and never closes the activity; it steps content back only
            // while recording and while the cover is not shown.
            if ((Boolean) SessionStore.get("recording") && coverLayout.getVisibility() != View.VISIBLE) {
                DebugLog.log("back-button", "allowed");
                if (pages.get("content").canGoBack()) {
                    pages.get("content").goBack();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu toggles the navigation overlay, but only while recording.
            if ((Boolean) SessionStore.get("recording")) {
                WebPage nav = pages.get("navigation");
                nav.setVisible(!nav.isVisible());
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
