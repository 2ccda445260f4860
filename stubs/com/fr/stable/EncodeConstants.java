// Stand-in for the platform's encoding constants: the request encodings offered on the settings page.
package com.fr.stable;

/**
 * The request encodings offered on the settings page.
 */
public class EncodeConstants {

    public static final String ENCODING_UTF_8 = "UTF-8";

    public static final String[] ENCODING_ARRAY = {"GBK", "BIG5", "ISO-8859-1", ENCODING_UTF_8, "UTF-16", "EUC_JP", "EUC_KR", "CP850"};

    private EncodeConstants() {
    }
}
