package com.fr.decision.webservice.bean.register.result.fail.check;

import com.fr.decision.webservice.bean.register.result.fail.RegisterLocalPairInfo;
import com.fr.regist.License;

import java.util.List;

/**
 * 校验license文件是否合法，返回不合法的具体原因；
 * 一但有新的类型，直接实现该接口即可。
 */
public interface LicMatchChecker {

    /**
     * 判断当前License文件是否合法。
     *
     * @param lic            当前License实例；
     * @param localInfoPairs 当前License实例不合法的原因；
     */
    void check(License lic, List<RegisterLocalPairInfo> localInfoPairs);

}
