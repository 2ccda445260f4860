package com.fr.decision.fun;

import com.fr.cluster.rpc.proxy.filter.BroadCast;
import com.fr.decision.fun.impl.RecommendType;
import com.fr.decision.fun.impl.Recommendation;
import com.fr.stable.fun.mark.Immutable;

/**
 * 推荐信息计算接口
 *
 */
public interface RecommendationProcessor extends Immutable {
    int CURRENT_LEVEL = 1;
	String MARK_STRING = "RecommendationProcessor";
	
	/**
	 * 用户操作事件接受
	 * @param type 操作类型
	 */
	@BroadCast
	void trigger(RecommendType type);
	
	/**
	 * 进行用户操作事件的分析
	 * @param type 操作类型
	 * @return 推荐信息
	 */
	Recommendation analyse(RecommendType type);
}
