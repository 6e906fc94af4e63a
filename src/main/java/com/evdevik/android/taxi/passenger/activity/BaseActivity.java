package com.evdevik.android.taxi.passenger.activity;

/**
 * The base of the screens in this package that extend BaseActivity without an import (HomeActivity,
 * OrderComfirmActivity, the MB* mall screens): the same Activity base as com.example.base.BaseActivity,
 * under the name these screens use.
 */
public class BaseActivity extends com.example.base.BaseActivity {
}
