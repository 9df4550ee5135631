package com.brightcove.android.katama;

import android.os.Bundle;

import com.brightcove.android.KatamaDroid;

/**
 * Application entry activity; all behaviour comes from the base class.
 */
public class KatamaDroidApp extends KatamaDroid {
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
