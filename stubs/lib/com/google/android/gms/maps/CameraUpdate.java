// Stand-in for Play services' maps CameraUpdate (maps not usable under Robolectric here): keeps how to work out the next camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        /** density is the map view's pixels per dp, for moves given in pixels. */
        CameraPosition apply(CameraPosition current, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
