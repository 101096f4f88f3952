/*
 * Robolectric tests of PreferenceManager's static helpers: age checks, day counts used for
 * syncing, band value conversions, and storing the user, the child list and the selected child as
 * JSON. setUp passes the application context to PreferenceManager before each test. yearsAgo
 * builds every date relative to today, so the age asserts hold whatever day the tests run.
 */
package com.syvalor.milobeyond.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    @Before
    public void setUp() {
        PreferenceManager.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ageRules() {
        // Born exactly 18 years ago today passes; with days = -1 the birth date moves one day
        // later, one day short of 18, and fails.
        assertTrue(PreferenceManager.isValidAgeMore18(yearsAgo(18, 0)));
        assertFalse(PreferenceManager.isValidAgeMore18(yearsAgo(18, -1)));
        assertTrue(PreferenceManager.isValidAge(yearsAgo(PreferenceManager.KID_MIN_AGE, 0)));
        assertFalse(PreferenceManager.isValidAge(yearsAgo(PreferenceManager.KID_MIN_AGE, -1)));
        // One year past KID_MAX_AGE is rejected, so the upper end of the range is checked as well
        // as the lower.
        assertFalse(PreferenceManager.isValidAge(yearsAgo(PreferenceManager.KID_MAX_AGE + 1, 0)));
        // Years 0 and days -1 make the birth date tomorrow, which is expected to be rejected.
        assertFalse(PreferenceManager.isValidAge(yearsAgo(0, -1)));

        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Age counts whole years: a seventh birthday today gives 7, while one that falls tomorrow
        // gives 6.
        assertEquals(7, PreferenceManager.getAgeFromFormat_yyyyMMdd(f.format(yearsAgo(7, 0))));
        assertEquals(6, PreferenceManager.getAgeFromFormat_yyyyMMdd(f.format(yearsAgo(7, -1))));
    }

    @Test
    public void dayCountsForSync() {
        // A 20-minute span across midnight counts as 1, so days are counted by calendar date, not
        // by elapsed 24-hour periods; 2024 is a leap year, so 29 February exists.
        assertEquals(1, PreferenceManager.getCountDatBetWeekTwoDat("2024-02-28 23:50:00", "2024-02-29 00:10:00"));
        // Same date, nearly 24 hours apart, counts as 0.
        assertEquals(0, PreferenceManager.getCountDatBetWeekTwoDat("2024-03-02 00:10:00", "2024-03-02 23:50:00"));
        // 1 February to 2 March 2024 is 29 + 1 = 30 calendar days in this leap year, and the
        // assert expects that span to equal MAX_SYNC_DAYS.
        assertEquals(PreferenceManager.MAX_SYNC_DAYS,
                PreferenceManager.getCountDatBetWeekTwoDat("2024-02-01 08:00:00", "2024-03-02 08:00:00"));
        String now = PreferenceManager.getCurrentDateTime();
        assertEquals(PreferenceManager.MAX_SYNC_DAYS,
                PreferenceManager.getCountDatBetWeekTwoDat(PreferenceManager.getLastDaySync("never"), now));
        PreferenceManager.setLastDaySync("k1", now);
        // A date just stored under k1 reads back as the same day as now, which gives 0.
        assertEquals(0, PreferenceManager.getCountDatBetWeekTwoDat(PreferenceManager.getLastDaySync("k1"), now));
    }

    @Test
    public void bandRules() {
        // The hex digits are read as decimal digits: 0x25 (37) gives 25 and 0x99 (153) gives 99.
        assertEquals(25, PreferenceManager.parseToDecFromHex(0x25));
        assertEquals(99, PreferenceManager.parseToDecFromHex(0x99));
        // Gender 1 takes the boy factor and 2 the girl factor; the product of height and factor is
        // rounded to a whole number.
        assertEquals(Math.round(125 * PreferenceManager.STRIDE_FACTOR_BOY), PreferenceManager.getStrideLength(1, 125));
        assertEquals(Math.round(80 * PreferenceManager.STRIDE_FACTOR_GIRL), PreferenceManager.getStrideLength(2, 80));
        // Here the gender is the string "1" or "2", unlike the int that getStrideLength takes.
        assertEquals(PreferenceManager.RECOMMENDED_STEPS_BOY, PreferenceManager.getRecomandStepByGender("1"));
        assertEquals(PreferenceManager.RECOMMENDED_STEPS_GIRL, PreferenceManager.getRecomandStepByGender("2"));
    }

    @Test
    public void storedUserAndKidsRoundTrip() {
        PreferenceManager.setUserInfo("{\"id\":\"7\",\"name\":\"Ann\",\"access_token\":\"t\","
                + "\"listClinic\":[{\"id\":\"c1\",\"name\":\"North\",\"listClass\":[{\"id\":\"k\",\"name\":\"2A\"}]}]}");
        UserProfile user = PreferenceManager.getUserInfo();
        assertEquals("Ann", user.getName());
        // The nested listClinic and listClass arrays are expected to be parsed into objects that
        // can be reached through the getters.
        assertEquals("2A", user.getListClinic().get(0).getListClass().get(0).getName());
        // A stored user without an avatar is expected to read back an empty string, not null.
        assertEquals("", user.getAvatar());

        PreferenceManager.setListChild("[{\"id\":\"1\",\"name\":\"Bo\"},{\"id\":\"2\",\"name\":\"Cy\",\"gender\":\"2\"}]");
        ArrayList<Children> kids = PreferenceManager.getListChild();
        assertEquals(2, kids.size());
        assertEquals("Cy", kids.get(1).getName());

        // Turns the parsed child back into JSON and stores that, so id and gender must survive the
        // object-to-JSON-to-object round trip.
        PreferenceManager.setKidSlectedInfo(PreferenceManager.getJsonFromObject(kids.get(1)));
        assertEquals("2", PreferenceManager.getKidSelectedInfo().getId());
        assertEquals("2", PreferenceManager.getKidSelectedInfo().getGender());

        // Storing null clears both values; the getters are then expected to give null rather than
        // an empty list or object.
        PreferenceManager.setListChild(null);
        PreferenceManager.setKidSlectedInfo(null);
        assertNull(PreferenceManager.getListChild());
        assertNull(PreferenceManager.getKidSelectedInfo());
    }

    /** The date years ago today, moved by days. */
    private static Date yearsAgo(int years, int days) {
        // Years are subtracted before days, so yearsAgo(7, -1) is the day after the date seven
        // years back; on 29 February, going back to a non-leap year lands on 28 February.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }
}
