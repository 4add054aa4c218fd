package com.dorlaria.sie.activity;

import com.dorlaria.mine.SettingActivity;

/**
 * The settings screen of this app, opened by MainActivity's gear: the shared settings screen.
 */
public class SIESettingActivity extends SettingActivity {
}
