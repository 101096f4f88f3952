/*
 * Robolectric tests of the kids list screen. Each test signs up a new mother on the test server
 * through SignedInMom and registers her kids there. It then opens AllKidActivity with a type_show
 * extra of "mom" or "kid" and checks what the kid grid, the add button and the second kid grid
 * show. openList blocks until the grid holds one child view per expected kid, so kidRow can index
 * rows directly afterwards. PreferenceManager is shared static state: the selected kid and
 * typeSignIn written by one step are what the following assertions read.
 */
package com.syvalor.milobeyond.activityforMom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidsListTest {

    /** The kids list as the app opens it, once its kids have arrived. */
    static AllKidActivity openList(String typeShow, int kids) {
        // setup() runs create, start and resume, so the screen has already requested its kids, but
        // the rows appear later, hence the wait below.
        AllKidActivity list = Robolectric.buildActivity(AllKidActivity.class,
                new Intent().putExtra("type_show", typeShow)).setup().get();
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.list_kid)).getRefreshableView();
        // Waits for an adapter and exactly kids child views, so the count passed in must match how
        // many kids the server holds for this mother.
        AppTestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == kids);
        return list;
    }

    /**
     * Index i counts the grid's current child views, so it only lines up with the i-th kid after
     * openList has waited for the full count.
     */
    static View kidRow(AllKidActivity list, int i) {
        return ((PullToRefreshGridView) list.findViewById(R.id.list_kid)).getRefreshableView().getChildAt(i);
    }

    /**
     * The picture is set after the row is built, so this waits for a BitmapDrawable before
     * sampling; the centre of a 40 by 40 bitmap is pixel (20, 20).
     */
    private static int centreColour(ImageView img) {
        AppTestSupport.idleUntil(() -> img.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void momModeShowsPhotosAndAddButtonKidModeShowsAvatars() throws Exception {
        SignedInMom mom = SignedInMom.create("Mia List");
        // Only the first kid gets a one-colour photo, which the centre pixel of row 0 must
        // reproduce; the second kid has none.
        mom.addKid("Tom", 1, "20180301", "1.10", "20", AddKidTest.PHOTO_COLOUR);
        mom.addKid("Ella", 2, "20170601", "1.20", "22", null);
        // Set before opening the list so the mom sign-in type is already in place when the screen
        // starts.
        PreferenceManager.typeSignIn = "mom";
        AllKidActivity list = openList("mom", 2);
        assertTrue(AppTestSupport.shownTexts(list.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("Tom", "Ella", list.getString(R.string.mom_add_kid))));
        ImageView photo = (ImageView) kidRow(list, 0).findViewById(R.id.img_child_item_children_picture);
        assertEquals(AddKidTest.PHOTO_COLOUR, centreColour(photo));

        // Clicking the second row must store that kid as the selected kid and open its profile
        // screen.
        kidRow(list, 1).findViewById(R.id.item_child).performClick();
        KidProfileActivity profile = AppTestSupport.next(list, KidProfileActivity.class);
        assertEquals("Ella", PreferenceManager.getKidSelectedInfo().getName());

        // Kid mode lists the same two kids, but hides the add button and row 0 does not show the
        // uploaded photo colour.
        AllKidActivity kidMode = openList("kid", 2);
        assertEquals(View.GONE, kidMode.findViewById(R.id.btn_add_kid).getVisibility());
        ImageView avatar = (ImageView) kidRow(kidMode, 0).findViewById(R.id.img_child_item_children_picture);
        assertTrue(centreColour(avatar) != AddKidTest.PHOTO_COLOUR);
    }

    @Test
    public void noKidsLeadsThroughWelcomeToAddKid() throws Exception {
        SignedInMom.create("Mia Welcome");
        // Built directly instead of through openList, which would wait for kid rows that never
        // come; with no kids the screen starts another activity instead.
        AllKidActivity list = Robolectric.buildActivity(AllKidActivity.class,
                new Intent().putExtra("type_show", "kid")).setup().get();
        AppTestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        WelcomeHomeActivity welcome = AppTestSupport.next(list, WelcomeHomeActivity.class);
        assertTrue(AppTestSupport.shownTexts(welcome.getWindow().getDecorView()).contains("Mia Welcome"));
        welcome.findViewById(R.id.btn_add_kid).performClick();
        AddKidActivity add = AppTestSupport.next(welcome, AddKidActivity.class);
        // Going on to add a kid finishes the welcome screen rather than leaving it underneath.
        assertTrue(welcome.isFinishing());
        assertEquals(View.VISIBLE, add.findViewById(R.id.spn_clinic).getVisibility());
    }

    @Test
    public void theAddButtonGoesAtFiveKids() {
        SignedInMom mom = SignedInMom.create("Mia Five");
        // Four kids is one short of the count at which the add button disappears.
        for (int i = 1; i <= 4; i++) {
            mom.addKid("Kid " + i, 1, "20180301", "1.10", "20", null);
        }
        AllKidActivity four = openList("mom", 4);
        assertEquals(View.VISIBLE, four.findViewById(R.id.btn_add_kid).getVisibility());
        // The fifth kid's server id is kept so that exact kid can be deleted below.
        String fifth = mom.addKid("Kid 5", 2, "20180301", "1.10", "20", null).get("id").getAsString();
        AllKidActivity five = openList("mom", 5);
        assertEquals(View.GONE, five.findViewById(R.id.btn_add_kid).getVisibility());
        // a kid deleted, the list reloads with four and the button is back
        five.doDeltetKid(fifth);
        // The reload is asynchronous, so the test waits for the button to come back instead of
        // asserting at once.
        AppTestSupport.idleUntil(() -> five.findViewById(R.id.btn_add_kid).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aReusedMenuRowShowsAndHandsOnItsOwnKid() {
        SignedInMom mom = SignedInMom.create("Mia Menu");
        mom.addKid("Tom", 1, "20180301", "1.10", "20", null);
        mom.addKid("Ella", 2, "20170601", "1.20", "22", null);
        PreferenceManager.typeSignIn = "mom";
        AllKidActivity list = openList("mom", 2);
        // A second grid of kids, separate from list_kid, whose adapter is driven by hand below.
        GridView menu = (GridView) list.findViewById(R.id.gr_menu_list_kid);
        // The grid hands kid 1's cell the view of kid 0's to reuse.
        View cell = menu.getAdapter().getView(1, menu.getAdapter().getView(0, null, menu), menu);
        // The recycled cell must show kid 1's name, not the name left in it by kid 0.
        assertEquals("Ella", ((android.widget.TextView) cell.findViewById(R.id.txt_menu_kid_name)).getText().toString());
        // The click must also select kid 1, so the handler has to follow the current position
        // rather than the one the view was first built for.
        cell.findViewById(R.id.item_child_sub).performClick();
        assertEquals("Ella", PreferenceManager.getKidSelectedInfo().getName());
    }
}
