/*
 * Reads the entered text when the done button is tapped and draws it white, with a black shadow,
 * into a new ARGB bitmap stored in the static textBitmap field. It then finishes with RESULT_OK
 * and no result data, so the caller reads the bitmap from that field.
 */
package com.zalraria.photo.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalraria.photo.R;

/**
 * Takes a line of text and hands it back to the editor drawn into textBitmap, sized to the text.
 */
public class AddTextActivity extends BaseActivity {

    public static Bitmap textBitmap;
    private EditText etText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_text);
        etText = findViewById(R.id.et_text);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so text made only of spaces counts as empty; empty input shows a toast,
                // leaves textBitmap as it was and keeps the screen open.
                String text = etText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(AddTextActivity.this, "Enter text", Toast.LENGTH_SHORT).show();
                    return;
                }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setShadowLayer(2, 1, 1, Color.BLACK);
                // 32 scaled pixels converted to pixels: at a scaledDensity of 2 the text size is
                // 64 px.
                paint.setTextSize(32 * getResources().getDisplayMetrics().scaledDensity);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // Width is the measured advance rounded up and height is the font's top-to-bottom
                // span rounded up, each plus 4, leaving a 2-pixel margin on every side; a 100.3 px
                // string gives a 105 px wide bitmap.
                textBitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 4,
                        (int) Math.ceil(fontMetrics.bottom - fontMetrics.top) + 4, Bitmap.Config.ARGB_8888);
                // fontMetrics.top is negative, so a baseline at 2 - top puts the tallest glyph's
                // top at the 2-pixel margin.
                new Canvas(textBitmap).drawText(text, 2, 2 - fontMetrics.top, paint);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
