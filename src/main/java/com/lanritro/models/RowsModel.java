package com.lanritro.models;

import java.util.List;

/**
 * One origin's row of a distance matrix.
 */
public class RowsModel {

    private List<ElementModel> elements;

    public List<ElementModel> getElements() {
        return elements;
    }
}
