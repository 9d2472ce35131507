// Stand-in for the app's backend (api.backend.example, config.example) on 127.0.0.1:443; the SMS is printed.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, Map<String, String>> accounts = new HashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/backend.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/api/common/sendSmsForRegister", ex -> answer(ex, sendSms(query(ex))));
        server.createContext("/api/api/register", ex -> answer(ex, register(query(ex))));
        server.createContext("/api/api/common/config", ex -> answer(ex, Files.readString(Path.of("stubs/config.json"))));
        server.start();
    }

    static synchronized String sendSms(Map<String, String> q) {
        String phone = q.get("phone");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": 您的注册验证码是 " + code);
        return result(true, "");
    }

    static synchronized String register(Map<String, String> q) {
        String account = q.getOrDefault("account", "");
        if (!q.getOrDefault("sms", "").equals(codes.get(account))) {
            return result(false, "验证码错误");
        }
        if (accounts.containsKey(account)) {
            return result(false, "该账号已注册");
        }
        codes.remove(account);
        accounts.put(account, q);
        return result(true, "");
    }

    static String result(boolean success, String errMsg) {
        return "{\"success\":" + success + ",\"errMsg\":\"" + errMsg + "\"}";
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static void answer(HttpExchange ex, String json) throws java.io.IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
