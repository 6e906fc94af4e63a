package com.evdevik.android.taxi.passenger.entity;

/**
 * 返回的错误信息
 * Only the element type of MyApp.listErrorMsg; nothing in the app creates or reads one.
 */
public class ErrorMsg {
}
