/*
 * Drives the kid profile's band flows end to end against a StubBand and the test server: pairing
 * through ChooseBandActivity, and syncing the band's days before ChampionsActivity opens.
 * openProfile creates one signed-in mother and kid per test instance and keeps them in the fields,
 * so a second call in the same test reopens the profile for the same kid. shown holds the
 * controller of the latest profile so a test can destroy it. Assertions read three places: the
 * frames the band received (through commands and bcd), the kid record fetched back from the server
 * by serverKid, and what PreferenceManager stored after a sync.
 */
package com.syvalor.milobeyond.activityforMom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.layouts.MyCustomDialogLoading;
import com.syvalor.milobeyond.model.ChampionActivities;
import com.syvalor.milobeyond.stubband.StubBand;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Jobs 10 and 11: pair a band from the kid profile, sync its history and open the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {

    private SignedInMom mom;
    private JsonObject kid;
    private ActivityController<KidProfileActivity> shown;

    @Test
    public void pairPicksTheScannedBandSetsItsTimeAndShowsTheDashboardButton() {
        StubBand band = StubBand.install("Activity Band", "A4:C1:38:10:20:30");
        KidProfileActivity profile = openProfile(false, band);
        // A kid whose band is not paired on the server starts with the dashboard button hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_go_momdashboard).getVisibility());

        profile.findViewById(R.id.btn_setup_energy_band).performClick();
        ChooseBandActivity choose = AppTestSupport.next(profile, ChooseBandActivity.class);
        // scan taps Select once and waits out the scan; the stub band is the only device found,
        // and its row shows the name, then the address.
        ListView list = scan(choose);
        assertEquals(1, list.getCount());
        assertEquals("[Activity Band, A4:C1:38:10:20:30]",
                AppTestSupport.shownTexts(list.getAdapter().getView(0, null, list)).toString());
        // Choosing the row and tapping Select again starts the connection, and the chooser
        // finishes once pairing is done.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        choose.findViewById(R.id.btn_select).performClick();
        AppTestSupport.idleUntil(choose::isFinishing);

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // The first frame sent after connecting sets the band's clock: 0x01, then the year minus
        // 2000, the month and the day, each packed by bcd.
        byte[] time = band.received().get(0);
        LocalDate today = LocalDate.now();
        assertArrayEquals(new byte[] {0x01, bcd(today.getYear() - 2000), bcd(today.getMonthValue()),
                bcd(today.getDayOfMonth())}, java.util.Arrays.copyOf(time, 4));
        // Pairing stores the band's address as the kid's bandId on the server.
        assertEquals("A4:C1:38:10:20:30", serverKid().get("bandId").getAsString());
        // Robolectric does not pass the chooser's result back by itself, so the test hands the
        // chooser's result code and intent to the profile, which then shows the dashboard button.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_go_momdashboard).getVisibility());
    }

    @Test
    public void pairAsksForABandAndTellsWhenNoBandAnswers() {
        StubBand band = StubBand.install("Activity Band", "A4:C1:38:10:20:31");
        KidProfileActivity profile = openProfile(false, band);
        profile.findViewById(R.id.btn_setup_energy_band).performClick();
        ActivityController<ChooseBandActivity> chosen = Robolectric.buildActivity(ChooseBandActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        ChooseBandActivity choose = chosen.get();
        ListView list = scan(choose);
        // After the scan but before any row is chosen, Select only asks for a band.
        choose.findViewById(R.id.btn_select).performClick();
        assertEquals("Please select band", ShadowToast.getTextOfLatestToast());

        // With the band out of range, choosing the row starts a connection; the clock is moved on
        // 31 s twice, so the first attempt and its retry both time out before the toast is
        // checked.
        band.setInRange(false);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        choose.findViewById(R.id.btn_select).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Cannot find band device, please try again!", ShadowToast.getTextOfLatestToast());
        // A failed connection keeps the chooser open and leaves the server's bandId empty.
        assertFalse(choose.isFinishing());
        assertEquals("", serverKid().get("bandId").getAsString());

        // Select again: one retry, then the message again.
        ShadowToast.reset();
        choose.findViewById(R.id.btn_select).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Cannot find band device, please try again!", ShadowToast.getTextOfLatestToast());

        // Leaving the screen while it connects lets go of the service and the receiver.
        choose.findViewById(R.id.btn_select).performClick();
        // Destroying the chooser during a connect attempt must unbind every service connection and
        // unregister every receiver whose context is the chooser.
        chosen.pause().stop().destroy();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(app.getBoundServiceConnections().isEmpty());
        assertTrue(app.getRegisteredReceivers().stream().noneMatch(w -> w.context == choose));
    }

    @Test
    public void syncUploadsTheBandsDaysAndOpensTheDashboard() {
        StubBand band = StubBand.install("Activity Band", "A4:C1:38:10:20:32");
        // Day 0 is today: slots 30 to 40 are eleven slots of 500 steps and 20 energy, giving 5500
        // steps and 220 energy.
        for (int slot = 30; slot < 41; slot++) {
            band.setSlot(0, slot, 500, 20f);
        }
        // Day 2 fills all 96 slots: 96 × 150 = 14400 steps and 96 × 5 = 480 energy.
        for (int slot = 0; slot < 96; slot++) {
            band.setSlot(2, slot, 150, 5f);
        }
        // Day 4 adds 1000 steps and 40 energy. Day 5 lies past the five days that are read, so its
        // 9999 steps must appear in no total.
        band.setSlot(4, 50, 1000, 40f);
        band.setSlot(5, 50, 9999, 99f);
        KidProfileActivity profile = openProfile(true, band);
        profile.findViewById(R.id.btn_go_momdashboard).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);

        // Weight 26 kg is under the band's limit: the user info goes again with 80 cm and 30 kg.
        assertEquals("02 02 0B 01 08/0 08/1 08/2 08/3 08/4 43/0 43/1 43/2 43/3 43/4", commands(band));
        // The first user-info frame carries 125 at byte 3, matching the kid's 1.25 m as
        // centimetres.
        assertEquals(125, band.received().get(0)[3] & 0xff);
        assertEquals(80, band.received().get(1)[3]);
        assertEquals(30, band.received().get(1)[4]);
        ChampionActivities act = PreferenceManager.getActivitiesInfo();
        assertEquals(5500, act.getStep().getToday());
        assertEquals(5500 + 14400 + 1000, act.getStep().getTotal());
        assertEquals(220 + 480 + 40, act.getEnergy().getTotal());
        // Five days read, so the total percentage counts five days at the boy's 12000-step goal.
        assertEquals(20900 * 100 / (5 * 12000), act.getPercentage().getTotal());
        ChampionsActivity champions = AppTestSupport.next(profile, ChampionsActivity.class);
        // The dashboard opens with the band's address in the bandAddress extra.
        assertEquals(band.getAddress(), champions.getIntent().getStringExtra("bandAddress"));
    }

    @Test
    public void syncReadsTheDaysSinceTheLastSyncAndStopsWhenTheBandGoes() throws Exception {
        StubBand band = StubBand.install("Activity Band", "A4:C1:38:10:20:33");
        // Days 0 to 2 hold 700, 800 and 900 steps and day 3 holds 4000, so the later total shows
        // exactly which days were read.
        band.setSlot(0, 40, 700, 30f);
        band.setSlot(1, 40, 800, 30f);
        band.setSlot(2, 40, 900, 30f);
        band.setSlot(3, 40, 4000, 30f);
        KidProfileActivity profile = openProfile(true, band);
        profile.findViewById(R.id.btn_go_momdashboard).performClick();
        // The loop runs the main looper one task at a time and sleeps while it is idle so
        // background work can post. It stops once the band has received the 0x43 request for day
        // 1, or after ten seconds of wall time. The band is then taken away in the middle of the
        // sync.
        long end = System.currentTimeMillis() + 10000;
        while (!commands(band).contains("43/1") && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        band.setInRange(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Losing the band during a sync shows a toast and a dialog offering a new band, and the
        // dashboard is not opened.
        assertEquals("Band is disconecting, please try again!", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Do you want select new band ?"));
        assertEquals(null, shadowOf(profile).peekNextStartedActivity());

        // The mother leaves the profile and opens it again. Last synced two days ago: today and the two days
        // before are read.
        shown.pause().stop().destroy();
        // The band comes back in range and its log is cleared, so commands lists only the second
        // sync's frames.
        band.setInRange(true);
        band.received().clear();
        PreferenceManager.setLastDaySync(kid.get("id").getAsString(),
                LocalDate.now().minusDays(2) + " 09:00:00");
        KidProfileActivity again = openProfile(true, band);
        again.findViewById(R.id.btn_go_momdashboard).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        // A last sync two days back makes the app read days 0, 1 and 2, so the total 700 + 800 +
        // 900 = 2400 leaves out day 3's 4000.
        assertEquals("02 02 0B 01 08/0 08/1 08/2 43/0 43/1 43/2", commands(band));
        assertEquals(700 + 800 + 900, PreferenceManager.getActivitiesInfo().getStep().getTotal());
    }

    @Test
    public void syncOfflineLetsGoOfTheScreenAndTheNextSyncSendsEachDayOnce() {
        StubBand band = StubBand.install("Activity Band", "A4:C1:38:10:20:34");
        KidProfileActivity profile = openProfile(true, band);
        // AddKidTest.offline cuts the network and returns a Runnable that brings it back.
        Runnable online = AddKidTest.offline();
        profile.findViewById(R.id.btn_go_momdashboard).performClick();
        // Offline, the sync ends with its loading dialog dismissed, not left on screen.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyCustomDialogLoading);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // nothing was uploaded, so the next sync still reads from the last one
        assertNull(PreferenceManager.getLastDaySync(kid.get("id").getAsString()));

        online.run();
        profile.findViewById(R.id.btn_go_momdashboard).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // The online sync uploads five entries in list_history_data, one for each day read.
        assertEquals(5, AppTestSupport.server().lastData("mom_kid_data_sync").getAsJsonArray("list_history_data").size());
    }

    /** A new mother's kid (boy, 1.25 m, 26 kg), with the band paired on the server or not, in the kid profile. */
    private KidProfileActivity openProfile(boolean paired, StubBand band) {
        // mom is null only on the first call in a test, because JUnit builds a new instance for
        // each test; later calls reuse the same mother and kid and ignore paired.
        if (mom == null) {
            mom = SignedInMom.create("Ann");
            kid = mom.addKid("Tom", 1, "20170310", "1.25", "26");
            if (paired) {
                kid = mom.pairBand(kid, band);
            }
        }
        // The kid is stored as the selected kid and also passed as the intent extra, both in the
        // same JSON form.
        PreferenceManager.setKidSlectedInfo(kid.toString());
        Intent i = new Intent().putExtra(KidProfileActivity.EXTRA_CHILD_INFO, kid.toString());
        shown = Robolectric.buildActivity(KidProfileActivity.class, i).setup();
        KidProfileActivity profile = shown.get();
        // Waiting for the kid's name makes sure the profile has finished loading before a test
        // clicks anything.
        AppTestSupport.idleUntil(() -> AppTestSupport.shownTexts(profile.getWindow().getDecorView()).contains("Tom"));
        return profile;
    }

    /** First tap on Select: the list shows and a 10 s scan runs. */
    private static ListView scan(ChooseBandActivity choose) {
        choose.findViewById(R.id.btn_select).performClick();
        // Idling 11 s of looper time lets the 10 s scan run out, so the list is complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        return (ListView) choose.findViewById(R.id.list_band);
    }

    private JsonObject serverKid() {
        JsonObject d = new JsonObject();
        d.addProperty("userId", mom.id);
        d.addProperty("kidId", kid.get("id").getAsString());
        // Reads the kid back from the server through mom_kid_edit_get with the mother's token and
        // returns its kidData object.
        return SignedInMom.post("mom_kid_edit_get", mom.token, d).getAsJsonObject("kidData");
    }

    /** The commands the app wrote, with the day for the per-day ones. */
    private static String commands(StubBand band) {
        List<String> out = new ArrayList<String>();
        for (byte[] f : band.received()) {
            // & 0xff reads the command byte as unsigned, so values above 0x7F print as two hex
            // digits. Frames 0x08 and 0x43 add their day from byte 1, so a 0x43 frame for day 1
            // reads 43/1.
            int cmd = f[0] & 0xff;
            out.add(String.format("%02X", cmd) + (cmd == 0x08 || cmd == 0x43 ? "/" + f[1] : ""));
        }
        return String.join(" ", out);
    }

    private static byte bcd(int v) {
        // Packs a two-digit value as binary-coded decimal: 24 gives (2 << 4) | 4 = 0x24. Only
        // values from 0 to 99 fit in the two digits.
        return (byte) ((v / 10) << 4 | v % 10);
    }
}
