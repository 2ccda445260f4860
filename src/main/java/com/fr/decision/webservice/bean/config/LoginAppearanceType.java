/*
 * Two login appearance kinds, each carrying an int stored as its database value. The JsonFormat
 * OBJECT shape makes Jackson write a constant as an object of its properties rather than as its
 * name.
 */
package com.fr.decision.webservice.bean.config;

import com.fr.stable.db.constant.IntegerType;
import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * 数据库的一个固定的枚举值
 *
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum LoginAppearanceType implements IntegerType{

    LOGIN_PLUGIN(0),
    LOGIN_URL(1);
    private int value;

    private LoginAppearanceType(int value) {
        this.value = value;
    }

    @Override
    public int toInteger() {
        return this.value;
    }

    /**
     * Scans values() in order; parse(1) returns LOGIN_URL, while a number that matches no
     * constant, such as 5, returns LOGIN_PLUGIN instead of throwing.
     */
    public static LoginAppearanceType parse(int intValue) {
        for (LoginAppearanceType appearance : values()) {
            if (appearance.value == intValue) {
                return appearance;
            }
        }
        return LOGIN_PLUGIN;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
