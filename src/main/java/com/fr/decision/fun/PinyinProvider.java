/*
 * Pinyin plugin hook that combines ExtraPinyinProvider with the Mutable marker.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.pinyin.ExtraPinyinProvider;

public interface PinyinProvider extends ExtraPinyinProvider, Mutable {
    
    String MARK_STRING = "PinyinProvider";

    int CURRENT_LEVEL = 1;
}
