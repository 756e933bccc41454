/*
 * Stand-in for Google App Indexing's Thing: the indexed page content (name, url).
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Page content made by Builder; a name or url that was never set stays null.
 */
public class Thing {

    private final String mName;
    private final Uri mUrl;

    private Thing(String name, Uri url) {
        mName = name;
        mUrl = url;
    }

    public static class Builder {

        private String mName;
        private Uri mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public Thing build() {
            return new Thing(mName, mUrl);
        }
    }
}
