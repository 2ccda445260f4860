/*
 * Collects the reasons a license failed to register by passing one shared result list through
 * every registered LicMatchChecker, each appending entries for the mismatches it finds. When all
 * checkers have run and the list is still empty, none of them recognised the failure, so one
 * fallback entry is added: marked not matching, with sign 11 and a localized format-mismatch
 * reason. Checkers are kept in insertion order and may be added, removed or cleared between
 * checks.
 */
package com.fr.decision.webservice.bean.register.result.fail.check;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.decision.webservice.bean.register.result.fail.RegisterLocalPairInfo;
import com.fr.locale.InterProviderFactory;
import com.fr.regist.License;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 注册，判断当前 License 文件未注册的原因；
 * 原因由注册的 LicMatchChecker 给出，都没有给出时加入不能识别类型的错误。
 */
public class RegisterFailedStatusChecker extends BaseBean {

    private static final long serialVersionUID = -577166881188819369L;

    /**
     * Checkers run in the order they were added; a checker added twice is kept twice and runs
     * twice.
     */
    private List<LicMatchChecker> checkers = new ArrayList<LicMatchChecker>();

    public void register(LicMatchChecker checker) {
        this.checkers.add(checker);
    }

    public void registerAll(LicMatchChecker[] checker) {
        // An empty array leaves the list unchanged.
        if (ArrayUtils.isEmpty(checker)) {
            return;
        }
        this.checkers.addAll(Arrays.asList(checker));
    }

    public void remove(LicMatchChecker checker) {
        // Removes only the first equal entry when a checker was registered more than once.
        this.checkers.remove(checker);
    }

    public void clear() {
        this.checkers.clear();
    }

    /**
     * 判断当前License文件的原因
     *
     * @param license         当前License实例；
     * @param localPairsInfos 当前License实例不合法的原因；
     */
    public void check(License license, List<RegisterLocalPairInfo> localPairsInfos) {
        for (LicMatchChecker checker : this.checkers) {
            // Null entries, which register accepts, are skipped here instead of throwing.
            if (checker != null) {
                checker.check(license, localPairsInfos);
            }
        }
        // The fallback depends only on the list being empty, so entries the caller put in before
        // this call also suppress it.
        if (localPairsInfos.isEmpty()) {
            //加入不能识别类型的错误
            RegisterLocalPairInfo failInfo = new RegisterLocalPairInfo.
                    Builder<>(UnknownFailedMatchChecker.FORMAT_NOT_MATCH.getSign(), "", "").
                    match(false).
                    reason(UnknownFailedMatchChecker.FORMAT_NOT_MATCH.getReason()).
                    build();
            localPairsInfos.add(failInfo);
        }
    }

    /**
     * Sole source of the fallback entry; getReason looks up the localized text on every call
     * instead of storing it.
     */
    private enum UnknownFailedMatchChecker {

        FORMAT_NOT_MATCH(11, "Dec-Failed-Lic_Format_Not_Match") {
        };

        private int sign;

        private String locale;

        UnknownFailedMatchChecker(int sign, String locale) {
            this.sign = sign;
            this.locale = locale;
        }

        public int getSign() {
            return sign;
        }

        public String getReason() {
            return InterProviderFactory.getProvider().getLocText(locale);
        }
    }

}
