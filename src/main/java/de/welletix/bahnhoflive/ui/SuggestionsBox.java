/*
 * Draws a box whose top edge has a pointer shaped like a speech bubble's. `init` runs from every
 * constructor; it sets up the two paints and reads the pointer sizes in pixels from resources.
 * `onDraw` rebuilds both paths on each frame from the current width and height. It fills the
 * pointer triangle white, then strokes the full outline over it.
 */
package de.welletix.bahnhoflive.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import de.welletix.bahnhoflive.R;

public class SuggestionsBox extends View {

    /**
     * Width of the outline stroke in pixels. The edges are inset by half of it so the line is not
     * clipped at the view bounds.
     */
    private float strokeWidth;
    private Paint outlinePaint;
    private Paint fillPaint;
    private Path outline;
    private Path triangle;
    private int indicatorSideLen;
    /**
     * Horizontal distance in pixels from the view's left edge to where the pointer's base starts.
     */
    private int leftBeforeIndicator;
    /**
     * The y coordinate of the box's top edge. It reads the same dimension as `indicatorSideLen`,
     * so the pointer is `2 * indicatorSideLen` wide and about `indicatorSideLen` tall.
     */
    private int boxStart;


    public SuggestionsBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SuggestionsBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuggestionsBox(Context context) {
        super(context);
        init();
    }

    private void init() {
        outlinePaint = new Paint();
        outlinePaint.setColor(getResources().getColor(R.color.outline_grey));
        strokeWidth = 1;
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeWidth(0);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        outline = new Path();
        triangle = new Path();
        outline.setFillType(Path.FillType.EVEN_ODD);

        indicatorSideLen = getResources().getDimensionPixelOffset(R.dimen.home_suggestionsbox_indicatorSideLen);
        boxStart = getResources().getDimensionPixelOffset(R.dimen.home_suggestionsbox_indicatorSideLen);
        leftBeforeIndicator = getResources().getDimensionPixelOffset(R.dimen.home_suggestionsbox_leftBeforeIndicator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both paths are reused fields, so they must be reset on each draw or segments from
        // earlier frames would pile up.
        outline.reset();
        triangle.reset();
        // With `strokeWidth` 1 on a 200x100 view, the outline spans 0.5 to 199.5 across and 0.5 to
        // 99.5 down.
        float left = strokeWidth / 2;
        float right = getWidth() - strokeWidth / 2;
        float top = strokeWidth / 2;
        float bottom = getHeight() - strokeWidth / 2;

        // Triangle path
        triangle.moveTo(leftBeforeIndicator, indicatorSideLen);
        // The apex sits at `top`, the view's upper edge. The two base corners lie on the box's top
        // edge.
        triangle.lineTo(leftBeforeIndicator + indicatorSideLen, top);
        triangle.lineTo(leftBeforeIndicator + indicatorSideLen * 2, boxStart);
        triangle.close();

        // Outline Path
        outline.moveTo(left, boxStart);
        // Runs along the box top to the pointer, up to its apex, back down, then around the right,
        // bottom and left sides. `close()` draws the final left edge back up.
        outline.lineTo(leftBeforeIndicator, boxStart);
        outline.lineTo(leftBeforeIndicator + indicatorSideLen, top);
        outline.lineTo(leftBeforeIndicator + indicatorSideLen * 2, boxStart);
        outline.lineTo(right, boxStart);
        outline.lineTo(right, bottom);
        outline.lineTo(left, bottom);
        outline.close();

        // The fill is drawn first so the outline stroke stays visible on top of the pointer area.
        canvas.drawPath(triangle, fillPaint);
        canvas.drawPath(outline, outlinePaint);
        super.onDraw(canvas);
    }

}
