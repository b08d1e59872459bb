package com.mivorio.dev680484.app766044;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager. activeView is the page view in use, cleared when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * A package-private field, read and written directly from inside the package.
     */
    View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
