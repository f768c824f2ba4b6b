/*
 * Shows a grid of BokehAdapter items whose column count comes from the screen width. newInstance
 * stores a string parameter in the arguments, and onViewCreated reads it back; item clicks reach
 * an empty handler.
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

import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.adapters.BokehAdapter;

public class PageFragment extends Fragment {
    private static final String KEY_PARAM = "key_param";
    /**
     * Packs param under KEY_PARAM. onViewCreated reads it through getArguments, which is null
     * unless the fragment was built by newInstance or given arguments some other way.
     */
    public static Bundle arguments(String param) {
        return new Bundler()
                .putString(KEY_PARAM, param)
                .get();
    }

    public static PageFragment newInstance(String param) {
        PageFragment pfragment = new PageFragment();
        pfragment.setArguments(arguments(param));
        return pfragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page, container, false);
    }

    RecyclerView recyclerView;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String param = getArguments().getString(KEY_PARAM);
        recyclerView = view.findViewById(R.id.recyclerviewFilter);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int height_pixs = dm.heightPixels;
        float density = dm.density;
        int width_pixs = dm.widthPixels;
        float dpWidth = (float)width_pixs / dm.density;
        // One column per full 75 dp: a 1080 px screen at density 3 is 360 dp wide, and 360 / 75 =
        // 4.8 truncates to 4 columns.
        int Ncols = (int) (dpWidth / 75.0f);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Ncols));

        // The click listener does nothing, so tapping an item has no effect here.
        BokehAdapter recyclerViewAdapter = new BokehAdapter(getContext(), new BokehAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContentData.BokehItem item) {

            }
        });
        recyclerView.setAdapter(recyclerViewAdapter);
    }
}
