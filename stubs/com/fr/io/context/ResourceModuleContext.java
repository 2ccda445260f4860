// Stand-in for the platform's registry of resource repositories by name.
package com.fr.io.context;

import com.fr.io.repository.ResourceRepository;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's registry of the resource repositories in service, by name.
 */
public class ResourceModuleContext {

    private static final Map<String, ResourceRepository> REPOS = new ConcurrentHashMap<String, ResourceRepository>();

    public static Set<String> getServiceRepos() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(REPOS.keySet()));
    }

    public static ResourceRepository getRepoByName(String name) {
        return REPOS.get(name);
    }

    /**
     * Puts a repository in service under its identity, replacing one of the same name.
     */
    public static void addRepo(ResourceRepository repository) {
        REPOS.put(repository.getIdentity(), repository);
    }

    public static void removeRepo(String name) {
        REPOS.remove(name);
    }
}
