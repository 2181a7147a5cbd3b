// Stand-in for the Smaato SOMA SDK, which no registry serves: no ad is ever served.
package com.smaato.soma.internal.requests.settings;

public class UserSettings {
    public enum Gender {
        UNSET,
        MALE,
        FEMALE
    }
}
