package com.pdftron.pdfnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

/**
 * The loading overlay of a file list: shown while a list loads, hidden when it is done.
 */
public class ContentLoadingRelativeLayout extends RelativeLayout {

    public ContentLoadingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide(boolean animate) {
        if (animate && getVisibility() == View.VISIBLE) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        }
        setVisibility(View.GONE);
    }
}
