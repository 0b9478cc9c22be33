/*
 * Inflates activity_main and looks up its views once, keeping them in final fields for the
 * activity to use.
 */
package com.qualedex.photo.on.photo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.qualedex.photo.on.photo.R;

import io.armcha.playtablayout.core.PlayTabLayout;

/** Binding of layout activity_main. */
public final class ActivityMainBinding {
    public final View root;
    public final PlayTabLayout tabLayout;
    public final RelativeLayout adView;
    public final ViewPager viewPager;
    public final View btRemoveAds;
    public final View btRemoveAds2;
    public final View layoutMain;

    /**
     * Each lookup searches the inflated tree; an id that is absent from the layout leaves its
     * field null.
     */
    private ActivityMainBinding(View root) {
        this.root = root;
        tabLayout = root.findViewById(R.id.tab_layout);
        adView = root.findViewById(R.id.ad_view);
        viewPager = root.findViewById(R.id.view_pager);
        btRemoveAds = root.findViewById(R.id.bt_remove_ads);
        btRemoveAds2 = root.findViewById(R.id.bt_remove_ads2);
        layoutMain = root.findViewById(R.id.layout_main);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the root unattached, so layout_ attributes
        // on that root are not turned into layout params.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
