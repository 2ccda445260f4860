/*
 * Runs licence registration for the platform by passing each request on to the core licence
 * context, the licence settings manager, the cloud connector and the dongle. Licence files and the
 * licences that stand behind a file go through FRCoreContext.checkLicense first; when one is
 * refused, checkFailedReasons() gives the causes. The registration type kept in
 * LicenseConfigManager records which source is in use (file, public cloud, private cloud or
 * dongle), and disconnect() switches it back to FILE. Removing the licence takes two calls in
 * order: generateRandomCaptcha() stores a captcha and the time it was made in shared fields, and
 * removeLicense() compares against them; both methods are synchronized on the single instance.
 */
package com.fr.decision.webservice.v10.register;

import com.fr.base.BaseUtils;
import com.fr.base.regist.LicenseConfigManager;
import com.fr.base.regist.LicenseConfigManager.RegisterType;
import com.fr.decision.authority.data.User;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.bean.register.FunctionSupportBean;
import com.fr.decision.webservice.bean.register.RegisterBean;
import com.fr.decision.webservice.bean.register.RegisterGenericBean;
import com.fr.decision.webservice.bean.register.result.fail.RegisterLocalPairInfo;
import com.fr.decision.webservice.bean.register.result.fail.check.LicAppNameMatchChecker;
import com.fr.decision.webservice.bean.register.result.fail.check.LicDeadlineMatchChecker;
import com.fr.decision.webservice.bean.register.result.fail.check.LicMachineCodeMatchChecker;
import com.fr.decision.webservice.bean.register.result.fail.check.LicMatchChecker;
import com.fr.decision.webservice.bean.register.result.fail.check.RegisterFailedStatusChecker;
import com.fr.decision.webservice.exception.captcha.licmigrate.LicMigrateEnterCaptchaException;
import com.fr.decision.webservice.exception.captcha.licmigrate.LicMigrateToolException;
import com.fr.decision.webservice.exception.captcha.licmigrate.LicUnregisteredException;
import com.fr.decision.webservice.v10.register.attach.RegisterAttachService;
import com.fr.decision.webservice.v10.register.utils.RegisterInfoUtil;
import com.fr.license.cloud.CloudServerConnector;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginManager;
import com.fr.regist.Dongle;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The licence registration: the licence state and this machine's facts, the functions and
 * plug-ins the licence holds, handing in a licence file, connecting to a cloud licence server or a
 * dongle, and removing the licence. Every licence is checked; what fails the check is refused with
 * the reasons the checks give.
 */
public class RegisterService {

    /**
     * Five minutes, which is 300000 ms; a captcha made at time t is still accepted at t + 300000
     * and refused 1 ms later.
     */
    private static final long CAPTCHA_VALID_MILLIS = TimeUnit.MINUTES.toMillis(5);

    /**
     * The caller passes in the try count; a count of 4 or more is refused before the captcha is
     * even compared.
     */
    private static final int MAX_CAPTCHA_TRIES = 3;

    /**
     * Thirty days, which is 2592000000 ms, the time window used by checkLicExpireSoon().
     */
    private static final long EXPIRE_SOON_MILLIS = TimeUnit.DAYS.toMillis(30);

    private static final RegisterService INSTANCE = new RegisterService();

    private final SecureRandom random = new SecureRandom();

    /**
     * The captcha most recently given out, or null; each new captcha replaces the old one, and the
     * field is set back to null once a licence has been removed.
     */
    private String captcha;

    private long captchaTime;

    public static RegisterService getInstance() {
        return INSTANCE;
    }

    public RegisterGenericBean<RegisterBean> getRegisterInfo() throws Exception {
        RegisterBean bean = new RegisterBean(RegisterInfoUtil.generateRegisterStatusInfo(),
                RegisterInfoUtil.generateRegisterConfigInfo(), RegisterInfoUtil.generateRegisterVersionInfo());
        // Always a success; the message is empty, and the bean holds the status, configuration and
        // version info.
        return new RegisterGenericBean<RegisterBean>(true, StringUtils.EMPTY, bean);
    }

    public Map<String, Object> getPluginRegisterInfo(int page, int count) throws Exception {
        return RegisterInfoUtil.getPluginRegisterInfo(RegisterInfoUtil.getAllPluginContexts(), page, count);
    }

    public List<FunctionSupportBean> getSupportedFunctions() throws Exception {
        return RegisterInfoUtil.generateFunctions();
    }

    public Map<String, List<FunctionSupportBean>> getSupportedPluginPackages() throws Exception {
        return RegisterInfoUtil.generatePlugins(true);
    }

    /**
     * Writes the facts a licence is applied for with (machine code, MAC addresses, app name,
     * company, settings) as a JSON file download.
     */
    public void exportRegisterInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.setContentType("application/json;charset=UTF-8");
        res.setHeader("Content-Disposition", "attachment; filename=\"register-info.json\"");
        // Uses the same configuration info that getRegisterInfo() returns, written out as JSON by
        // Jackson.
        res.getWriter().write(new ObjectMapper().writeValueAsString(RegisterInfoUtil.generateRegisterConfigInfo()));
        res.getWriter().flush();
    }

    /**
     * Writes the licence state and the entries of the licence in force as JSON.
     */
    public void registerLicenseInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("registerStatus", RegisterInfoUtil.generateRegisterStatusInfo());
        // The licence JSON is parsed back into a tree, so it is written as a nested object and not
        // as a quoted string.
        info.put("license", mapper.readTree(FRCoreContext.getLicense().getJSONObject().toString()));
        res.setContentType("application/json;charset=UTF-8");
        res.getWriter().write(mapper.writeValueAsString(info));
        res.getWriter().flush();
    }

    /**
     * Writes the list of the work folder's files (path and size, one a line) as a text download.
     */
    public void exportProjectContents(HttpServletRequest req, HttpServletResponse res) throws Exception {
        final Path home = new File(WorkContext.getCurrent().getPath()).toPath();
        res.setContentType("text/plain;charset=UTF-8");
        res.setHeader("Content-Disposition", "attachment; filename=\"project-contents.txt\"");
        final PrintWriter writer = res.getWriter();
        if (Files.isDirectory(home)) {
            try (Stream<Path> paths = Files.walk(home)) {
                // Sorting gives a stable order from one export to the next; only regular files are
                // listed, so folders take no line.
                paths.filter(Files::isRegularFile).sorted().forEach(path -> {
                    // Separators are turned into "/", so on Windows "reports\a.cpt" is written as
                    // "reports/a.cpt", followed by a tab and the size in bytes.
                    writer.println(home.relativize(path).toString().replace(File.separatorChar, '/') + "\t" + path.toFile().length());
                });
            }
        }
        writer.flush();
    }

    /**
     * Hands in the uploaded licence file: it is checked, and installed only when accepted; a
     * refused file is answered with the reasons of the licence checks.
     */
    public RegisterGenericBean<Map<String, Object>> uploadRegisterLic(HttpServletRequest req, HttpServletResponse res, String id) throws Exception {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        byte[] content = RegisterAttachService.getInstance().takeLic(id);
        if (content == null || content.length == 0) {
            return fail("Dec-Register_Lic_File_Not_Found", data);
        }
        // The licence is only checked at this point; nothing is installed until it proves valid.
        License license = FRCoreContext.checkLicense(content);
        if (!license.isValid()) {
            data.put("failedReasons", checkFailedReasons(license));
            return fail("Dec-Register_Lic_Refused", data);
        }
        FRCoreContext.installLicense(content);
        // Recorded as a file registration only after the install call returns.
        LicenseConfigManager.getInstance().setType(RegisterType.FILE);
        data.put("registerStatus", RegisterInfoUtil.generateRegisterStatusInfo());
        return new RegisterGenericBean<Map<String, Object>>(true, StringUtils.EMPTY, data);
    }

    /**
     * Hands in an uploaded plug-in licence file for an installed plug-in of that version: it is
     * checked, and the plug-in's registration decides once the file is accepted.
     */
    public Map<String, Object> uploadPluginLic(String id, String pluginId, String pluginVersion) throws Exception {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        byte[] content = RegisterAttachService.getInstance().takeLic(id);
        PluginContext context = PluginManager.getContext(pluginId);
        String reason = StringUtils.EMPTY;
        // The checks run in order and the first failure sets the reason: file, installed plug-in,
        // version, licence, and then the plug-in's own registration.
        if (content == null || content.length == 0) {
            reason = "Dec-Register_Lic_File_Not_Found";
        } else if (context == null) {
            reason = "Dec-Plugin_Not_Installed";
        } else if (StringUtils.isNotEmpty(pluginVersion) && !StringUtils.equals(pluginVersion, context.getVersion())) {
            reason = "Dec-Plugin_Version_Not_Match";
        } else {
            License license = FRCoreContext.checkLicense(content);
            if (!license.isValid()) {
                reason = "Dec-Plugin_Lic_Refused";
                result.put("failedReasons", checkFailedReasons(license));
            } else if (context.isRegisterFailed()) {
                reason = "Dec-Plugin_Register_Failed";
            }
        }
        result.put("success", StringUtils.isEmpty(reason));
        // The reason key is translated only when it is set; on success the reason stays an empty
        // string.
        result.put("reason", StringUtils.isEmpty(reason) ? reason : InterProviderFactory.getProvider().getLocText(reason));
        return result;
    }

    public RegisterGenericBean<Map<String, Object>> connectPublicCloudServer(String appKey, String appSecretKey) throws Exception {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (StringUtils.isBlank(appKey) || StringUtils.isBlank(appSecretKey)) {
            return fail("Dec-Register_Cloud_Key_Empty", data);
        }
        // The key and the registration type are stored only after the connector accepts the keys,
        // so a refused connection leaves the settings as they were.
        if (!CloudServerConnector.connectPublic(appKey, appSecretKey)) {
            return fail("Dec-Register_Cloud_Connect_Refused", data);
        }
        LicenseConfigManager.getInstance().setAppKey(appKey);
        LicenseConfigManager.getInstance().setType(RegisterType.PUBLIC_CLOUD);
        data.put("registerStatus", RegisterInfoUtil.generateRegisterStatusInfo());
        return new RegisterGenericBean<Map<String, Object>>(true, StringUtils.EMPTY, data);
    }

    public Map<String, Object> disconnectPublicCloudServer() throws Exception {
        return disconnect(RegisterType.PUBLIC_CLOUD);
    }

    public RegisterGenericBean<Map<String, Object>> connectPrivateCloudServer(String serverURL) throws Exception {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (StringUtils.isBlank(serverURL)) {
            return fail("Dec-Register_Cloud_Address_Empty", data);
        }
        if (!CloudServerConnector.connectPrivate(serverURL)) {
            return fail("Dec-Register_Cloud_Connect_Refused", data);
        }
        LicenseConfigManager.getInstance().setServerAddress(serverURL);
        LicenseConfigManager.getInstance().setType(RegisterType.PRIVATE_CLOUD);
        data.put("registerStatus", RegisterInfoUtil.generateRegisterStatusInfo());
        return new RegisterGenericBean<Map<String, Object>>(true, StringUtils.EMPTY, data);
    }

    public Map<String, Object> disconnectPrivateCloudServer() throws Exception {
        return disconnect(RegisterType.PRIVATE_CLOUD);
    }

    /**
     * Whether a dongle is plugged in.
     */
    public RegisterGenericBean<Boolean> validateDongleLic() throws Exception {
        boolean present = Dongle.isPresent();
        // The success flag and the data both carry the same result of the presence check.
        return new RegisterGenericBean<Boolean>(present,
                present ? StringUtils.EMPTY : InterProviderFactory.getProvider().getLocText("Dec-Register_Dongle_Not_Found"), present);
    }

    /**
     * Takes the licence from the dongle: the licence is then had from it and checked as any other.
     */
    public RegisterGenericBean<Map<String, Object>> connectDongleLic() throws Exception {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (!Dongle.isPresent()) {
            return fail("Dec-Register_Dongle_Not_Found", data);
        }
        // Once the type is switched, success comes from whether a licence now exists; the type
        // stays set to DONGLE even when that result is false.
        LicenseConfigManager.getInstance().setType(RegisterType.DONGLE);
        data.put("registerStatus", RegisterInfoUtil.generateRegisterStatusInfo());
        return new RegisterGenericBean<Map<String, Object>>(BaseUtils.checkLicExist(), StringUtils.EMPTY, data);
    }

    /**
     * A new captcha for removing the licence in force; there has to be one.
     */
    public synchronized String generateRandomCaptcha() throws Exception {
        if (!licenseInForce()) {
            throw new LicUnregisteredException();
        }
        // Draws from 0 to 999999, zero-padded to six digits, so 42 becomes "000042".
        captcha = String.format("%06d", random.nextInt(1000000));
        captchaTime = System.currentTimeMillis();
        return captcha;
    }

    /**
     * Removes the licence in force when the captcha is the one given out (and not yet expired),
     * within the allowed number of tries.
     */
    public synchronized Response removeLicense(int count, String captcha) throws Exception {
        // Checked in order: a licence must be in force, the try count must be within bounds, and
        // then the captcha must match and must not have expired.
        if (!licenseInForce()) {
            LicUnregisteredException exception = new LicUnregisteredException();
            return Response.error(exception.errorCode(), exception.getMessage());
        }
        if (count > MAX_CAPTCHA_TRIES) {
            LicMigrateToolException exception = new LicMigrateToolException();
            return Response.error(exception.errorCode(), exception.getMessage());
        }
        // The field is compared with the argument of the same name; a null field means no captcha
        // was given out, or the last one has already been used.
        boolean valid = this.captcha != null && StringUtils.equals(this.captcha, captcha)
                && System.currentTimeMillis() - captchaTime <= CAPTCHA_VALID_MILLIS;
        if (!valid) {
            LicMigrateEnterCaptchaException exception = new LicMigrateEnterCaptchaException();
            return Response.error(exception.errorCode(), exception.getMessage());
        }
        // Cleared before the removal, so the same captcha cannot remove a licence a second time.
        this.captcha = null;
        FRCoreContext.removeLicense();
        return Response.success();
    }

    /**
     * Reminds of a licence in force that ends within 30 days, when the user logs in.
     */
    public void checkLicExpireSoon(User user) {
        if (!licenseInForce()) {
            return;
        }
        long deadline = FRCoreContext.getLicense().deadline();
        long left = deadline - System.currentTimeMillis();
        // A deadline of zero or less, or of Long.MAX_VALUE, gives no reminder; a licence that has
        // already ended has a negative time left and still counts as ending soon.
        if (deadline > 0 && deadline != Long.MAX_VALUE && left < EXPIRE_SOON_MILLIS) {
            FineLoggerFactory.getLogger().warn("the licence ends in {} days (user {} logged in)",
                    Math.max(0, TimeUnit.MILLISECONDS.toDays(left)), user == null ? "" : user.getUserName());
        }
    }

    /**
     * Why the licence is not in force, by the licence checks: machine code, app name, end date;
     * when none of them finds the cause, the licence's format is not recognised.
     */
    public List<RegisterLocalPairInfo> checkFailedReasons(License license) {
        RegisterFailedStatusChecker checker = new RegisterFailedStatusChecker();
        // The checks are added in this order: machine code, app name and deadline; each one adds
        // its reasons to the shared list.
        checker.registerAll(new LicMatchChecker[]{new LicMachineCodeMatchChecker(), new LicAppNameMatchChecker(), new LicDeadlineMatchChecker()});
        List<RegisterLocalPairInfo> reasons = new ArrayList<RegisterLocalPairInfo>();
        checker.check(license, reasons);
        return reasons;
    }

    private boolean licenseInForce() {
        License license = FRCoreContext.getLicense();
        // A trial or temporary licence does not count, so it can be neither removed nor warned
        // about.
        return BaseUtils.checkLicExist() && !license.isOnTrial() && !license.isTemp();
    }

    private Map<String, Object> disconnect(RegisterType type) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        LicenseConfigManager config = LicenseConfigManager.getInstance();
        // A disconnect is refused unless the current type is the one being disconnected; for
        // example, disconnecting the private cloud while on the public cloud changes nothing.
        if (config.getType() != type) {
            result.put("success", false);
            result.put("reason", InterProviderFactory.getProvider().getLocText("Dec-Register_Cloud_Not_Connected"));
            return result;
        }
        // Falls back to the file type and clears only the value of the type being disconnected:
        // the app key for the public cloud, the server address for the private one.
        config.setType(RegisterType.FILE);
        if (type == RegisterType.PUBLIC_CLOUD) {
            config.setAppKey(StringUtils.EMPTY);
        } else {
            config.setServerAddress(StringUtils.EMPTY);
        }
        result.put("success", true);
        return result;
    }

    private RegisterGenericBean<Map<String, Object>> fail(String reasonKey, Map<String, Object> data) {
        // The key is translated into the current locale, and the data map is passed on, filled or
        // empty.
        return new RegisterGenericBean<Map<String, Object>>(false, InterProviderFactory.getProvider().getLocText(reasonKey), data);
    }
}
