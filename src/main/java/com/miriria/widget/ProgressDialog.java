/*
 * A cancelable dialog in the processDialog style whose whole content is the inflated loading
 * layout; it keeps no progress value of its own.
 */
package com.miriria.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.brinefen.keyboard.R;

public class ProgressDialog extends Dialog {
    
    public ProgressDialog(Context context) {
        super(context, R.style.processDialog);
        View v = (View)LayoutInflater.from(context)
                .inflate(R.layout.promotion_loading_progress_dialog, null);
        setCancelable(true);
        setContentView(v);
    }


}
