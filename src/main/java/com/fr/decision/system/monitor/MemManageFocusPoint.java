/*
 * Builds monitoring records (FocusPoint objects) for two memory-management events: a request being
 * limited, and a batch of sessions being released. The two public limit overloads differ only in
 * how session details arrive, either looked up by ID or passed in directly, and both delegate to
 * one private builder that fills a string map body. The two release overloads likewise meet in the
 * six-count form. Every record carries the current cluster node name, which is empty outside
 * cluster mode. All members are static and keep no shared state.
 */
package com.fr.decision.system.monitor;

import com.fr.cluster.ClusterBridge;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.Original;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.WebContextProvider;
import com.fr.web.core.SessionHelper;
import com.fr.web.core.SessionPoolManager;

import java.util.HashMap;
import java.util.Map;

public class MemManageFocusPoint {
  /**
   * Record identifier and title stamped on every limit record; release records use the separate
   * pair below.
   */
  private static final String LIMIT_ID = "FR-F4002";
  private static final String LIMIT_TITLE = "limit record";

  private static final String RELEASE_ID = "FR-F4003";
  private static final String RELEASE_TITLE = "release record";

  /**
   * Not instantiable; only the static factories are used.
   */
  private MemManageFocusPoint() {

  }

  /**
   * 创建一个限制点
   *
   * @param sessionID 会话ID
   * @param reason    触发前提条件
   * @param detail    拒绝原因
   * @param load      内存占比
   * @return FocusPoint
   */
  public static FocusPoint createLimitPointFocus(String sessionID, String reason, String detail, String load) {
    // If the pool lookup yields null, the private builder still records the given ID, with empty
    // user, IP, template and cell count.
    SessionProvider sessionProvider = SessionPoolManager.getSessionIDInfor(sessionID, SessionProvider.class);

    return createLimitPointFocus(sessionID, sessionProvider, reason, detail, load);
  }

  public static FocusPoint createLimitPointFocus(SessionProvider sessionInfo, String reason, String detail,
      String load) {
    // The empty ID is only what gets recorded when sessionInfo is null, because a non-null session
    // replaces it with its own ID.
    return createLimitPointFocus("", sessionInfo, reason, detail, load);
  }

  private static FocusPoint createLimitPointFocus(String sessionid, SessionProvider sessionInfo, String reason,
      String detail, String load) {
    String username = "";
    String ip = "";
    String tempName = "";
    String sessionID = sessionid;
    String cellNum = "";
    // The node name is filled only in cluster mode; outside it the body holds an empty string, and
    // release records follow the same rule.
    String node = ClusterBridge.isClusterMode() ? ClusterBridge.getView().getCurrent().getName() : "";
    Map<String, String> body = new HashMap<String, String>();

    if (sessionInfo != null) {
      // The session's own ID overrides the sessionid argument, so the argument survives only when
      // there is no session.
      sessionID = sessionInfo.getSessionID();
      tempName = sessionInfo.getRelativePath();
      // The cell count is stored as text; it stays "" when there is no session.
      cellNum = String.valueOf(SessionHelper.getCellCount(sessionInfo.getSessionID()));
      WebContextProvider webContext = sessionInfo.getWebContext();
      username = webContext.getUserName();
      ip = webContext.getAddress();
    }

    body.put("sessionid", sessionID);
    body.put("reason", reason);
    body.put("detail", detail);
    body.put("load", load);
    body.put("cellNum", cellNum);
    body.put("node", node);

    // The template path becomes the record's second argument, while username and IP are set on the
    // record itself rather than in the body.
    FocusPoint focusPoint = FocusPoint.create(LIMIT_ID, tempName, Original.EMBED, body);
    focusPoint.setUsername(username);
    focusPoint.setIp(ip);
    focusPoint.setTitle(LIMIT_TITLE);

    return focusPoint;
  }

  /**
   * 创建一个释放点
   *
   * @param type     释放类型
   * @param allCount 会话总数
   * @param load     内存占比
   * @return FocusPoint
   */
  public static FocusPoint createReleasePointFocus(String type, int allCount, int killCount, String load) {
    // The short form records zero for the time-based and cell-based counts, and note the
    // reordering. For example, ("auto", 50, 7, "80%") gives killCountTime 0, killCountCell 0,
    // killCountSum 7 and sessionCount 50.
    return createReleasePointFocus(type, 0, 0, killCount, allCount, load);
  }

  public static FocusPoint createReleasePointFocus(String type, int killByTimeCount, int killByCellCount,
      int killCount, int sessionCount, String load) {
    String node = ClusterBridge.isClusterMode() ? ClusterBridge.getView().getCurrent().getName() : "";
    Map<String, String> body = new HashMap<String, String>();

    // All counts go into the body as decimal strings.
    body.put("type", type);
    body.put("killCountTime", String.valueOf(killByTimeCount));
    body.put("killCountCell", String.valueOf(killByCellCount));
    body.put("killCountSum", String.valueOf(killCount));
    body.put("sessionCount", String.valueOf(sessionCount));
    body.put("load", load);
    body.put("node", node);

    // Release records carry an empty template name and no username or IP.
    FocusPoint focusPoint = FocusPoint.create(RELEASE_ID, "", Original.EMBED, body);
    focusPoint.setTitle(RELEASE_TITLE);

    return focusPoint;
  }
}
