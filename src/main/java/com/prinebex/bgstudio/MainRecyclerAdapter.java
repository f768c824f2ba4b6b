/*
 * Binds each session item to a grid cell that shows its thumbnail, an unsaved label and a
 * selection overlay with a checkbox. getView sizes the panel from the thumbnail's aspect ratio,
 * mirrors the item's isSelecting and isSelected flags in the overlay, checkbox and panel scale,
 * and installs click handlers. Those handlers work through the MainActivity passed to setParent:
 * the overlay toggles selection and refreshes the top bar, and the image opens the item through
 * showImage. setParent must run before any click, since both handlers dereference that field.
 */
package com.prinebex.bgstudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.interfaces.OpenImageInterface;
import com.prinebex.bgstudio.utils.Utils;

public class MainRecyclerAdapter extends ArrayAdapter<ContentData.RecyclerDataStagger> {
    private static final String TAG = "MainRecyclerAdapter";
    private final LayoutInflater mLayoutInflater;
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();
    private OpenImageInterface listener;
    /**
     * Holds the views of one inflated cell. It is created once per inflated view and kept as that
     * view's tag, though its fields are looked up again on every bind.
     */
    static class ViewHolder{
        CheckBox checkBox;
        RelativeLayout overlay;
        TextView unsavedText;
        FrameLayout panelContent;
        ImageView image;
    }
    public MainRecyclerAdapter(Context context, int layoutResourceId, OpenImageInterface listener) {
        super(context, layoutResourceId);
        mLayoutInflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    /**
     * Set only by setParent; the click handlers read it when a click happens, not when the view is
     * bound.
     */
    private MainActivity mainActivity = null;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        ContentData.RecyclerDataStagger item = getItem(position);
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.main_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.checkBox = convertView.findViewById(R.id.checkBox);
        holder.overlay = convertView.findViewById(R.id.rlOverlay);
        holder.unsavedText = convertView.findViewById(R.id.tvUnsaved);

        if(item.isSelecting){
            holder.overlay.setVisibility(View.VISIBLE);
        }else{
            holder.overlay.setVisibility(View.GONE);
        }

        holder.panelContent = convertView.findViewById(R.id.panel_content);
        holder.image = convertView.findViewById(R.id.iv);
        if(item.isSelected){
            holder.checkBox.setChecked(true);
            // Animates only from full size, so rebinding an already shrunk panel does not start a
            // new animation; the else branch does the same in reverse.
            if(holder.panelContent.getScaleX() == 1f){
              holder.panelContent.animate().setDuration(150).scaleX(0.9f).scaleY(0.9f);
            }
        }else{
            holder.checkBox.setChecked(false);
            if(holder.panelContent.getScaleX() != 1f){
                holder.panelContent.animate().setDuration(150).scaleX(1f).scaleY(1f);
            }
        }
        // The label is hidden for a saved photo and shown again otherwise, so a recycled view
        // that hid it shows it for a later unsaved item.
        if(item.sessionData.img_name.length() > 2){
            holder.unsavedText.setVisibility(View.GONE);
        }else{
            holder.unsavedText.setVisibility(View.VISIBLE);
        }
        // The listeners are replaced on every bind, so a recycled view acts on the position it now
        // shows.
        holder.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.toggle();
                if(holder.checkBox.isChecked()){
                    holder.panelContent.animate().setDuration(150).scaleX(0.9f).scaleY(0.9f);
                    // Selection is written to the item held by mainActivity.mAdapter, which the
                    // overlay state on the next bind reads back as isSelected.
                    mainActivity.mAdapter.getItem(position).isSelected = true;
                }else{
                    holder.panelContent.animate().setDuration(150).scaleX(1f).scaleY(1f);
                    mainActivity.mAdapter.getItem(position).isSelected = false;
                }
                mainActivity.updateTopCheckBarNumber();
                // After a manual toggle neither check-all nor check-none holds any more, so both
                // top-bar buttons are cleared once the count is refreshed.
                mainActivity.toolBoxSelectTopBar.btnCheckNone.setChecked(false);
                mainActivity.toolBoxSelectTopBar.btnCheckAll.setChecked(false);
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showImage(getItem(position).sessionData);
            }
        });

        Bitmap bitmap = item.sessionData.bmThumb.bitmap;
        // Height for a cell half the screen wide that keeps the thumbnail's aspect ratio: on a
        // 1080 px screen a 400x300 bitmap gives 540 / 1.333 = 405.
        int h = (int) ((float) (Utils.getScreenWidth()/2) / ((float)bitmap.getWidth()/(float)bitmap.getHeight()));
        ViewGroup.LayoutParams params = holder.panelContent.getLayoutParams();
        params.height = h + Utils.dp2px(0);
        holder.panelContent.setLayoutParams(params);
        holder.image.setImageBitmap(bitmap);
        return convertView;
    }
    public void setParent(MainActivity parent){
        this.mainActivity = parent;
    }
}
