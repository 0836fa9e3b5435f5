package com.zalralor.devpackage.home;

/** Placeholder for the launcher screen (the batch download's notification opens it). */
public class HomeActivity extends com.zalralor.framework.BaseActivity {
}
