// Stand-in for the Smaato SOMA SDK, which no registry serves: no ad is ever served.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    ErrorCode getErrorCode();
}
