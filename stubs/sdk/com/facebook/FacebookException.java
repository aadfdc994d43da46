// Stand-in for the Facebook login SDK, which can't be had here: the error type handed to
// FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {
}
