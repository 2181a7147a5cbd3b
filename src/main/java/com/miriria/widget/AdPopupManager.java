/*
 * Routes a promotion to a display path chosen by an integer id. The medium id starts a separate
 * activity that carries the promotion as a parcelable extra. Any id other than the two constants
 * falls through with no effect. One lazily created, process-wide instance keeps the context it was
 * first given.
 */
package com.miriria.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.inputmethod.latin.kkuirearch.NativeAppPromotionActivity;
import com.miriria.promotion.entity.NativeAppPromotion;

public class AdPopupManager {
    
    public static final int BANNER_AD = 0;
    public static final int MEDIUM_AD = 1;

    private Context mContext;

    private static AdPopupManager mManager;
    public AdPopupManager(Context context){
        mContext = context;
    }

    /**
     * Double-checked creation: only the first call's context is stored, and later calls return
     * that same instance whatever context they pass.
     */
    public static AdPopupManager getInstance(Context context){
        if (mManager == null){
            synchronized (AdPopupManager.class) {
                if (mManager == null){
                    mManager = new AdPopupManager(context);
                }
            }
        }
        return mManager;
    }

    public void showAd(int id, NativeAppPromotion promotion){
        switch (id) {
            case BANNER_AD:
                showBannerAd(promotion);
                break;
            case MEDIUM_AD:
                showMediumAd(promotion);
                break;
            default:
                break;
        }
    }
    
    private void showMediumAd(NativeAppPromotion promotion) {
        Intent intent = new Intent(mContext, NativeAppPromotionActivity.class);
        // Needed because mContext may be an application or service context, and starting an
        // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("native_app_info", promotion);
        intent.putExtras(bundle);
        mContext.startActivity(intent);        
    }

    private void showBannerAd(NativeAppPromotion promotion) {
    }

}
