/*
 * Stand-in for the ads SDK's banner view, which no registry here serves: an empty FrameLayout that a
 * layout can hold. It shows no ad and keeps the last request it was given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the request; the SDK's AdView starts loading an ad.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
