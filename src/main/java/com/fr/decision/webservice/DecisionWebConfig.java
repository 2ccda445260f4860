package com.fr.decision.webservice;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.plugin.PluginActivator;
import com.fr.decision.update.UpdateActivator;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.entity.message.SystemMessageEntity;
import com.fr.decision.system.message.MessageEntityFactory;
import com.fr.decision.system.monitor.MemoryActivator;
import com.fr.decision.system.monitor.collect.CollectActivator;
import com.fr.decision.webservice.exception.ExceptionAdvice;
import com.fr.decision.webservice.interceptor.ControllerLogInterceptor;
import com.fr.decision.webservice.interceptor.DecisionCacheRefreshInterceptor;
import com.fr.decision.webservice.interceptor.FunctionSupportInterceptor;
import com.fr.decision.webservice.interceptor.LoginStatusInterceptor;
import com.fr.decision.webservice.interceptor.MemoryAlarmInterceptor;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.v10.config.ConfigService;
import com.fr.decision.webservice.v10.login.controller.FineLoginController;
import com.fr.decision.webservice.v10.login.slider.SliderVerificationService;
import com.fr.decision.webservice.v10.maintenance.CloudOperationMaintenanceService;
import com.fr.decision.webservice.v10.transfer.TransferService;
import com.fr.decision.webservice.v10.user.SyncService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.finedb.FineDBProperties;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.web.ServletContext;
import com.fr.workspace.WorkContext;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The start: the Spring configuration of the decision servlet. It finds the REST resources,
 * handles their exceptions with {@link ExceptionAdvice}, writes JSON with Jackson, and starts the
 * platform once: the work folder, the platform database and the data contexts, the usage
 * collection and the cloud operation and maintenance service (listening for a passport login).
 * The request checks of the resources' annotations run as interceptors: login and module first,
 * then the licence function, then the operation record and the cache refresh after the call.
 */
@Configuration
@EnableWebMvc
@ComponentScan("com.fr.web.controller.decision.api")
@Import(ExceptionAdvice.class)
public class DecisionWebConfig implements WebMvcConfigurer, InitializingBean, DisposableBean {

    private static final String SUPER_USER_CUSTOM_ROLE = "super-user-custom-role";

    /**
     * The state store key of the super admins' ids (UserService's).
     */
    private static final String SUPER_USER_ID_SET = "superUserIdSet";

    /**
     * static: the flags are shared by every decision servlet's configuration in the process, and
     * startPlatform checks this one under the class lock.
     */
    private static volatile boolean started = false;

    /**
     * startUserManagement is public and may run again; this flag keeps the login controller to a
     * single start.
     */
    private static volatile boolean loginControllerStarted = false;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Spring runs preHandle in the order added and postHandle and afterCompletion in reverse,
        // so the login check must stay first.
        registry.addInterceptor(new LoginStatusInterceptor());
        registry.addInterceptor(new FunctionSupportInterceptor());
        registry.addInterceptor(new ControllerLogInterceptor());
        registry.addInterceptor(new DecisionCacheRefreshInterceptor());
        registry.addInterceptor(new MemoryAlarmInterceptor());
    }

    /**
     * Texts, the pages among them, are written in UTF-8 where the answer names no charset.
     */
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        for (HttpMessageConverter<?> converter : converters) {
            // Only the string converter's default charset changes; the other converters are left
            // as they are.
            if (converter instanceof StringHttpMessageConverter) {
                ((StringHttpMessageConverter) converter).setDefaultCharset(StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Starts the platform the first time a decision servlet comes up in this process.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        startPlatform();
    }

    /**
     * Tells the platform's listeners that the web app stops (the message sender ends its thread).
     */
    @Override
    public void destroy() throws Exception {
        ServletContext.fireServletStop();
    }

    private void startPlatform() throws Exception {
        // The lock is on the class because the flag is static and shared by all instances.
        synchronized (DecisionWebConfig.class) {
            if (started) {
                return;
            }
            File home = new File(WorkContext.getCurrent().getPath());
            home.mkdirs();
            // One option, built on the platform database, is shared by the authority and system
            // contexts.
            ContextOption option = new ContextOption(new DBProvider(FineDBProperties.getInstance().get()));
            // The system records' controller reads the registered message classes only when it is
            // built, so registration must come before SystemContext.init.
            registerMessageTypes();
            // The authority context must be ready before startUserManagement uses its custom role
            // controller.
            AuthorityContext.getInstance().init(option);
            SystemContext.getInstance().init(option);
            TransferService.getInstance().start();
            CollectActivator.getInstance().start();
            MemoryActivator.getInstance().start();
            // Called only for the instance it makes; the returned object is not kept.
            CloudOperationMaintenanceService.getInstance();
            startUserManagement();
            startUserSync();
            SliderVerificationService.getInstance().initTimer();
            PluginActivator.getInstance().start();
            // UpdateActivator keeps its own once-only flag as well.
            UpdateActivator.getInstance().start();
            FineLoggerFactory.getLogger().info("decision platform started in work folder {}", home);
            // Set last: if any step throws, the flag stays false and a later servlet start runs
            // every step again, the ones that succeeded included.
            started = true;
        }
    }

    /**
     * Registers the user sync job again when sync is on in the saved settings: the saved settings
     * are applied once more, which leaves the synced data as it is and schedules the job.
     */
    public static void startUserSync() throws Exception {
        if (UserDataSetConfig.getInstance().isTurnOn()) {
            SyncService.getInstance().setSyncConfig(null, ConfigService.getInstance().getUserDataSetConfig());
        }
    }

    /**
     * Registers the message types whose tables the system context keeps; called before the
     * system context starts.
     */
    public static void registerMessageTypes() {
        MessageEntityFactory.register(SystemMessageEntity.class);
    }

    /**
     * Joins the user management to the started data contexts: the super admin role exists, the
     * super admins are known, and logged-in users are logged out when they are kicked out (deleted,
     * disabled, password changed).
     */
    public static void startUserManagement() throws Exception {
        // The fixed id also serves as the role's name.
        CustomRole superRole = AuthorityContext.getInstance().getCustomRoleController().getById(SUPER_USER_CUSTOM_ROLE);
        if (superRole == null) {
            AuthorityContext.getInstance().getCustomRoleController().add(new CustomRole().id(SUPER_USER_CUSTOM_ROLE)
                    .name(SUPER_USER_CUSTOM_ROLE).description("").enable(true)
                    .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY));
        }
        // The stored set is cleared first, so what remains is only what the next call stores.
        DecisionStatusService.superUserService().delete(SUPER_USER_ID_SET);
        UserService.getInstance().initSuperUserCustomRoleIds();
        // The first call starts the login controller; later calls still redo the role check and
        // the super admin ids.
        if (!loginControllerStarted) {
            FineLoginController.getInstance().start();
            loginControllerStarted = true;
        }
    }
}
