/*
 * Keeps a house's name and its rooms in the order they were added; getRoomAt reads that list by
 * position.
 */
package com.galvonor.model;

import java.util.ArrayList;
import java.util.List;

public class House {

	private String name;
	private List<Room> rooms = new ArrayList<Room>();

	public void setName(String name) {
		this.name = name;
	}

	public void addRoom(Room room) {
		rooms.add(room);
	}

	public List<Room> getRooms() {
		return rooms;
	}

	public Room getRoomAt(int position) {
		return rooms.get(position);
	}
}
