// Stand-in for the platform's local command service.
package com.fr.general.process;

/**
 * Stand-in for the platform's service that runs a command on this machine with a time-out.
 */
public interface LocalCommandExecutorService {

    /**
     * Runs the command and waits at most timeout milliseconds for it.
     */
    ExecuteResult executeCommand(String[] command, long timeout) throws Exception;
}
