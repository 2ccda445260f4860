/*
 * Exposes attachment download, upload, image display and removal over HTTP under
 * /{version}/attach. Most handlers hand the servlet request and response to the AttachmentService
 * singleton, while removal passes only the id to AttachmentSource. The version path variable is
 * bound but read by no handler. Handlers returning void leave the response content to the service
 * call that receives res.
 */
package com.fr.web.controller.decision.api.attach;

import com.fr.cache.AttachmentSource;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.v10.attach.AttachmentService;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <pre>
 *     Attachment Management Restful API.
 * </pre>
 */
@Controller
@RequestMapping("/{version}/attach")
public class AttachmentResource {

    @RequestMapping(value = "/download", method = RequestMethod.POST)
    @ResponseBody
    public Response downloadAttach(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                   @RequestBody String[] ids) throws Exception {
        // Ids arrive as a JSON array in the request body; the service is given res to answer with,
        // and the success Response is returned once that call completes without throwing.
        AttachmentService.getInstance().downloadAttach(req, res, ids);
        return Response.success();
    }

    @RequestMapping(value = "/upload", method = RequestMethod.POST)
    @ResponseBody
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void uploadAttach(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                             @RequestParam("width") int width,
                             @RequestParam("height") int height,
                             @RequestParam("filename") String fileName) throws Exception {
        // Any exception from the upload is logged and turned into a 400 reply carrying the
        // localized invalid-file message through WebUtils, so the exception is not propagated to
        // Spring.
        try {
            AttachmentService.getInstance().uploadAttach(req, res, width, height, fileName);
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            WebUtils.flushFailureMessageAutoClose(req, res, HttpStatus.BAD_REQUEST.value(),
                    InterProviderFactory.getProvider().getLocText("Dec-Invalid_file_Error"));
        }
    }

    /**
     * adjust is a primitive boolean, so Spring binds false when the parameter is absent; format
     * stays null when absent.
     */
    @RequestMapping(value = "/image/{attachId}", method = RequestMethod.GET)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void showImage(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                          @PathVariable("attachId") String attachId,
                          @RequestParam(value = "adjust", required = false) boolean adjust,
                          @RequestParam(value = "format", required = false) String format) throws Exception {
        // The service takes format before adjust, the reverse of the parameter order above.
        AttachmentService.getInstance().showImage(req, res, attachId, format, adjust);
    }

    @RequestMapping(value = "/image/cache/{attachId}", method = RequestMethod.GET)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void showImageWithCache(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                   @PathVariable("attachId") String attachId) throws Exception {
        // Only the attachment id is passed here; no format or adjust options reach the service.
        AttachmentService.getInstance().showImageWithCache(req, res, attachId);
    }

    @RequestMapping(value = "/remove/{attachId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response removeAttach(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                 @PathVariable("attachId") String attachId) throws Exception {
        // Deletion goes straight to AttachmentSource rather than AttachmentService, and success is
        // returned whenever the call does not throw.
        AttachmentSource.removeAttachment(attachId);
        return Response.success();
    }

}
