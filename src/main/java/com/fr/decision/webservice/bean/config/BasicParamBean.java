/*
 * Carries basic server-side parameters as plain properties: encodings, reportlet and resource path
 * names, charset, servlet path, gzip and resource-server switches, proxy use, request ports,
 * socket context, protocol and key store settings. Each setter stores its argument as given with
 * no validation, and each getter returns the stored field, so a null that is set is read back as
 * null. Only encodingArray, reportletPathName and resourcePathName have non-null defaults.
 */
package com.fr.decision.webservice.bean.config;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.stable.EncodeConstants;

/**
 * 基础参数服务端生成的数据实体
 *
 */
public class BasicParamBean extends BaseBean {
    private static final long serialVersionUID = -2567919194521872843L;

    /**
     * 请求编码数组
     */
    private String[] encodingArray = EncodeConstants.ENCODING_ARRAY;
    /**
     * Defaults to "reportlets" until a setter replaces it; resourcePathName below defaults to
     * "resources" in the same way.
     */
    private String reportletPathName = "reportlets";
    private String resourcePathName = "resources";
    /**
     * Null until set, as are the other object fields from here down.
     */
    private String serverCharSet;
    private String servletPathName;
    /**
     * The boolean flags below default to false and firstDayOfWeek defaults to 0 until set.
     */
    private boolean supportGzip;
    private boolean useResServer;
    private String resourceServerPath;
    private boolean transferred;
    private boolean cloudCenter;
    private int firstDayOfWeek;

    private boolean usingProxy;

    /**
     * A boxed array, so entries may be null; the field itself is null until setRequestPort runs,
     * and the getter returns that same array.
     */
    private Integer[] requestPort;

    private String socketContext;

    private String protocol;

    /**
     * keyStore, keyStorePassword and keyStoreFormat are three independent strings; setting one
     * does not fill in or check the others.
     */
    private String keyStore;

    private String keyStorePassword;

    private String keyStoreFormat;

    public boolean isSupportGzip() {
        return supportGzip;
    }

    public void setSupportGzip(boolean isSupportGzip) {
        this.supportGzip = isSupportGzip;
    }

    public boolean isUseResServer() {
        return useResServer;
    }

    public void setUseResServer(boolean isUseResServer) {
        this.useResServer = isUseResServer;
    }

    public String getResourceServerPath() {
        return resourceServerPath;
    }

    public void setResourceServerPath(String resourceServerPath) {
        this.resourceServerPath = resourceServerPath;
    }

    public String getServerCharSet() {
        return serverCharSet;
    }

    public void setServerCharSet(String serverCharSet) {
        this.serverCharSet = serverCharSet;
    }

    public String getReportletPathName() {
        return reportletPathName;
    }

    public void setReportletPathName(String reportletPathName) {
        this.reportletPathName = reportletPathName;
    }

    public String getResourcePathName() {
        return resourcePathName;
    }

    public void setResourcePathName(String resourcePathName) {
        this.resourcePathName = resourcePathName;
    }

    public String getServletPathName() {
        return servletPathName;
    }

    public void setServletPathName(String servletPathName) {
        this.servletPathName = servletPathName;
    }

    /**
     * Returns the stored array itself; by default that is the array held by
     * EncodeConstants.ENCODING_ARRAY, not a copy of it.
     */
    public String[] getEncodingArray() {
        return encodingArray;
    }

    /**
     * Replaces the reference; a null argument is stored and later returned as null.
     */
    public void setEncodingArray(String[] encodingArray) {
        this.encodingArray = encodingArray;
    }

    public boolean isTransferred() {
        return transferred;
    }

    public void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }

    public boolean isCloudCenter() {
        return cloudCenter;
    }

    public void setCloudCenter(boolean cloudCenter) {
        this.cloudCenter = cloudCenter;
    }

    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public boolean isUsingProxy() {
        return usingProxy;
    }

    public void setUsingProxy(boolean usingProxy) {
        this.usingProxy = usingProxy;
    }

    public Integer[] getRequestPort() {
        return requestPort;
    }

    public void setRequestPort(Integer[] requestPort) {
        this.requestPort = requestPort;
    }

    public String getSocketContext() {
        return socketContext;
    }

    public void setSocketContext(String socketContext) {
        this.socketContext = socketContext;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(String keyStore) {
        this.keyStore = keyStore;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    public String getKeyStoreFormat() {
        return keyStoreFormat;
    }

    public void setKeyStoreFormat(String keyStoreFormat) {
        this.keyStoreFormat = keyStoreFormat;
    }
}
