package com.fr.web.controller.decision.api.file;

import com.fr.decision.web.i18n.I18nTextGenerator;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.web.struct.category.FileType;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * The files that the pages' script and style tags ask for: a class path file under
 * {@code /com/fr/web/resources/} with the content type of its suffix ({@code type=plain}), or the
 * script that the named generator writes ({@code type=class}); anything else is not found.
 */
@Controller
@LoginStatusChecker(required = false)
public class FileResource {

    /**
     * The trailing slash keeps a sibling folder such as "/com/fr/web/resourcesX" from passing the
     * prefix check below.
     */
    private static final String ROOT = "/com/fr/web/resources/";

    /**
     * The class annotation opens this to callers without a login, so only the checks below limit
     * what is served.
     */
    @RequestMapping(value = "/file", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<Object> file(HttpServletRequest req, @RequestParam("path") String path,
                                       @RequestParam("type") String type) throws Exception {
        // a generator's name may carry "&time=..." so that browsers fetch it anew
        if (FileType.CLASS.toMark().equals(type) && path.split("&")[0].equals(I18nTextGenerator.class.getName())) {
            // The script is written from the request on every call; the "&time=..." part of the
            // path is never read.
            return ResponseEntity.ok().contentType(new MediaType("application", "javascript", StandardCharsets.UTF_8))
                    .body(new I18nTextGenerator().generate(req));
        }
        // the file has the path cleaned ("a/../b" is "b"): that is the path checked; a folder is no file
        ClassPathResource file = new ClassPathResource(path);
        // ClassPathResource drops a leading "/" from its path, so one is put back before matching
        // ROOT. A missing file or a folder is not readable and gets 404.
        boolean served = FileType.PLAIN.toMark().equals(type) && ("/" + file.getPath()).startsWith(ROOT) && file.isReadable();
        // A suffix with no known media type is sent as application/octet-stream.
        return served ? ResponseEntity.ok().contentType(MediaTypeFactory.getMediaType(file).orElse(MediaType.APPLICATION_OCTET_STREAM))
                .body(file) : ResponseEntity.notFound().build();
    }
}
