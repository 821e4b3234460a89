/*
 * Supplies the pages of a two-tab pager: position 0 builds a ScreenTime fragment and position 1
 * builds a Logbook fragment. Each tab title is an icon drawn in place of text. The caller passes
 * in the tab count, which getCount reports to the pager, and the pager only asks for positions
 * below that count.
 */
package com.bririra.childscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

public class TabAdapter extends FragmentStatePagerAdapter {



    private final Context mContext;
    /**
     * Icons indexed by tab position; getPageTitle reads this array directly, so it accepts only
     * positions 0 and 1.
     */
    private int[] imageResId =  { R.drawable.screens, R.drawable.log };

    int mNumOfTabs; // This will Store the number of Tabs
    CharSequence[] mTitles;




    public TabAdapter(Context context, FragmentManager fm, CharSequence[] titles, int numOfTabs) {
        super(fm);
        mTitles = titles;

        mNumOfTabs = numOfTabs;
        mContext = context;

    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        switch (position) {

            case 0:
               fragment = new ScreenTime();
                break;
            case 1:
                fragment = new Logbook();

                break;
            default:
                // Positions other than 0 and 1 return null, so mNumOfTabs must be 2 or less.
                fragment = null;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Drawable image = ContextCompat.getDrawable(mContext, imageResId[position]);
        // The bounds must be set before the drawable goes into an ImageSpan, or it is drawn with
        // zero size.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // Replace blank spaces with image icon
        SpannableString sb = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        // The span covers index 0 to 1, the single space, so the space is drawn as the icon at the
        // size set above.
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    // This method return the Number of tabs for the tabs Strip

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
