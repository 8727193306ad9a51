/*
 * Part of the stand-in backend (see StubServer): sign-in, the user and profile, credit, settings,
 * car types, emergency contacts and notifications.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Sign-in and the user's account.
 */
class AccountRoutes {

    private final StubServer server;

    AccountRoutes(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "/stub/reset", false, request -> {
            server.seed();
            return StubServer.success("Data reset");
        });
        server.route("POST", StubServer.API + "login", false, this::login);
        server.route("POST", StubServer.API + "logout", true, request -> {
            server.sessions.values().remove(request.user.get("userId").getAsString());
            return StubServer.success("You are signed out.");
        });
        server.route("GET", StubServer.API + "settings", true, request -> StubServer.Reply.json(server.settings));
        server.route("GET", StubServer.API + "user", true, request -> StubServer.Reply.json(publicUser(request.user)));
        server.route("GET", StubServer.API + "credit", true, request -> {
            JsonObject credit = new JsonObject();
            credit.add("credit", request.user.get("credit"));
            return StubServer.Reply.json(credit);
        });
        server.route("GET", StubServer.API + "cartypes", true, request -> StubServer.Reply.json(server.carTypes));
        server.route("POST", StubServer.API + "devices", true, request -> {
            server.devices.put(request.user.get("userId").getAsString(),
                    request.json().get("deviceToken").getAsString());
            return StubServer.success("Device registered.");
        });
        server.route("POST", StubServer.API + "drivers/(\\w+)/favourite", true, request -> {
            JsonObject driver = server.findById(server.drivers, "driverId", request.path.group(1));
            if (driver == null) {
                return StubServer.error(404, "No such driver.");
            }
            JsonArray favourites = request.user.getAsJsonArray("favouriteDrivers");
            if (server.findById(favourites, "driverId", driver.get("driverId").getAsString()) == null) {
                favourites.add(driverEntry(driver));
            }
            return StubServer.success(driver.get("firstName").getAsString() + " is one of your favourite drivers.");
        });
        server.route("DELETE", StubServer.API + "drivers/(\\w+)/favourite", true, request -> {
            JsonArray favourites = request.user.getAsJsonArray("favouriteDrivers");
            JsonObject favourite = server.findById(favourites, "driverId", request.path.group(1));
            if (favourite != null) {
                favourites.remove(favourite);
            }
            return StubServer.success("The driver is no longer one of your favourites.");
        });
        server.route("GET", StubServer.API + "drivers/favourites", true,
                request -> StubServer.Reply.json(request.user.getAsJsonArray("favouriteDrivers")));
        server.route("PUT", StubServer.API + "user", true, this::editUser);
        server.route("POST", StubServer.API + "user/image", true, request -> {
            String name = request.user.get("userId").getAsString() + "-" + server.newId();
            server.userImages.put(name, filePart(request.raw));
            JsonObject reply = new JsonObject();
            reply.addProperty("photoUrl", "/images/users/" + name + ".jpg");
            return StubServer.Reply.json(reply);
        });
        server.route("GET", "/lanritro/images/users/([\\w-]+)\\.jpg", false, request -> {
            byte[] image = server.userImages.get(request.path.group(1));
            if (image == null) {
                return StubServer.error(404, "No such picture.");
            }
            StubServer.Reply reply = new StubServer.Reply();
            reply.contentType = "image/jpeg";
            reply.body = image;
            return reply;
        });
        server.route("GET", StubServer.API + "emergency", true, request -> emergencyContacts(request.user));
        server.route("POST", StubServer.API + "emergency", true, this::addEmergencyContacts);
        server.route("GET", StubServer.API + "notifications", true, request -> {
            JsonArray notifications = request.user.getAsJsonArray("notifications");
            String[] messages = new String[notifications.size()];
            for (int i = 0; i < messages.length; i++) {
                JsonObject notification = notifications.get(i).getAsJsonObject();
                messages[i] = notification.get("message").getAsString();
                notification.addProperty("read", true);
            }
            return StubServer.success(messages);
        });
        server.route("GET", StubServer.API + "notifications/count", true, request -> {
            int unread = 0;
            for (JsonElement notification : request.user.getAsJsonArray("notifications")) {
                if (!notification.getAsJsonObject().get("read").getAsBoolean()) {
                    unread++;
                }
            }
            JsonObject count = new JsonObject();
            count.addProperty("count", unread);
            return StubServer.Reply.json(count);
        });
    }

    /**
     * A driver as the favourite list gives it.
     */
    private JsonObject driverEntry(JsonObject driver) {
        JsonObject entry = new JsonObject();
        for (String field : new String[]{"driverId", "firstName", "lastName", "phoneNo", "carNumber", "dPhotoUrl"}) {
            entry.add(field, driver.get(field));
        }
        return entry;
    }

    /**
     * Saves the profile; a mobile number that another account holds is refused.
     */
    private StubServer.Reply editUser(StubServer.Request request) {
        JsonObject body = request.json();
        for (JsonElement element : server.users) {
            JsonObject other = element.getAsJsonObject();
            if (other != request.user && other.get("phoneNo").equals(body.get("phoneNo"))
                    && other.get("phoneNoCode").equals(body.get("phoneNoCode"))) {
                return StubServer.error(409, "Another account has this mobile number.");
            }
        }
        for (String field : new String[]{"firstName", "lastName", "email", "phoneNo", "phoneNoCode", "photoUrl"}) {
            if (body.has(field)) {
                request.user.add(field, body.get(field));
            }
        }
        return StubServer.success("Your profile is saved.");
    }

    /**
     * The first file of a multipart form: the bytes between its headers and the next boundary.
     */
    private byte[] filePart(byte[] form) {
        String text = new String(form, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
        return text.substring(start, text.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    }

    private StubServer.Reply emergencyContacts(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.add("mContactModel", user.getAsJsonArray("emergencyContacts"));
        return StubServer.Reply.json(reply);
    }

    /**
     * Adds the picked contacts, {"name", "phoneNo"} each, up to two in all; a number already
     * among them is refused.
     */
    private StubServer.Reply addEmergencyContacts(StubServer.Request request) {
        JsonArray contacts = request.user.getAsJsonArray("emergencyContacts");
        JsonArray picked = JsonParser.parseString(request.body).getAsJsonArray();
        if (contacts.size() + picked.size() > 2) {
            return StubServer.error(400, "You can add at most 2 emergency contacts.");
        }
        for (JsonElement element : picked) {
            String phoneNo = element.getAsJsonObject().get("phoneNo").getAsString();
            if (server.findById(contacts, "contactNumber", phoneNo) != null) {
                return StubServer.error(409, phoneNo + " is already an emergency contact.");
            }
        }
        for (JsonElement element : picked) {
            JsonObject contact = new JsonObject();
            contact.add("contactName", element.getAsJsonObject().get("name"));
            contact.add("contactNumber", element.getAsJsonObject().get("phoneNo"));
            contacts.add(contact);
        }
        return emergencyContacts(request.user);
    }

    private StubServer.Reply login(StubServer.Request request) {
        JsonObject body = request.json();
        String phoneNo = body.has("phoneNo") ? body.get("phoneNo").getAsString() : "";
        String phoneNoCode = body.has("phoneNoCode") ? body.get("phoneNoCode").getAsString() : "";
        String password = body.has("password") ? body.get("password").getAsString() : "";
        for (JsonElement element : server.users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("phoneNo").getAsString().equals(phoneNo)
                    && user.get("phoneNoCode").getAsString().equals(phoneNoCode)) {
                if (!user.get("password").getAsString().equals(password)) {
                    return StubServer.error(401, "The password is wrong.");
                }
                JsonObject reply = publicUser(user);
                reply.addProperty("sessionKey", server.newSession(user));
                return StubServer.Reply.json(reply);
            }
        }
        return StubServer.error(401, "No account has this mobile number.");
    }

    /**
     * The user as the app sees it: no password, and "inprogress" while a trip is under way.
     */
    JsonObject publicUser(JsonObject user) {
        JsonObject reply = new JsonObject();
        for (String field : new String[]{"userId", "userRole", "firstName", "lastName", "email", "phoneNo",
                "phoneNoCode", "photoUrl"}) {
            reply.add(field, user.get(field));
        }
        reply.addProperty("verified", true);
        reply.addProperty("status", server.activeTour(user) != null ? "inprogress" : "");
        return reply;
    }
}
