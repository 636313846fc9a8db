/*
 * Builds a list of AppProcess objects by scanning /proc for directories whose names parse as
 * integers and treating each name as a PID. Entries that fail to parse, or whose AppProcess
 * constructor throws InvalidProcessException or IOException, are skipped silently.
 */
package com.garbetor.android.processes;

import com.garbetor.android.processes.models.AppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes that can be read as app processes
 */
public class ProcessLister {

    public static List<AppProcess> listProcesses() {
        List<AppProcess> processes = new ArrayList<>();

        for (File f : new File("/proc").listFiles()) {
            if (!f.isDirectory()) continue;
            try {
                // Non-numeric directories such as "self" fail here and drop into the empty catch
                // below.
                int pid = Integer.parseInt(f.getName());
                processes.add(new AppProcess(pid));
            } catch (NumberFormatException ignored) {
            } catch (AppProcess.InvalidProcessException|IOException ignored) {

            }
        }

        return processes;
    }

}
