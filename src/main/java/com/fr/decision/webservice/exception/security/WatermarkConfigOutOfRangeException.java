package com.fr.decision.webservice.exception.security;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal of watermark gaps below their minimum, with the locale key
 * Dec-Error_Watermark_Config_Out_Of_Range (error code 21300090).
 */
public class WatermarkConfigOutOfRangeException extends IntelligenceLocalizedException {

    public WatermarkConfigOutOfRangeException() {
        // The key is both message and locale key; code 21300090 is the only watermark refusal
        // here.
        super("Dec-Error_Watermark_Config_Out_Of_Range", "Dec-Error_Watermark_Config_Out_Of_Range");
    }

    @Override
    public String errorCode() {
        return "21300090";
    }
}
