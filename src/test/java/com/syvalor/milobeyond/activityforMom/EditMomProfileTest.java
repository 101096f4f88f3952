package com.syvalor.milobeyond.activityforMom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.ClinicData;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMomProfileTest {

    private static String field(EditMomProfileActivity e, int id) {
        return ((TextView) e.findViewById(id)).getText().toString();
    }

    /** Opens the mother's profile from the side menu of the kids list. */
    private static EditMomProfileActivity open() {
        PreferenceManager.typeSignIn = "mom";
        AllKidActivity list = KidsListTest.openList("mom", 1);
        list.findViewById(R.id.btn_menu).performClick();
        list.findViewById(R.id.txt_account_details).performClick();
        return AppTestSupport.next(list, EditMomProfileActivity.class);
    }

    private static String save(EditMomProfileActivity edit) {
        ShadowToast.reset();
        edit.findViewById(R.id.btn_sign_up).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changesReachTheServerAndTheChainEndsOnTheKidsList() throws Exception {
        SignedInMom mom = SignedInMom.create("Mia Edit");
        mom.addKid("Ava", 2, "20180301", "1.10", "20");
        EditMomProfileActivity edit = open();
        assertEquals("Mia Edit", field(edit, R.id.edt_name));
        assertEquals(mom.email, field(edit, R.id.edt_email));
        assertEquals("91234567", field(edit, R.id.edt_mobile));
        assertEquals("1 Park Road", field(edit, R.id.edt_address));
        assertEquals("15/04/1985", field(edit, R.id.txt_birthday));

        AddKidTest.type(edit, R.id.edt_name, "Mia Changed");
        AddKidTest.type(edit, R.id.edt_mobile, "98765432");
        AddKidTest.type(edit, R.id.edt_address, "2 Hill Street");
        AddKidTest.pickDate(edit, 1986, 0, 2);
        AddKidTest.type(edit, R.id.edt_old_pass, SignedInMom.PASSWORD);
        AddKidTest.type(edit, R.id.edt_pass, "Newpass34");
        AddKidTest.type(edit, R.id.edt_repass, "Newpass34");
        AddKidTest.type(edit, R.id.edt_old_pincode, SignedInMom.PIN);
        AddKidTest.type(edit, R.id.edt_pincode, "5678");
        AddKidTest.pickPhoto(edit, R.id.btn_add_photo);
        edit.findViewById(R.id.btn_sign_up).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent next = shadowOf(edit).peekNextStartedActivity();
        assertEquals("mom", next.getStringExtra("type_show"));
        AppTestSupport.next(edit, AllKidActivity.class);
        assertEquals("Mia Changed", PreferenceManager.getUserInfo().getName());
        for (ClinicData clinic : PreferenceManager.getUserInfo().getListClinic()) {
            assertTrue(clinic.getListClass().size() > 0);
        }
        assertTrue(!PreferenceManager.getUserInfo().getAvatar().isEmpty());

        JsonObject d = new JsonObject();
        d.addProperty("email", mom.email);
        d.addProperty("password", "Newpass34");
        JsonObject user = SignedInMom.post("sign_in", mom.email, d).getAsJsonObject("user_data");
        assertEquals("98765432", user.get("phone").getAsString());
        assertEquals("2 Hill Street", user.get("address").getAsString());
        assertEquals("19860102", user.get("dob").getAsString());
        d = new JsonObject();
        d.addProperty("userId", mom.id);
        d.addProperty("userPincode", "5678");
        SignedInMom.post("sign_in_pincode", user.get("access_token").getAsString(), d);
    }

    @Test
    public void passwordPinAndPhoneRules() {
        SignedInMom mom = SignedInMom.create("Mia Rules");
        mom.addKid("Ava", 2, "20180301", "1.10", "20");
        EditMomProfileActivity edit = open();
        AddKidTest.type(edit, R.id.edt_mobile, "1234");
        assertEquals(edit.getString(R.string.register_dlg_error_phone), save(edit));
        AddKidTest.type(edit, R.id.edt_mobile, "91234567");
        AddKidTest.type(edit, R.id.edt_old_pass, "Secret12");
        assertEquals(edit.getString(R.string.register_dlg_error_passnull), save(edit));
        AddKidTest.type(edit, R.id.edt_old_pass, "Wrong999");
        AddKidTest.type(edit, R.id.edt_pass, "Newpass34");
        AddKidTest.type(edit, R.id.edt_repass, "Newpass35");
        assertEquals(edit.getString(R.string.register_dlg_error_unmatchpass), save(edit));
        AddKidTest.type(edit, R.id.edt_repass, "Newpass34");
        AddKidTest.type(edit, R.id.edt_pincode, "56");
        assertEquals(edit.getString(R.string.register_dlg_error_pincode), save(edit));
        AddKidTest.type(edit, R.id.edt_pincode, "");
        assertEquals("The old password is incorrect", save(edit));
        assertEquals(null, shadowOf(edit).peekNextStartedActivity());
    }
}
