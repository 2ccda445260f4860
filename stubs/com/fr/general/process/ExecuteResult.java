// Stand-in for the platform's result of a local command: exit code and output.
package com.fr.general.process;

/**
 * Stand-in for the result of a local command: its exit code (-1 when it failed to run or timed
 * out) and its standard output.
 */
public class ExecuteResult {

    private final int exitCode;

    private final String executeOut;

    public ExecuteResult(int exitCode, String executeOut) {
        this.exitCode = exitCode;
        this.executeOut = executeOut;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getExecuteOut() {
        return executeOut;
    }
}
