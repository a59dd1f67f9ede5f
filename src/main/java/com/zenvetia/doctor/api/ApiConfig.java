/*
 * Holds the mutable static base URL that server requests are built on.
 */
package com.zenvetia.doctor.api;

public class ApiConfig {
    public static String baseUrl = "https://hospital.example/";
}
