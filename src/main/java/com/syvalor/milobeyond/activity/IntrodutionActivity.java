/*
 * Shows a two-page intro pager and sends the two buttons on to the sign-in and registration
 * screens. onCreate builds the pager with an adapter that gets each page from
 * IntrodutionFragmentFirstPage.newInstance(position), so that fragment receives 0 or 1. The
 * activity itself listens to both buttons, and onClick tells them apart by view id.
 */
package com.syvalor.milobeyond.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.RegisterActivity;
import com.syvalor.milobeyond.fragment.IntrodutionFragmentFirstPage;

/**
 * The launcher: two intro pages, then the entries to sign in and to register.
 */
public class IntrodutionActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_introdution);
        ViewPager pager = (ViewPager) findViewById(R.id.pager_introdution);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return IntrodutionFragmentFirstPage.newInstance(position);
            }

            @Override
            public int getCount() {
                // The page count is fixed, so the pager asks getItem only for positions 0 and 1.
                return 2;
            }
        });
        findViewById(R.id.btn_intro_sign_in).setOnClickListener(this);
        findViewById(R.id.btn_intro_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from any other view id is ignored. The activity is not finished, so Back from
        // either screen returns here.
        if (v.getId() == R.id.btn_intro_sign_in) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (v.getId() == R.id.btn_intro_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }
}
