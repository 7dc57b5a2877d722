/*
 * Picks which page to host from the launching intent and adds it as the activity's content
 * fragment.
 */
package com.valdanor.qunmaimai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valdanor.qunmaimai.base.QMMWebViewFragment;
import com.valdanor.qunmaimai.fragment.QMMPersonalFragment;

/**
 * Hosts one page: the personal page when no type is given, the web page for a web_url.
 */
public class QMMNewPageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment page;
        // web_url takes precedence over type, so an intent with both opens the web page. Any
        // non-null type without web_url finishes the activity without showing anything.
        if (getIntent().hasExtra("web_url")) {
            page = new QMMWebViewFragment();
        } else if (getIntent().getStringExtra("type") == null) {
            page = new QMMPersonalFragment();
        } else {
            finish();
            return;
        }
        // On recreation the fragment manager restores the earlier page itself, so the fragment
        // built above goes unused. Adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        }
    }
}
