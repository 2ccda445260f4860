package com.fr.decision.fun;

import com.fr.stable.fun.mark.Mutable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Splits matching (accept) from handling (preHandle).
 */
public interface RequestPreHandleProvider extends Mutable {
    String MARK_STRING = "RequestPreHandleProvider";
    int CURRENT_LEVEL = 1;

    /**
     * 能够处理的请求
     *
     * @param request 请求
     * @return 是否能够处理
     */
    boolean accept(HttpServletRequest request);

    /**
     * 处理请求，返回值决定了是否停止后续走向
     * 对请求中一些参数的预设处理可以在这里进行
     *
     * @param request  请求
     * @param response 响应
     * @return 是否处理了请求
     */
    boolean preHandle(HttpServletRequest request, HttpServletResponse response);
}
