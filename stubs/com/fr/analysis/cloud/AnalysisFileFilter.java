// Stand-in for the platform's filter of analysis data packs, for CloudAnalysisManager.mergeFile.
package com.fr.analysis.cloud;

/**
 * Stand-in for a filter of the data packs in the work folder's {@code treasures} folder, by file
 * name (such as {@code treas202403.zip}).
 */
public interface AnalysisFileFilter {

    boolean accept(String fileName);
}
