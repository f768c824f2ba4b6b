/*
 * Adapter for filter thumbnails in a RecyclerView, where each row inflated from filter_item holds
 * a circular thumbnail, a title, a circular overlay and a lock icon. onBindViewHolder reads a
 * FilterItem from ContentData.filterData by position, then sets its thumbnail and title. It also
 * wires the overlay so that each tap switches between a clear overlay with the lock hidden and a
 * half-opaque overlay with the lock shown. That on/off state lives only in the overlay's alpha, so
 * it belongs to the view, not to the item.
 */
package com.prinebex.bgstudio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

    private OnItemClickListener listener;
    private LayoutInflater inflater;

    Context context;
    public FilterAdapter(Context context, OnItemClickListener listener){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return 0;
    }

    public interface OnItemClickListener {
        void onItemClick(ContentData.BokehItem item);
    }

    @Override
    public void onBindViewHolder(FilterAdapter.MyViewHolder holder, int position) {
        final ContentData.FilterItem item = ContentData.filterData.get(position);
        Bitmap ThumbImage = null;

        // Only items with thumb 0 get a bitmap, decoded from img_id and center-cropped to 60x60
        // px; for other items the view keeps whatever image it already had.
        if(item.thumb==0)
        {
            ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(context.getResources(),item.img_id), 60, 60);
            holder.thumbImage.setImageBitmap(ThumbImage);
        }
        // Unlocked items start with a clear overlay; for locked items the alpha stays as the
        // layout or an earlier bind left it.
        if(item.locked==false){
            holder.overlayImage.setAlpha(0.0f);
        }

        holder.overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alpha doubles as the state. An alpha of exactly 0.0 counts as clear, so a
                // tap dims it to 0.5 and shows the lock. Any other value, including a locked
                // item's starting alpha, is cleared to 0.0 and the lock is hidden.
                if (holder.overlayImage.getAlpha()==0.0f)
                {
                    holder.overlayImage.setAlpha(0.5f);
                    holder.lockIcon.setVisibility(View.VISIBLE);
                }else
                {
                    holder.overlayImage.setAlpha(0.0f);
                    holder.lockIcon.setVisibility(View.GONE);
                }
            }
        });

        holder.titleText.setText(item.title);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        CircleImageView thumbImage;
        TextView titleText;
        CircleImageView overlayImage;
        ImageView lockIcon;

        public MyViewHolder(View itemView){
            super(itemView);
            thumbImage = (CircleImageView)itemView.findViewById(R.id.thumb);
            titleText = (TextView)itemView.findViewById(R.id.txtview);
            overlayImage = itemView.findViewById(R.id.rlOverlay);
            lockIcon = itemView.findViewById(R.id.ivLock);
        }
    }

    @Override
    public FilterAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.filter_item, parent, false);
        MyViewHolder viewHolder = new FilterAdapter.MyViewHolder(view);
        return viewHolder;
    }
}
