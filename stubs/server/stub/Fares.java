/*
 * Part of the stand-in backend (see StubServer): distances and fares.
 */
package stub;

import com.google.gson.JsonObject;

/**
 * Road distance and time between two points, and the fares of a car type for them.
 */
final class Fares {

    private static final double EARTH_RADIUS = 6371000;
    /** Roads are this much longer than the straight line. */
    private static final double ROAD_FACTOR = 1.3;
    /** Average town speed, in metres a second (25 km/h). */
    private static final double SPEED = 25000 / 3600.0;

    private Fares() {
    }

    /** The straight distance in metres. */
    static double straightDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /** The road distance in whole metres. */
    static long roadDistance(double lat1, double lng1, double lat2, double lng2) {
        return Math.round(straightDistance(lat1, lng1, lat2, lng2) * ROAD_FACTOR);
    }

    /** The driving time in whole seconds. */
    static long duration(long roadDistance) {
        return Math.round(roadDistance / SPEED);
    }

    /**
     * The fare lines of a trip of the car type: base and booking fee, distance, time and waiting
     * fares, raised to the minimum fare, then the surge on top.
     */
    static JsonObject price(JsonObject carType, long distance, long duration, long waitingTime, double surge) {
        JsonObject fare = new JsonObject();
        double initialFare = carType.get("baseFare").getAsDouble();
        double bookingFees = carType.get("bookingFee").getAsDouble();
        double distanceFare = carType.get("perKmFare").getAsDouble() * distance / 1000.0;
        double timeFare = carType.get("perMinuteFare").getAsDouble() * duration / 60.0;
        double waitingFare = carType.get("perMinuteFare").getAsDouble() * waitingTime / 60.0;
        double minimumFare = carType.get("minimumFare").getAsDouble();
        double subTotal = Math.max(initialFare + bookingFees + distanceFare + timeFare + waitingFare, minimumFare);
        double surgeFare = surge > 1 ? subTotal * (surge - 1) : 0;
        fare.addProperty("initialFare", initialFare);
        fare.addProperty("bookingFees", bookingFees);
        fare.addProperty("distanceFare", round(distanceFare));
        fare.addProperty("timeFare", round(timeFare));
        fare.addProperty("arrivedWaitingTimeFare", round(waitingFare));
        fare.addProperty("minimumFare", minimumFare);
        fare.addProperty("subTotal", round(subTotal));
        fare.addProperty("surgePriceApplied", surge > 1);
        fare.addProperty("surgeFare", round(surgeFare));
        fare.addProperty("total", round(subTotal + surgeFare));
        return fare;
    }

    /**
     * The money a promo code takes off a fare: a percentage (mode 1) or an amount (mode 2), never
     * more than the fare.
     */
    static double discount(JsonObject promoCode, double fare) {
        if (promoCode == null) {
            return 0;
        }
        double discount = promoCode.get("discount").getAsDouble();
        return round(Math.min(fare, promoCode.get("mode").getAsString().equals("1") ? fare * discount / 100 : discount));
    }

    static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}
