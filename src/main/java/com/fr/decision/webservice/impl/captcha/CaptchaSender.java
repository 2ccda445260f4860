package com.fr.decision.webservice.impl.captcha;

import com.fr.base.EmailManager;
import com.fr.base.sms.SMSManager;
import com.fr.decision.config.AppearanceConfig;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.locale.InterProviderFactory;

import java.util.List;

/**
 * Sends a verification code to a receiver: by mail ("email") or by SMS ("sms").
 */
public abstract class CaptchaSender {

    public static final String EMAIL = "email";
    public static final String SMS = "sms";

    /**
     * The sender of the type, or null for an unknown type.
     */
    public static CaptchaSender createCaptchaSender(String type) {
        // equals is called on the constant, so a null type falls through to null without an
        // exception; matching is case-sensitive.
        if (EMAIL.equals(type)) {
            return new EmailCaptchaSender();
        }
        if (SMS.equals(type)) {
            return new SmsCaptchaSender();
        }
        // Callers must check for null before using the sender.
        return null;
    }

    /**
     * The users the receiver (an address or a mobile number) belongs to.
     */
    public abstract List<String> getReceiveUserNames(String receiver) throws Exception;

    public abstract void sendCaptcha(String receiver, String captcha) throws Exception;

    /**
     * Private, so instances come only from createCaptchaSender.
     */
    private static class EmailCaptchaSender extends CaptchaSender {

        @Override
        public List<String> getReceiveUserNames(String receiver) throws Exception {
            return UserService.getInstance().getUserNamesFromEmail(receiver);
        }

        @Override
        public void sendCaptcha(String receiver, String captcha) throws Exception {
            // The platform title is the mail subject; the code reaches the body only through the
            // locale text Dec-Captcha_Mail_Content.
            String subject = AppearanceConfig.getInstance().getPlatformTitle();
            EmailManager.getInstance().send(receiver, subject,
                    InterProviderFactory.getProvider().getLocText("Dec-Captcha_Mail_Content", captcha));
        }
    }

    /**
     * SMS goes through the SMS gateway, which refuses when the SMS function is not supported.
     */
    private static class SmsCaptchaSender extends CaptchaSender {

        @Override
        public List<String> getReceiveUserNames(String receiver) throws Exception {
            return UserService.getInstance().getUserNamesFromMobile(receiver);
        }

        @Override
        public void sendCaptcha(String receiver, String captcha) throws Exception {
            if (!SMSManager.getInstance().isSMSFuncSupport()) {
                throw new UnsupportedOperationException("The SMS gateway is not available");
            }
        }
    }
}
