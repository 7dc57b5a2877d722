/*
 * Starts the in-app page activity with a page type and extras, filling in a default web_url when
 * none is given.
 */
package com.valdanor.qunmaimai.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valdanor.qunmaimai.activity.QMMNewPageActivity;

public class WebPageLauncher {

    public void open(Activity activity, String type) {
        open(activity, type, new Bundle());
    }

    /**
     * A page given no web_url opens the shop's page of its type.
     */
    public void open(Activity activity, String type, Bundle extras) {
        // Extras are added after the type, so an extras value for "type" replaces it.
        Intent intent = new Intent(activity, QMMNewPageActivity.class).putExtra("type", type).putExtras(extras);
        if (!intent.hasExtra("web_url")) {
            // For type "rules" the default page path ends in "/rules.html" on the shop's host.
            intent.putExtra("web_url", "http://mobile.shop.example/" + type + ".html");
        }
        activity.startActivity(intent);
    }

    /**
     * Always sets web_url, so the default page is never used here; the type is "web".
     */
    public void openUrl(Activity activity, String url) {
        Bundle extras = new Bundle();
        extras.putString("web_url", url);
        open(activity, "web", extras);
    }
}
