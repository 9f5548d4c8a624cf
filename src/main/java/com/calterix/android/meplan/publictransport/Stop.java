package com.calterix.android.meplan.publictransport;

/**
 * One stop of a connection: the station and its time as the timetable service sends it (minutes
 * to go for the first stop, a clock time for the others).
 */
public class Stop {

	private String name = "";
	private String time = "";

	public Stop() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimeToStart() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
