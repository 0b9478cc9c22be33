// Stand-in for the PlayTabLayout tab view, which is not served here: a Material TabLayout whose
// background takes the colour of the selected page.
package io.armcha.playtablayout.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

public class PlayTabLayout extends FrameLayout {
    private final TabLayout tabLayout;
    private int[] colors = new int[0];

    public PlayTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabLayout = new TabLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                paint(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /** One colour resource for each page. */
    public void setColors(int[] colors) {
        this.colors = colors;
        paint(Math.max(tabLayout.getSelectedTabPosition(), 0));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    private void paint(int position) {
        if (position < colors.length) {
            tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), colors[position]));
        }
    }
}
