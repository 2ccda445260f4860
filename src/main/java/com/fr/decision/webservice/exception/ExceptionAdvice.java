/*
 * Turns exceptions thrown by web controllers into responses, with Spring choosing the handler
 * whose exception type is the closest match. Each handler works out a reason text, and sometimes a
 * solution key or headers, then passes them to getGeneralResponse. That method either renders an
 * HTML error page from reason and solution, or writes a JSON error body built from the exception's
 * own message and an error code. Handlers that go through getDefaultSolutionResponse pick JSON for
 * mobile or ajax requests, while the session-timeout and memory handlers check only for mobile.
 * Responses carry status 200, except a bare 500 when building the HTML page fails.
 */
package com.fr.decision.webservice.exception;

import com.fr.data.NetworkHelper;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.exception.general.FunctionNotSupportException;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.intelligence.IntelligenceExceptionDetector;
import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.restriction.MemoryAlarmException;
import com.fr.stable.StringUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import com.fr.web.session.TimeoutSessionException;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务异常统一拦截实现
 */
@ControllerAdvice
public class ExceptionAdvice {

    /**
     * 兜底异常处理
     *
     * @param ex      异常
     * @param request 请求
     * @return 返回响应
     */
    @ExceptionHandler(Exception.class)
    @ResponseBody
    public ResponseEntity<Object> handleException(final Exception ex, final HttpServletRequest request) {
        // Fallback for any exception type without a closer handler; the raw message is used as the
        // reason and may be null.
        return getDefaultSolutionResponseWithoutHttpHeader(request, ex.getMessage(), ex);
    }

    /**
     * 报国际化错误信息
     *
     * @param ex      异常
     * @param request 请求
     * @return 返回响应
     */
    @ExceptionHandler(IntelligenceLocalizedException.class)
    @ResponseBody
    public ResponseEntity<Object> handleException(final IntelligenceLocalizedException ex, final HttpServletRequest request) {
        // The request's locale drives toLocaleVal, so the page reason is in the caller's language.
        Locale locale = WebUtils.getLocale(request);
        return getDefaultSolutionResponseWithoutHttpHeader(request, ex.toLocaleVal(locale), ex);
    }

    /**
     * Builds the reason in two steps: the exception's key is localized first, then that text is
     * filled into the unsupported-function template as its single argument.
     */
    @ExceptionHandler(FunctionNotSupportException.class)
    @ResponseBody
    public ResponseEntity<Object> handleException(final FunctionNotSupportException ex, final HttpServletRequest request) {
        Locale locale = WebUtils.getLocale(request);
        String innerText = InterProviderFactory.getProvider().getLocText(ex.getLocaleKey(), locale);
        String reason = InterProviderFactory.getProvider().getLocText(locale, "Dec-Error-Use_Unsupported_Function", new String[]{innerText});
        return getDefaultSolutionResponseWithoutHttpHeader(request, reason, ex);
    }


    /**
     * 权限异常处理
     *
     * @param ex      异常
     * @param request 请求
     * @return 返回响应
     */
    @ExceptionHandler(NoPrivilegeException.class)
    @ResponseBody
    public ResponseEntity<Object> handleException(final NoPrivilegeException ex, final HttpServletRequest request) {
        // Passed on as a key string; no localization happens in this method.
        String reason = "Fine-Dec_No_Privilege_Access_Page";

        // These headers go with both branches of getGeneralResponse, so a JSON body for this
        // exception is also sent with the HTML content type.
        HttpHeaders httpHeaders = new HttpHeaders();
        // 设置contentType为html
        httpHeaders.setContentType(MediaType.TEXT_HTML);

        return getDefaultSolutionResponse(request, reason, ex, httpHeaders);
    }

    /**
     * 会话过期异常处理
     *
     * @param ex      异常
     * @param request 请求
     * @return 返回响应
     */
    @ExceptionHandler(TimeoutSessionException.class)
    @ResponseBody
    public ResponseEntity<Object> handleException(TimeoutSessionException ex, HttpServletRequest request) {
        // Only mobile selects JSON here, so an ajax request from a desktop browser still gets the
        // HTML page.
        boolean jsonFormat = NetworkHelper.getDevice(request).isMobile();
        String reason = ex.errorReason();
        String solution = ex.errorSolution();

        // Reason and solution come from the exception itself; logException skips this type, so
        // session timeouts are not logged.
        return getGeneralResponseWithoutHttpHeader(jsonFormat, reason, solution, ex);
    }

    /**
     * 内存使用达到上限显示的警告信息
     *
     * @param ex      ex
     * @param request request
     * @return ResponseEntity ResponseEntity
     */
    @ExceptionHandler(MemoryAlarmException.class)
    @ResponseBody
    public ResponseEntity<Object> handleException(MemoryAlarmException ex, HttpServletRequest request) {
        boolean jsonFormat = NetworkHelper.getDevice(request).isMobile();

        // No solution text is shown, and the reason is the exception's locale key passed on
        // unchanged.
        String solution = StringUtils.EMPTY;
        String reason = ex.getLocaleKey();

        return getGeneralResponseWithoutHttpHeader(jsonFormat, reason, solution, ex);
    }

    private ResponseEntity<Object> getGeneralResponseWithoutHttpHeader(boolean jsonFormat, String reason, String solution, Exception ex) {
        // Null headers mean the response has no extra headers set.
        return getGeneralResponse(jsonFormat, reason, solution, ex, null);
    }

    private ResponseEntity<Object> getDefaultSolutionResponseWithoutHttpHeader(HttpServletRequest request, String reason, Exception ex) {
        return getDefaultSolutionResponse(request, reason, ex, null);
    }

    private ResponseEntity<Object> getDefaultSolutionResponse(HttpServletRequest request, String reason, Exception ex, HttpHeaders httpHeaders) {
        // Every default-path response uses this same solution key, whatever the exception.
        String solution = "Fine-Dec_Default_Solution";

        boolean jsonFormat = responseJsonFormat(request);

        return getGeneralResponse(jsonFormat, reason, solution, ex, httpHeaders);
    }

    /**
     * In the JSON branch the reason and solution arguments are not used; only the exception's
     * message and code reach the body.
     */
    private ResponseEntity<Object> getGeneralResponse(boolean jsonFormat, String reason, String solution, Exception ex, HttpHeaders httpHeaders) {
        if (!jsonFormat) {
            try {
                logException(ex);
                return new ResponseEntity<Object>(generateUnavailableWebPage(reason, solution), httpHeaders, HttpStatus.OK);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return new ResponseEntity<Object>(HttpStatus.INTERNAL_SERVER_ERROR);
            }
        }

        String message = ex.getMessage();
        // An empty message falls back to Throwable.toString, which gives at least the class name.
        if (StringUtils.isEmpty(message)) {
            message = ex.toString();
        }

        String value = StringUtils.EMPTY;
        try {
            logException(ex);
            // Exceptions that implement the detector interface supply their own code, for example
            // "22200009" for ClusterRedirectParametersException; any other exception gets "500" as
            // its code.
            if (ex instanceof IntelligenceExceptionDetector) {
                value = new ObjectMapper().writeValueAsString(Response.error(((IntelligenceExceptionDetector) ex).errorCode(), message));
            } else {
                value = new ObjectMapper().writeValueAsString(Response.error(String.valueOf(HttpStatus.INTERNAL_SERVER_ERROR.value()), message));
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        // The error is signalled in the body's code, not in the HTTP status, which stays 200.
        return new ResponseEntity <Object>(value, httpHeaders, HttpStatus.OK);
    }

    private void logException(Exception ex) {
        // Timeouts are expected events, so they are excluded from error logging in both branches.
        if (!(ex instanceof TimeoutSessionException)) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
    }

    private boolean responseJsonFormat(HttpServletRequest request) {
        // 手机端或者ajax请求，返回json格式，而非浏览器显示页面的格式
        return NetworkHelper.getDevice(request).isMobile() || WebServiceUtils.ajaxRequest(request);
    }

    private String generateUnavailableWebPage(String reason, String solution) throws Exception {
        // The page title is always this fixed key; only reason and solution vary.
        return WebServiceUtils.generateUnavailableWebPage("Fine-Dec_Default_Error_Tip", reason, solution);
    }
}
