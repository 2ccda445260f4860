/*
 * Handles the cloud operation and maintenance settings at /{version}/config/cloud. It reads and
 * saves the config, switches the feature on, starts a manual run of CloudAnalysisManager, and
 * works with data packs over a range of months. The verify, download, upload/check and upload
 * handlers each build a start and an end CloudOperationMaintenanceTimeBean from year and month
 * query parameters and pass that pair to the CloudOperationMaintenanceService singleton. Download
 * is the only handler that writes to the servlet response itself: it streams the zip the service
 * points to in 1 MiB chunks and closes both streams. Config updates and the open switch carry
 * DecisionControllerLog annotations.
 */
package com.fr.web.controller.decision.api.config;

import com.fr.analysis.cloud.CloudAnalysisManager;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.config.CloudOperationMaintenanceBean;
import com.fr.decision.webservice.bean.config.CloudOperationMaintenanceTimeBean;
import com.fr.decision.webservice.bean.config.CloudOperationMaintenanceTreasureBean;
import com.fr.decision.webservice.v10.maintenance.CloudOperationMaintenanceService;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Controller
@VisitRefer(refer = "decision-management-maintenance")
@RequestMapping("/{version}/config/cloud")
public class CloudOperationMaintenanceResource {

    /**
     * Chunk size for copying the zip to the client: 1 << 20 = 1,048,576 bytes. A new buffer is
     * allocated on each download that has a file to send.
     */
    private static final int BUFFER = 1 << 20;

    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public Response getCOMConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // Returns whatever the service reports as the current cloud maintenance info.
        return Response.ok(CloudOperationMaintenanceService.getInstance().getInfo());
    }

    @RequestMapping(value = "/manual", method = RequestMethod.GET)
    @ResponseBody
    public Response getManual(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // Starts the analysis through a static call and replies success once it returns. Any
        // exception it throws leaves the handler, which declares throws Exception.
        CloudAnalysisManager.manual();
        return Response.success();
    }

    @RequestMapping(method = RequestMethod.PUT)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Cache_Manage", item = "Dec-Cloud_Operation_Maintenance", operate = "Dec-Log_Update")
    public Response putCOMConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                 @RequestBody CloudOperationMaintenanceBean bean) throws Exception {
        // Saves the whole bean from the PUT body. The log annotation records this as an update.
        CloudOperationMaintenanceService.getInstance().setConfig(bean);
        return Response.success();
    }

    @RequestMapping(value = "/open", method = RequestMethod.POST)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Cache_Manage", item = "Dec-Cloud_Operation_Maintenance", operate = "Dec-Log_Open")
    public Response postOpen(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // Only ever passes true. No handler in this class passes false to setOpen.
        CloudOperationMaintenanceService.getInstance().setOpen(true);
        return Response.success();
    }

    @RequestMapping(value = "/verify", method = RequestMethod.GET)
    @ResponseBody
    public Response verifyDataPack(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                          @RequestParam("startYear") int startYear, @RequestParam("startMonth") int startMonth,
                                          @RequestParam("endYear") int endYear, @RequestParam("endMonth") int endMonth) throws Exception {

        // The four ints come from required query parameters, so Spring rejects a request where one
        // is missing or not numeric before this line runs. Any check that start comes before end
        // is left to the service.
        CloudOperationMaintenanceTimeBean startTimeBean = new CloudOperationMaintenanceTimeBean(startYear, startMonth);
        CloudOperationMaintenanceTimeBean endTimeBean = new CloudOperationMaintenanceTimeBean(endYear, endMonth);
        return Response.ok(CloudOperationMaintenanceService.getInstance().verify(startTimeBean, endTimeBean));
    }

    @RequestMapping(value = "/download", method = RequestMethod.GET)
    @ResponseBody
    public Response downloadDataPack(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                     @RequestParam("startYear") int startYear, @RequestParam("startMonth") int startMonth,
                                     @RequestParam("endYear") int endYear, @RequestParam("endMonth") int endMonth) throws Exception {
        CloudOperationMaintenanceTimeBean startTimeBean = new CloudOperationMaintenanceTimeBean(startYear, startMonth);
        CloudOperationMaintenanceTimeBean endTimeBean = new CloudOperationMaintenanceTimeBean(endYear, endMonth);
        // Asks the service for the pack covering the range. If the zip path is null or empty,
        // nothing is written to the response and the handler goes straight to the success return.
        CloudOperationMaintenanceTreasureBean bean = CloudOperationMaintenanceService.getInstance().getTreasureBean(startTimeBean, endTimeBean);
        if (StringUtils.isNotEmpty(bean.getZipPath())) {
            byte[] tempBytes = new byte[BUFFER];
            InputStream is = null;
            ServletOutputStream os = null;
            try {
                // Headers and content type are set before getOutputStream and before any bytes are
                // written, because they cannot be changed once the response body is committed.
                res.setCharacterEncoding("UTF-8");
                res.setContentType("application/zip");
                res.setHeader("extension", "zip");
                // The file name shown to the browser comes from the bean's zip name, not from the
                // file path being read.
                res.setHeader("Content-disposition", "attachment; filename=" + bean.getZipName());
                is = ResourceIOUtils.read(bean.getZipPath());
                int size;
                os = res.getOutputStream();
                // Copies until read returns -1 at end of stream. Each write sends only size bytes,
                // so the last partial chunk is not padded with leftover bytes from the buffer. For
                // example, a file of 1,048,876 bytes goes out as one full chunk plus a 300-byte
                // chunk.
                while ((size = is.read(tempBytes)) != -1) {
                    os.write(tempBytes, 0, size);
                }
                // Pushes any buffered bytes out before the stream is closed in the finally block.
                os.flush();
            } catch (IOException e) {
                // Only the message is logged and the exception goes no further, so a failed copy
                // still reaches the success return.
                FineLoggerFactory.getLogger().error(e.getMessage());
            } finally {
                // Each stream is closed in its own try, so a failure closing the input does not
                // stop the output from being closed. A null means the step that opens that stream
                // was never reached.
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        FineLoggerFactory.getLogger().error(e.getMessage());
                    }
                }
                if (null != os) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        FineLoggerFactory.getLogger().error(e.getMessage());
                    }
                }
            }
        }
        // Reached whether or not a file was sent and whether or not the copy failed.
        return Response.success();
    }

    @RequestMapping(value = "/upload/check", method = RequestMethod.GET)
    @ResponseBody
    public Response uploadCheck(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                 @RequestParam("startYear") int startYear, @RequestParam("startMonth") int startMonth,
                                 @RequestParam("endYear") int endYear, @RequestParam("endMonth") int endMonth) throws Exception {
        CloudOperationMaintenanceTimeBean startTimeBean = new CloudOperationMaintenanceTimeBean(startYear, startMonth);
        CloudOperationMaintenanceTimeBean endTimeBean = new CloudOperationMaintenanceTimeBean(endYear, endMonth);
        // Uses the same range handling as verify, and returns the service's check result as the
        // response data.
        return Response.ok(CloudOperationMaintenanceService.getInstance().uploadCheck(startTimeBean, endTimeBean));
    }

    @RequestMapping(value = "/upload", method = RequestMethod.GET)
    @ResponseBody
    public Response uploadDataPack(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                   @RequestParam("startYear") int startYear, @RequestParam("startMonth") int startMonth,
                                   @RequestParam("endYear") int endYear, @RequestParam("endMonth") int endMonth,
                                   @RequestParam("cover") boolean cover) throws Exception {
        CloudOperationMaintenanceTimeBean startTimeBean = new CloudOperationMaintenanceTimeBean(startYear, startMonth);
        CloudOperationMaintenanceTimeBean endTimeBean = new CloudOperationMaintenanceTimeBean(endYear, endMonth);
        // cover is a required boolean parameter passed straight to the service with the range. A
        // request without it fails binding before the service is called.
        return Response.ok(CloudOperationMaintenanceService.getInstance().upload(startTimeBean, endTimeBean, cover));
    }
}
