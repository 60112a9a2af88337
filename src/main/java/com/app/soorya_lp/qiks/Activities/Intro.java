/*
 * Shows a splash for 2.5 seconds, then uses a stored launch count either to open main or, on the
 * first launch, to show a four-page intro pager. On the first launch the splash is hidden, the
 * count is set to 1, and the pager, dot indicators and Next/Skip buttons are wired up. The Next
 * button and the page-change listener share the active index, which picks the white dot, the
 * background colour and the button label. The messages, images and colors arrays are read by the
 * same index, so they must stay the same length.
 */
package com.app.soorya_lp.qiks.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.soorya_lp.qiks.R;
import com.app.soorya_lp.qiks.helpers.prefManager;

import java.util.ArrayList;

public class Intro extends AppCompatActivity {
    private ViewPager pager;
    private LinearLayout dotPanel;
    private Button next;
    private Button skip;
    private RelativeLayout splash;
    private prefManager manager;
    private RelativeLayout parent;
    /**
     * One entry per intro page; its length sets the page count, the dot count and the index at
     * which Next becomes Done.
     */
    private String[] messages = new String[]{"Connect your and your friends over same network", "Chat with you friends", "Share files at high speed", "Stream music and videos in your group"};
    private int[] images = new int[]{R.drawable.overview, R.drawable.messagin, R.drawable.file_sharing, R.drawable.streamin};
    /**
     * Parsed with Color.parseColor on each page change, so every entry must be a valid colour
     * string.
     */
    private String[] colors = new String[]{"#0099A7", "#00A2A7", "#05AB99", "#08AE9C"};
    private ArrayList<TextView> dots = new ArrayList<>();
    private String LOG_TAG = "Intro";
    /**
     * Index of the page whose dot is white; Next and onPageSelected both grey this dot before
     * moving it.
     */
    private int active = 0;
    /**
     * Set in init: it becomes true only once the stored count is above 3. For example, the fifth
     * launch finds 4 stored.
     */
    public static Boolean isFamiliarWithApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        splash = (RelativeLayout) findViewById(R.id.splash);
        // init runs 2500 ms later on the Handler of the thread that called onCreate, so the splash
        // layout stays up that long before any routing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                init();
            }
        }, 2500);

    }

    private void init() {
        manager = new prefManager(this);
        // A count of 0 means the intro was never shown, so only then is the splash hidden for the
        // pager. Any positive count opens main.
        if (manager.getLaunchCount() > 0) {
            if (manager.getLaunchCount() > 3)
                Intro.isFamiliarWithApp = true;
            else {
                Intro.isFamiliarWithApp = false;
                // The count grows only while it is 1 to 3, so it stops at 4 and later launches
                // only read it.
                manager.setLaunchCount(manager.getLaunchCount() + 1);
            }
            startApp();
        } else {
            splash.setVisibility(View.GONE);
            manager.setLaunchCount(1);

        }
        dotPanel = (LinearLayout) findViewById(R.id.layoutDots);
        parent = (RelativeLayout) findViewById(R.id.intro_parent);
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new MyViewPagerAdapter());
        next = (Button) findViewById(R.id.btn_next);
        skip = (Button) findViewById(R.id.btn_skip);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the last page, Next greys the current dot and moves the pager;
                // onPageSelected then whitens the new dot and sets the colour and label. On index
                // 3 of 4, Next opens main instead.
                if (active < messages.length - 1) {
                    dots.get(active).setTextColor(Color.parseColor("#505050"));
                    active++;
                    pager.setCurrentItem(active);
                } else {
                    startApp();
                }
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp();

            }
        });
        // One "." TextView per message serves as a page indicator; only the first starts white,
        // matching the pager's first page.
        for (int i = 0; i < messages.length; i++) {
            TextView t = new TextView(this);
            t.setText(".");
            t.setGravity(4);
            t.setTextSize(35);
            if (i == 0) {
                t.setTextColor(Color.WHITE);
            }
            dots.add(t);

            dotPanel.addView(t);
        }
        ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Greys the old dot before updating active, so swipes and Next clicks both leave
                // exactly one white dot.
                dots.get(active).setTextColor(Color.parseColor("#505050"));
                active = position;
                dots.get(active).setTextColor(Color.WHITE);
                parent.setBackgroundColor(Color.parseColor(colors[position]));
                if (position == messages.length - 1) {
                    next.setText("Done");
                } else {
                    next.setText("Next");
                }
            }
        };
        pager.setOnPageChangeListener(viewPagerPageChangeListener);
    }

    /**
     * Inflates an intro_content page per position and fills it from messages and images at that
     * index. The page view is the key object, matched by identity and removed again in
     * destroyItem.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.intro_content, container, false);
            TextView tv = (TextView) view.findViewById(R.id.intro_details);
            ImageView img = (ImageView) view.findViewById(R.id.intro_img);
            tv.setText(messages[position]);
            img.setImageResource(images[position]);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return messages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings a running main forward instead of creating another.
     * finish() keeps Back from returning here.
     */
    private void startApp() {
        Intent i = new Intent(this, main.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        finish();
    }
}
