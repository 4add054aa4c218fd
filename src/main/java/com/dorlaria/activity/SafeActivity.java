package com.dorlaria.activity;

import com.dorlaria.mine.PrivacyActivity;

/**
 * The settings screen's "safe" (secrecy) entry: the user's privacy settings screen.
 */
public class SafeActivity extends PrivacyActivity {
}
