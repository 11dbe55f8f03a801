// Stand-in for the Baidu Map SDK (not served here): gesture switches; the stand-in map honours
// scroll (drag) and keeps the others.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean compass = true, rotate = true, scroll = true, overlooking = true, zoom = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }
}
