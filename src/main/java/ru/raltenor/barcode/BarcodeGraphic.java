/*
 * Overlay graphic that holds the latest detected barcode and an id, drawn in a color taken in
 * rotation from three choices as instances are created. setBarcode stores the barcode and asks the
 * overlay to redraw. draw reads the field once into a local variable.
 */
package ru.raltenor.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.barcode.Barcode;

import ru.raltenor.barcode.camera.GraphicOverlay;

public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private int id;

    private Paint strokePaint;
    private Paint textPaint;
    /**
     * volatile so that a barcode stored by setBarcode is visible to draw when the two run on
     * different threads.
     */
    private volatile Barcode barcode;

    private static final int COLOR_CHOICES[] = {
            Color.BLUE,
            Color.CYAN,
            Color.GREEN,
    };
    /**
     * Static and shared by all instances, and each constructor advances it before use. Starting
     * from 0, the first graphic gets CYAN, the second GREEN, the third BLUE and the fourth CYAN
     * again.
     */
    private static int mCurrentColorIndex = 0;


    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);

        mCurrentColorIndex = (mCurrentColorIndex + 1) % COLOR_CHOICES.length;
        final int selectedColor = COLOR_CHOICES[mCurrentColorIndex];

        strokePaint = new Paint();
        strokePaint.setColor(selectedColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4f);

        textPaint = new Paint();
        textPaint.setColor(selectedColor);
        textPaint.setTextSize(36.0f);
    }


    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }


    public Barcode getBarcode() {
        return barcode;
    }


    void setBarcode(Barcode barcode) {
        this.barcode = barcode;
        // Requests a redraw so that the new barcode is drawn.
        postInvalidate();
    }


    @Override
    public void draw(Canvas canvas) {
        Barcode barcode = this.barcode;
    }
}
