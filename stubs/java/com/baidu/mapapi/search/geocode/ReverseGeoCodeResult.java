/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode): answer of a reverse geocode
 * (the address of a point); with no result it holds no address.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String city;
    }

    private AddressComponent addressDetail;

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
