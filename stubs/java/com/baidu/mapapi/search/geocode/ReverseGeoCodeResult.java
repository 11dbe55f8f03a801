// Stand-in for the Baidu search SDK (not served here): a reverse geocode answer; a failed lookup
// carries only its error (no address, location, POIs or address detail), as the SDK's does.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city;
    }

    private final String address;
    private final LatLng location;
    private final List<PoiInfo> poiList;
    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(String address, LatLng location, List<PoiInfo> poiList, String city) {
        this.address = address;
        this.location = location;
        this.poiList = poiList;
        addressDetail = new AddressComponent();
        addressDetail.city = city;
    }

    ReverseGeoCodeResult(ERRORNO error) {
        this.error = error;
        address = null;
        location = null;
        poiList = null;
        addressDetail = null;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
