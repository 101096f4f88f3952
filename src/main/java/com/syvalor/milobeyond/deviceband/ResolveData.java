/*
 * Parses a notification from the band's GATT characteristic into static fields that other code
 * reads after each call. DecodeRecvData adds up every byte except the last. Only if the frame is
 * at least 16 bytes long and the low 8 bits of that sum match the last byte does it dispatch on
 * byte 0, the command code whose constants TransmitData defines. The handlers overwrite the
 * activity counters, the real-time counters, the user profile fields, mDeviceTime and setAlarm,
 * and they append history lines to PreferenceManager.listTest. Values persist until a later frame
 * overwrites them. hourString turns a quarter-hour slot into the time label used in those history
 * lines.
 */
package com.syvalor.milobeyond.deviceband;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.syvalor.milobeyond.utils.PreferenceManager;

public class ResolveData {
    private static final String TAG = "BANDTAG";
    public static int currentDay = 0;
    static int mGender = 0;    // 当前用户信息：Male =0,FeMale=1
    static int mAge = 0;        // 当前年龄 岁
    static int mHeight = 0;    // 当前身高 厘米
    static int mWeight = 0;    // 当前体重
    static int mStride = 0;    // 当前步距
    static int mGoal = 0;        // 当前设定目标步数
    static int mDeviceID = 0;    // 当前的设备ID
    /**
     * Device clock as day/month/year hour:min, rebuilt by the two time-reply cases; it stays empty
     * until one of them arrives.
     */
    static String mDeviceTime = "";

    /**
     * Held as float although each is built from whole bytes. The ACTIVITY_INFORMATION and
     * SLEPT_INFORMATION cases both write steps, calories and distance, so the last frame of either
     * kind decides their values.
     */
    public static float steps = 0;
    public static float calories = 0;
    public static float caloriesRealTime = 0; // for calories realtime
    public static float distance = 0;
    public static float activityTime = 0;
    public static float dailyGoal = 0;
    public static float stepsRealTime = 0; // for steps realtime
    public static float distanceRealTime = 0; // for realtime distance
    public static float activityTimeRealTime = 0; // for realtime activity time

    //Alarm Info Setting
    public static byte[] setAlarm = new byte[11];

    /**
     * 解析数据
     */
    public static int DecodeRecvData(BluetoothGattCharacteristic characterstic) {

        if (characterstic != null) {
            Log.i(TAG, "characterstic UUID: " + characterstic.getUuid().toString() + "characterstic.getValue()[0]:" + characterstic.getValue()[0]);
        }
        // The sum wraps in a signed byte, and the inner test leaves out the final byte, which
        // carries the expected value.
        int len = characterstic.getValue().length;
        byte checkSum = 0;
        for (int i = 0; i < len; i++) {
            if (i < len - 1) {

                checkSum += characterstic.getValue()[i];
            }
        }

        // Both sides are masked to 0..255 so negative bytes compare correctly. A frame under 16
        // bytes or with a wrong sum skips every handler, though byte 0 is still returned. The
        // 16-byte floor also ensures the fixed indices up to 15 below exist.
        if ((len >= 16) && (characterstic.getValue()[len - 1] & 0xff) == (checkSum & 0xff)) {

            // Cases that only log leave every field unchanged.
            switch (characterstic.getValue()[0]) {
                case TransmitData.SET_TIME:
                    Log.d("BANDTAG", "case 1");


                    break;
                case TransmitData.SET_USER_INFO:
                    Log.d("BANDTAG", "case 2");
                    break;
                case TransmitData.SET_DEVICE_ID:
                    Log.d("BANDTAG", "case 5");
                    break;
                case TransmitData.ACTIVITY_INFORMATION:
                    Log.d("BANDTAG", "case 7");
                    // Byte 1 selects the layout: type 0 carries steps and calories, type 1 carries
                    // distance and activity time, and any other type changes nothing.
                    int packetType = characterstic.getValue()[1] & 0xff;
                    if (packetType == 0) {
                        // Three big-endian bytes; for example 0x00, 0x27, 0x10 at bytes 6..8 give
                        // 0*65536 + 39*256 + 16 = 10000.
                        steps = ((characterstic.getValue()[6] & 0xff) * 65536) + ((characterstic.getValue()[7] & 0xff) * 256) + (characterstic.getValue()[8] & 0xff);
                        calories = ((characterstic.getValue()[12] & 0xff) * 65536) + ((characterstic.getValue()[13] & 0xff) * 256) + (characterstic.getValue()[14] & 0xff);
                    } else if (packetType == 1) {
                        distance = ((characterstic.getValue()[6] & 0xff) * 65536) + ((characterstic.getValue()[7] & 0xff) * 256) + (characterstic.getValue()[8] & 0xff);
                        // Only two bytes, 9 and 10, with the high byte first.
                        activityTime = ((characterstic.getValue()[9] & 0xff) * 256) + (characterstic.getValue()[10] & 0xff);

                        float allData = steps / 100;
                        if (allData > 100) {
                        }

                    }

                    break;
                case TransmitData.TARGET_ACHIEVEMENT_RATE:
                    //Target Achievement rate -
                    Log.d("BANDTAG", "case 8");
                    break;
                case TransmitData.START_TIME_PEDOMETER:
                    Log.d("BANDTAG", "case 9");
                    // Real-time values use their own fields, so the daily totals stay intact.
                    // Bytes 1-3, 7-9 and 10-12 are 24-bit big-endian values; bytes 13-14 form a
                    // 16-bit value.
                    stepsRealTime = (((characterstic.getValue()[1] & 0xff)) * 65536) + (((characterstic.getValue()[2] & 0xff)) * 256) + (((characterstic.getValue()[3] & 0xff)));
                    caloriesRealTime = (((characterstic.getValue()[7] & 0xff)) * 65536) + (((characterstic.getValue()[8]) & 0xff) * 256) + (((characterstic.getValue()[9]) & 0xff));
                    distanceRealTime = (((characterstic.getValue()[10] & 0xff)) * 65536) + (((characterstic.getValue()[11]) & 0xff) * 256) + (((characterstic.getValue()[12]) & 0xff));
                    activityTimeRealTime = (((characterstic.getValue()[13] & 0xff)) * 256) + (((characterstic.getValue()[14]) & 0xff));
                    Log.i(TAG, "stepsRealTime:" + stepsRealTime);
                    Log.i(TAG, "caloriesRealTime:" + caloriesRealTime);
                    break;

                case TransmitData.SET_GOALD:
                    Log.d("BANDTAG", "case 11");
                    break;

                case (byte) 0x24:
                    // Copies frame bytes 1..11; the index i+1 stays inside the guaranteed 16
                    // bytes.
                    for (int i = 0; i < setAlarm.length; i++) {
                        setAlarm[i] = characterstic.getValue()[i + 1];
                    }
                    break;

                case TransmitData.GET_USER_INFO: // 读取用户信息
                    // Each profile value is one unsigned byte, so it ranges 0..255.
                    mGender = characterstic.getValue()[1] & 0xff;    // 当前用户信息：Male=0,FeMale=1
                    mAge = characterstic.getValue()[2] & 0xff;        // 年龄
                    mHeight = characterstic.getValue()[3] & 0xff;    // 身高
                    mWeight = characterstic.getValue()[4] & 0xff;    // 体重
                    mStride = characterstic.getValue()[5] & 0xff;    // 步距
                    Log.i(TAG, "mGender:" + mGender + "mAge:" + mAge + "mHeight:" + mHeight + "mWeight:" + mWeight + ",mStride" + mStride);
                    break;

                case (byte) 0x29: // 读取当前手环设备时间

                    Log.d("BANDTAG", "read data from pedo case 41");

                    // Logs bytes 0..15; the printed index is one higher than the byte actually
                    // read.
                    for (int i = 0; i < 16; ++i) {

                        Log.d("BANDTAG", "characterstic.getValue()[" + (i + 1) + "]" + (characterstic.getValue()[i] & 0xff));

                    }


                    // Raw byte values are used as they are, with no conversion and no century
                    // added, unlike the GET_TIME case below.
                    int Year = characterstic.getValue()[1] & 0xff;
                    int Month = characterstic.getValue()[2] & 0xff;
                    int Day = characterstic.getValue()[3] & 0xff;
                    int Hour = characterstic.getValue()[4] & 0xff;
                    int Min = characterstic.getValue()[5] & 0xff;


                    mDeviceTime = Day + "/" + Month + "/" + Year + " " + Hour + ":" + Min;

                    break;
                case (byte) 0x2B:
                    Log.d("BANDTAG", "case 43");

                    for (int i = 0; i < 16; ++i) {

                        Log.d("BANDTAG", "characterstic.getValue()[" + (i + 1) + "]" + (characterstic.getValue()[i] & 0xff));

                    }


                    break;
                case (byte) 0x2E:
                    Log.d("BANDTAG", "case 46");
                    for (int i = 0; i < 16; ++i) {

                        Log.d("BANDTAG", "characterstic.getValue()[" + (i + 1) + "]" + (characterstic.getValue()[i] & 0xff));

                    }

                    break;

                case TransmitData.GET_TIME: // 读取手环设备时间


                    Log.d("BANDTAG", "read data from pedo case 41");
                    // Each field passes through PreferenceManager.parseToDecFromHex, and 2000 is
                    // added to the year before formatting.
                    int Year41 = PreferenceManager.parseToDecFromHex(characterstic.getValue()[1] & 0xff);
                    int Month41 = PreferenceManager.parseToDecFromHex(characterstic.getValue()[2] & 0xff);
                    int Day41 = PreferenceManager.parseToDecFromHex(characterstic.getValue()[3] & 0xff);
                    int Hour41 = PreferenceManager.parseToDecFromHex(characterstic.getValue()[4] & 0xff);
                    int Min41 = PreferenceManager.parseToDecFromHex(characterstic.getValue()[5] & 0xff);
                    mDeviceTime = Day41 + "/" + Month41 + "/" + (Year41 + 2000) + " " + Hour41 + ":" + Min41;

                    break;

                case TransmitData.SLEPT_INFORMATION: // one quarter-hour history record, appended to PreferenceManager.listTest
                    Log.d("BANDTAG", "case 67");
                    // Counts every history record received, before it is parsed.
                    PreferenceManager.numberArrayDataAL++;
                    int YearRec = PreferenceManager.parseToDecFromHex(characterstic.getValue()[2] & 0xff);
                    int MonthRec = PreferenceManager.parseToDecFromHex(characterstic.getValue()[3] & 0xff);
                    int DayRec = PreferenceManager.parseToDecFromHex(characterstic.getValue()[4] & 0xff);
                    String HourRec = hourString(characterstic.getValue()[5] & 0xff);
                    // Unlike ACTIVITY_INFORMATION, these are 16-bit little-endian: byte 7 = 0x2C
                    // and byte 8 = 0x01 give 1*256 + 44 = 300.
                    calories = ((characterstic.getValue()[8] & 0xff) * 256) + (characterstic.getValue()[7] & 0xff);
                    steps = ((characterstic.getValue()[10] & 0xff) * 256) + (characterstic.getValue()[9] & 0xff);
                    distance = ((characterstic.getValue()[12] & 0xff) * 256) + (characterstic.getValue()[11] & 0xff);
                    // Appends "day/month/year hour:min", a newline, then ';'-separated calories,
                    // steps, distance and activityTime. activityTime is not read from this frame;
                    // it is whatever the last type-1 ACTIVITY_INFORMATION reply stored.
                    PreferenceManager.listTest.add(DayRec + "/" + MonthRec + "/" + (YearRec + 2000) + " " + HourRec + "\n;"
                            + calories + ";" + steps + ";" + distance + ";" + activityTime);
                    break;


                case TransmitData.GET_TARGET_NUMBER_OF__STEPS: // 手环当前目标数返回
                    Log.d("BANDTAG", "case 75");
                    break;
                default:
                    break;
            }
        }

        // Byte 0 is sign-extended, so codes from 0x80 up come back negative. It is returned
        // whether or not the frame passed validation.
        return characterstic.getValue()[0];
    }

    public static String hourString(int indexHour) {
        // indexHour counts quarter hours; the result is the end time of that quarter

        String time ;

        Log.d("NSInteger", indexHour + "");

        // Slot n ends (n+1)*15 minutes after midnight. Slot 5 gives 90, so hour 1 and min 30,
        // which is "1:30". Minutes are not zero-padded (slot 3 gives "1:0"), and slot 95 gives
        // "24:0".
        int min = ((indexHour + 1) * 15) % 60;

        int hour = ((indexHour + 1) * 15) / 60;

        time = hour + ":" + min;
        return time;

    }

}
