/*
 * Describes a market API request named "AnalyzeAppInfo" that sends one app ID to the URL the cloud
 * center resolves for the kind "market.analyze.app.info" and reads a default market response.
 * check validates the ID through checkStringParam, which can report a bad value as ApiException.
 */
package com.fr.decision.webservice.v10.maintenance;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiRequest;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.general.CloudCenter;

import java.util.HashMap;
import java.util.Map;

public class CloudAnalyzeAppInfoRequest  extends BaseMarketApiRequest<DefaultMarketApiResponse> {

    public static final String API_METHOD = "AnalyzeAppInfo";

    public static final String APP_ID = "app_id";

    private String appId;

    public String getAppId() {
        return appId;
    }

    public CloudAnalyzeAppInfoRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return API_METHOD;
    }

    @Override
    public String getRequestUrl() {
        return CloudCenter.getInstance().acquireUrlByKind("market.analyze.app.info", "");
    }

    /**
     * A new map per call holds only the app_id entry; a null ID is stored as a null value.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(APP_ID, appId);
        return map;
    }

    @Override
    public Class<DefaultMarketApiResponse> getResponseClass() {
        return DefaultMarketApiResponse.class;
    }

    @Override
    public void check() throws ApiException {
        checkStringParam(APP_ID, appId);
    }
}
