/*
 * Tests the process model classes against real data instead of mocks. A temporary file stands in
 * for a cgroup listing, and real child processes of the test JVM stand in for app processes. Each
 * child is started through bash with exec -a, so its argv0, and thus its cmdline, can be set
 * freely while its status name stays "cat". The tests need bash on the test machine, and each
 * child must be destroyed in a finally block.
 */
package com.garbetor.android.processes.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProcessModelsTest {
    /**
     * The pid of the JVM running the tests, narrowed to int for the constructors that take a pid.
     */
    private static final int SELF = (int) ProcessHandle.current().pid();

    /** A process whose cmdline is argv0 alone; its status name is "cat". */
    private static Process sleeper(String argv0) throws Exception {
        // cat waits on its open stdin, so the child lives until destroy() is called.
        Process process = new ProcessBuilder("bash", "-c", "exec -a '" + argv0 + "' cat").start();
        // Until bash performs the exec, the status name is still bash's own. The loop polls up to
        // 100 times, 20 ms apart (about 2 s), for the name to become "cat".
        for (int i = 0; i < 100 && !ProcessStatus.forPid((int) process.pid()).getName().equals("cat"); i++) {
            Thread.sleep(20);
        }
        return process;
    }

    @Test
    public void findSubsystemMatchesWholeNamesAndMalformedLinesAreSkipped() throws Exception {
        File file = File.createTempFile("cgroup", "");
        // Three lines are well formed. "no colons" has too few fields and "x:pids:/" has a
        // non-numeric id, so both are skipped, giving 3 entries. "cpuacct" appears both inside
        // "cpu,cpuacct" and on the last line, and the first match is expected. "cpua" is only a
        // prefix and must not match.
        Files.writeString(file.toPath(), "4:cpu,cpuacct:/apps\n3:memory:/\nno colons\nx:pids:/\n2:cpuacct:/bg\n");
        ProcessCgroup cgroup = ReflectionHelpers.callConstructor(ProcessCgroup.class,
                ReflectionHelpers.ClassParameter.from(String.class, file.getPath()));

        assertEquals(3, cgroup.entries.size());
        assertSame(cgroup.entries.get(0), cgroup.findSubsystem("cpuacct"));
        assertSame(cgroup.entries.get(1), cgroup.findSubsystem("memory"));
        assertNull(cgroup.findSubsystem("cpua"));
    }

    @Test
    public void aBlankCmdlineFallsBackToTheStatusName() throws Exception {
        // An empty argv0 gives a blank cmdline, which is expected to fall back to the status name
        // "cat".
        Process process = sleeper("");
        try {
            assertEquals("cat", new ProcessInfo((int) process.pid()).cmdline);
        } finally {
            process.destroy();
        }
    }

    @Test
    public void onlyAPackageNamedProcessIsAnAppProcess() throws Exception {
        Process process = sleeper("com.example.app:remote");
        try {
            // The package name is the part before the colon, so the ":remote" process suffix is
            // dropped.
            assertEquals("com.example.app", new AppProcess((int) process.pid()).getPackageName());
        } finally {
            process.destroy();
        }
        try {
            // The JVM's own command line is not a package name, so the constructor must throw. The
            // exception's message must name the pid.
            new AppProcess(SELF);
            throw new AssertionError("the JVM is not an app process");
        } catch (AppProcess.InvalidProcessException expected) {
            assertTrue(expected.getMessage().contains(String.valueOf(SELF)));
        }
    }
}
