/*
 * Part of the stand-in backend (see StubServer): places, favourites and the Google-style web calls.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The passenger's earlier places and favourites, the service area check, and the Google-style
 * place autocomplete, place details, geocode and reverse geocode, all answered from the place list.
 */
class PlaceRoutes {

    /** How far a place may lie from a position for a reverse geocode to name it, in metres. */
    private static final double NEAREST_PLACE_RANGE = 2000;
    private static final int FAVOURITES_PAGE = 10;

    private final StubServer server;

    PlaceRoutes(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", StubServer.API + "tours/destinations", true, request -> earlierPlaces(request.user, "destination"));
        server.route("GET", StubServer.API + "tours/pickups", true, request -> earlierPlaces(request.user, "source"));
        server.route("GET", StubServer.API + "favourites", true, request -> {
            int start = Integer.parseInt(request.query.getOrDefault("start", "0"));
            JsonArray favourites = request.user.getAsJsonArray("favourites");
            JsonArray page = new JsonArray();
            for (int i = start; i < favourites.size() && i < start + FAVOURITES_PAGE; i++) {
                page.add(favourites.get(i));
            }
            return StubServer.Reply.json(page);
        });
        server.route("POST", StubServer.API + "favourites", true, request -> {
            JsonObject favourite = request.json();
            favourite.addProperty("favouriteLocationsId", server.newId());
            request.user.getAsJsonArray("favourites").add(favourite);
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "The location is saved as " + favourite.get("favouriteNickname").getAsString() + ".");
            reply.add("favouriteLocationsId", favourite.get("favouriteLocationsId"));
            return StubServer.Reply.json(reply);
        });
        server.route("DELETE", StubServer.API + "favourites/(\\w+)", true, request -> {
            JsonArray favourites = request.user.getAsJsonArray("favourites");
            JsonObject favourite = server.findById(favourites, "favouriteLocationsId", request.path.group(1));
            if (favourite == null) {
                return StubServer.error(404, "No such favourite location.");
            }
            favourites.remove(favourite);
            return StubServer.success("The location is removed from favourites.");
        });
        server.route("POST", StubServer.API + "locations/validate/(pickup|destination)", true, request -> {
            JsonObject body = request.json();
            String side = request.path.group(1).equals("pickup") ? "s" : "d";
            return StubServer.Reply.json(serviceAreaMessage(body.get(side + "Latitude").getAsDouble(),
                    body.get(side + "Longitude").getAsDouble()));
        });
        // No API key or language parameter is read by these map routes, unlike Google's web
        // services, which refuse a request that has no valid key.
        server.route("GET", "/maps/api/place/autocomplete/json", false, request -> autocomplete(request.query.get("input")));
        server.route("GET", "/maps/api/place/details/json", false, request -> {
            JsonObject place = server.findById(server.places, "placeId", request.query.get("placeid"));
            JsonObject reply = new JsonObject();
            if (place != null) {
                // The place details result uses the same shape as a geocode result and has no name
                // field, unlike Google's place details.
                reply.add("result", geocodeResult(place));
            }
            reply.addProperty("status", place != null ? "OK" : "NOT_FOUND");
            return StubServer.Reply.json(reply);
        });
        server.route("GET", "/maps/api/geocode/json", false, request -> {
            JsonObject place;
            if (request.query.containsKey("place_id")) {
                place = server.findById(server.places, "placeId", request.query.get("place_id"));
            } else {
                String[] latLng = request.query.get("latlng").split(",");
                // A reverse geocode gives at most one result: the nearest listed place within 2000
                // m. Google can return several addresses for a position.
                place = nearestPlace(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            }
            JsonArray results = new JsonArray();
            if (place != null) {
                // Each result carries only the formatted address, the location and the place id.
                // It has no address_components or types, which Google's geocoding results include.
                results.add(geocodeResult(place));
            }
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            reply.addProperty("status", place != null ? "OK" : "ZERO_RESULTS");
            return StubServer.Reply.json(reply);
        });
    }

    /**
     * The different addresses of the passenger's trips on one side, newest trip first.
     */
    private StubServer.Reply earlierPlaces(JsonObject user, String side) {
        Map<String, JsonObject> places = new LinkedHashMap<>();
        for (JsonObject tour : server.toursOf(user)) {
            String address = tour.get(side + "Address").getAsString();
            if (!places.containsKey(address)) {
                JsonObject place = new JsonObject();
                place.addProperty(side + "Address", address);
                place.add(side + "Latitude", tour.get(side + "Latitude"));
                place.add(side + "Longitude", tour.get(side + "Longitude"));
                places.put(address, place);
            }
        }
        JsonArray reply = new JsonArray();
        places.values().forEach(reply::add);
        return StubServer.Reply.json(reply);
    }

    /**
     * The places whose name or address holds the typed text, ignoring case.
     */
    private StubServer.Reply autocomplete(String input) {
        JsonArray predictions = new JsonArray();
        String text = input == null ? "" : input.trim().toLowerCase();
        for (JsonElement element : server.places) {
            JsonObject place = element.getAsJsonObject();
            // Matching is a plain substring test on the place's name and address over the stored
            // place list, so no location bias or ranking is applied.
            if (!text.isEmpty() && (place.get("name").getAsString().toLowerCase().contains(text)
                    || place.get("address").getAsString().toLowerCase().contains(text))) {
                JsonObject prediction = new JsonObject();
                prediction.add("place_id", place.get("placeId"));
                prediction.add("description", place.get("address"));
                JsonObject formatting = new JsonObject();
                formatting.add("main_text", place.get("name"));
                prediction.add("structured_formatting", formatting);
                predictions.add(prediction);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("predictions", predictions);
        reply.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        return StubServer.Reply.json(reply);
    }

    private JsonObject geocodeResult(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("latitude"));
        location.add("lng", place.get("longitude"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.add("formatted_address", place.get("address"));
        result.add("geometry", geometry);
        result.add("place_id", place.get("placeId"));
        return result;
    }

    private JsonObject nearestPlace(double latitude, double longitude) {
        JsonObject nearest = null;
        double nearestDistance = NEAREST_PLACE_RANGE;
        for (JsonElement element : server.places) {
            JsonObject place = element.getAsJsonObject();
            double distance = Fares.straightDistance(latitude, longitude, place.get("latitude").getAsDouble(),
                    place.get("longitude").getAsDouble());
            if (distance <= nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * An empty message for a position in the service area, a refusal for one outside it.
     */
    JsonObject serviceAreaMessage(double latitude, double longitude) {
        JsonObject area = server.settings.getAsJsonObject("serviceArea");
        boolean served = latitude >= area.get("south").getAsDouble() && latitude <= area.get("north").getAsDouble()
                && longitude >= area.get("west").getAsDouble() && longitude <= area.get("east").getAsDouble();
        JsonObject reply = new JsonObject();
        reply.addProperty("message", served ? "" : "Sorry, we do not serve this area yet.");
        return reply;
    }
}
