package com.dorlaria.interfaces;

import android.view.View;

/**
 * The app's default dialog (VPClient.getDefaultDialog), as seen by code that adjusts its buttons.
 */
public interface IDialog {
    View getPositiveButton();
}
