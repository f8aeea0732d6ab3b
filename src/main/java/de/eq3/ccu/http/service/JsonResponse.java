/*
 * Holds the outcome of one WebUI call in three final fields and writes it out as a single JSON
 * object string.
 */
package de.eq3.ccu.http.service;

import io.vertx.core.json.JsonObject;

/**
 * The answer of a WebUI JSON call: <code>{"isSuccessful":..,"errorCode":..,"content":..}</code>.
 */
public class JsonResponse {

    private final boolean successful;
    private final String errorCode;
    private final String content;

    JsonResponse(final boolean successful, final String errorCode, final String content) {
        this.successful = successful;
        this.errorCode = errorCode;
        this.content = content;
    }

    public String toJson() {
        // Content goes out as a quoted, escaped JSON string even when it holds JSON text.
        return new JsonObject().put("isSuccessful", successful).put("errorCode", errorCode).put("content", content).encode();
    }
}
