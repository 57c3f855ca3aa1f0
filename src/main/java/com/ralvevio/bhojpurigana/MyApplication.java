/*
 * Application class whose behaviour comes wholly from MultiDexApplication, which enables multidex
 * loading.
 */
package com.ralvevio.bhojpurigana;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {


}
