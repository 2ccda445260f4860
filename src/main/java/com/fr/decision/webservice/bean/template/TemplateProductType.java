/*
 * Maps each product type to the integer stored in the database and back; parse accepts any value
 * that GeneralUtils can convert to a number and returns the matching constant.
 */
package com.fr.decision.webservice.bean.template;

import com.fr.general.GeneralUtils;
import com.fr.stable.db.constant.IntegerType;

/**
 * 模板对应的产品类型
 *
 */
public enum TemplateProductType implements IntegerType {
    /**
     * 无法识别的属性
     */
    NONE(0),
    /**
     * 决策报表
     */
    DECISION(1),
    /**
     * FineReport
     */
    FINE_REPORT(2),
    /**
     * 智能BI
     */
    FINE_BI(3);

    /**
     * 存储在db当中的类型
     */
    private int type;

    TemplateProductType(int type) {
        this.type = type;
    }

    @Override
    public int toInteger() {
        return type;
    }

    public static TemplateProductType parse(Object object) {
        return parse(GeneralUtils.objectToNumber(object).intValue());
    }

    /**
     * Scans every constant; an unknown code such as 7 returns NONE instead of failing, so a stored
     * value never parses to null.
     */
    private static TemplateProductType parse(int type) {
        for (TemplateProductType templateProductType : TemplateProductType.values()) {
            if (templateProductType.type == type) {
                return templateProductType;
            }
        }

        return NONE;
    }
}
