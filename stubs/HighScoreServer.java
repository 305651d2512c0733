/*
 * STAND-IN for River Riders' online highscore server, which is not part of this project.
 * A small HTTP server on localhost: java stubs/HighScoreServer.java PORT
 *
 * It takes the game's POST (RaftSender: one writeUTF string of key=value pairs, each value
 * ended by the character 0x0C: srl, then name/river/score of each row of the table), keeps
 * the scores it is sent, and answers 200 with pos= (the rank of the sent best score among
 * all the scores it holds), d= (its own address), srl= (the sender's serial; one it issues
 * to a sender without one), infLogin= and infHelp=, each value ended by 0x0C. A serial it
 * never issued gets 401. It keeps everything in memory only: a restart forgets it all.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HighScoreServer {

    private static final char END = 0x0C;

    private final Set<String> serials = new HashSet<>();
    private final List<Integer> scores = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HighScoreServer board = new HighScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", board::handle);
        server.start();
        System.out.println("highscore stand-in listening on http://localhost:" + port + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = new HashMap<>();
        for (String pair : new DataInputStream(exchange.getRequestBody()).readUTF().split(String.valueOf(END))) {
            int eq = pair.indexOf('=');
            if (eq > 0) request.put(pair.substring(0, eq), pair.substring(eq + 1));
        }

        String serial = request.getOrDefault("srl", "").trim();
        if (serial.isEmpty()) {
            serial = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            serials.add(serial);
        } else if (!serials.contains(serial)) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }

        int best = 0;
        for (int i = 0; request.containsKey("score" + i); i++) {
            int score = Integer.parseInt(request.get("score" + i).trim());
            if (score > 0) scores.add(score);
            best = Math.max(best, score);
        }
        int position = 1;
        for (int score : scores) {
            if (score > best) position++;
        }

        String address = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        String answer = "pos=" + position + END + "d=" + address + END + "srl=" + serial + END
                + "infLogin=Log in at " + address + " with your serial key." + END
                + "infHelp=Your serial key is " + serial + "." + END;
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
