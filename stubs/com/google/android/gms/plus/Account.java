// Stand-in for Play services, which no registry serves.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    String getAccountName(GoogleApiClient client);
}
