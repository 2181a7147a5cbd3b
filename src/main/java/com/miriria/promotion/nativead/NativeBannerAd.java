/*
 * A RelativeLayout that, once its children are inflated, makes the iv_app_prom_ad view clickable
 * and answers every click with a long toast; its initial hook accepts data but ignores it.
 */
package com.miriria.promotion.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brinefen.keyboard.R;
import com.miriria.widget.WindowInflateInterface;

public class NativeBannerAd extends RelativeLayout implements View.OnClickListener,
        WindowInflateInterface {

    public NativeBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById returns null when the inflated layout has no view with this id, so the
        // layout used for this class must contain it or inflation ends in a NullPointerException.
        findViewById(R.id.iv_app_prom_ad).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(getContext(), " click ad in float windows, ", Toast.LENGTH_LONG).show();
    }

    @Override
    public void initial(Object data) {

    }
}
