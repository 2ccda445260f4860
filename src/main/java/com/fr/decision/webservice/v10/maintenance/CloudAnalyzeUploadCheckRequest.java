/*
 * Describes a market API request named "AnalyzeUploadCheck" that carries an app ID and a start and
 * end time as plain strings to the URL the cloud center resolves for
 * "market.analyze.upload.check", reading a default market response. Setters return the request
 * itself so values can be set in one chained expression. check validates all three values through
 * checkStringParam, which can report a bad one as ApiException.
 */
package com.fr.decision.webservice.v10.maintenance;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiRequest;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.general.CloudCenter;

import java.util.HashMap;
import java.util.Map;

public class CloudAnalyzeUploadCheckRequest extends BaseMarketApiRequest<DefaultMarketApiResponse> {

    public static final String API_METHOD = "AnalyzeUploadCheck";

    public static final String APP_ID = "app_id";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";

    private String appId;
    private String startTime;
    private String endTime;

    public String getAppId() {
        return appId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public CloudAnalyzeUploadCheckRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public CloudAnalyzeUploadCheckRequest setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public CloudAnalyzeUploadCheckRequest setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return API_METHOD;
    }

    @Override
    public String getRequestUrl() {
        return CloudCenter.getInstance().acquireUrlByKind("market.analyze.upload.check", "");
    }

    /**
     * A new map per call holds exactly the app_id, start_time and end_time entries; the times pass
     * through as given, without parsing or ordering.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(APP_ID, appId);
        map.put(START_TIME, startTime);
        map.put(END_TIME, endTime);
        return map;
    }

    @Override
    public Class<DefaultMarketApiResponse> getResponseClass() {
        return DefaultMarketApiResponse.class;
    }

    /**
     * Checks run in the order app ID, start time, end time, so if checkStringParam throws, the
     * first bad value in that order is the one reported.
     */
    @Override
    public void check() throws ApiException {
        checkStringParam(APP_ID, appId);
        checkStringParam(START_TIME, startTime);
        checkStringParam(END_TIME, endTime);
    }
}
