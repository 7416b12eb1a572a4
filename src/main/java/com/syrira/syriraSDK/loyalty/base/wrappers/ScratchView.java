/*
 * Runs one scratch card. setContent turns per-index counts into a grid of cells, and buildOverlay
 * paints a cover bitmap over the grid at the view's size. Each touch event extends the view
 * model's path, and that path is stroked onto the cover with a clearing paint. The cells under the
 * touch points are collected in the view model; once they reach half of all cells, decide clears
 * the cover, marks the view model done and reports a win or a loss. Because the path, the cells
 * and the done flag live in the view model, buildOverlay can replay them when it rebuilds the
 * cover. Touches are ignored until setViewModel has been called.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrira.syriraSDK.loyalty.ui.scratch.ScratchViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scratch area: a grid of icons (each grid index as many times as its count) under an overlay
 * that touch moves erase. Once half of the cells are scratched the card is decided: a win when the
 * win icon shows 3 times or more, else a loss (the lose icon is shown over the grid). The progress
 * lives in the view model.
 */
public class ScratchView extends View {
    /**
     * Compared with the count of the grid index whose icon is the win icon.
     */
    private static final int WINNING_COUNT = 3;

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScratchListener scratchListener;
    private ScratchViewModel viewModel;
    private Bitmap overlay, winIcon, loseIcon;
    private int overlayColor;
    private HashMap<Integer, Integer> counts;
    private HashMap<Integer, Bitmap> icons;
    /** The grid index shown in each cell, row by row. */
    private final List<Integer> cells = new ArrayList<>();
    private int columns, rows;
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setScratchListener(ScratchListener listener) {
        scratchListener = listener;
    }

    public void setViewModel(ScratchViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setContent(Bitmap overlay, Bitmap winIcon, Bitmap loseIcon, int overlayColor,
                           HashMap<Integer, Integer> counts, HashMap<Integer, Bitmap> icons) {
        this.overlay = overlay;
        this.winIcon = winIcon;
        this.loseIcon = loseIcon;
        this.overlayColor = overlayColor;
        this.counts = counts;
        this.icons = icons;
        // The indexes take turns, so equal icons are spread over the grid.
        cells.clear();
        // Reads counts by the keys 0 to size - 1.
        int[] left = new int[counts.size()];
        for (int i = 0; i < left.length; i++) left[i] = counts.get(i);
        // Deals the indexes out round-robin until every count is used up. For counts {0: 2, 1: 3},
        // the cells become 0, 1, 0, 1, 1.
        for (boolean added = true; added; ) {
            added = false;
            for (int i = 0; i < left.length; i++) {
                if (left[i]-- > 0) {
                    cells.add(i);
                    added = true;
                }
            }
        }
        // A near-square grid. For example, 5 cells give ceil(sqrt(5)) = 3 columns and 2 rows, so
        // the last row has one empty place.
        columns = (int) Math.ceil(Math.sqrt(cells.size()));
        rows = columns == 0 ? 0 : (cells.size() + columns - 1) / columns;
        buildOverlay();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildOverlay();
    }

    /** The overlay at the view's size: its colour, the overlay image, and what was erased so far. */
    private void buildOverlay() {
        // The cover is built only when the content and a non-zero size both exist. Both setContent
        // and onSizeChanged call this method, so whichever of them runs last builds the cover.
        if (overlay == null || getWidth() == 0 || getHeight() == 0) return;
        overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlayBitmap);
        overlayCanvas.drawColor(overlayColor);
        overlayCanvas.drawBitmap(overlay, null, new RectF(0, 0, getWidth(), getHeight()), null);
        // The eraser is half the smaller side of a cell. A 300x200 view with a 3x2 grid has
        // 100x100 cells, which gives a 50px stroke.
        erasePaint.setStrokeWidth(Math.min(getWidth() / (float) columns, getHeight() / (float) rows) / 2f);
        if (viewModel == null) return;
        // On a rebuild, a finished card is cleared entirely; otherwise the saved path is erased
        // again.
        if (viewModel.scratchDone) overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        else overlayCanvas.drawPath(viewModel.scratchPath, erasePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false ignores touches before the setup is complete and after the card is
        // decided.
        if (viewModel == null || overlayCanvas == null || viewModel.scratchDone) return false;
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN starts a new subpath. Any other action, such as ACTION_UP, only strokes
            // the existing path again.
            viewModel.scratchPath.moveTo(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            viewModel.scratchPath.lineTo(x, y);
        }
        // The whole path is stroked on every event; because the paint clears, areas already erased
        // stay erased.
        overlayCanvas.drawPath(viewModel.scratchPath, erasePaint);
        // Only the cell under the touch point is counted, not cells the stroke crosses between
        // events. For example, x = 250, y = 150 in a 300x200 view with a 3x2 grid gives column 2,
        // row 1, index 5; with 5 cells that index is past the end and is skipped.
        int column = (int) (x * columns / getWidth()), row = (int) (y * rows / getHeight());
        if (x >= 0 && y >= 0 && column < columns && row < rows && row * columns + column < cells.size()) {
            viewModel.scratchedCells.add(row * columns + column);
        }
        // Half of the cells decides the card: with 5 cells, 3 scratched are enough, since 3 * 2 >=
        // 5.
        if (viewModel.scratchedCells.size() * 2 >= cells.size()) decide();
        invalidate();
        return true;
    }

    private void decide() {
        // The done flag is set before the listener is called, so later touches are ignored and a
        // rebuilt cover stays clear.
        viewModel.scratchDone = true;
        overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (scratchListener == null) return;
        if (won()) scratchListener.onScratchWon();
        else scratchListener.onScratchLost();
    }

    /** Whether the win icon shows WINNING_COUNT times or more. */
    private boolean won() {
        // Compares Bitmap objects by identity, so the win icon must be the same instance as the
        // one stored in icons.
        for (Map.Entry<Integer, Bitmap> icon : icons.entrySet()) {
            if (winIcon != null && icon.getValue() == winIcon && counts.get(icon.getKey()) >= WINNING_COUNT) return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cells.isEmpty()) return;
        // Assumes setContent gave a non-empty grid, which the isEmpty check above guarantees.
        float cellWidth = getWidth() / (float) columns, cellHeight = getHeight() / (float) rows;
        for (int i = 0; i < cells.size(); i++) {
            Bitmap icon = icons.get(cells.get(i));
            float left = (i % columns) * cellWidth, top = (i / columns) * cellHeight;
            if (icon != null) canvas.drawBitmap(icon, null, new RectF(left, top, left + cellWidth, top + cellHeight), null);
        }
        if (overlayBitmap != null) canvas.drawBitmap(overlayBitmap, 0f, 0f, null);
        // When the card is lost, the lose icon is drawn one cell in size at the view's centre,
        // over the cleared grid.
        if (viewModel != null && viewModel.scratchDone && loseIcon != null && !won()) {
            float size = Math.min(cellWidth, cellHeight);
            canvas.drawBitmap(loseIcon, null, new RectF((getWidth() - size) / 2f, (getHeight() - size) / 2f,
                    (getWidth() + size) / 2f, (getHeight() + size) / 2f), null);
        }
    }
}
