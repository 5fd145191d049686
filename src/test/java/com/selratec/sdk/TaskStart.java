/*
 * Runs under Robolectric as a single test, so one session can be driven by hand from the command
 * line, with results printed to standard output instead of asserted. Each call goes through
 * TaskHost.command and so idles the looper before its result is printed.
 */
package com.selratec.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import static com.selratec.sdk.TaskHost.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: mvn -q test -Dtest=TaskStart -Dextras="sessionId=s1" -Dcalls=calls.txt
 * starts TaskActivity with the extras, issues each line of the calls file as the core page's
 * `method target payload` (a target of - is empty), and prints what the session shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskStart {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent();
        // Entries without '=' are skipped, including the empty string left when extras is unset;
        // the key ends at the first '=', so a=b=c gives key a and value b=c, and every value is a
        // string extra.
        for (String pair : System.getProperty("extras", "").trim().split("\\s+")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        TaskActivity activity = start(intent);

        // The calls property must be set, since a null path makes Paths.get throw before any call
        // runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The two added spaces make the split always yield three parts: "help" becomes "help",
            // "", "", and "set answer 42" gives "42" after the trim below.
            String[] call = (line.trim() + "  ").split(" ", 3);
            // Blank lines leave an empty method and are skipped.
            if (!call[0].isEmpty()) {
                String target = call[1].equals("-") ? "" : call[1];
                System.out.println(line.trim() + " -> " + command(activity, call[0], target, call[2].trim()));
            }
        }

        for (String page : new String[]{"core", "navigation", "instructions", "content"}) {
            System.out.println(page + " loaded last: " + lastUrl(activity, page));
        }
        System.out.println("cover visible: " + (activity.findViewById(R.id.cover).getVisibility() == View.VISIBLE));
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        System.out.println("progress bar visible: " + (progressBar.getVisibility() == View.VISIBLE)
                + ", value " + progressBar.getProgress());
        System.out.println("navigation visible: " + page(activity, "navigation").isVisible());
        // Reads the stored recording value directly rather than through a command.
        System.out.println("recording: " + SessionStore.get("recording"));
        if (activity.isFinishing()) {
            // The result intent can be null if the activity finished without setting one, so it is
            // checked before its extras are read.
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("finished: result code " + shadowOf(activity).getResultCode()
                    + ", extras " + (result == null ? null : result.getExtras()));
        }
    }
}
