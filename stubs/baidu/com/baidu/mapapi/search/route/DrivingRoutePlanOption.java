// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

	PlanNode from;
	PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
