/*
 * Supplies the current memory release strategy as an AbstractReleaseStrategyHolder through
 * getStrategy.
 */
package com.fr.decision.fun;

import com.fr.decision.system.monitor.release.AbstractReleaseStrategyHolder;
import com.fr.stable.fun.mark.Immutable;

/**
 * 内存策略处理类
 *
 */
public interface MemoryReleaseStrategyProcessor extends Immutable {
    int CURRENT_LEVEL = 1;
	String MARK_STRING = "MemoryReleaseStrategyProcessor";
	
	/**
	 * 获取当前的内存释放算法
	 * @return 内存释放算法
	 */
	AbstractReleaseStrategyHolder getStrategy();
}
