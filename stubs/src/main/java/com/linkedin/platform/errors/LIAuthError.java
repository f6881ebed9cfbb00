// Stand-in for the LinkedIn mobile SDK's LIAuthError (the SDK is not served here): a failed
// sign-in.
package com.linkedin.platform.errors;

public class LIAuthError extends Exception {

    public LIAuthError(String message) {
        super(message);
    }
}
