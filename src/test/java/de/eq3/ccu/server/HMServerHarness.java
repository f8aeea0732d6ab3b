package de.eq3.ccu.server;

import io.vertx.core.Vertx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;

/**
 * Starts HMServer in this JVM, once, through HMServer.main on test settings: conf/HMServer.conf with free ports
 * (HMServer.Url, Legacy.Port, Radio.Port) and every *File/*Filename/*Folder path in a temporary folder, deleted at exit.
 */
public final class HMServerHarness {

    private static Properties settings;

    private HMServerHarness() {
    }

    /** Starts the server with extra settings over the test settings (ignored once started); returns the settings used. */
    public static synchronized Properties start(final Properties extra) throws IOException {
        if (settings == null) {
            final Path dir = Files.createTempDirectory("hmserver");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(dir)));
            final Properties p = new Properties();
            try (InputStream in = new FileInputStream("conf/HMServer.conf")) {
                p.load(in);
            }
            for (final String key : p.stringPropertyNames()) {
                if (key.matches(".*(File|Filename|Folder)")) {
                    p.setProperty(key, dir.resolve(p.getProperty(key)).toString());
                }
            }
            p.setProperty("HMServer.Url", "127.0.0.1:" + freePort());
            p.setProperty("Legacy.Port", String.valueOf(freePort()));
            p.setProperty("Radio.Port", String.valueOf(freePort()));
            p.putAll(extra);
            final File conf = dir.resolve("HMServer.conf").toFile();
            try (OutputStream out = new FileOutputStream(conf)) {
                p.store(out, null);
            }
            HMServer.main(new String[] {conf.getPath()});
            if (!new File(p.getProperty("Started.File")).exists()) {
                throw new IllegalStateException("HMServer did not start");
            }
            settings = p;
        }
        return settings;
    }

    /** The started server's Vert.x. */
    public static Vertx vertx() {
        return BaseHMServer.vertx;
    }

    /** POSTs the body and returns the answer's body (throws on an HTTP error status). */
    public static String post(final String url, final String contentType, final byte[] body) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.getOutputStream().write(body);
        final ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            final byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                answer.write(buffer, 0, n);
            }
        }
        return new String(answer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void delete(final Path dir) {
        try {
            Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (final IOException e) {
            // nothing left to clean
        }
    }
}
