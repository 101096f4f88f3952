/*
 * Checks the side menu of AllKidActivity in both modes, with two kids added for a signed-in
 * mother. In kid mode, a tap on a kid opens AvatarKidActivity and switching to mom mode needs the
 * passcode. In mom mode, the menu entries open the kid list, the account page and six info pages,
 * switching back to kid mode needs no passcode, and sign-out clears the stored session.
 * PreferenceManager.typeSignIn is set before each list opens and checked after each switch.
 */
package com.syvalor.milobeyond.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforKid.AvatarKidActivity;
import com.syvalor.milobeyond.activityforMom.AllKidActivity;
import com.syvalor.milobeyond.activityforMom.EditMomProfileActivity;
import com.syvalor.milobeyond.activityforMom.KidProfileActivity;
import com.syvalor.milobeyond.activityforMom.KidsListTest;
import com.syvalor.milobeyond.activityforMom.SignedInMom;
import com.syvalor.milobeyond.layouts.MyCustomDialogEnterPasscode;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideMenuTest {

    /**
     * Waits until the adapter holds both kids, then opens the menu and waits until both grid cells
     * are laid out or the grid is not shown.
     */
    private static AllKidActivity openList(String typeShow) {
        AllKidActivity list = Robolectric.buildActivity(AllKidActivity.class,
                new Intent().putExtra("type_show", typeShow)).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gr_menu_list_kid);
        AppTestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        list.findViewById(R.id.btn_menu).performClick();
        AppTestSupport.idleUntil(() -> grid.getChildCount() == 2 || !grid.isShown());
        return list;
    }

    /**
     * Takes the launch off the queue, so each use checks the newest start only.
     */
    private static String startedClass(AllKidActivity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static void enterPin(AllKidActivity list, String pin) {
        // The reset means a toast seen afterwards comes from this attempt.
        ShadowToast.reset();
        list.findViewById(R.id.img_view_mode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_pass)).setText(pin);
        dialog.findViewById(R.id.btn_save).performClick();
        // A passcode attempt ends either with a toast (refused) or with a launch (accepted).
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                || shadowOf(list).peekNextStartedActivity() != null);
    }

    @Test
    public void kidModeGridAndTheSwitchToMomNeedsThePin() throws Exception {
        SignedInMom mom = SignedInMom.create("Mia Menu");
        mom.addKid("Noah", 1, "20180301", "1.10", "20");
        mom.addKid("Zoe", 2, "20170601", "1.20", "22");
        PreferenceManager.typeSignIn = "kid";
        AllKidActivity kidList = openList("kid");
        assertEquals("For Mom", ((TextView) kidList.findViewById(R.id.txt_type_menu)).getText().toString());
        assertEquals(View.GONE, kidList.findViewById(R.id.ln_view_mom).getVisibility());
        GridView grid = (GridView) kidList.findViewById(R.id.gr_menu_list_kid);
        // Cell 1 is Zoe, the second kid added, and a tap stores her as the selected kid.
        grid.getChildAt(1).findViewById(R.id.item_child_sub).performClick();
        assertEquals(AvatarKidActivity.class.getName(), startedClass(kidList));
        assertEquals("Zoe", PreferenceManager.getKidSelectedInfo().getName());

        // A wrong passcode leaves the list in kid mode and starts nothing.
        enterPin(kidList, "0000");
        assertEquals("Passcode is invalid!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(kidList).peekNextStartedActivity());
        assertEquals("kid", PreferenceManager.typeSignIn);

        enterPin(kidList, SignedInMom.PIN);
        Intent mom1 = shadowOf(kidList).getNextStartedActivity();
        assertEquals(AllKidActivity.class.getName(), mom1.getComponent().getClassName());
        assertEquals("mom", mom1.getStringExtra("type_show"));
        assertEquals("mom", PreferenceManager.typeSignIn);

        // The same grid now opens the kid's profile instead of the avatar screen, so a tap follows
        // the mode switched by the passcode, not the type_show the list was opened with.
        grid.getChildAt(0).findViewById(R.id.item_child_sub).performClick();
        Intent profile = shadowOf(kidList).getNextStartedActivity();
        assertEquals(KidProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("extra_child_info").contains("Noah"));
    }

    @Test
    public void momMenuEntries() throws Exception {
        SignedInMom mom = SignedInMom.create("Mia Pages");
        mom.addKid("Noah", 1, "20180301", "1.10", "20");
        mom.addKid("Zoe", 2, "20170601", "1.20", "22");
        PreferenceManager.typeSignIn = "mom";
        AllKidActivity list = openList("mom");
        assertEquals("Kids App", ((TextView) list.findViewById(R.id.txt_type_menu)).getText().toString());
        assertEquals("Mia Pages", ((TextView) list.findViewById(R.id.txt_mom_name)).getText().toString());

        list.findViewById(R.id.txt_kid_list).performClick();
        Intent kids = shadowOf(list).getNextStartedActivity();
        assertEquals(AllKidActivity.class.getName(), kids.getComponent().getClassName());
        assertEquals("mom", kids.getStringExtra("type_show"));
        list.findViewById(R.id.txt_account_details).performClick();
        assertEquals(EditMomProfileActivity.class.getName(), startedClass(list));

        // Entries and titles are paired by index; each click opens a MenuDictionaryActivity whose
        // title fills in once the page loads.
        int[] entries = {R.id.txt_what_is_milo, R.id.txt_frequently, R.id.txt_contact, R.id.txt_app_version,
                R.id.txt_term_of, R.id.txt_privacy};
        String[] titles = {"WHAT IS MILO CHAMPION?", "FREQUENTLY ASKED QUESTIONS", "CONTACT SUPPORT", "APP VERSION",
                "REWARDS TERMS & CONDITIONS", "PRIVACY POLICY"};
        for (int i = 0; i < entries.length; i++) {
            list.findViewById(entries[i]).performClick();
            MenuDictionaryActivity page = AppTestSupport.next(list, MenuDictionaryActivity.class);
            TextView title = (TextView) page.findViewById(R.id.title_page);
            // The page must also still be open, so a load that finished the activity fails here.
            AppTestSupport.idleUntil(() -> title.getText().length() > 0 && !page.isFinishing());
            assertEquals(titles[i], title.getText().toString());
        }
        // a page paused while it loads asks again when it comes back (the server answers once this lock is let go)
        ActivityController<MenuDictionaryActivity> faq;
        synchronized (AppTestSupport.server()) {
            faq = Robolectric.buildActivity(MenuDictionaryActivity.class, new Intent().putExtra("type", "faq"))
                    .setup().pause().resume();
        }
        TextView faqTitle = (TextView) faq.get().findViewById(R.id.title_page);
        AppTestSupport.idleUntil(() -> faqTitle.getText().length() > 0);

        // Going from mom mode to kid mode asks for no passcode, so no passcode dialog is shown.
        list.findViewById(R.id.img_view_mode).performClick();
        Intent kidMode = shadowOf(list).getNextStartedActivity();
        assertEquals("kid", kidMode.getStringExtra("type_show"));
        assertEquals("kid", PreferenceManager.typeSignIn);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyCustomDialogEnterPasscode);

        // Sign-out also clears the stored user id, token and kid list.
        list.findViewById(R.id.txt_signout).performClick();
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // the screens of the signed-out session leave the back stack
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(list.isFinishing());
        assertNull(PreferenceManager.getUserId());
        assertNull(PreferenceManager.getUserAccessToken());
        assertFalse(PreferenceManager.getListChild() != null);
    }

    @Test
    public void aPinReplyThatIsNotJsonIsRefusedAndHidesTheLoading() throws Exception {
        SignedInMom mom = SignedInMom.create("Mia Error");
        mom.addKid("Noah", 1, "20180301", "1.10", "20");
        mom.addKid("Zoe", 2, "20170601", "1.20", "22");
        PreferenceManager.typeSignIn = "kid";
        AllKidActivity kidList = openList("kid");
        // Only the passcode check gets the HTML reply; the app treats it as a wrong passcode.
        AppTestSupport.server().replyNextWith("<html>error</html>");
        enterPin(kidList, SignedInMom.PIN);
        assertEquals("Passcode is invalid!", ShadowToast.getTextOfLatestToast());
        assertEquals("kid", PreferenceManager.typeSignIn);
        // Every dialog shown during the attempt, the loading one included, must be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a dialog is left showing", dialog.isShowing());
        }
    }
}
