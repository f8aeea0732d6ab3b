package de.eq3.ccu.http.service;

/**
 * Builds the {@link JsonResponse}s of the WebUI calls.
 */
public class JsonResponseFactory {

    private static final JsonResponseFactory INSTANCE = new JsonResponseFactory();

    public static JsonResponseFactory getInstance() {
        return INSTANCE;
    }

    /** A successful response with the given content and no error code. */
    public JsonResponse getValidResponse(final String result) {
        return new JsonResponse(true, "", result);
    }
}
