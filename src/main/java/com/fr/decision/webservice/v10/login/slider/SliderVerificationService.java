/*
 * Builds a slider puzzle: picks one of the bundled background images, cuts a fixed-shape piece out
 * at a random spot, stores both PNGs as attachments, and returns their IDs with a JWT under which
 * the state hub keeps the secret x coordinate. checkSliderVerification later compares the client's
 * slider offset with that coordinate and, on a match, replaces the entry with true.
 * needSliderVerification reads the login-lock record to decide whether the puzzle is required. The
 * static ATTACHMENT_ID list is shared by all calls and emptied by the timer from initTimer and by
 * resetTimer.
 */
package com.fr.decision.webservice.v10.login.slider;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.data.cache.AttachmentCacheManagerFactory;
import com.fr.decision.authority.data.User;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.config.LoginVerificationConfig;
import com.fr.decision.system.bean.LoginLockBean;
import com.fr.decision.webservice.v10.login.lock.LoginLockService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;
import com.fr.security.JwtUtils;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class SliderVerificationService {

    private static ScheduledExecutorService TIMER = null;
    /**
     * Copy-on-write so the cleanup thread can iterate while request threads add IDs.
     */
    private static List<String> ATTACHMENT_ID = new CopyOnWriteArrayList<String>();
    private volatile static SliderVerificationService instance;

    private static final String IMAGE_PNG = "png";
    private static final int FILL_COLOR = new Color(0xCCCCCC).getRGB();
    private static final int MODEL_WIDTH = 30;

    /**
     * Used both as the pixel tolerance for an answer and as the failed-login count that triggers
     * the slider.
     */
    private static final int VERIFICATION_LENGTH = 2;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Five minutes in milliseconds: the cleanup period and the lifetime passed for the token.
     */
    private static final long SLIDER_TIME_OUT = 300000L;

    private static final String[] IMAGE_URLS = {
            "/com/fr/web/resources/dist/resources/slider/image1.png",
            "/com/fr/web/resources/dist/resources/slider/image2.png",
    };


    public static SliderVerificationService getInstance() {
        if(instance == null) {
            synchronized (SliderVerificationService.class) {
                if(instance == null) {
                    instance = new SliderVerificationService();
                }
            }
        }
        return instance;
    }

    /**
     * The first run comes after one full period; each run removes every tracked attachment,
     * however recently it was added.
     */
    public void initTimer() {
        TIMER = ModuleContext.getExecutor().newSingleThreadScheduledExecutor(new NamedThreadFactory("cleanAttachments"));
        TIMER.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                cleanAttachments();
            }
        }, SLIDER_TIME_OUT, SLIDER_TIME_OUT, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops further scheduled runs and removes all tracked attachments at once; any failure is
     * only logged.
     */
    public void resetTimer() {
        try {
            if (TIMER != null) {
                TIMER.shutdown();
            }
            cleanAttachments();
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error("SliderVerificationService: cancel timer failed");
        }
    }

    private void cleanAttachments() {
        if(!ATTACHMENT_ID.isEmpty()) {
            // The loop walks a snapshot of the copy-on-write list, so removing inside it throws no
            // ConcurrentModificationException.
            for (String image : ATTACHMENT_ID) {
                AttachmentSource.removeAttachment(image);
                ATTACHMENT_ID.remove(image);
            }
        }
    }

    public Map<String, Object> createVerificationInfo() throws Exception {
        Map<String, Object> result = new HashMap<>();
        // nextDouble is below 1, so with two URLs the index is 0 or 1.
        int index = (int) (RANDOM.nextDouble() * IMAGE_URLS.length);
        BufferedImage bgImage = IOUtils.readImage(IMAGE_URLS[index]);

        //抠出来的部分
        BufferedImage moduleImage = new BufferedImage(MODEL_WIDTH, MODEL_WIDTH,
                BufferedImage.TYPE_4BYTE_ABGR);
        //1、随机确定截取位置的y坐标
        int modelY = (int) ((RANDOM.nextDouble() * (bgImage.getHeight() - 60)) + 20);
        //2、随机确定截取位置的x坐标
        int modelX = (int) ((RANDOM.nextDouble() * (bgImage.getWidth() - 60)) + 20);

        // Both offsets fall between 20 and size minus 40; e.g. height 160 and a draw of 0.5 give
        // modelY 0.5 * 100 + 20 = 70.
        for (int y = 0; y < bgImage.getHeight(); y++) {
            for (int x = 0; x < bgImage.getWidth(); x++) {
                //3、得到当前像素的相对坐标
                int mx = x - modelX,
                        my = y - modelY;

                // Only the window from modelX to modelX + 30 is processed; e.g. with modelX 50, x
                // from 50 to 80 passes.
                if (mx < 0 || mx > MODEL_WIDTH
                        || my < 0 || my > MODEL_WIDTH) {
                    //4、不属于挖块的部分，没事干
                    continue;
                }

                int rgb = bgImage.getRGB(x, y);
                // Pixels inside the shape move to the piece image at the same relative spot and
                // turn gray in the background, leaving a matching hole.
                if(checkPixelInModel(mx, my)) {
                    //5、切割挖块
                    moduleImage.setRGB(mx,my,rgb);
                    //6、原图填充背景色
                    bgImage.setRGB(x,y,FILL_COLOR);
                }
            }
        }

        // The piece image starts fully transparent, so after PNG encoding only the copied shape is
        // visible.
        ByteArrayOutputStream bgOutputStream = new ByteArrayOutputStream();
        ImageIO.write(bgImage, IMAGE_PNG, bgOutputStream);

        ByteArrayOutputStream moduleOutputStream = new ByteArrayOutputStream();
        ImageIO.write(moduleImage, IMAGE_PNG, moduleOutputStream);

        Attachment bgAttachment = AttachmentCacheManagerFactory.getProvider()
                .addAttachment("image", UUIDUtil.generate(), bgOutputStream.toByteArray());

        Attachment moduleAttachment = AttachmentCacheManagerFactory.getProvider()
                .addAttachment("image", UUIDUtil.generate(), moduleOutputStream.toByteArray());

        String token = JwtUtils.createDefaultJWT(bgAttachment.getID() + "#" + moduleAttachment.getID(), SLIDER_TIME_OUT);

        StateHubService sliderService = StateHubManager.applyForService("slider");

        // The correct x stays server side; the returned map carries 0 for modelX.
        sliderService.put(token, modelX);

        result.put("modelX", 0);
        result.put("modelY", modelY);
        result.put("imageId", bgAttachment.getID());
        result.put("moduleId", moduleAttachment.getID());
        result.put("sliderToken", token);

        ATTACHMENT_ID.add(bgAttachment.getID());
        ATTACHMENT_ID.add(moduleAttachment.getID());

        return result;
    }

    /**
     * E.g. slider enabled, an existing user, error count 2 and no lock give true; error count 1 or
     * a locked account give false.
     */
    public boolean needSliderVerification(String username) throws Exception {
        if(LoginVerificationConfig.getInstance().isSliderVerification()) {
            User user = UserService.getInstance().getUserByUserName(username);
            if(user != null) {
                LoginLockBean bean = LoginLockService.getInstance().getLockObjectByUserId(user.getId());
                return bean != null && bean.getErrorTime() >= VERIFICATION_LENGTH && !bean.isLock();
            }
        }
        return false;
    }

    public boolean checkSliderVerification(Map<String, Object> sliderStatus) throws Exception {
        String sliderToken = (String) sliderStatus.get("sliderToken");
        // The unboxing cast throws if sliderLength is missing or not an Integer.
        int sliderLength = (int) sliderStatus.get("sliderLength");
        // The instanceof Integer test rejects unknown, deleted or already answered tokens, since a
        // success stores true instead of the number.
        if(JwtUtils.checkJWTExpired(sliderToken) && StateHubManager.applyForService("slider").get(sliderToken) instanceof Integer) {
            StateHubService sliderService = StateHubManager.applyForService("slider");
            int value = (int)sliderService.get(sliderToken);
            // With a stored 85, offsets 83 to 87 pass and 88 fails.
            if(Math.abs(value - sliderLength) <= VERIFICATION_LENGTH) {
                sliderService.put(sliderToken, true, 60000);
                return true;
            }else {
                // Deleting the entry stops the same token from being tried again.
                sliderService.delete(sliderToken);
            }
        }
        return false;
    }

    /**
     * Coordinates are relative to the piece's corner: a stem at x 14 to 17 for y 2 to 24, a block
     * at x 7 to 13 for y 7 to 24, and blocks at x 18 to 24 for y 7 to 13 and 18 to 24; e.g. (20,
     * 15) falls between the right blocks.
     */
    private boolean checkPixelInModel(int x, int y) {
        if(x > 13 && x <= 17 && y >= 2 && y <= 24) {
            return true;
        }
        if(x > 6 && x <= 13 && y > 6 && y <= 24) {
            return true;
        }
        if(x > 17 && x <= 24 && y > 6 && y <= 13) {
            return true;
        }
        if(x > 17 && x <= 24 && y > 17 && y <= 24) {
            return true;
        }
        return false;
    }

}
