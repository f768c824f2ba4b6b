/*
 * Popup view that inflates its layout, exposes the close, ad, premium and image views for a host
 * to wire up, and starts both gradient buttons with rounded corners. Only the ad button's three
 * gradient colors are shifted in HSV first, so the two buttons end up looking different.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.prinebex.bgstudio.R;
import com.prinebex.bgstudio.utils.Utils;

public class PopupAdView extends ConstraintLayout {
    public ImageView imgPopup;
    public ButtonGradient btnPremium;
    public ButtonGradient btnAd;
    public View viewMain;
    public View btnClose;

    public PopupAdView(Context context) {
        super(context);
        init();
    }

    public PopupAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        viewMain = inflate(getContext(), R.layout.activity_popupad2, this);

        btnClose = viewMain.findViewById(R.id.ic_Close);
        btnAd = (ButtonGradient) viewMain.findViewById(R.id.btn_ads);
        btnPremium = (ButtonGradient) viewMain.findViewById(R.id.btn_buy);
        imgPopup = (ImageView) viewMain.findViewById(R.id.imgPopup);

        // Both buttons get the same corner radius of 10 before they are started.
        btnAd.cornerRadius = 10;
        btnPremium.cornerRadius = 10;

        // Each of the ad button's three colors goes through the same modifyHSV call with 0, -0.2f
        // and 0.2f, while the premium button keeps its colors.
        btnAd.start = Utils.modifyHSV(btnAd.start, 0, -0.2f, 0.2f);
        btnAd.mid= Utils.modifyHSV(btnAd.mid, 0, -0.2f, 0.2f);
        btnAd.end= Utils.modifyHSV(btnAd.end, 0, -0.2f, 0.2f);

        // start runs only after all the color fields are reassigned.
        btnAd.start();
        btnPremium.start();
    }
}
