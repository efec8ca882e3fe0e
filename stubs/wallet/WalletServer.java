// Stand-in for the wallet server behind www.samplewallet.example and www.shop-server.example,
// which can't be had here: one wallet of users and balances, started from stubs/users.csv, answering the
// two calls that the app makes. stubs/hosts points both names at 127.0.0.1; it listens on :80 and :443,
// and takes a password over :443 only.
package wallet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WalletServer implements HttpHandler {
    private static WalletServer running;
    // user ID -> ID, password, name, email, mobile, upline ID, balance
    private final Map<String, String[]> users = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastTransaction = 0;

    /** Starts the one wallet on 127.0.0.1:80 (http) and :443 (https), if it is not running yet. */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        WalletServer wallet = new WalletServer();
        List<String> lines = Files.readAllLines(Paths.get("stubs/users.csv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] user = line.split(",", -1);
            wallet.users.put(user[0], user);
        }
        char[] password = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/wallet.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", wallet);
        https.createContext("/", wallet);
        http.start();
        https.start();
        running = wallet;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String answer = path.equals("/AndroidAddUser") ? addUser(query)
                : path.equals("/balTranMobileApps") ? transfer(query, exchange instanceof HttpsExchange) : null;
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private String addUser(Map<String, String> query) {
        String upline = query.get("Upline_id");
        if (!users.containsKey(upline)) {
            return "<ADDUSERDETAILS><STATUS>0</STATUS><ERRORMSG>Upline ID does not exist</ERRORMSG></ADDUSERDETAILS>";
        }
        String id = String.valueOf(users.keySet().stream().mapToInt(Integer::parseInt).max().getAsInt() + 1);
        String password = String.valueOf(100000 + random.nextInt(900000));
        users.put(id, new String[] {id, password, query.get("Name"), query.get("Email"), query.get("Mobile"), upline, "0"});
        return "<ADDUSERDETAILS><STATUS>1</STATUS><MSG>User added. User ID: " + id + ", Password: " + password
                + "</MSG></ADDUSERDETAILS>";
    }

    private String transfer(Map<String, String> query, boolean secure) {
        String[] from = users.get(query.get("uid"));
        String[] to = users.get(query.get("touid"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(query.get("amnt"));
        } catch (RuntimeException notANumber) {
            amount = null;
        }
        String reason = null;
        if (!secure) {
            reason = "Password sent without https";
        } else if (from == null || !from[1].equals(query.get("pass"))) {
            reason = "Invalid user ID or password";
        } else if (to == null) {
            reason = "Receiver ID does not exist";
        } else if (amount == null || amount.signum() <= 0) {
            reason = "Invalid amount";
        } else if (amount.compareTo(new BigDecimal(from[6])) > 0) {
            reason = "Insufficient balance";
        }
        if (reason != null) {
            return "<BALANCETRANSFER><RESPONSE>FAILED</RESPONSE><STATUS>" + reason + "</STATUS></BALANCETRANSFER>";
        }
        from[6] = new BigDecimal(from[6]).subtract(amount).toPlainString();
        to[6] = new BigDecimal(to[6]).add(amount).toPlainString();
        return "<BALANCETRANSFER><RESPONSE>SUCCESS</RESPONSE><STATUS>TXN" + (++lastTransaction)
                + "</STATUS></BALANCETRANSFER>";
    }
}
