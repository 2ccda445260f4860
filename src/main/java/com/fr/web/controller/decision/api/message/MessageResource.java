/*
 * Controller under /{version}/message that serves the current user's messages: listing, unread
 * messages, deleting, and marking messages as toasted or read. Each handler resolves the user name
 * from the request through LoginService and passes it, with the client's parameters, to
 * MessageService; handlers that change messages answer with Response.success. The version path
 * variable is bound in every handler but never passed on. Marking as read is sent to MobileService
 * instead when the request comes from a mobile device.
 */
package com.fr.web.controller.decision.api.message;

import com.fr.data.NetworkHelper;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.decision.webservice.v10.mobile.MobileService;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Controller
@RequestMapping(value = "/{version}/message")
public class MessageResource {

    /**
     * Lists messages with optional paging, keyword and type filters; page and count stay strings
     * and are passed unparsed.
     */
    @RequestMapping(value = "/list",
            method = RequestMethod.GET)
    @ResponseBody
    public Response getMessages(HttpServletRequest req, HttpServletResponse res,
                                @PathVariable("version") String version,
                                @RequestParam(value = "page", required = false) String page,
                                @RequestParam(value = "count", required = false) String count,
                                @RequestParam(value = "keyword", required = false) String keyword,
                                @RequestParam(value = "type", required = false) String type,
                                @RequestParam(value = "unread", required = false) boolean unread,
                                @RequestParam(value = "untoast", required = false) boolean untoast) throws Exception {
        // When unread or untoast is absent, Spring binds the primitive boolean as false, so those
        // filters are off unless the client sends true.
        return Response.ok(MessageService.getInstance().getMessages(LoginService.getInstance().getUserNameFromRequest(req), page, count, keyword, type, unread, untoast));
    }

    @RequestMapping(value = "/unread",
            method = RequestMethod.GET)
    @ResponseBody
    public Response getUnreadMessages(HttpServletRequest req, HttpServletResponse res,
                                      @PathVariable("version") String version) throws Exception {
        return Response.ok(MessageService.getInstance().getUnreadMessages(LoginService.getInstance().getUserNameFromRequest(req)));
    }

    /**
     * Accepts both DELETE and POST; the ids come as a JSON array in the body and type must parse
     * as an int from the path.
     */
    @RequestMapping(value = "/delete/{type}",
            method = {RequestMethod.DELETE, RequestMethod.POST})
    @ResponseBody
    public Response deleteMessages(HttpServletRequest req, HttpServletResponse res,
                                   @PathVariable("version") String version,
                                   @PathVariable("type") int type,
                                   @RequestBody String[] ids) throws Exception {
        // The user name is passed with the ids, so the service can limit the delete to that user's
        // messages.
        MessageService.getInstance().deleteMessages(LoginService.getInstance().getUserNameFromRequest(req), ids, type);
        return Response.success();
    }

    @RequestMapping(value = "/toasted",
            method = RequestMethod.PUT)
    @ResponseBody
    public Response updateToasted(HttpServletRequest req, HttpServletResponse res,
                                @PathVariable("version") String version,
                                @RequestBody String[] ids) throws Exception {
        // Marks the given message ids as already shown as a toast for the current user.
        MessageService.getInstance().updateToasted(LoginService.getInstance().getUserNameFromRequest(req), ids);
        return Response.success();
    }

    @RequestMapping(value = "/readed",
            method = RequestMethod.PUT)
    @ResponseBody
    public Response updateReaded(HttpServletRequest req, HttpServletResponse res,
                                 @PathVariable("version") String version,
                                 @RequestBody String[] ids) throws Exception {
        // Mobile clients are detected from the request, and their read marks go through
        // MobileService; all other clients use MessageService.
        if (NetworkHelper.getDevice(req).isMobile()) {
            MobileService.getInstance().updateMessageRead(LoginService.getInstance().getUserNameFromRequest(req), ids);
        } else {
            MessageService.getInstance().updateReaded(LoginService.getInstance().getUserNameFromRequest(req), ids);
        }
        return Response.success();
    }
}
