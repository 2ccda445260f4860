/*
 * Gates incoming requests under memory pressure. A request qualifies when it is a session-opening
 * operation without a sessionID, names a reportlet, formlet or viewlet, or is marked as a decision
 * template. A qualifying request, when runtime memory load reports high, is answered with a
 * waiting page for a random fraction set by the configured wait-in-line rate. doSessionCheck
 * returns true exactly when that page has been written to the response. A single shared instance
 * is exposed through getInstance, and interruptIfConditionMet simply forwards to EstimateMonitor.
 */
package com.fr.decision.system.monitor;

import com.fr.decision.config.IntelliReleaseConfig;
import com.fr.decision.system.monitor.gc.load.RuntimeMemoryLoad;
import com.fr.general.GeneralUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.MemoryAlarmProcessor;
import com.fr.stable.fun.impl.AbstractMemoryAlarmProcessor;
import com.fr.web.Browser;
import com.fr.web.struct.AtomBuilder;
import com.fr.web.struct.PathGroup;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 内存检测的处理
 *
 */
public class MemoryAlarm extends AbstractMemoryAlarmProcessor {

    /**
     * Operations that count as session-opening; they qualify only when no sessionID parameter is
     * present.
     */
    private static final String[] SESSION_MANAGE_OP = {"write", "view", "page"};
    /**
     * Request attribute name; any non-empty value marks the request as a decision template
     * request.
     */
    private static final String DECISION_TEMPLATE = "decisionTemplate";
    private static MemoryAlarmProcessor memoryAlarm = new MemoryAlarm();

    public static MemoryAlarmProcessor getInstance() {
        return memoryAlarm;
    }

    public void interruptIfConditionMet(Object... targets) {
        // Passes the targets unchanged to the EstimateMonitor singleton.
        EstimateMonitor.getInstance().interruptIfConditionMet(targets);
    }

    @Override
    public boolean doSessionCheck(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (shouldCheckRequest(req)) {
            //排队
            return waitInLine(req, res);
        }
        // False means the request passes through untouched.
        return false;
    }

    /**
     * Both conditions must hold: memory load is high and a draw from [0,1) falls below the rate.
     * With a rate of 0.3, about 30% of qualifying requests under high load wait. A rate of 0 or
     * less never triggers, and 1 or more always does.
     */
    private boolean waitInLine(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //先判断内存
        if (RuntimeMemoryLoad.getInstance().get().isHigh() && Math.random() < IntelliReleaseConfig.getInstance().getWaitInLineRate()) {

            Map<String, Object> param = new HashMap<String, Object>();

            // The waiting text is localized with the requesting client's locale.
            String waitText = InterProviderFactory.getProvider().getLocText("Dec-Waiting_In_Line", WebUtils.getLocale(req));
            param.put("waitText", waitText);

            //准备内嵌脚本
            PathGroup group = AtomBuilder.create().buildAssembleFilePath(Browser.resolve(req), WaitComponent.KEY);
            // The script tag points at the assembled files for WaitComponent.KEY, resolved for the
            // requesting browser.
            param.put("scriptTag", AtomBuilder.create().toHtmlTag(group.toScriptPathGroup()));

            // Fills waitText and scriptTag into the wait template and writes it to the response
            // before reporting true.
            WebUtils.writeOutTemplate("/com/fr/web/controller/decision/entrance/resources/wait.html", res, param);
            return true;
        }
        return false;
    }


    /**
     * 哪些请求是要排队访问的
     * 无sessionID的会话操作请求，以及模板请求
     *
     * @param req 请求
     */
    private boolean shouldCheckRequest(HttpServletRequest req) {
        // For example, op=view without sessionID qualifies, while op=view with a sessionID does
        // not unless another parameter below is set.
        boolean noSessionID = StringUtils.isEmpty(WebUtils.getHTTPRequestParameter(req, "sessionID"));
        boolean isDecTemp = StringUtils.isNotEmpty(GeneralUtils.objectToString(req.getAttribute(DECISION_TEMPLATE)));
        // A non-empty reportlet, formlet or viewlet parameter, or the template attribute,
        // qualifies regardless of sessionID.
        return (noSessionID && ArrayUtils.contains(SESSION_MANAGE_OP, WebUtils.getHTTPRequestParameter(req, "op")))
                || StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "reportlet"))
                || StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "formlet"))
                || StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "viewlet"))
                || isDecTemp;
    }

}
