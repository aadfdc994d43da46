package com.elnevex.surprise.Main.Communication;

/**
 * Status code and body of a server reply.
 */
public class HttpResponse {

    public int statusCode;
    public String message;

    /**
     * The value of a request that failed before a reply came: status 0 (no HTTP status) and an
     * empty body, never null, so the body can be handed to JSONUtils as it is.
     */
    public HttpResponse() {
        this(0, "");
    }

    public HttpResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
