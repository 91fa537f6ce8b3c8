package com.galvonor.model;

/**
 * One device of a room (a "$" line of the .knx file) or of a scene, which also carries the value
 * that the scene sets.
 */
public class Device {

	private int id;
	private String name;
	private int type;
	private String address;
	/**
	 * Left null by the four-argument constructor; only a scene's device gets a value.
	 */
	private String value;
	/**
	 * Stays 0 until setProgress saves a level.
	 */
	private int progress;

	public Device(int id, String name, int type, String address) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.address = address;
	}

	public Device(int id, String name, int type, String address, String value) {
		this(id, name, type, address);
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Last dimmer level in percent, restored when the dimmer is switched on again.
	 */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
