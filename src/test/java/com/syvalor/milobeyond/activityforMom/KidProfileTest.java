/*
 * Follows one kid through the mother's screens. The kids list opens the profile, which shows age,
 * height, weight and BMI; the edit button opens AddKidActivity in edit mode; and delete returns to
 * the kids list. The profile's controller is kept so the test can pause and resume it after the
 * edit and then expect the edited values.
 */
package com.syvalor.milobeyond.activityforMom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidProfileTest {

    private static String text(KidProfileActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheKidThenEditsAndDeletes() throws Exception {
        SignedInMom mom = SignedInMom.create("Mia Profile");
        // The kid was born seven years ago tomorrow, so the seventh birthday has not yet come and
        // the age reads 6 years old; the date is written as year, month and day with no
        // separators.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -7);
        born.add(Calendar.DAY_OF_MONTH, 1);
        String dob = String.format("%tY%<tm%<td", born);
        mom.addKid("Sam", 1, dob, "1.25", "25");
        PreferenceManager.typeSignIn = "mom";
        AllKidActivity list = KidsListTest.openList("mom", 1);
        KidsListTest.kidRow(list, 0).findViewById(R.id.item_child).performClick();
        ActivityController<KidProfileActivity> shown = Robolectric.buildActivity(KidProfileActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        KidProfileActivity profile = shown.get();
        AppTestSupport.idleUntil(() -> "Sam".equals(text(profile, R.id.txt_name)));
        assertEquals("6 years old", text(profile, R.id.txt_years_old));
        assertEquals("25", text(profile, R.id.edt_weight));
        assertEquals("1.25", text(profile, R.id.edt_height));
        // BMI is weight over height squared, shown to two places: 25 / 1.25² = 16.00.
        assertEquals("16.00", text(profile, R.id.edt_bmi));
        assertTrue(text(profile, R.id.edt_grade).length() > 0);

        profile.findViewById(R.id.btn_edit).performClick();
        AddKidActivity edit = AppTestSupport.next(profile, AddKidActivity.class);
        assertEquals("EDIT YOUR KID PROFILE", ((TextView) edit.findViewById(R.id.title_page)).getText().toString());
        Spinner clinic = (Spinner) edit.findViewById(R.id.spn_clinic);
        // In edit mode the clinic is preselected and locked, and a class is preselected.
        assertTrue(!clinic.isEnabled() && clinic.getSelectedItemPosition() > 0);
        assertTrue(((Spinner) edit.findViewById(R.id.spn_class)).getSelectedItemPosition() > 0);
        AddKidTest.type(edit, R.id.edt_name, "Samuel");
        AddKidTest.type(edit, R.id.edt_weight, "30");
        // offline, nothing is sent and the button works again once back online
        Runnable online = AddKidTest.offline();
        edit.findViewById(R.id.btn_add_kid).performClick();
        online.run();
        edit.findViewById(R.id.btn_add_kid).performClick();
        AppTestSupport.idleUntil(edit::isFinishing);
        assertEquals("Update Success", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the profile is followed by a wait for the new name; the weight then
        // reads 30 and the BMI is 30 / 1.5625 = 19.20.
        shown.pause().resume();
        AppTestSupport.idleUntil(() -> "Samuel".equals(text(profile, R.id.txt_name)));
        assertEquals("30", text(profile, R.id.edt_weight));
        assertEquals("19.20", text(profile, R.id.edt_bmi));

        profile.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.mom_confirm_delete),
                ((TextView) confirm.findViewById(R.id.txt_title)).getText().toString());
        confirm.findViewById(R.id.bt_confirm_yes).performClick();
        // After the confirm dialog, the delete sends the mother back to the kids list with
        // type_show set to mom; with her only kid gone, the list goes on to WelcomeHomeActivity.
        AppTestSupport.idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent back = shadowOf(profile).peekNextStartedActivity();
        assertEquals("mom", back.getStringExtra("type_show"));
        AllKidActivity after = AppTestSupport.next(profile, AllKidActivity.class);
        AppTestSupport.idleUntil(() -> shadowOf(after).peekNextStartedActivity() != null);
        AppTestSupport.next(after, WelcomeHomeActivity.class);
    }
}
