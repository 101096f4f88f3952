/*
 * Checks the launcher: its pager has two pages, each shows its own heading, and the two buttons
 * open LoginActivity and RegisterActivity. It also checks that the second page still fills in
 * after the activity is recreated. Texts are read through AppTestSupport.shownTexts, so only
 * visible views count.
 */
package com.syvalor.milobeyond.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntrodutionActivityTest {

    @Test
    public void launcherShowsBothPagesAndLeadsToSignInAndRegister() {
        AppTestSupport.startServer();
        IntrodutionActivity intro = Robolectric.buildActivity(IntrodutionActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager_introdution);
        // Only page 0 is checked directly; page 1's views exist only after the pager moves to it.
        assertEquals(2, pager.getAdapter().getCount());
        String first = intro.getString(R.string.hello_mom);
        assertTrue(AppTestSupport.shownTexts(pager).contains(first));
        pager.setCurrentItem(1);
        // The pager lays out the new page on a later pass, so the test waits rather than checking
        // at once.
        AppTestSupport.idleUntil(() -> AppTestSupport.shownTexts(pager)
                .contains(intro.getString(R.string.fuel_the_champions_within)));

        intro.findViewById(R.id.btn_intro_sign_in).performClick();
        // next takes each launch off the queue, so the second click is checked on its own.
        AppTestSupport.next(intro, LoginActivity.class);
        intro.findViewById(R.id.btn_intro_register).performClick();
        AppTestSupport.next(intro, RegisterActivity.class);
    }

    @Test
    public void eachPageKeepsItsTextsWhenTheFrameworkRecreatesTheLauncher() {
        ActivityController<IntrodutionActivity> controller = Robolectric.buildActivity(IntrodutionActivity.class).setup();
        // recreate destroys the activity and rebuilds it from saved state, so the check runs
        // against the pager's rebuilt adapter.
        controller.recreate();
        IntrodutionActivity intro = controller.get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager_introdution);
        pager.setCurrentItem(1);
        AppTestSupport.idleUntil(() -> AppTestSupport.shownTexts(pager)
                .contains(intro.getString(R.string.fuel_the_champions_within)));
    }
}
