/*
 * Supplies a named login page option with display text, a cover path, and an image path and size.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.WebCoalition;

/**
 * 登录界面信息provider
 *
 */
public interface LoginPageProvider extends WebCoalition {

    String MARK_STRING = "LoginPageProvider";
    
    int CURRENT_LEVEL = 1;
    
    String name();

    String text();

    String coverPath();

    String imgPath();

    int imgHeight();

    int imgWidth();
}
