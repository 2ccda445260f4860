/*
 * Plugin hook that receives messages as a map of string keys to values.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.Mutable;

import java.util.Map;

public interface MessageEventProvider extends Mutable {

    String MARK_STRING = "MessageEventProvider";

    int CURRENT_LEVEL = 1;

    void handleMessage(Map<String, Object> messageMap);
}
