// Replacement for the city picker library's CityModel (the library is not served): the city the
// picker returns in its "select_city" result extra; only the members this app calls.
package com.location.city.bean;

import java.io.Serializable;

public class CityModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final String name;

    public CityModel(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /** The area code, e.g. "4401". */
    public String getCode() {
        return code;
    }

    /** e.g. "广州市". */
    public String getName() {
        return name;
    }
}
