/*
 * Runs a photo editor that shows one image as a stack of stickers in a StickerView. A worker
 * thread loads the file at imgUrl, turns it upright from its EXIF orientation, and then either has
 * ImageRenderer split it into a blurred background and a foreground or rebuilds a saved session.
 * Toolbar clicks switch ViewLogicV2 modes or reorder, reselect and reblend the selected sticker.
 * Saving goes through the crop overlay, the quality popup, checkMemory and then SaveAndReturn,
 * which composites every layer at the chosen pixel count and returns the session in the result
 * intent. checkMemory must run before SaveCurrentWork, because it sets the finalWidth and
 * finalHeight that SaveCurrentWork reads.
 */
package com.prinebex.bgstudio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.ChasingDots;
import com.github.ybq.android.spinkit.style.Circle;
import com.github.ybq.android.spinkit.style.CubeGrid;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.github.ybq.android.spinkit.style.FoldingCube;
import com.github.ybq.android.spinkit.style.Pulse;
import com.github.ybq.android.spinkit.style.RotatingCircle;
import com.github.ybq.android.spinkit.style.RotatingPlane;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.github.ybq.android.spinkit.style.WanderingCubes;
import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.Data.SerialBitmap;
import com.prinebex.bgstudio.custom_views.CropOverlayView;
import com.prinebex.bgstudio.custom_views.CustomTextView;
import com.prinebex.bgstudio.custom_views.DrawingToolBoxView;
import com.prinebex.bgstudio.custom_views.PopupAdView;
import com.prinebex.bgstudio.custom_views.PopupSelectQuality;
import com.prinebex.bgstudio.custom_views.ToolBoxAdjust;
import com.prinebex.bgstudio.custom_views.ToolBoxBokeh;
import com.prinebex.bgstudio.custom_views.ToolBoxBokehSelector;
import com.prinebex.bgstudio.custom_views.ToolBoxTabRecycler;
import com.prinebex.bgstudio.custom_views.ToolBoxTwoSeekbar;
import com.prinebex.bgstudio.custom_views.ToolBoxViewAbstract;
import com.prinebex.bgstudio.custom_views.sticker.BitmapStickerIcon;
import com.prinebex.bgstudio.custom_views.sticker.DrawableSticker;
import com.prinebex.bgstudio.custom_views.sticker.Sticker;
import com.prinebex.bgstudio.custom_views.sticker.StickerView;
import com.prinebex.bgstudio.utils.BitmapUtils;
import com.prinebex.bgstudio.utils.StorageUtils;
import com.prinebex.bgstudio.utils.Utils;
import com.raed.drawingview.DrawingView;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Serves as the click listener for every toolbar button, as the handler passed to
 * BillingProcessor, and as the rewarded video listener, so all three kinds of callback land on
 * this one instance.
 */
public class EditorActivityv2 extends BaseProgramActivity implements View.OnClickListener, BillingProcessor.IBillingHandler, RewardedVideoAdListener {
    ImageView btnFrame;
    RelativeLayout popupQualityLayout;
    PopupSelectQuality popupQuality;
    private static final String TAG = "EditorActivityV2";
    ImageView imgPopup;
    /**
     * One shared generator for the random tour colours in GetTarget and for the splash spinner
     * style and hue.
     */
    Random random = new Random();
    StickerView stickerView;

    //Interface gen from Toolboxes
    ViewLogicV2 viewLogic = null;

    RelativeLayout splashContainer;

    //Custom views
    RelativeLayout rootLayout;

    DrawingToolBoxView toolboxDraw;
    ToolBoxBokeh toolBoxBokeh;
    ToolBoxBokehSelector toolBoxBokehSelector;
    ToolBoxTwoSeekbar toolboxSeekbar;
    ToolBoxTabRecycler toolboxBackground;
    ToolBoxViewAbstract toolBoxCrop;

    //Utils
    ImageRenderer imageRenderer;
    //Custom views
    CustomTextView tvIndicator;

    CropOverlayView cropView;
    TextView tvSplash;
    SpinKitView spinSplash, spinMain;
    Activity activity;

    /**
     * Sticker held back until a rewarded video pays out. onRewarded adds it to stickerView, and
     * onRewardedVideoAdClosed drops it when the video closed without a reward.
     */
    public Sticker pendingSticker = null;

    RelativeLayout rlPopup, rlSpinMain;
    /**
     * Only created in initAssign when ContentData.trial_period is true, and it stays null
     * otherwise. The premium button calls bp.purchase only under that same flag.
     */
    public BillingProcessor bp;


    /**
     * Hash that identifies the source image in saved sessions. It is computed from the scaled
     * bitmap for a new edit, copied from sessionData.img_hash on restore, and written into every
     * SessionData built here.
     */
    public String sha = "";
    public boolean isEmulater = true;


    /**
     * Read as a file path by ExifInterface and BitmapFactory.decodeFile. It keeps its empty
     * default when the intent carries no "uri" extra.
     */
    public String imgUrl = "";
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Session handed in by the intent for restoring, or null for a fresh edit. SaveAndReturn
     * overwrites it with the session it saved, and both save methods copy its sessionName so a
     * restored project is written under its own name again.
     */
    public ContentData.SessionData sessionData = null;
    private RewardedVideoAd mRewardedVideoAd;

    public PopupAdView popupAdView;

    ImageView btnBlur, btnLayerUp, btnLayerDown, btnSelectLayer, btnBlend, btnSave, btnCrop;
    ImageView btnPortrait, btnBg, btnOverlay, btnFilter, btnSticker;

    // Stays true until a restored session has all its stickers back
    boolean restorePending = true;
    /**
     * Size of the source decode used when saving. checkMemory sets it, and SaveCurrentWork reads
     * finalWidth × finalHeight as its pixel target, so both stay 0 until the quality popup's Go
     * button has run checkMemory.
     */
    int finalWidth = 0;
    int finalHeight = 0;
    /**
     * checkMemory writes it as finalWidth over the first sticker's bitmap width. SaveCurrentWork
     * then overwrites it for each bg or fg layer before using it.
     */
    float scaleRatio = 0.0f;


    /**
     * Wires every view, ad and popup listener on the UI thread, then starts the worker thread that
     * loads the image. initAssign has to run first, because every listener below dereferences the
     * views it looks up.
     */
    private void init() {

        initAssign();

        btnBlur.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

            }

        });

        // A "uri" extra may come with a serialized session. sessionData stays null when none is
        // attached, and that null picks the segmenting path further down.
        if (getIntent().hasExtra("uri")) {
            imgUrl = getIntent().getStringExtra("uri");
            sessionData = (ContentData.SessionData) getIntent().getSerializableExtra("session");
            tvSplash.setText("Restoring session...");
        }

        tvSplash.setText("Looking for object...");

        MobileAds.initialize(this, ContentData.getAdIdKeys());

        // Banner visibility follows ContentData.showEditAd, while the banner and the interstitial
        // are set up in either case.
        if (ContentData.showEditAd) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        setUpAds(ContentData.getBannerKey2(), false);
        setupIntertitial();

        // The rewarded video is loaded here once. It is requested again after every close and
        // whenever a tap finds it not loaded.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(ContentData.getRewardKey(), new AdRequest.Builder()
                .addTestDevice("7DD59E3927A4A7CFF66D4669B8568C2B")
                .addTestDevice("546B8C55723C39DACAF5FB962FECBBCF")
                .addTestDevice("5C9CC8EEFE5D8D54107E98A46EB1CD5E")
                .build());

        // Unlock by ad: the popup is faded out first. When no video is loaded, the user gets a
        // warning and a new load starts, so a later tap can succeed.
        popupAdView.btnAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup(false);

                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    Toasty.warning(getApplicationContext(), "Cannot fetch ads, please check your internet connection and try again!", Toast.LENGTH_SHORT).show();
                    mRewardedVideoAd.loadAd(ContentData.getRewardKey(), new AdRequest.Builder()
                            .addTestDevice("7DD59E3927A4A7CFF66D4669B8568C2B")
                            .addTestDevice("546B8C55723C39DACAF5FB962FECBBCF")
                            .addTestDevice("5C9CC8EEFE5D8D54107E98A46EB1CD5E")
                            .build());
                }


            }
        });

        // With trial_period on, the lifetime item is bought through bp, which initAssign created
        // under the same flag. Otherwise IAPActivity opens with request code 3, and
        // onActivityResult reapplies premium when it returns.
        popupAdView.btnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ContentData.trial_period) {
                    bp.purchase(Utils.mActivity, ContentData.iap_lifetime_id);
                    setPopup(false);
                } else {
                    setPopup(false);
                    Intent intent = new Intent(getApplicationContext(), IAPActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivityForResult(intent, 3);
                }

            }
        });

        popupAdView.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup(false);

            }
        });

        // Tapping the dimmed backdrop closes the popup the same way btnClose does.
        rlPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup(false);

            }
        });

        //Toolbox
        toolBoxCrop.setText(getString(R.string.crop_notification));
        toolBoxCrop.ivClose.setImageResource(R.drawable.ic_arrow_back);
        toolBoxCrop.ivDone.setImageResource(R.drawable.ic_done);

        // Back arrow of the crop toolbox. It hides the overlay and slides the toolbox down by
        // Utils.getToPx(2000), the same offset the save button uses to put it away.
        toolBoxCrop.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int id) {

                cropView.setVisibility(View.GONE);

                toolBoxCrop.animate().setDuration(200).translationY(Utils.getToPx(2000));

            }
        });


        popupQuality.activity = this;

        // Only closing needs handling here. The chosen option is read from
        // popupQuality.selected_idx when Go is tapped.
        popupQuality.setUpListener(new PopupSelectQuality.PopupSelectQualityInterFace() {
            @Override
            public void onButtonClicked(int button) {
            }

            @Override
            public void onButtonCloseClicked() {
                // Visibility and alpha are set before the fade so the animation starts from a
                // fully visible view. GONE is applied only when the animation ends.
                popupQualityLayout.setVisibility(View.VISIBLE);
                popupQualityLayout.setAlpha(1);
                popupQualityLayout.animate()
                        .alpha(0)
                        .setDuration(400)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                popupQualityLayout.setVisibility(View.GONE);
                                popupQualityLayout.setAlpha(0);
                            }
                        });
            }
        });

        // Premium users get the premium state of the quality options before the stored choice is
        // restored below.
        if (ContentData.is_premium) {
            popupQuality.goPremium();
        }

        // Maps the stored multiplier to a button index: 1 → 0, 2 → 1, 4 → 2, 8 → 3. Any other
        // value leaves index 0 selected.
        int idx = 0;
        if (ContentData.preferred_quality == 2) {
            idx = 1;
        }
        if (ContentData.preferred_quality == 4) {
            idx = 2;
        }
        if (ContentData.preferred_quality == 8) {
            idx = 3;
        }

        popupQuality.clickButton(idx);

        // Tapping outside the quality card dismisses it like its close button, with the same 400
        // ms fade.
        popupQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupQualityLayout.setVisibility(View.VISIBLE);
                popupQualityLayout.setAlpha(1);
                popupQualityLayout.animate()
                        .alpha(0)
                        .setDuration(400)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                popupQualityLayout.setVisibility(View.GONE);
                                popupQualityLayout.setAlpha(0);
                            }
                        });
            }
        });

        popupQuality.ivButtonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inverse of the mapping in init. The index picks how many millions of pixels the
                // saved image should hold; for example, index 2 sets 4, which SaveAndReturn turns
                // into 4,000,000 pixels.
                if (popupQuality.selected_idx == 0) {
                    ContentData.preferred_quality = 1;
                }
                if (popupQuality.selected_idx == 1) {
                    ContentData.preferred_quality = 2;
                }
                if (popupQuality.selected_idx == 2) {
                    ContentData.preferred_quality = 4;
                }
                if (popupQuality.selected_idx == 3) {
                    ContentData.preferred_quality = 8;
                }
                popupQualityLayout.setVisibility(View.GONE);
                // checkMemory also fixes finalWidth and finalHeight for SaveCurrentWork, which is
                // why it runs before SaveAndReturn on both branches below.
                boolean enough_mem = checkMemory();

                Log.d(TAG, "Has enough mem" + enough_mem);

                if (!enough_mem) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(EditorActivityv2.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("Not enough memory ?");
                    pDialog.setContentText("Please close other apps then continue or select lower resolution");
                    pDialog.setConfirmText("Select other resolution");
                    pDialog.setNeutralText("Still Continue");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Back to the quality popup, to pick a lower resolution.
                            sweetAlertDialog.dismissWithAnimation();
                            popupQualityLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    // Still Continue ignores the estimate, and SaveAndReturn then relies only on
                    // testMem's trial allocations.
                    pDialog.setNeutralClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            SaveAndReturn();
                        }
                    });
                    pDialog.show();

                } else {
                    SaveAndReturn();
                }

            }
        });

        // Done in the crop toolbox is the next step of the save flow. The crop overlay keeps its
        // rectangle and the quality popup fades in; its Go button does the actual save.
        toolBoxCrop.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                popupQualityLayout.setVisibility(View.VISIBLE);
                popupQualityLayout.setAlpha(0);
                popupQualityLayout.animate()
                        .alpha(1)
                        .setDuration(400)

                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                popupQualityLayout.setAlpha(1);
                            }
                        });

            }
        });


        Typeface customFont = Typeface.createFromAsset(getApplicationContext().getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
        tvIndicator.setTypeface(customFont);

        // ViewLogicV2 receives the toolboxes, stickerView and both DrawingViews, and holds the
        // edit mode that onClick and onBackPressed switch between.
        viewLogic = new ViewLogicV2(this, rootLayout,
                toolboxDraw,
                toolBoxBokeh,
                toolBoxBokehSelector,
                null,
                toolboxSeekbar,
                toolboxBackground,
                (ToolBoxAdjust) findViewById(R.id.toolBoxAdjust),
                stickerView,
                (ImageView) findViewById(R.id.btnLayerUp),
                (ImageView) findViewById(R.id.btnLayerDown),
                (ImageView) findViewById(R.id.btnSelectLayer),
                (ImageView) findViewById(R.id.btnBlend),
                (ImageView) findViewById(R.id.btnSave),
                (DrawingView) findViewById(R.id.drawingViewBg),
                (DrawingView) findViewById(R.id.drawingView));


        spinMain.setIndeterminateDrawable(new Wave());
        spinSplash.setIndeterminateDrawable(new Wave());

        setSplashScreen();

        // Restore watchdog: 20 seconds after start, a restore that has not placed every saved
        // sticker shows an error and closes the editor. restorePending only turns false once the
        // sticker count matches the session, so a single sticker that never loads trips it.
        if (sessionData != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (restorePending) {
                                Toasty.error(activity, "Cannot restore project, please check your internet connection! ", Toast.LENGTH_LONG).show();
                                finish();
                            }

                        }
                    });
                }
            }, 20000);

        }

        // Decoding, hashing and segmentation run off the UI thread, and every view change made
        // from here goes through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Loading mask/bg

                final BitmapFactory.Options options = new BitmapFactory.Options();

                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                ExifInterface exif = null;
                // Stays 1, the normal orientation, when reading EXIF fails, so the bitmap is then
                // used unrotated.
                int orientation = 1;
                try {
                    exif = new ExifInterface(imgUrl);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);


                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                Matrix matrix = new Matrix();
                // Only EXIF values 6, 3 and 8, the plain rotations, are handled. The mirrored
                // orientations fall through to an identity matrix.
                if (orientation == 6) {
                    matrix.postRotate(90);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                }

                Bitmap bt = BitmapFactory.decodeFile(imgUrl, options);
                // createBitmap can hand back its source unchanged when there is nothing to
                // transform, so the source is recycled only when a new bitmap was actually made.
                Bitmap bt1 = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true); // rotating bitmap

                if (bt != bt1 && !bt.isRecycled()) {
                    bt.recycle();
                }

                // Working copy sized by BitmapUtils.scaleToExact for a 2,000,000 pixel target. It
                // becomes imageRenderer.bmOriginal, which the mask drawing view also shows.
                Bitmap orginalBitmap = BitmapUtils.scaleToExact(bt1, 2000000);
                imageRenderer.bmOriginal = orginalBitmap;


                if (bt1 != null && !bt1.isRecycled()) {
                    bt1.recycle();
                }


                // Restore path: RestorePreviousWorks runs on this worker thread, so its mask
                // update stays off the UI thread while it posts its own view work.
                if (sessionData != null) {

                    sha = sessionData.img_hash;

                    RestorePreviousWorks(sessionData);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSplash.setText("Restoring session");
                        }
                    });

                } else {

                    // New edit: the hash is taken from the scaled bitmap, and Process runs before
                    // the UI step below, which reads imageRenderer.bmBlur, bmFg and bmMask.
                    try {
                        sha = StorageUtils.getHashBitmap(orginalBitmap);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    Log.d(TAG, "Not found, segmenting");
                    imageRenderer.Process(orginalBitmap);

                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the fresh path builds layers here. A restore builds them in
                        // RestorePreviousWorks and hides the splash there once all of them are
                        // back.
                        if (sessionData == null) {
                            splashContainer.setVisibility(View.GONE);
                            BitmapStickerIcon sticker = new BitmapStickerIcon(new BitmapDrawable(activity.getResources(), imageRenderer.bmBlur), 0);
                            sticker.blend_mode = ContentData.BLEND_MODE.NORMAL;

                            sticker.tag = "bg";

                            // The background sticker is added first so it sits at index 0, which
                            // checkMemory, updateBlur and updateMaskBlur rely on. The foreground
                            // goes on top of it and is locked.
                            BitmapStickerIcon sticker2 = new BitmapStickerIcon(new BitmapDrawable(activity.getResources(), imageRenderer.bmFg), 0);
                            sticker2.blend_mode = ContentData.BLEND_MODE.NORMAL;
                            sticker2.is_locked = true;

                            sticker.tag = "bg";
                            stickerView.addSticker(sticker);
                            sticker2.tag = "fg";
                            stickerView.addSticker(sticker2);
                            viewLogic.maskDrawingView.setBackgroundImage(imageRenderer.bmOriginal);
                            viewLogic.drawingView.setBackgroundImage(imageRenderer.bmMask);

                            final BitmapStickerIcon finalSticker1 = sticker;
                            final BitmapStickerIcon finalSticker2 = sticker2;
                            // Posted so that stickerView has been laid out before both layers are
                            // fitted to it. Clearing handlingSticker leaves nothing selected, and
                            // the tour starts once the picture is showing.
                            stickerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    stickerView.transformStickerFit(finalSticker1);
                                    stickerView.transformStickerFit(finalSticker2);

                                    stickerView.handlingSticker = null;
                                    stickerView.invalidate();

                                    ShowTip();
                                }
                            });

                        }
                    }
                });

            }
        }).start();
    }


    /**
     * Looks up every view field and registers this activity as their click listener. It also
     * builds the ImageRenderer and, only under trial_period, the BillingProcessor, so it must run
     * before anything that touches these fields.
     */
    private void initAssign() {

        String merchantKey= ContentData.getGoogleMerchantKeys();
        if(ContentData.trial_period) {
            bp =  new BillingProcessor(this, merchantKey, this);
            bp.initialize();
        }

        imageRenderer = new ImageRenderer(this);

        btnBlur = (ImageView) findViewById(R.id.btnBlur);
        rlSpinMain = (RelativeLayout) findViewById(R.id.rlSpinMain);
        btnFrame = (ImageView) findViewById(R.id.btnFrame);

        popupQualityLayout = (RelativeLayout) findViewById(R.id.rlPopupQuality);
        popupQuality = (PopupSelectQuality) findViewById(R.id.popupQuality);

        btnLayerUp = (ImageView) findViewById(R.id.btnLayerUp);
        btnLayerDown = (ImageView) findViewById(R.id.btnLayerDown);
        btnSelectLayer = (ImageView) findViewById(R.id.btnSelectLayer);
        btnBlend = (ImageView) findViewById(R.id.btnBlend);
        btnSave = (ImageView) findViewById(R.id.btnSave);
        btnCrop = (ImageView) findViewById(R.id.btnCrop);
        btnLayerDown.setOnClickListener(this);
        btnLayerUp.setOnClickListener(this);
        btnBlend.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
        btnSelectLayer.setOnClickListener(this);

        btnPortrait = (ImageView) findViewById(R.id.btnPortrait);

        btnBg = (ImageView) findViewById(R.id.btnBg);
        btnOverlay = (ImageView) findViewById(R.id.btnOverlay);
        btnFilter = (ImageView) findViewById(R.id.btnFilter);
        btnSticker = (ImageView) findViewById(R.id.btnSticker);

        cropView = (CropOverlayView) findViewById(R.id.cropView);

        imgPopup = (ImageView) findViewById(R.id.imgPopup);

        btnBlur.setOnClickListener(this);
        btnFrame.setOnClickListener(this);

        btnPortrait.setOnClickListener(this);
        btnBg.setOnClickListener(this);
        btnOverlay.setOnClickListener(this);
        btnBg.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnSticker.setOnClickListener(this);

        stickerView = (StickerView) findViewById(R.id.stickerView);

        adContainer = (RelativeLayout) findViewById(R.id.rlAd);

        splashContainer = (RelativeLayout) findViewById(R.id.rlSplash);
        rootLayout = (RelativeLayout) findViewById(R.id.rlSplash);

        toolboxDraw = (DrawingToolBoxView) findViewById(R.id.toolboxDraw);
        toolBoxBokeh = (ToolBoxBokeh) findViewById(R.id.toolBoxBokeh);
        toolBoxBokehSelector = (ToolBoxBokehSelector) findViewById(R.id.toolBoxBokehSelector);

        toolboxSeekbar = (ToolBoxTwoSeekbar) findViewById(R.id.toolboxSeekbar);
        toolboxBackground = (ToolBoxTabRecycler) findViewById(R.id.toolboxBackground);
        toolBoxCrop = (ToolBoxViewAbstract) findViewById(R.id.toolBoxCrop);
        tvIndicator = (CustomTextView) findViewById(R.id.tvIndicator);

        tvSplash = (TextView) findViewById(R.id.tvSplash);
        spinSplash = (SpinKitView) findViewById(R.id.spinSplash);
        spinMain = (SpinKitView) findViewById(R.id.spinMain);

        rlPopup = (RelativeLayout) findViewById(R.id.rlPopup);
        popupAdView = (PopupAdView) findViewById(R.id.popupAdView);


    }

    /**
     * Builds one tour step for a view, with a pastel outer circle: a random hue in 0–359 at
     * saturation 0.3 and value 0.9, so hue 200 gives a light blue. cancelable(false) makes the
     * user tap through every target.
     */
    public TapTarget GetTarget(View view, String title, String desc) {

        int color;
        float hue = random.nextInt(360);
        float value = 0.9f;
        float saturation = 0.3f;

        color = Color.HSVToColor(new float[]{hue, saturation, value});

        return TapTarget
                .forView(view, title, desc)
                .outerCircleColorInt(color)
                .targetCircleColor(R.color.color_white)
                .titleTextSize(25)
                .titleTextColor(R.color.color_white)
                .descriptionTextSize(15)
                .descriptionTextColor(R.color.color_white)
                .textColor(R.color.color_white)
                .textTypeface(Typeface.SANS_SERIF)
                .dimColor(R.color.black)
                .drawShadow(true)
                .cancelable(false)
                .tintTarget(true)
                .transparentTarget(false)
                .targetRadius(60);

    }


    /**
     * Rebuilds the mask and blur settings on the calling worker thread, then sets the mask views
     * and recreates stickers on the UI thread. bg/fg use local bitmaps; others are downloaded and
     * may arrive in any order.
     */
    public void RestorePreviousWorks(ContentData.SessionData sessionData) {
        // The blur radii are set before UpdateMask so that the rebuilt layers use the session's
        // values.
        Bitmap bitmap = sessionData.bmMask.bitmap;

        imageRenderer.blurRadius = sessionData.blur_bg;
        imageRenderer.maskBlurRadius = sessionData.blur_mask;
        imageRenderer.UpdateMask(bitmap);

        // Sticker creation moves to the UI thread, which is also where Glide's into() has to be
        // called.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewLogic.maskDrawingView.setBackgroundImage(imageRenderer.bmOriginal);
                viewLogic.drawingView.setBackgroundImage(imageRenderer.bmMask);

                // Each saved sticker is rebuilt with its matrix and paint values. Nothing else
                // adds to stickerView on the restore path, so the list's size counts how many
                // stickers are back.
                for (final ContentData.StickerData item : sessionData.stickers) {

                    // One-element array, so the Glide callback below can store the bitmap through
                    // a captured final variable.
                    final Bitmap[] finalBitmap = {null};
                    final Matrix matrix = new Matrix();
                    matrix.setValues(item.matrix_data);

                    Log.d(TAG, "Restore " + item.tag + " " + item.img_id);

                    // bg and fg come from the freshly rebuilt renderer bitmaps rather than a
                    // download. They are added at once, in loop order, and locked.
                    if (item.tag.equals("bg") || item.tag.equals("fg")) {

                        if (item.tag.equals("bg")) {
                            finalBitmap[0] = imageRenderer.bmBlur;
                        } else if (item.tag.equals("fg")) {
                            finalBitmap[0] = imageRenderer.bmFg;
                        }

                        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(getResources(), finalBitmap[0]));
                        sticker.setMatrix(matrix);
                        sticker.blur = item.blur;
                        sticker.color = item.color;
                        sticker.alpha = item.alpha;
                        sticker.blend_mode = item.blend_mode;
                        sticker.tag = item.tag;
                        sticker.is_locked = true;
                        stickerView.stickers.add(sticker);
                        Log.d(TAG, "Restored " + stickerView.stickers.size() + "/" + sessionData.stickers.size() + " sticker, current:" + sticker.tag);

                        // Completion check shared with the download callback. Whichever sticker
                        // brings the count up to the session's size switches to VIEW mode, hides
                        // the splash and clears restorePending.
                        if (stickerView.stickers.size() == sessionData.stickers.size()) {

                            viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.VIEW);
                            splashContainer.setVisibility(View.GONE);
                            restorePending = false;

                        }


                        stickerView.post(new Runnable() {
                            @Override
                            public void run() {
                                stickerView.invalidate();
                            }

                        });

                        continue;
                    }


                    // Every other sticker is downloaded by its img_id, and the downloads may
                    // finish in any order.
                    String path = ContentData.getFullUrl(item.img_id);

                    Log.d(TAG, "Restoring " + path);

                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(path)
                            .into(new SimpleTarget<Bitmap>() {
                                // A failed load adds nothing, so the count never reaches the
                                // session size and the 20-second watchdog in init closes the
                                // editor.
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                                    finalBitmap[0] = resource;

                                    DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(getResources(), finalBitmap[0]));
                                    sticker.setMatrix(matrix);
                                    sticker.blur = item.blur;
                                    sticker.color = item.color;
                                    sticker.alpha = item.alpha;
                                    sticker.blend_mode = item.blend_mode;
                                    sticker.tag = item.tag;
                                    sticker.src_hash = item.img_id;
                                    sticker.img_id = item.img_id;

                                    // Puts the sticker back at its saved index when the list is
                                    // long enough, and appends it otherwise. With a saved list bg,
                                    // fg, A, B, bg and fg are in first (size 2). If B (index 3)
                                    // lands first, 3 < 3 fails and B is appended at 2; A (index 2)
                                    // is then inserted at 2, giving bg, fg, A, B.
                                    int pos = sessionData.stickers.indexOf(item);
                                    if (pos < stickerView.stickers.size() + 1) {
                                        stickerView.stickers.add(pos, sticker);
                                    } else {
                                        stickerView.stickers.add(sticker);

                                    }

                                    Log.d(TAG, "Restored " + stickerView.stickers.size() + "/" + sessionData.stickers.size() + " sticker, current:" + sticker.tag);

                                    if (stickerView.stickers.size() == sessionData.stickers.size()) {

                                        Rect R = new Rect(sessionData.cropRegion[0], sessionData.cropRegion[1], sessionData.cropRegion[2], sessionData.cropRegion[3]);

                                        viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.VIEW);
                                        splashContainer.setVisibility(View.GONE);
                                        restorePending = false;

                                    }

                                    stickerView.invalidate();

                                }
                            });

                }


            }
        });


    }

    /**
     * Renders and stores the project at 1,000,000 × preferred_quality pixels on a worker thread;
     * quality 4, for example, asks for 4,000,000. It then shows an interstitial and returns the
     * session to the caller with RESULT_OK.
     */
    public void SaveAndReturn() {

        rlSpinMain.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // testMem tries the large allocations before any real work and shows its own
                    // toast when they fail.
                    if (testMem(1000000 * ContentData.preferred_quality)) {
                        sessionData = SaveCurrentWork(1000000 * ContentData.preferred_quality, true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write is not handed back as a save: the editor stays open with
                    // the work.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlSpinMain.setVisibility(View.GONE);
                            Toasty.error(activity, "Cannot save, please try again", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }

                // Runs even when the memory probe fails. Then sessionData keeps its earlier value,
                // the restored session or null, and that is what goes back to the caller.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowInter();
                        Intent data = new Intent();
                        data.putExtra("session", sessionData);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });


            }
        }).start();


    }

    /**
     * Builds a SessionData from the current layers and composites them into one bitmap that covers
     * the crop region at about min_pix pixels. bg and fg are drawn from a fresh decode at higher
     * resolution. It writes the session file, and the image as well when saveImg is true. It needs
     * finalWidth and finalHeight from checkMemory and at least one sticker, since the thumbnail
     * comes from the last composite.
     */
    public ContentData.SessionData SaveCurrentWork(int min_pix, boolean saveImg) throws IOException {

        // This local object shadows the field; only the sessionName is taken over from the field.
        ContentData.SessionData sessionData = new ContentData.SessionData();
        sessionData.img_hash = sha;
        sessionData.blur_bg = imageRenderer.blurRadius;
        if (this.sessionData != null) {
            sessionData.sessionName = this.sessionData.sessionName;

        }
        sessionData.blur_mask = imageRenderer.maskBlurRadius;
        // Crop rectangle from the overlay's bounds, each edge shifted by cropView.bias. It is
        // stored in the session and sets both the output size and the origin used by preTRS.
        Rect R = new Rect(cropView.minx + cropView.bias, cropView.miny + cropView.bias, cropView.maxx + cropView.bias, cropView.maxy + cropView.bias);

        sessionData.cropRegion = new int[]{R.left, R.top, R.right, R.bottom};

        Bitmap bitmapSave = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        ExifInterface exif = null;
        int orientation = 1;
        try {
            exif = new ExifInterface(imgUrl);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);


        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Matrix matrix = new Matrix();
        if (orientation == 6) {
            matrix.postRotate(90);
        } else if (orientation == 3) {
            matrix.postRotate(180);
        } else if (orientation == 8) {
            matrix.postRotate(270);
        }

        // The source is decoded again because the 2,000,000 pixel working copy may be smaller than
        // the resolution picked for saving.
        Bitmap bt = BitmapFactory.decodeFile(imgUrl, options);
        Bitmap bt1 = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true); // rotating bitmap

        if (bt != bt1 && !bt.isRecycled()) {
            bt.recycle();
        }

        // Scaled to the finalWidth × finalHeight pixel count that checkMemory chose for this
        // quality and crop.
        Bitmap bitmapFinalOriginal = BitmapUtils.scaleToExact(bt1, finalHeight * finalWidth);
        bt1.recycle();

        // The loop below uses index 0 for the bg layer and index 1 for the fg layer, and both are
        // recycled once the files are written.
        Bitmap[] fgbg = imageRenderer.getFgBgWithHigherRes(bitmapFinalOriginal);

        // The output keeps the crop's aspect ratio while holding about min_pix pixels. For an
        // 800×600 crop and min_pix 4,000,000, ratio = √(4,000,000 / 480,000) ≈ 2.887, which gives
        // 2309×1732, or 3,999,188 pixels.
        float ratio_x = (float) Math.sqrt((float) min_pix / (R.width() * R.height()));
        float ratio_y = ratio_x;
        int final_width = (int) (R.width() * ratio_x);
        int final_height = (int) (R.height() * ratio_y);

        Matrix preTRS = getPreTRSMatrix(min_pix, R);


        // Layers are composited bottom-up in list order. Each pass copies the previous result into
        // a new canvas, draws one sticker over it and recycles the old result, so at most two
        // output-sized buffers exist at a time.
        for (final Sticker finalSticker : stickerView.stickers) {
            ContentData.StickerData stickerData = new ContentData.StickerData();

            stickerData.alpha = finalSticker.alpha;
            stickerData.color = finalSticker.color;
            stickerData.blend_mode = finalSticker.blend_mode;
            stickerData.blur = finalSticker.blur;
            stickerData.tag = finalSticker.tag;
            stickerData.img_id = finalSticker.img_id;

            // One analytics event is logged per saved sticker, with its img_id and tag.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, stickerData.img_id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, stickerData.img_id);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Save " + stickerData.tag);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // The saved matrix is copied before the bg/fg rescale below, so the session keeps the
            // on-screen transform.
            finalSticker.getMatrix().getValues(stickerData.matrix_data);
            sessionData.stickers.add(stickerData);

            Bitmap newBitmap = Bitmap.createBitmap(final_width, final_height, Bitmap.Config.ARGB_8888);

            Paint roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(newBitmap);

            if (bitmapSave != null) {
                canvas.drawBitmap((bitmapSave), 0, 0, roundPaint);
            }

            Bitmap bmSticker = ((BitmapDrawable) finalSticker.getDrawable()).getBitmap();

            Matrix M = finalSticker.getMatrix();

            float[] matrix_data = new float[9];
            M.getValues(matrix_data);


            // bg/fg are swapped for the higher resolution versions, so their scale is compensated
            if (finalSticker.tag.equals("bg")) {
                // scaleRatio is the hi-res width over the on-screen bitmap width. Dividing the
                // four scale and skew entries by it keeps the drawn size while the translation
                // stays. Example: a 1000 px on-screen bitmap and a 2500 px hi-res one give a ratio
                // of 2.5, so a scale of 0.8 becomes 0.32, and 2500 × 0.32 = 800 = 1000 × 0.8.
                scaleRatio = ((float) fgbg[0].getWidth() / bmSticker.getWidth());
                bmSticker = fgbg[0];
                matrix_data[0] = matrix_data[0] / scaleRatio;
                matrix_data[1] = matrix_data[1] / scaleRatio;
                matrix_data[3] = matrix_data[3] / scaleRatio;
                matrix_data[4] = matrix_data[4] / scaleRatio;
            }
            if (finalSticker.tag.equals("fg")) {
                scaleRatio = ((float) fgbg[0].getWidth() / bmSticker.getWidth());
                bmSticker = fgbg[1];
                matrix_data[0] = matrix_data[0] / scaleRatio;
                matrix_data[1] = matrix_data[1] / scaleRatio;
                matrix_data[3] = matrix_data[3] / scaleRatio;
                matrix_data[4] = matrix_data[4] / scaleRatio;
            }

            M.setValues(matrix_data);


            // SCREEN gets a fresh paint with that Porter-Duff mode, and every other blend mode is
            // drawn as a plain alpha blend. In both cases getFinalMatrix applies the sticker's
            // matrix first and then preTRS.
            if (finalSticker.blend_mode == ContentData.BLEND_MODE.SCREEN) {

                roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                roundPaint.setAlpha(stickerData.alpha);
                roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                canvas.drawBitmap(bmSticker, getFinalMatrix(preTRS, M), roundPaint);

            } else {
                roundPaint.setAlpha(stickerData.alpha);
                canvas.drawBitmap(bmSticker, getFinalMatrix(preTRS, M), roundPaint);
            }

            Paint paint = new Paint();
            canvas.drawBitmap(newBitmap, 0, 0, paint);

            if (bitmapSave != null) {
                bitmapSave.recycle();
            }

            bitmapSave = newBitmap;

        }

        sessionData.img_path = imgUrl;
        sessionData.bmMask = new SerialBitmap(imageRenderer.bmMask);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); //year_month_date_hour_minute_second

        String img_name = "//BgStudio_" + sdf.format(new Date()) + ".jpg";
        String session_name = sdf.format(new Date()) + ".dat";

        // A sessionName shorter than two characters counts as unset and gets a timestamp name. A
        // restored project keeps its own name and is saved under it again.
        if (sessionData.sessionName.length() < 2) {
            sessionData.sessionName = session_name;
        }

        // Thumbnail of the finished composite, at about 80,000 pixels.
        sessionData.bmThumb = new SerialBitmap(BitmapUtils.scaleToExact(bitmapSave, 80000));

        // With saveImg false the session file is still written below; only the exported image is
        // skipped.
        if (saveImg) {
            sessionData.img_name = img_name;
            StorageUtils.saveFinalImg(getApplicationContext(), Utils.mActivity, bitmapSave, img_name);
        }
        StorageUtils.saveSessionData(this, sessionData, sessionData.sessionName);


        // The hi-res layers are freed only after the image and session writes, which no longer
        // need them.
        fgbg[0].recycle();
        fgbg[1].recycle();
        return sessionData;
    }

    /**
     * Quick save used by the back dialog. It runs on the UI thread with the on-screen bitmaps and
     * a fixed central crop, renders an 80,000 pixel composite and writes only the session file.
     * Unlike SaveCurrentWork it needs no checkMemory call, applies no sticker alpha and logs
     * nothing.
     */
    public ContentData.SessionData SaveTmpCurrentWork() throws IOException {

        int w = stickerView.getWidth();
        int h = stickerView.getHeight();

        float m = 0.1f;
        // Fixed crop with 10% side margins and 30% top and bottom margins. On a 1080×1920 view it
        // spans (108, 576) to (972, 1344), an 864×768 region, which the 80,000 pixel target
        // shrinks to roughly 300×266.
        Rect R = new Rect((int) (w * m), (int) (h * (3 * m)), (int) (w * (1 - m)), (int) (h * (1 - m * 3)));

        ContentData.SessionData sessionData = new ContentData.SessionData();
        sessionData.img_hash = sha;
        sessionData.blur_bg = imageRenderer.blurRadius;
        // As in SaveCurrentWork, a restored session keeps its file name.
        if (this.sessionData != null) {
            sessionData.sessionName = this.sessionData.sessionName;
        }

        sessionData.blur_mask = imageRenderer.maskBlurRadius;

        sessionData.cropRegion = new int[]{R.left, R.top, R.right, R.bottom};

        Bitmap bitmapSave = null;

        float ratio_x = (float) Math.sqrt((float) 80000 / (R.width() * R.height()));
        float ratio_y = ratio_x;
        int final_width = (int) (R.width() * ratio_x);
        int final_height = (int) (R.height() * ratio_y);

        Matrix preTRS = getPreTRSMatrix(80000, R);


        for (final Sticker finalSticker : stickerView.stickers) {
            ContentData.StickerData stickerData = new ContentData.StickerData();

            stickerData.alpha = finalSticker.alpha;
            stickerData.color = finalSticker.color;
            stickerData.blend_mode = finalSticker.blend_mode;
            stickerData.blur = finalSticker.blur;
            stickerData.tag = finalSticker.tag;
            stickerData.img_id = finalSticker.img_id;

            finalSticker.getMatrix().getValues(stickerData.matrix_data);
            sessionData.stickers.add(stickerData);

            Bitmap newBitmap = Bitmap.createBitmap(final_width, final_height, Bitmap.Config.ARGB_8888);

            Paint roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(newBitmap);

            if (bitmapSave != null) {
                canvas.drawBitmap((bitmapSave), 0, 0, roundPaint);
            }

            Bitmap bmSticker = ((BitmapDrawable) finalSticker.getDrawable()).getBitmap();

            // Stickers are drawn here without their alpha, and SCREEN is the only blend mode that
            // gets its own paint.
            if (finalSticker.blend_mode == ContentData.BLEND_MODE.SCREEN) {

                roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                canvas.drawBitmap(bmSticker, getFinalMatrix(preTRS, finalSticker.getMatrix()), roundPaint);

            } else {
                canvas.drawBitmap(bmSticker, getFinalMatrix(preTRS, finalSticker.getMatrix()), roundPaint);
            }

            Paint paint = new Paint();
            canvas.drawBitmap(newBitmap, 0, 0, paint);

            if (bitmapSave != null) {
                bitmapSave.recycle();
            }

            bitmapSave = newBitmap;

        }

        sessionData.img_path = imgUrl;
        sessionData.bmMask = new SerialBitmap(imageRenderer.bmMask);


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); //year_month_date_hour_minute_second

        String img_name = "//BgStudio_" + sdf.format(new Date()) + ".png";

        sessionData.bmThumb = new SerialBitmap(BitmapUtils.scaleToExact(bitmapSave, 80000));


        String session_name = sdf.format(new Date()) + ".dat";

        if (sessionData.sessionName.length() < 2) {
            sessionData.sessionName = session_name;
        }

        StorageUtils.saveSessionData(this, sessionData, sessionData.sessionName);


        return sessionData;
    }


    /**
     * Shows the interstitial when allowed: never with showIterEnd off or for premium users, and
     * not while the rate-app condition holds. An interstitial that has not finished loading is
     * skipped rather than waited for.
     */
    public void ShowInter() {
        if (!ContentData.showIterEnd) {
            return;
        }

        if (ContentData.is_premium) {
            return;
        }

        SharedPreferences settings = getSharedPreferences("data", 0);
        boolean show_rate = false;
        boolean rate_condi = ContentData.show_rateapp > 0;

        if (rate_condi) {

            if (!settings.contains("show_rateapp")) {
                // Example with show_rateapp 3: while the "show_rateapp" preference is absent, two
                // or more saved sessions meet 2 ≥ 3 − 1 and suppress the ad.
                if (ContentData.sessionDataList != null && ContentData.sessionDataList.size() >= ContentData.show_rateapp - 1) {
                    show_rate = true;
                }
            }

        }

        if (mInterstitialAd.isLoaded() && !show_rate) {
            mInterstitialAd.show();
        }

    }

    /**
     * Runs the tour of the toolbar buttons once. The "show_tip" key is written only when the whole
     * sequence finishes, so a tour left unfinished runs again the next time it is triggered.
     */
    public void ShowTip() {

        final SharedPreferences settings = getSharedPreferences("data", 0);

        // Any stored value counts; only the key's presence is checked.
        if (settings.contains("show_tip")) {
            return;
        }

        TapTargetSequence sequence = new TapTargetSequence(this)
                .targets(
                        GetTarget(btnPortrait, "Edit object region", "Use draw tools to refine object boundary"),
                        GetTarget(btnBlur, "Change blur radius ", "Change background and foreground blurriness"),
                        GetTarget(btnBg, "Replace background", "Add other background from the list"),
                        GetTarget(btnOverlay, "Overlay effect", "You can add beautiful bokeh, glitter, snow,.. effects"),
                        GetTarget(btnSticker, "Add sticker", "Make your photo becomes awesome with stickers"),
                        GetTarget(btnFrame, "Add photo frame", ""),

                        GetTarget(btnLayerUp, "Move sticker up", "Move selected sticker to upper layer"),
                        GetTarget(btnLayerDown, "Move sticker down", "Move selected sticker to lower layer"),

                        GetTarget(btnBlend, "Change blending mode", "You can change from overlay to screen effect"),
                        GetTarget(btnSelectLayer, "Select layer", "Change selected sticker and lock others"),

                        GetTarget(btnSave, "Export photo", "Export photo to gallery and save current project for later use")
                )
                .listener(new TapTargetSequence.Listener() {

                    @Override
                    public void onSequenceFinish() {

                        Toasty.success(activity, "Thank you, We hope you now understand all fuctions of CutOut", Toast.LENGTH_LONG).show();

                        SharedPreferences.Editor editor = settings.edit();

                        editor.putLong("show_tip", System.currentTimeMillis());

                        editor.apply();
                    }

                    @Override
                    public void onSequenceStep(TapTarget tapTarget, boolean b) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget tapTarget) {
                    }
                });

        sequence.start();
    }


    /**
     * Estimates from the crop whether the chosen quality fits in memory. As a side effect it sets
     * finalWidth, finalHeight and scaleRatio for SaveCurrentWork.
     */
    public boolean checkMemory() {

        Rect R = new Rect(cropView.minx + cropView.bias, cropView.miny + cropView.bias, cropView.maxx + cropView.bias, cropView.maxy + cropView.bias);

        // Fraction of the first sticker's on-screen area that the crop covers. The area uses
        // matrix entry 0 squared as the scale, which treats that layer as unrotated.
        float croppedRegion = R.width() * R.height();
        Bitmap bitmap = ((BitmapDrawable) stickerView.stickers.get(0).getDrawable()).getBitmap();

        float[] matrix2 = new float[9];
        stickerView.stickers.get(0).getMatrix().getValues(matrix2);
        float original_size = bitmap.getHeight() * bitmap.getWidth() * matrix2[0] * matrix2[0];
        float croppedRatio = croppedRegion / original_size;

        // Source pixels needed so the crop alone still holds the target: a crop covering 25% at
        // quality 4 needs 16,000,000.
        float needed_res = (1000000 * ContentData.preferred_quality) / croppedRatio;


        boolean sufficient = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: it fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgUrl, options);
        float imageHeight = options.outWidth;
        float imageWidth = options.outHeight;

        float fullres = imageWidth * imageHeight;
        float ratio = 1;

        // 0.81 is 0.9², so the source is scaled down only when each side would shrink below 90%,
        // and it is never scaled up. For a 4000×3000 source needing 4,000,000: 4,000,000 <
        // 9,720,000, ratio = √(1/3) ≈ 0.577, giving 2309×1732.
        if (needed_res < 0.81f * fullres) {
            ratio = (float) Math.sqrt(needed_res / fullres);
        }
        if (ratio > 1) {
            ratio = 1;
        }

        finalWidth = (int) (options.outWidth * ratio);
        finalHeight = (int) (options.outHeight * ratio);


        scaleRatio = (float) finalWidth / bitmap.getWidth();

        // Megabytes for two 4-byte ARGB buffers, the scaled source and the output, plus 10%. For
        // 2309×1732 at quality 1: (15,996,752 + 4,000,000) × 1.1 / 1,000,000 ≈ 22.0.
        float needed_mem = (4 * finalWidth * finalHeight + 4 * (1000000 * ContentData.preferred_quality)) * 1.1f / 1000000f;


        Runtime info = Runtime.getRuntime();
        long hunkSize = 1024 * 1024;

        // The heap figures are only logged. The decision below uses the device's available RAM
        // from ActivityManager, in MiB.
        long usedMemory = (info.totalMemory() - info.freeMemory()) / hunkSize;
        long heapSize = info.maxMemory() / hunkSize;

        Log.d(TAG, "Mem status, used:" + usedMemory + " maxHeap: " + heapSize + " remainHeap" + (heapSize - usedMemory));

        ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long availableMegs = memInfo.availMem / 1048576L;

        Log.d(TAG, "Current ratio: " + String.valueOf(croppedRatio));

        Log.d(TAG, "Needed input res:" + ContentData.preferred_quality / croppedRatio);
        Log.d(TAG, "Finalw: " + finalWidth + " FinalH: " + finalHeight);

        Log.d(TAG, "Needed mem: " + needed_mem + " current mem: " + availableMegs);

        if (availableMegs > needed_mem) {
            sufficient = true;
        }

        return sufficient;


    }

    /**
     * Row-major 3×3 product m1 · m2. Android maps points as M · p, so the result applies m2 first
     * and then m1. A null m2 returns m1 itself rather than a new matrix.
     */
    public Matrix getFinalMatrix(Matrix m1, Matrix m2) {
        //m1 * m2

        Matrix M = new Matrix();

        float[] matrix1 = new float[9];
        float[] matrix2 = new float[9];

        float[] result = new float[9];

        if (m2 == null) {
            return m1;
        }

        m1.getValues(matrix1);
        m2.getValues(matrix2);

        // Example: with m2 the identity and m1 a preTRS of ratio 2 and crop corner (100, 50), the
        // point (150, 100) maps to (2·150 − 200, 2·100 − 100) = (100, 100).
        result[0] = matrix1[0] * matrix2[0] + matrix1[1] * matrix2[3] + matrix1[2] * matrix2[6];
        result[1] = matrix1[0] * matrix2[1] + matrix1[1] * matrix2[4] + matrix1[2] * matrix2[7];
        result[2] = matrix1[0] * matrix2[2] + matrix1[1] * matrix2[5] + matrix1[2] * matrix2[8];
        result[3] = matrix1[3] * matrix2[0] + matrix1[4] * matrix2[3] + matrix1[5] * matrix2[6];
        result[4] = matrix1[3] * matrix2[1] + matrix1[4] * matrix2[4] + matrix1[5] * matrix2[7];
        result[5] = matrix1[3] * matrix2[2] + matrix1[4] * matrix2[5] + matrix1[5] * matrix2[8];
        result[6] = matrix1[6] * matrix2[0] + matrix1[7] * matrix2[3] + matrix1[8] * matrix2[6];
        result[7] = matrix1[6] * matrix2[1] + matrix1[7] * matrix2[4] + matrix1[8] * matrix2[7];
        result[8] = matrix1[6] * matrix2[2] + matrix1[7] * matrix2[5] + matrix1[8] * matrix2[8];

        M = new Matrix();
        M.setValues(result);

        return M;

    }

    /**
     * Builds the matrix that takes sticker-space coordinates into the output bitmap. Both save
     * methods compute the same ratio for the output size, so the crop rectangle fills the bitmap
     * exactly.
     */
    public Matrix getPreTRSMatrix(int min_pix, Rect R) {

        // Scale so the crop region holds about min_pix pixels, then move its corner to the origin
        float ratio_x = (float) Math.sqrt((float) min_pix / (R.width() * R.height()));


        float ratio_y = ratio_x;

        // x' = ratio · (x − left), and the same with top for y. With left 100 and ratio 2, x = 100
        // goes to 0 and x = 500 goes to 800.
        float[] matrix_data = {ratio_x, 0, -(R.left * ratio_x),
                0, ratio_y, -(R.top * ratio_y),
                0, 0, 1};

        Matrix M = new Matrix();

        M.setValues(matrix_data);

        return M;

    }


    /**
     * Reapplies premium on any returning result, which covers IAPActivity started with request
     * code 3 from the ad popup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (ContentData.is_premium) {
            setPremium();
        }

        if (requestCode == Activity.RESULT_OK) {
            if (!bp.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }


    /**
     * Back first leaves any tool mode for VIEW. Only from VIEW does it offer to save the project.
     */
    @Override
    public void onBackPressed() {
        if (viewLogic.mode != ViewLogicV2.EDIT_MODE.VIEW) {
            viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.VIEW);
        } else {


            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Save current work?");
            pDialog.setConfirmText("Save");
            pDialog.setNeutralText("Ignore");
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Save writes the quick session synchronously on the UI thread and hands it
                    // back as the result before closing.
                    ShowInter();
                    try {
                        Intent data = new Intent();
                        data.putExtra("session", SaveTmpCurrentWork());
                        setResult(RESULT_OK, data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The editor stays open with the work; the dialog still offers Save and
                        // Ignore.
                        Toasty.error(activity, "Cannot save current work", Toast.LENGTH_LONG).show();
                        return;
                    }
                    finish();
                }
            });
            pDialog.setNeutralClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Ignore closes without setting a result, so the caller gets no session back.
                    ShowInter();
                    finish();
                }
            });
            pDialog.show();


        }

    }

    /**
     * Shows the purchase error and starts bp's initialisation again.
     */
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Toasty.error(this, R.string.iap_error, Toast.LENGTH_LONG).show();
        bp.initialize();
    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * One handler for every toolbar button. Mode buttons switch ViewLogicV2 and return. Layer
     * buttons act only on a selected sticker that passes their tag check, and otherwise fall
     * through to the warning toast at the end.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onClick(View v) {

        if (v == btnPortrait) {
            viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.DRAWING);
            return;
        } else if (v == btnOverlay) {
            viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.OVERLAY);
            return;
        } else if (v == btnBg) {
            viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.BG_CHANGER);
            return;
        } else if (v == btnFilter) {
            viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.FILTER);
            return;
        } else if (v == btnSticker) {
            viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.STICKER);
            return;
        } else if (v == btnBlur) {
            viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.BLUR);
            return;
        } else if (v == btnFrame) {
            viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.FRAME);
            return;
        } else if (v == btnLayerUp) {

            if (stickerView.handlingSticker != null && stickerView.handlingSticker.tag != "bg" && stickerView.handlingSticker.tag != "fg") {
                // The top of the stack is index size − 1, so the last sticker, or one that is not
                // found (-1), cannot move up.
                int pos = stickerView.getCurrentPos();

                if (pos == -1 || pos >= stickerView.stickers.size() - 1) {
                    tvIndicator.setText2("Cannot move layer up");
                    return;
                }

                stickerView.swapLayers(pos, pos + 1);
                tvIndicator.setText2("Moved layer up");

                return;
            }
        } else if (v == btnLayerDown) {
            if (stickerView.handlingSticker != null && stickerView.handlingSticker.tag != "bg" && stickerView.handlingSticker.tag != "fg") {
                int pos = stickerView.getCurrentPos();

                // Index 2 is the lowest position allowed. bg and fg are added at 0 and 1, so a
                // sticker at index 2 or below is refused rather than swapped beneath them.
                if (pos == -1 || pos <= 2) {
                    tvIndicator.setText2("Cannot move layer down");
                    return;
                }

                stickerView.swapLayers(pos, pos - 1);
                tvIndicator.setText2("Moved layer down");
                return;
            }
        } else if (v == btnSelectLayer) {
            if (stickerView.handlingSticker != null && stickerView.handlingSticker.tag != "bg" && stickerView.handlingSticker.tag != "fg") {
                int pos = stickerView.getCurrentPos();

                boolean _switch = false;

                // Walks backwards from the current position, wrapping around and skipping the
                // current sticker: with 5 stickers and pos 3 it checks 2, 1, 0 and then 4. The
                // first sticker with the same tag is selected and unlocked, and the rest with that
                // tag are locked.
                for (int i = 1; i < stickerView.stickers.size(); i++) {

                    int index = (stickerView.stickers.size() + pos - i) % stickerView.stickers.size();

                    if (stickerView.stickers.get(index).tag == stickerView.handlingSticker.tag) {
                        stickerView.handlingSticker = stickerView.stickers.get(index);
                        stickerView.handlingSticker.is_locked = false;
                        stickerView.invalidate();
                        _switch = true;
                        break;
                    }
                }

                if (_switch) {
                    for (Sticker sticker : stickerView.stickers) {
                        if (sticker.tag == stickerView.handlingSticker.tag) {
                            if (stickerView.handlingSticker != sticker) {
                                sticker.is_locked = true;
                            }
                        }
                    }
                }

                return;
            }

        } else if (v == btnBlend) {
            if (stickerView.handlingSticker != null && stickerView.handlingSticker.tag != "bg" && stickerView.handlingSticker.tag != "fg") {
                // Toggles between blend modes 0 and 1. The new value also indexes
                // ContentData.BLEND_MODE.names for the label.
                stickerView.handlingSticker.blend_mode = (stickerView.handlingSticker.blend_mode + 1) % 2;
                viewLogic.setBlendMode(stickerView.handlingSticker.blend_mode);

                tvIndicator.setText2("Blending mode: " + ContentData.BLEND_MODE.names[stickerView.handlingSticker.blend_mode]);

                stickerView.invalidate();
                return;
            }
        } else if (v == btnCrop) {
            // The crop button only toggles the overlay; the crop toolbox is left where it is.
            if (this.cropView.getVisibility() == View.VISIBLE) {
                cropView.setVisibility(View.GONE);
            } else {
                tvIndicator.setText2("Crop result");

                cropView.setVisibility(View.VISIBLE);
            }
            return;
        } else if (v == btnSave) {

            // With the overlay already up, the save button acts as cancel. Otherwise it returns to
            // VIEW, shows the overlay and slides the crop toolbox in, whose Done leads on to the
            // quality popup.
            if (cropView.getVisibility() == View.VISIBLE) {
                cropView.setVisibility(View.GONE);

                toolBoxCrop.animate().setDuration(200).translationY(Utils.getToPx(2000));

            } else {
                if (viewLogic.mode != ViewLogicV2.EDIT_MODE.VIEW) {
                    viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.VIEW);
                }

                cropView.setVisibility(View.VISIBLE);
                toolBoxCrop.animate().setDuration(200).translationY(Utils.getToPx(0));
            }

            return;

        } else {
            // Clicks from any other view are ignored.
            return;
        }

        // Layer actions need a selected sticker that is neither background nor foreground
        Toasty.warning(this, R.string.warning_add_sticker, Toast.LENGTH_SHORT).show();
    }


    /**
     * activity is set before init because the restore watchdog and the toasts use it.
     * mFirebaseAnalytics is set afterwards; only the save and reward paths read it, and those need
     * a user action first.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor_v2);

        activity = this;

        init();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


    }

    /**
     * Recycles the bitmap behind every sticker, including the renderer's bmBlur and bmFg that the
     * layers wrap. The inner try keeps one failing sticker, such as one that is not a
     * DrawableSticker, from stopping the rest. The outer catch makes sure super.onDestroy is still
     * reached.
     */
    @Override
    public void onDestroy() {
        try {
            for (Sticker sticker : stickerView.stickers) {
                try {

                    BitmapDrawable drawable = (BitmapDrawable) ((DrawableSticker) sticker).drawable;

                    if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                        drawable.getBitmap().recycle();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Error onDestroy " + e.toString());
                }
            }

            if (bp != null) {
                bp.release();
            }
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * The banner is paused before the activity goes to the background.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }


        super.onPause();
    }

    /**
     * Marks the purchase in ContentData and unlocks the content at once through setPremium.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

        ContentData.is_premium = true;

        Toasty.success(this, R.string.iap_done, Toast.LENGTH_LONG).show();
        setPremium();

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Marks the reward so that the close callback keeps the sticker, then adds the pending sticker
     * and logs it as premium content.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        rewardState = 2;

        if (pendingSticker != null) {

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, pendingSticker.img_id);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, pendingSticker.tag);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "premium");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            stickerView.addSticker(pendingSticker);
            stickerView.invalidate();
            pendingSticker = null;


        }


    }

    /**
     * Closing without a reward (state not 2) drops the pending sticker. A new video is requested
     * on every close, ready for the next unlock.
     */
    @Override
    public void onRewardedVideoAdClosed() {

        if (rewardState != 2 && pendingSticker != null) {
            Toast.makeText(this, "Please watch the whole video to get the image", Toast.LENGTH_LONG).show();
            pendingSticker = null;
        }

        mRewardedVideoAd.loadAd(ContentData.getRewardKey(), new AdRequest.Builder()
                .addTestDevice("7DD59E3927A4A7CFF66D4669B8568C2B")
                .addTestDevice("546B8C55723C39DACAF5FB962FECBBCF")
                .addTestDevice("5C9CC8EEFE5D8D54107E98A46EB1CD5E")
                .build());

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    /**
     * 0 at start, 1 once a video starts, 2 once its reward arrives. Only onRewardedVideoAdClosed
     * reads it.
     */
    int rewardState = 0;

    @Override
    public void onRewardedVideoStarted() {
        rewardState = 1;

    }

    /**
     * Fades rlPopup in or out over 400 ms, setting GONE only when the fade-out ends. Both branches
     * set a listener because a ViewPropertyAnimator keeps its last listener, so a fade-in without
     * one could run the GONE handler.
     */
    public void setPopup(final boolean show) {

        if (show) {
            rlPopup.setVisibility(View.VISIBLE);
            rlPopup.setAlpha(0);
            rlPopup.animate()
                    .alpha(1)
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rlPopup.setAlpha(1);
                        }
                    });
        } else {
            rlPopup.setVisibility(View.VISIBLE);
            rlPopup.setAlpha(1);
            rlPopup.animate()
                    .alpha(0)
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rlPopup.setVisibility(View.GONE);
                            rlPopup.setAlpha(0);
                        }
                    });
        }
    }

    /**
     * Hides the banner, switches the quality popup to premium and unlocks every sticker item in
     * every group of ContentData.allStickerData. The background toolbox is then redrawn so it
     * shows the new state.
     */
    public void setPremium() {
        adContainer.setVisibility(View.GONE);
        popupQuality.goPremium();

        for (String key : ContentData.allStickerData.keySet()) {

            for (ContentData.Group group : ContentData.allStickerData.get(key)) {

                for (ContentData.StickerItemData item : group.stickerItemData) {
                    item.locked = false;
                }
            }
        }
        toolboxBackground.invalidate();
    }


    /**
     * Shows the splash with one of twelve spinner styles picked at random. effect is always 0–11
     * and every value is mapped, so sprite is set before it is used. The hue comes from 0–254.
     */
    public void setSplashScreen() {
        splashContainer.setVisibility(View.VISIBLE);

        float hue = random.nextInt(255);

        Sprite sprite = null;
        int effect = random.nextInt(12);

        if (effect == 0) {
            sprite = new RotatingPlane();
        }
        if (effect == 1) {
            sprite = new DoubleBounce();
        }
        if (effect == 2) {
            sprite = new Wave();
        }
        if (effect == 3) {
            sprite = new WanderingCubes();
        }
        if (effect == 4) {
            sprite = new Pulse();
        }
        if (effect == 5) {
            sprite = new ChasingDots();
        }
        if (effect == 6) {
            sprite = new ThreeBounce();
        }
        if (effect == 7) {
            sprite = new Circle();
        }
        if (effect == 8) {
            sprite = new CubeGrid();
        }
        if (effect == 9) {
            sprite = new FadingCircle();
        }
        if (effect == 10) {
            sprite = new FoldingCube();
        }
        if (effect == 11) {
            sprite = new RotatingCircle();
        }

        spinSplash.setIndeterminateDrawable(sprite);

        sprite.setColor(Color.HSVToColor(new float[]{hue, 90, 0.32f * 375}));


    }

    /**
     * Probes memory by really allocating ARGB bitmaps: one the size of the full source, one the
     * size of the output for min_pix, and one of 2000×1000, each freed afterwards. For an 800×600
     * crop and min_pix 2,000,000 the output probe is 1632×1224.
     */
    public boolean testMem(int min_pix) {

        try {
            final Rect R = new Rect(cropView.minx + cropView.bias, cropView.miny + cropView.bias, cropView.maxx + cropView.bias, cropView.maxy + cropView.bias);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgUrl, options);
            // Trial allocations: running out of memory here means saving would fail too
            Bitmap tmpFull = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
            int width = tmpFull.getWidth();
            tmpFull.recycle();
            float ratio_x = (float) Math.sqrt((float) min_pix / (R.width() * R.height()));
            float ratio_y = ratio_x;
            Bitmap tmpFull2 = Bitmap.createBitmap((int) (R.width() * ratio_x), (int) (R.height() * ratio_y), Bitmap.Config.ARGB_8888);

            // Any non-memory exception also returns false, silently. A zero-width crop, for
            // instance, makes the ratio infinite and the probe width 0, so createBitmap throws.
            Bitmap tmpFull3 = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
            int w2 = tmpFull2.getWidth();
            int w3 = tmpFull3.getWidth();


            tmpFull2.recycle();
            tmpFull3.recycle();

            return true;
        } catch (OutOfMemoryError e) {
            // Called from the save thread, which has no looper: the toast is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasty.error(EditorActivityv2.this, "Don't have enough memory left, please select lower resolution or clear other apps", Toast.LENGTH_LONG).show();
                }
            });

            return false;
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Done of the overlay / bokeh toolboxes: the layers stay as they are and the editor goes back
     * to mode 0.
     */
    public void applyBokehBG() {
        viewLogic.GoToMode(ViewLogicV2.EDIT_MODE.VIEW);
    }

    /**
     * Recomputes the blurred background on a worker thread behind the spinner, then swaps the
     * result into the first sticker, the background layer.
     */
    public void updateBlur(final int radius) {

        rlSpinMain.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {

                imageRenderer.ChangeBlur(radius);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stickerView.stickers.get(0).setDrawable(new BitmapDrawable(getResources(), imageRenderer.bmBlur));
                        stickerView.invalidate();

                        rlSpinMain.setVisibility(View.GONE);

                    }
                });


            }
        }).start();

    }

    /**
     * The drawing views' zoom and pan are read on the UI thread before the worker starts. They are
     * put back on maskDrawingView after the bg and fg stickers get their rebuilt bitmaps; the
     * scale comes from drawingView and the translation from maskDrawingView.
     */
    public void updateMask(final Bitmap mask) {

        rlSpinMain.setVisibility(View.VISIBLE);

        final float scale = viewLogic.drawingView.getScaleFactor();
        final float tx = viewLogic.maskDrawingView.getDrawingTranslationX();
        final float ty = viewLogic.maskDrawingView.getDrawingTranslationY();

        new Thread(new Runnable() {
            @Override
            public void run() {

                imageRenderer.UpdateMask(mask);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Sticker sticker : stickerView.stickers) {
                            if (sticker.tag.equals("bg")) {
                                sticker.setDrawable(new BitmapDrawable(getResources(), imageRenderer.bmBlur));
                            }
                            if (sticker.tag.equals("fg")) {
                                sticker.setDrawable(new BitmapDrawable(getResources(), imageRenderer.bmFg));
                            }
                        }

                        rlSpinMain.setVisibility(View.GONE);

                        viewLogic.maskDrawingView.setScaleFactor(scale);
                        viewLogic.maskDrawingView.setDrawingTranslationX(tx);
                        viewLogic.maskDrawingView.setDrawingTranslationY(ty);

                        stickerView.invalidate();

                    }
                });


            }
        }).start();

    }

    /**
     * After ChangeMaskBlur, every fg sticker gets the new bmFg and the first sticker gets the new
     * bmBlur, so a mask blur change refreshes both layers.
     */
    public void updateMaskBlur(final int radius) {

        rlSpinMain.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {

                imageRenderer.ChangeMaskBlur(radius);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Sticker sticker : stickerView.stickers) {
                            if (sticker.tag.equals("fg")) {
                                sticker.setDrawable(new BitmapDrawable(getResources(), imageRenderer.bmFg));
                            }
                        }
                        stickerView.stickers.get(0).setDrawable(new BitmapDrawable(getResources(), imageRenderer.bmBlur));


                        stickerView.invalidate();

                        rlSpinMain.setVisibility(View.GONE);

                    }
                });


            }
        }).start();

    }
}
