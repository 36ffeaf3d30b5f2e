package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the servers the project talks to, none of which is here: one small HTTP server on
 * localhost (port: system property standin.port, default 18080) serving the files of a folder
 * (default stubs/standin). "{host}" in a file stands for this server's address.
 * <ul>
 * <li>the content host: /article/NAME is NAME.txt as the app's page, AES/CBC/PKCS5 with the
 * page key (cut or zero-padded to 16 bytes, also the IV), base64, in the article body;
 * /raw/NAME is NAME as it is;</li>
 * <li>the ad server: /ad/conf answers conf.json, /ad/pkg answers pkg.json;</li>
 * <li>the DSP server: /dsp/publish answers a new user ID on each call, /dsp/notify answers 200.</li>
 * </ul>
 * Every request's path and query is kept in requests, in order, so that a run can see them.
 */
public class StandInServer {
    public static final int DEFAULT_PORT = 18080;

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final Path folder;
    private final String pageKey;
    private final String host;

    public StandInServer(Path folder, String pageKey) throws IOException {
        this.folder = folder;
        this.pageKey = pageKey;
        int port = Integer.getInteger("standin.port", DEFAULT_PORT);
        host = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public StandInServer(String pageKey) throws IOException {
        this(Path.of("stubs", "standin"), pageKey);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        String body;
        try {
            if (path.startsWith("/article/")) {
                body = "<html><body><div class='articleBody'>\n" + encrypt(file(path.substring(9) + ".txt")) + "\n</div></body></html>";
            } else if (path.startsWith("/raw/")) {
                body = file(path.substring(5));
            } else if (path.equals("/ad/conf")) {
                body = file("conf.json");
            } else if (path.equals("/ad/pkg")) {
                body = file("pkg.json");
            } else if (path.equals("/dsp/publish")) {
                body = UUID.randomUUID().toString();
            } else if (path.equals("/dsp/notify")) {
                body = "OK";
            } else {
                body = null;
            }
        } catch (Exception e) {
            body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String file(String name) throws IOException {
        return Files.readString(folder.resolve(name), StandardCharsets.UTF_8).replace("{host}", host);
    }

    private String encrypt(String text) throws Exception {
        byte[] key = new byte[16];
        byte[] given = pageKey.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, key, 0, Math.min(given.length, key.length));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
