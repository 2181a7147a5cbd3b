// Stand-in for Play services, which no registry serves: Google+ answers for the one local account (local@localhost).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            return "local@localhost";
        }
    };

    public static final People PeopleApi = new People() {
        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }

        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            return new Person() {
                @Override
                public String getDisplayName() {
                    return "Local User";
                }
            };
        }
    };

    private Plus() {
    }
}
