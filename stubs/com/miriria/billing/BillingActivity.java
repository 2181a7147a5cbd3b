// Stand-in for the in-app billing library's purchase screen, which no registry serves: there is no
// billing service on this machine, so it says so and closes without a purchase.
package com.miriria.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class BillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Billing is not available.", Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
