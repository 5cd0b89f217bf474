/*
 * The stand-in servers, for the servers that the app talks to and that can't be had here: the dating API,
 * the chat service, the chat sockets and the photo server, all over TLS, each at the hostname that the app names.
 * stubs/hosts, given to the JVM as jdk.net.hosts.file, points those names at this machine.
 * Surefire starts them before the tests run and stops them afterwards, through this JUnit RunListener, in a JVM
 * of their own (Robolectric puts its own security providers first in the tests' JVM, which a TLS server can't use).
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers extends RunListener {

    private Process servers;

    @Override
    public void testRunStarted(Description description) throws Exception {
        File log = new File(new File(System.getProperty("stubs.keystore")).getParentFile(), "servers.log");
        log.delete();
        servers = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-Dstubs.keystore=" + System.getProperty("stubs.keystore"),
                StandInServers.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        long end = System.currentTimeMillis() + 30000;
        while (!(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("ready"))) {
            if (!servers.isAlive() || System.currentTimeMillis() > end)
                throw new IllegalStateException("the stand-in servers did not start, see " + log);
            Thread.sleep(50);
        }
    }

    @Override
    public void testRunFinished(Result result) {
        servers.destroy();
    }

    /* The servers' own JVM: they run until its standard input closes */
    public static void main(String[] args) throws Exception {
        ChatService chatService = new ChatService();
        DatingApi datingApi = new DatingApi(chatService);

        // every server speaks TLS, with the key that the build makes for all their hostnames
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer datingApiServer = HttpsServer.create(new InetSocketAddress("dating-api.example", 8081), 0);
        datingApiServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        datingApiServer.createContext(DatingApi.PREFIX, datingApi::handle);
        datingApiServer.start();

        HttpsServer chatServiceServer = HttpsServer.create(new InetSocketAddress("chat-service.example", 443), 0);
        chatServiceServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        chatServiceServer.createContext("/api/1/", chatService::handle);
        chatServiceServer.start();

        ChatSockets chatSockets = new ChatSockets(chatService);
        chatSockets.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        chatSockets.start();

        // the photos that profile_photo_update took, at the URLs that the dating API gives out
        HttpsServer imageServer = HttpsServer.create(new InetSocketAddress("images.example", 443), 0);
        imageServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        imageServer.createContext("/apps/simple_parent/images/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String file = path.substring(path.lastIndexOf('/') + 1);
            byte[] photo = file.endsWith(".jpg") ? datingApi.photo(file.substring(0, file.length() - 4)) : null;
            if (photo == null) Http.reply(exchange, 404, "text/plain", "not found".getBytes());
            else Http.reply(exchange, 200, "image/jpeg", photo);
        });
        imageServer.start();

        chatSockets.started.await();
        System.out.println("ready");
        while (System.in.read() >= 0) {
        }
        System.exit(0);
    }
}
