package com.lanritro.googleplacemodels;

import com.lanritro.model.GooglePlaceModel;

/**
 * A place autocomplete prediction; the same as GooglePlaceModel.
 */
public class PredictionModel extends GooglePlaceModel {
}
