package com.fr.decision.webservice.v10.mobile;

import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.SystemMessage;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.license.function.VT4FR;
import com.fr.regist.FunctionPoint;

/**
 * The platform's jobs for mobile devices.
 */
public class MobileService {

    /**
     * Bit flag of the mobile terminal in a system message's terminal value (1 pc, 2 mobile, 3 both).
     */
    private static final long MOBILE_TYPE = 0x2;

    /**
     * Volatile for the double-checked creation below.
     */
    private static volatile MobileService instance;

    public static MobileService getInstance() {
        if (instance == null) {
            synchronized (MobileService.class) {
                if (instance == null) {
                    instance = new MobileService();
                }
            }
        }
        return instance;
    }

    /**
     * Marks as read the user's messages with the ids (with no ids, all of them) that a mobile
     * device shows: a system message only when its terminal includes the mobile one.
     */
    public void updateMessageRead(String username, String[] ids) throws Exception {
        for (Message message : MessageService.getInstance().findUnread(username, ids)) {
            // Terminal 1 (pc only) gives 1 & 2 = 0 and is skipped; 2 or 3 has the bit and is
            // marked. Messages that are not system messages are always marked.
            if (message instanceof SystemMessage && (((SystemMessage) message).getTerminal() & MOBILE_TYPE) == 0) {
                continue;
            }
            message.setReaded(true);
            // Each message is stored on its own, so a failure part way leaves the earlier ones
            // marked read.
            SystemContext.getInstance().getMessageController().updateMessage(message);
        }
    }

    /**
     * The function points of which the licence must hold one for the mobile platform.
     */
    public FunctionPoint[] getFunctionPoints() {
        return new FunctionPoint[]{VT4FR.MobilePlatform};
    }
}
