/*
 * Builds a three-byte command frame and broadcasts it under the extra "sendbuf" with action
 * ACTON_DIGITAL_THERMOMETER. Both methods use the same layout and differ only in the first byte.
 */
package com.galvonor.ircontroller;

import android.content.Context;
import android.content.Intent;

public class Infrared {
	private static final int SEND_IR_CODE = 134;
	private static final int LEARN_IR_CODE = 136;
	private static final String SEND_CMD_TO_MCU_CMD = "sendcmd";
	private static final String SEND_CMD_TO_MCU_BUF = "sendbuf";
	private static final String SEND_CMD_TO_MCU_LEN = "sendlen";
	private static final String ACTON_DIGITAL_THERMOMETER = "com.android.hklt.DIGITAL_THERMOMETER";


	/**
	 * send learn command to MCU
	 * 
	 * @param context
	 * @param address
	 */
	public static void learnCmdToMcu(Context context, int address) {
		// Frame layout: the opcode LEARN_IR_CODE, then the address, then a check byte.
		byte[] buffer = new byte[3];
		buffer[0] = (byte) LEARN_IR_CODE;
		// The cast keeps only the low 8 bits, so an address above 255 wraps around.
		buffer[1] = (byte) address;
		buffer[2] = (byte) (buffer[0] ^ buffer[1]);
		Intent intent = new Intent(ACTON_DIGITAL_THERMOMETER);
		intent.putExtra(SEND_CMD_TO_MCU_BUF, buffer);
		context.sendBroadcast(intent);
	}
	
	/**
	 * send the command to MCU
	 * 
	 * @param context
	 * @param address
	 */
	public static void sendCmdToMcu(Context context, int address) {
		byte[] buffer = new byte[3];
		buffer[0] = (byte) SEND_IR_CODE;
		buffer[1] = (byte) address;
		// The check byte is the XOR of the first two bytes. For example, address 1 gives 0x86 ^
		// 0x01 = 0x87.
		buffer[2] = (byte) (buffer[0] ^ buffer[1]);
		Intent intent = new Intent(ACTON_DIGITAL_THERMOMETER);
		intent.putExtra(SEND_CMD_TO_MCU_BUF, buffer);
		context.sendBroadcast(intent);
	}

}
