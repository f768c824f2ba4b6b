/*
 * Shows the session list passed in as a grid of thumbnails inflated from main_item, using
 * BaseAdapter's convertView and ViewHolder pattern. getView creates a holder and its overlay
 * listeners once per inflated view, and binds the per-position click and bitmap on every call. A
 * long press on the image reveals the selection overlay and toggles the checkbox, and a tap on the
 * overlay toggles it again. A plain tap on the image asks MainActivity to show that session.
 * Selection lives only in the views and is reset whenever a view is reused.
 */
package com.prinebex.bgstudio.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.MainActivity;
import com.prinebex.bgstudio.R;
import com.prinebex.bgstudio.utils.Utils;

import java.util.List;

public class MainGridAdapter extends BaseAdapter {
    /**
     * Read by getCount and getView on each layout pass; replacing or changing it needs
     * notifyDataSetChanged before the grid shows the new contents.
     */
    public List<ContentData.SessionData> sessionDataList;
    public final MainActivity mActivity;


    public MainGridAdapter(MainActivity mActivity, List<ContentData.SessionData> sessionList) {
        this.mActivity = mActivity;
        this.sessionDataList = sessionList;
    }

    @Override
    public int getCount() {
        return sessionDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so the layout parameters on main_item's root element are
            // not resolved against the grid.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.main_item, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.overlay = (RelativeLayout)convertView.findViewById(R.id.rlOverlay);
            holder.overlay.setVisibility(View.GONE);

            // These listeners capture the holder, not a position, so they stay correct across
            // recycling and are only set once per inflated view.
            holder.overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.toggle();
                }
            });
            holder.panelContent = (FrameLayout) convertView.findViewById(R.id.panel_content);
            holder.image = (ImageView) convertView.findViewById(R.id.iv);
            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    holder.overlay.setVisibility(View.VISIBLE);
                    holder.checkBox.toggle();
                    // Returning true consumes the long press, so the click does not also open the
                    // session.
                    return true;
                }
            });
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view starts unselected, as a new one does.
            holder.overlay.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
        }

        final ContentData.SessionData data = sessionDataList.get(position);

        // Each session must carry a bmThumb whose bitmap is non-null, since bm is dereferenced
        // below.
        final Bitmap bm = data.bmThumb.bitmap;

        // Set on every call, because the session that a reused view shows changes with position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showImage(data);
            }
        });

        int imageThumbWidth = (Utils.getScreenWidth() - Utils.dp2px(20)) / 2;
        bm.getWidth();
        bm.getHeight();
        holder.image.setImageBitmap(bm);

        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        CheckBox checkBox;
        FrameLayout panelContent;
        RelativeLayout overlay;
    }
}
