/*
 * Checks that login is handed to an external check once the login authentication setting names
 * one: an in-memory LDAP directory, or a local HTTP service that decrypts the login data with an
 * RSA private key and answers encrypted with the same key. Each of those two tests starts its
 * server on a free loopback port and adds a platform user whose platform password differs from the
 * external one. It stores the passport bean through UserService, then logs in over MockMvc with
 * both passwords, and only the external password yields a token. The MockMvc and admin are set up
 * once per class, and the default passport is put back after every test.
 */
package com.fr.web.controller.decision.api.login;

import com.fr.decision.authorize.impl.DefaultPassport;
import com.fr.decision.authorize.impl.LdapPassport;
import com.fr.decision.config.FSConfig;
import com.fr.decision.webservice.bean.authentication.HttpPassportBean;
import com.fr.decision.webservice.bean.authentication.LdapPassportBean;
import com.fr.decision.webservice.bean.authentication.PassportBean;
import com.fr.decision.webservice.v10.user.UserService;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.web.servlet.MockMvc;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import com.fasterxml.jackson.databind.ObjectMapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Logging in through the LDAP passport (in-memory UnboundID server) and the HTTP passport (a
 * local HTTP server that answers with the private key), chosen through the login authentication
 * settings, and their refusals.
 */
public class PassportLoginTest {

    /**
     * Shared by all tests of the class; built once in start because starting the web context is
     * slow.
     */
    private static MockMvc mvc;

    @BeforeClass
    public static void start() throws Exception {
        // Only set when absent, so test classes of one run that set it earlier keep the same home.
        if (System.getProperty("decision.home") == null) {
            System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        }
        mvc = Logins.server();
        // The header is not kept; the call is made for its effects: data contexts started and the
        // admin created.
        Logins.adminBearer(mvc);
    }

    @After
    public void platformPassport() {
        // Restores the platform's own password check, so a passport left by one test cannot reject
        // the logins of the next.
        FSConfig.getInstance().setPassport(new DefaultPassport());
    }

    @Test
    public void ldapAcceptsTheDirectoryPasswordOnly() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=manager", "managerpw");
        // Port 0 lets the system pick a free port; getListenPort reads it back for the URL.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        server.add("dn: uid=lena,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: lena",
                "cn: Lena", "sn: L", "userPassword: ldappw");
        server.startListening();
        try {
            // Same name as the directory entry but a different password, so the two logins below
            // show which check accepted them.
            LoginResourceTest.addUser("lena", "platformpw");
            LdapPassportBean ldap = new LdapPassportBean();
            ldap.setLdapUrl("ldap://127.0.0.1:" + server.getListenPort());
            ldap.setLdapSearchBase("ou=people,dc=example,dc=com");
            ldap.setLdapSystemName("cn=manager");
            ldap.setLdapSystemPassword("managerpw");
            UserService.getInstance().setLoginAuthenticConfig(ldap);
            LdapPassportBean shown = (LdapPassportBean) (PassportBean) UserService.getInstance().getLoginAuthenticConfig();
            // The system password comes back masked as asterisks; the other fields come back as
            // they were set.
            assertEquals("ldap|ou=people,dc=example,dc=com|cn=manager|********", shown.getType() + "|"
                    + shown.getLdapSearchBase() + "|" + shown.getLdapSystemName() + "|" + shown.getLdapSystemPassword());
            // Writes the masked bean back; the login that follows shows the passport still works
            // after this round trip.
            UserService.getInstance().setLoginAuthenticConfig(shown);
            // Logins.login returns the access token on success, and a JWT, being Base64 of a JSON
            // header, starts with "ey"; on failure it returns the whole response body.
            assertTrue(Logins.login(mvc, "lena", "ldappw", null).startsWith("ey"));
            // The platform password is now refused, and the error body carries this code.
            assertTrue(Logins.login(mvc, "lena", "platformpw", null).contains("21300019"));
        } finally {
            server.shutDown(true);
        }
    }

    @Test
    public void httpAcceptsWhatTheServiceConfirms() throws Exception {
        // A 2048-bit key gives 256-byte RSA blocks, which is why the helper calls below use 256 to
        // decrypt and 245 (256 minus 11 bytes of PKCS#1 padding) to encrypt.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair keys = generator.generateKeyPair();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/auth", exchange -> {
            try {
                // Takes everything after the leading "data=" of the raw query and URL-decodes it
                // into Base64 text.
                String data = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("data=".length()), "UTF-8");
                Map<?, ?> ticket = new ObjectMapper().readValue(rsa(Cipher.DECRYPT_MODE, keys.getPrivate(), Base64.getDecoder().decode(data), 256), Map.class);
                // Success is true only for the password "httppw"; the uuid from the request is
                // sent back.
                String answer = "{\"success\":" + "httppw".equals(ticket.get("password")) + ",\"uuid\":\"" + ticket.get("uuid") + "\"}";
                // Encrypts with the private key, so the answer can only be read with the public
                // key given to the passport below.
                byte[] body = Base64.getEncoder().encode(rsa(Cipher.ENCRYPT_MODE, keys.getPrivate(), answer.getBytes(StandardCharsets.UTF_8), 245));
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            } catch (Exception e) {
                // Any failure in parsing or decryption answers 500 with no body (length -1).
                exchange.sendResponseHeaders(500, -1);
            }
        });
        server.start();
        try {
            LoginResourceTest.addUser("hugo", "platformpw");
            HttpPassportBean http = new HttpPassportBean();
            http.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/auth");
            // getEncoded of an RSA public key gives its X.509 form, sent as Base64.
            http.setPublicKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            UserService.getInstance().setLoginAuthenticConfig(http);
            assertTrue(Logins.login(mvc, "hugo", "httppw", null).startsWith("ey"));
            assertTrue(Logins.login(mvc, "hugo", "platformpw", null).contains("21300019"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void ldapCopyKeepsItsOwnSettingsAndEverySettingIsCompared() throws Exception {
        LdapPassport ldap = new LdapPassport();
        ldap.setLdapUrl("ldap://127.0.0.1:389");
        ldap.setLdapSystemPassword("managerpw");
        // Changing the copy's URL must leave the original's URL as it was.
        LdapPassport copy = (LdapPassport) ldap.clone();
        copy.setLdapUrl("ldap://127.0.0.1:636");
        assertEquals("ldap://127.0.0.1:389", ldap.getLdapUrl());
        copy.setLdapUrl("ldap://127.0.0.1:389");
        copy.setLdapSystemPassword("managerpw");
        // With the same URL and password both equal and hash alike.
        assertEquals(ldap, copy);
        assertEquals(ldap.hashCode(), copy.hashCode());
        // A change to retrieveLocAsBaseDN alone must break equality, so it takes part in equals;
        // the test expects its default to differ from false.
        copy.setRetrieveLocAsBaseDN(false);
        assertNotEquals(ldap, copy);
    }

    /**
     * Splits input into slices of at most block bytes and runs each through its own doFinal,
     * joining the outputs. Example: a 300-byte answer with block 245 gives slices of 245 and 55
     * bytes, each encrypted to 256, so 512 bytes out; decrypting those with block 256 gives back
     * the 300 bytes.
     */
    private static byte[] rsa(int mode, Key key, byte[] input, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }
}
