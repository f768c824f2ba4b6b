/*
 * A bottom action bar that the other toolbox panels embed: a close icon, a done icon tinted blue,
 * and a status caption drawn in Open Sans Light loaded from assets. A click on either icon calls
 * the matching OnClose or OnDone listener if one is registered, always passing 0. setText changes
 * the caption. Owners may retint or replace both icons after construction, overriding what init
 * sets.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinebex.bgstudio.R;

public class ToolBoxViewAbstract extends LinearLayout {
    public ImageView ivClose, ivDone;
    /**
     * Package-private, so code outside this package changes the caption only through setText.
     */
    TextView tvStatus;
    private OnClose onClose;
    private OnDone onDone;

    public ToolBoxViewAbstract(Context context) {
        super(context);
        init();
    }

    public ToolBoxViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBoxViewAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToolBoxViewAbstract(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        View rootView;
        rootView = inflate(getContext(), R.layout.toolbox_abstract, this);
        ivClose = rootView.findViewById(R.id.iv_close);
        ivDone = rootView.findViewById(R.id.iv_done);

        tvStatus = rootView.findViewById(R.id.tv_status);
        // A new Typeface is created from the asset file each time a bar is constructed.
        Typeface myTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/OpenSans-Light.ttf");
        tvStatus.setTypeface(myTypeface);

        // Default tint for done; panels such as the tab recycler reapply their own after this
        // runs.
        ivDone.setColorFilter(getResources().getColor(R.color.color_blue));


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click made while no listener is registered does nothing.
                if (onClose != null) {
                    // The argument is always 0 from here and carries no slider state.
                    onClose.onClose(0);
                }
            }
        });

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDone != null) {
                    // Same contract as close: the listener is optional, and the value passed is
                    // always 0.
                    onDone.onDone(0);
                }
            }
        });
    }

    /**
     * Each setter keeps one listener, replacing any earlier one.
     */
    public void onClose(OnClose onClose) {
        this.onClose = onClose;
    }

    public void onDone(OnDone onDone) {
        this.onDone = onDone;
    }

    /**
     * Replaces the caption; the Open Sans Light typeface set in init is kept.
     */
    public void setText(CharSequence text) {
        tvStatus.setText(text);
    }

    /**
     * Receives 0 from this bar's close click.
     */
    public interface OnClose {
        void onClose(int progress);
    }

    public interface OnDone {
        void onDone(int progress);
    }
}
