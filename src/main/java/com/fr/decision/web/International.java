/*
 * Supplies the i18n script, which comes from a generator class rather than a static file, and no
 * stylesheet.
 */
package com.fr.decision.web;

import com.fr.decision.web.i18n.I18nTextGenerator;
import com.fr.security.WebSecurityConfig;
import com.fr.web.struct.Component;
import com.fr.web.struct.category.FileType;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * 国际化的文件
 *
 */
public class International extends Component {

    private final static String PARAM_TIME = "time";
    public static final International KEY = new International();

    private International() {
    }

    @Override
    public ScriptPath script() {
        String className = I18nTextGenerator.class.getName();
        WebSecurityConfig config = WebSecurityConfig.getInstance();
        if (config.isHttpHeadersEnabled() && config.isCacheControlEnabled()) {
            // Applies only when both header settings are on. The path becomes the generator class
            // name followed by &time=12345, where 12345 stands for the current millisecond count,
            // so the path differs on each call.
            className = String.format(className + "&%s=%d", PARAM_TIME, System.currentTimeMillis());
        }
        return ScriptPath.build(className, FileType.CLASS);
    }

    @Override
    public StylePath style() {
        return StylePath.EMPTY;
    }
}
