// Stand-in for the 9game payment SDK's success answer (billing service, not rebuilt).
package com.ninegame.payment.sdk;

public class Response {
    private final int type;
    private final int status;
    private final String data;
    private String message;

    public Response(int type, int status, String data) {
        this.type = type;
        this.status = status;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
