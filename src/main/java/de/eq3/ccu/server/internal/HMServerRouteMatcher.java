/*
 * Routes each request by its exact path, and the firmware paths also require POST. The BidCoS
 * callback is answered inline with a fixed empty XML-RPC result. The firmware calls first collect
 * the body or upload, then run the controller work through executeBlocking and write its result
 * back. Any other path or method gets a 404.
 */
package de.eq3.ccu.server.internal;

import de.eq3.ccu.system.http.service.DeviceFirmwareController;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServerRequest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The requests on the HTTP port: <code>/bidcos</code>, the XML-RPC callback of the BidCoS interfaces, and the POSTs of
 * the WebUI's device firmware page (<code>/pages/jpages/system/DeviceFirmware/addFirmware|deleteFirmware|showChangelog</code>),
 * whose file work runs off the event loop.
 */
public class HMServerRouteMatcher implements Handler<HttpServerRequest> {

    private static final String FIRMWARE = "/pages/jpages/system/DeviceFirmware/";
    private static final String INVALID = "${addDevFirmwareInvalid}";
    /**
     * Captures the method name without surrounding blanks, so "<methodName> listDevices
     * </methodName>" yields "listDevices".
     */
    private static final Pattern METHOD_NAME = Pattern.compile("<methodName>\\s*([^<\\s]*)\\s*</methodName>");

    private final Vertx vertx;
    /**
     * One controller serves all requests, and it is called from worker threads.
     */
    private final DeviceFirmwareController firmwareController = new DeviceFirmwareController();

    public HMServerRouteMatcher(final Vertx vertx) {
        this.vertx = vertx;
    }

    @Override
    public void handle(final HttpServerRequest request) {
        final String path = request.path();
        final boolean post = request.method() == HttpMethod.POST;
        // Read before the body arrives and captured by the handlers below.
        final String sid = request.getParam("sid");
        if (path.equals("/bidcos")) {
            request.bodyHandler(body -> answerCallback(request, body.toString()));
        } else if (post && path.equals(FIRMWARE + "addFirmware")) {
            addFirmware(request, sid);
        } else if (post && path.equals(FIRMWARE + "deleteFirmware")) {
            request.bodyHandler(body -> blocking(request, "application/json", () -> firmwareController.delete(sid, body.toString())));
        } else if (post && path.equals(FIRMWARE + "showChangelog")) {
            request.bodyHandler(body -> blocking(request, "application/json", () -> firmwareController.showChangelog(sid, body.toString())));
        } else {
            request.response().setStatusCode(404).end();
        }
    }

    /** Answers a call of a BidCoS interface with an empty result: an empty array for listDevices, else an empty string. */
    private static void answerCallback(final HttpServerRequest request, final String call) {
        final Matcher method = METHOD_NAME.matcher(call);
        // A call whose method name is listDevices gets an empty array; any other name, or a body
        // with no methodName element, gets an empty string.
        final String value = method.find() && method.group(1).equals("listDevices") ? "<array><data></data></array>" : "<string></string>";
        request.response().putHeader("Content-Type", "text/xml").end(
                "<?xml version=\"1.0\"?><methodResponse><params><param><value>" + value + "</value></param></params></methodResponse>");
    }

    /** Saves the multipart field "file" to the controller's temporary path and adds it to the firmware store. */
    private void addFirmware(final HttpServerRequest request, final String sid) {
        final AtomicBoolean uploaded = new AtomicBoolean();
        // Must be set before the body arrives, or Vert.x will not parse the form uploads.
        request.setExpectMultipart(true);
        request.uploadHandler(upload -> {
            // Uploads in other fields are not read or stored.
            if (!upload.name().equals("file")) {
                return;
            }
            uploaded.set(true);
            // getName drops any directory part of the client's file name, so "dir/fw.tgz" becomes
            // "fw.tgz".
            final String name = new File(upload.filename()).getName();
            // The whole upload is held in memory until it ends.
            final Buffer data = Buffer.buffer();
            upload.handler(data::appendBuffer);
            upload.endHandler(end -> blocking(request, "text/plain; charset=utf-8", () -> {
                if (!DeviceFirmwareController.isValidFilename(name)) {
                    return INVALID;
                }
                final String path = DeviceFirmwareController.getTempFirmwarePath(name);
                Files.write(Paths.get(path), data.getBytes());
                return firmwareController.addFirmware(sid, path);
            }));
        });
        request.endHandler(end -> {
            // When no "file" field came, the request is answered here; otherwise the blocking task
            // answers.
            if (!uploaded.get()) {
                request.response().end(INVALID);
            }
        });
    }

    /**
     * Runs the work on a worker thread and answers from the result handler. Any exception becomes
     * a 500 whose body is the exception's toString.
     */
    private void blocking(final HttpServerRequest request, final String contentType, final Callable<String> work) {
        vertx.<String> executeBlocking(promise -> {
            try {
                promise.complete(work.call());
            } catch (final Exception e) {
                promise.fail(e);
            }
        }, result -> {
            if (result.succeeded()) {
                request.response().putHeader("Content-Type", contentType).end(result.result());
            } else {
                request.response().setStatusCode(500).end(String.valueOf(result.cause()));
            }
        });
    }
}
