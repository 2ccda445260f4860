// Stand-in for the platform's local command service: runs the command with ProcessBuilder.
package com.fr.general.process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform's local command service: starts the command with
 * {@link ProcessBuilder} (errors merged into the output), reads its output and kills it when the
 * time-out passes, which gives exit code -1 with the output read so far.
 */
public class LocalCommandExecutorServiceImpl implements LocalCommandExecutorService {

    @Override
    public ExecuteResult executeCommand(String[] command, long timeout) throws Exception {
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            return new ExecuteResult(-1, null);
        }
        final InputStream in = process.getInputStream();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        synchronized (out) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (IOException ignore) {
                    // the process was ended
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        boolean done = process.waitFor(timeout, TimeUnit.MILLISECONDS);
        if (!done) {
            process.destroyForcibly();
        }
        reader.join(1000L);
        String text;
        synchronized (out) {
            text = out.toString("UTF-8");
        }
        return new ExecuteResult(done ? process.exitValue() : -1, text);
    }
}
