/*
 * Stand-in for Google Play services' Api token (com.google.android.gms.common.api.Api):
 * names an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }
}
