/*
 * Part of the stand-in backend (see StubServer): distances and fares.
 */
package stub;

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
}
