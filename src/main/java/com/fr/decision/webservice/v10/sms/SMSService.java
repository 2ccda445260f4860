/*
 * Exposes the SMS settings to the web layer by merging account data from SMSManager with switches
 * from MarketConfig, converting the JSON arrays in that data into plain lists of maps. It also
 * writes the SMS on/off switch inside a configuration transaction and sends rate-limited test
 * messages. isSMSOpen, isSMSAvailable and getSMSInfo all read the same two switches, so an SMS
 * feature counts as on only when the config flag and the manager's support flag agree.
 */
package com.fr.decision.webservice.v10.sms;

import com.fr.base.sms.SMSManager;
import com.fr.config.Configuration;
import com.fr.config.MarketConfig;
import com.fr.decision.config.APILimitConfig;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.utils.DecisionAPICallLimiterUtils;
import com.fr.decision.webservice.utils.NextDayTicketIssuer;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SMSService {

    /**
     * Lazily created single instance; volatile lets the double-checked locking in getInstance hand
     * out a fully built object to every thread.
     */
    private static volatile SMSService instance =  null;

    public static SMSService getInstance() {
        if (instance == null) {
            synchronized (SMSService.class) {
                if (instance == null) {
                    instance = new SMSService();
                }
            }
        }
        return instance;
    }

    /**
     * Starts from the manager's account map and rewrites its JSON array entries in place, so
     * callers get lists of maps under the same keys. Keys the manager did not return stay absent.
     */
    public Map<String, Object> getSMSInfo() throws Exception {
        Map<String, Object> result = SMSManager.getInstance().getAccountInfo();
        initSmsModels(result, "publicModel");
        initSmsModels(result, "privateModel");
        initSmsSign(result, "sign");
        result.put("username", MarketConfig.getInstance().getBbsUsername());
        result.put("isSMSOpen", isSMSOpen());
        result.put("isSMSFuncSupport", SMSManager.getInstance().isSMSFuncSupport());
        result.put("isOnline", WebServiceUtils.isOnline());
        return result;
    }

    /**
     * 判断短信开关是否打开
     * */
    public boolean isSMSOpen() {
        // Both must hold: with the config flag on but no function support, this returns false.
        return MarketConfig.getInstance().isSMSOpen() && SMSManager.getInstance().isSMSFuncSupport();
    }

    /**
     * Stricter than isSMSOpen: it also requires the SMS app flag, so open-but-not-enabled reports
     * false.
     */
    public boolean isSMSAvailable() {
        return isSMSOpen() && MarketConfig.getInstance().isSMSAppEnable();
    }

    public void setSMSConfig(final boolean smsOpen) throws Exception {
        // The worker sets the flag and logs the operation inside one Configurations.update, and
        // targets names MarketConfig as the configuration the update touches.
        Configurations.update(new Worker() {
            @Override
            public void run() {
                MarketConfig.getInstance().setSMSOpen(smsOpen);
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Authority_PlatformModule",
                        "Dec-System_SMS", "Dec-System_SMS_Platform", smsOpen ? "Dec-Log_Open" : "Dec-Log_Close"));
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MarketConfig.class};
            }
        });
    }

    /**
     * 发送测试短信接口
     */
    public Map<String, Object> smsTest(String mobile) throws Exception {
        // 如果是超过了效率阈值，抛出异常
        DecisionAPICallLimiterUtils.callFreqCheck("smsTestFreq", TimeUnit.SECONDS, APILimitConfig.getInstance().getCallInterval());
        // 如果超了调用上限，抛出异常
        DecisionAPICallLimiterUtils.callMaxCheck("smsTestMax", APILimitConfig.getInstance().getMaxCallCount(), TimeUnit.DAYS, 1L, new NextDayTicketIssuer());
        Map<String, Object> result = new HashMap<String, Object>();
        JSONObject jo = SMSManager.getInstance().sendTestSMS(mobile);
        // Only a status of exactly "success" is passed through; any other status, including an
        // absent one, becomes code "failed" with the manager's msg attached.
        String resCode = jo.optString("status"), msg = jo.optString("msg");
        if(ComparatorUtils.equals("success", resCode)) {
            result.put("code", resCode);
        }
        else {
            result.put("code", "failed");
            result.put("message", msg);
        }
        return result;
    }

    /**
     * When the key is present its value must be a JSONArray; each element is reduced to its id and
     * content strings, so other fields from the manager are dropped.
     */
    private void initSmsModels(Map<String, Object> result, String key) {
        if (result.containsKey(key)) {
            List<Map<String, Object>> smsModels = new ArrayList<Map<String, Object>>();
            JSONArray ja = (JSONArray) result.get(key);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", jo.optString("id"));
                map.put("content", jo.optString("content"));
                smsModels.add(map);
            }
            result.put(key, smsModels);
        }
    }

    /**
     * Same reshaping as initSmsModels, but the id is read as an int and is_default as a boolean,
     * so the front end gets typed values.
     */
    private void initSmsSign(Map<String, Object> result, String key) {
        if (result.containsKey(key)) {
            List<Map<String, Object>> smsSign = new ArrayList<Map<String, Object>>();
            JSONArray ja = (JSONArray) result.get(key);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", jo.optInt("id"));
                map.put("sign", jo.optString("sign"));
                map.put("is_default", jo.optBoolean("is_default"));
                smsSign.add(map);
            }
            result.put(key, smsSign);
        }
    }


}
