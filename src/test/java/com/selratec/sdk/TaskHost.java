/*
 * Test helpers that start TaskActivity against a loopback server and reach its pages by name. The
 * first start launches the server once for the JVM and rewrites the AppUrls hosts to it. Every
 * start resets ContentPage's statics, runs the Robolectric lifecycle and waits for the page
 * script. The other helpers look up a web view through findWebView and read its shadow.
 */
package com.selratec.sdk;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

import stubs.RecordingServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts TaskActivity as a host app does, against the recording server's stand-in, and drives it as its pages do. */
final class TaskHost {

    /**
     * The server's base URL, null until the first start; being static, one server and one rewrite
     * of AppUrls serve every test in the JVM.
     */
    private static String server;

    private TaskHost() {
    }

    static TaskActivity start(Intent intent) throws IOException, InterruptedException {
        if (server == null) {
            server = RecordingServer.start();
            AppUrls.contentScriptUrl = onServer(AppUrls.contentScriptUrl);
            AppUrls.coreUrl = onServer(AppUrls.coreUrl);
            AppUrls.actionUrl = onServer(AppUrls.actionUrl);
            AppUrls.navigationUrl = onServer(AppUrls.navigationUrl);
        }
        // ContentPage keeps static state from one session to the next in one process
        ContentPage.pageScript = null;
        ContentPage.autoInjectEnabled = true;
        ContentPage.clearHistoryOnLoad = false;

        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class, intent).setup();
        // pageScript is filled in off the test thread, so this polls every 50 ms for about 5 s; if
        // it never arrives, start still returns and the script-dependent assertions fail.
        for (int wait = 0; ContentPage.pageScript == null && wait < 100; wait++) {
            Thread.sleep(50);
        }
        return controller.get();
    }

    private static String onServer(String url) {
        return url.replaceFirst("^https?://[^/]+", server);
    }

    static WebPage page(TaskActivity activity, String page) {
        // Returns the object the activity registered on that view as AndroidHost; the tests call
        // it as the page's JavaScript would.
        return (WebPage) shadowOf(activity.findWebView(page)).getJavascriptInterface("AndroidHost");
    }

    /** Issues a call of the core page through its AndroidHost bridge and runs what it posted on the main looper. */
    static String command(TaskActivity activity, String method, String target, String payload) {
        String result = page(activity, "core").command(method, target, payload);
        idle(activity);
        return result;
    }

    /** Runs what was posted to the main looper, the delayed script injections among it. */
    static void idle(TaskActivity activity) {
        // Advances the shadow clock by 30 s and runs every task due in that time; anything delayed
        // longer stays queued.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    static String lastUrl(TaskActivity activity, String page) {
        // Null when nothing has been loaded into that view.
        return shadowOf(activity.findWebView(page)).getLastLoadedUrl();
    }
}
