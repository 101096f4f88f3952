/*
 * Builds the 16-byte command frames written to the band. Byte 0 is the command code, bytes 1..14
 * are the payload, and byte 15 is the low 8 bits of the sum of bytes 0..14. sendData covers most
 * commands and reads its payloads from public static fields that callers must fill first:
 * deviceId, setPersonalInfo, setAlarm and setDataGoald. readSomedayData builds the day-indexed
 * requests, and getTime supplies the clock values for SET_TIME. ResolveData dispatches replies on
 * the same command constants.
 */
package com.syvalor.milobeyond.deviceband;

import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class TransmitData {



    public static final byte SET_TIME = 0x01;

    public static final byte SET_USER_INFO = 0x02;

    public static final byte SET_DEVICE_ID = 0x05;

    public static final byte ACTIVITY_INFORMATION = 0x07;

    public static final byte TARGET_ACHIEVEMENT_RATE = 0x08;

    public static final byte START_TIME_PEDOMETER = 0x09;

    public static final byte STOP_TIME_PEDOMETER = 0x0A;

    public static final byte SET_TARGET_NUMBER_OF__STEPS = 0x0B;

	public static final byte GET_TIME = 0x41;

	public static final byte SLEPT_INFORMATION = 0x43;

	public static final byte GET_USER_INFO = 0x42;

	public static final byte GET_TARGET_NUMBER_OF__STEPS = 0x4B;

    /**
     * One char per payload byte 1..14 of the SET_DEVICE_ID frame; each char is cut to its low 8
     * bits.
     */
    public static char[] deviceId = new char[14];

    public static byte[] setAlarm = new byte[11];
    public static byte[] setPersonalInfo = new byte[5];

    /**
     * Sent as three bytes, so only goals below 16777216 survive intact.
     */
    public static int setDataGoald = 10000;
    public static ArrayList<String> userInfo = new ArrayList<String>();
	/**
	 * Same value as SET_TARGET_NUMBER_OF__STEPS; ResolveData switches on this name.
	 */
	public static final byte SET_GOALD = 0x0B;

	public static byte[] readSomedayData(byte byteData, byte someDay) {
		byte frame[] = new byte[16];
		frame[0] = byteData;
		byte checkSum = frame[0];

		switch(frame[0])
		{
		// someDay is not written for this code, so bytes 1..14 stay zero and the checksum equals
		// the command byte.
		case SLEPT_INFORMATION:

			int index=0;
			for(index=0;index<6;index++)
			{
				frame[1+index] = 0;
			}



			for (int j = 0; j < 14; j++)
			{
				frame[j+2]=0;
				checkSum += frame[j + 1];
			}
			break;

		// Only byte 1, the day index, carries data here; the loop adds bytes 1..14 to the
		// checksum.
		case ACTIVITY_INFORMATION:
			frame[1] = someDay;

			for (int j = 0; j < 14; j++)
			{
				frame[j + 2] = 0;
				checkSum += frame[j + 1];
			}
			break;

		case TARGET_ACHIEVEMENT_RATE:
			frame[1] = someDay;

			for (int j = 0; j < 14; j++) {

				frame[j + 2] = 0;
				checkSum += frame[j + 1];
			}
			break;
		}

		// Codes without a case keep an all-zero payload, so the checksum is just byte 0.
		checkSum = (byte) (checkSum & 0xff);

		frame[15] = checkSum;

		Log.d("Transmit Data", "DATA ===== " + Arrays.toString(frame));

		return frame;
	}

    /**
     *@param byteTransData
     *          command code
     *@param dateIndex
     *          day index for the per-day requests
     */
	public static byte[] sendData(int byteTransData, int dateIndex) {

		byte frame[] = new byte[16];

		// 0x29 and 0x2A go out as the GET_TIME and GET_USER_INFO command bytes
		if (byteTransData==0x29)
			frame[0]=GET_TIME;
		else if(byteTransData==0x2A){

			frame[0]=GET_USER_INFO;
		}
		else if (byteTransData==SET_DEVICE_ID)
			frame[0]=(byte)0x3D;
		else
			frame[0]= (byte)byteTransData;

		Log.i("BANDTAG", " frame[0]:"+frame[0] );
		// The checksum starts from the translated byte 0, while the switch below still dispatches
		// on the caller's code.
		byte checkSum = frame[0];

		switch (byteTransData) {
		case SET_TIME: /** 0x01 **/
			int now[] = getTime();
			for (int i = 0; i < 6; i++) {
				// Packs each two-digit decimal as BCD: 45 + 4*6 = 69 = 0x45. The sum loop then
				// covers bytes 1..15, but byte 15 is still zero at this point.
				frame[1 + i] = (byte) (now[i] + now[i] / 10 * 6); // BCD encoding
			}
			for (int j = 0; j < 15; j++) {
				checkSum += frame[j + 1];
			}
			break;

		case SET_USER_INFO: /**0x02**/
			if (userInfo != null) {
				frame[1] = setPersonalInfo[0];
				frame[2] = setPersonalInfo[1];
				frame[3] = setPersonalInfo[2];
				frame[4] = setPersonalInfo[3];
				frame[5] = setPersonalInfo[4];
			}
			// 保留数据(Reserve)
			for (int j = 6; j < 15; j++) {
				frame[j] = 0;
			}
			for (int j = 0; j < 15; j++) {
				checkSum += frame[j + 1];
			}
			break;

		case SET_DEVICE_ID: /** 0x05 **/

			for (int i = 0; i < deviceId.length; i++) {
				frame[1 + i] = (byte)deviceId[i];
			}
			for (int j = 0; j < 15; j++)
				checkSum += frame[j + 1];
			break;

		case ACTIVITY_INFORMATION: /**0x07**/
			// The cast keeps the low 8 bits of dateIndex. The loop zeroes bytes 2..15, so it adds
			// nothing to the sum.
			frame[1] = (byte) dateIndex;
			checkSum += frame[1];
			for (int j = 1; j < 15; j++) {
				frame[j + 1] = 0;
				checkSum += frame[j + 1];
			}
			break;

		case TARGET_ACHIEVEMENT_RATE: /**0x08**/
			frame[1] = (byte) dateIndex;
			checkSum += frame[1];
			for (int j = 1; j < 15; j++) {
				frame[j + 1] = 0;
				checkSum += frame[j + 1];
			}
			break;


		case GET_USER_INFO: /**0x42**/
			for (int j = 0; j < 15; j++) {

				frame[j + 1] = 0;
				checkSum += frame[j + 1];
			}
			break;

		case SLEPT_INFORMATION: /**0x43**/
			frame[1] = (byte) dateIndex;
			checkSum += frame[1];
			for (int j = 1; j < 15; j++) {
				frame[j + 1] = 0;
				checkSum += frame[j + 1];
			}
			break;

		case 0x2B: /**0x2B**/
			frame[1] = (byte) dateIndex;
			checkSum += frame[1];
			for (int j = 1; j < 15; j++) {
				frame[j + 1] = 0;
				checkSum += frame[j + 1];
			}
			break;

		case 0x10:
		case 0x29:
		case 0x2A:
		case 0x2E:

			for (int i = 0; i < 15; i++)
			{
				frame[i+1]=0;
				checkSum+=frame[i+1];
			}

			break;

		case START_TIME_PEDOMETER: /**0x09**/
			for (int j = 0; j < 15; j++) {
				frame[j + 1] = 0;
				checkSum += frame[j + 1];
			}
			break;

		case STOP_TIME_PEDOMETER: /**0x0A**/

			for (int j = 0; j < 15; j++) {
				frame[j + 1] = 0;
				checkSum += frame[j + 1];
			}
			break;

		case SET_TARGET_NUMBER_OF__STEPS: /**0x0B**/
			int dateGoaldHex =setDataGoald;
			int high=0;
			int mid=0;
			int low=0;
			// Splits the goal into big-endian high, mid and low bytes. For 10000 the else branch
			// gives mid = 39 and low = 10000 - 39*256 = 16, so 0x00, 0x27, 0x10, which
			// ResolveData's 24-bit decode turns back into 10000.
			if (dateGoaldHex/(0x100*0x100) > 0) {
				high=dateGoaldHex/(0x100*0x100);
				mid=(dateGoaldHex - (dateGoaldHex / (0x100*0x100)) * 0x100 * 0x100) / 0x100;
				low=dateGoaldHex
						- (dateGoaldHex / (0x100*0x100)) * 0x100 * 0x100
						- mid * 16 * 16;
			} else {
				high=0;
				mid = dateGoaldHex / 0x100;
				low = dateGoaldHex - mid* 0x10 * 0x10;
			}


			frame[1] = (byte)high;
			frame[2] = (byte)mid;
			frame[3] = (byte)low;

			for (int j = 4; j < 15; j++)
				frame[j] = 0x00;
			for (int j = 0; j < 15; j++) {

				checkSum += frame[j + 1];
			}
			break;

		case GET_TARGET_NUMBER_OF__STEPS: /**0x4B**/
			for (int j = 0; j < 15; j++) {
				frame[j + 1] = 0;
				checkSum += frame[j + 1];
			}
			break;

		case 0x23: /**0x23**/
			// Alarm bytes fill positions 1..11, and bytes 12..15 are zeroed before summing.
			int alarmLen  = setAlarm.length;
			int alarm = 0;

			for (int i = 0; i < alarmLen; i++)
				frame[1 + i] = setAlarm[i];


			for (alarm = alarmLen + 1; alarm < frame.length; alarm++)
				frame[alarm] = 0;

			for (int varAlarm = 0; varAlarm < 16 - 1; varAlarm++)
				checkSum += frame[varAlarm + 1];
			break;

		}
		checkSum = (byte) (checkSum & 0xff);

		frame[15] = 0x41;
		// For 0x29 and 0x2A the payload is all zero, so the fixed 0x41 and 0x42 equal the checksum
		// of the translated command byte. Every other code gets the computed sum.
		if (byteTransData==0x29)
			frame[15]=0x41;
		else if(byteTransData==0x2A)
		{
			frame[15]=0x42;
		}
		else
			frame[15] = (byte) (checkSum & 0xff);

		Log.i("BANDTAG", "DATA SENDING TO PEDO===== " + Arrays.toString(frame));

		return frame;


	}




	public static int[] getTime() {
		Time t = new Time();
		t.setToNow();
		int[] time = new int[6];
		Log.d("year",t.year+"");
		// Year is stored as an offset from 2000, and month moves from Time's 0-based value to
		// 1..12. For years 2000..2099 every field then fits the two decimal digits that SET_TIME
		// packs into one BCD byte.
		time[0] = t.year-2000;
		time[1] = t.month+1;
		time[2] = t.monthDay;
		time[3] = t.hour;
		time[4] = t.minute;
		time[5] = t.second;
		return time;
	}

}
