/*
 * Holds a room's id, name and image plus its devices in the order added; getDevices returns the
 * live list itself, not a copy.
 */
package com.galvonor.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class Room {

	private int id;
	private String name;
	private Drawable image;
	private ArrayList<Device> devices = new ArrayList<Device>();

	public Room(int id, String name, Drawable image) {
		this.id = id;
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Device> getDevices() {
		return devices;
	}

	public void addDevice(Device device) {
		devices.add(device);
	}
}
