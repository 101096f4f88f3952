/*
 * Tests of the band's fixed 16-byte frames in both directions. TransmitData.sendData builds
 * command frames, ResolveData.DecodeRecvData parses replies into static fields, and BandDataInDay
 * and BandDateData read slot and goal frames. The frame helper builds expected bytes with a
 * checksum in byte 15, and ch wraps bytes in a GATT characteristic as a Bluetooth callback would
 * deliver them. ResolveData and PreferenceManager keep static state, so assertions depend on the
 * order of decodes within a test.
 */
package com.syvalor.milobeyond.deviceband;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.SystemClock;

import com.syvalor.milobeyond.model.BandDataInDay;
import com.syvalor.milobeyond.model.BandDateData;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/** The band's 16-byte frames: what TransmitData builds, what ResolveData and the band models read. */
@RunWith(RobolectricTestRunner.class)
public class BandFramesTest {

    @Test
    public void commandFramesCarryTheirFieldsAndTheChecksum() {
        Calendar c = Calendar.getInstance();
        // Each clock field is written so its decimal digits read as hex digits, so hour 17 becomes
        // 0x17 and minute 45 becomes 0x45.
        c.set(2026, Calendar.MARCH, 9, 17, 45, 8);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        assertFrame(TransmitData.sendData(TransmitData.SET_TIME, 0), 0x01, 0x26, 0x03, 0x09, 0x17, 0x45, 0x08);

        TransmitData.setPersonalInfo = new byte[] {1, 9, (byte) 140, 30, 58};
        // Personal info bytes follow command 2 unchanged; 140 is narrowed to a byte on both sides,
        // so they compare equal.
        assertFrame(TransmitData.sendData(2, -1), 0x02, 1, 9, 140, 30, 58);
        TransmitData.setDataGoald = 15000;
        // The step goal goes big-endian over three bytes: 15000 is 0x003A98.
        assertFrame(TransmitData.sendData(11, -1), 0x0B, 0x00, 0x3A, 0x98);
        // Commands 7, 8 and 0x43 (67) carry their argument in byte 1; command 9 carries none.
        assertFrame(TransmitData.sendData(7, 0), 0x07, 0);
        assertFrame(TransmitData.sendData(8, 3), 0x08, 3);
        assertFrame(TransmitData.sendData(67, 4), 0x43, 4);
        assertFrame(TransmitData.sendData(9, 0), 0x09);
    }

    @Test
    public void repliesAreReadOnlyWithAValidChecksumAndTheirIdIsTheSignedCommand() {
        // Reply 0x07 with sub-type 0 reads steps and calories big-endian: 0x01 0x02 0x03 is 66051
        // and 0x10 0x20 is 4128.
        ResolveData.DecodeRecvData(ch(frame(0x07, 0, 0, 0, 0, 0, 0x01, 0x02, 0x03, 0, 0, 0, 0, 0x10, 0x20)));
        assertEquals(66051f, ResolveData.steps, 0f);
        assertEquals(4128f, ResolveData.calories, 0f);
        // Sub-type 1 gives distance 256 from the 0x01 0x00 pair and activity time 90 from 0x5A,
        // leaving steps as they were.
        ResolveData.DecodeRecvData(ch(frame(0x07, 1, 0, 0, 0, 0, 0, 0x01, 0x00, 0, 0x5A)));
        assertEquals(256f, ResolveData.distance, 0f);
        assertEquals(90f, ResolveData.activityTime, 0f);
        assertEquals(66051f, ResolveData.steps, 0f);

        // Real-time frame 0x09 gives steps 0x1000 = 4096 and calories 0x3E80 = 16000, and returns
        // the command id.
        assertEquals(9, ResolveData.DecodeRecvData(ch(frame(0x09, 0, 0x10, 0x00, 0, 0, 0, 0, 0x3E, 0x80))));
        assertEquals(4096f, ResolveData.stepsRealTime, 0f);
        assertEquals(16000f, ResolveData.caloriesRealTime, 0f);
        // With the checksum off by one the id is still returned, but nothing updates: real-time
        // steps stay 4096 instead of 0x2000.
        byte[] bad = frame(0x09, 0, 0x20, 0x00);
        bad[15]++;
        assertEquals(9, ResolveData.DecodeRecvData(ch(bad)));
        assertEquals(4096f, ResolveData.stepsRealTime, 0f);
        // The id comes back as a signed byte, so 0x82 returns as -126.
        assertEquals(-126, ResolveData.DecodeRecvData(ch(frame(0x82))));

        // Each slot frame decoded adds one to this static counter, so the test compares against
        // the value read beforehand.
        int counted = PreferenceManager.numberArrayDataAL;
        // Slot frames store values low byte first: 0x10 0x02 reads as 0x0210 = 528 calories and
        // 0xE8 0x03 as 0x03E8 = 1000 steps.
        byte[] slot = frame(0x43, 2, 0x26, 0x03, 0x07, 41, 0, 0x10, 0x02, 0xE8, 0x03, 0x32, 0x00);
        assertEquals(67, ResolveData.DecodeRecvData(ch(slot)));
        assertEquals(1000f, ResolveData.steps, 0f);
        assertEquals(528f, ResolveData.calories, 0f);
        assertEquals(counted + 1, PreferenceManager.numberArrayDataAL);
    }

    @Test
    public void dayModelsReadSlotsGoalsAndEmptySlots() {
        BandDataInDay slot = new BandDataInDay(
                frame(0x43, 2, 0x26, 0x03, 0x07, 41, 0, 0x10, 0x02, 0xE8, 0x03, 0x32, 0x00));
        // The model divides calories and distance by 100: 528 gives 5.28, and the 0x32 0x00 pair,
        // 50, gives 0.5.
        assertEquals("10:30", slot.getHourString());
        assertEquals("2026-03-07", slot.getDate());
        assertEquals(1000, slot.getSteps());
        assertEquals(5.28f, slot.getCalories(), 0.001f);
        assertEquals(0.5f, slot.getDistance(), 0.001f);

        BandDateData day = new BandDateData();
        // The goal frame's byte 5 is read as the day's percent, and its date bytes give the
        // compact form with no separators.
        day.addGoal(frame(0x08, 2, 0x26, 0x03, 0x07, 64));
        assertEquals(64, day.getPercent());
        assertEquals("20260307", day.getmDate());
        day.addDate(frame(0x43, 2, 0x26, 0x03, 0x07, 41, 0, 0x10, 0x02, 0xE8, 0x03));
        // 0xFF in byte 6 marks an empty slot: it adds nothing to the totals, and the last
        // assertion shows addDate zeroes its bytes 7 to 14 in place.
        byte[] empty = frame(0x43, 2, 0x26, 0x03, 0x07, 42, 0xFF, 0x10, 0x02, 0xE8, 0x03);
        day.addDate(empty);
        assertEquals(1000, day.getTotalSteps());
        assertEquals(5.28f, day.getTotalCalories(), 0.001f);
        assertArrayEquals(new byte[8], Arrays.copyOfRange(empty, 7, 15));
    }

    /** A 16-byte frame: the bytes given from byte 0, zeros after, the checksum in byte 15. */
    private static byte[] frame(int... bytes) {
        // More than 16 values would overflow the array; values over 127 are narrowed by the byte
        // cast.
        byte[] f = new byte[16];
        for (int i = 0; i < bytes.length; i++) {
            f[i] = (byte) bytes[i];
        }
        for (int i = 0; i < 15; i++) {
            // Byte addition keeps only the low 8 bits, so 0x80 plus 0x90 leaves 0x10.
            f[15] += f[i];
        }
        return f;
    }

    private static void assertFrame(byte[] actual, int... expected) {
        assertArrayEquals(frame(expected), actual);
    }

    private static BluetoothGattCharacteristic ch(byte[] value) {
        // A characteristic with a random UUID and no properties or permissions, since the decoder
        // only reads its value.
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        ch.setValue(value);
        return ch;
    }
}
