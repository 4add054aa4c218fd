package com.dorlaria.sie.bean;

import com.dorlaria.contact.fragment.BaseMainFragment;

/**
 * One tab of the main screen's bottom bar: icon and text colour pairs as {normal, selected}, the
 * label string and the fragment the tab shows.
 */
public class MainTabBean {
    private int[] imgRes;
    private int txtRes;
    private int[] txtResColor;
    private BaseMainFragment fragment;

    public MainTabBean(int imgNor, int imgSel, int txtRes, int colorNor, int colorSel, BaseMainFragment fragment) {
        this.imgRes = new int[]{imgNor, imgSel};
        this.txtRes = txtRes;
        this.txtResColor = new int[]{colorNor, colorSel};
        this.fragment = fragment;
    }

    public int[] getImgRes() {
        return imgRes;
    }

    public int getTxtRes() {
        return txtRes;
    }

    public int[] getTxtResColor() {
        return txtResColor;
    }

    public BaseMainFragment getFragment() {
        return fragment;
    }
}
