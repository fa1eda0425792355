// Stand-in for the 9game payment SDK's error answer (billing service, not rebuilt).
package com.ninegame.payment.sdk;

public class SDKError {
    private final int code;
    private final String message;

    public SDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
