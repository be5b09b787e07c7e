// Stand-in for Google Play Games services (game service, not rebuilt): where the service's popups
// appear.
package com.google.android.gms.games;

import android.util.Log;
import android.view.View;

public class GamesClient {
    GamesClient() {
    }

    public void setGravityForPopups(int gravity) {
        Log.d("GamesClient", "popups gravity " + gravity);
    }

    public void setViewForPopups(View gamesContentView) {
        Log.d("GamesClient", "popups on " + gamesContentView);
    }
}
