package com.garbetor.android.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class representing /proc/[pid]/cgroup file
 * Contains information about CGROUPS in which the process is
 * For each CGROUP, there's a subsystem list
 */
public final class ProcessCgroup extends ProcFile {

    public static ProcessCgroup forPid(int pid) throws IOException {
        return new ProcessCgroup(String.format("/proc/%d/cgroup", pid));
    }

    /**
     * Reads and parses the given cgroup file
     */
    private ProcessCgroup(String path) throws IOException {
        // readFile joins lines with "\n", so splitting on it restores the original lines. Lines
        // that CgroupEntry rejects are dropped, so entries can be shorter than the file.
        super(path);
        final String[] lines = content.split("\n");
        entries = new ArrayList<>();
        for (String line : lines) {
            try {
                entries.add(new CgroupEntry(line));
            } catch (Exception ignored) {
                // skip lines that cannot be parsed
            }
        }
    }

    /**
     * Must read in the order writeToParcel writes: the ProcFile path and content first, then the
     * entry list.
     */
    private ProcessCgroup(Parcel source) {
        super(source);
        entries = source.createTypedArrayList(CgroupEntry.CREATOR);
    }

    /**
     * Sub-system list for each cgroup
     */
    public final ArrayList<CgroupEntry> entries;

    /**
     * Find the entry for the given sub-system string
     * @param subsystemString eg 'cpuacct', 'memory', ...
     * @return the {@link CgroupEntry} corresponding the the given subsystem, or null if not found
     */
    public CgroupEntry findSubsystem(String subsystemString) {
        // Matches whole names in the comma-separated subsystems field. For example, "cpu,cpuacct"
        // matches "cpuacct" but not "cpua". The first matching entry wins.
        for (CgroupEntry cgroupEntry : entries) {
            for (String subsystem : cgroupEntry.subsystems.split(",")) {
                if (subsystem.equals(subsystemString)) return cgroupEntry;
            }
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(entries);
    }

    public static final Creator<ProcessCgroup> CREATOR = new Creator<ProcessCgroup>() {
        @Override
        public ProcessCgroup createFromParcel(Parcel source) {
            return new ProcessCgroup(source);
        }

        @Override
        public ProcessCgroup[] newArray(int size) {
            return new ProcessCgroup[size];
        }
    };
}
