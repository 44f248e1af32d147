/*
 * Runs a photo editor screen: the user picks a gallery photo, which appears in a movable image
 * view under a frame drawable whose resource id arrives in the "FrmID" extra, then adds effects,
 * brightness, stickers and text before saving. The tool buttons are handled in onClick, which
 * shows at most one of three panels (effect list, brightness seek bar, sticker strip) and keeps
 * three Boolean flags in step so each button toggles its own panel. Stickers and text are separate
 * views added over the photo in fl_Sticker and tracked in mStickers, with one of each kind marked
 * as in edit. Saving clears the edit borders, renders mainFrm, trims its transparent margins,
 * writes a JPEG and moves on to MyCreation. Interstitial and banner ads are loaded along the way,
 * each falling back to a second ad library on error.
 */
package com.zalraria.photo.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalraria.photo.MyTouch.MultiTouchListener;
import com.zalraria.photo.OnTouch;
import com.zalraria.photo.R;
import com.zalraria.photo.adapter.StickerAdapter;
import com.zalraria.photo.adapter.ThemeAdapter;
import com.zalraria.photo.model.FrameModel;
import com.zalraria.photo.stickerviewNew.CustomTextView;
import com.zalraria.photo.stickerviewNew.StickerView;
import com.zalraria.photo.utility.HorizontalListView;
import com.zalraria.photo.utility.Utility;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests go only through the SDK 23 checks in onClick; the text tool's result
 * comes back through onActivityResult, and onRequestPermissionsResult resumes the gallery or save
 * flow once permission is granted.
 */
public class ImageEditingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ImageEditingActivity";

    /**
     * Request codes; they must stay distinct because onActivityResult and
     * onRequestPermissionsResult switch on them. RE_GALLERY and REQUEST_CODE_ADD_TEXT are used
     * with startActivityForResult, MY_REQUEST_CODE and REQUEST_CODE_SAVE with single-permission
     * requests, and REQUEST_ID_MULTIPLE_PERMISSIONS with the camera and storage request.
     */
    private static final int RE_CAMERA = 1;
    private static final int RE_GALLERY = 2;
    private static final int REQUEST_CODE_ADD_TEXT = 7;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 4;
    private static final int MY_REQUEST_CODE = 5;
    private static final int REQUEST_CODE_SAVE = 6;
    ImageView iv_gallery, iv_effect, iv_brightness, iv_sticker, iv_text;
    ImageView ivFrm, ivImg, ivSave;
    private HorizontalListView grid_Sticker;
    private HorizontalListView hvEffect;
    private StickerAdapter stickerAdapter;
    private ThemeAdapter filterAdapter;
    /**
     * Static, so the last saved bitmap stays reachable after this activity finishes;
     * create_Save_Image sets it just before writing the file.
     */
    public static Bitmap finalEditedBitmapImage;
    private RelativeLayout mainFrm;

    private SeekBar seekBrightness;
    private LinearLayout ll_effect_list;
    FrameLayout fl_Sticker;
    private int frmId;
    private com.google.android.gms.ads.AdView mAdView;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private String mCurrentPhotoPath = "";
    /**
     * Set only by SetImageView; until then every tool except gallery shows a toast instead of
     * opening, and save refuses.
     */
    private Boolean isImgSelected = false;
    public static String _url;
    private int stickerId;
    private StickerView mCurrentView;
    /**
     * Holds sticker and text views in the order they were added; onTop moves an entry to the end,
     * so the last element is the one most recently brought forward.
     */
    private ArrayList<View> mStickers;
    private CustomTextView mCurrentTextView;
    Bundle bundle;
    /**
     * A 4x5 color matrix in row order, starting as identity; indices 4, 9 and 14 are the red,
     * green and blue offset column that setBrightness rewrites, while the alpha offset at 19 stays
     * 0.
     */
    public float[] mainMatrix = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};
    /**
     * Each flag being true means the next tap on its tool opens the panel; whatever hides a panel
     * sets its flag back to true, so its tool opens it again on the next tap.
     */
    private Boolean flagForTheme = true, flagForBrightness = true, flagForSticker = true;
    /**
     * filterList has one thumbnail entry per filter case in setFilterList, and stickerList holds
     * the drawable ids shown in the sticker strip, by position.
     */
    ArrayList<FrameModel> filterList;
    ArrayList<Integer> stickerList;
    private InterstitialAd interstitialAd;
    private AdView adView;

    String[] fonts = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf", "font6.TTF", "font9.ttf",
            "font11.ttf", "font12.ttf", "font14.TTF", "font16.TTF", "font17.ttf", "font20.ttf"};

    /**
     * Builds a new com.facebook.ads interstitial on every call and shows it as soon as it loads;
     * it is called on the save, effect, sticker and text taps, so each of those taps starts a
     * fresh load.
     */
    public void full() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interestitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            // On a load error a Google Mobile Ads interstitial is built in its place and shown
            // from its own onAdLoaded, so the user sees at most one of the two for each call.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to an AdMob interstitial
                final com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplication());
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                });

                mInterstitialAd.loadAd(adRequest);
            }

            // Shown straight from the load callback, so the ad can appear over the editor at any
            // moment after the tap that triggered it.
            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad when it's done loading.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }
    /**
     * Shared edit-state reset: it takes the current sticker and current text view out of edit
     * mode. It is handed to each MultiTouchListener on the photo, and it is called on resume,
     * before any panel opens and before saving.
     */
    OnTouch onTouch = new OnTouch() {
        @Override
        public void removeBorder() {
            // Either field is still null until the first sticker or text has been added, hence the
            // separate checks.
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }
            if (mCurrentTextView != null) {
                mCurrentTextView.setInEdit(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_editing);
        // The extras bundle must be present with an int "FrmID"; frmId has to be read before
        // bindView, which sets it as the frame drawable.
        bundle = getIntent().getExtras();
        frmId = bundle.getInt("FrmID");

        bindView();

        // The banner is added to banner_container2; if it fails to load, the listener loads the
        // Google Mobile Ads view that the layout holds at adView2 instead.
        adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout

        LinearLayout adContainer = findViewById(R.id.banner_container2);

        adContainer.addView(adView);

        // Request an ad, falling back to an AdMob banner on error
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adView2);

                // The request registers one test device id, so the fallback banner serves test ads
                // on that device.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("75651DDCBB98C2A2F79A0300315EFD00").build();
                mAdView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    /**
     * Looks up every view and wires its listeners; it must run after setContentView and after
     * frmId is set, and setStickerList must run before the frame's touch listener can fire,
     * because that listener hides grid_Sticker.
     */
    private void bindView() {
        mStickers = new ArrayList<>();
        ll_effect_list = findViewById(R.id.ll_effect_list);
        // The effect list starts hidden; flagForTheme starting true means the first effect tap
        // opens it.
        ll_effect_list.setVisibility(View.INVISIBLE);
        iv_gallery = findViewById(R.id.iv_gallery);
        iv_gallery.setOnClickListener(this);
        iv_effect = findViewById(R.id.iv_effect);
        iv_effect.setOnClickListener(this);
        iv_brightness = findViewById(R.id.iv_brightness);
        iv_brightness.setOnClickListener(this);
        iv_sticker = findViewById(R.id.iv_sticker);
        iv_sticker.setOnClickListener(this);
        iv_text = findViewById(R.id.iv_text);
        iv_text.setOnClickListener(this);
        mainFrm = findViewById(R.id.main_frm);
        hvEffect = findViewById(R.id.hvEffect);
        fl_Sticker = findViewById(R.id.fl_Sticker);
        setStickerList();
        setFilterList();
        ivImg = findViewById(R.id.iv_img);
        // The photo is moved by MultiTouchListener, which also gets onTouch so that touching the
        // photo can clear sticker and text edit borders.
        ivImg.setOnTouchListener(new MultiTouchListener(onTouch));
        ivFrm = findViewById(R.id.iv_frm);
        ivFrm.setImageDrawable(getResources().getDrawable(frmId));
        // Touching the frame closes whichever panel is open and resets all three flags, so the
        // next tap on any tool opens its panel instead of closing it.
        ivFrm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onTouch.removeBorder();
                seekBrightness.setVisibility(View.GONE);
                grid_Sticker.setVisibility(View.GONE);
                ll_effect_list.setVisibility(View.GONE);
                flagForBrightness = true;
                flagForSticker = true;
                flagForTheme = true;
                // Returning false leaves the touch unconsumed, so the frame view still gets the
                // event after the panels are closed.
                return false;
            }
        });
        ivSave = findViewById(R.id.ivSave);
        ivSave.setOnClickListener(this);
        seekBrightness = findViewById(R.id.seek_brightness);
        // Hidden until the brightness tool opens it; flagForBrightness starts true to match.
        seekBrightness.setVisibility(View.GONE);
        seekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is shifted by 100 before use; see setBrightness for the resulting
                // offsets.
                setBrightness(ivImg, (i + 100));
                // Keeps the bar visible while it is being dragged.
                seekBrightness.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        onTouch.removeBorder();
    }


    /**
     * Fills stickerList, then binds it to the horizontal strip; an item click creates a new
     * StickerView from the drawable id at that position.
     */
    private void setStickerList() {
        setArraylistForSticker();
        grid_Sticker = findViewById(R.id.grid_Sticker);
        stickerAdapter = new StickerAdapter(this, stickerList);
        grid_Sticker.setAdapter(stickerAdapter);
        grid_Sticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // A new view is made on each click, so picking the same sticker twice puts two
                // independent copies on the photo.
                final StickerView stickerView = new StickerView(ImageEditingActivity.this);
                stickerId = stickerList.get(i);
                stickerView.setImageResource(stickerId);
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Deleting removes the view both from the tracking list and from
                        // fl_Sticker so the two stay in step.
                        mStickers.remove(stickerView);
                        fl_Sticker.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        // Moves the edit border to the tapped sticker: the previous current
                        // sticker leaves edit mode and the tapped one enters it.
                        mCurrentView.setInEdit(false);
                        mCurrentView = stickerView;
                        mCurrentView.setInEdit(true);
                    }

                    @Override
                    public void onTop(StickerView stickerView) {
                        // Moves the tapped sticker to the end of mStickers unless it is already
                        // last; only the list is reordered here, not the child order of
                        // fl_Sticker. For a list [a, b, c] and b tapped, position 1 gives [a, c,
                        // b].
                        int position = mStickers.indexOf(stickerView);
                        if (position != mStickers.size() - 1) {
                            mStickers.add(mStickers.remove(position));
                        }
                    }
                });
                FrameLayout.LayoutParams stickerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                stickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
                // addView gives the sticker stickerParams, so each sticker view is laid out to
                // fill fl_Sticker with centre gravity.
                fl_Sticker.addView(stickerView, stickerParams);
                mStickers.add(stickerView);
                // Registering the new sticker as current takes the previous one out of edit mode,
                // so only the newest sticker shows its border.
                setCurrentEdit(stickerView);

                // Picking a sticker closes the strip and resets its flag, so the next sticker tap
                // opens the strip again.
                grid_Sticker.setVisibility(View.GONE);
                flagForSticker = true;
            }
        });
    }

    /**
     * Only stickers go through here; text views have their own current field in
     * setCurrentEditForText, so one sticker and one text view can be in edit at the same time.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    private void setCurrentEditForText(CustomTextView stickerTextView) {
        if (mCurrentTextView != null) {
            mCurrentTextView.setInEdit(false);
        }
        mCurrentTextView = stickerTextView;
        stickerTextView.setInEdit(true);
    }

    /**
     * Sixty drawable ids in strip order; a tap at position i places stickerList.get(i), so the
     * list order, including s9 before s8 and s29 before s28, is what the user sees.
     */
    private void setArraylistForSticker() {
        stickerList = new ArrayList<>();
        stickerList.add(R.mipmap.s1);
        stickerList.add(R.mipmap.s2);
        stickerList.add(R.mipmap.s3);
        stickerList.add(R.mipmap.s4);
        stickerList.add(R.mipmap.s5);
        stickerList.add(R.mipmap.s6);
        stickerList.add(R.mipmap.s7);
        stickerList.add(R.mipmap.s9);
        stickerList.add(R.mipmap.s8);
        stickerList.add(R.mipmap.s10);
        stickerList.add(R.mipmap.s11);
        stickerList.add(R.mipmap.s12);
        stickerList.add(R.mipmap.s13);
        stickerList.add(R.mipmap.s14);
        stickerList.add(R.mipmap.s15);
        stickerList.add(R.mipmap.s16);
        stickerList.add(R.mipmap.s17);
        stickerList.add(R.mipmap.s18);
        stickerList.add(R.mipmap.s19);
        stickerList.add(R.mipmap.s20);
        stickerList.add(R.mipmap.s21);
        stickerList.add(R.mipmap.s22);
        stickerList.add(R.mipmap.s23);
        stickerList.add(R.mipmap.s24);
        stickerList.add(R.mipmap.s25);
        stickerList.add(R.mipmap.s26);
        stickerList.add(R.mipmap.s27);
        stickerList.add(R.mipmap.s29);
        stickerList.add(R.mipmap.s28);
        stickerList.add(R.mipmap.s30);
        stickerList.add(R.mipmap.s31);
        stickerList.add(R.mipmap.s32);
        stickerList.add(R.mipmap.s33);
        stickerList.add(R.mipmap.s34);
        stickerList.add(R.mipmap.s35);
        stickerList.add(R.mipmap.s36);
        stickerList.add(R.mipmap.s37);
        stickerList.add(R.mipmap.s38);
        stickerList.add(R.mipmap.s39);
        stickerList.add(R.mipmap.s40);
        stickerList.add(R.mipmap.s41);
        stickerList.add(R.mipmap.s42);
        stickerList.add(R.mipmap.s43);
        stickerList.add(R.mipmap.s44);
        stickerList.add(R.mipmap.s45);
        stickerList.add(R.mipmap.s46);
        stickerList.add(R.mipmap.s47);
        stickerList.add(R.mipmap.s48);
        stickerList.add(R.mipmap.s49);
        stickerList.add(R.mipmap.s50);
        stickerList.add(R.mipmap.s51);
        stickerList.add(R.mipmap.s52);
        stickerList.add(R.mipmap.s53);
        stickerList.add(R.mipmap.s54);
        stickerList.add(R.mipmap.s55);
        stickerList.add(R.mipmap.s56);
        stickerList.add(R.mipmap.s57);
        stickerList.add(R.mipmap.s58);
        stickerList.add(R.mipmap.s59);
        stickerList.add(R.mipmap.s60);
    }

    /**
     * Nineteen identical thumbnail entries, one for each filter case 0 to 18 in setFilterList;
     * adding or removing an entry changes which positions the switch can receive.
     */
    private void setArraylistForFilter() {
        filterList = new ArrayList<FrameModel>();
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
        filterList.add(new FrameModel(R.mipmap.theme_thumb));
    }

    /**
     * The adapter marks the tapped position as selected and redraws, then the position picks an
     * Effects method to apply to the photo view.
     */
    private void setFilterList() {
        setArraylistForFilter();
        filterAdapter = new ThemeAdapter(this, filterList);
        hvEffect.setAdapter(filterAdapter);
        hvEffect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                filterAdapter.setSelectedItem(i);
                filterAdapter.notifyDataSetChanged();
                // Positions map to Effects methods that do not follow their numbering, for example
                // position 3 applies applyEffect4 and position 7 applies applyEffect9; a position
                // outside 0 to 18 falls through with no effect.
                switch (i) {
                    case 0:
                        Effects.applyEffectNone(ivImg);
                        break;
                    case 1:
                        Effects.applyEffect1(ivImg);
                        break;
                    case 2:
                        Effects.applyEffect2(ivImg);
                        break;
                    case 3:
                        Effects.applyEffect4(ivImg);
                        break;
                    case 4:
                        Effects.applyEffect5(ivImg);
                        break;
                    case 5:
                        Effects.applyEffect6(ivImg);
                        break;
                    case 6:
                        Effects.applyEffect7(ivImg);
                        break;
                    case 7:
                        Effects.applyEffect9(ivImg);
                        break;
                    case 8:
                        Effects.applyEffect11(ivImg);
                        break;
                    case 9:
                        Effects.applyEffect12(ivImg);
                        break;
                    case 10:
                        Effects.applyEffect14(ivImg);
                        break;
                    case 11:
                        Effects.applyEffect15(ivImg);
                        break;
                    case 12:
                        Effects.applyEffect16(ivImg);
                        break;
                    case 13:
                        Effects.applyEffect17(ivImg);
                        break;
                    case 14:
                        Effects.applyEffect18(ivImg);
                        break;
                    case 15:
                        Effects.applyEffect19(ivImg);
                        break;
                    case 16:
                        Effects.applyEffect20(ivImg);
                        break;
                    case 17:
                        Effects.applyEffect21(ivImg);
                        break;
                    case 18:
                        Effects.applyEffect22(ivImg);
                        break;
                }
            }
        });
    }

    /**
     * Central click handler for the tool buttons; each tool except gallery needs a selected photo
     * and keeps the three panel flags consistent with what it leaves visible.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_gallery:
                // Below SDK 23 storage permission is granted at install, so the gallery opens
                // directly.
                if (Build.VERSION.SDK_INT < 23) {
                    openGallery();
                } else {
                    // The two checks are mutually exclusive: with read permission the picker
                    // opens, without it a request goes out and onRequestPermissionsResult opens
                    // the picker on MY_REQUEST_CODE once it is granted.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        openGallery();

                    }
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_REQUEST_CODE);
                    }
                }
                break;
            case R.id.ivSave:
                full();
                // Borders and open panels are cleared before any capture, so no sticker or text
                // view is in edit mode when mainFrm is rendered.
                onTouch.removeBorder();
                seekBrightness.setVisibility(View.GONE);
                grid_Sticker.setVisibility(View.GONE);
                ll_effect_list.setVisibility(View.GONE);

                if (!isImgSelected) {
                    Toast.makeText(ImageEditingActivity.this, "Image is not selected ", Toast.LENGTH_SHORT).show();
                } else {
                    if (Build.VERSION.SDK_INT < 23) {
                        // Below SDK 23 the write happens at once; from 23 on it waits for write
                        // permission, and a denied request under REQUEST_CODE_SAVE just leaves the
                        // user in the editor.
                        create_Save_Image();
                    } else {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            create_Save_Image();
                        }
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_SAVE);
                        }
                    }
                }
                break;
            case R.id.iv_brightness:
                if (isImgSelected) {
                    onTouch.removeBorder();
                    // Toggle: the first tap shows the seek bar and closes the other panels, the
                    // second hides everything; the other two flags are reset both ways so their
                    // next tap opens.
                    if (flagForBrightness) {
                        seekBrightness.setVisibility(View.VISIBLE);
                        ll_effect_list.setVisibility(View.GONE);
                        grid_Sticker.setVisibility(View.GONE);
                        flagForBrightness = false;
                        flagForSticker = true;
                        flagForTheme = true;
                    } else {
                        seekBrightness.setVisibility(View.GONE);
                        ll_effect_list.setVisibility(View.GONE);
                        grid_Sticker.setVisibility(View.GONE);
                        flagForBrightness = true;
                        flagForSticker = true;
                        flagForTheme = true;
                    }
                } else {
                    Toast.makeText(this, "Select Photo...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_effect:
                // The ad load is started before the photo check, so it runs even when the toast is
                // shown instead.
                full();
                if (isImgSelected) {
                    onTouch.removeBorder();
                    if (flagForTheme) {
                        grid_Sticker.setVisibility(View.GONE);
                        // Only the sticker strip is hidden here; the seek bar is hidden after the
                        // if and else below, so all three panels end up consistent.
                        ll_effect_list.setVisibility(View.VISIBLE);
                        flagForTheme = false;
                        flagForSticker = true;
                    } else {
                        grid_Sticker.setVisibility(View.GONE);
                        ll_effect_list.setVisibility(View.GONE);
                        flagForSticker = true;
                        flagForTheme = true;
                    }
                    seekBrightness.setVisibility(View.GONE);
                    flagForBrightness = true;
                } else {
                    Toast.makeText(this, "Select Photo...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_sticker:
                full();
                if (isImgSelected) {
                    onTouch.removeBorder();
                    // Toggles the sticker strip; the effect list and seek bar are always closed
                    // and their flags reset, whichever way the toggle goes.
                    if (flagForSticker) {
                        grid_Sticker.setVisibility(View.VISIBLE);
                        flagForSticker = false;
                    } else {
                        grid_Sticker.setVisibility(View.GONE);
                        flagForSticker = true;
                    }
                    ll_effect_list.setVisibility(View.GONE);
                    seekBrightness.setVisibility(View.GONE);
                    flagForTheme = true;
                    flagForBrightness = true;
                } else {
                    Toast.makeText(this, "Select Photo...", Toast.LENGTH_SHORT).show();
                }
                break;
            // Text has no panel, so every panel is closed and every flag reset before the text
            // screen opens.
            case R.id.iv_text:
                full();
                if (isImgSelected) {
                    onTouch.removeBorder();
                    grid_Sticker.setVisibility(View.GONE);
                    seekBrightness.setVisibility(View.GONE);
                    ll_effect_list.setVisibility(View.GONE);
                    flagForSticker = true;
                    flagForTheme = true;
                    flagForBrightness = true;
                    // The text is drawn in AddTextActivity and comes back through onActivityResult
                    // with REQUEST_CODE_ADD_TEXT.
                    Intent intent = new Intent(ImageEditingActivity.this, AddTextActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADD_TEXT);
                } else {
                    Toast.makeText(this, "Select Photo...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Saves the rendered frame and, only when the write succeeds, opens MyCreation with CLEAR_TOP
     * and finishes this screen; on failure the user stays here with a toast.
     */
    private void create_Save_Image() {
        finalEditedBitmapImage = getMainFrameBitmap();
        if (!saveImage(finalEditedBitmapImage)) {
            Toast.makeText(ImageEditingActivity.this, "Image is not saved", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(ImageEditingActivity.this,
                MyCreation.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    // Renders the main frame and trims its transparent margins
    private Bitmap getMainFrameBitmap() {
        // The drawing cache is switched on only long enough to copy it; createBitmap makes an
        // independent bitmap so disabling the cache does not affect b.
        mainFrm.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(mainFrm.getDrawingCache());
        // setConfig is only available from API 19, so older devices keep whatever config the cache
        // copy has.
        if (Build.VERSION.SDK_INT >= 19) {
            b.setConfig(Bitmap.Config.ARGB_8888);
        }
        mainFrm.setDrawingCacheEnabled(false);


        int h = b.getHeight();
        int w = b.getWidth();

        // firstX and firstY track the smallest column and row holding a visible pixel; lastX and
        // lastY count the transparent columns and rows at the right and bottom edges. For w = 100
        // with visible pixels in columns 10 to 89: firstX = 10, lastX = 100 - 89 - 1 = 10, and the
        // crop width is 100 - 10 - 10 = 80.
        int firstX = w, lastX = w;
        // Starting the bounds at w and h means any visible pixel shrinks them; if every pixel is
        // transparent they stay there, the crop width becomes w - w - w, which is negative, and
        // createBitmap throws.
        int firstY = h, lastY = h;

        // Visits every pixel with getPixel, so the cost grows with w times h, and it runs on the
        // thread that handled the save tap.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Only fully transparent pixels count as margin; any pixel with some alpha or
                // colour is kept inside the crop.
                if (b.getPixel(x, y) != Color.TRANSPARENT) {
                    if (x < firstX)
                        firstX = x;
                    if (w - x - 1 < lastX)
                        lastX = w - x - 1;
                    if (y < firstY)
                        firstY = y;
                    if (h - y - 1 < lastY)
                        lastY = h - y - 1;
                }
            }
        }
        Log.d("Trimed bitmap", "left:" + firstX
                + " right:" + lastX + " top:" + firstY
                + " bottom:" + lastY);
        // Crops to the visible box: left firstX, top firstY, width w - firstX - lastX and height h
        // - firstY - lastY.
        return Bitmap.createBitmap(b, firstX, firstY, w
                - firstX - lastX, h - firstY - lastY);
    }

    /**
     * Returns true only when camera and write storage are both already granted; otherwise it
     * requests the missing ones and returns false, and the answer arrives under
     * REQUEST_ID_MULTIPLE_PERMISSIONS.
     */
    private boolean checkAndRequestPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        // The request array holds only the permissions still missing, in the order write storage
        // then camera.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the edit folder on external storage, creating
     * the folder when needed; returns false when the file could not be written.
     */
    private boolean saveImage(Bitmap finalBitmap) {

        Log.v("TAG", "saveImageInCache is called");
        // The target folder is Utility.Edit_Folder_name directly under external storage; mkdirs
        // returns false when the folder already exists, and if it cannot be made, opening the
        // stream below fails and the method returns false.
        File sdcard = Environment.getExternalStorageDirectory();
        File file = new File(sdcard.getAbsolutePath() + "/" + Utility.Edit_Folder_name);
        file.mkdirs();
        // File names come from the local time to the second, so two saves in the same second get
        // the same name and the second write replaces the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = timeStamp + ".jpg";
        File mFile = new File(file, fileName);

        // The file: uri string is only logged.
        String uri = "file://" + sdcard.getAbsolutePath() + "/" + Utility.Edit_Folder_name + "/" + fileName;
        // _url is a static field and takes the new absolute path before the write is tried, so it
        // names the new file even when the write then fails.
        _url = sdcard.getAbsolutePath() + "/" + Utility.Edit_Folder_name + "/" + fileName;
        Log.d("cache uri=", uri);

        // A failed write is logged and reported to the caller, which then stays on the editor.
        try {
            // Quality 100 is JPEG's highest setting; JPEG has no alpha channel, so transparent
            // areas of the cropped bitmap are not kept as transparency.
            OutputStream out = new FileOutputStream(mFile);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Scanned once written, so the gallery lists the new picture.
        MediaScannerConnection.scanFile(ImageEditingActivity.this,
                new String[]{_url}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        // The scan runs asynchronously; true is returned as soon as the file is written, without
        // waiting for the scan callback.
        return true;
    }

    /**
     * The picker result comes back to onActivityResult under RE_GALLERY.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored, so backing out of the picker or the text screen
        // changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RE_GALLERY:
                    // Turns the returned content uri into a file path, then removes any "file:/"
                    // text from it before loading.
                    mCurrentPhotoPath = Utility.getRealPathFromUri(this, intent
                            .getData());
                    SetImageView(mCurrentPhotoPath.replace("file:/", ""));
                    break;
                case REQUEST_CODE_ADD_TEXT:
                    // Builds a text sticker from the bitmap left in AddTextActivity.textBitmap and
                    // adds it full size to fl_Sticker, like a sticker.
                    final CustomTextView stickerTextView = new CustomTextView(ImageEditingActivity.this);
                    stickerTextView.setBitmap(AddTextActivity.textBitmap);
                    fl_Sticker.addView(stickerTextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    mStickers.add(stickerTextView);
                    // setCurrentEditForText also sets edit mode on the new view, after first
                    // taking the previous text view out of edit mode.
                    stickerTextView.setInEdit(true);
                    setCurrentEditForText(stickerTextView);
                    stickerTextView.setOperationListener(new CustomTextView.OperationListener() {

                        @Override
                        public void onDeleteClick() {
                            // Same bookkeeping as stickers: removed from both mStickers and
                            // fl_Sticker.
                            mStickers.remove(stickerTextView);
                            fl_Sticker.removeView(stickerTextView);
                        }

                        @Override
                        public void onEdit(CustomTextView stickerTextView) {
                            // Moves the text edit border from the previous current text view to
                            // the tapped one.
                            mCurrentTextView.setInEdit(false);
                            mCurrentTextView = stickerTextView;
                            mCurrentTextView.setInEdit(true);
                        }

                        @Override
                        public void onTop(CustomTextView stickerTextView) {
                            // Same reordering as for stickers: the tapped text view moves to the
                            // end of mStickers unless already last.
                            int position = mStickers.indexOf(stickerTextView);
                            if (position != mStickers.size() - 1) {
                                mStickers.add(mStickers.remove(position));
                            }
                        }
                    });
                    break;
            }
        }
    }

    @TargetApi(19)
    void SetImageView(String file_name) {

        // Glide loads the image asynchronously, so the photo appears after this method returns.
        Glide.with(this).load(file_name).asBitmap().into(ivImg);
        // A fresh MultiTouchListener replaces the one from bindView for each new photo.
        ivImg.setOnTouchListener(new MultiTouchListener(onTouch));
        // The flag is set as soon as loading starts, so the tools unlock before the image is
        // drawn.
        isImgSelected = true;
    }

    @Override
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Dispatches on the request code each permission request used, resuming the matching flow.
        switch (requestCode) {
            case MY_REQUEST_CODE:
                // Reads only the first result, so this request code is expected to carry a single
                // permission; an interrupted request brings none and is left alone.
                if (grantResults.length == 0) {
                    // An empty result means the request was interrupted; nothing is retried.
                    break;
                }
                // Granting read permission goes straight on to the picker the user first tapped
                // for.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    // Asks again only while the system still shows its dialog; after "never ask
                    // again" every request would be refused at once, over and over.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_REQUEST_CODE);
                    }
                }
                break;
            case REQUEST_CODE_SAVE:
                // The save request carries only write permission, so its first result decides
                // whether the save goes ahead; a denial leaves the user in the editor.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    create_Save_Image();
                }
                break;
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                // Both permissions default to granted, so one missing from the results counts as
                // granted; only entries actually returned override the defaults.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Pairs each returned permission with its result by index.
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "sms & location services permission granted");

                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // Explain why the permissions are needed and ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // The dialog appears only while the system would still show its own
                            // prompt for one of the two; on OK checkAndRequestPermissions asks
                            // again for whatever is still missing, on Cancel nothing happens.
                            showDialogOK("SMS and Location Services Permission required for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkAndRequestPermissions();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                }
                break;
        }

    }

    /**
     * One listener serves both buttons, so callers must tell them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Sets the red, green and blue offsets to brightness - 255. With the 100 shift, a seek bar
     * progress p gives an offset of p - 155: p = 155 leaves the photo unchanged, p = 55 subtracts
     * 100 from each channel and p = 0 subtracts 155.
     */
    private void setBrightness(ImageView img, int brightness) {
        // The matrix is replaced outright rather than combined, so the filter is only the
        // brightness offset, and each new progress value replaces the last one.
        mainMatrix[4] = mainMatrix[9] = mainMatrix[14] = (brightness - 255);
        // The filter goes on the view, not into the bitmap, so it only reaches the saved file
        // through the mainFrm render in getMainFrameBitmap.
        img.setColorFilter(new ColorMatrixColorFilter(mainMatrix));
    }

}
