// Stand-in for the platform's SMS gateway client; the gateway is a remote server that cannot be had.
package com.fr.base.sms;

import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's SMS gateway client. The SMS gateway is a remote server that cannot
 * be had here: the SMS function is not supported, the account is empty and a test message is
 * refused with a failed status.
 */
public class SMSManager {

    private static final SMSManager INSTANCE = new SMSManager();

    public static SMSManager getInstance() {
        return INSTANCE;
    }

    public boolean isSMSFuncSupport() {
        return false;
    }

    public Map<String, Object> getAccountInfo() {
        return new HashMap<String, Object>();
    }

    public JSONObject sendTestSMS(String mobile) {
        JSONObject result = new JSONObject();
        result.put("status", "failed");
        result.put("msg", "The SMS gateway is not available");
        return result;
    }

    /**
     * Sends a message by the template to the mobile number: the gateway is not available, so the
     * send is refused with an exception.
     */
    public JSONObject sendSMS(String templateCode, String mobile, JSONObject params, String receiverName) throws Exception {
        throw new IllegalStateException("The SMS gateway is not available");
    }
}
