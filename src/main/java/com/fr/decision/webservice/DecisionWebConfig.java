package com.fr.decision.webservice;

import com.fr.decision.system.monitor.collect.CollectActivator;
import com.fr.decision.webservice.exception.ExceptionAdvice;
import com.fr.log.FineLoggerFactory;
import com.fr.workspace.WorkContext;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import java.io.File;

/**
 * The start: the Spring configuration of the decision servlet. It finds the REST resources,
 * handles their exceptions with {@link ExceptionAdvice}, writes JSON with Jackson, and starts the
 * platform once.
 */
@Configuration
@EnableWebMvc
@ComponentScan("com.fr.web.controller.decision.api")
@Import(ExceptionAdvice.class)
public class DecisionWebConfig implements WebMvcConfigurer, InitializingBean {

    private static volatile boolean started = false;

    /**
     * Starts the platform the first time a decision servlet comes up in this process.
     */
    @Override
    public void afterPropertiesSet() {
        startPlatform();
    }

    private void startPlatform() {
        synchronized (DecisionWebConfig.class) {
            if (started) {
                return;
            }
            File home = new File(WorkContext.getCurrent().getPath());
            home.mkdirs();
            CollectActivator.getInstance().start();
            FineLoggerFactory.getLogger().info("decision platform started in work folder {}", home);
            started = true;
        }
    }
}
