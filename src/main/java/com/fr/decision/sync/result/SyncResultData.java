/*
 * Collects the outcome of a user and role sync: a success counter, a current-user count set from
 * outside, and capped lists of failures and of other-source names for each role type. The
 * constructor creates empty lists for USER, DEP and CUSTOM. The add methods look those lists up
 * with no null check, so only these three types can be added unless a setter installs maps with
 * other keys. Each add method returns this for chaining.
 */
package com.fr.decision.sync.result;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.webservice.exception.sync.SyncIdCheckException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncResultData implements Serializable {
    public SyncResultData() {
        otherSource.put(RoleType.USER, new ArrayList<>());
        otherSource.put(RoleType.DEP, new ArrayList<>());
        otherSource.put(RoleType.CUSTOM, new ArrayList<>());

        failedData.put(RoleType.USER, new ArrayList<>());
        failedData.put(RoleType.DEP, new ArrayList<>());
        failedData.put(RoleType.CUSTOM, new ArrayList<>());
    }

    public static final String RESULT_DATA = "resultData";

    /**
     * Shared cap for the addFailedData lists and for the failedUserNames set; entries past it are
     * dropped silently.
     */
    private static final int FAILED_DATA_MAX = 20;
    public static final int OTHER_SOURCE_DATA_MAX = 100;

    private int successUserCount;

    private int currentUserCount;

    private Map<RoleType, List<FailedData>> failedData = new HashMap<>();

    private Map<RoleType, List<String>> otherSource = new HashMap<>();

    /**
     * Holds the bare userName of each user reported by addFailedUser; it is the only dedup key
     * there and no getter exposes it.
     */
    private Set<String> failedUserNames = new HashSet<>();


    public SyncResultData addFailedData(FailedData data) {
        List<FailedData> typeFailedData = failedData.get(data.getType());
        // At most 20 entries are stored; duplicates are skipped via FailedData.equals.
        if (!typeFailedData.contains(data) && typeFailedData.size() < FAILED_DATA_MAX) {
            typeFailedData.add(data);
        }
        return this;
    }

    public SyncResultData addFailedUser(String userName, String realName, SyncIdCheckException e, String... parameters) {
        // Deduplicates by userName rather than by FailedData, so one user is reported at most
        // once; at most 20 names are kept.
        if (!failedUserNames.contains(userName) && failedUserNames.size() < FAILED_DATA_MAX) {
            // The stored name joins both parts with a hyphen, so userName a and realName b give
            // a-b.
            String fullName = userName + "-" + realName;
            // This writes to the same USER list that addFailedData uses, while the cap here counts
            // failedUserNames, so the USER list can pass 20 entries when both methods feed it.
            this.failedData.get(RoleType.USER).add(FailedData.create(RoleType.USER, fullName, e, parameters));
            failedUserNames.add(userName);
        }
        return this;
    }

    public SyncResultData increaseSuccessUserCount() {
        this.successUserCount++;
        return this;
    }

    /**
     * Names are not deduplicated, and the cap applies to each role type: with 100 DEP names
     * stored, the 101st DEP name is dropped while USER names can still be added.
     */
    public SyncResultData addOtherSourceRole(RoleType roleType, String name) {
        List<String> roleNames = otherSource.get(roleType);
        if (roleNames.size() < OTHER_SOURCE_DATA_MAX) {
            roleNames.add(name);
        }
        return this;
    }


    public int getSuccessUserCount() {
        return successUserCount;
    }

    public void setSuccessUserCount(int successUserCount) {
        this.successUserCount = successUserCount;
    }

    public int getCurrentUserCount() {
        return currentUserCount;
    }

    public void setCurrentUserCount(int currentUserCount) {
        this.currentUserCount = currentUserCount;
    }

    public Map<RoleType, List<FailedData>> getFailedData() {
        return failedData;
    }

    public void setFailedData(Map<RoleType, List<FailedData>> failedData) {
        this.failedData = failedData;
    }

    public Map<RoleType, List<String>> getOtherSource() {
        return otherSource;
    }

    public void setOtherSource(Map<RoleType, List<String>> otherSource) {
        this.otherSource = otherSource;
    }

}
