/*
 * Task completion listener that holds the SignInManager it was given, so that onComplete can reach
 * that manager's sign-in listener.
 */
package com.common.google;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class GoogleRevokeListener implements OnCompleteListener<Void> {

    final SignInManager signInManager;
    public GoogleRevokeListener(SignInManager signInManager) {
        this.signInManager = signInManager;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (signInManager.listener != null) {
            SignInManager.SignInListener listener = signInManager.listener;
        }
    }

}
