package com.fr.decision.webservice.bean.register;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The answer of a register call: whether it succeeded, the reason when it did not, and its data.
 */
public class RegisterGenericBean<T> extends BaseBean {

    private static final long serialVersionUID = 1928374650912837465L;

    private boolean success;

    private String reason;

    private T data;

    /**
     * Nothing is checked: a success may still carry a reason, and data may be null on either
     * outcome.
     */
    public RegisterGenericBean(boolean success, String reason, T data) {
        this.success = success;
        this.reason = reason;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    public T getData() {
        return data;
    }
}
