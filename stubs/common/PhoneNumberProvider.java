// Stand-in for the caller-ID SDK, which no registry serves: the number of the current call.
package common;

import android.content.Context;

public class PhoneNumberProvider {
    public final String phoneNumber;

    public PhoneNumberProvider(Context context) {
        phoneNumber = SdkManager.getInstance(context).getCallInfo().phoneNumber;
    }
}
