/*
 * Wraps one process's /proc/[pid]/stat file: forPid formats the path from the pid and hands it to
 * the ProcFile constructor.
 */
package com.garbetor.android.processes.models;

import java.io.IOException;

/**
 * Class representing /proc/[pid]/stat file
 */
public final class ProcessStat extends ProcFile {

    public static ProcessStat forPid(int pid) throws IOException {
        return new ProcessStat(String.format("/proc/%d/stat", pid));
    }

    private ProcessStat(String path) throws IOException {
        super(path);
    }
}
