/*
 * Request filter hook with a servlet-style lifecycle: init receives the filter configuration,
 * filter handles each request and response, and destroy ends it. Its level is 2.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.Mutable;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface EmbedRequestFilterProvider extends Mutable {

    String MARK_STRING = "EmbedRequestFilterProvider";

    int CURRENT_LEVEL = 2;

    void init(FilterConfig filterConfig);

    void filter(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

    void destroy();
}
