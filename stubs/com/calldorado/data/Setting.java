// Stand-in for the caller-ID SDK's settings, which no registry serves: which call screens are on.
package com.calldorado.data;

public class Setting {
    public final boolean wic;
    public final boolean wicInContacts;
    public final boolean redial;
    public final boolean redialInContacts;
    public final boolean missedCall;
    public final boolean missedCallInContacts;
    public final boolean completedCall;
    public final boolean completedCallInContacts;
    public final boolean locationEnabled;
    public final boolean unknownCaller;

    public Setting(boolean wic, boolean wicInContacts, boolean redial, boolean redialInContacts, boolean missedCall,
            boolean missedCallInContacts, boolean completedCall, boolean completedCallInContacts,
            boolean locationEnabled, boolean unknownCaller) {
        this.wic = wic;
        this.wicInContacts = wicInContacts;
        this.redial = redial;
        this.redialInContacts = redialInContacts;
        this.missedCall = missedCall;
        this.missedCallInContacts = missedCallInContacts;
        this.completedCall = completedCall;
        this.completedCallInContacts = completedCallInContacts;
        this.locationEnabled = locationEnabled;
        this.unknownCaller = unknownCaller;
    }

    /** True when every screen is on, as the SDK starts. */
    public boolean isDefault() {
        return wic && wicInContacts && redial && redialInContacts && missedCall && missedCallInContacts
                && completedCall && completedCallInContacts && locationEnabled && unknownCaller;
    }
}
