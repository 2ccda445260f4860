/*
 * Mutable holder of the licence settings (type, server address, company) and of the local machine
 * facts (machine code, app name, MAC addresses), filled through setters and read back through
 * getters. Nothing is checked or defaulted, so an unset field stays 0 or null.
 */
package com.fr.decision.webservice.bean.register;

import com.fr.decision.webservice.bean.BaseBean;

import java.util.List;

/**
 * The licence settings and the facts of this machine that a licence is issued for.
 */
public class RegisterConfigBean extends BaseBean {

    private static final long serialVersionUID = 7391048263518470926L;

    /**
     * The licence type as a plain int; no range check is made, so any value set is returned
     * unchanged.
     */
    private int type;

    private String serverAddress;

    private String localMachineCode;

    private String localAppName;

    private String companyName;

    /**
     * One entry per MAC address; the setter stores the list by reference without copying it.
     */
    private List<String> localMacAddress;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getLocalMachineCode() {
        return localMachineCode;
    }

    public void setLocalMachineCode(String localMachineCode) {
        this.localMachineCode = localMachineCode;
    }

    public String getLocalAppName() {
        return localAppName;
    }

    public void setLocalAppName(String localAppName) {
        this.localAppName = localAppName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public List<String> getLocalMacAddress() {
        return localMacAddress;
    }

    public void setLocalMacAddress(List<String> localMacAddress) {
        this.localMacAddress = localMacAddress;
    }
}
