/*
 * Launches Lmgrd in a child JVM on the given port and blocks until LmgrdInfo.lmgrdIsUp sees it
 * answer; stop ends the process and waits for it.
 */
package com.sellevia.flexlm.mgmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-in stubs/Lmgrd.java as the README does, and waits until it answers.
 */
final class StandIn
{
    static Process start(int port, String... options) throws Exception
    {
        // Runs the source file with the current JVM's launcher, so target/classes must already
        // hold the compiled library.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                "target/classes", "stubs/Lmgrd.java", "-p", String.valueOf(port)));
        command.addAll(Arrays.asList(options));
        // Discarding stdout drops Lmgrd's request log when no -l is given; stderr stays visible.
        Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // At most 300 polls 100 ms apart, about 30 seconds, ending early if the process dies.
        for (int i = 0; i < 300 && process.isAlive() && !LmgrdInfo.lmgrdIsUp(port, "localhost"); i++)
        {
            Thread.sleep(100);
        }
        if (!LmgrdInfo.lmgrdIsUp(port, "localhost"))
        {
            stop(process);
            throw new IllegalStateException("the stand-in did not start on port " + port);
        }
        return process;
    }

    static void stop(Process process) throws InterruptedException
    {
        // start may throw before @Before assigns the process, leaving null here from @After.
        if (process != null)
        {
            process.destroy();
            process.waitFor();
        }
    }
}
