// Stand-in for the platform's result workbook type (a calculated report), named by the mail plug-in interface.
package com.fr.report;

/**
 * A calculated report (result workbook): its sheets by index.
 */
public interface ResultWorkBookProvider {

    int getReportCount();
}
