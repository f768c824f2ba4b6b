/*
 * Binds the shared ContentData.bokehData list to RecyclerView rows inflated from bokeh_item.
 * onCreateViewHolder inflates a row, MyViewHolder looks up its image, title and overlay views
 * once, and onBindViewHolder fills them for a position. The item count and every bound item come
 * from the same static list, so changes to that list only reach the screen after the adapter is
 * notified. A tap on a row's overlay hands that row's BokehItem to the listener given at
 * construction.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.R;

public class BokehAdapter  extends RecyclerView.Adapter<BokehAdapter.MyViewHolder>{

    /**
     * Called on each overlay tap without a null check, so a non-null listener must be passed in.
     */
    private OnItemClickListener listener;
    private LayoutInflater inflater;

    Context context;
    public BokehAdapter(Context context, OnItemClickListener listener){
        this.context = context;
        // Built once from the context and reused for every row that onCreateViewHolder inflates.
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return ContentData.bokehData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(ContentData.BokehItem item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ContentData.BokehItem item = ContentData.bokehData.get(position);
        Bitmap ThumbImage = null;

        // Only items whose thumb is 0 get a bitmap; it is decoded from img_id and center-cropped
        // to 60x60 px on every bind. Other items clear the image a recycled holder still shows.
        if(item.thumb==0)
        {
            ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(context.getResources(),item.img_id), 60, 60);
            holder.thumbImage.setImageBitmap(ThumbImage);
        }
        else
        {
            holder.thumbImage.setImageBitmap(null);
        }
        // Unlocked items make the overlay fully transparent; locked ones get the layout's alpha
        // (0.8) back, so a recycled holder does not keep an earlier transparent overlay.
        if(item.locked==false){
            holder.overlayLayout.setAlpha(0.0f);
        }else{
            holder.overlayLayout.setAlpha(0.8f);
        }

        // A new listener is set on every bind, so a recycled overlay reports the item now at this
        // position rather than the one it showed before.
        holder.overlayLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                listener.onItemClick(item);
            }
        });

        holder.titleText.setText(item.title);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbImage;
        TextView titleText;
        RelativeLayout overlayLayout;

        public MyViewHolder(View itemView){
            super(itemView);
            thumbImage = (ImageView)itemView.findViewById(R.id.imageview);
            titleText = (TextView)itemView.findViewById(R.id.txtview);
            overlayLayout = (RelativeLayout)itemView.findViewById(R.id.rlOverlay);
        }
    }

    @Override
    public BokehAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's size parameters are applied.
        View view = inflater.inflate(R.layout.bokeh_item, parent, false);
        BokehAdapter.MyViewHolder viewHolder = new BokehAdapter.MyViewHolder(view);
        return viewHolder;
    }
}
