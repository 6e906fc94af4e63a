package com.evdevik.android.taxi.passenger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.evdevik.android.taxi.passenger.permission.JPUSH_MESSAGE";
    }
}
