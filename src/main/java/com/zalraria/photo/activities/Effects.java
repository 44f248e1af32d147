/*
 * Each public method replaces the ImageView's colour filter with one fixed ColorMatrix, so effects
 * never stack and choosing one discards the last. Most go through gain, which scales red, green
 * and blue separately and adds one offset, or through saturation, which builds its matrix with
 * ColorMatrix.setSaturation. The rest pass a full 20-value matrix straight to apply, and
 * applyEffectNone clears the filter.
 */
package com.zalraria.photo.activities;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The effect strip's colour filters: each effect sets its own 4x5 colour matrix on the photo.
 */
public class Effects {

    /**
     * matrix holds the 4x5 colour matrix in row order: rows for red, green, blue and alpha, each
     * with four input weights and then an offset in 0..255 units.
     */
    private static void apply(ImageView imageView, float... matrix) {
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    // Scales red, green and blue and adds the same offset to each.
    private static void gain(ImageView imageView, float r, float g, float b, float offset) {
        // Only the diagonal and the colour rows' offsets are set; the alpha row copies alpha
        // through unchanged.
        apply(imageView, r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0);
    }

    private static void saturation(ImageView imageView, float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // 0 gives grey, 1 keeps the colours, and values above 1 strengthen them.
        colorMatrix.setSaturation(saturation);
        apply(imageView, colorMatrix.getArray());
    }

    public static void applyEffectNone(ImageView imageView) {
        // Removes the filter, so the photo's own colours come back.
        imageView.clearColorFilter();
    }

    // Grey
    public static void applyEffect1(ImageView imageView) {
        saturation(imageView, 0);
    }

    // Sepia
    public static void applyEffect2(ImageView imageView) {
        // Each output channel is a weighted sum of the input red, green and blue; the red row's
        // weights add to 1.351, so bright pixels clip at 255 in red first.
        apply(imageView, 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0);
    }

    // Inverted
    public static void applyEffect4(ImageView imageView) {
        // Each channel becomes 255 minus itself: 200 turns into 55.
        gain(imageView, -1, -1, -1, 255);
    }

    // Warmer
    public static void applyEffect5(ImageView imageView) {
        gain(imageView, 1.2f, 1, 0.8f, 0);
    }

    // Cooler
    public static void applyEffect6(ImageView imageView) {
        gain(imageView, 0.8f, 1, 1.2f, 0);
    }

    // Vivid
    public static void applyEffect7(ImageView imageView) {
        saturation(imageView, 2);
    }

    // Faded
    public static void applyEffect9(ImageView imageView) {
        saturation(imageView, 0.5f);
    }

    // Red tint
    public static void applyEffect11(ImageView imageView) {
        gain(imageView, 1.4f, 0.9f, 0.9f, 0);
    }

    // Green tint
    public static void applyEffect12(ImageView imageView) {
        gain(imageView, 0.9f, 1.3f, 0.9f, 0);
    }

    // Blue tint
    public static void applyEffect14(ImageView imageView) {
        gain(imageView, 0.9f, 0.9f, 1.5f, 0);
    }

    // High contrast
    public static void applyEffect15(ImageView imageView) {
        // Each channel becomes 1.5c - 64: 128 stays 128, 64 drops to 32 and 192 rises to 224,
        // spreading values away from the middle.
        gain(imageView, 1.5f, 1.5f, 1.5f, -64);
    }

    // Low contrast
    public static void applyEffect16(ImageView imageView) {
        // Each channel becomes 0.6c + 51: 0 rises to 51, 255 falls to 204 and 128 stays about 128.
        gain(imageView, 0.6f, 0.6f, 0.6f, 51);
    }

    // Red and blue swapped
    public static void applyEffect17(ImageView imageView) {
        apply(imageView, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0);
    }

    // Lighter
    public static void applyEffect18(ImageView imageView) {
        // Adds 40 to every channel, so values of 215 and above clip at 255.
        gain(imageView, 1, 1, 1, 40);
    }

    // Darker
    public static void applyEffect19(ImageView imageView) {
        gain(imageView, 0.6f, 0.6f, 0.6f, 0);
    }

    // Hue turned a third of the way round
    public static void applyEffect20(ImageView imageView) {
        // Red output takes blue, green takes red and blue takes green: rgb(200, 120, 40) becomes
        // rgb(40, 200, 120).
        apply(imageView, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0);
    }

    // Stark black and white
    public static void applyEffect21(ImageView imageView) {
        // All three rows are the same, so the result is grey; the weights add to 2, so a grey
        // level v becomes 2v - 128: 64 goes to 0, 128 stays 128 and 192 clips to 255.
        apply(imageView, 0.6f, 1.2f, 0.2f, 0, -128, 0.6f, 1.2f, 0.2f, 0, -128,
                0.6f, 1.2f, 0.2f, 0, -128, 0, 0, 0, 1, 0);
    }

    // Golden
    public static void applyEffect22(ImageView imageView) {
        gain(imageView, 1.3f, 1.1f, 0.6f, 0);
    }
}
