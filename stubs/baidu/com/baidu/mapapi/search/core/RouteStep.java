// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.search.core;

public class RouteStep {

	private final String instructions;

	protected RouteStep(String instructions) {
		this.instructions = instructions;
	}

	public String getInstructions() {
		return instructions;
	}
}
