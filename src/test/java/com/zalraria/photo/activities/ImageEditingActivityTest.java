/*
 * Robolectric tests that drive ImageEditingActivity the way a user does: they open it with a frame
 * id, tap tool buttons, answer permission dialogs through the shadow activity, return picker and
 * text results, and dispatch hand-built MotionEvents. Results are checked through pixels read from
 * views rendered into bitmaps, view properties, toasts, files and started intents. The helpers
 * build on one another: openWithPhoto uses open, click and grant to reach a state with a photo
 * loaded, and addSticker then puts a sticker on the layer, so most tests start from one or both.
 * Whether a sticker is in edit is judged by its red delete handle at its top-left corner.
 */
package com.zalraria.photo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalraria.photo.R;
import com.zalraria.photo.stickerviewNew.CustomTextView;
import com.zalraria.photo.stickerviewNew.StickerView;
import com.zalraria.photo.utility.HorizontalListView;
import com.zalraria.photo.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageEditingActivityTest {
    private ImageEditingActivity activity;

    private void open(int frmId) {
        // setup() takes the activity through create, start, resume and becoming visible before any
        // test step; the frame id goes in the FrmID extra.
        activity = Robolectric.buildActivity(ImageEditingActivity.class, new Intent().putExtra("FrmID", frmId)).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        return (T) activity.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
    }

    /**
     * Draws the view into a new bitmap of its own size and reads one pixel, so a colour filter on
     * the view shows in the result; x and y are truncated and must lie inside the view.
     */
    private static int pixel(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    private static int centre(View view) {
        return pixel(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    // A sticker in edit draws its red delete handle over its top-left corner.
    private static boolean outlined(View sticker, float left, float top) {
        // An exact colour match, so any blending at that pixel makes the check false.
        return pixel(sticker, left, top) == Color.RED;
    }

    private static void settle() {
        // Runs a second's worth of posted main-looper work, such as delayed layout or visibility
        // changes, before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    // Sends a gesture: each step is an action and its pointers' x, y pairs.
    private static boolean touch(View view, int action, float... xy) {
        // Pointer ids run 0..count-1 in order; the action itself must already carry a pointer
        // index where one is needed, as the ACTION_POINTER_DOWN call in the touch test does.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event goes through the view's full dispatch,
        // children included, and the return value says whether anything consumed it.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void tap(View view, float x, float y) {
        // Down, a move to the same point and up: a zero-length drag, which a sticker treats as a
        // tap.
        drag(view, x, y, x, y);
    }

    // Answers the permission dialog that the activity opened, as the system does; no result is an
    // interrupted request.
    private void answer(String permission, int... results) {
        // The shadow records the permission request as a started activity; its first requested
        // name must match the permission being answered.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(permission, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // Names and results go back as the two extras a permission request returns, under
        // RESULT_OK even when the answer is a denial.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, results.length == 0 ? new String[0] : new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void grant(String permission) {
        // Granting through the application shadow first makes later permission checks pass too;
        // the pending dialog is then answered as granted.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        answer(permission, PackageManager.PERMISSION_GRANTED);
    }

    // Opens the editor on a transparent frame and picks a 40x20 photo of one colour the way a user
    // does: permission, picker, result.
    private ImageView openWithPhoto(int color) throws Exception {
        open(android.R.color.transparent);
        click(R.id.iv_gallery);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The photo is written as a PNG in the cache dir and returned as a file Uri, so it is read
        // back without a content provider.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = new File(activity.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageView img = find(R.id.iv_img);
        // A cancelled pick must leave the image empty; settle gives any wrongful load time to show
        // up.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(img.getDrawable());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Loading may run off the main thread, so this polls up to 250 times, 20 ms apart (about 5
        // seconds), idling the main looper each time until a drawable appears.
        for (int i = 0; i < 250 && img.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        return img;
    }

    private StickerView addSticker(int position) {
        click(R.id.iv_sticker);
        HorizontalListView grid = find(R.id.grid_Sticker);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Clicks by position with no item view; the strip must hide itself once a sticker is
        // picked.
        grid.performItemClick(null, position, position);
        assertEquals(View.GONE, grid.getVisibility());
        settle();
        FrameLayout layer = find(R.id.fl_Sticker);
        // The newest sticker is taken to be the layer's last child.
        return (StickerView) layer.getChildAt(layer.getChildCount() - 1);
    }

    @Test
    public void opensWithFrameAndBannerAndToolsWaitForPhoto() {
        open(R.mipmap.theme_thumb);
        // The frame is checked by its centre pixel matching a fixed colour of the given image.
        assertEquals(Color.rgb(0x60, 0x7d, 0x8b), centre(find(R.id.iv_frm)));
        ViewGroup banner = find(R.id.banner_container2);
        // The banner container must hold an ad view as its first child.
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(View.INVISIBLE, find(R.id.ll_effect_list).getVisibility());
        assertEquals(View.GONE, find(R.id.grid_Sticker).getVisibility());
        assertEquals(View.GONE, find(R.id.seek_brightness).getVisibility());

        // Before a photo is picked, each of these four tools must only show the toast: the
        // brightness bar stays hidden and no screen is started.
        for (int id : new int[]{R.id.iv_effect, R.id.iv_brightness, R.id.iv_sticker, R.id.iv_text}) {
            click(id);
            assertEquals("Select Photo...", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.GONE, find(R.id.seek_brightness).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(R.id.ivSave);
        // Matched exactly, trailing space included.
        assertEquals("Image is not selected ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPhotoShowsAndUnlocksTools() throws Exception {
        // Checked at the ImageView's centre, so the photo must cover at least that point.
        ImageView img = openWithPhoto(Color.rgb(0, 128, 255));
        assertEquals(Color.rgb(0, 128, 255), centre(img));
        click(R.id.iv_brightness);
        assertEquals(View.VISIBLE, find(R.id.seek_brightness).getVisibility());
    }

    @Test
    public void galleryPermissionInterruptedOrDeniedForGoodIsNotAskedAgain() {
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        open(android.R.color.transparent);
        click(R.id.iv_gallery);
        // No results means an interrupted request, after which the picker must not open.
        answer(read);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(R.id.iv_gallery);
        // After a denial while the rationale flag is set, the activity must ask again by itself,
        // since the second answer needs a new pending request; after a denial with the flag
        // cleared, nothing more may start.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(read, true);
        answer(read, PackageManager.PERMISSION_DENIED);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(read, false);
        answer(read, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    // A gallery that answers for its pictures with their file paths.
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A one-column cursor built from the caller's projection, holding a path made from the
            // Uri's last segment, so any id resolves.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void realPathComesFromTheGalleryOrTheFileUri() {
        // Registered under the MediaStore authority, so resolver queries on media Uris reach this
        // fake provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        assertEquals("/sdcard/DCIM/42.jpg", Utility.getRealPathFromUri(context, picked));
        // A file Uri is expected to fall back to its own path, with the encoded space decoded back
        // to a space.
        assertEquals("/sdcard/a b.png", Utility.getRealPathFromUri(context, Uri.fromFile(new File("/sdcard/a b.png"))));
    }

    @Test
    public void touchMovesScalesAndTurnsPhoto() throws Exception {
        ImageView img = openWithPhoto(Color.GRAY);
        StickerView sticker = addSticker(0);
        FrameLayout layer = find(R.id.fl_Sticker);
        // The sticker bitmap is 48x48 and centred in the layer, so its top-left corner, where the
        // delete handle sits, is half the spare width and height in from the layer's corner.
        float left = (layer.getWidth() - 48) / 2f, top = (layer.getHeight() - 48) / 2f;
        assertTrue(outlined(sticker, left, top));
        // Opens the brightness bar so the test can check that a touch on the photo area hides it
        // again.
        click(R.id.iv_brightness);

        View mainFrm = find(R.id.main_frm);
        // The photo must move by the finger's offset, (30, 40), and the drag must take the sticker
        // out of edit and hide the brightness bar.
        drag(mainFrm, 10, 10, 40, 50);
        assertEquals(30, img.getTranslationX(), 0.01);
        assertEquals(40, img.getTranslationY(), 0.01);
        assertFalse(outlined(sticker, left, top));
        assertEquals(View.GONE, find(R.id.seek_brightness).getVisibility());

        touch(mainFrm, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down at pointer index 1, 40 px to the right of the first.
        touch(mainFrm, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        // The fingers move from 40 to 80 px apart, so the expected scale is 80 / 40 = 2.
        touch(mainFrm, MotionEvent.ACTION_MOVE, 80, 100, 160, 100);
        assertEquals(2, img.getScaleX(), 0.01);
        // The pair turns from horizontal to vertical at the same 80 px spacing: a 90-degree turn
        // with the scale unchanged at 2.
        touch(mainFrm, MotionEvent.ACTION_MOVE, 120, 60, 120, 140);
        assertEquals(90, img.getRotation(), 0.01);
        assertEquals(2, img.getScaleY(), 0.01);

        click(R.id.iv_effect);
        assertEquals(View.VISIBLE, find(R.id.ll_effect_list).getVisibility());
        // A touch on the frame view must not be consumed, yet it must close the open effect list.
        assertFalse(touch(find(R.id.iv_frm), MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals(View.GONE, find(R.id.ll_effect_list).getVisibility());
    }

    @Test
    public void effectsRecolourPhotoAndMarkThumbnail() throws Exception {
        ImageView img = openWithPhoto(Color.rgb(200, 120, 40));
        int original = centre(img);
        click(R.id.iv_effect);
        assertEquals(View.VISIBLE, find(R.id.ll_effect_list).getVisibility());

        HorizontalListView strip = find(R.id.hvEffect);
        // 19 entries: position 0 removes the filter and positions 1 to 18 are effects.
        assertEquals(19, strip.getCount());
        Set<Integer> colours = new HashSet<>();
        // Each of the 18 effects must give a centre colour different from every other effect and
        // from the unfiltered photo, for 19 distinct colours in all.
        for (int i = 1; i < 19; i++) {
            strip.performItemClick(null, i, i);
            colours.add(centre(img));
        }
        colours.add(original);
        assertEquals(19, colours.size());
        strip.performItemClick(null, 1, 1);
        int grey = centre(img);
        // Position 1 must be grey, with equal red and blue.
        assertEquals(Color.red(grey), Color.blue(grey));
        // getView with no convertView builds fresh views, so these checks read the adapter's
        // selection rather than what is on screen.
        assertTrue(strip.getAdapter().getView(1, null, strip).isSelected());
        assertFalse(strip.getAdapter().getView(2, null, strip).isSelected());
        // Position 0 must remove the filter entirely.
        strip.performItemClick(null, 0, 0);
        assertEquals(original, centre(img));

        // A second tap on the effect tool closes the list.
        click(R.id.iv_effect);
        assertEquals(View.GONE, find(R.id.ll_effect_list).getVisibility());
    }

    @Test
    public void brightnessShiftsColoursAroundProgress155() throws Exception {
        ImageView img = openWithPhoto(Color.rgb(100, 100, 100));
        click(R.id.iv_brightness);
        android.widget.SeekBar seek = find(R.id.seek_brightness);
        assertEquals(View.VISIBLE, seek.getVisibility());
        // Progress 155 is neutral, and each channel is expected to move by progress - 155: 200
        // gives 100 + 45 = 145, and 0 gives 100 - 155, clamped to 0.
        seek.setProgress(200);
        assertEquals(145, Color.red(centre(img)));
        seek.setProgress(0);
        assertEquals(0, Color.green(centre(img)));
        seek.setProgress(155);
        assertEquals(Color.rgb(100, 100, 100), centre(img));
        click(R.id.iv_brightness);
        assertEquals(View.GONE, seek.getVisibility());
    }

    @Test
    public void stickersAreAddedSelectedMovedTurnedAndDeleted() throws Exception {
        openWithPhoto(Color.GRAY);
        FrameLayout layer = find(R.id.fl_Sticker);
        float cx = layer.getWidth() / 2f, cy = layer.getHeight() / 2f;
        StickerView first = addSticker(0);
        // A new sticker starts in edit, with its delete handle at the centred 48x48 bitmap's
        // top-left corner, 24 px left of and above the layer's centre.
        assertTrue(outlined(first, cx - 24, cy - 24));
        // Dragging from the sticker's centre moves it 80 px right, so its top-left corner is now
        // at (cx + 56, cy - 24).
        drag(layer, cx, cy, cx + 80, cy);

        StickerView second = addSticker(1);
        assertEquals(2, layer.getChildCount());
        // Adding a second sticker takes the first out of edit.
        assertFalse(outlined(first, cx + 56, cy - 24));
        assertTrue(outlined(second, cx - 24, cy - 24));

        // Tapping the first sticker's centre must select it, bring it to the front as the last
        // child and take the second out of edit.
        tap(layer, cx + 80, cy);
        assertTrue(outlined(first, cx + 56, cy - 24));
        assertFalse(outlined(second, cx - 24, cy - 24));
        assertSame(first, layer.getChildAt(1));
        // A tap on the red handle deletes the selected sticker.
        tap(layer, cx + 56, cy - 24);
        assertEquals(1, layer.getChildCount());

        // Doubling the handle's distance and turning it a quarter puts the delete handle at (+48, -48).
        tap(layer, cx, cy);
        // After a tap selects the remaining sticker again, the drag starts on its bottom-right
        // handle, about 34 px from the centre at 45 degrees, and ends about 68 px away at 135
        // degrees: scale 2 and a clockwise quarter turn, so the corner at (-24, -24) goes to (-48,
        // -48) and then to (+48, -48).
        drag(layer, cx + 24, cy + 24, cx - 48, cy + 48);
        assertTrue(outlined(second, cx + 48, cy - 48));
        tap(layer, cx + 48, cy - 48);
        assertEquals(0, layer.getChildCount());

        addSticker(2);
        // With no sticker under the finger at the layer's corner, the drag must reach the photo
        // and move it 20 px.
        drag(find(R.id.main_frm), 5, 5, 25, 5);
        assertEquals(20, find(R.id.iv_img).getTranslationX(), 0.01);
    }

    @Test
    public void textComesBackFromAddTextActivityAsSticker() throws Exception {
        openWithPhoto(Color.GRAY);
        click(R.id.iv_text);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddTextActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);

        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class, started.intent).setup().get();
        // Cleared so the empty-text check cannot pass on a bitmap left from an earlier test.
        AddTextActivity.textBitmap = null;
        addText.findViewById(R.id.btn_done).performClick();
        assertEquals("Enter text", ShadowToast.getTextOfLatestToast());
        // Empty text must keep the screen open.
        assertFalse(addText.isFinishing());
        ((EditText) addText.findViewById(R.id.et_text)).setText("Hello");
        addText.findViewById(R.id.btn_done).performClick();
        assertTrue(addText.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addText).getResultCode());
        Bitmap text = AddTextActivity.textBitmap;
        // The text must be wider than it is tall, and at least one of two pixels on the middle
        // row, a tenth of the way in and halfway across, must have ink.
        assertTrue(text.getWidth() > text.getHeight());
        assertNotEquals(0, Color.alpha(text.getPixel(text.getWidth() / 10, text.getHeight() / 2))
                + Color.alpha(text.getPixel(text.getWidth() / 2, text.getHeight() / 2)));

        FrameLayout layer = find(R.id.fl_Sticker);
        // A cancelled result must add nothing to the sticker layer.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, layer.getChildCount());
        // The OK result carries no data; the text arrives through AddTextActivity.textBitmap.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        CustomTextView textView = (CustomTextView) layer.getChildAt(0);
        // The text sticker is centred like any other, so its delete handle sits half the spare
        // space in from the layer's top-left corner.
        float left = (layer.getWidth() - text.getWidth()) / 2f, top = (layer.getHeight() - text.getHeight()) / 2f;
        assertTrue(outlined(textView, left, top));
        // Tapping that handle deletes the text sticker.
        tap(layer, left, top);
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void saveWritesTrimmedJpegAndShowsItOnMyCreation() throws Exception {
        ImageView img = openWithPhoto(Color.rgb(0, 128, 255));
        addSticker(0);
        // Granting beforehand lets the save go through with no dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.ivSave);

        File[] saved = new File(Environment.getExternalStorageDirectory(), Utility.Edit_Folder_name).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved image must match the photo's size on screen: the drawable's bounds mapped
        // through the image matrix and rounded.
        RectF photo = new RectF(img.getDrawable().getBounds());
        img.getImageMatrix().mapRect(photo);
        assertEquals(Math.round(photo.width()), jpeg.getWidth());
        assertEquals(Math.round(photo.height()), jpeg.getHeight());
        int corner = jpeg.getPixel(2, 2);
        // A tolerance of 8 allows for JPEG loss; the pixel at (2, 2) must still have the photo's
        // colour.
        assertEquals(128, Color.green(corner), 8);
        assertEquals(255, Color.blue(corner), 8);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCreation.class.getName(), next.getComponent().getClassName());
        // The editor must finish once it has started MyCreation.
        assertTrue(activity.isFinishing());
        MyCreation myCreation = Robolectric.buildActivity(MyCreation.class, next).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) myCreation.findViewById(android.R.id.content)).getChildAt(0);
        // MyCreation must show the very same bitmap object that the editor saved.
        assertSame(ImageEditingActivity.finalEditedBitmapImage, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void saveWithoutPermissionAsksForItAndSavesOnceGranted() throws Exception {
        openWithPhoto(Color.GRAY);
        // Without the write permission, saving must ask for it and write nothing yet.
        click(R.id.ivSave);
        File folder = new File(Environment.getExternalStorageDirectory(), Utility.Edit_Folder_name);
        assertFalse(folder.exists());
        assertFalse(activity.isFinishing());
        // Granting the permission completes the pending save and opens MyCreation.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, folder.listFiles().length);
        assertEquals(MyCreation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
