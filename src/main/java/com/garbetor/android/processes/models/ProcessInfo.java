/*
 * Holds a process's PID and command line, with the command line read at construction. Each getter
 * calls the matching forPid with the stored pid on every call. Only pid and cmdline survive
 * parceling: writeToParcel writes cmdline and then pid, and the Parcel constructor reads them in
 * that same order.
 */
package com.garbetor.android.processes.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Contains all process info
 */
public class ProcessInfo implements Parcelable {

    /** /proc/*\/cmdline */
    public final String cmdline;

    /** PID */
    public final int pid;

    /**
     * Reads /proc/<pid>/cmdline and trims it. If the read fails or the result is null or empty, it
     * falls back to the name from ProcessStatus.forPid, and any IOException from that call reaches
     * the caller.
     */
    static String readCmdline(int pid) throws IOException {
        String cmdline = null;
        try {
            // trim() strips characters at or below a space, which includes the NUL bytes that end
            // cmdline; for "a/b\0-x\0" it gives "a/b\0-x", so NULs between arguments stay.
            cmdline = ProcFile.readFile(String.format("/proc/%d/cmdline", pid)).trim();
        } catch (IOException ignored) {
        }

        if (TextUtils.isEmpty(cmdline)) {
            cmdline = ProcessStatus.forPid(pid).getName();
        }
        return cmdline;
    }

    /**
     * Gathers all info for the given PID
     */
    public ProcessInfo(int pid) throws IOException {
        this.pid = pid;
        cmdline = readCmdline(pid);
    }

    /**
     * Retrieves Cgroup info about current process
     */
    public ProcessCgroup getCgroup() throws IOException {
        return ProcessCgroup.forPid(pid);
    }

    /**
     * Retrieves Status info about current process
     */
    public ProcessStatus getStatus() throws IOException {
        return ProcessStatus.forPid(pid);
    }

    /**
     * Retrieves Stat info about current process
     */
    public ProcessStat getStat() throws IOException {
        return ProcessStat.forPid(pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmdline);
        dest.writeInt(pid);
    }

    protected ProcessInfo(Parcel in) {
        cmdline = in.readString();
        pid = in.readInt();
    }

    public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel in) {
            return new ProcessInfo(in);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };
}
