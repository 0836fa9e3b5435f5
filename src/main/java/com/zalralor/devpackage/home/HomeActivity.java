package com.zalralor.devpackage.home;

/** Placeholder for the launcher screen (written under its own issue; replaced at merge). */
public class HomeActivity extends com.zalralor.framework.BaseActivity {
}
