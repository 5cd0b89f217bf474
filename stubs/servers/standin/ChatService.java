/*
 * Stand-in for the chat service's HTTP API (https://chat-service.example/api/1/...), which can't be had here:
 * accounts, the melon tokens that it gives out, and the GCM ids of each namespace, all in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class ChatService {

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> usernamesByToken = new HashMap<>();
    private final Map<String, String> gcmIds = new HashMap<>();

    /* The user that a melon token was given to, or null */
    synchronized String usernameFor(String melonToken) {
        return melonToken == null ? null : usernamesByToken.get(melonToken);
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = Http.params(exchange, new HashMap<>());
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            Http.replyJson(exchange, answer(path.substring(path.lastIndexOf('/') + 1), p));
        }
    }

    private Object answer(String call, Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        switch (call) {
            case "create_user":
                if (username.isEmpty() || p.getOrDefault("password", "").isEmpty()) return Http.error("username_and_password_required");
                if (passwords.containsKey(username)) return Http.error("username_not_available");
                passwords.put(username, p.get("password"));
                return token(username);
            case "get_user_token":
                if (!passwords.containsKey(username) || !passwords.get(username).equals(p.get("password")))
                    return Http.error("wrong_username_or_password");
                return token(username);
            case "update_gcm_id_with_namespace":
                String user = usernameFor(p.get("token"));
                if (user == null) return Http.error("invalid_token");
                gcmIds.put(p.get("namespace") + "." + user, p.get("gcm_reg_id"));
                return Http.success();
            default:
                return Http.error("unknown_call");
        }
    }

    private Map<String, Object> token(String username) {
        String token = UUID.randomUUID().toString();
        usernamesByToken.put(token, username);
        Map<String, Object> answer = new HashMap<>();
        answer.put("token", token);
        return answer;
    }
}
