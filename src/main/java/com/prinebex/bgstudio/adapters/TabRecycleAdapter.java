/*
 * Grid of sticker thumbnails for a tab. Each cell inflated from tabrecycler_item is sized to the
 * width and height passed in, and shows either a square image or a circle depending on layoutType.
 * Thumbnails load through Glide from a bundled resource when ContentData.getThumbId finds one, and
 * from ContentData.getThumbUrl otherwise. The same choice feeds Glide's ListPreloader, so cells
 * ahead of the scroll can be requested early. Each load hides its cell's spinner when it ends, and
 * a tap on the overlay passes the holder, position and sticker to the listener.
 */
package com.prinebex.bgstudio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.MainActivity;
import com.prinebex.bgstudio.R;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.Collections;
import java.util.List;

public class TabRecycleAdapter extends RecyclerView.Adapter<TabRecycleAdapter.MyViewHolder> implements ListPreloader.PreloadModelProvider<ContentData.StickerItemData>{

    /**
     * Backing array, indexed directly by adapter position. The constructor stores the caller's
     * reference, so changes made through it show up only after a notify call.
     */
    ContentData.StickerItemData[] stickers = null;
    private OnItemClickListener listener;
    private LayoutInflater inflater;

    int itemWidth = 0;
    int itemHeight = 0;

    /**
     * 0 selects the rectangular imageView; any other value selects the circular thumbCircle, both
     * for binding and for which view each holder hides.
     */
    int layoutType = 0;
    RequestManager glideManager = null;

    Context context;
    public TabRecycleAdapter(Context context, ContentData.StickerItemData[] stickers, int itemWidth, int itemHeight, int layoutType, OnItemClickListener listener){
        this.stickers = stickers;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.layoutType = layoutType;
        // Every request made through this manager scales with centerInside, so whole stickers fit
        // the cell without cropping; Glide.with(context) ties the loads to that context's
        // lifecycle.
        glideManager = Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerInside());
    }
    @Override
    public int getItemCount() {
        return stickers.length;
    }

    @NonNull
    @Override
    public List getPreloadItems(int position) {
        // One model per position: the preloader asks for the sticker at each upcoming position,
        // and getPreloadRequestBuilder turns it into a request.
        return Collections.singletonList(stickers[position]);
    }

    @Nullable
    @Override
    public RequestBuilder<Drawable> getPreloadRequestBuilder(@NonNull ContentData.StickerItemData item) {
        // A positive id means a bundled thumbnail exists and is loaded from resources; otherwise
        // the sticker's URL is loaded, the same choice onBindViewHolder makes.
        int imgId = ContentData.getThumbId(context, item.id);

        if( imgId > 0)
            return glideManager.load(imgId);
        return glideManager.load(ContentData.getThumbUrl(item.id));
    }

    public interface OnItemClickListener {
        void onItemClick(MyViewHolder holder, int num, int position, ContentData.StickerItemData item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ContentData.StickerItemData item = stickers[position];
        // The listener always receives 0 as its num argument.
        final int itemNum = 0;
        ImageView ivBitmap = null;
        if( layoutType == 0)
            ivBitmap = holder.imageView;
        else
            ivBitmap = holder.thumbCircle;

        // Looked up through the static MainActivity.mActivity; a positive id selects the resource
        // branch below, anything else the URL branch.
        int imgId = ContentData.getThumbId(MainActivity.mActivity, item.id);

        // Final copies let the anonymous Glide targets reach this view and holder after bind has
        // returned.
        final ImageView targetImage = ivBitmap;
        final MyViewHolder finalHolder = holder;

        // Cleared first so a recycled view does not show the previous sticker's image while the
        // new one loads; the tag marks the item the view now shows.
        ivBitmap.setImageBitmap(null);
        ivBitmap.setTag(item);
        if( imgId > 0)
        {
            // SimpleTarget is not tied to the view, so a load for an older position still completes;
            // it shows only if the view's tag is still its item. The spinner hides on both success
            // and failure.
            glideManager
                    .asBitmap()
                    .load(imgId)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Each failed load shows its own long error toast, so several failing
                            // cells produce several toasts.
                            Toasty.error(context, "Cannot download image, please check your network connetion", Toast.LENGTH_LONG).show();
                            finalHolder.skinKitView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            if (targetImage.getTag() == item) targetImage.setImageBitmap(bitmap);
                            finalHolder.skinKitView.setVisibility(View.GONE);
                        }
                    });
        }
        else
        {
            glideManager
                    .asBitmap()
                    .load(ContentData.getThumbUrl(item.id))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Toasty.error(context, "Cannot download image, please check your network connetion", Toast.LENGTH_LONG).show();
                            finalHolder.skinKitView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            if (targetImage.getTag() == item) targetImage.setImageBitmap(bitmap);
                            finalHolder.skinKitView.setVisibility(View.GONE);
                        }
                    });
        }


        // The overlay turns transparent for unlocked stickers or premium users; locked items get
        // the layout's alpha (0.8) back, as a recycled holder may have cleared it.
        if(item.locked==false || ContentData.is_premium){
            holder.rlOverlay.setAlpha(0.0f);
        }else{
            holder.rlOverlay.setAlpha(0.8f);
        }

        holder.rlOverlay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // With a null listener, taps on the overlay do nothing.
                if(listener!= null)
                    listener.onItemClick(holder, itemNum, position, item);
            }
        });
    }

        /**
         * Looks up its views once; as an inner class it reads the adapter's layoutType to decide
         * which image view to hide.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder{
        private ProgressBar progressBar;
        public ImageView imageView;
        public TextView txtview;
        public RelativeLayout rlOverlay;
        public SpinKitView skinKitView;
        CircleImageView thumbCircle;

        public MyViewHolder(View itemView){
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imageview);
            txtview = (TextView)itemView.findViewById(R.id.txtview);
            rlOverlay = (RelativeLayout)itemView.findViewById(R.id.rlOverlay);
            skinKitView = itemView.findViewById(R.id.skinKitView);
            thumbCircle = itemView.findViewById(R.id.ivThumbCircle);

            // The spinner starts visible in each new holder; only the Glide callbacks in
            // onBindViewHolder hide it.
            skinKitView.setVisibility(View.VISIBLE);
            // A white FadingCircle sprite replaces the spinner's indeterminate drawable.
            Sprite fadingCircle = new FadingCircle();
            fadingCircle.setColor(Color.WHITE);
            skinKitView.setIndeterminateDrawable(fadingCircle);

            // Hides whichever image view this layoutType does not bind, so only one image view is
            // visible in each cell.
            if( layoutType == 0)
                thumbCircle.setVisibility(View.GONE);
            else
                imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.tabrecycler_item;
        View view = inflater.inflate(layout, parent, false);

        // Inflating with the parent and attachToRoot false yields non-null params, which are
        // overwritten here so every cell gets the caller's fixed itemWidth and itemHeight.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        view.setLayoutParams(params);

        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }
}
