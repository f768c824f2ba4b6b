/*
 * Shows text that hides itself after a stretch without activity. A Handler runnable, posted in the
 * constructor and again on attach, ticks every 100ms, adding to an idle counter while active and
 * hiding the view once the counter passes time_out. wake and setText2 bring it back with a short
 * fade-in, disable hides it with a fade-out, and change_state toggles it. These and reset_time
 * zero the count, though wake does so only when it actually wakes the view.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

public class CustomTextView extends AppCompatTextView {
    /**
     * Idle limit in milliseconds, set by set_idle_time and compared with a strict greater-than.
     */
    private int time_out = 2000;
    public boolean is_active = true;
    private long time = 0;
    final AppCompatTextView textView = this;
    IdleListener listener;
    final Handler handler = new Handler();
    Runnable tick;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(textView.getVisibility() == GONE)   is_active = false;

        // This polls every 100ms while the view is attached. Idle time is counted in 100ms steps,
        // so it hides about 2100ms after the last reset.
        handler.postDelayed(tick = new Runnable() {
            @Override
            public void run() {
                if(!is_active);
                else {
                    time += 100;
                    if(time> time_out) {
                        time = 0;
                        is_active = false;
                        textView.setVisibility(GONE);
                    }
                }
                handler.postDelayed(this, 100);
            }
        }, 100);

    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first stops the constructor's post and this one from running two tick chains at
        // once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }

    public void change_state(){
        textView.setVisibility(is_active ? GONE : VISIBLE);
        is_active = !is_active;
        time=0;
    }

    public void disable() {
        is_active = false;
        AlphaAnimation mAnimation    = new AlphaAnimation(1, 0);
        mAnimation.setDuration(100);
        // Alpha stays 0 after this, so wake must set it back to 1.
        textView.setAlpha(0);
        textView.startAnimation(mAnimation);

        textView.setVisibility(GONE);
        time = 0;
    }

    public void reset_time() {
        time=0;
    }


    public void setCustomEventListener(IdleListener listener) {
        this.listener = listener;
    }

    public void setText2(CharSequence s){
        wake();
        textView.setText(s);
    }

    public void set_idle_time(int time) {
        time_out = time;
    }

    public void wake() {
        // A view that is already active is left as is, so its idle count is not reset here.
        if(!is_active) {
            is_active = true;
            time=0;
            AlphaAnimation mAnimation    = new AlphaAnimation(0.2f, 1f);
            mAnimation.setDuration(100);
            textView.setAlpha(1);
            textView.startAnimation(mAnimation);
            textView.setVisibility(VISIBLE);
        }
    }
}
