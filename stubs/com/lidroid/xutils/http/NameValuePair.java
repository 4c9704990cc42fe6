// Stand-in for org.apache.http.NameValuePair as xUtils 2 hands it out (android-all has no
// org.apache.http): one request parameter or header.
package com.lidroid.xutils.http;

public final class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
