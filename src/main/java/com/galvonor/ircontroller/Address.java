/*
 * Integer command codes for the infrared remote screens. The activities pass them to
 * Infrared.sendCmdToMcu and also append them to "IR" in the strings they broadcast. The arrays
 * hold one code per step of a level, so a level index picks the code. The values are not
 * contiguous, and every value is below 128, so the byte cast in Infrared keeps each one intact.
 */
package com.galvonor.ircontroller;

public class Address {
	public static final int TELEVISION_POWER = 35;
	public static final int TELEVISION_SOURCE = 36;
	public static final int TELEVISION_HDMI = 37;
	/**
	 * Ten codes. The sequence jumps from 41 to 48, so a code must be read from the array by index
	 * and cannot be computed as a base plus an offset.
	 */
	public static final int[] TELEVISION_NUM = { 38, 39, 40, 41, 48, 49, 50, 51,
			52, 53 };
	public static final int TELEVISION_TELETEXT = 54;
	public static final int TELEVISION_MUTE = 55;
	public static final int TELEVISION_RETURN = 56;
	public static final int TELEVISION_MENU = 57;
	public static final int TELEVISION_EXIT = 64;
	public static final int TELEVISION_UP = 65;
	public static final int TELEVISION_LEFT = 66;
	public static final int TELEVISION_ENTER = 67;
	public static final int TELEVISION_RIGHT = 68;
	public static final int TELEVISION_DOWN = 69;
	public static final int TELEVISION_JUMPBACKWARD = 70;
	public static final int TELEVISION_PAUSE = 71;
	public static final int TELEVISION_JUMPFORWARD = 72;
	public static final int TELEVISION_SAVE = 73;
	public static final int TELEVISION_PLAY = 80;
	public static final int TELEVISION_STOP = 81;
	public static final int TELEVISION_CHANNEL_UP = 82;
	public static final int TELEVISION_CHANNEL_DOWN = 83;
	public static final int TELEVISION_VOLUME_UP = 84;
	public static final int TELEVISION_VOLUME_DOWN = 85;

	public static final int AIRCONDITIONER_ON = 1;
	public static final int AIRCONDITIONER_OFF = 2;
	public static final int AIRCONDITIONER_HEAT = 3;
	public static final int AIRCONDITIONER_COOL = 4;
	/**
	 * Five codes, read at indices 0 to 4 by AirconditionerControlActivity.fanDegreeLevel. Adding
	 * an entry also needs the upper bound of 4 in that activity raised.
	 */
	public static final int[] AIRCONDITIONER_FANDEGREE = { 5, 6, 7, 8, 9 };
	/**
	 * Thirteen codes, read at indices 0 to 12 by AirconditionerControlActivity.tempLevel. Like the
	 * number codes, they jump after 25, so they cannot be computed from the index.
	 */
	public static final int[] AIRCONDITIONER_TEMP = { 16, 17, 18, 19, 20, 21,
			22, 23, 24, 25, 32, 33, 34 };

	public static final int MEDIAPLAYER_POWER = 86;
	public static final int MEDIAPLAYER_HOME = 87;
	public static final int MEDIAPLAYER_UP = 88;
	public static final int MEDIAPLAYER_LEFT = 89;
	public static final int MEDIAPLAYER_ENTER = 96;
	public static final int MEDIAPLAYER_RIGHT = 97;
	public static final int MEDIAPLAYER_DOWN = 98;
	public static final int MEDIAPLAYER_JUMPBACKWARD = 99;
	public static final int MEDIAPLAYER_PLAY = 100;
	public static final int MEDIAPLAYER_JUMPFORWARD = 101;
	public static final int MEDIAPLAYER_PREVIOUS = 102;
	public static final int MEDIAPLAYER_STOP = 103;
	public static final int MEDIAPLAYER_NEXT = 104;
	public static final int MEDIAPLAYER_ZOOM = 105;
	public static final int MEDIAPLAYER_SAVE = 112;
	public static final int MEDIAPLAYER_MENU = 113;
	public static final int MEDIAPLAYER_RETURN = 114;
	public static final int MEDIAPLAYER_MUTE = 119;
	public static final int MEDIAPLAYER_EJECT = 115;
	public static final int MEDIAPLAYER_EXIT = 116;
	public static final int MEDIAPLAYER_VOLUME_UP = 117;
	public static final int MEDIAPLAYER_VOLUME_DOWN = 118;
}
