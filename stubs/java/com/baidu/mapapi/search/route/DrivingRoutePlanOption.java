// Stands in for the Baidu search SDK class of this name. The stand-in's one route per request
// is the same under every policy.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

public class DrivingRoutePlanOption {
	PlanNode from;
	PlanNode to;
	final List<PlanNode> passBy = new ArrayList<PlanNode>();
	DrivingPolicy policy = DrivingPolicy.ECAR_TIME_FIRST;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	public DrivingRoutePlanOption passBy(List<PlanNode> nodes) {
		passBy.clear();
		passBy.addAll(nodes);
		return this;
	}

	public DrivingRoutePlanOption policy(DrivingPolicy policy) {
		this.policy = policy;
		return this;
	}

	public enum DrivingPolicy {
		ECAR_TIME_FIRST, ECAR_DIS_FIRST
	}
}
