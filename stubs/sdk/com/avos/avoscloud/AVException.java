// Stand-in for the AVOS Cloud SDK exception (com.avos.avoscloud.AVException).
package com.avos.avoscloud;

/**
 * Carries no error code, unlike the SDK's AVException.
 */
public class AVException extends Exception {
    public AVException(String message, Throwable cause) {
        super(message, cause);
    }
}
