/*
 * Runs the app's home screen: a staggered grid of saved editing sessions, a slide-up preview for
 * an exported image, a settings panel, and the entry points that send a picked, captured or
 * reopened image into EditorActivityv2. Session state lives in the static lists
 * ContentData.sessionDataList and ContentData.sessionDataPath, which share indices, and is
 * mirrored into mAdapter, so adding, replacing or deleting a session has to touch all three.
 * Control leaves through startActivityForResult and comes back through onActivityResult, where
 * EDIT_DONE merges the returned session into the grid and the picker and camera codes launch the
 * editor. Remote config fetched in setUpFirebase reaches validateData, which fills the ContentData
 * flags for ads, purchases and the data refresh. Billing goes through a BillingProcessor that is
 * released before editor launches and created in onActivityResult when it is null.
 */
package com.prinebex.bgstudio;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.etsy.android.grid.StaggeredGridView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.Data.DataManager;
import com.prinebex.bgstudio.custom_views.PanelRateApp;
import com.prinebex.bgstudio.custom_views.PanelSetting;
import com.prinebex.bgstudio.custom_views.PopupSelectQuality;
import com.prinebex.bgstudio.custom_views.ToolBoxSelectTopBar;
import com.prinebex.bgstudio.custom_views.TouchImageView;
import com.prinebex.bgstudio.interfaces.OpenImageInterface;
import com.prinebex.bgstudio.ml.DeeplabModel;
import com.prinebex.bgstudio.utils.FilterControl;
import com.prinebex.bgstudio.utils.PathUtil;
import com.prinebex.bgstudio.utils.StorageUtils;
import com.prinebex.bgstudio.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Implementing the grid listener, billing handler and OpenImageInterface interfaces lets the
 * activity receive grid events, purchase callbacks and open-image requests directly, without
 * separate listener objects.
 */
public class MainActivity extends BaseProgramActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener , BillingProcessor.IBillingHandler, OpenImageInterface {
    private static final String TAG = "MainActivity";
    public static final String SAVED_DATA_KEY = "SAVED_DATA";
    /**
     * Request codes that onActivityResult uses to tell apart results from the gallery picker, the
     * camera and the editor; the purchase screen opened from settings uses the literal 3 instead.
     */
    private static final int IMAGE_PICKER_SELECT = 10;
    private static final int CAMERA_SELECT = 11;
    private static final int EDIT_DONE = 12;
    /**
     * Static handle to the most recently created instance, set in onCreate; listeners and helper
     * calls such as bp.purchase, MobileAds.initialize and PathUtil.getPath use it as their
     * Activity or Context.
     */
    public static Activity mActivity;
    /**
     * Switched to MODE_VIEW by showImage when an exported image is displayed; GoBack only acts
     * while it holds that value.
     */
    int viewMode = MODE.MODE_BROWSE;
    /**
     * Holds the result of DeeplabModel.initialize() from onCreate, exposed statically for other
     * code to read.
     */
    public static boolean modelOk = false;

    SpinKitView loadingSpinner;
    RelativeLayout spinMainLayout;
    RelativeLayout bottomLayout;
    public RelativeLayout rlHeader;
    public RelativeLayout rlImageView;
    RelativeLayout popupQualityLayout;
    StaggeredGridView gridView;

    PanelSetting panelSetting;
    ImageView galleryButton;
    ImageView cameraButton;
    ImageView selectButton;
    ImageView deleteButton;
    ImageView settingButton;
    TouchImageView pictureView;
    PopupSelectQuality popupSelectQuality;
    ToolBoxSelectTopBar toolBoxSelectTopBar;
    /**
     * Session last passed to showImage; the preview's re-edit and share buttons read its img_path
     * and img_name, so they depend on showImage having run at least once.
     */
    ContentData.SessionData currentSession;
    PanelRateApp panelRateApp;
    /**
     * Kept in a field because onActivityResult needs the same file when the camera returns without
     * a data uri.
     */
    File cameraFile;

    /**
     * Created in onCreate only in trial mode, otherwise in onActivityResult on the first result;
     * editor launches call release() on it while the reference stays set.
     */
    public BillingProcessor bp;
    /**
     * Non-cancelable progress dialog built in onCreate, shown by the re-edit button and hidden in
     * onActivityResult when any result arrives.
     */
    SweetAlertDialog loadingDialog = null;
    public MainRecyclerAdapter mAdapter;
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Values stored in viewMode.
     */
    static class MODE{
        public static final int MODE_BROWSE = 0;
        public static final int MODE_VIEW = 1;
    }

    /**
     * Returns a constant false, so the picker and camera branches of onActivityResult always
     * resolve a file path and put it in the uri extra.
     */
    public static boolean isEmulator() {
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Opens a session in one of two ways: sessions without an exported image ask for confirmation
     * and reopen the project in the editor, while sessions with one decode the file from
     * StorageUtils.imgFolder and show it in the preview panel.
     */
    public void showImage(ContentData.SessionData data){
        currentSession = data;
        String path = StorageUtils.imgFolder + File.separator + data.img_name;
        // An img_name of length 0 or 1 is taken to mean no exported image exists, so the saved
        // source path is sent to the editor instead.
        if (data.img_name.length() < 2){
            // Copied into final locals so the anonymous listener and runnable below can capture
            // them.
            final String data_path = data.img_path;
            final ContentData.SessionData session = data;
            final SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText("Open this project ?");
            dialog.setConfirmText("Open now");
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(final SweetAlertDialog sDialog) {
                    // The dialog is hidden first and the launch is posted 100 ms later on this
                    // thread's Handler, so the ad or the editor opens after the dialog has gone.
                    dialog.hide();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The interstitial appears only when remote config enables it at
                            // launch time, the user is not premium and an ad has already finished
                            // loading.
                            if (ContentData.showIterBegin && !ContentData.is_premium && mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                            // Billing is released before the editor takes over; onActivityResult
                            // only creates a new processor when bp is null.
                            if (bp!=null) bp.release();
                            Intent intent = new Intent(MainActivity.this, EditorActivityv2.class);
                            intent.putExtra("uri", data_path);
                            intent.putExtra("session", session);
                            // The editor's answer comes back to onActivityResult under EDIT_DONE,
                            // carrying the session it saved.
                            startActivityForResult(intent, EDIT_DONE);
                        }
                    }, 100);

                }
            });
            dialog.show();
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 keeps 8 bits for each colour channel and for alpha, so transparent areas
            // of the export survive decoding.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded;
            // the view then receives a null bitmap.
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            // Translation 0 slides the preview panel into view; GoBack and onBackPressed hide it
            // again by moving it down by Utils.getToPx(3000).
            rlImageView.animate().translationY(Utils.getToPx(0));
            pictureView.setImageBitmap(bm);
            // Zoom is reset so the new image does not inherit the pan and scale left by the
            // previous one.
            pictureView.resetZoom();
            viewMode = MODE.MODE_VIEW;
        }
    }

    /**
     * Slides the preview panel back out of view, but only while viewMode is MODE_VIEW; in browse
     * mode it does nothing.
     */
    public void GoBack(){
        if (viewMode == MODE.MODE_VIEW){
            rlImageView.animate().translationY(Utils.getToPx(3000));
        }
    }

    public void SelectGridViewMode(){
    }

    /**
     * Unwinds the screen one layer per press, checked in this order: preview visible, selection
     * mode active, settings panel closed, settings panel open. A translationY of exactly 0 is how
     * the preview and the bottom bar are recognised as shown.
     */
    @Override
    public void onBackPressed() {
        // The preview counts as open only at translation 0, which showImage sets.
        if (rlImageView.getTranslationY() == 0){
            rlImageView.animate().translationY(Utils.getToPx(3000));
        } else if (bottomLayout.getTranslationY() == 0){
            toolBoxSelectTopBar.hide();
            bottomLayout.animate().setDuration(300).translationY(Utils.dp2px(50));
            for (int i = 0; i < mAdapter.getCount(); i++) {
                ContentData.RecyclerDataStagger data = mAdapter.getItem(i);
                data.isSelecting = false;
                data.isSelected = false;
            }
            rlHeader.setAlpha(1);
            mAdapter.notifyDataSetChanged();
            // The empty-grid label reads "No photo" only when the adapter holds no items.
            if (mAdapter.getCount() == 0) {
                ((TextView) findViewById(R.id.tvNoPhoto)).setText("No photo");
            } else {
                ((TextView) findViewById(R.id.tvNoPhoto)).setText("");
            }
        } else if (panelSetting.getTranslationY() != 0){
            final SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText("Exit app ?");
            dialog.setConfirmText("Exit Now");
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // The activity finishes only on confirm; dismissing the dialog leaves the app
                    // running.
                    MainActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            panelSetting.animate().setDuration(300).translationY( Utils.dp2px(2000) );
        }
    }

    /**
     * Builds the whole screen in sequence: optional billing, the segmentation model, view lookups,
     * listeners for settings, selection, deletion and capture, ads, and the grid filled from
     * ContentData.sessionDataList. With no saved sessions the gallery picker opens straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // isDisabled is set by validateData when this build's versionCode is below the remote
        // min_app_version.
        if (ContentData.isDisabled) finish();
        mActivity = this;
        // Utils keeps its own static Activity reference, pointed at this instance too.
        Utils.mActivity = this;

        String merchant_key = ContentData.getGoogleMerchantKeys();
        // In trial mode the processor is created and initialised here; in other modes bp stays
        // null until onActivityResult creates it.
        if (ContentData.trial_period) {
            bp = new BillingProcessor(this, merchant_key, this);
            bp.initialize(); // don't forget to initialize BillingProcessor
        }
        modelOk = DeeplabModel.initialize();

        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        loadingSpinner = (SpinKitView) findViewById(R.id.spinMain);
        spinMainLayout = (RelativeLayout) findViewById(R.id.rlSpinMain);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlBottom);
        // Wave animation used by the spinner that is shown while an image is handed to the editor.
        Sprite wave = new Wave();
        loadingSpinner.setIndeterminateDrawable(wave);

        panelSetting = (PanelSetting) findViewById(R.id.panelSetting);
        adContainer = (RelativeLayout) findViewById(R.id.rlAd);
        settingButton = (ImageView) findViewById(R.id.btn_setting);
        galleryButton = (ImageView) findViewById(R.id.btnGallery);
        cameraButton = (ImageView) findViewById(R.id.btnCamera);
        rlImageView = (RelativeLayout) findViewById(R.id.rlImageView);
        pictureView = (TouchImageView) findViewById(R.id.iv_Picture);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        selectButton = (ImageView) findViewById(R.id.btn_select);
        toolBoxSelectTopBar = (ToolBoxSelectTopBar) findViewById(R.id.toolBoxSelectTopBar);
        // The selection toolbar starts hidden; selectButton shows it and btnBack or the back key
        // hide it again.
        toolBoxSelectTopBar.hide();
        popupQualityLayout = (RelativeLayout) findViewById(R.id.rlPopupQuality);
        popupSelectQuality = (PopupSelectQuality) findViewById(R.id.popupQuality);
        panelRateApp = (PanelRateApp) findViewById(R.id.panelRateApp);
        rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        gridView = (StaggeredGridView) findViewById(R.id.grid_view);
        adView = (AdView) findViewById(R.id.adView);

        popupSelectQuality.activity = this;
        // Starts the remote-config fetch; its completion callback calls validateData later, on
        // this activity.
        setUpFirebase(this);
        popupSelectQuality.setUpListener(new PopupSelectQuality.PopupSelectQualityInterFace() {
            @Override
            public void onButtonClicked(int index) {

            }

            @Override
            public void onButtonCloseClicked() {
                popupQualityLayout.setVisibility(View.GONE);
            }
        });
        // Premium already known at start-up unlocks the popup at once; later purchases go through
        // setPremium.
        if (ContentData.is_premium){
            popupSelectQuality.goPremium();
        }

        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("Loading");
        loadingDialog.setCancelable(false);
        // Shows the current quality factor held in ContentData.preferred_quality.
        panelSetting.updateQuality(ContentData.preferred_quality);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Translation 0 opens the settings panel; both close buttons, the buy button and
                // the back key move it down by Utils.dp2px(2000).
                panelSetting.animate().setDuration(300).translationY( 0 );
            }
        });

        if (ContentData.is_premium){
            panelSetting.goPremium();
        }

        panelSetting.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelSetting.animate().setDuration(300).translationY( Utils.dp2px(2000) );
            }
        });
        panelSetting.btnClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelSetting.animate().setDuration(300).translationY( Utils.dp2px(2000) );
            }
        });

        // Handle quality selection
        panelSetting.btnChangeQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the stored factor to a popup index: 2 to 1, 4 to 2, 8 to 3, and 1 or any
                // other value to 0. For example a stored 4 preselects index 2.
                popupQualityLayout.setVisibility(View.VISIBLE);
                int selection = ContentData.preferred_quality;
                int selected_idx = 0;
                if (ContentData.preferred_quality == 2) selected_idx = 1;
                if (ContentData.preferred_quality == 4) selected_idx = 2;
                if (ContentData.preferred_quality == 8) selected_idx = 3;
                popupSelectQuality.clickButton(selected_idx);
            }
        });

        // Reverse of the mapping used when opening the popup: index 0 to 3 becomes factor 1, 2, 4
        // or 8, and any other index leaves the factor as it was before it is saved.
        popupSelectQuality.ivButtonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupQualityLayout.setVisibility(View.GONE);
                if (popupSelectQuality.selected_idx == 0){
                    ContentData.preferred_quality = 1;
                }
                if (popupSelectQuality.selected_idx == 1){
                    ContentData.preferred_quality = 2;
                }
                if (popupSelectQuality.selected_idx == 2){
                    ContentData.preferred_quality = 4;
                }
                if (popupSelectQuality.selected_idx == 3){
                    ContentData.preferred_quality = 8;
                }

                panelSetting.updateQuality(ContentData.preferred_quality);
                // Stored under "preferred_quality" in the "data" preferences; commit() writes
                // synchronously on the UI thread.
                SharedPreferences pref = getSharedPreferences("data", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("preferred_quality", ContentData.preferred_quality );
                editor.commit();
            }
        });

        // In trial mode the lifetime product is bought directly through bp, which onCreate created
        // in that mode; otherwise IAPActivity opens with request code 3 and its result goes
        // through the generic handling in onActivityResult.
        panelSetting.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentData.trial_period){
                    bp.purchase(mActivity, ContentData.iap_lifetime_id);
                } else {
                    Intent intent = new Intent(getApplicationContext(), IAPActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivityForResult(intent, 3);
                }
                // The settings panel slides away in both cases.
                panelSetting.animate().setDuration(300).translationY( Utils.dp2px(2000) );
            }
        });

        // The int cast after multiplying by 10, followed by integer division by 10, drops the
        // fraction: a size of 12.37 becomes 123 and then 12.
        double cacheSize = StorageUtils.getCacheSize(MainActivity.this);
        long cacheSizeInMb = (int) (cacheSize * 10L) / 10L;
        panelSetting.setAppVersion(ContentData.versionName);
        panelSetting.setCacheStorageInMb(String.valueOf( cacheSizeInMb ));

        panelSetting.btnClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SweetAlertDialog clearCacheDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
                clearCacheDialog.setTitleText("Clear current cache ?");
                clearCacheDialog.setContentText("All temporary stickers will be deleted");
                clearCacheDialog.setConfirmText("Delete");
                clearCacheDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Glide.clearDiskCache has to run off the main thread, so it gets its own
                        // thread and the UI update is posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.get(MainActivity.this).clearDiskCache();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Size is measured again after clearing, with the same
                                        // truncation to a whole number.
                                        double cacheSize = StorageUtils.getCacheSize(mActivity);
                                        final long cacheSizeInMb = (int) (cacheSize * 10L) / 10L;
                                        SweetAlertDialog pDialog2 = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                        pDialog2.setTitleText("Deleted!");
                                        pDialog2.show();
                                        clearCacheDialog.dismiss();
                                        panelSetting.setCacheStorageInMb( String.valueOf( cacheSizeInMb ) );
                                    }
                                });
                            }
                        }).start();
                    }
                });
                clearCacheDialog.show();
            }
        });

        panelSetting.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text embeds the store listing URL for this package name.
                String info = "Download CutOut app here: https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Awesome background editor");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, info);
                startActivity(Intent.createChooser(sharingIntent, info));
            }
        });

        panelSetting.btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                // Opens the listing through whichever app handles the https link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                startActivity(intent);
            }
        });

        panelSetting.btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String to = "support@mail.example";
                String subject = "[CutOut] ";
                String message = "Hi there,\n";

                // ACTION_SENDTO combined with a mailto: data uri limits the chooser to apps that
                // handle email.
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, message);

                email.setData(Uri.parse("mailto:"+to));
                startActivity(Intent.createChooser(email, "Send email..."));
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> imgPath = new ArrayList<>();
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ContentData.RecyclerDataStagger data = mAdapter.getItem(i);
                    if (data.isSelected) {
                        if (i < ContentData.sessionDataPath.size()) {
                            imgPath.add(ContentData.sessionDataPath.get(i));
                        }
                    }
                }

                // The confirm handler works out the selection again, matching each selected
                // adapter item to ContentData.sessionDataList by sessionName rather than by its
                // position.
                final SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("Delete selected project(s) ?");
                dialog.setContentText("Photos in gallery will be remained.");
                dialog.setConfirmText("Yes, delete it!");
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        List<Integer> selection = new ArrayList<>();
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            ContentData.RecyclerDataStagger data = mAdapter.getItem(i);
                            if (data.isSelected) {
                                String sessionName = data.sessionData.sessionName;
                                // The first list entry with the same name is used; a selected item
                                // whose name is not found in the list is skipped.
                                for (int j = 0; j < ContentData.sessionDataList.size(); j++) {
                                    if (ContentData.sessionDataList.get(j).sessionName.equals(sessionName)){
                                        selection.add(j);
                                        break;
                                    }
                                }
                            }
                        }
                        // Removing from the highest index down keeps lower indices valid. In
                        // ascending order, removing 2 and then 5 from indices 0 to 6 would hit the
                        // entry that used to be at 6.
                        Collections.sort(selection); // now we can iterate backwards
                        for (int i = selection.size() - 1; i >= 0; i--) {
                            // get image path
                            String path = ContentData.sessionDataPath.get(selection.get(i));
                            File del = new File(path);
                            del.delete();
                            ContentData.sessionDataPath.remove( (int) selection.get(i) );
                            ContentData.sessionDataList.remove ((int) selection.get(i) );
                        }

                        // Adapter items are removed separately, also walking backwards, by their
                        // isSelected flag.
                        for (int i = mAdapter.getCount()-1; i >= 0 ; i--) {
                            ContentData.RecyclerDataStagger data = mAdapter.getItem(i);
                            if (data.isSelected) {
                                mAdapter.remove(mAdapter.getItem(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Reuses onBackPressed to leave selection mode, since the bottom bar is
                        // still at translation 0, and to refresh the empty label.
                        onBackPressed();
                        SweetAlertDialog pDialog2 = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                        pDialog2.setTitleText("Deleted!");
                        pDialog2.setContentText("All project(s) has been removed!");
                        pDialog2.show();
                        dialog.hide();
                    }
                });
                dialog.show();
            }
        });

        toolBoxSelectTopBar.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode: every item loses both flags, the bottom bar slides down
                // by Utils.dp2px(50) and the header becomes visible again.
                toolBoxSelectTopBar.hide();
                bottomLayout.animate().setDuration(300).translationY(Utils.dp2px(50));
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ContentData.RecyclerDataStagger data = mAdapter.getItem(i);
                    data.isSelecting = false;
                    data.isSelected = false;
                }
                rlHeader.setAlpha(1);
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() == 0) {
                    ((TextView) findViewById(R.id.tvNoPhoto)).setText("No photo");
                } else {
                    ((TextView) findViewById(R.id.tvNoPhoto)).setText("");
                }
            }
        });

        toolBoxSelectTopBar.btnCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check-all and check-none uncheck each other's button, set isSelected on every
                // item and refresh the selected count in the toolbar.
                toolBoxSelectTopBar.btnCheckNone.setChecked(false);
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ContentData.RecyclerDataStagger data = mAdapter.getItem(i);
                    data.isSelected = true;
                }
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() == 0) {
                    ((TextView) findViewById(R.id.tvNoPhoto)).setText("No photo");
                } else {
                    ((TextView) findViewById(R.id.tvNoPhoto)).setText("");
                }
                updateTopCheckBarNumber();
            }
        });

        toolBoxSelectTopBar.btnCheckNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolBoxSelectTopBar.btnCheckAll.setChecked(false);
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ContentData.RecyclerDataStagger data = mAdapter.getItem(i);
                    data.isSelected = false;
                }
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() == 0) {
                    ((TextView) findViewById(R.id.tvNoPhoto)).setText("No photo");
                } else {
                    ((TextView) findViewById(R.id.tvNoPhoto)).setText("");
                }
                updateTopCheckBarNumber();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters selection mode: every item is marked isSelecting, the bottom bar with the
                // delete button slides to 0 and the header is hidden with alpha 0.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ContentData.RecyclerDataStagger data = mAdapter.getItem(i);
                    data.isSelecting = true;
                }
                toolBoxSelectTopBar.show();
                bottomLayout.animate().setDuration(300).translationY(0);
                rlHeader.setAlpha(0);
                mAdapter.notifyDataSetChanged();
            }
        });

        setImageViewLayout();

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pictureIntent.setType("image/*");
                // The picked image comes back to onActivityResult under IMAGE_PICKER_SELECT.
                startActivityForResult(pictureIntent, IMAGE_PICKER_SELECT);
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the photo to this file and then may return no uri.
                cameraFile = new File(StorageUtils.imgFolder, "IMG_" + System.currentTimeMillis() + ".jpg");
                // FileProvider turns the file into a content uri that the camera app can write to;
                // the authority comes from the file_provider_authority string and has to match the
                // provider's declared authority.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MainActivity.this, getString(R.string.file_provider_authority), cameraFile));
                startActivityForResult(intent, CAMERA_SELECT);
            }
        });

        final long tInitTime = System.currentTimeMillis();
        FilterControl mFilterControl = new FilterControl();
        setTitle("SGV");

        ContentData mContentData = new ContentData();
        final StorageUtils mStorageUtil = new StorageUtils();

        // Ads are initialised before the banner and interstitial are set up; the banner container
        // follows showMainAd as known right now, and validateData may hide it later.
        MobileAds.initialize(mActivity, ContentData.getAdIdKeys());
        if (ContentData.showMainAd) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        setUpAds(ContentData.getBannerKey(), true);
        setupIntertitial();

        LayoutInflater inflater = getLayoutInflater();
        // The adapter is filled in the same order as sessionDataList, so positions line up;
        // onActivityResult depends on that when it replaces an edited session by index.
        mAdapter = new MainRecyclerAdapter(
                mActivity,
                R.id.txt_line1,
                (MainActivity) mActivity
        );
        mAdapter.setParent((MainActivity)mActivity);
        for (ContentData.SessionData session: ContentData.sessionDataList) {
            mAdapter.add(new ContentData.RecyclerDataStagger(session, false));
        }
        gridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        if (mAdapter.getCount() == 0) {
            ((TextView) findViewById(R.id.tvNoPhoto)).setText("No photo");
        } else {
            ((TextView) findViewById(R.id.tvNoPhoto)).setText("");
        }
        // With no saved sessions the gallery picker opens immediately, and its result goes through
        // the normal IMAGE_PICKER_SELECT path.
        if (ContentData.sessionDataList.size() == 0){
            Intent pictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pictureIntent.setType("image/*");
            startActivityForResult(pictureIntent, IMAGE_PICKER_SELECT);
        }
    }

    @Override
    public void onPause()
    {
        // Pauses the banner before the activity itself pauses.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // bp is null when trial mode was off and no activity result ever arrived.
        if (bp!=null){
            bp.release();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Handles every returned activity. It creates bp when it is null, hides the loading dialog and
     * applies premium; then, on RESULT_OK, it lets billing claim the result before merging an
     * edited session or starting the editor from a picked or captured image. Any exception ends in
     * an error toast with the spinner hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            Log.i("onActivityResult", "Request CODE: " + requestCode);
            Log.i("onActivityResult", "Result Code: " + resultCode);

            // Created here when onCreate skipped it, so bp.handleActivityResult below always has
            // an object to call.
            if (bp == null){
                String merchant_key = ContentData.getGoogleMerchantKeys();
                bp = new BillingProcessor(this, merchant_key, this);
                bp.initialize(); // don't forget to initialize BillingProcessor
            }

            // Covers the re-edit path, which showed this dialog before launching the editor.
            if (loadingDialog.isShowing())
                loadingDialog.hide();

            if (ContentData.is_premium) {
                setPremium();
            }

            if (resultCode == Activity.RESULT_OK) {
                // handleActivityResult returns true for results that belong to the billing flow;
                // only other results reach the superclass handler.
                if (!bp.handleActivityResult(requestCode, resultCode, intent)) {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
                // The editor returns the session it saved under the "session" extra.
                if (requestCode == EDIT_DONE && intent.hasExtra("session")) {
                    ContentData.SessionData data = (ContentData.SessionData) intent.getSerializableExtra("session");
                    ContentData.RecyclerDataStagger session = new ContentData.RecyclerDataStagger(data, false);
                    // Looked up by sessionName; -1 means the editor produced a new session.
                    int item_index = -1;
                    if (null != data) {
                        for (int i = 0; i < ContentData.sessionDataList.size(); i++) {
                            if (ContentData.sessionDataList.get(i).sessionName.equals(data.sessionName)) {
                                item_index = i;
                                break;
                            }
                        }
                    }
                    // A new session goes to the top of the adapter, sessionDataList and
                    // sessionDataPath together, which keeps all three aligned. A known one is
                    // replaced in the adapter at the same index it has in the list.
                    if (item_index == -1){
                        mAdapter.insert(session, 0);
                        ContentData.sessionDataList.add(0, data);
                        // The session's path is StorageUtils.dataFolder plus its name, the same
                        // file the delete button removes.
                        ContentData.sessionDataPath.add(0, StorageUtils.dataFolder + File.separator + data.sessionName);
                    } else {
                        mAdapter.remove( mAdapter.getItem(item_index) );
                        mAdapter.insert(session, item_index);
                    }
                    mAdapter.notifyDataSetChanged();

                    // The rate prompt appears once, when show_rateapp is positive and the grid
                    // holds at least that many items; for example, with show_rateapp 3 it appears
                    // after the third saved project. The stored "show_rateapp" key stops it from
                    // appearing again.
                    if (ContentData.show_rateapp > 0 && ContentData.show_rateapp <= mAdapter.getCount()){
                        SharedPreferences pref = getSharedPreferences("data", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        if (!pref.contains("show_rateapp")) {
                            panelRateApp.show();
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "show_rateapp");
                            // Logs the prompt as a "share" analytics event with "show_rateapp" as
                            // the item name.
                            mFirebaseAnalytics.logEvent("share", bundle);

                            editor.putBoolean("show_rateapp", true);
                            editor.commit();
                        }
                    }

                    if (mAdapter.getCount() == 0) {
                        ((TextView) findViewById(R.id.tvNoPhoto)).setText("No photo");
                    } else {
                        ((TextView) findViewById(R.id.tvNoPhoto)).setText("");
                    }
                }

                if (requestCode == IMAGE_PICKER_SELECT) {
                    // The picked image goes straight to the editor with the resolved file path as
                    // the uri extra; a URISyntaxException from PathUtil.getPath turns into an
                    // error toast.
                    Uri uri = intent.getData();
                    try {
                        if (ContentData.showIterBegin && !ContentData.is_premium && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        // The spinner is shown and hidden in the same UI-thread pass around the
                        // launch.
                        spinMainLayout.setVisibility(View.VISIBLE);
                        if (bp!=null) bp.release();
                        Intent it = new Intent(this, EditorActivityv2.class);
                        if (!isEmulator()) {
                            Log.d(TAG, PathUtil.getPath(mActivity, uri));
                            it.putExtra("uri", PathUtil.getPath(mActivity, uri));
                        }
                        startActivityForResult(it, EDIT_DONE);
                        spinMainLayout.setVisibility(View.GONE);
                    } catch (URISyntaxException e) {
                        spinMainLayout.setVisibility(View.GONE);
                        Toasty.error(this, "Unknown error: " + e.toString()).show();
                    }
                } else if (requestCode == CAMERA_SELECT) {
                    // Camera apps given EXTRA_OUTPUT may return no intent or no data uri, in which
                    // case the file chosen in the camera button's listener is used instead.
                    Uri uri = intent == null || intent.getData() == null ? Uri.fromFile(cameraFile) : intent.getData();
                    try {
                        spinMainLayout.setVisibility(View.VISIBLE);
                        Intent it = new Intent(this, EditorActivityv2.class);
                        if (bp!=null) bp.release();
                        if (!isEmulator()) {
                            Log.d(TAG, PathUtil.getPath(mActivity, uri));
                            it.putExtra("uri", PathUtil.getPath(mActivity, uri));
                        }
                        startActivityForResult(it, EDIT_DONE);
                        spinMainLayout.setVisibility(View.GONE);
                    } catch (URISyntaxException e) {
                        spinMainLayout.setVisibility(View.GONE);
                        Toasty.error(this, "Unknown error: " + e.toString()).show();
                    }
                }
            }
        }catch (Exception e){
            spinMainLayout.setVisibility(View.GONE);
            Toasty.error(this, "Unknown error: " + e.toString()).show();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Any purchased product sets the static premium flag and hides ads right away.
        ContentData.is_premium = true;
        Toasty.success(this, R.string.iap_done, Toast.LENGTH_LONG).show();
        setPremium();
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Toasty.error(this, R.string.iap_error, Toast.LENGTH_LONG).show();
        // The processor is initialised again after any billing error; bp is set at this point
        // because these callbacks come from the processor built with this handler.
        bp.initialize(); // init again
    }


    /**
     * Hides the ad container and unlocks premium in the quality popup and the settings panel; it
     * runs on purchase and on every activity result while the user is premium.
     */
    public void setPremium(){
        adContainer.setVisibility(View.GONE);
        popupSelectQuality.goPremium();
        panelSetting.goPremium();
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        return false;
    }

    /**
     * Counts the items with isSelected set and shows the total in the selection toolbar.
     */
    public void updateTopCheckBarNumber(){
        // update checked items
        int count = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ContentData.RecyclerDataStagger data = mAdapter.getItem(i);
            if (data.isSelected){
                count++;
            }
        }
        toolBoxSelectTopBar.tvNumber.setText(String.valueOf(count));
    }

    /**
     * Wires the preview panel's buttons. Each share action builds a FileProvider content uri for
     * StorageUtils.imgFolder plus currentSession.img_name, so the exported file has to exist under
     * that folder.
     */
    public void setImageViewLayout(){
        ImageView btnInstagram = (ImageView) findViewById(R.id.btn_instagram);
        ImageView btnFacebook = (ImageView) findViewById(R.id.btn_facebook);
        ImageView btnShareImg = (ImageView) findViewById(R.id.btnShareImg);
        ImageView btnBackImg = (ImageView) findViewById(R.id.btn_back);
        ImageView btnReedit = (ImageView) findViewById(R.id.btnReedit);

        btnReedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown now and hidden in onActivityResult when the editor returns.
                loadingDialog.show();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ContentData.showIterBegin && !ContentData.is_premium && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        Intent intent = new Intent(MainActivity.this, EditorActivityv2.class);
                        intent.putExtra("uri", currentSession.img_path);
                        intent.putExtra("session", currentSession);
                        startActivityForResult(intent, EDIT_DONE);
                        // On this path billing is released after startActivityForResult instead of
                        // before it.
                        if (bp != null) bp.release();
                        // The Handler was created on the UI thread, so this runnable already runs
                        // there and runOnUiThread calls GoBack immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GoBack();
                            }
                        });
                    }
                }, 100);
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targeted share to a single package, checked for installation first; if it is
                // missing the user gets an error toast instead.
                if (Utils.isPackageExisted(mActivity, "com.facebook.katana")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    File mediaFile = new File(StorageUtils.imgFolder + File.separator + currentSession.img_name);
                    Uri screenshotUri = FileProvider.getUriForFile(MainActivity.this, getString(R.string.file_provider_authority), mediaFile);

                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    startActivity(Intent.createChooser(shareIntent, "Share to"));
                } else {
                    Toasty.error(getApplicationContext(), "Facebook has not been installed !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                File mediaFile = new File(StorageUtils.imgFolder + File.separator + currentSession.img_name);
                Uri screenshotUri = FileProvider.getUriForFile(MainActivity.this, getString(R.string.file_provider_authority), mediaFile);

                // setPackage limits the share intent to that one package.
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(shareIntent, "Share to"));
            }
        });

        btnShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unrestricted share of the same exported file through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                File mediaFile = new File(StorageUtils.imgFolder + File.separator + currentSession.img_name);
                Uri screenshotUri = FileProvider.getUriForFile(MainActivity.this, getString(R.string.file_provider_authority), mediaFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(shareIntent, "Share to"));
            }
        });

        btnBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoBack();
            }
        });
    }

    /**
     * Sets up Remote Config with in-app defaults from R.xml.remote_config_defaults and fetches
     * with a 1-second cache expiration. On success it activates the values and passes them to
     * validateData; failures do nothing, so earlier activated or default values stay in force.
     */
    public void setUpFirebase(final Activity activity){
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        remoteConfig.fetch(1).addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    validateData(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Shows the available memory in MiB (availMem bytes divided by 1048576, so 2147483648 shows as
     * 2048), starts the editor without a uri extra and finishes this activity.
     */
    public void openImage(String imgPath) {
        ActivityManager actManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        Toast.makeText(this, String.valueOf(memInfo.availMem / 1048576L), Toast.LENGTH_LONG).show();

        spinMainLayout.setVisibility(View.VISIBLE);
        Intent it = new Intent(this, EditorActivityv2.class);
        if (bp!=null) bp.release();
        startActivityForResult(it, EDIT_DONE);

        spinMainLayout.setVisibility(View.GONE);
        // Because this activity finishes right away, no EDIT_DONE result comes back to it.
        this.finish();
    }

    /**
     * Copies remote values into ContentData: numeric flags count as true only when above 0, so a
     * showMainAd of 0 hides the banner container at once. It then enforces min_app_version, and
     * finally downloads data.json on a background thread when the stored data_version is missing
     * or differs from the remote one.
     */
    public void validateData(final Activity activity){
        ContentData.base_url = remoteConfig.getString("base_url");
        ContentData.iap_lifetime_id = remoteConfig.getString("iap_lifetime_id");
        ContentData.trial_period = remoteConfig.getDouble("trial_period") > 0 ? true : false;
        ContentData.iap_quarterly_id = remoteConfig.getString("iap_quarterly_id");
        ContentData.iap_quarterly_id_old = remoteConfig.getString("iap_quarterly_id_old");
        ContentData.iap_weekly_id = remoteConfig.getString("iap_weekly_id");
        ContentData.showIterBegin = remoteConfig.getDouble("showIterBegin") > 0 ? true : false;
        ContentData.showIterEnd = remoteConfig.getDouble("showIterEnd") > 0 ? true : false;
        ContentData.showMainAd = remoteConfig.getDouble("showMainAd") > 0 ? true : false;
        ContentData.showEditAd = remoteConfig.getDouble("showEditAd") > 0 ? true : false;
        ContentData.show_rateapp = remoteConfig.getDouble("show_rateapp");
        if (!ContentData.showMainAd){
            adContainer.setVisibility(View.GONE);
        }

        // The double is truncated to int. A versionCode below it sends the user to the store page
        // (market scheme first, https if no app handles that), marks the app disabled so onCreate
        // finishes next time, and closes this activity.
        int min_app_version = (int) remoteConfig.getDouble("min_app_version");
        if (ContentData.versionCode < min_app_version){
            Toasty.warning(this, "Please update to the latest CutOut version ", Toast.LENGTH_LONG).show();
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

            ContentData.isDisabled = true;
            finish();
            return;
        }

        remoteConfig.getString("second_domain");
        final int data_version = (int) remoteConfig.getDouble("data_version");
        remoteConfig.getDouble("min_app_version");

        final SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);

        Thread thread = null;

        // The same stored version means the data is current and nothing is fetched; the two
        // branches build the same download thread.
        if (prefs.contains("data_version")){
            int old_data_version = prefs.getInt( "data_version", 0 );
            if (old_data_version == data_version)
                return;

            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Fetching new data version " + String.valueOf(data_version));
                    // data_version is saved only when DataManager.getData reports success, so a
                    // failed download is tried again after the next successful config fetch.
                    if (DataManager.getData(activity, ContentData.base_url + "/data.json")) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("data_version", data_version);
                        editor.commit();
                    }
                }
            });
        } else {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Fetching new data version " + String.valueOf(data_version));
                    if (DataManager.getData(activity, ContentData.base_url + "/data.json")) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("data_version", data_version);
                        editor.commit();
                    }
                }
            });
        }
        // The download runs off the UI thread; nothing here waits for it or updates the grid when
        // it finishes.
        thread.start();
    }
}
