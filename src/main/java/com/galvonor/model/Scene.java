package com.galvonor.model;

import java.util.ArrayList;

/**
 * A scene of the scene file; its icon names the drawable that the scenes bar shows.
 */
public class Scene {

	private String name;
	private String icon;
	private String type;
	private ArrayList<Device> devices = new ArrayList<Device>();

	public Scene(String name, String icon, String type) {
		this.name = name;
		this.icon = icon;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Devices keep the order they are added in, and a device added twice is kept twice.
	 */
	public void addDevice(Device device) {
		devices.add(device);
	}
}
