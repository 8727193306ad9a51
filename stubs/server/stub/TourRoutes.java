/*
 * Part of the stand-in backend (see StubServer): estimates, bookings and trips.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Fare estimates, bookings (now, later, shared), the trip under way with its cancel and expiry,
 * invoices, ratings, history, and the driver's part, played by /stub calls that move a trip on
 * and push each change to the passenger's socket.
 */
class TourRoutes {

    private final StubServer server;

    TourRoutes(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", StubServer.API + "tours/prebooking", true, request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("paymentPaid", unpaidTour(request.user) == null);
            JsonObject card = request.user.has("card") ? request.user.getAsJsonObject("card") : null;
            reply.addProperty("cardAvailable", card != null);
            if (card != null) {
                reply.add("cardNumber", card.get("cardNumber"));
                reply.add("cardType", card.get("cardType"));
            }
            reply.add("pkKey", server.settings.get("stripePublishableKey"));
            return StubServer.Reply.json(reply);
        });
        server.route("POST", StubServer.API + "tours/estimate", true, request -> estimate(request.user, request.json()));
        server.route("POST", StubServer.API + "tours", true, request -> book(request.user, request.json(), false));
        server.route("POST", StubServer.API + "tours/later", true, request -> book(request.user, request.json(), true));
        server.route("GET", StubServer.API + "tours/current", true, request -> {
            JsonObject tour = server.activeTour(request.user);
            return StubServer.Reply.json(tour != null ? tripUpdate(tour) : new JsonObject());
        });
        server.route("POST", StubServer.API + "tours/(\\w+)/cancel", true, request -> {
            JsonObject tour = ownTour(request);
            if (tour == null || !StubServer.ACTIVE_STATUSES.contains(tour.get("status").getAsString())
                    || tour.get("status").getAsString().equals("started")) {
                return StubServer.error(400, "This trip can no longer be cancelled.");
            }
            boolean charged = !tour.get("status").getAsString().equals("new");
            end(tour, "cancelled by passenger", charged);
            return StubServer.success(charged ? "Your trip is cancelled; the cancellation charge applies."
                    : "Your request is cancelled.");
        });
        server.route("POST", StubServer.API + "tours/(\\w+)/expire", true, request -> {
            JsonObject tour = ownTour(request);
            if (tour != null && tour.get("status").getAsString().equals("new")) {
                tour.addProperty("status", "expired");
                return StubServer.success("This trip was expired.");
            }
            return StubServer.error(400, "This trip is not waiting for a driver.");
        });
        server.route("GET", StubServer.API + "tours/(\\w+)/invoice", true, request -> {
            JsonObject tour = ownTour(request);
            return tour == null ? StubServer.error(404, "No such trip.") : StubServer.Reply.json(invoice(tour));
        });
        server.route("POST", StubServer.API + "tours/(\\w+)/rating", true, request -> {
            JsonObject tour = ownTour(request);
            if (tour == null || !tour.get("status").getAsString().equals("ended")) {
                return StubServer.error(400, "Only an ended trip can be rated.");
            }
            JsonObject rating = request.json();
            tour.addProperty("passengerRated", true);
            tour.addProperty("passengerRatings", Float.parseFloat(rating.get("rating").getAsString()));
            tour.add("passengerComments", rating.get("comment"));
            return StubServer.success("Thank you for rating your trip.");
        });
        server.route("GET", StubServer.API + "tours/history", true, request -> tourList(request.user, false));
        server.route("GET", StubServer.API + "tours/advance", true, request -> tourList(request.user, true));
        // Only one origin and one destination are read here, each as a "latitude,longitude" pair,
        // and no API key is needed. The Distance Matrix service also takes addresses, and several
        // places separated by "|", giving one row per origin and one element per destination. It
        // also requires a key.
        server.route("GET", "/maps/api/distancematrix/json", false, request -> {
            String[] origin = request.query.get("origins").split(",");
            String[] destination = request.query.get("destinations").split(",");
            long distance = Fares.roadDistance(Double.parseDouble(origin[0]), Double.parseDouble(origin[1]),
                    Double.parseDouble(destination[0]), Double.parseDouble(destination[1]));
            JsonObject element = new JsonObject();
            // The element status is always OK in this stub. The service reports cases such as
            // ZERO_RESULTS or NOT_FOUND for each element.
            element.addProperty("status", "OK");
            // Distance and duration each carry only a "value" here, worked out by Fares. The
            // service also gives a "text" field beside each value.
            element.add("distance", value(distance));
            element.add("duration", value(Fares.duration(distance)));
            JsonObject row = new JsonObject();
            row.add("elements", array(element));
            // The reply has only "rows" and "status". The service's reply also lists
            // "origin_addresses" and "destination_addresses".
            JsonObject reply = new JsonObject();
            reply.add("rows", array(row));
            reply.addProperty("status", "OK");
            return StubServer.Reply.json(reply);
        });
        server.route("POST", "/stub/tours/(\\w+)/advance", false, request -> driverAction(request, "advance"));
        server.route("POST", "/stub/tours/(\\w+)/driver-cancel", false, request -> driverAction(request, "cancelled by driver"));
        server.route("POST", "/stub/tours/(\\w+)/passenger-unavailable", false,
                request -> driverAction(request, "passenger unavailable"));
    }

    private static JsonObject value(long value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("value", value);
        return reply;
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private JsonObject ownTour(StubServer.Request request) {
        JsonObject tour = server.tours.get(request.path.group(1));
        return tour != null && tour.get("passengerId").getAsString().equals(request.user.get("userId").getAsString())
                ? tour : null;
    }

    /** The passenger's ended card trip that is not paid yet, or null. */
    JsonObject unpaidTour(JsonObject user) {
        for (JsonObject tour : server.toursOf(user)) {
            if (tour.get("status").getAsString().equals("ended") && tour.get("paymentType").getAsInt() == 2
                    && !tour.get("paymentPaid").getAsBoolean()) {
                return tour;
            }
        }
        return null;
    }

    private JsonObject carType(String carTypeId) {
        return server.findById(server.carTypes, "carTypeId", carTypeId);
    }

    private JsonObject promoCode(String code) {
        return code == null || code.isEmpty() ? null : server.findById(server.promoCodes, "promoCode", code.toUpperCase());
    }

    private static boolean hasText(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() && !object.get(field).getAsString().isEmpty();
    }

    /**
     * The estimate of a trip; without a destination, the car type's minimum fare.
     */
    private StubServer.Reply estimate(JsonObject user, JsonObject request) {
        JsonObject carType = carType(request.get("carTypeId").getAsString());
        if (carType == null) {
            return StubServer.error(400, "Please choose a car type.");
        }
        double sLatitude = request.get("sLatitude").getAsDouble();
        double sLongitude = request.get("sLongitude").getAsDouble();
        PlaceRoutes places = new PlaceRoutes(server);
        JsonObject outOfArea = places.serviceAreaMessage(sLatitude, sLongitude);
        long distance = 0;
        if (hasText(request, "dLatitude")) {
            if (outOfArea.get("message").getAsString().isEmpty()) {
                outOfArea = places.serviceAreaMessage(request.get("dLatitude").getAsDouble(),
                        request.get("dLongitude").getAsDouble());
            }
            distance = Fares.roadDistance(sLatitude, sLongitude, request.get("dLatitude").getAsDouble(),
                    request.get("dLongitude").getAsDouble());
        }
        if (!outOfArea.get("message").getAsString().isEmpty()) {
            return StubServer.Reply.json(outOfArea);
        }
        double surge = carType.get("surge").getAsDouble();
        JsonObject fare = Fares.price(carType, distance, Fares.duration(distance), 0, surge);
        double total = fare.get("total").getAsDouble();
        if (request.has("rideShareTour") && request.get("rideShareTour").getAsBoolean()) {
            total = Fares.round(total * server.settings.get("rideShareSeatShare").getAsDouble()
                    * Integer.parseInt(request.get("rideShareNoOfPassenger").getAsString()));
        }
        JsonObject promoCode = promoCode(hasText(request, "promoCode") ? request.get("promoCode").getAsString() : null);
        JsonObject reply = new JsonObject();
        reply.add("currency", server.settings.get("currencySymbol"));
        reply.addProperty("distanceInMeters", distance);
        reply.addProperty("chargesWithoutTax", total);
        reply.addProperty("estimateFareWithoutDiscount", total);
        reply.addProperty("estimateFareWithDiscount", Fares.round(total - Fares.discount(promoCode, total)));
        reply.addProperty("promoCodeApplied", promoCode != null);
        if (promoCode != null) {
            reply.add("promoCodeId", promoCode.get("promoCodeId"));
            reply.add("promoCodeModel", promoCode);
        }
        reply.add("surgePriceApplied", fare.get("surgePriceApplied"));
        if (surge > 1) {
            reply.addProperty("surgePriceId", "surge-" + carType.get("carTypeId").getAsString());
            reply.addProperty("surgePrice", surge);
        }
        reply.addProperty("cardAvailable", user.has("card"));
        return StubServer.Reply.json(reply);
    }

    private static StubServer.Reply refused(int statusCode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("type", "ERROR-BUSSINESS");
        reply.addProperty("statusCode", statusCode);
        reply.addProperty("messages", message);
        return StubServer.Reply.json(reply);
    }

    /**
     * Makes a booking, unless an earlier card trip is unpaid (status 202), a trip is under way,
     * or a place lies outside the service area.
     */
    private StubServer.Reply book(JsonObject user, JsonObject booking, boolean later) {
        if (unpaidTour(user) != null) {
            return refused(202, "You have a pending payment for an earlier trip. Please pay it first.");
        }
        if (!later && server.activeTour(user) != null) {
            return refused(400, "You already have a trip under way.");
        }
        if (carType(booking.get("carTypeId").getAsString()) == null) {
            return refused(400, "Please choose a car type.");
        }
        PlaceRoutes places = new PlaceRoutes(server);
        for (String side : new String[]{"s", "d"}) {
            JsonObject outOfArea = places.serviceAreaMessage(booking.get(side + "Latitude").getAsDouble(),
                    booking.get(side + "Longitude").getAsDouble());
            if (!outOfArea.get("message").getAsString().isEmpty()) {
                return StubServer.Reply.json(outOfArea);
            }
        }
        JsonObject tour = new JsonObject();
        String tourId = server.newId();
        tour.addProperty("tourId", tourId);
        tour.addProperty("passengerId", user.get("userId").getAsString());
        tour.add("carTypeId", booking.get("carTypeId"));
        tour.addProperty("status", later ? "rl-new" : "new");
        tour.addProperty("dateTime", later ? Long.parseLong(booking.get("rideLaterPickupTimeLogs").getAsString())
                : System.currentTimeMillis());
        tour.add("sourceAddress", booking.get("sourceAddress"));
        tour.addProperty("sourceLatitude", booking.get("sLatitude").getAsDouble());
        tour.addProperty("sourceLongitude", booking.get("sLongitude").getAsDouble());
        tour.add("destinationAddress", booking.get("destinationAddress"));
        tour.addProperty("destinationLatitude", booking.get("dLatitude").getAsDouble());
        tour.addProperty("destinationLongitude", booking.get("dLongitude").getAsDouble());
        tour.add("paymentType", booking.get("paymentType"));
        tour.addProperty("waitingTime", 0);
        tour.addProperty("rideLater", later);
        boolean rideShare = hasText(booking, "rideShareNoOfPassenger");
        tour.addProperty("rideShareTour", rideShare);
        tour.addProperty("rideShareNoOfPassenger", rideShare ? booking.get("rideShareNoOfPassenger").getAsString() : "0");
        if (booking.has("promoCodeId")) {
            tour.add("promoCodeId", booking.get("promoCodeId"));
        }
        tour.addProperty("surgePrice", booking.has("surgePrice") ? booking.get("surgePrice").getAsDouble() : 1.0);
        server.tours.put(tourId, tour);
        JsonObject reply = new JsonObject();
        reply.addProperty("type", "SUCCESS");
        reply.addProperty("tourId", tourId);
        reply.addProperty("messages", later ? "Your advance booking is made." : "Looking for a driver.");
        return StubServer.Reply.json(reply);
    }

    /**
     * The trip as the socket and the current-trip call give it: status, driver and positions.
     */
    JsonObject tripUpdate(JsonObject tour) {
        JsonObject update = new JsonObject();
        update.add("tourId", tour.get("tourId"));
        update.add("status", tour.get("status"));
        update.add("paymentType", tour.get("paymentType"));
        update.add("slatitude", tour.get("sourceLatitude"));
        update.add("slongitude", tour.get("sourceLongitude"));
        JsonObject driver = tour.has("driverId") ? server.findById(server.drivers, "driverId", tour.get("driverId").getAsString()) : null;
        if (driver != null) {
            for (String field : new String[]{"firstName", "lastName", "dPhotoUrl", "phoneNo", "carNumber", "latitude", "longitude"}) {
                update.add(field, driver.get(field));
            }
        } else {
            update.addProperty("latitude", -1.0);
            update.addProperty("longitude", -1.0);
        }
        return update;
    }

    private void push(JsonObject tour) {
        server.tripSocket.send(tour.get("passengerId").getAsString(), "PCB," + tripUpdate(tour));
    }

    /**
     * The driver's part: "advance" takes the trip to its next status (a driver of the car type
     * accepts it, arrives, starts and ends it); the others end it as named.
     */
    private StubServer.Reply driverAction(StubServer.Request request, String action) {
        JsonObject tour = request.path.group(1).equals("current") ? newestActiveTour() : server.tours.get(request.path.group(1));
        if (tour == null || !StubServer.ACTIVE_STATUSES.contains(tour.get("status").getAsString())) {
            return StubServer.error(404, "No trip under way with this id.");
        }
        String status = tour.get("status").getAsString();
        if (action.equals("advance")) {
            int next = StubServer.ACTIVE_STATUSES.indexOf(status) + 1;
            if (next == StubServer.ACTIVE_STATUSES.size()) {
                end(tour, "ended", true);
            } else {
                if (status.equals("new")) {
                    tour.add("driverId", nearestDriver(tour).get("driverId"));
                }
                tour.addProperty("status", StubServer.ACTIVE_STATUSES.get(next));
                push(tour);
            }
        } else {
            end(tour, action, action.equals("passenger unavailable"));
        }
        return StubServer.Reply.json(tripUpdate(tour));
    }

    private JsonObject newestActiveTour() {
        JsonObject newest = null;
        for (JsonObject tour : server.tours.values()) {
            if (StubServer.ACTIVE_STATUSES.contains(tour.get("status").getAsString())) {
                newest = tour;
            }
        }
        return newest;
    }

    private JsonObject nearestDriver(JsonObject tour) {
        JsonObject nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (JsonElement element : server.drivers) {
            JsonObject driver = element.getAsJsonObject();
            double distance = Fares.straightDistance(tour.get("sourceLatitude").getAsDouble(),
                    tour.get("sourceLongitude").getAsDouble(), driver.get("latitude").getAsDouble(),
                    driver.get("longitude").getAsDouble());
            boolean sameType = driver.get("carTypeId").equals(tour.get("carTypeId"));
            if (nearest == null || sameType && (!nearest.get("carTypeId").equals(tour.get("carTypeId"))
                    || distance < nearestDistance)) {
                nearest = driver;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Ends the trip with the status, charging the fare of an ended trip or, when charged, the
     * cancellation fee of a cancelled one, and tells the passenger.
     */
    void end(JsonObject tour, String status, boolean charged) {
        tour.addProperty("status", status);
        settle(tour, charged);
        push(tour);
    }

    /**
     * Charges a trip that has come to its end: the fare of an ended trip, or when charged the
     * cancellation fee; a wallet trip takes what it can from the credit, a card trip stays unpaid.
     */
    void settle(JsonObject tour, boolean charged) {
        String status = tour.get("status").getAsString();
        JsonObject carType = carType(tour.get("carTypeId").getAsString());
        JsonObject user = server.findById(server.users, "userId", tour.get("passengerId").getAsString());
        double amount;
        if (status.equals("ended")) {
            JsonObject invoice = invoice(tour);
            amount = invoice.get("total").getAsDouble() - invoice.get("promoDiscount").getAsDouble();
        } else {
            amount = charged ? carType.get("cancellationFee").getAsDouble() : 0;
        }
        double usedCredits = 0;
        if (tour.get("paymentType").getAsInt() == 3) {
            usedCredits = Math.min(amount, user.get("credit").getAsDouble());
            user.addProperty("credit", Fares.round(user.get("credit").getAsDouble() - usedCredits));
        }
        tour.addProperty("usedCredits", usedCredits);
        tour.addProperty("finalAmountCollected", Fares.round(amount - usedCredits));
        tour.addProperty("paymentPaid", tour.get("paymentType").getAsInt() != 2 || amount - usedCredits <= 0);
    }

    /**
     * A trip's invoice: route, driver, fare lines and payment, from the car type's rates, and the
     * passenger's favourites saved at its pickup and destination.
     */
    JsonObject invoice(JsonObject tour) {
        JsonObject carType = carType(tour.get("carTypeId").getAsString());
        String status = tour.get("status").getAsString();
        boolean ended = status.equals("ended");
        long distance = ended ? Fares.roadDistance(tour.get("sourceLatitude").getAsDouble(),
                tour.get("sourceLongitude").getAsDouble(), tour.get("destinationLatitude").getAsDouble(),
                tour.get("destinationLongitude").getAsDouble()) : 0;
        long duration = Fares.duration(distance);
        long waitingTime = ended ? tour.get("waitingTime").getAsLong() : 0;
        JsonObject invoice = Fares.price(carType, distance, duration, waitingTime,
                tour.has("surgePrice") ? tour.get("surgePrice").getAsDouble() : carType.get("surge").getAsDouble());
        if (!ended) {
            for (String field : new String[]{"initialFare", "bookingFees", "minimumFare", "subTotal", "total"}) {
                invoice.addProperty(field, 0);
            }
        }
        for (String field : new String[]{"tourId", "status", "dateTime", "carTypeId", "driverId", "sourceAddress",
                "sourceLatitude", "sourceLongitude", "destinationAddress", "destinationLatitude", "destinationLongitude",
                "rideShareTour", "rideShareNoOfPassenger", "passengerRated", "passengerRatings", "passengerComments"}) {
            if (tour.has(field)) {
                invoice.add(field, tour.get(field));
            }
        }
        invoice.add("userTourId", tour.get("tourId"));
        invoice.addProperty("distance", String.valueOf(distance));
        invoice.addProperty("duration", duration);
        invoice.addProperty("waitingTime", waitingTime);
        invoice.addProperty("freeDistance", 0);
        invoice.addProperty("totalTaxAmount", 0);
        invoice.addProperty("fareAdjustedAmount", 0);
        JsonObject promoCode = tour.has("promoCodeId")
                ? server.findById(server.promoCodes, "promoCodeId", tour.get("promoCodeId").getAsString()) : null;
        invoice.addProperty("promoDiscount", Fares.discount(promoCode, invoice.get("total").getAsDouble()));
        invoice.addProperty("surgePrice", tour.has("surgePrice") ? tour.get("surgePrice").getAsDouble() : 1.0);
        JsonObject driver = tour.has("driverId") ? server.findById(server.drivers, "driverId", tour.get("driverId").getAsString()) : null;
        if (driver != null) {
            invoice.add("firstName", driver.get("firstName"));
            invoice.add("dPhotoUrl", driver.get("dPhotoUrl"));
        }
        JsonArray favourites = server.findById(server.users, "userId", tour.get("passengerId").getAsString())
                .getAsJsonArray("favourites");
        invoice.add("pickupFavouriteLocationsModel",
                server.findById(favourites, "favouriteAddress", tour.get("sourceAddress").getAsString()));
        invoice.add("destinationFavouriteLocationsModel",
                server.findById(favourites, "favouriteAddress", tour.get("destinationAddress").getAsString()));
        boolean cancelled = status.equals("cancelled by passenger") || status.equals("passenger unavailable");
        invoice.addProperty("fine", cancelled && tour.has("finalAmountCollected")
                ? tour.get("finalAmountCollected").getAsDouble() + tour.get("usedCredits").getAsDouble() : 0);
        invoice.addProperty("usedCredits", tour.has("usedCredits") ? tour.get("usedCredits").getAsDouble() : 0);
        invoice.addProperty("finalAmountCollected", tour.has("finalAmountCollected")
                ? tour.get("finalAmountCollected").getAsDouble() : 0);
        boolean card = tour.get("paymentType").getAsInt() == 2;
        boolean paid = !tour.has("paymentPaid") || tour.get("paymentPaid").getAsBoolean();
        invoice.addProperty("card", card);
        invoice.addProperty("paymentPaid", paid);
        invoice.addProperty("paymentStatus", !ended && !cancelled ? "" : card ? (paid ? "Paid by card" : "Payment pending")
                : tour.get("paymentType").getAsInt() == 3 ? "Paid from wallet" : "Paid in cash");
        invoice.addProperty("staticMapImgUrl", ended ? "/images/maps/" + tour.get("tourId").getAsString() + ".png" : "");
        return invoice;
    }

    /**
     * The passenger's trips, newest first: the advance bookings, or all others.
     */
    private StubServer.Reply tourList(JsonObject user, boolean advance) {
        JsonArray list = new JsonArray();
        for (JsonObject tour : server.toursOf(user)) {
            if (tour.get("status").getAsString().startsWith("rl-") == advance) {
                list.add(invoice(tour));
            }
        }
        return StubServer.Reply.json(list);
    }
}
