package com.app.soorya_lp.qiks;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.soorya_lp.qiks.Activities.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (run by the README's start command, not by the tests): Intro,
 * then main, with the services it asks for; keeps it running for -Dstart.seconds and prints what
 * main shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        main activity = AppHost.launchToMain().get();
        AppHost.idle(Long.parseLong(System.getProperty("start.seconds", "5")) * 1000);
        System.out.println("Title: " + activity.getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++)
            names.append(i > 0 ? " | " : "").append(tabs.getTabAt(i).getText());
        System.out.println("Tabs: " + names);
        System.out.println("Chats tab:");
        print(activity.findViewById(R.id.no_dev_container), "  ");
        System.out.println("Rows: " + main.view.size());
        print(activity.findViewById(R.id.deviceListPanel), "  ");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent);
    }
}
