/*
 * Singleton that watches load-score balance events and sends a warning once high scores persist.
 * registerPreWarning must be called before any event reaches the listener, and stopPreWarning
 * detaches that same listener.
 */
package com.fr.decision.system.monitor.prewarning;

import com.fr.decision.system.monitor.LoadScoreEvent;
import com.fr.decision.system.monitor.MessageSendManager;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;

/**
 * 预警类：服务器的负载得分连续达到某个数值时自动触发警告。
 *
 * */
public class PreWarning {
    private static PreWarning instance = new PreWarning();

    //负载得分不低于 85 时，计入一次警告
    private static final int NOTIFICATION_SCORE = 85;

    // 发送通知最少间隔5分钟
    private static final int NOTIFICATION_INTERVAL = 1000 * 60 * 5;

    // 连续触发阈值
    // 连续触发警告的次数超过该值，并且距离上次发送通知已经超过间隔时间，就会触发发送动作。
    private static final int NOTIFICATION_COUNT = 2;

    // 上次发送通知的时间
    private static long lastNotificationTime = 0;

    /**
     * 连续触发警告的次数
     */
    private int continuousAlert = 0;

    /**
     * 预警监听器
     */
    private Listener<Integer> preWarningListener = new Listener<Integer>() {

        @Override
        public void on(Event event, Integer score) {
            if (score >= NOTIFICATION_SCORE) {
                continuousAlert++;
                // Example: scores 90, 88 and 86 give counts 1, 2 and 3, and only the third passes
                // the count check. Sending also needs more than 300000 ms since the last send, and
                // a lastNotificationTime of 0 never holds back the first send. If the interval
                // check fails, the count keeps rising, so any later high score can send once the
                // interval has passed.
                if (continuousAlert > NOTIFICATION_COUNT && System.currentTimeMillis() - lastNotificationTime > NOTIFICATION_INTERVAL) {
                    // 连续多次得分达到阈值，发送通知
                    MessageSendManager.getInstance().sendMessage();
                    continuousAlert = 0;
                    lastNotificationTime = System.currentTimeMillis();
                }
            } else {
                // A single score below 85 breaks the run and starts the count again.
                continuousAlert = 0;
            }
        }
    };


    private PreWarning() {
    }

    public static PreWarning getInstance() {
        return instance;
    }

    /**
     * 注册预警监听器
     */
    public void registerPreWarning() {
        EventDispatcher.listen(LoadScoreEvent.BALANCE_UPDATE, preWarningListener);
    }

    /**
     * 停止预警监听器
     */
    public void stopPreWarning() {
        EventDispatcher.stopListen(preWarningListener);
    }

}
