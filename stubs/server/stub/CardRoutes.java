/*
 * Part of the stand-in backend (see StubServer): the passenger's card and wallet top-ups.
 */
package stub;

import com.google.gson.JsonObject;

import java.util.Calendar;

/**
 * The card on file, saved from a card token, from its details or from a payment nonce, and wallet
 * top-ups paid with a card token.
 */
class CardRoutes {

    private final StubServer server;

    CardRoutes(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", StubServer.API + "cards", true, request -> {
            JsonObject body = request.json();
            // Only the token's presence is checked and the card number is stored as sent, so any
            // non-empty token adds the card; nothing is sent to a card service to verify it.
            if (!hasText(body, "token")) {
                return StubServer.error(400, "The card could not be verified.");
            }
            saveCard(request.user, body.get("cardNumber").getAsString(), "");
            return StubServer.success("Card added successfully.");
        });
        server.route("POST", StubServer.API + "cards/details", true, request -> {
            JsonObject body = request.json();
            String number = body.get("cardNumber").getAsString();
            if (!validNumber(number)) {
                return StubServer.error(400, "The card number is not valid.");
            }
            if (!validExpiry(body.get("validTillMonth").getAsString(), body.get("validTillYear").getAsString())) {
                return StubServer.error(400, "The card has expired.");
            }
            if (!body.get("cvv").getAsString().matches("\\d{3,4}")) {
                return StubServer.error(400, "The CVV is not valid.");
            }
            String masked = "xxxx xxxx xxxx " + number.substring(number.length() - 4);
            saveCard(request.user, masked, "");
            JsonObject reply = StubServer.message("SUCCESS", "Card added successfully.");
            reply.addProperty("cardNumber", masked);
            return StubServer.Reply.json(reply);
        });
        server.route("POST", StubServer.API + "cards/nonce", true, request -> {
            JsonObject body = request.json();
            if (!hasText(body, "nonce")) {
                return StubServer.error(400, "The card could not be verified.");
            }
            saveCard(request.user, body.get("cardNumber").getAsString(), body.get("cardType").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "Card added successfully.");
            reply.addProperty("cardAvailable", true);
            reply.add("cardNumber", body.get("cardNumber"));
            reply.add("cardType", body.get("cardType"));
            return StubServer.Reply.json(reply);
        });
        server.route("POST", StubServer.API + "payments", true, request -> {
            JsonObject body = request.json();
            double amount = Double.parseDouble(body.get("amount").getAsString());
            // Any non-empty token counts as a successful charge. The amount goes straight onto the
            // wallet credit, rounded to cents, without any card being charged.
            if (!hasText(body, "token")) {
                return StubServer.error(400, "The card could not be charged.");
            }
            if (amount <= 0) {
                return StubServer.error(400, "Please choose an amount.");
            }
            JsonObject user = request.user;
            user.addProperty("credit", Fares.round(user.get("credit").getAsDouble() + amount));
            return StubServer.success("Your wallet is recharged with " + server.settings.get("currencySymbol").getAsString()
                    + " " + body.get("amount").getAsString() + ".");
        });
    }

    private static boolean hasText(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() && !object.get(field).getAsString().isEmpty();
    }

    private void saveCard(JsonObject user, String cardNumber, String cardType) {
        JsonObject card = new JsonObject();
        card.addProperty("cardNumber", cardNumber);
        card.addProperty("cardType", cardType);
        user.add("card", card);
    }

    private static boolean validNumber(String number) {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    private static boolean validExpiry(String month, String year) {
        Calendar now = Calendar.getInstance();
        int expiryMonth = Integer.parseInt(month);
        int expiryYear = Integer.parseInt(year);
        return expiryYear > now.get(Calendar.YEAR)
                || expiryYear == now.get(Calendar.YEAR) && expiryMonth >= now.get(Calendar.MONTH) + 1;
    }
}
