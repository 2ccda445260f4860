/*
 * Plugin hook whose before method receives the incoming HTTP request so an extension can act on
 * it.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.Mutable;

import javax.servlet.http.HttpServletRequest;

public interface DecisionInitEventProvider extends Mutable {

    String MARK_STRING = "DecisionInitEventProvider";
    
    int CURRENT_LEVEL = 1;
    
    /**
     * @param request Http请求
     */
    void before(HttpServletRequest request);
}
