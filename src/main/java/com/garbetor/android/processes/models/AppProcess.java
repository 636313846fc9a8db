package com.garbetor.android.processes.models;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * A process started for an app: its cmdline is the app's package name, with an optional
 * ":name" suffix for the app's extra processes.
 */
public class AppProcess extends ProcessInfo {

    /**
     * Needs at least two dot-separated segments, each starting with a letter. For example,
     * "com.example.app:remote" matches and "init" does not.
     */
    private static final Pattern PACKAGE_NAME =
            Pattern.compile("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+(:.+)?");

    public AppProcess(int pid) throws IOException, InvalidProcessException {
        super(pid);
        if (cmdline == null || !PACKAGE_NAME.matcher(cmdline).matches()) {
            throw new InvalidProcessException(pid);
        }
    }

    /**
     * The cmdline without its ":name" process suffix
     */
    public String getPackageName() {
        // "com.example.app:remote" gives "com.example.app". The constructor has already rejected a
        // null cmdline.
        return cmdline.split(":")[0];
    }

    public static final class InvalidProcessException extends Exception {
        public InvalidProcessException(int pid) {
            super(String.format("The process %d does not belong to an app", pid));
        }
    }
}
