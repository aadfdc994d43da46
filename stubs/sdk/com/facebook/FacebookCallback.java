// Stand-in for the Facebook login SDK, which can't be had here: the callback a sign-in result is
// delivered to.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
