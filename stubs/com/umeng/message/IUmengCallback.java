// Stand-in for the Umeng push SDK, which no registry serves.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
