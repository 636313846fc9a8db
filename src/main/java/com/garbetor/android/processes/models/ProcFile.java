/*
 * Represents a file under /proc whose whole text is read once, at construction, into content and
 * can be sent across a Parcel. Subclasses pass a path to the protected constructor. writeToParcel
 * writes the absolute path and then content, and the Parcel constructor reads them back in that
 * same order, so the two must change together.
 */
package com.garbetor.android.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

    /**
     * Reads a file and returns its content as string
     */
    protected static String readFile(String filePath) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder fileData = new StringBuilder();

            reader = new BufferedReader(new FileReader(filePath));
            String line = reader.readLine();
            String sep = "";

            // Lines are joined with "\n" between them but none after the last, so a trailing
            // newline in the file is dropped.
            while (line != null) {
                fileData.append(sep);
                fileData.append(line);
                sep = "\n";
                line = reader.readLine();
            }

            return fileData.toString();
        } finally {
            // The reader is closed even when a read throws, and the exception still reaches the
            // caller.
            if (reader != null)
                reader.close();
        }
    }

    public final String content;

    protected ProcFile(String pathname) throws IOException {
        super(pathname);
        this.content = readFile(pathname);
    }

    protected ProcFile(Parcel source) {
        super(source.readString());
        this.content = source.readString();
    }

    @Override
    public long length() {
        // Reports the character count of the cached content instead of asking the file system for
        // a size.
        return content.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        @Override
        public ProcFile createFromParcel(Parcel source) {
            return new ProcFile(source);
        }

        @Override
        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };
}
