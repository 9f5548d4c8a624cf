package com.calterix.android.meplan.publictransport;

import java.util.ArrayList;

/**
 * One departure of the timetable service: the line (Name, its first letter B, U, S or T picks the
 * icon), destination, departure time, kind and its stops in order.
 */
public class Connection {

	private String name = "";
	private String destination = "";
	private String time = "";
	private String kind = "";
	private final ArrayList<Stop> stops = new ArrayList<Stop>();

	public Connection() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public ArrayList<Stop> getStops() {
		return stops;
	}
}
