/*
 * Stores one garbage collection as a row of the fine_record_gc table, using JPA annotations on a
 * subclass of AbstractMessage. Instances come from the build factories, which set the identifying
 * fields: start time, type, pid, node, cause and duration. The young, old, metaspace and heap
 * before/after used and committed figures and the three scores are filled in afterwards through
 * setters. COLUMNS lists the column names in a fixed order and reuses the constants that the
 * @Column annotations use, so renaming a constant renames the column in both places.
 */
package com.fr.decision.system.monitor.gc.log;

import com.fr.log.message.AbstractMessage;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Entity
@Table(name = "fine_record_gc")
public class GcInfoMessage extends AbstractMessage {

    private final static String COLUMN_GC_START_TIME = "gcStartTime";
    private final static String COLUMN_GC_TYPE = "gcType";
    private final static String COLUMN_PID = "pid";
    private final static String COLUMN_NODE = "node";
    private final static String COLUMN_GC_CAUSE = "gcCause";
    private final static String COLUMN_GC_DURATION = "duration";
    private final static String COLUMN_YOUNG_BEFORE_USED = "youngBeforeUsed";
    private final static String COLUMN_YOUNG_AFTER_USED = "youngAfterUsed";
    private final static String COLUMN_YOUNG_BEFORE_COMMITTED = "youngBeforeCommitted";
    private final static String COLUMN_YOUNG_AFTER_COMMITTED = "youngAfterCommitted";
    private final static String COLUMN_OLD_BEFORE_USED = "oldBeforeUsed";
    private final static String COLUMN_OLD_AFTER_USED = "oldAfterUsed";
    private final static String COLUMN_OLD_BEFORE_COMMITTED = "oldBeforeCommitted";
    private final static String COLUMN_OLD_AFTER_COMMITTED = "oldAfterCommitted";
    private final static String COLUMN_METASPACE_BEFORE_USED = "metaspaceBeforeUsed";
    private final static String COLUMN_METASPACE_AFTER_USED = "metaspaceAfterUsed";
    private final static String COLUMN_METASPACE_BEFORE_COMMITTED = "metaspaceBeforeCommitted";
    private final static String COLUMN_METASPACE_AFTER_COMMITTED = "metaspaceAfterCommitted";
    private final static String COLUMN_HEAP_BEFORE_USED = "heapBeforeUsed";
    private final static String COLUMN_HEAP_AFTER_USED = "heapAfterUsed";
    private final static String COLUMN_HEAP_BEFORE_COMMITTED = "heapBeforeCommitted";
    private final static String COLUMN_HEAP_AFTER_COMMITTED = "heapAfterCommitted";
    private final static String COLUMN_BALANCE_PROMOTER_SCORE = "balancePromoterScore";
    private final static String COLUMN_RELEASE_PROMOTER_SCORE = "releasePromoterScore";
    private final static String COLUMN_LOAD_SCORE = "loadScore";

    /**
     * Column names in output order, starting with "time", which is written as a literal and has no
     * field or constant in this class. The list is unmodifiable, so a caller that tries to add or
     * remove entries gets UnsupportedOperationException.
     */
    public final static List<String> COLUMNS = Collections.unmodifiableList(Arrays.asList(
            "time",
            COLUMN_GC_START_TIME,
            COLUMN_GC_TYPE,
            COLUMN_PID,
            COLUMN_NODE,
            COLUMN_GC_CAUSE,
            COLUMN_GC_DURATION,
            COLUMN_YOUNG_BEFORE_USED,
            COLUMN_YOUNG_AFTER_USED,
            COLUMN_YOUNG_BEFORE_COMMITTED,
            COLUMN_YOUNG_AFTER_COMMITTED,
            COLUMN_OLD_BEFORE_USED,
            COLUMN_OLD_AFTER_USED,
            COLUMN_OLD_BEFORE_COMMITTED,
            COLUMN_OLD_AFTER_COMMITTED,
            COLUMN_METASPACE_BEFORE_USED,
            COLUMN_METASPACE_AFTER_USED,
            COLUMN_METASPACE_BEFORE_COMMITTED,
            COLUMN_METASPACE_AFTER_COMMITTED,
            COLUMN_HEAP_BEFORE_USED,
            COLUMN_HEAP_AFTER_USED,
            COLUMN_HEAP_BEFORE_COMMITTED,
            COLUMN_HEAP_AFTER_COMMITTED,
            COLUMN_BALANCE_PROMOTER_SCORE,
            COLUMN_RELEASE_PROMOTER_SCORE,
            COLUMN_LOAD_SCORE
    ));

    /**
     * The fields from gcStartTime to duration are the ones the factory sets; all others keep their
     * Java defaults until a setter runs.
     */
    @Column(name = COLUMN_GC_START_TIME)
    private long gcStartTime;
    /**
     * The short build overload leaves gcType and gcCause as empty strings rather than null.
     */
    @Column(name = COLUMN_GC_TYPE)
    private String gcType;
    @Column(name = COLUMN_PID)
    private String pid;
    @Column(name = COLUMN_NODE)
    private String node;
    @Column(name = COLUMN_GC_CAUSE)
    private String gcCause;
    @Column(name = COLUMN_GC_DURATION)
    private long duration;
    /**
     * Young, old, metaspace and heap each carry four figures: used and committed, before and after
     * the collection. The class stores them as given and does no arithmetic between them.
     */
    @Column(name = COLUMN_YOUNG_BEFORE_USED)
    private long youngBeforeUsed;
    @Column(name = COLUMN_YOUNG_AFTER_USED)
    private long youngAfterUsed;
    @Column(name = COLUMN_YOUNG_BEFORE_COMMITTED)
    private long youngBeforeCommitted;
    @Column(name = COLUMN_YOUNG_AFTER_COMMITTED)
    private long youngAfterCommitted;
    @Column(name = COLUMN_OLD_BEFORE_USED)
    private long oldBeforeUsed;
    @Column(name = COLUMN_OLD_AFTER_USED)
    private long oldAfterUsed;
    @Column(name = COLUMN_OLD_BEFORE_COMMITTED)
    private long oldBeforeCommitted;
    @Column(name = COLUMN_OLD_AFTER_COMMITTED)
    private long oldAfterCommitted;
    @Column(name = COLUMN_METASPACE_BEFORE_USED)
    private long metaspaceBeforeUsed;
    @Column(name = COLUMN_METASPACE_AFTER_USED)
    private long metaspaceAfterUsed;
    @Column(name = COLUMN_METASPACE_BEFORE_COMMITTED)
    private long metaspaceBeforeCommitted;
    @Column(name = COLUMN_METASPACE_AFTER_COMMITTED)
    private long metaspaceAfterCommitted;
    @Column(name = COLUMN_HEAP_BEFORE_USED)
    private long heapBeforeUsed;
    @Column(name = COLUMN_HEAP_AFTER_USED)
    private long heapAfterUsed;
    @Column(name = COLUMN_HEAP_BEFORE_COMMITTED)
    private long heapBeforeCommitted;
    @Column(name = COLUMN_HEAP_AFTER_COMMITTED)
    private long heapAfterCommitted;
    /**
     * The three scores are int while the memory figures are long, and GcInfoMessage_ declares them
     * as Integer attributes to match.
     */
    @Column(name = COLUMN_BALANCE_PROMOTER_SCORE)
    private int balancePromoterScore;
    @Column(name = COLUMN_RELEASE_PROMOTER_SCORE)
    private int releasePromoterScore;
    @Column(name = COLUMN_LOAD_SCORE)
    private int loadScore;

    /**
     * No-argument constructor that lets the persistence provider instantiate rows it reads; being
     * protected keeps it from ordinary callers while still meeting JPA's requirement.
     */
    protected GcInfoMessage() {
    }

    /**
     * Sets only the identifying fields; every memory figure and score starts at 0.
     */
    private GcInfoMessage(long gcStartTime, String gcType, String pid, String node, String gcCause, long duration) {
        this.gcStartTime = gcStartTime;
        this.gcType = gcType;
        this.pid = pid;
        this.node = node;
        this.gcCause = gcCause;
        this.duration = duration;
    }

    /**
     * Creates a record for a process and node with no collection details yet: start time and
     * duration are 0, and type and cause are empty strings.
     */
    public static GcInfoMessage build(String pid, String node) {
        return build(0, "", pid, node, "", 0);
    }
    /**
     * Sole public way to create an instance, since no constructor is public.
     */
    public static GcInfoMessage build(long gcStartTime, String gcType, String pid, String node, String gcCause, long duration) {
        // Arguments are stored without checks, so null strings go straight into the fields.
        return new GcInfoMessage(gcStartTime, gcType, pid, node, gcCause, duration);
    }

    public long getGcStartTime() {
        return gcStartTime;
    }

    /**
     * Setters replace values without validation, so a record can be filled in any order before
     * use.
     */
    public void setGcStartTime(long gcStartTime) {
        this.gcStartTime = gcStartTime;
    }

    public String getGcType() {
        return gcType;
    }

    public void setGcType(String gcType) {
        this.gcType = gcType;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getGcCause() {
        return gcCause;
    }

    public void setGcCause(String gcCause) {
        this.gcCause = gcCause;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Before and after values are independent fields; nothing here checks that the after value is
     * at most the before value.
     */
    public long getYoungBeforeUsed() {
        return youngBeforeUsed;
    }

    public void setYoungBeforeUsed(long youngBeforeUsed) {
        this.youngBeforeUsed = youngBeforeUsed;
    }

    public long getYoungAfterUsed() {
        return youngAfterUsed;
    }

    public void setYoungAfterUsed(long youngAfterUsed) {
        this.youngAfterUsed = youngAfterUsed;
    }

    public long getYoungBeforeCommitted() {
        return youngBeforeCommitted;
    }

    public void setYoungBeforeCommitted(long youngBeforeCommitted) {
        this.youngBeforeCommitted = youngBeforeCommitted;
    }

    public long getYoungAfterCommitted() {
        return youngAfterCommitted;
    }

    public void setYoungAfterCommitted(long youngAfterCommitted) {
        this.youngAfterCommitted = youngAfterCommitted;
    }

    public long getOldBeforeUsed() {
        return oldBeforeUsed;
    }

    public void setOldBeforeUsed(long oldBeforeUsed) {
        this.oldBeforeUsed = oldBeforeUsed;
    }

    public long getOldAfterUsed() {
        return oldAfterUsed;
    }

    public void setOldAfterUsed(long oldAfterUsed) {
        this.oldAfterUsed = oldAfterUsed;
    }

    public long getOldBeforeCommitted() {
        return oldBeforeCommitted;
    }

    public void setOldBeforeCommitted(long oldBeforeCommitted) {
        this.oldBeforeCommitted = oldBeforeCommitted;
    }

    public long getOldAfterCommitted() {
        return oldAfterCommitted;
    }

    public void setOldAfterCommitted(long oldAfterCommitted) {
        this.oldAfterCommitted = oldAfterCommitted;
    }

    /**
     * Metaspace follows the same before/after, used/committed pattern as young and old. A new
     * memory area would need four fields, four constants, four COLUMNS entries and four matching
     * attributes in GcInfoMessage_.
     */
    public long getMetaspaceBeforeUsed() {
        return metaspaceBeforeUsed;
    }

    public void setMetaspaceBeforeUsed(long metaspaceBeforeUsed) {
        this.metaspaceBeforeUsed = metaspaceBeforeUsed;
    }

    public long getMetaspaceAfterUsed() {
        return metaspaceAfterUsed;
    }

    public void setMetaspaceAfterUsed(long metaspaceAfterUsed) {
        this.metaspaceAfterUsed = metaspaceAfterUsed;
    }

    public long getMetaspaceBeforeCommitted() {
        return metaspaceBeforeCommitted;
    }

    public void setMetaspaceBeforeCommitted(long metaspaceBeforeCommitted) {
        this.metaspaceBeforeCommitted = metaspaceBeforeCommitted;
    }

    public long getMetaspaceAfterCommitted() {
        return metaspaceAfterCommitted;
    }

    public void setMetaspaceAfterCommitted(long metaspaceAfterCommitted) {
        this.metaspaceAfterCommitted = metaspaceAfterCommitted;
    }

    /**
     * Heap figures are stored separately from young and old rather than computed from them, so
     * callers must set them explicitly.
     */
    public long getHeapBeforeUsed() {
        return heapBeforeUsed;
    }

    public void setHeapBeforeUsed(long heapBeforeUsed) {
        this.heapBeforeUsed = heapBeforeUsed;
    }

    public long getHeapAfterUsed() {
        return heapAfterUsed;
    }

    public void setHeapAfterUsed(long heapAfterUsed) {
        this.heapAfterUsed = heapAfterUsed;
    }

    public long getHeapBeforeCommitted() {
        return heapBeforeCommitted;
    }

    public void setHeapBeforeCommitted(long heapBeforeCommitted) {
        this.heapBeforeCommitted = heapBeforeCommitted;
    }

    public long getHeapAfterCommitted() {
        return heapAfterCommitted;
    }

    public void setHeapAfterCommitted(long heapAfterCommitted) {
        this.heapAfterCommitted = heapAfterCommitted;
    }

    /**
     * Scores are plain values copied in by whoever builds the record; this class does not compute
     * them.
     */
    public int getBalancePromoterScore() {
        return balancePromoterScore;
    }

    public void setBalancePromoterScore(int balancePromoterScore) {
        this.balancePromoterScore = balancePromoterScore;
    }

    public int getReleasePromoterScore() {
        return releasePromoterScore;
    }

    public void setReleasePromoterScore(int releasePromoterScore) {
        this.releasePromoterScore = releasePromoterScore;
    }

    public int getLoadScore() {
        return loadScore;
    }

    /**
     * loadScore is the last entry in COLUMNS. A field added after it also needs its constant
     * appended there to keep the list aligned with the annotated fields.
     */
    public void setLoadScore(int loadScore) {
        this.loadScore = loadScore;
    }
}
