/*
 * A refusal that needs no arguments; its key and error code are set by the class alone.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Add_User_Product_Type (error code 21300010).
 */
public class AddUserProductTypeException extends IntelligenceLocalizedException {

    /**
     * The key is given as both message and locale key.
     */
    public AddUserProductTypeException() {
        super("Dec-Error_Add_User_Product_Type", "Dec-Error_Add_User_Product_Type");
    }

    @Override
    public String errorCode() {
        return "21300010";
    }
}
