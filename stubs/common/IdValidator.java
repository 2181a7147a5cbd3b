// Stand-in for the caller-ID SDK, which no registry serves: an ad id is valid when it is not blank.
package common;

import android.text.TextUtils;

public class IdValidator {
    public static boolean isValid(String id) {
        return id != null && TextUtils.getTrimmedLength(id) > 0;
    }
}
