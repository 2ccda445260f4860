// Stand-in for the platform's licence context: the installed licence and the check of a licence
// file. It holds no key to verify the maker's signature, so it accepts no licence: every file is
// checked and refused, and the platform runs without a licence.
package com.fr.regist;

import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the licence context. The installed licence is a {@code *.lic} file in the work
 * folder's {@code resources} folder; each is checked when the licence is asked for. A check
 * verifies the file's signature, which this stand-in cannot do (it has no verification key), so
 * the file is refused and nothing of it is read.
 */
public class FRCoreContext {

    private static final String LICENSE_FOLDER = "resources";

    private static final String LICENSE_SUFFIX = ".lic";

    /**
     * The installed licence: the first licence file of the work folder that passes the check, else
     * a licence with no entries (none installed).
     */
    public static License getLicense() {
        File[] files = licenseFolder().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].isFile() || !files[i].getName().endsWith(LICENSE_SUFFIX)) {
                continue;
            }
            try {
                License license = checkLicense(Files.readAllBytes(files[i].toPath()));
                if (license.isValid()) {
                    return license;
                }
                FineLoggerFactory.getLogger().warn("licence file {} is refused", files[i].getName());
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error("licence file " + files[i].getName() + " cannot be read", e);
            }
        }
        return new License(false, new JSONObject());
    }

    public static License currentLicense() {
        return getLicense();
    }

    public static String getLicenseItem(LicenseItem item) {
        return getLicense().getJSONObject().optString(item.getKey());
    }

    /**
     * Checks a licence file: its signature would have to be verified with the maker's key, which
     * this stand-in does not hold, so the file is refused; the licence handed back is not valid
     * and holds no entries, since none can be read from an unverified file.
     */
    public static License checkLicense(byte[] content) {
        FineLoggerFactory.getLogger().info("licence of {} bytes checked: its signature cannot be verified, refused",
                content == null ? 0 : content.length);
        return new License(false, new JSONObject());
    }

    /**
     * Puts a licence file into the work folder; it is checked again each time the licence is asked
     * for.
     */
    public static void installLicense(byte[] content) throws IOException {
        File folder = licenseFolder();
        folder.mkdirs();
        Files.write(new File(folder, "license" + LICENSE_SUFFIX).toPath(), content);
    }

    /**
     * Removes the licence files of the work folder.
     */
    public static void removeLicense() {
        File[] files = licenseFolder().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(LICENSE_SUFFIX) && !files[i].delete()) {
                FineLoggerFactory.getLogger().warn("licence file {} cannot be removed", files[i].getName());
            }
        }
    }

    private static File licenseFolder() {
        return new File(WorkContext.getCurrent().getPath(), LICENSE_FOLDER);
    }
}
