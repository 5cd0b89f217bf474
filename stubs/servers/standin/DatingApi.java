/*
 * Stand-in for the dating API (https://dating-api.example:8081/api/1/simple_parent/...), which can't be had here:
 * every call that APIHelper makes, over profiles, favorites, notifications, feedback and photos kept in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class DatingApi {

    static final String PREFIX = "/api/1/simple_parent/";
    static final String IMAGES = "https://images.example/apps/simple_parent/images/";
    static final int PAGE = 10;
    static final List<String> PROFILE_FIELDS = Arrays.asList("bio", "gender", "looking_for_male", "looking_for_female",
            "place", "looking_for_age_start", "looking_for_age_end", "birth_date", "gcm_reg_id");
    static final Map<String, String> PLACES = new LinkedHashMap<>();

    static {
        for (String place : new String[]{"London", "Manchester", "Birmingham", "Leeds", "Glasgow", "Bristol"}) {
            PLACES.put(String.valueOf(PLACES.size() + 1), place);
        }
    }

    static class Profile {
        final String username;
        final Map<String, String> fields = new HashMap<>();
        final Set<String> favorites = new LinkedHashSet<>();
        final List<Map<String, Object>> notifications = new ArrayList<>();
        byte[] photo;
        long lastSeen;

        Profile(String username) {
            this.username = username;
        }

        String get(String field) {
            return fields.getOrDefault(field, "");
        }
    }

    private final ChatService chatService;
    private final Map<String, Profile> profiles = new LinkedHashMap<>();
    private final Map<String, String> usernamesByToken = new HashMap<>();
    final List<String> feedbacks = new ArrayList<>();

    DatingApi(ChatService chatService) {
        this.chatService = chatService;
    }

    synchronized byte[] photo(String username) {
        Profile profile = profiles.get(username);
        return profile == null ? null : profile.photo;
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> p = Http.params(exchange, files);
        String call = exchange.getRequestURI().getPath().substring(PREFIX.length());
        synchronized (this) {
            Http.replyJson(exchange, answer(call, p, files));
        }
    }

    private Object answer(String call, Map<String, String> p, Map<String, byte[]> files) {
        if (call.startsWith("get_profile_info/")) {
            Profile profile = profiles.get(call.substring("get_profile_info/".length()));
            if (profile == null) return Http.error("no_such_user");
            Map<String, Object> info = new HashMap<>();
            for (String field : new String[]{"bio", "birth_date", "gender"}) info.put(field, profile.get(field));
            info.put("place", PLACES.getOrDefault(profile.get("place"), ""));
            info.put("photo", photoUrl(profile, "profile/"));
            return info;
        }
        switch (call) {
            case "get_places":
                List<Map<String, Object>> places = new ArrayList<>();
                for (Map.Entry<String, String> place : PLACES.entrySet()) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("Code", place.getKey());
                    row.put("Name", place.getValue());
                    places.add(row);
                }
                return places;
            case "melon_signin":
                String melonUser = chatService.usernameFor(p.get("melon_token"));
                if (melonUser == null) return Http.error("invalid_melon_token");
                profiles.computeIfAbsent(melonUser, Profile::new);
                String token = UUID.randomUUID().toString();
                usernamesByToken.put(token, melonUser);
                Map<String, Object> answer = new HashMap<>();
                answer.put("token", token);
                return answer;
            case "latest_profiles":
                return page(newestFirst(profiles.values()), p);
            case "search_profiles":
                List<Profile> found = new ArrayList<>();
                for (Profile profile : profiles.values()) {
                    if (matches(profile, p)) found.add(profile);
                }
                return page(newestFirst(found), p);
            case "search_profile_with_username":
                List<Profile> named = new ArrayList<>();
                for (Profile profile : profiles.values()) {
                    if (profile.username.toLowerCase().contains(p.getOrDefault("username", "").toLowerCase()))
                        named.add(profile);
                }
                return page(named, p);
        }

        // the calls of a signed in user
        Profile user = profiles.get(usernamesByToken.get(p.get("token")));
        if (user == null) return Http.error("invalid_token");
        Profile other = profiles.get(p.get("favorited_username"));
        switch (call) {
            case "update_last_seen":
                user.lastSeen = System.currentTimeMillis();
                if (p.containsKey("gcm_reg_id")) user.fields.put("gcm_reg_id", p.get("gcm_reg_id"));
                return Http.success();
            case "profile_update":
                for (String field : PROFILE_FIELDS) {
                    if (p.containsKey(field)) user.fields.put(field, p.get(field));
                }
                return Http.success();
            case "profile_photo_update":
                if (!files.containsKey("photo")) return Http.error("photo_required");
                user.photo = files.get("photo");
                return Http.success();
            case "favorite_add":
                if (other == null || other == user) return Http.error("no_such_user");
                if (user.favorites.add(other.username)) {
                    Map<String, Object> notification = new HashMap<>();
                    notification.put("text", user.username + " added you to favorites");
                    notification.put("click_type", "profile");
                    notification.put("click_value", user.username);
                    notification.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
                    other.notifications.add(0, notification);
                }
                return Http.success();
            case "favorite_delete":
                if (other == null) return Http.error("no_such_user");
                user.favorites.remove(other.username);
                return Http.success();
            case "is_favorited":
                Map<String, Object> favorited = new HashMap<>();
                favorited.put("is_favorited", other != null && user.favorites.contains(other.username));
                return favorited;
            case "favorite_list":
                List<Profile> favorites = new ArrayList<>();
                for (String username : user.favorites) favorites.add(profiles.get(username));
                return page(favorites, p);
            case "favorited_me_list":
                List<Profile> fans = new ArrayList<>();
                for (Profile profile : profiles.values()) {
                    if (profile.favorites.contains(user.username)) fans.add(profile);
                }
                return page(fans, p);
            case "notification_list":
                return user.notifications;
            case "feedback_add":
                if (p.getOrDefault("text", "").trim().isEmpty()) return Http.error("text_required");
                feedbacks.add(user.username + ": " + p.get("text"));
                return Http.success();
            default:
                return Http.error("unknown_call");
        }
    }

    /* The search filters: sought gender, what the profile looks for, place, birth date range, the seeker's age */
    private static boolean matches(Profile profile, Map<String, String> p) {
        if (p.containsKey("gender") && !p.get("gender").equals(profile.get("gender"))) return false;
        if ("1".equals(p.get("looking_for_male")) && !profile.get("looking_for_male").equals("1")) return false;
        if ("1".equals(p.get("looking_for_female")) && !profile.get("looking_for_female").equals("1")) return false;
        String place = p.getOrDefault("place", "0");
        if (!place.equals("0") && !place.equals(profile.get("place"))) return false;
        if (p.containsKey("birth_date_start") || p.containsKey("birth_date_end")) {
            if (profile.get("birth_date").isEmpty()) return false;
            long birthDate = Long.parseLong(profile.get("birth_date"));
            if (p.containsKey("birth_date_start") && birthDate < Long.parseLong(p.get("birth_date_start"))) return false;
            if (p.containsKey("birth_date_end") && birthDate > Long.parseLong(p.get("birth_date_end"))) return false;
        }
        if (p.containsKey("looking_for_age")) {
            int age = Integer.parseInt(p.get("looking_for_age"));
            if (!profile.get("looking_for_age_start").isEmpty() && age < Integer.parseInt(profile.get("looking_for_age_start")))
                return false;
            if (!profile.get("looking_for_age_end").isEmpty() && age > Integer.parseInt(profile.get("looking_for_age_end")))
                return false;
        }
        return true;
    }

    private static List<Profile> newestFirst(Iterable<Profile> profiles) {
        List<Profile> list = new ArrayList<>();
        for (Profile profile : profiles) list.add(0, profile);
        return list;
    }

    private static List<Map<String, Object>> page(List<Profile> profiles, Map<String, String> p) {
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Profile profile : profiles.subList(Math.min(offset, profiles.size()), Math.min(offset + PAGE, profiles.size()))) {
            Map<String, Object> row = new HashMap<>();
            row.put("username", profile.username);
            row.put("bio", profile.get("bio"));
            row.put("birth_date", profile.get("birth_date"));
            row.put("place", PLACES.getOrDefault(profile.get("place"), ""));
            row.put("photo", photoUrl(profile, "profile_50/"));
            rows.add(row);
        }
        return rows;
    }

    private static String photoUrl(Profile profile, String size) {
        return profile.photo == null ? "" : IMAGES + size + profile.username + ".jpg";
    }
}
