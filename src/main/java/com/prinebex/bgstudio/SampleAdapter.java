/*
 * Shows each string in a coloured cell that holds a button and a text view of random height for
 * its position. getView asks getPositionRatio for a ratio between 1.0 and 1.5, which is made once
 * per position and then reused. It picks a background by cycling through five colours and wires
 * the button to show a toast and call openImage on the listener.
 */
package com.prinebex.bgstudio;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.etsy.android.grid.util.DynamicHeightTextView;
import com.prinebex.bgstudio.interfaces.OpenImageInterface;

import java.util.ArrayList;
import java.util.Random;

public class SampleAdapter extends ArrayAdapter<String> {
    private static final String TAG = "SampleAdapter";
    private final LayoutInflater mLayoutInflater;
    private final ArrayList<Integer> mBackgroundColors;
    private final Random mRandom;


    /**
     * Static, so every SampleAdapter shares the ratios, keyed by position rather than by item: a
     * cell keeps its height across rebinds for as long as the process lives.
     */
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();

    private OpenImageInterface listener;

    public SampleAdapter(Context context, int layoutResourceId, OpenImageInterface listener) {
        super(context, layoutResourceId);
        mLayoutInflater = LayoutInflater.from(context);
        mRandom = new Random();
        mBackgroundColors = new ArrayList<>();
        // The list holds colour resource ids in cycle order, which setBackgroundResource resolves
        // later.
        mBackgroundColors.add(R.color.orange);
        mBackgroundColors.add(R.color.green);
        mBackgroundColors.add(R.color.blue);
        mBackgroundColors.add(R.color.yellow);
        mBackgroundColors.add(R.color.grey);
        this.listener = listener;
    }

    static class ViewHolder {
        DynamicHeightTextView line1Text;
        Button goButton;
    }

    private double getPositionRatio(final int position) {
        // Zero can mark a ratio not yet made because every generated ratio is at least 1.0.
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done generate and stash the columns height
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
            Log.d(TAG, "getPositionRatio:" + position + " ratio:" + ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5 the width
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_sample, parent, false);
            vh = new ViewHolder();
            vh.line1Text = (DynamicHeightTextView) convertView.findViewById(R.id.txt_line1);
            vh.goButton = (Button) convertView.findViewById(R.id.btn_go);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final double positionHeight = getPositionRatio(position);

        // Equal to position % 5 for any non-negative position: position 7 gets index 2, the third
        // colour.
        int backgroundIndex = position >= mBackgroundColors.size() ? position % mBackgroundColors.size() : position;

        convertView.setBackgroundResource(mBackgroundColors.get(backgroundIndex));

        Log.d(TAG, "getView position:" + position + " h:" + positionHeight);

        // the text view is set to the ratio of the height to the width, which
        // was previously determined randomly

        vh.line1Text.setHeightRatio(positionHeight);
        // The position is appended to the item's text, so item A at position 3 reads A3.
        vh.line1Text.setText(getItem(position) + position);

        // a listener in the view itself instead of an ItemClickListener
        vh.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Button Clicked Position " + position, Toast.LENGTH_SHORT).show();
                // The listener given to the constructor must be non-null, since every button click
                // calls it.
                listener.openImage("tmp");
            }
        });

        return convertView;
    }
}
