/*
 * Settings panel view that inflates a fixed layout into itself, exposes its buttons as public
 * fields for a host to wire up, and offers setters that format the version, cache size and image
 * quality into its text views. Every constructor runs init, so the child lookups are ready before
 * any setter or goPremium is called. goPremium swaps the buy area for the premium area, and
 * nothing in this class swaps them back.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinebex.bgstudio.R;

public class PanelSetting extends LinearLayout {
    View rootView;
    RelativeLayout premiumPanel;
    RelativeLayout buyPanel;
    private TextView tvAppversion;
    private TextView tvCache;
    private TextView tvQuality;
    public ImageView btnClearCache;
    public ImageView btnChangeQuality;
    public ImageView btnClose;
    public ImageView btnClose2;
    public ImageView btnRate;
    public ImageView btnShare;
    public ImageView btnContact;
    public View btnBuy;

    public PanelSetting(Context context) {
        super(context);
        init();
    }

    public PanelSetting(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanelSetting(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PanelSetting(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void goPremium()
    {
        // GONE, not INVISIBLE, removes the buy area from layout, so it takes no space once premium
        // is shown.
        premiumPanel.setVisibility(VISIBLE);
        buyPanel.setVisibility(GONE);
    }

    public void init() {
        // inflate with this as root attaches the layout's children to this view and returns this,
        // so rootView is the panel itself and the lookups below search its subtree.
        rootView = inflate(getContext(), R.layout.setting_menu, this);
        // btnBuy is kept as a plain View with no cast, so the layout may use any view type for it.
        this.btnBuy = rootView.findViewById(R.id.btn_buy);
        this.tvQuality = (TextView) rootView.findViewById(R.id.tvQuality);
        this.btnChangeQuality = (ImageView) rootView.findViewById(R.id.btnImageQuality);
        this.btnClearCache = (ImageView) rootView.findViewById(R.id.bt_clear_cahce);
        this.btnShare = (ImageView) rootView.findViewById(R.id.btn_share_app);
        this.btnRate = (ImageView) rootView.findViewById(R.id.btn_rate_app);
        this.btnContact = (ImageView) rootView.findViewById(R.id.btn_contact_app);
        this.tvCache = (TextView) rootView.findViewById(R.id.tvAppCache);
        this.tvAppversion = (TextView) rootView.findViewById(R.id.tvAppVersion);
        this.btnClose = (ImageView) rootView.findViewById(R.id.btn_close1);
        this.btnClose2 = (ImageView) rootView.findViewById(R.id.btn_close2);
        // Both areas are cast to RelativeLayout, so a different type for these ids in the layout
        // throws ClassCastException during construction.
        buyPanel = (RelativeLayout) rootView.findViewById(R.id.rlBuy);
        premiumPanel=(RelativeLayout) rootView.findViewById(R.id.rlBuy2);
    }

    public void setAppVersion( String name_version) {
        // The value is prefixed as given: "1.2" shows as App Version: 1.2.
        this.tvAppversion.setText("App Version: "+name_version);
    }

    public void setCacheStorageInMb(String volum_storage) {
        // The value is shown as passed, with no unit conversion: "3.5" reads Clear App Cache
        // (Current Size: 3.5MB ).
        this.tvCache.setText("Clear App Cache (Current Size: " + volum_storage + "MB )");
    }

    public void updateQuality( int default_resolution_size) {
        // The int is joined into the text as is: 12 shows as Default image quality: 12MP.
        this.tvQuality.setText("Default image quality: " + default_resolution_size + "MP");
    }
}
