package com.fr.decision.webservice.interceptor;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.HandlerInterceptor;

import java.lang.annotation.Annotation;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the interceptors that carry out an annotation of a resource: the call's own annotation
 * wins over its class's.
 */
public abstract class AnnotationInterceptor implements HandlerInterceptor {

    /**
     * The annotation of the call, else of its class; null when neither has it or the handler is
     * not a resource call.
     */
    protected static <A extends Annotation> A find(Object handler, Class<A> type) {
        // Handlers that are not controller methods carry no annotations to read, so they pass as
        // unmarked.
        if (!(handler instanceof HandlerMethod)) {
            return null;
        }
        HandlerMethod method = (HandlerMethod) handler;
        A annotation = AnnotatedElementUtils.findMergedAnnotation(method.getMethod(), type);
        // The merged lookup also finds the annotation when it sits on another annotation. The
        // class is asked only when the method has none, so the method's settings win outright.
        return annotation != null ? annotation : AnnotatedElementUtils.findMergedAnnotation(method.getBeanType(), type);
    }

    /**
     * Whether the call ended without an exception, also one that the exception advice answered.
     */
    protected static boolean succeeded(HttpServletRequest req, Exception ex) {
        // When the exception advice answers, afterCompletion gets a null exception, but the
        // dispatcher keeps the exception in this attribute. A handled error therefore still counts
        // as a failure.
        return ex == null && req.getAttribute(DispatcherServlet.EXCEPTION_ATTRIBUTE) == null;
    }
}
