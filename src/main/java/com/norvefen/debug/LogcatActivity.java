package com.norvefen.debug;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.arema.apps.R;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.FileUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.ViewUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Display log.
 *
 */
public class LogcatActivity extends Activity {

    /**
     * Log data store, so we can save to file.
     */
    private String logText;

    private View.OnClickListener refreshListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadLog();
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener saveLogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveLogToFile();
        }
    };

    /**
     * Read from logcat, filter for entries specific to this application's PID.
     * Append matched results to IN/OUT "lines".
     * Note that the position to start appending is "head" (NOT "tail"), as it's intended
     *  to emulate a "circular buffer".
     *
     * @param maxMatchedLines size of the circular buffer
     * @param lines the circular buffer
     * @param head position to start writing at
     * @return the position following the last written line
     */
    private int readLogcat(int maxMatchedLines, String[] lines, int head) {
        //Only lines containing this application's process id are kept.
        final String pidToInclude = String.valueOf(android.os.Process.myPid());

        // Excludes are case-sensitive substring tests, so a line containing any of these texts is
        // dropped even when it carries the PID.
        final String[] excludes = { "myanmar", "getDisplayInfo", "GC_FOR_ALLOC", "Too many attribute",
                //Ignore "Camera parameters" related issues
                "camera parameters",
        };

        Process p = null;

        try {
            // "-d" dumps the current log and exits, so readLine reaches end of stream. Stderr is
            // merged into stdout, so logcat's own error lines pass through the same filter.
            p = new ProcessBuilder().command("logcat", "-d", "-v", "time")
                    .redirectErrorStream(true).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line;
            while ((line = r.readLine()) != null) {
                if (!matchesLogLine(line, pidToInclude, excludes)) {
                    continue;
                }

                // Once more than maxMatchedLines lines match, the oldest are overwritten. With 400
                // slots and 450 matches, head ends at 50, and slots 50..399 followed by 0..49 run
                // from oldest to newest.
                lines[head] = line;
                head++;
                if (head >= maxMatchedLines) {
                    //Wrap around
                    head = 0;
                }
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        } finally {
            if (p != null) {
                // The logcat process is destroyed in finally, so it ends even when reading throws.
                p.destroy();
            }
        }

        return head;
    }

    /**
     * Check if "line" contains the PID and does not contain an excluded string.
     */
    private boolean matchesLogLine(@NonNull String line, @NonNull String pidToInclude,
            @Nullable String[] logExcludeTexts) {
        //MUST contains PID
        if (!line.contains(pidToInclude)) {
            return false;
        }

        if (logExcludeTexts != null) {
            for (String exclude : logExcludeTexts) {
                // Null entries in the exclude list are ignored.
                if (exclude == null) {
                    continue;
                }
                if (line.contains(exclude)) {
                    return false;
                }
            }
        }

        //Otherwise it matches
        return true;
    }

    private void loadLog() {
        //Limit line count
        int maxLen = 400;
        // Only the most recent 400 matching lines are kept.
        String[] logLines = new String[maxLen];
        int head = readLogcat(maxLen, logLines, 0);

        // The joined text is kept in logText so that Save writes exactly what is displayed.
        logText = joinLogLines(maxLen, logLines, head).toString();

        View contentView = getWindow().getDecorView();
        ViewUtils.setText(contentView, R.id.txtLog, logText);

        //Force scroll view to bottom
        scrollToBottom(contentView);
    }

    /**
     * Scroll DOWN the mandatory "scrollLogcat".
     * The id "scrollLogcat" MUST exist, else scrolling is ignored.
     */
    private void scrollToBottom(View contentView) {
        final ScrollView scrollView = ConversionUtils.castOrNull(ScrollView.class,
                contentView.findViewById(R.id.scrollLogcat));

        if (scrollView != null) {
            // Posting defers the scroll until the new text has been laid out. Scrolling right away
            // would use the old content height.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Join parts into single string.
     *
     * @param maxCount: the hard-coded max count parts to join.
     * @param logLines the circular buffer
     * @param head position of the oldest line
     * @return the joined lines
     */
    @NonNull
    private StringBuilder joinLogLines(int maxCount, String[] logLines, int head) {
        StringBuilder sb = new StringBuilder();
        int c = head;

        for (; ; ) {
            // Reading starts at head, the oldest slot. Slots never written stay null and add
            // nothing, and each entry is followed by a blank line.
            String str = logLines[c];
            if (str != null) {
                sb.append(str).append("\n\n");
            }

            c++;
            if (c >= maxCount) {
                //Ensure wrap-around
                c = 0;
            }

            if (c == head) {
                break;
            }
        }

        return sb;
    }

    private void saveLogToFile() {
        //Only attempt if file can be written to
        if (TextUtils.isEmpty(logText) || !FileUtils.isExternalStorageWritable()) {
            return;
        }

        // The file always goes to the root of external storage under a fixed name, so each save
        // replaces the previous one.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fname = "AremaApps-debug.log";

        path = path + File.separator + fname;

        File file = new File(path);
        //Replace an existing file
        if (file.exists()) {
            // If the old file cannot be deleted, the method returns without writing and without
            // showing any message.
            if (!file.delete()) {
                //Sorry we can't save log to file
                return;
            }
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            fos.write(logText.getBytes("UTF-8"));

            //Display toast on successful save
            DialogHelper.showToast(LogcatActivity.this, "Log saved to: " + path, 300);
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            if (fos != null) {
                try {
                    // Flush and close run in finally whenever the stream was opened. A failure
                    // there is logged and not shown to the user.
                    fos.flush();
                    fos.close();
                }catch (IOException ioe) {
                    Logger.logException(ioe);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_logcat_view);

        AppUtils.lockOrientation(this);

        View contentView = getWindow().getDecorView();
        ViewUtils.setClickListener(contentView, R.id.btnBack, backListener);
        // The left and right header texts act as the Refresh and Save buttons.
        ViewUtils.setClickListener(contentView, R.id.txtLeft, refreshListener);
        ViewUtils.setClickListener(contentView, R.id.txtRight, saveLogListener);

        // The log is read once on creation. After that, only Refresh reloads it.
        loadLog();
    }
}
