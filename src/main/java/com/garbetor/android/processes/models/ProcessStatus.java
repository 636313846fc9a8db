package com.garbetor.android.processes.models;

import java.io.IOException;

/**
 * Class representing /proc/[pid]/status file
 */
public final class ProcessStatus extends ProcFile {

    public static ProcessStatus forPid(int pid) throws IOException {
        return new ProcessStatus(String.format("/proc/%d/status", pid));
    }

    private ProcessStatus(String path) throws IOException {
        super(path);
    }

    /**
     * The value of the "Name:" line, or null when there is none
     */
    public String getName() {
        // Only the first "Name:" line counts. Trimming drops the tab or spaces after the colon.
        for (String line : content.split("\n")) {
            if (line.startsWith("Name:")) {
                return line.substring("Name:".length()).trim();
            }
        }
        return null;
    }
}
