// Stand-in for the Smaato SOMA SDK, which no registry serves: no ad is ever served.
package com.smaato.soma;

import com.smaato.soma.internal.requests.settings.UserSettings.Gender;

public class UserSettings {
    public void setUserGender(Gender gender) {
    }
}
