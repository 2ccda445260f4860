/*
 * Plugin hook for sending a result workbook by email with the given settings. accept tells whether
 * it handles that workbook, and contentFormatRequired tells which content formats it needs.
 */
package com.fr.decision.fun;

import com.fr.decision.basic.EmailAttr;
import com.fr.report.ResultWorkBookProvider;
import com.fr.stable.fun.mark.Mutable;

public interface EmailSendProvider extends Mutable {
    String MARK_STRING = "EmailSendProvider";

    int CURRENT_LEVEL = 1;

    boolean sendMail(ResultWorkBookProvider workBook, EmailAttr emailSettings) throws Exception;

    boolean accept(ResultWorkBookProvider workBook);

    boolean contentFormatRequired(ContentFormat format);

    /**
     * The content formats a sender can ask for: HTML or image.
     */
    enum ContentFormat {
        HTML,
        IMAGE
    }
}
