package de.eq3.ccu.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.eq3.cbcs.vertx.contract.Condition;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.management.VertxManager;
import io.vertx.core.shareddata.LocalMap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class HMServerStartTest {

    @Test(timeout = 60000)
    public void startsInConditionOrderAndRegistersAtTheBidCoSInterface() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<>();
        final HttpServer bidcos = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bidcos.createContext("/", exchange -> {
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b; (b = in.read()) >= 0;) {
                    body.write(b);
                }
            }
            calls.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
            final byte[] ok = "<?xml version=\"1.0\"?><methodResponse><params><param><value></value></param></params></methodResponse>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        bidcos.start();
        final Properties extra = new Properties();
        extra.setProperty("BidCoS.Interfaces", "BidCoS-RF=http://127.0.0.1:" + bidcos.getAddress().getPort());

        final String url = HMServerHarness.start(extra).getProperty("HMServer.Url");
        bidcos.stop(0);

        assertTrue(calls.toString(), calls.stream().anyMatch(call -> call.contains("init")
                && call.contains("http://" + url + "/bidcos") && call.contains("BidCoS-RF")));
        final String answer = HMServerHarness.post("http://" + url + "/bidcos", "text/xml",
                "<?xml version=\"1.0\"?><methodCall><methodName>listDevices</methodName><params/></methodCall>".getBytes(StandardCharsets.UTF_8));
        assertTrue(answer, answer.contains("<array><data></data></array>"));

        final LocalMap<String, Long> deployed = HMServerHarness.vertx().sharedData().getLocalMap(VertxManager.MAP);
        final LocalMap<String, Long> conditions = HMServerHarness.vertx().sharedData().getLocalMap(Condition.MAP);
        assertEquals(deployed.keySet().toString(), 17, deployed.size());
        for (final String className : deployed.keySet()) {
            final WaitForCondition waitFor = Class.forName(className).getAnnotation(WaitForCondition.class);
            if (waitFor != null) {
                final Long fulfilled = conditions.get(waitFor.value());
                assertNotNull(className + " deployed without " + waitFor.value(), fulfilled);
                assertTrue(className + " deployed before " + waitFor.value(), fulfilled < deployed.get(className));
            }
        }
    }
}
