/*
 * Callback contract that separates view lookup from content. Each home-module delegate finds its
 * views in the row and calls the one method here that matches its module, and the implementation
 * fills those views. Notification and announcement receive the same three views: container, icon
 * and flipper. Hot topics and FAQ section receive the same seven card views.
 */
package net.garrimex.ui.adapter.faq.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.garrimex.ui.widget.GarriMexFakeSearch;
import net.garrimex.ui.widget.GarriMexFaqCardLayout;
import net.garrimex.ui.widget.GarriMexFaqInTaskCenterModule;
import net.garrimex.ui.widget.GarriMexFaqInTicketModule;
import net.garrimex.ui.widget.GarriMexFaqSelfServiceModule;
import net.garrimex.ui.widget.GarriMexFaqUserProfileModule;

public interface FaqHomeModuleBinder {

    void onBindNotification(ViewGroup outer, ImageView icon, ViewFlipper vf);

    void onBindAnnouncement(ViewGroup outer, ImageView icon, ViewFlipper vf);

    void onBindHotTopics(
        ViewGroup outer, View card, View cardFill, View titleLayout, ImageView icon, TextView title,
        GarriMexFaqCardLayout layout);

    void onBindFaqSection(
        ViewGroup outer, View card, View cardFill, View titleLayout, ImageView icon, TextView title,
        GarriMexFaqCardLayout layout);

    /**
     * Each remaining method takes only the module's single custom view.
     */
    void onBindSearch(GarriMexFakeSearch view);

    void onBindUserProfile(GarriMexFaqUserProfileModule view);

    void onBindOngoingTicket(GarriMexFaqInTicketModule view);

    void onBindOngoingTask(GarriMexFaqInTaskCenterModule view);

    void onBindSelfService(GarriMexFaqSelfServiceModule view);
}
