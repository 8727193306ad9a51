/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Place look-ups, answered by the Google-style place web calls at the address of the app's
 * setting "lanritro.server".
 */
public class GeoDataApi {

    private static final String PLACE_API = "http://" + System.getProperty("lanritro.server", "127.0.0.1:8089")
            + "/maps/api/place/";

    /**
     * The client argument is ignored in this stub, whereas the library sends the request through
     * the connected client.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String placeId) {
        return new PendingResult<>(new Callable<PlaceBuffer>() {
            @Override
            public PlaceBuffer call() {
                List<Place> places = new ArrayList<>();
                try {
                    JsonObject reply = get("details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8"));
                    if (reply.has("result")) {
                        JsonObject result = reply.getAsJsonObject("result");
                        JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
                        places.add(new Place(result.get("formatted_address").getAsString(),
                                new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble())));
                    }
                    return new PlaceBuffer(new Status(!places.isEmpty(), reply.get("status").getAsString()), places);
                } catch (IOException e) {
                    return new PlaceBuffer(new Status(false, e.toString()), places);
                }
            }
        });
    }

    /**
     * The client, bounds and filter are all ignored in this stub, whereas in the library the
     * bounds bias the predictions and the filter restricts them.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            final String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<>(new Callable<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer call() {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                try {
                    JsonObject reply = get("autocomplete/json?input=" + URLEncoder.encode(query, "UTF-8"));
                    for (JsonElement element : reply.getAsJsonArray("predictions")) {
                        JsonObject prediction = element.getAsJsonObject();
                        predictions.add(new AutocompletePrediction(prediction.get("place_id").getAsString(),
                                prediction.getAsJsonObject("structured_formatting").get("main_text").getAsString(),
                                prediction.get("description").getAsString()));
                    }
                    return new AutocompletePredictionBuffer(new Status(true, reply.get("status").getAsString()), predictions);
                } catch (IOException e) {
                    return new AutocompletePredictionBuffer(new Status(false, e.toString()), predictions);
                }
            }
        });
    }

    private static JsonObject get(String path) throws IOException {
        InputStream inputStream = new URL(PLACE_API + path).openStream();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        inputStream.close();
        return JsonParser.parseString(outputStream.toString("UTF-8")).getAsJsonObject();
    }
}
