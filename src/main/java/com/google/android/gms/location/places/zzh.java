/*
 * Pairs a Status with a list of places as a Result; both are fixed at construction, and bt returns
 * the status.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class zzh implements Result {
    private final List qd;
    private final Status eQ;

    public zzh(Status status, List placeList) {
        this.eQ = status;
        this.qd = placeList;
    }

    public Status bt() {
        return this.eQ;
    }
}
