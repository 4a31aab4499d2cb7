// Stand-in for the media server behind http://media-host.example/, which can't be had here. The
// login call answers with the names of the files in a folder, and each file is served by its name.
// The app reaches it as an HTTP proxy (http.proxyHost and http.proxyPort), so its URLs stay.
package media;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediaServer {

    /** Serves folder on 127.0.0.1 at port (0 for any free one); the server's address tells which. */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            List<String> names = Arrays.asList(folder.list());
            byte[] body = null;
            if (name.equals("login")) {
                Collections.sort(names);
                body = new Gson().toJson(Collections.singletonMap("data", names)).getBytes(StandardCharsets.UTF_8);
            } else if (names.contains(name)) {
                body = Files.readAllBytes(new File(folder, name).toPath());
            }
            System.out.println("media server: " + exchange.getRequestURI() + (body == null ? " 404" : " 200"));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        return server;
    }
}
