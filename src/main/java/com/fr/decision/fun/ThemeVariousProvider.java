/*
 * Supplies a theme style option with a name, display text and cover path.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.WebCoalition;

/**
 * 主题样式provider
 *
 */
public interface ThemeVariousProvider extends WebCoalition {

    String MARK_STRING = "ThemeVariousProvider";
    
    int CURRENT_LEVEL = 1;
    
    String name();

    String text();

    String coverPath();
}
