// Stand-in for the platform's general helpers, as the files call them.
package com.fr.general;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the platform's general helpers, as the files call them.
 */
public class GeneralUtils {

    public static String objectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static Number objectToNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        String text = objectToString(value).trim();
        if (text.length() == 0) {
            return 0;
        }
        return text.contains(".") ? (Number) Double.valueOf(text) : (Number) Long.valueOf(text);
    }

    /**
     * The build number: the "build" entry of the class path's com/fr/general/build.properties, or
     * an empty text when there is none.
     */
    public static String readBuildNO() {
        InputStream in = GeneralUtils.class.getResourceAsStream("/com/fr/general/build.properties");
        if (in == null) {
            return "";
        }
        Properties properties = new Properties();
        try {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
        return properties.getProperty("build", "");
    }

    /**
     * The machine code of this machine: a name-based UUID of its host name and MAC addresses.
     */
    public static String getUUID() {
        StringBuilder facts = new StringBuilder();
        try {
            facts.append(InetAddress.getLocalHost().getHostName());
        } catch (IOException e) {
            facts.append(System.getProperty("os.name"));
        }
        try {
            for (String mac : getMacAddresses()) {
                facts.append('|').append(mac);
            }
        } catch (IOException e) {
            // the host name alone names the machine
        }
        return UUID.nameUUIDFromBytes(facts.toString().getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
    }

    /**
     * The MAC addresses of this machine's network interfaces (loopback and those without one left
     * out), as "XX-XX-XX-XX-XX-XX", sorted.
     */
    public static List<String> getMacAddresses() throws IOException {
        List<String> addresses = new ArrayList<String>();
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = face.getHardwareAddress();
            if (face.isLoopback() || mac == null || mac.length == 0) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                text.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
            }
            if (!addresses.contains(text.toString())) {
                addresses.add(text.toString());
            }
        }
        Collections.sort(addresses);
        return addresses;
    }
}
