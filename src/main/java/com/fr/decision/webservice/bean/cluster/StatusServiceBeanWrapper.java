/*
 * Wraps another StatusServiceBean: the overridden getters and setters for system, host, port,
 * password, open and nodes read and write the wrapped object. The vailable flag lives only on the
 * wrapper and starts false. Fields the wrapper inherits for itself are not touched by these
 * accessors.
 */
package com.fr.decision.webservice.bean.cluster;

import java.util.List;

/**
 * 对StatusServiceBean进行包装，所有属性的读写都委托给被包装的对象，并额外记录vailable标记
 */
public class StatusServiceBeanWrapper extends StatusServiceBean {
    private StatusServiceBean baseBean;
    private boolean vailable = false;

    /**
     * No null check; with a null bean every delegating accessor throws NullPointerException.
     */
    public StatusServiceBeanWrapper(StatusServiceBean baseBean) {
        this.baseBean = baseBean;
    }

    public StatusServiceBean getStatusServiceBean() {
        return baseBean;
    }

    /**
     * Swaps the delegate, so later reads return the new bean's values; vailable keeps its current
     * value.
     */
    public void setStatusServiceBean(StatusServiceBean statusServiceBean) {
        baseBean = statusServiceBean;
    }

    public boolean isVailable() {
        return vailable;
    }

    public void setVailable(boolean vailable) {
        this.vailable = vailable;
    }

    @Override
    public String getSystem() {
        return baseBean.getSystem();
    }

    @Override
    public void setSystem(String system) {
        baseBean.setSystem(system);
    }

    @Override
    public String getHost() {
        return baseBean.getHost();
    }

    @Override
    public void setHost(String host) {
        baseBean.setHost(host);
    }

    @Override
    public int getPort() {
        return baseBean.getPort();
    }

    @Override
    public void setPort(int port) {
        baseBean.setPort(port);
    }

    @Override
    public String getPassword() {
        return baseBean.getPassword();
    }

    @Override
    public void setPassword(String password) {
        // Writes go to the wrapped bean, so any other holder of that bean sees the change.
        baseBean.setPassword(password);
    }

    @Override
    public boolean isOpen() {
        return baseBean.isOpen();
    }

    @Override
    public void setOpen(boolean open) {
        baseBean.setOpen(open);
    }

    @Override
    public List<StateServerNode> getNodes() {
        return baseBean.getNodes();
    }

    @Override
    public void setNodes(List<StateServerNode> nodes) {
        baseBean.setNodes(nodes);
    }

}
