/*
 * Part of the stand-in backend (see StubServer): pending trip payments through the card gateway
 * and mobile money, with a plain page for each gateway.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The unpaid card trip, looked up for either gateway. The card gateway takes the order with its
 * amount encrypted by the order's RSA key; mobile money authorizes a subscriber. Each gateway page
 * offers pay and cancel, records the outcome against the order and returns to the app's redirect
 * address; the status calls report it.
 */
class PaymentRoutes {

    private static final String GATEWAY = "/gateway/";

    private final StubServer server;
    private final Map<String, KeyPair> orderKeys = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();

    PaymentRoutes(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", StubServer.API + "payments/pending", true, request -> {
            JsonObject reply = new JsonObject();
            reply.add("pendingPaymentDetails", pendingDetails(request.user));
            JsonObject ccAvenue = new JsonObject();
            // The access code and merchant id are fixed values. The live and the test URL both
            // point at this server's own gateway page, so neither mode reaches a real payment
            // gateway.
            ccAvenue.addProperty("accessCode", "AC-LANRITRO");
            ccAvenue.addProperty("merchantId", "M-LANRITRO");
            ccAvenue.addProperty("liveURL", gatewayUrl("ccavenue/transaction"));
            ccAvenue.addProperty("testURL", gatewayUrl("ccavenue/transaction"));
            reply.add("ccAvenueDetails", ccAvenue);
            return StubServer.Reply.json(reply);
        });
        server.route("GET", StubServer.API + "mobilemoney/pending", true, request -> {
            JsonObject reply = new JsonObject();
            reply.add("pendingPaymentDetails", pendingDetails(request.user));
            JsonObject subGateway = new JsonObject();
            subGateway.addProperty("subPaymentGatewayId", 1);
            JsonArray subGateways = new JsonArray();
            subGateways.add(subGateway);
            reply.add("subPaymentGatewayDetails", subGateways);
            return StubServer.Reply.json(reply);
        });
        server.route("GET", StubServer.API + "ccavenue/rsakey", true, request -> {
            JsonObject tour = unpaidTour(request.user, request.query.get("tourId"));
            JsonObject reply = new JsonObject();
            if (tour == null) {
                reply.addProperty("rsaKey", "ERROR: no unpaid trip with this id");
            } else {
                // A fresh 2048-bit RSA pair is made on each request and replaces any earlier key
                // for the trip. An amount encrypted with an earlier key then no longer decrypts on
                // the gateway page.
                KeyPair keyPair = newKeyPair();
                orderKeys.put(tour.get("tourId").getAsString(), keyPair);
                reply.addProperty("rsaKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            }
            return StubServer.Reply.json(reply);
        });
        server.route("GET", GATEWAY + "ccavenue/transaction", false, this::ccAvenuePage);
        server.route("POST", GATEWAY + "ccavenue/pay", false, request -> {
            JsonObject order = orders.get(request.query.get("order_id"));
            // The outcome is read from the button's query parameter. No card details are ever
            // asked for, unlike a real card gateway page, so pressing Pay is enough to mark the
            // trip paid.
            boolean paid = request.query.get("outcome").equals("Success");
            order.addProperty("orderStatus", paid ? "Success" : "Aborted");
            order.addProperty("bankRefNo", paid ? "BR" + server.newId() : "null");
            order.addProperty("cardName", paid ? "Visa" : "null");
            order.addProperty("paymentMode", paid ? "Credit Card" : "null");
            markPaid(order, paid);
            return StubServer.Reply.redirect(order.get("redirectUrl").getAsString() + "?order_id="
                    + order.get("orderId").getAsString());
        });
        server.route("POST", StubServer.API + "ccavenue/status", true, request -> {
            JsonObject order = orders.get(request.json().get("rechargeOrderId").getAsString());
            JsonObject reply = new JsonObject();
            reply.add("rechargeCcavenueResponseLogModel", order != null ? order : new JsonObject());
            return StubServer.Reply.json(reply);
        });
        server.route("(GET|POST)", StubServer.API + "(ccavenue|mobilemoney)/redirect\\w*", false,
                request -> StubServer.Reply.html("<html><body><p>Returning to the app…</p></body></html>"));
        server.route("POST", StubServer.API + "mobilemoney/authorize", true, this::authorize);
        server.route("GET", GATEWAY + "mobilemoney/checkout", false, request -> {
            JsonObject order = orders.get(request.query.get("tourId"));
            return order == null ? StubServer.error(404, "No such order.") : StubServer.Reply.html(page(
                    "Mobile money", "Pay " + order.get("amount").getAsString() + " from " + order.get("subscriberId").getAsString(),
                    GATEWAY + "mobilemoney/pay?tourId=" + order.get("orderId").getAsString(), "success", "cancel"));
        });
        server.route("POST", GATEWAY + "mobilemoney/pay", false, request -> {
            JsonObject order = orders.get(request.query.get("tourId"));
            // The outcome here is also taken from the button's query parameter. No subscriber is
            // asked to confirm on a phone, so the payment completes as soon as Pay is pressed.
            boolean paid = request.query.get("outcome").equals("success");
            order.addProperty("transactionStatus", paid ? "SUCCESS" : "cancel");
            order.addProperty("transactionMessage", paid ? "The payment is complete." : "The payment was cancelled.");
            order.addProperty("transactionRefId", paid ? "MM" + server.newId() : "null");
            markPaid(order, paid);
            return StubServer.Reply.redirect(order.get("localRedirectUrl").getAsString() + "?tourId="
                    + order.get("orderId").getAsString());
        });
        server.route("GET", StubServer.API + "mobilemoney/status", true, request -> {
            JsonObject order = orders.get(request.query.get("tourId"));
            return StubServer.Reply.json(order != null && order.has("transactionStatus") ? order : new JsonObject());
        });
    }

    private String gatewayUrl(String path) {
        return "http://" + server.host + ":" + server.port + GATEWAY + path;
    }

    private static KeyPair newKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private JsonObject unpaidTour(JsonObject user, String tourId) {
        JsonObject tour = server.tourRoutes.unpaidTour(user);
        return tour != null && tour.get("tourId").getAsString().equals(tourId) ? tour : null;
    }

    /**
     * The unpaid card trip of the user, or a trip id of "-1" when every trip is paid.
     */
    private JsonObject pendingDetails(JsonObject user) {
        JsonObject tour = server.tourRoutes.unpaidTour(user);
        JsonObject details = new JsonObject();
        if (tour == null) {
            details.addProperty("tourId", "-1");
            return details;
        }
        JsonObject update = server.tourRoutes.tripUpdate(tour);
        details.add("tourId", tour.get("tourId"));
        details.add("userTourId", tour.get("tourId"));
        details.add("sourceAddress", tour.get("sourceAddress"));
        details.add("destinationAddress", tour.get("destinationAddress"));
        details.add("finalAmountCollected", tour.get("finalAmountCollected"));
        details.add("dateTime", tour.get("dateTime"));
        details.add("firstName", update.get("firstName"));
        details.add("dPhotoUrl", update.get("dPhotoUrl"));
        details.add("pFirstName", user.get("firstName"));
        details.add("pLastName", user.get("lastName"));
        details.add("pEmail", user.get("email"));
        return details;
    }

    private void markPaid(JsonObject order, boolean paid) {
        if (paid) {
            JsonObject tour = server.tours.get(order.get("orderId").getAsString());
            tour.addProperty("paymentPaid", true);
        }
    }

    /**
     * The card gateway's page for an order: the amount decrypted with the order's key, with pay
     * and cancel.
     */
    private StubServer.Reply ccAvenuePage(StubServer.Request request) throws Exception {
        Map<String, String> form = request.query;
        KeyPair keyPair = orderKeys.get(form.get("order_id"));
        if (keyPair == null) {
            return StubServer.error(400, "No key was issued for this order.");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        // The encrypted value is decrypted with the order's private key and read as key=value
        // pairs joined by "&". Only the amount and currency fields are used; the rest of the
        // request is ignored.
        String payment = new String(cipher.doFinal(Base64.getDecoder().decode(form.get("enc_val"))), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String pair : payment.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", form.get("order_id"));
        order.addProperty("amount", Double.parseDouble(fields.get("amount")));
        order.addProperty("orderStatus", "Initiated");
        order.addProperty("redirectUrl", form.get("redirect_url"));
        orders.put(form.get("order_id"), order);
        return StubServer.Reply.html(page("Card payment", "Pay " + fields.get("currency") + " " + fields.get("amount")
                + " for order " + form.get("order_id"), GATEWAY + "ccavenue/pay?order_id=" + form.get("order_id"),
                "Success", "Aborted"));
    }

    private StubServer.Reply authorize(StubServer.Request request) {
        JsonObject body = request.json();
        JsonObject tour = unpaidTour(request.user, body.get("tourId").getAsString());
        if (tour == null) {
            return StubServer.error(400, "No unpaid trip with this id.");
        }
        // The check accepts only a number made of 255 followed by nine digits. No mobile money
        // provider is asked whether the subscriber exists.
        if (!body.get("subscriberId").getAsString().matches("255\\d{9}")) {
            return StubServer.error(400, "The mobile money number is not valid.");
        }
        JsonObject order = new JsonObject();
        order.add("orderId", tour.get("tourId"));
        order.add("userTourId", tour.get("tourId"));
        order.add("amount", tour.get("finalAmountCollected"));
        order.add("subscriberId", body.get("subscriberId"));
        order.addProperty("localRedirectUrl", server.apiUrl() + "mobilemoney/redirect");
        orders.put(tour.get("tourId").getAsString(), order);
        JsonObject reply = new JsonObject();
        reply.addProperty("redirectUrl", gatewayUrl("mobilemoney/checkout?tourId=" + tour.get("tourId").getAsString()));
        reply.add("localRedirectUrl", order.get("localRedirectUrl"));
        reply.add("tourId", tour.get("tourId"));
        return StubServer.Reply.json(reply);
    }

    /**
     * A plain gateway page: what is paid, and a pay and a cancel button.
     */
    private static String page(String title, String text, String action, String payOutcome, String cancelOutcome) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p>"
                + "<form method=\"post\" action=\"" + action + "&outcome=" + payOutcome + "\"><button>Pay</button></form>"
                + "<form method=\"post\" action=\"" + action + "&outcome=" + cancelOutcome + "\"><button>Cancel</button></form>"
                + "</body></html>";
    }
}
