/*
 * Checks the dashboard's Activities tab against a StubBand, with server data prepared through
 * SignedInMom. The champions helper creates a mother and a kid and pairs the band. It syncs three
 * past days at the goal, stores the dashboard parts in PreferenceManager, cuts the network and
 * builds ChampionsActivity with the band's address. The tests read the chart in two ways: by
 * drawing it into a canvas that records its texts, and by reading its private fields through
 * reflection. They also check that the badge pager survives a recreate and that a late avatar
 * still reaches a chart whose screen is gone.
 */
package com.syvalor.milobeyond.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.ChampionsActivity;
import com.syvalor.milobeyond.activityforMom.SignedInMom;
import com.syvalor.milobeyond.model.ChampionActivities;
import com.syvalor.milobeyond.model.ChampionReward;
import com.syvalor.milobeyond.stubband.StubBand;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Job 12: the Activities tab of the dashboard, live from the band. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ActivitiesFragmentTest {

    @Test
    public void activitiesTabShowsTheBandsLiveStepsAndKcalWithRingsStageAndBadges() throws Exception {
        StubBand band = StubBand.install("Activity Band", "A4:C1:38:10:20:40");
        // Four slots of 1000 steps and 40 kcal each give the 4000 steps and 160 kcal asserted
        // below.
        for (int slot = 36; slot < 40; slot++) {
            band.setSlot(0, slot, 1000, 40f);
        }
        ChampionsActivity champions = openChampions(band);
        View chart = champions.findViewById(R.id.drawChart);
        // Waits until a settled frame shows the 4000 total, which means the band's answers have
        // been decoded and drawn.
        AppTestSupport.idleUntil(() -> drawnTexts(chart).contains("4000"));

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a loading dialog is left showing", dialog.isShowing());
        }
        // Day totals first (0x07), then the live stream (0x09); 4000 of the boy's 12000 recommended steps.
        assertEquals(0x07, band.received().get(0)[0]);
        assertEquals(0x09, band.received().get(band.received().size() - 1)[0]);
        List<String> texts = drawnTexts(chart);
        // 4000 of 12000 is 33.3, shown as 33%; 160.0 is the kcal sum printed as a float.
        assertTrue(texts.toString(), texts.contains("33%") && texts.contains("160.0"));
        assertEquals(160 * 360 / 100f, angle(chart, "mAngleRotate2"), 0.01f);
        // The steps ring is checked by angle: 4000 × 360 / 10000 = 144 degrees.
        assertEquals(4000 * 360 / 10000f, angle(chart, "mAngleRotate3"), 0.01f);
        // Three synced days at the goal: stage 2 on the slider; the badges earned in the pager.
        assertTrue(texts.toString(), texts.contains("2") && texts.contains("STAGE"));
        View tab = null;
        // Keeps the view of the last ActivitiesFragment found; if none is attached, tab stays null
        // and the next line throws.
        for (android.support.v4.app.Fragment f : champions.getSupportFragmentManager().getFragments()) {
            tab = f instanceof ActivitiesFragment ? f.getView() : tab;
        }
        ViewPager badges = (ViewPager) tab.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, badges.getVisibility());
        assertTrue(badges.getAdapter().getCount() > 0);

        // The kid walks on: the band reports the new total at once.
        band.setSlot(0, 60, 2000, 80f);
        AppTestSupport.idleUntil(() -> drawnTexts(chart).contains("6000"));
        assertTrue(drawnTexts(chart).contains("50%"));
    }

    @Test
    public void badgeButtonsReachEveryPageAndTheTabComesBackWhenTheScreenIsRecreated() throws Exception {
        StubBand band = StubBand.install("Activity Band", "A4:C1:38:10:20:40");
        ActivityController<ChampionsActivity> controller = champions(band, 10).setup();
        View tab = activitiesTab(controller.get());
        ViewPager badges = (ViewPager) tab.findViewById(R.id.pager);
        // Ten badges, three a page: four pages; next wraps after the last, previous before the first.
        for (int page : new int[] {1, 2, 3, 0}) {
            tab.findViewById(R.id.btn_next).performClick();
            assertEquals(page, badges.getCurrentItem());
        }
        tab.findViewById(R.id.btn_previous).performClick();
        assertEquals(3, badges.getCurrentItem());
        // The texts of the last page are kept to compare with the re-created pager.
        List<String> shown = AppTestSupport.shownTexts(badges);

        // The framework re-creates the tab and its badge pages without their constructors' arguments.
        controller.recreate();
        // The rebuilt tab must again count four pages and show at least the texts seen before.
        ViewPager again = (ViewPager) activitiesTab(controller.get()).findViewById(R.id.pager);
        assertEquals(4, again.getAdapter().getCount());
        assertTrue(AppTestSupport.shownTexts(again).containsAll(shown));
    }

    @Test
    public void avatarArrivingAfterTheDashboardClosedStillReachesTheChart() throws Exception {
        StubBand band = StubBand.install("Activity Band", "A4:C1:38:10:20:40");
        ImageLoader loader = ImageLoader.getInstance();
        // Clearing the memory cache and pausing the loader hold the avatar request back, so it can
        // only finish after the screen is destroyed.
        loader.clearMemoryCache();
        loader.pause();
        ActivityController<ChampionsActivity> controller = champions(band, 0).setup();
        View chart = controller.get().findViewById(R.id.drawChart);
        Field avatar = chart.getClass().getDeclaredField("mCharacterDrawable");
        avatar.setAccessible(true);
        // The drawable the chart holds before the image arrives; the wait below compares by
        // identity, so any replacement counts.
        Object placeholder = avatar.get(chart);
        controller.pause().stop().destroy();
        loader.resume();
        // Passes only if the loaded image is set on the chart after its activity has been paused,
        // stopped and destroyed.
        AppTestSupport.idleUntil(() -> avatar.get(chart) != placeholder);
    }

    /**
     * Returns the view of the first attached ActivitiesFragment and fails the test outright when
     * there is none.
     */
    private static View activitiesTab(ChampionsActivity champions) {
        for (android.support.v4.app.Fragment f : champions.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivitiesFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Activities tab");
    }

    private static ChampionsActivity openChampions(StubBand band) {
        return champions(band, 0).setup().get();
    }

    /**
     * A new mother's boy with this band and three past days at the goal synced, in the dashboard with the parts cached
     * as the kid profile caches them, the earned badges repeated up to the given count.
     */
    private static ActivityController<ChampionsActivity> champions(StubBand band, int badges) {
        SignedInMom mom = SignedInMom.create("Ann");
        JsonObject kid = mom.addKid("Leo", 1, "20170310", "1.25", "32");
        kid = mom.pairBand(kid, band);
        JsonArray days = new JsonArray();
        // Three days, one to three days back, each over the goal with 13000 steps and 300 kcal;
        // dates are written as yyyyMMdd.
        for (int ago = 1; ago <= 3; ago++) {
            JsonObject day = new JsonObject();
            day.addProperty("input_date", LocalDate.now().minusDays(ago).format(DateTimeFormatter.BASIC_ISO_DATE));
            day.addProperty("step", 13000);
            day.addProperty("activity_energy", 300);
            days.add(day);
        }
        JsonObject d = new JsonObject();
        d.addProperty("userId", mom.id);
        d.addProperty("kidId", kid.get("id").getAsString());
        d.add("list_history_data", days);
        SignedInMom.post("mom_kid_data_sync", mom.token, d);
        JsonObject dash = SignedInMom.post("mom_kid_dashboard_get", mom.token, d);
        Gson gson = new Gson();
        ChampionActivities act = gson.fromJson(dash.get("champion_activity"), ChampionActivities.class);
        ChampionReward reward = gson.fromJson(dash.get("champion_reward"), ChampionReward.class);
        // The dashboard's badge list and stage are copied into the activity info, the data the tab
        // uses for its pager and stage slider.
        act.setList_badges(reward.getBadges().getTotalType().getList_badges());
        act.setStatge(Integer.parseInt(dash.get("kid_stage").getAsString()));
        // Pads the list by repeating its first badge; with an empty list and a positive count,
        // get(0) throws.
        while (act.getList_badges().size() < badges) {
            act.getList_badges().add(act.getList_badges().get(0));
        }
        PreferenceManager.setActivitiesInfo(gson.toJson(act));
        PreferenceManager.setNutritionInfo(dash.get("champion_nutrition").toString());
        PreferenceManager.setRewardInfo(gson.toJson(reward));
        PreferenceManager.setKidSlectedInfo(kid.toString());
        // Offline from here: the tab needs only the band, and no other tab's request hides the loading dialog.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the app sees no connection from here on.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent i = new Intent().putExtra("bandAddress", band.getAddress());
        // Returned unstarted, so each test decides when to set up, pause, destroy or recreate the
        // activity.
        return Robolectric.buildActivity(ChampionsActivity.class, i);
    }

    /** The texts the chart draws once its rings have settled. */
    private static List<String> drawnTexts(View chart) {
        final List<String> texts = new ArrayList<String>();
        // At least 1 by 1, because createBitmap rejects a zero width or height on a chart not yet
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Each of the 100 draws advances the animation by one frame. The list is cleared every
        // time, so only the last frame's texts come back. Only this drawText overload is recorded;
        // texts drawn through other overloads are missed.
        for (int frame = 0; frame < 100; frame++) {
            texts.clear();
            chart.draw(new Canvas(bitmap) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    texts.add(text);
                }
            });
        }
        return texts;
    }

    private static float angle(View chart, String ring) throws Exception {
        // getDeclaredField looks only at the chart's own class, so the field must be declared
        // there; getFloat needs a float field.
        Field field = chart.getClass().getDeclaredField(ring);
        field.setAccessible(true);
        return field.getFloat(chart);
    }

    @Test
    public void aTapOnARingSwipesNothingAndTheKcalAndStepsRingsSwipeToTheirOwnWeek() throws Exception {
        StubBand band = StubBand.install("Activity Band", "A4:C1:38:10:20:41");
        for (int slot = 36; slot < 40; slot++) {
            band.setSlot(0, slot, 1000, 40f);
        }
        ChampionsActivity champions = openChampions(band);
        View chart = champions.findViewById(R.id.drawChart);
        // Waits until the first ring has begun to grow, so the ring rectangles are computed and
        // the tap lands while it grows.
        AppTestSupport.idleUntil(() -> angle(chart, "mAngleRotate1") > 0);
        RectF ring1 = (RectF) field(chart, "mRectCircle1");
        RectF ring2 = (RectF) field(chart, "mRectCircle2");
        RectF ring3 = (RectF) field(chart, "mRectCircle3");
        // A tap on the energy ring while it grows, then a swipe left on the kcal ring and on the steps ring.
        drag(chart, ring1, 0);
        // A move of half the ring's width to the left is a swipe; the zero offset above is a tap.
        drag(chart, ring2, ring2.width() / 2);
        drag(chart, ring3, ring3.width() / 2);
        // Only the swiped rings move, each to its own This Week value.
        ChampionActivities act = PreferenceManager.getActivitiesInfo();
        // The tapped ring's view index stays 0. The swiped rings show This Week: kcal against 7000
        // and steps against 70000.
        assertEquals(0, field(chart, "mCurrentViewCircle_1"));
        assertEquals(act.getEnergy().getThis_week() * 360 / 7000f, angle(chart, "mAngleRotate2"), 0.01f);
        assertEquals(act.getStep().getThis_week() * 360 / 70000f, angle(chart, "mAngleRotate3"), 0.01f);
        // The tapped ring grows on to its target.
        drawnTexts(chart);
        assertEquals(angle(chart, "mAngleRotate1"), angle(chart, "valueChangeAngle1"), 0.01f);
    }

    private static void drag(View chart, RectF ring, float left) {
        // Down and up 90 ms apart at the ring's centre, with the up point moved left by the
        // offset; zero makes it a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ring.centerX(), ring.centerY(), 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, ring.centerX() - left, ring.centerY(), 0));
    }

    private static Object field(View chart, String name) throws Exception {
        // Returns the value boxed, so an int field compared above arrives as an Integer.
        Field field = chart.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(chart);
    }
}
