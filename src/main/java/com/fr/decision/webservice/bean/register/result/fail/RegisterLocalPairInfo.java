package com.fr.decision.webservice.bean.register.result.fail;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * One comparison of a licence entry with this installation: the sign of the entry, the licence's
 * value, the local value, whether they match, and the reason shown when they do not.
 */
public class RegisterLocalPairInfo extends BaseBean {

    private static final long serialVersionUID = -8172635409182736450L;

    private int sign;

    private Object licValue;

    private Object localValue;

    private boolean match;

    private String reason;

    /**
     * Private: instances come only from Builder, whose type parameter makes both values the same
     * type. Once built, the bean is read-only.
     */
    private RegisterLocalPairInfo(Builder<?> builder) {
        this.sign = builder.sign;
        this.licValue = builder.licValue;
        this.localValue = builder.localValue;
        this.match = builder.match;
        this.reason = builder.reason;
    }

    public int getSign() {
        return sign;
    }

    public Object getLicValue() {
        return licValue;
    }

    public Object getLocalValue() {
        return localValue;
    }

    public boolean isMatch() {
        return match;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Builds a comparison of two values of one type.
     */
    public static class Builder<T> {

        private final int sign;

        private final T licValue;

        private final T localValue;

        /**
         * Defaults to false, and reason to null, when the caller skips them. A builder given only
         * its three constructor values yields a mismatch with no reason.
         */
        private boolean match;

        private String reason;

        public Builder(int sign, T licValue, T localValue) {
            this.sign = sign;
            this.licValue = licValue;
            this.localValue = localValue;
        }

        public Builder<T> match(boolean match) {
            this.match = match;
            return this;
        }

        public Builder<T> reason(String reason) {
            this.reason = reason;
            return this;
        }

        /**
         * Each call makes a new bean from the builder's current state, so one builder can yield
         * several.
         */
        public RegisterLocalPairInfo build() {
            return new RegisterLocalPairInfo(this);
        }
    }
}
