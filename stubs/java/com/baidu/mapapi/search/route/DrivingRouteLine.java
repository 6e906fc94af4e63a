// Stands in for the Baidu search SDK class of this name: distance in metres, duration in seconds.
package com.baidu.mapapi.search.route;

import java.util.List;

public class DrivingRouteLine {
	private final String title;
	private final int distance;
	private final int duration;
	private final List<DrivingStep> steps;

	DrivingRouteLine(String title, int distance, int duration, List<DrivingStep> steps) {
		this.title = title;
		this.distance = distance;
		this.duration = duration;
		this.steps = steps;
	}

	public String getTitle() {
		return title;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public List<DrivingStep> getAllStep() {
		return steps;
	}
}
