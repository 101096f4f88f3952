/*
 * Drives the nutrition, meal planner and rewards tabs of ChampionsActivity against a server
 * reached by real HTTP posts. openChampions signs up a fresh mother, adds a kid, can submit
 * today's meals, fetches the dashboard and stores its parts in PreferenceManager, then builds and
 * shows the activity. It also fills the userId, kidId and controller fields that ids, the local
 * meal cache keys and the lifecycle steps read later, so every test must call it first. The tests
 * switch tabs through the indicator, wait on texts and grid counts with AppTestSupport.idleUntil,
 * and check charts by drawing them into bitmaps.
 */
package com.syvalor.milobeyond.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.MenuDictionaryActivity;
import com.syvalor.milobeyond.activityforMom.ChampionsActivity;
import com.syvalor.milobeyond.activityforMom.SuggestNutritionActivity;
import com.syvalor.milobeyond.utils.PreferenceManager;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The Champions tabs of jobs 13-15 (nutrition, meal planner, rewards), opened as after a band sync: a new mother and
 * kid on the server replacement, the signed-in user, selected kid and dashboard parts stored as the app stores them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChampionsTabsTest {

    /**
     * Set by openChampions and read by ids() and the local cache keys; null until it has run.
     */
    private String userId;
    private String kidId;
    /**
     * Kept so tests can pause, resume, stop and destroy the same activity openChampions returned.
     */
    private ActivityController<ChampionsActivity> controller;

    @Test
    public void nutritionTabShowsTodaysFoodsTheMacroChartAndTheVitaminPage() throws Exception {
        AppTestSupport.startServer();
        // breakfast 2 x oatmeal (150 kcal), snack 1 x banana (105 kcal)
        ChampionsActivity activity = openChampions(meal("1", "101", "2"), meal("3", "105", "1"));
        tab(activity, 1);
        // 2 × 150 + 105 = 405 kcal; seeing it means the day's foods have reached the tab.
        AppTestSupport.idleUntil(() -> text(activity, R.id.txt_kcal).equals("405"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_food).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_blur).getVisibility());
        assertTrue(AppTestSupport.shownTexts(activity.findViewById(R.id.list_food_selected)).containsAll(
                java.util.Arrays.asList("Oatmeal", "300", "Banana", "105")));

        View chart = activity.findViewById(R.id.food_chart);
        // A hundred frames let the arcs finish growing before any pixel is sampled.
        Bitmap bitmap = frames(chart, 100);
        // Server shares: fat 13.5, protein 10.6, carbohydrate 75.9 -> 13 + 10 + 75 = 98, arcs clockwise from 135 deg.
        float h = chart.getHeight();
        // Each arc spans 360 × share / 98 degrees and is sampled at its middle. Fat is at 135 +
        // 180 × 13 / 98 ≈ 158.9. Protein follows the 47.8-degree fat arc at ≈ 201.1. Carbohydrate
        // follows 23 shares, 84.5 degrees, at ≈ 357.2.
        float[] mids = {135 + 180f * 13 / 98, 135 + 360f * 13 / 98 + 180f * 10 / 98, 135 + 360f * 23 / 98 + 180f * 75 / 98};
        // In the same order as mids, so nearest must return each arc's own index.
        int[] colours = {0xFFFDC663, 0xFFEF7740, 0xFF11AB11};
        for (int i = 0; i < 3; i++) {
            double a = Math.toRadians(mids[i]);
            // Samples a point 0.195 h out from (width / 2, 0.416 h), the point the tap below aims
            // at.
            int px = bitmap.getPixel((int) (chart.getWidth() / 2f + 0.195f * h * Math.cos(a)),
                    (int) (0.416f * h + 0.195f * h * Math.sin(a)));
            assertEquals("arc " + i, i, nearest(px, colours));
        }

        // A tap at that point is expected to open the vitamin analysis screen.
        tap(chart, chart.getWidth() / 2f, 0.416f * h);
        SuggestNutritionActivity vitamins = AppTestSupport.next(activity, SuggestNutritionActivity.class);
        String analysis = ((TextView) vitamins.findViewById(R.id.txt_content)).getText().toString();
        assertTrue(analysis, analysis.contains("Calcium: 46 mg of 1000 mg (4%)"));
    }

    @Test
    public void mealPlannerPicksServingsRemovesAFoodAndSubmitsOnBack() throws Exception {
        AppTestSupport.startServer();
        ChampionsActivity activity = openChampions();
        tab(activity, 1);
        // An empty day: 0 % shares, the chart stays under the blur and the add button leads on.
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.layout_add_food).getVisibility() == View.VISIBLE);
        // An empty day keeps the blur over the chart.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_blur).getVisibility());
        activity.findViewById(R.id.btn_add_food).performClick();
        // Each meal grid shows a single entry before any food is chosen; dinner is waited on, the
        // other three checked after.
        AppTestSupport.idleUntil(() -> gridCount(activity, R.id.viewflow_dinner) == 1);
        for (int id : new int[] {R.id.viewflow_breakfast, R.id.viewflow_lunch, R.id.viewflow_snack}) {
            assertEquals(1, gridCount(activity, id));
        }

        GridView breakfast = (GridView) activity.findViewById(R.id.viewflow_breakfast);
        // Builds the first cell through the adapter and clicks its image, which opens the
        // breakfast food list.
        breakfast.getAdapter().getView(0, null, breakfast).findViewById(R.id.img_gridview_layout).performClick();
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.list_data) != null);
        assertEquals("BREAKFAST", text(activity, R.id.tv_show_foods));
        GridView foods = (GridView) activity.findViewById(R.id.list_data);
        // The first food opens the servings wheel. Choosing item 1 ends as 300 in the breakfast
        // grid, which is two 150-kcal oatmeal servings.
        foods.performItemClick(null, 0, foods.getAdapter().getItemId(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_select_food_activites_wheel).getVisibility());
        assertEquals("OATMEAL", text(activity, R.id.tvSpinnerInstruction));
        ((WheelView) activity.findViewById(R.id.wheelView_select_food_activites_showlist)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The second food is clicked twice, after which the wheel is hidden. The grid count of 2
        // and the single submitted item show that only the oatmeal is kept.
        foods.performItemClick(null, 1, foods.getAdapter().getItemId(1));
        foods.performItemClick(null, 1, foods.getAdapter().getItemId(1));
        assertEquals(View.GONE, activity.findViewById(R.id.ln_select_food_activites_wheel).getVisibility());
        activity.findViewById(R.id.btn_save).performClick();
        AppTestSupport.idleUntil(() -> gridCount(activity, R.id.viewflow_breakfast) == 2);
        assertTrue(AppTestSupport.shownTexts(activity.findViewById(R.id.viewflow_breakfast)).contains("300"));

        // Leaving with unsaved choices asks whether to save; that dialog is the latest one shown.
        activity.findViewById(R.id.btn_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.shownTexts(dialog.getWindow().getDecorView())
                .contains("Do you want save selected foods ?"));
        dialog.findViewById(R.id.bt_confirm_yes).performClick();
        // Confirming submits the choice and returns to the tab, whose total becomes 300.
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.txt_kcal) != null
                && text(activity, R.id.txt_kcal).equals("300"));
        JsonObject sent = AppTestSupport.server().lastData("mom_kid_food_submit");
        // Only one item was sent in the first meal, so the food clicked twice was not kept.
        assertEquals(1, sent.getAsJsonArray("listFoods").get(0).getAsJsonObject().getAsJsonArray("items").size());
    }

    @Test
    public void mealPlannerKeepsTodaysLocalChoicesPerMealAndSendsTheirTotals() throws Exception {
        AppTestSupport.startServer();
        // On the server: breakfast 2 x oatmeal and 1 x whole milk, dinner 1 x beef stew.
        ChampionsActivity activity = openChampions(meal("1", "101", "2", "102", "1"), meal("4", "116", "1"));
        // Local cache keys join kidId, the date as dd/MM/yyyy and the meal type id with
        // underscores; the server takes yyyyMMdd instead.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // A local dinner choice of today (1 x fish fillet) outranks the server's; yesterday's lunch is not today's.
        PreferenceManager.addOrUpdateCache(kidId + "_" + today + "_4",
                "{\"list_food\":[{\"id\":\"110\",\"quantity\":\"1\"}]}", true);
        // Yesterday is taken as exactly 86400000 ms before now.
        String yesterday = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        PreferenceManager.addOrUpdateCache(kidId + "_" + yesterday + "_2",
                "{\"list_food\":[{\"id\":\"108\",\"quantity\":\"3\"}]}", true);
        tab(activity, 1);
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.btn_select_food).isShown());
        activity.findViewById(R.id.btn_select_food).performClick();
        // Breakfast shows its two server foods plus one more entry, and dinner the fish plus one.
        // Lunch and snack show one entry each, so yesterday's lunch choice is ignored.
        AppTestSupport.idleUntil(() -> gridCount(activity, R.id.viewflow_breakfast) == 3);
        assertEquals(1, gridCount(activity, R.id.viewflow_lunch));
        assertEquals(1, gridCount(activity, R.id.viewflow_snack));
        assertEquals(2, gridCount(activity, R.id.viewflow_dinner));
        assertTrue(AppTestSupport.shownTexts(activity.findViewById(R.id.viewflow_dinner)).contains("Fish fillet"));

        activity.findViewById(R.id.btn_save).performClick();
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.txt_kcal) != null
                && text(activity, R.id.txt_kcal).equals("560"));
        JsonObject sent = AppTestSupport.server().lastData("mom_kid_food_submit");
        // 2 x oatmeal + 1 x milk + 1 x fish: 560 kcal, fat 16 g, protein 40 g, carbohydrate 66 g, fibre 8 g,
        // calcium 340 mg
        assertEquals(560, sent.get("totalKcal").getAsInt());
        assertEquals(16, sent.get("totalFat").getAsInt());
        assertEquals(40, sent.get("totalProtein").getAsInt());
        assertEquals(66, sent.get("totalCarbon").getAsInt());
        assertEquals(8, sent.get("total_fiber").getAsInt());
        assertEquals(340, sent.get("total_canxi").getAsInt());
    }

    @Test
    public void rewardsTabShowsBadgesPrizesSignInsAndTheTermsPage() throws Exception {
        AppTestSupport.startServer();
        ChampionsActivity activity = openChampions();
        tab(activity, 2);
        // The sign-in inside openChampions is the only one this week, hence 1.
        AppTestSupport.idleUntil(() -> text(activity, R.id.number_login).length() > 0);
        assertEquals("You've logged in 1 times this week", text(activity, R.id.number_login));
        assertTrue(AppTestSupport.shownTexts(activity.findViewById(R.id.list_prize)).containsAll(
                java.util.Arrays.asList("Water bottle", "Sports cap", "Football")));

        // four badges, three a page: next, next wraps to the first page, previous wraps to the last
        View page = page(activity, RewardFragment.class);
        ViewPager badges = (ViewPager) page.findViewById(R.id.pager);
        page.findViewById(R.id.btn_next).performClick();
        assertEquals(1, badges.getCurrentItem());
        page.findViewById(R.id.btn_next).performClick();
        assertEquals(0, badges.getCurrentItem());
        page.findViewById(R.id.btn_previous).performClick();
        assertEquals(1, badges.getCurrentItem());

        // The apply button is expected to open the terms screen; the wait is on its title.
        page.findViewById(R.id.btn_apply).performClick();
        MenuDictionaryActivity terms = AppTestSupport.next(activity, MenuDictionaryActivity.class);
        AppTestSupport.idleUntil(() -> text(terms, R.id.title_page).equals("REWARDS TERMS & CONDITIONS"));
    }

    @Test
    public void aTapOnAPrizeOpensThePrizesPageAndItsBackButtonTheRewardsTab() throws Exception {
        AppTestSupport.startServer();
        ChampionsActivity activity = openChampions();
        tab(activity, 2);
        AppTestSupport.idleUntil(() -> ((ListView) page(activity, RewardFragment.class)
                .findViewById(R.id.list_prize)).getChildCount() > 0);
        ((ListView) page(activity, RewardFragment.class).findViewById(R.id.list_prize)).getChildAt(1).performClick();

        AppTestSupport.idleUntil(() -> ((ListView) page(activity, SeeRewardFragment.class)
                .findViewById(R.id.list_reward)).getChildCount() > 0);
        // Found by fragment type, because the rewards and prizes pages share view ids.
        View prizes = page(activity, SeeRewardFragment.class);
        assertTrue(AppTestSupport.shownTexts(prizes).containsAll(
                java.util.Arrays.asList("PRIZES", "Water bottle", "Sports cap", "Football")));
        prizes.findViewById(R.id.btn_back).performClick();
        // Back returns to the rewards page, which must show its sign-in count again and be on
        // screen.
        AppTestSupport.idleUntil(() -> text(activity, R.id.number_login).length() > 0);
        assertTrue(page(activity, RewardFragment.class).isShown());
    }

    @Test
    public void mealPlannerReloadsADownloadThatAPauseDroppedAndFinishesARecomputeAfterTheScreenIsGone() throws Exception {
        AppTestSupport.startServer();
        ChampionsActivity activity = openChampions();
        tab(activity, 1);
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.layout_add_food).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_add_food).performClick();
        // The screen goes off before the catalogue arrives, and on again.
        controller.pause().resume();
        AppTestSupport.idleUntil(() -> gridCount(activity, R.id.viewflow_dinner) == 1);

        // Resuming starts the recompute; the screen is gone before it runs.
        List<Runnable> background = new ArrayList<Runnable>();
        // Tasks are captured instead of run, so the recompute started on resume can be run by hand
        // after the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        controller.pause().resume();
        controller.pause().stop().destroy();
        // Exactly one background task was started by the second resume.
        assertEquals(1, background.size());
        background.get(0).run();
        // Running the task and its main-thread completion after destroy must not throw; that is
        // the whole check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- helpers

    /** The view of the tab's fragment of that type: the tabs have views of the same ids. */
    private static View page(ChampionsActivity activity, Class<?> type) {
        // Fragments of the type whose view is null are skipped; the first one with a view wins.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int gridCount(ChampionsActivity activity, int id) {
        View v = activity.findViewById(id);
        // Gives -1 when the id is absent, is not a GridView or has no adapter yet, so waits on a
        // count keep polling instead of throwing.
        ListAdapter a = v instanceof GridView ? ((GridView) v).getAdapter() : null;
        return a == null ? -1 : a.getCount();
    }

    /** Taps a tab of the indicator, then lets the pager scroll there. */
    private static void tab(ChampionsActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(index).performClick();
        // One second of main-looper time lets the pager finish scrolling to the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the chart animate frame by frame; returns the last frame. */
    private static Bitmap frames(View chart, int count) {
        // Needs a laid-out chart, because createBitmap rejects a zero width or height. The bitmap
        // is erased before every draw, so the returned bitmap holds only the last frame.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            bitmap.eraseColor(0);
            chart.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    private static int nearest(int px, int[] colours) {
        int best = -1;
        long bestDistance = Long.MAX_VALUE;
        // Squared distance over the blue, green and red bytes, with alpha ignored. The first
        // closest colour wins a tie, and an empty array gives -1.
        for (int i = 0; i < colours.length; i++) {
            long d = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                long diff = ((px >> shift) & 0xff) - ((colours[i] >> shift) & 0xff);
                d += diff * diff;
            }
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    private static void tap(View view, float x, float y) {
        // Down and up at the same point 50 ms apart, stamped with the current uptime.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Signs up a mother and adds her kid on the server, stores the sign-in, the selected kid and the dashboard parts
     * as the sign-in, kid profile and band sync screens do, then opens ChampionsActivity with their extra.
     */
    private ChampionsActivity openChampions(JsonObject... todaysMeals) throws Exception {
        // A random address per run keeps sign_up from meeting an account left by another test.
        String email = "h12-" + UUID.randomUUID() + "@example.com";
        JsonObject d = new JsonObject();
        d.addProperty("name", "Ann");
        d.addProperty("email", email);
        d.addProperty("password", "Secret12");
        d.addProperty("confirm_password", "Secret12");
        d.addProperty("pincode", "1234");
        post("sign_up", email, d);
        // The same data signs the new account in; its token, id and user record are stored as the
        // sign-in screen stores them.
        JsonObject user = post("sign_in", email, d).getAsJsonObject("user_data");
        String token = user.get("access_token").getAsString();
        userId = user.get("id").getAsString();
        PreferenceManager.setContext(RuntimeEnvironment.getApplication());
        PreferenceManager.setUserId(userId);
        PreferenceManager.setUserAccessToken(token);
        PreferenceManager.setUserInfo(user.toString());

        JsonObject kid = new JsonObject();
        kid.addProperty("userId", userId);
        kid.addProperty("name", "Leo");
        kid.addProperty("gender", "1");
        kid.addProperty("dob", "20180305");
        kid.addProperty("height", "1.1");
        kid.addProperty("weight", "20");
        kid.addProperty("clinicId", "1");
        kid.addProperty("classId", "11");
        // The kid is created on the server, and its id comes from the reply.
        JsonObject kidData = post("mom_kid_submit", token, kid).getAsJsonObject("kidData");
        kidId = kidData.get("id").getAsString();
        PreferenceManager.setKidSlectedInfo(kidData.toString());
        if (todaysMeals.length > 0) {
            JsonObject food = ids();
            // The server's date for today is written as yyyyMMdd.
            food.addProperty("input_date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
            JsonArray meals = new JsonArray();
            for (JsonObject m : todaysMeals) {
                meals.add(m);
            }
            food.add("listFoods", meals);
            post("mom_kid_food_submit", token, food);
        }
        JsonObject dash = post("mom_kid_dashboard_get", token, ids());
        JsonObject act = dash.getAsJsonObject("champion_activity");
        // The total badge list and the stage are copied into the activity part under list_badges
        // and statge, the form stored for the Activities tab.
        act.add("list_badges", dash.getAsJsonObject("champion_reward").getAsJsonObject("badges")
                .getAsJsonObject("total").get("list_badges"));
        act.addProperty("statge", Integer.parseInt(dash.get("kid_stage").getAsString()));
        PreferenceManager.setActivitiesInfo(act.toString());
        PreferenceManager.setNutritionInfo(dash.get("champion_nutrition").toString());
        PreferenceManager.setRewardInfo(dash.get("champion_reward").toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChampionsActivity.class);
        intent.putExtra("bandAddress", "C4:7C:8D:6A:12:34");
        // setup runs the activity up to visible. The wait then ensures the window is laid out
        // before charts are drawn.
        controller = Robolectric.buildActivity(ChampionsActivity.class, intent).setup();
        ChampionsActivity activity = controller.get();
        AppTestSupport.idleUntil(() -> activity.getWindow().getDecorView().getWidth() > 0);
        // Empties the queue of started activities, so later checks for a started screen see only
        // what the tests start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the Activities tab's Bluetooth request is no part of these jobs
        }
        return activity;
    }

    private JsonObject ids() {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("kidId", kidId);
        return o;
    }

    /** A meal type id followed by pairs of food id and servings. */
    private static JsonObject meal(String id, String... foodAndServings) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        JsonArray items = new JsonArray();
        // Reads the arguments in pairs; an odd count after the meal id throws on the missing
        // servings.
        for (int i = 0; i < foodAndServings.length; i += 2) {
            JsonObject f = new JsonObject();
            f.addProperty("id", foodAndServings[i]);
            f.addProperty("quantity", foodAndServings[i + 1]);
            items.add(f);
        }
        m.add("items", items);
        return m;
    }

    private static JsonObject post(String action, String token, JsonObject data) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        body.addProperty("access_token", token);
        body.add("data", data);
        // The server address comes from the milobeyond.api system property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("milobeyond.api")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // Any reply whose status is not 1 fails the test with the whole reply as the message;
            // otherwise its data object is returned.
            assertEquals(reply.toString(), 1, reply.get("status").getAsInt());
            return reply.getAsJsonObject("data");
        }
    }

}
