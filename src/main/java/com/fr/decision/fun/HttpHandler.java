/*
 * A single HTTP endpoint: request method, path, whether it is public, and the handle method that
 * processes the request.
 */
package com.fr.decision.fun;

import org.springframework.web.bind.annotation.RequestMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpHandler {
    
    RequestMethod getMethod();
    
    String getPath();

    boolean isPublic();

    void handle(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
