package com.jalmevik.jolt;

public class Constants {

    /**
     * Scheme and host only, with no port, path or trailing slash: callers append ":8080/v1/..."
     * for the user service or "/api/..." for the rest of the API.
     */
    public static final String API = "http://localhost";
}
