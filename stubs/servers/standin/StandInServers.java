/*
 * The stand-in servers, for the servers that the app talks to and that can't be had here: the dating API,
 * the chat service, the chat sockets and the photo server (HTTPS), each at the hostname that the app names.
 * stubs/hosts, given to the JVM as jdk.net.hosts.file, points those names at this machine.
 * Surefire starts them before the tests run and stops them afterwards, as this JUnit RunListener.
 */
package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers extends RunListener {

    private HttpServer datingApiServer;
    private HttpServer chatServiceServer;
    private HttpsServer imageServer;
    private ChatSockets chatSockets;

    @Override
    public void testRunStarted(Description description) throws Exception {
        ChatService chatService = new ChatService();
        DatingApi datingApi = new DatingApi(chatService);

        datingApiServer = HttpServer.create(new InetSocketAddress("dating-api.example", 8081), 0);
        datingApiServer.createContext(DatingApi.PREFIX, datingApi::handle);
        datingApiServer.start();

        chatServiceServer = HttpServer.create(new InetSocketAddress("chat-service.example", 80), 0);
        chatServiceServer.createContext("/api/1/", chatService::handle);
        chatServiceServer.start();

        chatSockets = new ChatSockets(chatService);
        chatSockets.start();

        // the photos that profile_photo_update took, at the URLs that the dating API gives out
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        imageServer = HttpsServer.create(new InetSocketAddress("images.example", 443), 0);
        imageServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        imageServer.createContext("/apps/simple_parent/images/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String file = path.substring(path.lastIndexOf('/') + 1);
            byte[] photo = file.endsWith(".jpg") ? datingApi.photo(file.substring(0, file.length() - 4)) : null;
            if (photo == null) Http.reply(exchange, 404, "text/plain", "not found".getBytes());
            else Http.reply(exchange, 200, "image/jpeg", photo);
        });
        imageServer.start();
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        datingApiServer.stop(0);
        chatServiceServer.stop(0);
        imageServer.stop(0);
        chatSockets.stop(1000);
    }
}
