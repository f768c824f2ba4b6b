/*
 * Shows one group's sticker items in a grid of square cells sized to fill the screen width.
 * onViewCreated takes the group and a style from the arguments, builds a TabRecycleAdapter and
 * adds a Glide preloader as a scroll listener. Item clicks are forwarded to whatever listener
 * onItemClicked last stored.
 */
package com.prinebex.bgstudio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.adapters.TabRecycleAdapter;
import com.prinebex.bgstudio.utils.Utils;

public class RecyclerPageFragment extends Fragment {
    public ContentData.Group recyclerData;
    public TextView title;
    private final String KEY_PARAM = "key_param";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerData = recyclerData;
        return inflater.inflate(R.layout.page, container, false);
    }

    public RecyclerView recyclerView;
    private TabRecycleAdapter.OnItemClickListener listener;
    public void onItemClicked(TabRecycleAdapter.OnItemClickListener listener){
        this.listener = listener;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must hold a Serializable group under data and an int under style; the
        // group read here replaces any group set through setData.
        recyclerData = (ContentData.Group) getArguments().getSerializable("data");
        int style = getArguments().getInt("style");
        recyclerView = view.findViewById(R.id.recyclerviewFilter);

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // measuring itself again.
        recyclerView.setHasFixedSize(true);


        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int height_pixs = dm.heightPixels;
        float density = dm.density;
        int width_pixs = dm.widthPixels;
        float dpWidth = (float)width_pixs / dm.density;
        // Columns are 90 dp plus 5 dp of spacing: 360 dp / 95 = 3.78 gives 3, the 4 gaps take 20
        // dp, and that leaves 340 / 3 = 113.3 dp per column, a scale of about 1.26.
        int Ncols = (int) (dpWidth / (90.0f + 5.0f));
        float dpWidth_minus_spaces = dpWidth - (5*(Ncols+1));
        float width_col = dpWidth_minus_spaces / Ncols;
        float scale = width_col/90.0f;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Ncols));
        // Width and height use the same value, so every cell is square.
        int w = (int) (scale * Utils.dp2px(90));
        int h = (int) (scale * Utils.dp2px(90));
        TabRecycleAdapter recyclerViewAdapter = new TabRecycleAdapter(getContext(), recyclerData.stickerItemData, w, h, style,
                new TabRecycleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(TabRecycleAdapter.MyViewHolder holder, int pos, int position, ContentData.StickerItemData data) {
                        // The field is read when the click happens, so a listener set after the
                        // view was created still receives clicks; with none set, clicks are
                        // dropped.
                        if(listener != null)listener.onItemClick(holder, pos, position, data);
                    }
        });
        recyclerView.setAdapter(recyclerViewAdapter);

        FixedPreloadSizeProvider sizeProvider = new FixedPreloadSizeProvider(60, 60);
        // Glide loads up to 20 upcoming items at a fixed 60x60 size while the list scrolls, with
        // the adapter acting as the preload model provider.
        RecyclerViewPreloader<Integer> preloader = new RecyclerViewPreloader(
                Glide.with(this), recyclerViewAdapter, sizeProvider, 20 /*maxPreload*/);
        recyclerView.addOnScrollListener(preloader);
    }
    public void setData(ContentData.Group recyclerData){
        this.recyclerData = recyclerData;
    }
}
