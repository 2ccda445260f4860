/*
 * Contract for a release action, a check hook and a load-status label. EMPTY does nothing and
 * always reports "lowLoad".
 */
package com.fr.decision.system.monitor.release;

public interface ReleaseStrategy {

    public static final ReleaseStrategy EMPTY = new ReleaseStrategy() {

        @Override
        public void release() {

        }

        @Override
        public void checkAtPoint(Object... args) {

        }

        @Override
        public String getLoadStatus() {
            return "lowLoad";
        }

    };

    void release();

    void checkAtPoint(Object... checkPoints);

    String getLoadStatus();
}
