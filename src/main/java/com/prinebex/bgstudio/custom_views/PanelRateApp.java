/*
 * Slide-in prompt that sends the user to this app's store page. The panel rests far below the
 * visible area through translationY. show slides it into place over 300 ms and dims the backdrop
 * once the slide ends; hide clears the dim and slides the panel back out. Go hides the panel and
 * opens the store, while tapping Later or the backdrop only hides it.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinebex.bgstudio.R;

public class PanelRateApp extends RelativeLayout {
    View rootView;
    public ButtonGradient btnGo;
    public TextView tvLater;
    RelativeLayout content,background;
    public PanelRateApp(Context context) {
        super(context);
        Init(context);
    }

    public PanelRateApp(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public PanelRateApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PanelRateApp(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Init(context);
    }
    public void Init(final  Context context){
        rootView=   inflate(getContext(), R.layout.popup_rate_app,this);
        background=rootView.findViewById(R.id.rlBackground);
        btnGo=rootView.findViewById(R.id.btn_Go);
        tvLater=rootView.findViewById(R.id.tvLater);
        content=rootView.findViewById(R.id.rlContent);

        btnGo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                go(context);
            }
        });
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        tvLater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        // Starts hidden, pushed 3000 dp (converted by dp2px) below its place.
        background.setTranslationY(dp2px(3000));
    }

    /**
     * Converts using the display's physical horizontal dpi, not its density bucket: at 320 xdpi,
     * 3000 dp gives 6000 px.
     */
    public int dp2px(int dp){
        float xDPI = Resources.getSystem().getDisplayMetrics().xdpi;

       return Math.round((xDPI/160)*dp);
    }
    public void go(Context context){
        hide();
        final String appPackageName = context.getPackageName();
        Uri uri =  Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store screen out of the back stack; NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));

        }

    }
    public void hide(){
        // The dim is removed before sliding out, so the backdrop is clear during the animation.
        background.setBackgroundColor(Color.parseColor("#00000000"));
       background.animate().setDuration(300).translationY(dp2px(3000)).start();
    }
    public void show(){

        // Delayed to match the 300 ms slide, so the backdrop dims to half-transparent black only
        // once the panel is in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                background.setBackgroundColor(Color.parseColor("#88000000"));
            }
        },300);

        background.animate().setDuration(300).translationY(0).start();
    }
}
