/*
 * Draws one 32 dp cell per lane, highlights recommended lanes and draws an arrow for each lane's
 * action. loadDriveWayBitmap stores the data and counts the lanes, and that count sets the
 * measured width, so the view has zero width until data is loaded. recycleResource drops the data
 * and goes back to zero lanes.
 */
package com.qualelin.api.navi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.qualelin.api.navi.QualelinNaviView;

/**
 * 车道信息：每条车道一格，推荐车道高亮，格中是车道的行驶方向
 */
public class DriveWayView extends View {

    /** 车道数组中 15 表示结束 */
    private static final int LANE_END = 15;
    /**
     * Indexed by a lane action value from 0 to 8; any other value draws no arrow.
     */
    private static final String[] ACTION_TEXTS = {"↑", "←", "→", "↰", "↱", "↶", "↷", "↖", "↗"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] laneActions;
    private byte[] laneRecommended;
    private int laneCount;
    private QualelinNaviView naviView;

    public DriveWayView(Context context) {
        super(context);
    }

    public DriveWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapNaviView(QualelinNaviView naviView) {
        this.naviView = naviView;
    }

    /**
     * laneActions 为每条车道的方向，laneRecommended 为推荐行驶的方向（15 表示不推荐）
     */
    public void loadDriveWayBitmap(byte[] laneActions, byte[] laneRecommended) {
        this.laneActions = laneActions;
        this.laneRecommended = laneRecommended;
        laneCount = 0;
        // Counts lanes up to the first 15 or the end of the array; for example, {0, 1, 15, 2}
        // gives 2 lanes.
        while (laneCount < laneActions.length && laneActions[laneCount] != LANE_END) {
            laneCount++;
        }
        // The width depends on the lane count, so a new layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int laneWidth() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is the lane count times 32 dp; the height comes from the normal measurement.
        setMeasuredDimension(laneCount * laneWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = laneWidth();
        int h = getHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is 60% of the view height, with its baseline at 75% of the height and centered
        // in each cell.
        paint.setTextSize(h * 0.6f);
        for (int i = 0; i < laneCount; i++) {
            // A lane is highlighted only when the recommended array reaches its index and holds
            // anything other than 15 there.
            boolean recommended = laneRecommended != null && i < laneRecommended.length
                    && laneRecommended[i] != LANE_END;
            paint.setColor(recommended ? Color.rgb(26, 166, 239) : Color.rgb(48, 52, 65));
            // Trimming 1 px from each side leaves a 2 px gap between neighboring cells.
            canvas.drawRect(i * w + 1, 0, (i + 1) * w - 1, h, paint);
            int action = laneActions[i];
            paint.setColor(Color.WHITE);
            if (action >= 0 && action < ACTION_TEXTS.length) {
                canvas.drawText(ACTION_TEXTS[action], i * w + w / 2f, h * 0.75f, paint);
            }
        }
    }

    /**
     * With zero lanes, onDraw draws nothing and the next measure gives zero width.
     */
    public void recycleResource() {
        laneActions = null;
        laneRecommended = null;
        laneCount = 0;
    }
}
