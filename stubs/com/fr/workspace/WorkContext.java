// Stand-in for the platform's work folder context: the work folder is the folder named by the system property {@code decision.home} (default {@code webroot} under the current folder).
package com.fr.workspace;

import com.fr.workspace.resource.WorkResource;

/**
 * Stand-in for the platform's work folder context: the work folder is the folder named by the
 * system property {@code decision.home} (default {@code webroot} under the current folder).
 */
public class WorkContext {

    public static final String HOME_PROPERTY = "decision.home";

    public static Workspace getCurrent() {
        return new Workspace(System.getProperty(HOME_PROPERTY, "webroot"));
    }

    /**
     * The files of the work folder.
     */
    public static WorkResource getWorkResource() {
        return new WorkResource(getCurrent().getPath());
    }
}
