// Stand-in for Google's app indexing API: there is no indexing service here. start and end only
// check that the client they are handed is connected, as the real API requires.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Object API = new Object();

    public static final class AppIndexApi {
        public static void start(GoogleApiClient client, Action action) {
            check(client);
        }

        public static void end(GoogleApiClient client, Action action) {
            check(client);
        }

        private static void check(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
        }
    }
}
