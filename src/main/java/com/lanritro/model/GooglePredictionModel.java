package com.lanritro.model;

import java.util.List;

/**
 * The reply of a Google-style place autocomplete.
 */
public class GooglePredictionModel {

    private List<GooglePlaceModel> predictions;

    public List<GooglePlaceModel> getPredictions() {
        return predictions;
    }
}
