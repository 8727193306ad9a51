package com.lanritro.models;

import java.util.List;

/**
 * The reply of a Google-style distance matrix.
 */
public class DistanceResponseModel {

    private String status;
    private List<RowsModel> rows;

    public String getStatus() {
        return status;
    }

    public List<RowsModel> getRows() {
        return rows;
    }
}
