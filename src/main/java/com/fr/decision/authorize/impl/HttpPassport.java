/*
 * Authenticates logins against an external HTTP service configured by a URL and a public key, with
 * HttpAuthorizeProvider hooks around it. checkTicket first asks providers with REPLACE scope. If
 * none accepts and a public key is set, it encrypts a JSON ticket holding the credentials and a
 * fresh UUID, sends it through HttpToolbox.get as the data parameter, and decrypts the reply. The
 * reply is accepted when it reports success and echoes the same UUID; otherwise CHECK-scoped
 * providers receive the UUID and decrypted reply and decide. With a blank key, only REPLACE
 * providers can grant access.
 */
package com.fr.decision.authorize.impl;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.decision.ExtraDecisionClassManager;
import com.fr.decision.fun.HttpAuthorizeProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.http.HttpToolbox;
import com.fr.json.JSONObject;
import com.fr.security.SecurityToolbox;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.UUID;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpPassport extends AbstractPassport {
    private static final String SUCCESS_MARK = "success";
    private static final String PARAMETER_NAME = "data";
    private static final String UUID_FIELD = "uuid";

    private Conf<String> url = Holders.simple("");
    private Conf<String> publicKey = Holders.simple("");

    @Override
    public String markType() {
        return "http";
    }

    /**
     * Equality and the hash use only url and publicKey, so instances with the same two settings
     * count as the same passport.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof HttpPassport
                && ComparatorUtils.equals(url.get(), ((HttpPassport) object).getUrl())
                && ComparatorUtils.equals(publicKey.get(), ((HttpPassport) object).getPublicKey());
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(url.get(), publicKey.get());
    }

    public String getUrl() {
        return url.get();
    }

    public void setUrl(String url) {
        this.url.set(url);
    }

    public String getPublicKey() {
        return publicKey.get();
    }

    public void setPublicKey(String publicKey) {
        this.publicKey.set(publicKey);
    }

    @Override
    public boolean checkTicket(String username, String oaPassword, String password, String alPassword) {
        Set<HttpAuthorizeProvider> providers
                = ExtraDecisionClassManager.getInstance().getArray("HttpAuthorizeProvider");
        //优先级最高的是SCOPE是REPLACE
        for (HttpAuthorizeProvider provider : providers) {
            if (HttpAuthorizeProvider.Scope.REPLACE == provider.scope()) {
                boolean result = provider.authorize(username, oaPassword, password, alPassword);
                if (result) {//只要有一个true就返回true，无则继续
                    return true;
                }
            }
        }
        String publicKey = getPublicKey();
        if (StringUtils.isNotBlank(publicKey)) {//有增强密钥的情况
            // A new UUID per call ties the reply to this request; checkMessage requires the
            // service to send the same value back.
            String uuid = UUID.randomUUID().toString();
            String message = "";
            try {
                HashMap<String, String> para = new HashMap<String, String>();
                Key key = SecurityToolbox.string2PublicKey(getPublicKey());
                String ticket = SecurityToolbox.encrypt(requestText(username, oaPassword, password, alPassword, uuid), key);
                para.put(PARAMETER_NAME, ticket);
                // The one public key parsed above both encrypts the outgoing ticket and decrypts
                // the service's response.
                message = SecurityToolbox.decrypt(HttpToolbox.get(getUrl(), para), key);
            } catch (Exception e) {
                // Any failure in parsing the key, encrypting, requesting or decrypting surfaces as
                // a RuntimeException rather than a false result, and only the cause's message is
                // kept.
                throw new RuntimeException("Http Request Failed:" + e.getMessage());
            }

            boolean result = checkMessage(uuid, message);
            if (result) {
                return true;
            } else {
                for (HttpAuthorizeProvider provider : providers) {
                    //根据服务端给的数据，在来处理，使用者可以根据自己要求，自己验证
                    if (provider.scope() == HttpAuthorizeProvider.Scope.CHECK) {
                        result = provider.authorize(uuid, message);
                        if (result) {//只要有一个true，就直接返回true
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Passes only when the decrypted reply parses as JSON with success true and a uuid equal to
     * the one sent. For example, {"success":true,"uuid":"<sent uuid>"} passes, while a missing
     * success field reads as false.
     */
    private boolean checkMessage(String uuid, String message) {
        JSONObject data = new JSONObject(message);
        return data.optBoolean(SUCCESS_MARK) && uuid.equals(data.optString(UUID_FIELD));
    }

    /**
     * Field names differ from the parameter names. oaPassword is sent as password, password as
     * savedPassword and alPassword as hashPassword, together with the uuid, serialised by Jackson
     * into one JSON string.
     */
    private String requestText(String username, String oaPassword, String password, String alPassword, String uuid) throws Exception {
        Map<String, String> map = new HashMap<String, String>();

        map.put("username", username);
        map.put("password", oaPassword);
        map.put("savedPassword", password);
        map.put("hashPassword", alPassword);
        map.put(UUID_FIELD, uuid);

        //转成纯文本
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(map);
    }

    /**
     * Each Conf holder is cloned so the copy's url and key can be changed without touching this
     * instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        HttpPassport cloned = (HttpPassport) super.clone();
        cloned.url = (Conf<String>) url.clone();
        cloned.publicKey=(Conf<String>) publicKey.clone();
        return cloned;
    }
}
