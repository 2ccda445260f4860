/*
 * Takes in minor and major memory promotion events and turns them into a load score through
 * calculate.
 */
package com.fr.decision.fun;

import com.fr.decision.fun.impl.MemoryPromotion;
import com.fr.stable.fun.mark.Immutable;

/**
 * 负载情况算分处理类
 *
 */
public interface LoadScoreProcessor extends Immutable {
    int CURRENT_LEVEL = 1;
	String MARK_STRING = "LoadScoreProcessor";
	
	void acceptMinor(MemoryPromotion memoryPromotion);
	
	void acceptMajor(MemoryPromotion mem);
	
	/**
	 * 算分方法
	 * @return 负载情况算分
	 */
	int calculate();
}
