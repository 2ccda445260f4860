/*
 * Plugin hook that defines a global servlet filter. It gives the filter name, URL patterns, an
 * external filter class name and init parameters, and it follows the init, doFilter and destroy
 * lifecycle.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.Mutable;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Being Comparable lets providers be put in order against one another, so each implementer's
 * compareTo decides where its filter sits.
 */
public interface GlobalRequestFilterProvider extends Mutable, Comparable<GlobalRequestFilterProvider> {

    String MARK_STRING = "GlobalRequestFilterProvider";

    int CURRENT_LEVEL = 1;

    String filterName();

    String[] urlPatterns();

    String externalFilterClassName();

    void init(FilterConfig filterConfig) throws ServletException;

    Map<String, String> initializationParameters();

    void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException;

    void destroy();
}
