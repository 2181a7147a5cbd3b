// Stand-in for Play services, which no registry serves.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public interface People {
    interface LoadPeopleResult extends Result {
    }

    PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken);

    Person getCurrentPerson(GoogleApiClient client);
}
