package com.garbetor.android.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of /proc/[pid]/cgroup: "hierarchy-id:subsystems:cgroup-path"
 */
public class CgroupEntry implements Parcelable {

    /** Comma-separated subsystem list, eg "cpu,cpuacct" */
    public final String subsystems;

    /**
     * @throws IllegalArgumentException when the line is not three colon-separated fields led by a
     *                                  numeric hierarchy id
     */
    public CgroupEntry(String line) {
        // The limit of 3 keeps any colons inside the path in the third field, so "4:cpu:/a:b"
        // still splits into three.
        String[] fields = line.split(":", 3);
        if (fields.length != 3) {
            throw new IllegalArgumentException("Malformed cgroup line: " + line);
        }
        // The result is discarded. This parse only rejects a non-numeric id, and
        // NumberFormatException is itself an IllegalArgumentException.
        Integer.parseInt(fields[0]);
        subsystems = fields[1];
    }

    /**
     * Only subsystems is parcelled, matching writeToParcel. The hierarchy id and the path do not
     * survive a parcel round trip.
     */
    protected CgroupEntry(Parcel in) {
        subsystems = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subsystems);
    }

    public static final Creator<CgroupEntry> CREATOR = new Creator<CgroupEntry>() {
        @Override
        public CgroupEntry createFromParcel(Parcel in) {
            return new CgroupEntry(in);
        }

        @Override
        public CgroupEntry[] newArray(int size) {
            return new CgroupEntry[size];
        }
    };
}
