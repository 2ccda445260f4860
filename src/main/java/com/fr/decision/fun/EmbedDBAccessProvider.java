/*
 * Plugin hook that gives access to embedded database tables through DBAccessible.
 */
package com.fr.decision.fun;

import com.fr.plugin.db.accessor.DBAccessible;
import com.fr.stable.fun.mark.Mutable;

/**
 * 嵌入式数据库数据表数据连接接口
 *
 */
public interface EmbedDBAccessProvider extends Mutable, DBAccessible {
    
    String XML_TAG = "EmbedDBAccessProvider";

    int CURRENT_LEVEL = 1;
}
