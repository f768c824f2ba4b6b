/*
 * Four-option quality picker popup. Tapping one of four image buttons calls clickButton with index
 * 0 to 3, which highlights that option with its tick, a green filter and a white label, and
 * reports the index to the listener. Indexes 2 and 3 are gated by ContentData.is_premium: without
 * premium, a tap starts a purchase on the host activity or opens IAPActivity, and the selection
 * stays unchanged. The host must set activity and call setUpListener, which selects index 1 at
 * once, so the listener's first callback carries 1.
 */
package com.prinebex.bgstudio.custom_views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.EditorActivityv2;
import com.prinebex.bgstudio.IAPActivity;
import com.prinebex.bgstudio.MainActivity;
import com.prinebex.bgstudio.R;

public class PopupSelectQuality extends ConstraintLayout {

    public View viewMain;

    /**
     * Index of the highlighted option, 0 to 3; it changes only when clickButton accepts a tap.
     */
    public int selected_idx = 0;
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;

    /**
     * Host callback; onButtonClicked receives the chosen index, and nothing in this class calls
     * onButtonCloseClicked.
     */
    public interface PopupSelectQualityInterFace {
        public void onButtonClicked(int idx_selected);

        public void onButtonCloseClicked();
    }

    public PopupSelectQualityInterFace popupSelectQualityInterFace;
    public ImageView ivButton1;
    public ImageView ivButton2;
    public ImageView ivButton3;
    public ImageView ivButton4;

    public ImageView iv_premium1;
    public ImageView iv_premium2;

    public ImageView ivButtonGo;
    public ImageView ivTick1;
    public ImageView ivTick2;
    public ImageView ivTick3;
    public ImageView ivTick4;

    RelativeLayout backgroundLayout;
    public ImageView imgPopup;
    /**
     * Host activity used for purchases and for starting IAPActivity; it must be set before a
     * non-premium user taps option 2 or 3.
     */
    public Activity activity;

    public PopupSelectQuality(Context context) {
        super(context);
        init();
        // context is stored only after init returns, so init must not read this field; it uses
        // getContext() instead.
        this.context = context;
    }

    public PopupSelectQuality(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        this.context = context;
    }

    public PopupSelectQuality(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        this.context = context;
    }

    /**
     * The Context passed to the constructor, used as the source of the IAPActivity intent.
     */
    Context context;

    /**
     * Every accepted branch sets the tick, filter and label color of all four options, so no
     * earlier highlight remains. Example: idx 1 shows only ivTick2, tints ivButton2 green, makes
     * text2 white and text1 black, and gives text3 and text4 the fixed parsed color used for the
     * premium options.
     */
    public void clickButton(int idx) {

        if (idx == 0) {
            selected_idx = idx;
            ivTick1.setVisibility(VISIBLE);
            ivTick2.setVisibility(GONE);
            ivTick3.setVisibility(GONE);
            ivTick4.setVisibility(GONE);

            ivButton1.setColorFilter(getResources().getColor(R.color.color_green));
            ivButton2.setColorFilter(getResources().getColor(R.color.color_transparent));
            ivButton3.setColorFilter(getResources().getColor(R.color.color_transparent));
            ivButton4.setColorFilter(getResources().getColor(R.color.color_transparent));

            text1.setTextColor(getResources().getColor(R.color.color_white));
            text2.setTextColor(getResources().getColor(R.color.black));
            text3.setTextColor(Color.parseColor("#FF3B81"));
            text4.setTextColor(Color.parseColor("#FF3B81"));
        } else if (idx == 1) {
            selected_idx = idx;
            ivTick1.setVisibility(GONE);
            ivTick2.setVisibility(VISIBLE);
            ivTick3.setVisibility(GONE);
            ivTick4.setVisibility(GONE);

            ivButton1.setColorFilter(getResources().getColor(R.color.color_transparent));
            ivButton2.setColorFilter(getResources().getColor(R.color.color_green));
            ivButton3.setColorFilter(getResources().getColor(R.color.color_transparent));
            ivButton4.setColorFilter(getResources().getColor(R.color.color_transparent));

            text1.setTextColor(getResources().getColor(R.color.black));
            text2.setTextColor(getResources().getColor(R.color.color_white));
            text3.setTextColor(Color.parseColor("#FF3B81"));
            text4.setTextColor(Color.parseColor("#FF3B81"));
        } else {

            // Indexes 2 and 3, and any value other than 0 or 1, land here; without premium the
            // method returns before touching selected_idx or any view, so the previous choice
            // stays highlighted and the listener is not called.
            if (!ContentData.is_premium) {
                // During a trial, the lifetime item purchase starts directly through the bp field
                // of MainActivity or EditorActivityv2; for any other activity type nothing
                // happens.
                if (ContentData.trial_period) {
                    if( activity instanceof  MainActivity) {
                        ((MainActivity)activity).bp.purchase(((MainActivity)activity), ContentData.iap_lifetime_id);
                    }
                    else if( activity instanceof EditorActivityv2)
                    {
                        ((EditorActivityv2)activity).bp.purchase(((EditorActivityv2)activity), ContentData.iap_lifetime_id);
                    }
                }
                else {
                        // Outside a trial, IAPActivity opens with request code 3, so the host
                        // activity's onActivityResult receives the outcome under that code.
                        Intent intent = new Intent(context, IAPActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        activity.startActivityForResult(intent, 3);
                }
                return;
            } else {
                // With premium, index 2 is applied and reported here; the if below then takes its
                // else and returns, so the final callback is skipped and the listener is called
                // exactly once.
                if (idx == 2) {
                    selected_idx = idx;
                    ivTick1.setVisibility(GONE);
                    ivTick2.setVisibility(GONE);
                    ivTick3.setVisibility(VISIBLE);
                    ivTick4.setVisibility(GONE);

                    ivButton1.setColorFilter(getResources().getColor(R.color.color_transparent));
                    ivButton2.setColorFilter(getResources().getColor(R.color.color_transparent));
                    ivButton3.setColorFilter(getResources().getColor(R.color.color_green));
                    ivButton4.setColorFilter(getResources().getColor(R.color.color_transparent));

                    text1.setTextColor(getResources().getColor(R.color.black));
                    text2.setTextColor(getResources().getColor(R.color.black));
                    text3.setTextColor(getResources().getColor(R.color.color_white));
                    text4.setTextColor(Color.parseColor("#FF3B81"));
                    popupSelectQualityInterFace.onButtonClicked(idx);
                }

                // Index 3 falls through to the shared callback at the end; any premium index other
                // than 2 or 3 returns with nothing changed.
                if (idx == 3) {
                    selected_idx = idx;
                    ivTick1.setVisibility(GONE);
                    ivTick2.setVisibility(GONE);
                    ivTick3.setVisibility(GONE);
                    ivTick4.setVisibility(VISIBLE);

                    ivButton1.setColorFilter(getResources().getColor(R.color.color_transparent));
                    ivButton2.setColorFilter(getResources().getColor(R.color.color_transparent));
                    ivButton3.setColorFilter(getResources().getColor(R.color.color_transparent));
                    ivButton4.setColorFilter(getResources().getColor(R.color.color_green));

                    text1.setTextColor(getResources().getColor(R.color.black));
                    text2.setTextColor(getResources().getColor(R.color.black));
                    text3.setTextColor(Color.parseColor("#FF3B81"));
                    text4.setTextColor(getResources().getColor(R.color.color_white));
                } else {
                    return;
                }
            }
        }

        // Reached only for 0, 1 and a premium 3, so the listener must be set before any such tap.
        popupSelectQualityInterFace.onButtonClicked(idx);
    }


    /**
     * Hides both premium badges; the gating in clickButton reads ContentData.is_premium, not
     * anything set here.
     */
    public void goPremium() {
        iv_premium1.setVisibility(GONE);
        iv_premium2.setVisibility(GONE);
    }

    public void init() {
        // inflate with this as root adds the layout under this view, and every lookup below relies
        // on its id existing in that layout.
        viewMain = inflate(getContext(), R.layout.popup_select_quality, this);
        backgroundLayout = viewMain.findViewById(R.id.rlBackground);

        ivButton1 = viewMain.findViewById(R.id.ivButton1);
        ivButton2 = viewMain.findViewById(R.id.ivButton2);
        ivButton3 = viewMain.findViewById(R.id.ivButton3);
        ivButton4 = viewMain.findViewById(R.id.ivButton4);

        ivButtonGo = viewMain.findViewById(R.id.ivButtonGo);

        ivTick1 = viewMain.findViewById(R.id.ivTick1);
        ivTick2 = viewMain.findViewById(R.id.ivTick2);
        ivTick3 = viewMain.findViewById(R.id.ivTick3);
        ivTick4 = viewMain.findViewById(R.id.ivTick4);

        text1 = viewMain.findViewById(R.id.tv1);
        text2 = viewMain.findViewById(R.id.tv2);
        text3 = viewMain.findViewById(R.id.tv3);
        text4 = viewMain.findViewById(R.id.tv4);

        iv_premium1 = viewMain.findViewById(R.id.iv_premium1);
        iv_premium2 = viewMain.findViewById(R.id.iv_premium2);

        // Each option button maps to a fixed index, 0 to 3; the listeners only call clickButton,
        // so the premium check happens there.
        ivButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton(0);
            }
        });

        ivButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton(1);
            }
        });

        ivButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                clickButton(2);
            }
        });
        ivButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton(3);
            }
        });
    }

    /**
     * Stores the listener, then selects option 1, which calls it back at once with 1 and makes
     * option 1 the default on every setup.
     */
    public void setUpListener(PopupSelectQualityInterFace listener) {
        this.popupSelectQualityInterFace = listener;
        clickButton(1);
    }
}
