/*
 * Spring MVC controller behind the map management screens: it renders the map editor page and
 * exposes endpoints that create, delete and rename map entries and layers, save GIS and WMS layer
 * settings, read and write a node's JSON, list folders, import Excel data and save images. Each
 * handler pulls strings from request parameters, a JSON body map or the raw request, passes them
 * to the MapEditService singleton and wraps any result in Response.ok. The controller keeps no
 * state of its own, so every change goes through the service. Only the page, Excel import and
 * image endpoints carry a cookie-token LoginStatusChecker annotation.
 */
package com.fr.web.controller.decision.api.map.edit;

import com.fr.base.ServerConfig;
import com.fr.data.NetworkHelper;
import com.fr.decision.config.AppearanceConfig;
import com.fr.decision.web.MapEditComponent;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.decision.webservice.v10.map.MapEditService;
import com.fr.general.GeneralUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import com.fr.web.Browser;
import com.fr.web.struct.AtomBuilder;
import com.fr.web.struct.PathGroup;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every path below is prefixed with /map, and VisitRefer tags the whole controller with the
 * decision-management-map refer.
 */
@Controller
@RequestMapping(value = "/map")
@VisitRefer(refer = "decision-management-map")
public class MapEditResource {
    /**
     * Returns the editor as an HTML string rather than JSON, filled from platform title, server
     * charset and the editor's assembled resources.
     */
    @RequestMapping(value = "/edit",
            produces = "text/html")
    @ResponseBody
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public String page(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("title", AppearanceConfig.getInstance().getPlatformTitle());
        param.put("charset", ServerConfig.getInstance().getServerCharset());
        // The resource path group depends on the browser resolved from this request, and the same
        // group is split into style and script tags below, so both tags come from one resolution.
        PathGroup group = AtomBuilder.create().buildAssembleFilePath(Browser.resolve(req), MapEditComponent.KEY);
        param.put("styleTag", AtomBuilder.create().toHtmlTag(group.toStylePathGroup()));
        param.put("scriptTag", AtomBuilder.create().toHtmlTag(group.toScriptPathGroup()));
        // The template's placeholders must match the keys put into param above: title, charset,
        // styleTag and scriptTag.
        return WebServiceUtils.parseWebPageResourceSafe("/com/fr/web/controller/decision/entrance/resources/map_edit.html", param);
    }

    //创建地图/底图
    @RequestMapping(value = "/entry",
            method = RequestMethod.POST)
    @ResponseBody
    public Response addEntry(HttpServletRequest req, HttpServletResponse res,
                             @RequestParam("name") String name,
                             @RequestParam("parentPath") String parentPath,
                             @RequestParam("isImageMap") boolean isImageMap) throws Exception {
        // isImageMap picks which of the two entry kinds the service creates under parentPath, and
        // whatever the service returns becomes the response data.
        return Response.ok(MapEditService.getInstance().addEntry(name, parentPath, isImageMap));
    }

    //删除地图/底图/目录
    @RequestMapping(value = "/entry",
            method = RequestMethod.DELETE)
    @ResponseBody
    public void deleteEntry(HttpServletRequest req, HttpServletResponse res,
                            @RequestBody Map<String, Object> map) throws Exception {
        // The body is read as a loose map, so the client must send the path under the dirPath key;
        // the handler is void, so the response carries no data.
        MapEditService.getInstance().deleteEntry(GeneralUtils.objectToString(map.get("dirPath")));
    }

    //地图/底图重命名
    @RequestMapping(value = "/entry",
            method = RequestMethod.PUT)
    @ResponseBody
    public void renameEntry(HttpServletRequest req, HttpServletResponse res,
                            @RequestBody Map<String, Object> map) throws Exception {
        // Both paths come from the same JSON body, under the keys oldPath and newPath, and are
        // passed in that order.
        MapEditService.getInstance().renameEntry(GeneralUtils.objectToString(map.get("oldPath")), GeneralUtils.objectToString(map.get("newPath")));
    }

    /**
     * Creates a layer from its name alone and returns the service's result.
     */
    @RequestMapping(value = "/layer",
            method = RequestMethod.POST)
    @ResponseBody
    public Response addLayerEntry(HttpServletRequest req, HttpServletResponse res,
                                  @RequestParam("name") String name) throws Exception {
        return Response.ok(MapEditService.getInstance().addLayerEntry(name));
    }

    //删除图层
    @RequestMapping(value = "/layer",
            method = RequestMethod.DELETE)
    @ResponseBody
    public void deleteLayerEntry(HttpServletRequest req, HttpServletResponse res,
                                 @RequestBody Map<String, Object> map) throws Exception {
        // The layer is identified by the name key of the JSON body.
        MapEditService.getInstance().deleteLayerEntry(GeneralUtils.objectToString(map.get("name")));
    }

    //图层重命名
    @RequestMapping(value = "/layer",
            method = RequestMethod.PUT)
    @ResponseBody
    public void renameLayerEntry(HttpServletRequest req, HttpServletResponse res,
                                 @RequestBody Map<String, Object> map) throws Exception {
        // Old and new layer names are read from the body keys oldName and newName.
        MapEditService.getInstance().renameLayerEntry(GeneralUtils.objectToString(map.get("oldName")), GeneralUtils.objectToString(map.get("newName")));
    }

    //修改图层内容
    @RequestMapping(value = "/layer/GIS",
            method = RequestMethod.POST)
    @ResponseBody
    public Response saveLayerEntry(HttpServletRequest req, HttpServletResponse res,
                                   @RequestParam("name") String name,
                                   @RequestParam("attribution") String attr,
                                   @RequestParam("layerURL") String url) throws Exception {
        // The request parameter attribution is bound to attr and passed with the name and layer
        // URL to the service.
        return Response.ok(MapEditService.getInstance().saveLayerEntry(name, attr, url));
    }

    //更新WMS图层
    @RequestMapping(value = "/layer/WMS",
            method = RequestMethod.POST)
    @ResponseBody
    public Response updateWMSLayerEntry(HttpServletRequest req, HttpServletResponse res,
                                        @RequestParam("layerURL") String url,
                                        @RequestParam("name") String name,
                                        @RequestParam("layers") String layers) throws Exception {
        // The argument order here is URL, name, layers, unlike saveLayerEntry, which takes the
        // name first.
        return Response.ok(MapEditService.getInstance().updateWMSLayerEntry(url, name, layers));
    }

    //获取WMS图层
    @RequestMapping(value = "/layer/WMSLayer",
            method = RequestMethod.POST)
    @ResponseBody
    public Response getWMSLayerEntry(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Unlike the other handlers, layerURL is read through NetworkHelper instead of a bound
        // request parameter.
        String url = NetworkHelper.getHTTPRequestEncodeParameter(req, "layerURL", false);
        return Response.ok(MapEditService.getInstance().getWMSLayerEntry(url));
    }

    //获取当前图形JSON
    @RequestMapping(value = "/json",
            method = RequestMethod.GET)
    @ResponseBody
    public Response getJSON(HttpServletRequest req, HttpServletResponse res,
                            @RequestParam("nodePath") String nodePath,
                            @RequestParam("version") String version) throws Exception {
        // Both the node path and the version parameter go to the service, which picks the JSON to
        // return.
        return Response.ok(MapEditService.getInstance().getJSON(nodePath, version));
    }

    @RequestMapping(value = "/json",
            method = RequestMethod.POST)
    @ResponseBody
    public Response saveJSON(HttpServletRequest req, HttpServletResponse res,
                             @RequestParam("dirPath") String dirPath,
                             @RequestParam("jsonData") String jsonData) throws Exception {
        // The boolean from the service is wrapped under the key saved, so the body reads as an
        // object such as saved: true rather than a bare boolean.
        Map<String, Boolean> saveInfo = new HashMap<>();
        saveInfo.put("saved", MapEditService.getInstance().saveJSON(dirPath, jsonData));
        return Response.ok(saveInfo);
    }

    //获取文件夹
    @RequestMapping(value = "/folder",
            method = RequestMethod.POST)
    @ResponseBody
    public Response getFolder(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Takes no parameters; the service decides which folders to return.
        return Response.ok(MapEditService.getInstance().getFolder());
    }

    //导入excel数据
    @RequestMapping(value = "/excelData",
            method = RequestMethod.POST)
    @ResponseBody
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public Response importExcelData(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The raw request and response are handed to the service, which reads the uploaded Excel
        // data itself.
        return Response.ok(MapEditService.getInstance().importExcelData(req, res));
    }

    //保存图片
    @RequestMapping(value = "/image/{version}",
            method = RequestMethod.POST)
    @ResponseBody
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public Response saveImage(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // The version path segment is passed through with the raw request so the service can read
        // the image from the request.
        return Response.ok(MapEditService.getInstance().saveImage(req, res, version));
    }
}
