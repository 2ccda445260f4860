/*
 * Every instance is alike, fixed to one locale key and one error code by the class.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_User_Data_Set_Changed (error code 21300014).
 */
public class UserDataSetChangeUserNotKickOutException extends IntelligenceLocalizedException {

    /**
     * The same key is passed as message and as locale key.
     */
    public UserDataSetChangeUserNotKickOutException() {
        super("Dec-Error_User_Data_Set_Changed", "Dec-Error_User_Data_Set_Changed");
    }

    @Override
    public String errorCode() {
        return "21300014";
    }
}
