/*
 * Fetches catalog JSON over HTTP, parses it into ContentData.allStickerData, and keeps the last
 * good response in a cache file named data.json. getData downloads through HttpHandler and writes
 * the cache only when pushData parses the body successfully; loadData replays the cached file
 * through the same pushData. getData performs a blocking network call, so it has to run off the
 * main thread.
 */
package com.prinebex.bgstudio.Data;

import android.content.Context;
import android.util.Log;

import com.prinebex.bgstudio.utils.StorageUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    private static final String TAG = "DataManager";
    public static boolean getData(Context context,String url) {
        HttpHandler httpHandler = new HttpHandler();
        String jsonStr = httpHandler.makeServiceCall(url);
        // pushData runs only for a non-null body, and a body that fails to parse is neither cached
        // nor reported as success, so the cache keeps its previous copy.
        if (jsonStr != null && pushData(jsonStr)) {
            StorageUtils.saveJsonToCache(context,jsonStr,"data.json");
            return  true;
        } else {
            Log.e(TAG, "Couldn't get json from server.");
            return  false;
        }
    }
    public static void loadData(Context context){
        String jsonFile = StorageUtils.checkFileExistInCache(context,"data.json");
        // Only a result longer than two characters leads to a read; an empty result skips loading
        // entirely.
        if(jsonFile.length() > 2
        ) {
            String jsonStr = StorageUtils.readTextFileFromCache(context,"data.json");
            if (jsonStr != null) {
                Log.d(TAG,"loading default data");
                pushData(jsonStr);
            } else {
                Log.e(TAG, "Couldn't get json from server.");
            }
        }
    }
    /**
     * Expects a top-level object whose values are each arrays of group objects with name, thumb,
     * integer lock and bg, and an img array. Any missing key or wrong type throws JSONException
     * and returns false, leaving ContentData.allStickerData unchanged, because the new map is
     * assigned only after the whole parse.
     */
    public static boolean pushData(String jsonStr){
        try {

            JSONObject dataJSON = new JSONObject(jsonStr);

            HashMap<String, ContentData.Group[]> allStickerData = new HashMap<>();
            // Math.min keeps substring within bounds for bodies shorter than 200 characters.
            Log.d(TAG,"jsonStr sample" + jsonStr.substring(0,Math.min(200, jsonStr.length())));

            Iterator<?> keys = dataJSON.keys();
            while( keys.hasNext() ){
                String key = (String)keys.next();
                JSONArray groupsJSONArr = dataJSON.getJSONArray(key);
                ContentData.Group[] groups = new ContentData.Group[groupsJSONArr.length()];
                for (int i = 0; i < groupsJSONArr.length(); i++) {
                    JSONObject groupJSON = groupsJSONArr.getJSONObject(i);

                    //each group JSON obj parse:
                    ContentData.Group group_item = new ContentData.Group();

                    //1. parse normal field
                    group_item.title = groupJSON.getString("name");
                    group_item.thumb = groupJSON.getString("thumb");


                    //2. parse lock/unlock and background
                    boolean locked_this = groupJSON.getInt("lock") == 1;
                    boolean bg = groupJSON.getInt("bg") == 1;

                    //3. read item list
                    JSONArray imgJSONArr = groupJSON.getJSONArray("img");
                    group_item.stickerItemData = new ContentData.StickerItemData[imgJSONArr.length()];
                    for(int j=0;j < imgJSONArr.length(); j++ ){
                        // toString accepts strings and numbers alike, so an entry 42 becomes the
                        // id "42".
                        String thumb_id = imgJSONArr.get(j).toString();
                        group_item.stickerItemData[j] = new ContentData.StickerItemData(thumb_id,"",locked_this,bg,"");
                    }

                    //add to parent
                    groups[i] = group_item;
                }
                allStickerData.put(key,groups);
            }
            ContentData.allStickerData = allStickerData;
            //all done with json
            Log.d(TAG,"ContentData.allStickerData status: " + ContentData.allStickerData.toString());
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "Json parsing error: " + e.getMessage());
            return false;
        }
    }

}
