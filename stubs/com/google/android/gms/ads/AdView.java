/*
 * Stand-in for the ad service's banner view (the ad library is not served by any registry here).
 * It shows a plain placeholder banner once an ad is requested; nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }
}
