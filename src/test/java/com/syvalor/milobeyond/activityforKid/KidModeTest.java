/*
 * Drives the kid-side screens under Robolectric against the test server held by AppTestSupport.
 * Each test first builds a signed-in mother with one kid through signedInMomWithKid, optionally
 * syncing goal days, then opens screens from the kids list or builds them directly, waiting for
 * asynchronous replies with AppTestSupport.idleUntil before checking views. The helpers share
 * state through PreferenceManager (selected kid, children list, sign-in type), so the kid must be
 * stored before a screen that reads it is built. Loading and offline paths are reached by holding
 * the server's monitor, by clearing the shadow ConnectivityManager's network, or by handing a
 * crafted reply straight to a screen's downloader listener through reflection.
 */
package com.syvalor.milobeyond.activityforKid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.AllKidActivity;
import com.syvalor.milobeyond.activityforMom.SignedInMom;
import com.syvalor.milobeyond.customizeobject.KidCustomizeObject;
import com.syvalor.milobeyond.layouts.MyDialogMileStoneGet;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Kid mode (jobs 16-19): pick a kid, session home, session detail, avatar and welcome page, sport day. */
@RunWith(RobolectricTestRunner.class)
public class KidModeTest {

    @Test
    public void kidPickShowsMilestoneThenSessionHome() throws Exception {
        // Gender "2" makes the kid "Zoe"; the goal days are today and seven days ago, one in each
        // of the last two weeks.
        JsonObject kid = signedInMomWithKid("2", twoGoalDays());
        SeesionKidHomeActivity home = openSessionHome(kid);

        // Two synced goal days give the star count shown on the home header.
        assertEquals("x 2 stars", text(home, R.id.number_start));
        assertEquals("1", text(home, R.id.tv_state_number));
        ViewPager sessions = (ViewPager) home.findViewById(R.id.pager);
        // The session pager holds four tiles per page (txtss1 to txtss4), so two pages cover eight
        // sessions.
        assertEquals(2, sessions.getAdapter().getCount());
        View page = sessions.getChildAt(0);
        assertEquals("Session 1", text(page, R.id.txtss1));
        // Session 1 (last week) and 2 (this week) are open; 3 and 4 (weeks to come) are locked.
        assertEquals(View.GONE, page.findViewById(R.id.imgLock1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.imgLock2).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgLock3).getVisibility());
        // A locked tile gets no click listener, so tapping it cannot open a detail screen.
        assertFalse(page.findViewById(R.id.img3).hasOnClickListeners());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pager_badge).getVisibility());
        // One goal day this week does not win the sport day.
        assertEquals(View.GONE, home.findViewById(R.id.layout_win).getVisibility());

        ViewPager milestones = (ViewPager) home.findViewById(R.id.pager_milestone);
        // Five milestones are listed; only the first is already obtained, so only its lock is
        // hidden.
        assertEquals(5, milestones.getAdapter().getCount());
        View first = milestones.getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.imgLock).getVisibility());
        // Tapping an obtained milestone opens its popup, checked as the latest dialog.
        first.findViewById(R.id.img).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogMileStoneGet);
        assertEquals(View.VISIBLE, milestones.getChildAt(1).findViewById(R.id.imgLock).getVisibility());
    }

    @Test
    public void openSessionTileShowsItsDetail() throws Exception {
        // Gender "1" makes the kid "Leo", with the same two goal days.
        JsonObject kid = signedInMomWithKid("1", twoGoalDays());
        SeesionKidHomeActivity home = openSessionHome(kid);
        View tile = ((ViewPager) home.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.img1);
        tile.performClick();
        // The tap starts the detail screen, which AppTestSupport.next picks up from home's started
        // activities.
        SeesionKidDetailActivity detail = AppTestSupport.next(home, SeesionKidDetailActivity.class);
        // The detail text is filled only after the server answers, so the test waits for the "Wow"
        // wording.
        AppTestSupport.idleUntil(() -> text(detail, R.id.number_start).startsWith("Wow"));

        // Session 1 is last week: one goal day, which earns one badge of each step and energy rule.
        assertEquals("Wow, you earned 1 stars", text(detail, R.id.number_start));
        // One child view per star in the rating row, matching the one star in the header text.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.layout_rating)).getChildCount());
        assertEquals("3 VALUE BADGES", text(detail, R.id.txt_number_badge));
        // The badge list adapter holds as many rows as the header count states.
        assertEquals(3, ((ListView) detail.findViewById(R.id.list_badge)).getAdapter().getCount());
        assertTrue(text(detail, R.id.tv_des).startsWith("Warm up"));
    }

    @Test
    public void avatarIsChosenSavedWelcomedAndPlayed() throws Exception {
        // No goal days are given, so no sync is posted and the kid starts with no synced days.
        JsonObject kid = signedInMomWithKid("2");
        AllKidActivity all = kidsList();
        GridView menuKids = (GridView) all.findViewById(R.id.gr_menu_list_kid);
        // Tapping item_child_sub on the menu grid leads to the avatar editor, whereas item_child
        // in the kids list leads through the milestone popup.
        menuKids.getAdapter().getView(0, null, menuKids).findViewById(R.id.item_child_sub).performClick();
        AvatarKidActivity avatar = AppTestSupport.next(all, AvatarKidActivity.class);
        ListView faces = (ListView) avatar.findViewById(R.id.list_choose_face);
        // The saved choice (1, 1, 1) arrives after the avatar list and selects the first face.
        AppTestSupport.idleUntil(() -> ((KidCustomizeObject) faces.getAdapter().getItem(0)).isSelected());

        avatar.findViewById(R.id.img_face).performClick();
        assertEquals(View.VISIBLE, faces.getVisibility());
        // Position 2 picks the third face of the list opened by the face button.
        faces.performItemClick(faces.getAdapter().getView(2, null, faces), 2, 0);
        avatar.findViewById(R.id.img_hair).performClick();
        ListView hairs = (ListView) avatar.findViewById(R.id.list_choose_hair);
        // Position 1 picks the second hair option.
        hairs.performItemClick(hairs.getAdapter().getView(1, null, hairs), 1, 0);
        // The glasses button toggles glasses on; the preview request follows from these three
        // choices.
        avatar.findViewById(R.id.img_glass).performClick();
        // The preview is the server's full body for face 3, hair 2 and glasses on.
        AppTestSupport.idleUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().toString()
                .contains("avatar2322body"));

        // Done saves the avatar and opens the welcome screen once the save is answered, hence
        // waitNext instead of next.
        avatar.findViewById(R.id.btn_done).performClick();
        WelcomeKidHomeActivity welcome = waitNext(avatar, WelcomeKidHomeActivity.class);
        assertEquals(welcome.getString(R.string.great_you_look_like_a_champ_already), text(welcome, R.id.txt_welcome));
        assertEquals(s(kid, "name"), text(welcome, R.id.txt_name));
        // The saved head picture reaches the selected kid asynchronously, so the test waits for it
        // before checking the children list.
        AppTestSupport.idleUntil(() -> PreferenceManager.getKidSelectedInfo().getCustomAvatarHead()
                .contains("avatar2322head"));
        // The stored children list is updated too, not just the selected kid.
        assertTrue(PreferenceManager.getListChild().get(0).getCustomAvatarBody().contains("avatar2322body"));

        // Play leads to the session home for the same kid, again after a reply.
        welcome.findViewById(R.id.btn_play).performClick();
        SeesionKidHomeActivity home = waitNext(welcome, SeesionKidHomeActivity.class);
        AppTestSupport.idleUntil(() -> text(home, R.id.number_start).startsWith("x "));
        // No synced day yet: every session is locked.
        View page = ((ViewPager) home.findViewById(R.id.pager)).getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgLock1).getVisibility());
        assertFalse(page.findViewById(R.id.img1).hasOnClickListeners());
    }

    @Test
    public void sportDayShowsTheWeekAndTogglesTheTutorial() throws Exception {
        // Every day of this week so far reaches the goal; three such days win and show the banner.
        LocalDate today = LocalDate.now();
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so the array holds the
        // days from Monday up to today; on a Wednesday it holds today and the two days before.
        LocalDate[] week = new LocalDate[today.getDayOfWeek().getValue()];
        for (int i = 0; i < week.length; i++) {
            week[i] = today.minusDays(i);
        }
        SeesionKidHomeActivity home = openSessionHome(signedInMomWithKid("1", week));
        // The banner is expected only when three or more days exist this week, so on a Monday or
        // Tuesday the test expects it hidden.
        assertEquals(week.length >= 3 ? View.VISIBLE : View.GONE, home.findViewById(R.id.layout_win).getVisibility());
        home.findViewById(R.id.btn_find_out_more).performClick();
        SportDayActivity sport = AppTestSupport.next(home, SportDayActivity.class);
        GridView grid = (GridView) sport.findViewById(R.id.gv);
        // The sport-day grid gets its adapter only after its reply, so the test waits for it.
        AppTestSupport.idleUntil(() -> grid.getAdapter() != null);
        // Seven cells, one for each day of the week, with the last labelled "Day 7".
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("Day 7", text(grid.getAdapter().getView(6, null, grid), R.id.txt));

        View tutorial = sport.findViewById(R.id.img_torurial);
        // Recording the starting visibility lets the test pass whichever state the tutorial opens
        // in; two taps of next must bring it back.
        int before = tutorial.getVisibility();
        sport.findViewById(R.id.btn_next).performClick();
        assertEquals(before == View.VISIBLE ? View.GONE : View.VISIBLE, tutorial.getVisibility());
        sport.findViewById(R.id.btn_next).performClick();
        assertEquals(before, tutorial.getVisibility());
    }

    @Test
    public void avatarDefaultsAndSessionPlaceholders() throws Exception {
        JsonObject kid = signedInMomWithKid("2");
        // The kid is stored as selected directly, so the screens below are built without going
        // through the kids list.
        PreferenceManager.setKidSlectedInfo(kid.toString());
        // Offline, the girl's screen keeps its defaults: the hair picture is option 1's, the one submitted.
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read by the app as being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built directly, so it reads the selected girl from preferences and shows her defaults.
        AvatarKidActivity avatar = Robolectric.buildActivity(AvatarKidActivity.class).setup().get();
        ImageView hair = (ImageView) avatar.findViewById(R.id.img_hair);
        assertEquals(R.drawable.girl_mid_hair03, shadowOf(hair.getDrawable()).getCreatedFromResId());
        ListView hairs = (ListView) avatar.findViewById(R.id.list_choose_hair);
        KidCustomizeObject first = (KidCustomizeObject) hairs.getAdapter().getItem(0);
        assertEquals("1", first.getIdObject());
        // The first hair option carries id "1" and the same local drawable as the preview, which
        // is what gets submitted.
        assertEquals(R.drawable.girl_mid_hair03, shadowOf(first.getLocalDrawable()).getCreatedFromResId());

        // Still offline, so only this reply arrives: a kid with no sessions gets eight locked placeholders, no badges
        // hide the badge pager, and a won sport day shows the banner.
        SeesionKidHomeActivity home = Robolectric.buildActivity(SeesionKidHomeActivity.class).setup().get();
        // The reply mimics the server's kidData: zero activity, an empty session list, stage "1"
        // and a won sport day (sport_day 1).
        JsonObject kidData = new JsonObject();
        JsonObject activity = new JsonObject();
        activity.addProperty("total_activity_percentage", 0);
        kidData.add("activity", activity);
        kidData.add("list_session", new JsonArray());
        kidData.addProperty("kidStage", "1");
        kidData.addProperty("sport_day", 1);
        // 20 becomes the RequestData type that the screen's listener receives together with this
        // body.
        reply(home, 20, kidData);
        ViewPager sessions = (ViewPager) home.findViewById(R.id.pager);
        // With no sessions, eight placeholders still fill two pages of four.
        assertEquals(2, sessions.getAdapter().getCount());
        // Page index 1 holds sessions 5 to 8, so its fourth slot is "Session 8".
        View page = sessions.getChildAt(1);
        assertEquals("Session 8", text(page, R.id.txtss4));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgLock4).getVisibility());
        assertFalse(page.findViewById(R.id.img4).hasOnClickListeners());
        // An empty badge list hides the badge pager entirely.
        assertEquals(View.GONE, home.findViewById(R.id.pager_badge).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_win).getVisibility());
    }

    @Test
    public void leavingWhileLoadingLoadsOnReturn() throws Exception {
        JsonObject kid = signedInMomWithKid("1", twoGoalDays());
        PreferenceManager.setKidSlectedInfo(kid.toString());
        // Controllers are kept, not just activities, so each screen can be driven through its
        // lifecycle afterwards.
        ActivityController<SeesionKidHomeActivity> home = Robolectric.buildActivity(SeesionKidHomeActivity.class);
        ActivityController<SportDayActivity> sport = Robolectric.buildActivity(SportDayActivity.class);
        // The server answers no request while this lock is held, so both screens are left while loading.
        synchronized (AppTestSupport.server()) {
            // Requests sent during setup cannot be answered while the monitor is held, so the
            // screen is stopped with them still pending.
            home.setup().pause().stop();
            sport.setup().pause().stop();
        }
        // After the monitor is released, returning to each screen must still end with its data
        // loaded.
        home.restart().resume();
        sport.restart().resume();
        AppTestSupport.idleUntil(() -> text(home.get(), R.id.number_start).startsWith("x "));
        // The milestones arrive too, not only the session header.
        assertEquals(5, ((ViewPager) home.get().findViewById(R.id.pager_milestone)).getAdapter().getCount());
        GridView grid = (GridView) sport.get().findViewById(R.id.gv);
        AppTestSupport.idleUntil(() -> grid.getAdapter() != null);
        // The loading dialog is dismissed once loading finishes after the return.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void connectionLostBeforeTheSessionRequestShowsTheMilestonesAndLoadsTheSessionsOnReturn() throws Exception {
        PreferenceManager.setKidSlectedInfo(signedInMomWithKid("1", twoGoalDays()).toString());
        // The current network is kept so it can be restored after the drop.
        ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        ActivityController<SeesionKidHomeActivity> home = Robolectric.buildActivity(SeesionKidHomeActivity.class);
        // The milestone request is sent; the connection drops before its reply chains the session request.
        synchronized (AppTestSupport.server()) {
            home.setup();
            // The connection is cut while the milestone reply is still held back, so when it
            // arrives the session request cannot go out.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // Loading must end even though the chained session request was never made.
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, ((ViewPager) home.get().findViewById(R.id.pager_milestone)).getAdapter().getCount());

        // Restoring the network alone loads nothing; the stop and resume below trigger the session
        // request again.
        shadowOf(cm).setActiveNetworkInfo(network);
        home.pause().stop().restart().resume();
        AppTestSupport.idleUntil(() -> AppTestSupport.shownTexts(home.get().findViewById(R.id.pager)).contains("Session 1"));
        // The sessions now show the same star count as a normal load.
        assertEquals("x 2 stars", text(home.get(), R.id.number_start));
    }

    @Test
    public void anErrorPageEndsTheLoading() throws Exception {
        PreferenceManager.setKidSlectedInfo(signedInMomWithKid("1").toString());
        // The next request is answered with an HTML page instead of JSON, which the screen must
        // survive.
        AppTestSupport.server().replyNextWith("<html>error</html>");
        SeesionKidHomeActivity home = Robolectric.buildActivity(SeesionKidHomeActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // No adapter is set on the session pager, since nothing could be parsed.
        assertNull(((ViewPager) home.findViewById(R.id.pager)).getAdapter());

        AppTestSupport.server().replyNextWith("<html>error</html>");
        // The detail screen, opened for session "1", gets the same bad reply.
        Robolectric.buildActivity(SeesionKidDetailActivity.class,
                new Intent().putExtra(SeesionKidDetailActivity.SEESION_KEY, "1")).setup();
        // Its loading dialog must also be dismissed; reaching this line without an exception is
        // the check.
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------ helpers

    /** A mother stored as sign-in stores her, with a kid added through the server and these goal days synced. */
    private static JsonObject signedInMomWithKid(String gender, LocalDate... goalDays) {
        // Creating the mother stores her as sign-in would, giving the token used for the sync post
        // below.
        SignedInMom mom = SignedInMom.create("Mia Test");
        // Only "1" gives the boy name; any other gender string gives "Zoe".
        String name = gender.equals("1") ? "Leo" : "Zoe";
        // Integer.parseInt throws NumberFormatException for a gender that is not a number; the
        // returned JSON is the server's record of the kid, including its id.
        JsonObject kid = mom.addKid(name, Integer.parseInt(gender), "20180506", "1.2", "25");
        // With no goal days the sync post is skipped entirely.
        if (goalDays.length > 0) {
            JsonArray days = new JsonArray();
            for (LocalDate d : goalDays) {
                days.add(day(d));
            }
            JsonObject sync = new JsonObject();
            // The sync is tied to the kid by the id the server returned when the kid was added.
            sync.addProperty("kidId", s(kid, "id"));
            sync.add("list_history_data", days);
            SignedInMom.post("mom_kid_data_sync", mom.token, sync);
        }
        // The sign-in type is set to "kid" on a static field, so it stays for whatever runs
        // afterwards.
        PreferenceManager.typeSignIn = "kid";
        return kid;
    }

    /** Today and the same day last week. */
    private static LocalDate[] twoGoalDays() {
        // Seven days back always falls in the previous week, so each of the two latest weeks gets
        // exactly one goal day.
        return new LocalDate[] {LocalDate.now(), LocalDate.now().minusDays(7)};
    }

    private static JsonObject day(LocalDate d) {
        JsonObject o = new JsonObject();
        // The date is written as eight digits, year then month then day.
        o.addProperty("input_date", d.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // Every synced day carries the same step and energy figures, so each one counts as a goal
        // day in the same way.
        o.addProperty("step", "15000");
        o.addProperty("activity_energy", "250");
        return o;
    }

    /** The kids list as sign-in opens it, loaded. */
    private static AllKidActivity kidsList() {
        // The "type_show" extra set to "kid" opens the list in the mode used when a kid signs in.
        AllKidActivity all = Robolectric.buildActivity(AllKidActivity.class,
                new Intent().putExtra("type_show", "kid")).setup().get();
        GridView grid = ((PullToRefreshGridView) all.findViewById(R.id.list_kid)).getRefreshableView();
        // Waits until the server's kids have filled the grid, so row 0 exists for callers.
        AppTestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return all;
    }

    /** Taps the kid in the kids list and continues from the new milestone's popup. */
    private static SeesionKidHomeActivity openSessionHome(JsonObject kid) {
        AllKidActivity all = kidsList();
        GridView grid = ((PullToRefreshGridView) all.findViewById(R.id.list_kid)).getRefreshableView();
        // Row 0's view is built from the adapter directly, not taken from the laid-out grid.
        View item = grid.getAdapter().getView(0, null, grid);
        // Confirms the row belongs to the kid just created before tapping it.
        assertEquals(s(kid, "name"), text(item, R.id.txt_name));
        item.findViewById(R.id.item_child).performClick();
        // Picking a kid first shows the milestone popup; its OK button leads on to the session
        // home.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialogMileStoneGet);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        SeesionKidHomeActivity home = waitNext(all, SeesionKidHomeActivity.class);
        // The header gets its "x N stars" text only after the session reply, so callers get a
        // loaded screen.
        AppTestSupport.idleUntil(() -> text(home, R.id.number_start).startsWith("x "));
        return home;
    }

    /**
     * For starts that happen after an asynchronous reply: polls until an activity start has been
     * recorded, then hands over to AppTestSupport.next.
     */
    private static <T extends Activity> T waitNext(Activity from, Class<T> type) {
        AppTestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppTestSupport.next(from, type);
    }

    /** Hands the screen's downloader a server reply carrying kidData. */
    private static void reply(Activity screen, int type, JsonObject kidData) throws Exception {
        // mDataDownloader is a private field of the screen, read by reflection to reach its
        // downloader.
        Field f = screen.getClass().getDeclaredField("mDataDownloader");
        f.setAccessible(true);
        // mListener is the downloader's private completion listener, which the screen registered.
        Field l = DataDownloader.class.getDeclaredField("mListener");
        l.setAccessible(true);
        // The body follows the server's shape, {"status":1,"data":{"kidData":...}}, wrapping the
        // given kidData.
        JsonObject data = new JsonObject();
        data.add("kidData", kidData);
        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        body.add("data", data);
        ((DataDownloader.OnDownloadCompletedListener) l.get(f.get(screen)))
                .onCompleted(new RequestData("", "", type), body.toString());
        // Runs the UI work the listener posted, so the views are updated before the caller checks
        // them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Gson's get returns null for a missing key, so a missing key fails here with
     * NullPointerException.
     */
    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view covers the whole window, not only the content layout.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        TextView t = (TextView) v.findViewById(id);
        // A wrong id fails here with a clear assertion instead of a NullPointerException on the
        // cast result.
        assertNotNull(t);
        return t.getText().toString();
    }

    @Test
    public void aReusedSessionBadgeRowShowsItsOwnBadgeAndColour() throws Exception {
        SeesionKidHomeActivity home = openSessionHome(signedInMomWithKid("1", twoGoalDays()));
        ((ViewPager) home.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.img1).performClick();
        SeesionKidDetailActivity detail = AppTestSupport.next(home, SeesionKidDetailActivity.class);
        AppTestSupport.idleUntil(() -> text(detail, R.id.number_start).startsWith("Wow"));
        ListView list = (ListView) detail.findViewById(R.id.list_badge);
        // The list hands row 1 the view of row 0 to reuse.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        // The description matches row 1's own item, showing the reused view was rebound rather
        // than keeping row 0's text.
        assertEquals(((com.syvalor.milobeyond.model.BadgeData) list.getAdapter().getItem(1)).getDescription(),
                text(row, R.id.tv_des));
        // The badge background must be reset to colour 0, fully transparent, not left with row 0's
        // colour.
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.layout_badge)
                .getBackground()).getColor());
    }

    @Test
    public void sessionHomeComesBackWhenTheFrameworkRecreatesIt() throws Exception {
        PreferenceManager.setKidSlectedInfo(signedInMomWithKid("1", twoGoalDays()).toString());
        org.robolectric.android.controller.ActivityController<SeesionKidHomeActivity> home =
                Robolectric.buildActivity(SeesionKidHomeActivity.class).setup();
        // Waits until the milestone pager has pages, so the screen is loaded before it is
        // recreated.
        AppTestSupport.idleUntil(() -> ((ViewPager) home.get().findViewById(R.id.pager_milestone)).getChildCount() > 0);
        // recreate destroys this instance and builds a new one, as the framework does on a
        // configuration change.
        home.recreate();
        // The controller now returns the new instance, whose views are checked below.
        SeesionKidHomeActivity again = home.get();
        AppTestSupport.idleUntil(() -> AppTestSupport.shownTexts(again.findViewById(R.id.pager)).contains("Session 1"));
        ViewPager milestones = (ViewPager) again.findViewById(R.id.pager_milestone);
        // At least one milestone must show as obtained after recreation; the loop marks true when
        // any lock is hidden.
        boolean obtained = false;
        for (int i = 0; i < milestones.getChildCount(); i++) {
            obtained |= milestones.getChildAt(i).findViewById(R.id.imgLock).getVisibility() == View.GONE;
        }
        assertTrue(obtained);
    }
}
