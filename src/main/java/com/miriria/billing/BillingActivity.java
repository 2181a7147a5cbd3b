package com.miriria.billing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinefen.keyboard.R;

/**
 * The upgrade screen. It shows whether premium is owned; while the billing service is not
 * reachable the upgrade button stays disabled.
 */
public class BillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_activity);

        TextView message = (TextView) findViewById(R.id.billing_message);
        Button upgrade = (Button) findViewById(R.id.billing_upgrade_btn);
        if (BillingHelper.isPurchased(this)) {
            message.setText(R.string.billing_purchased);
            upgrade.setVisibility(View.GONE);
        } else if (!BillingHelper.isBillingAvailable()) {
            message.setText(R.string.billing_unavailable);
            upgrade.setEnabled(false);
        }
        findViewById(R.id.billing_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
