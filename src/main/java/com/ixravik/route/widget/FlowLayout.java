package com.ixravik.route.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixravik.map.R;

/**
 * The class is a layout than can arrange its child views horizontally or vertically in
 * a flow. Much like a text view.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Default spaces
     */
    private int horizontalSpacing = 0;
    /**
     * These layout-wide defaults apply to any child whose own spacing is unset (NO_VALUE).
     */
    private int verticalSpacing = 0;


    /**
     * Orientation of children views: 0 is horizontal, any other value is vertical
     */
    private int orientation = 0;

    /**
     * Enabling debug draw
     */
    private boolean debugDraw = false;


    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    /**
     * Instantiates a new flow layout.
     *
     * @param context the context
     */
    public FlowLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    /**
     * Instantiates a new flow layout.
     *
     * @param context the context.
     * @param attrs   the attrs.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }


    /**
     * Instantiates a new flow layout.
     *
     * @param context  the context.
     * @param attrs    the attrs.
     * @param defStyle the def style
     */
    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }


    /**
     * Child positions are computed here and stored in each LayoutParams, and onLayout only applies
     * them. Layout therefore depends on a measure pass over the same children. For the vertical
     * orientation, "width" and "horizontal" below mean the main axis, which is height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // When vertical, the height budget becomes the line length that triggers wrapping.
        if (this.orientation != 0) {
            widthSize = heightSize;
            widthMode = heightMode;
        }

        int count = getChildCount();

        int maxWidth = 0;     // the biggest line length used so far
        int maxHeight = 0;    // the total extent of all lines used so far
        int verticalPosition = 0;    // the position of the current line
        int horizontalPosition = 0;    // where the next child starts on the current line, spacing included
        int biggestHorizontalSpacing = 0;    // the biggest child extent across the current line, spacing included
        int biggestVerticalSpacing = 0;    // the biggest child extent across the current line, spacing excluded


        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Gone children take no space and do not affect line breaks.
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(
                    getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));

            // A child's own spacing overrides the layout default.
            int hSpacing = getHorizontalSpacing(lp);
            int vSpacing = getVerticalSpacing(lp);
            /**
             * Get the view (width, height) dimensions
             */
            int elementWidth;
            int elementHeight;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (this.orientation == 0) {
                elementWidth = childWidth;
                elementHeight = childHeight;
            } else {
                // Swaps onto main and cross axes so that one wrapping loop serves both
                // orientations.
                elementWidth = childHeight;
                elementHeight = childWidth;
                int tmp = hSpacing;
                hSpacing = vSpacing;
                vSpacing = tmp;
            }


            // elementEnd excludes trailing spacing. With widthSize 100, spacing 10 and widths 40,
            // 40, 20, the children end at 40, 90 and 120, so only the third wraps.
            int elementEnd = horizontalPosition + elementWidth;
            horizontalPosition = elementEnd + hSpacing;

            /**
             * If the child is marked as a new line or its end is greater than widthSize,
             * so we needs to start a new line
             */
            if (lp.newLine || widthMode != MeasureSpec.UNSPECIFIED && elementEnd > widthSize) {
                // On the first line biggestHorizontalSpacing is still 0, so a break there adds no
                // blank line.
                verticalPosition += biggestHorizontalSpacing;
                // The new line starts with this child, so its extent seeds the line's cross size.
                biggestHorizontalSpacing = elementHeight + vSpacing;
                horizontalPosition = elementWidth + hSpacing;
                biggestVerticalSpacing = elementHeight;
                elementEnd = elementWidth;
            }

            // The line's cross extent is its tallest child plus that child's spacing. The next
            // line starts this far down.
            biggestHorizontalSpacing = Math.max(biggestHorizontalSpacing, vSpacing + elementHeight);
            biggestVerticalSpacing = Math.max(biggestVerticalSpacing, elementHeight);


            if (this.orientation == 0) {
                lp.setPosition(getPaddingLeft() + elementEnd - elementWidth, getPaddingTop() + verticalPosition);
            } else {
                // elementWidth equals childHeight in this orientation, so elementEnd - childHeight
                // is the child's start on the main axis.
                lp.setPosition(getPaddingLeft() + verticalPosition, getPaddingTop() + elementEnd - childHeight);
            }


            /**
             * Calculate the biggest dimensions we used
             */
            maxWidth = Math.max(maxWidth, elementEnd);
            // Spacing after the last line is not counted, because biggestVerticalSpacing excludes
            // it.
            maxHeight = verticalPosition + biggestVerticalSpacing;
        }

        // In the vertical case maxWidth is the main-axis extent, so top and bottom padding belong
        // to it.
        if (this.orientation == 0) {
            maxWidth += (getPaddingLeft() + getPaddingRight());
            maxHeight += (getPaddingBottom() + getPaddingTop());
        } else {
            maxWidth += (getPaddingBottom() + getPaddingTop());
            maxHeight += (getPaddingLeft() + getPaddingRight());
        }

        /**
         * Resolve the measured size, swapping the axes for the vertical orientation
         */
        if (this.orientation == 0) {
            // resolveSize honors EXACTLY and caps AT_MOST at the parent's size.
            setMeasuredDimension(
                    resolveSize(maxWidth, widthMeasureSpec),
                    resolveSize(maxHeight, heightMeasureSpec));
        } else {
            setMeasuredDimension(
                    resolveSize(maxHeight, widthMeasureSpec),
                    resolveSize(maxWidth, heightMeasureSpec));
        }

    }

    /**
     * Gets the vertical spacing.
     *
     * @param lp the layout parameters
     * @return the vertical spacing
     */
    private int getVerticalSpacing(LayoutParams lp) {
        return (lp.hasVerticalSpacing()) ? lp.verticalSpace : this.verticalSpacing;
    }

    /**
     * Gets the horizontal spacing.
     *
     * @param lp the layout parameters
     * @return the horizontal spacing
     */
    private int getHorizontalSpacing(LayoutParams lp) {
        return (lp.hasHorizontalSpacing()) ? lp.horizontalSpace : this.horizontalSpacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();

        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            child.layout(params.x, params.y, params.x + child.getMeasuredWidth(), params.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Debug marks are drawn after the child, so they appear on top of it.
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugLines(canvas, child);
        return more;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params are converted through generateLayoutParams(p). After conversion, spacing
        // and newLine hold their defaults.
        return p instanceof LayoutParams;
    }


    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    public LayoutParams createLayoutParams(AttributeSet attributeSet) {
        return new LayoutParams(getContext(), attributeSet);
    }

    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    /**
     * Reads layout attribute set
     *
     * @param context the context
     * @param attrs   the attribute set
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        // The indices are positions in R.styleable.FlowLayout, so a change to that attribute list
        // must be mirrored here. recycle runs in finally, so the TypedArray is returned even if a
        // read throws.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            this.horizontalSpacing = values.getDimensionPixelSize(1, 0);
            this.verticalSpacing = values.getDimensionPixelSize(3, 0);
            this.orientation = values.getInteger(2, 0);
            this.debugDraw = values.getBoolean(0, false);
        } finally {
            values.recycle();
        }

    }

    /**
     * Draws the spacing and line break markers of a child for debugging.
     *
     * @param canvas the layout's canvas.
     * @param child  the child view drawn.
     */
    private void drawDebugLines(Canvas canvas, View child) {

        // Debug paints are created afresh for every child on every draw, and only while debugDraw
        // is set.
        if (!this.debugDraw) {
            return;
        }

        final Paint obersvedSpacePaint = createDebugPaint(Color.YELLOW);
        final Paint defaultSpacePaint = createDebugPaint(Color.GREEN);
        final Paint lineBreakPaint = createDebugPaint(Color.RED);

        LayoutParams lp = (LayoutParams) child.getLayoutParams();

        final float arrowWidth = 4.0f;
        final float arrowHeight = 4.0f;


        /**
         * First we draw the horizontal spacing of the view
         */
        // Use the hs property of the view if defined
        if (lp.horizontalSpace > 0) {
            float startX = child.getRight();
            float startY = child.getTop() + child.getHeight() / 2.0f;

            canvas.drawLine(startX, startY, startX + lp.horizontalSpace, startY, obersvedSpacePaint);
            canvas.drawLine(startX + lp.horizontalSpace - arrowWidth, startY - arrowHeight, startX + lp.horizontalSpace, startY, obersvedSpacePaint);
            canvas.drawLine(startX + lp.horizontalSpace - arrowWidth, startY + arrowHeight, startX + lp.horizontalSpace, startY, obersvedSpacePaint);
        }
        // else we use the global defined horizontalSpacing if defined
        else if (this.horizontalSpacing > 0) {
            float startX = child.getRight();
            float startY = child.getTop() + child.getHeight() / 2.0f;

            canvas.drawLine(startX, startY, startX + this.horizontalSpacing, startY, defaultSpacePaint);
            canvas.drawLine(startX + this.horizontalSpacing - arrowWidth, startY - arrowHeight, startX + this.horizontalSpacing, startY, defaultSpacePaint);
            canvas.drawLine(startX + this.horizontalSpacing - arrowWidth, startY + arrowHeight, startX + this.horizontalSpacing, startY, defaultSpacePaint);
        }


        /**
         * Second we draw the vertical spacing of the view
         */
        // Use the vs property of the view if defined
        if (lp.verticalSpace > 0) {
            float startX = child.getLeft() + child.getWidth() / 2.0f;
            float startY = child.getBottom();

            canvas.drawLine(startX, startY, startX, startY + lp.verticalSpace, obersvedSpacePaint);
            canvas.drawLine(startX - arrowHeight, startY + lp.verticalSpace - arrowWidth, startX, startY + lp.verticalSpace, obersvedSpacePaint);
            canvas.drawLine(startX + arrowHeight, startY + lp.verticalSpace - arrowWidth, startX, startY + lp.verticalSpace, obersvedSpacePaint);
        }
        // else we use the global defined verticalSpacing if defined
        else if (this.verticalSpacing > 0) {
            float startX = child.getLeft() + child.getWidth() / 2.0f;
            float startY = child.getBottom();

            canvas.drawLine(startX, startY, startX, startY + this.verticalSpacing, defaultSpacePaint);
            canvas.drawLine(startX - arrowHeight, startY + this.verticalSpacing - arrowWidth, startX, startY + this.verticalSpacing, defaultSpacePaint);
            canvas.drawLine(startX + arrowHeight, startY + this.verticalSpacing - arrowWidth, startX, startY + this.verticalSpacing, defaultSpacePaint);
        }


        /**
         * Third we draw a marker next to the child's leading edge if child is a new line (nl property)
         */
        if (lp.newLine) {
            // The break mark goes across the leading edge: vertical in the horizontal orientation,
            // horizontal in the vertical one.
            if (this.orientation == 0) {
                float startX = child.getLeft();
                float startY = child.getTop() + child.getHeight() / 2.0f;
                canvas.drawLine(startX, startY - arrowHeight * 1.5f, startX, startY + arrowHeight * 1.5f, lineBreakPaint);
            } else {
                float startX = child.getLeft() + child.getWidth() / 2.0f;
                float startY = child.getTop();
                canvas.drawLine(startX - arrowHeight * 1.5f, startY, startX + arrowHeight * 1.5f, startY, lineBreakPaint);
            }
        }

    }

    /**
     * Creates a new paint for given color
     *
     * @param color the color
     * @return a new paint of the given color
     */
    private Paint createDebugPaint(int color) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStrokeWidth(2.0f);

        return p;
    }


    /**
     * Extended layout parameters.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * A sentinel for unset spacing, so an explicit spacing of -1 px cannot be told apart and
         * falls back to the layout default.
         */
        private static int NO_VALUE = -1;


        /**
         * Layout parameter (1) - the horizontal spacing between a child and the
         * previous sibling view.
         * Default is value is 'no value'
         */
        private int horizontalSpace = NO_VALUE;

        /**
         * Layout parameter (2) - the vertical spacing between a child and the
         * previous sibling view.
         * Default is value is 'no value'
         */
        private int verticalSpace = NO_VALUE;

        /**
         * Layout parameter (3) - whether this child should be in a new line.
         * Default is 'false'
         */
        private boolean newLine = false;

        /**
         * Position on the parent's view
         */
        private int x;
        /**
         * Written during onMeasure and read back in onLayout.
         */
        private int y;


        /**
         * Instantiates a new layout parameters.
         *
         * @param width  the width
         * @param height the height
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }


        /**
         * Instantiates a new layout parameters.
         *
         * @param context      the context
         * @param attributeSet the attribute set
         */
        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            readAttributes(context, attributeSet);
        }

        /**
         * Instantiates a new layout parameters.
         *
         * @param ViewGroupLP a view group layout params
         */
        public LayoutParams(ViewGroup.LayoutParams ViewGroupLP) {
            // Only width and height are copied from plain params, while spacing stays unset and
            // newLine stays false.
            super(ViewGroupLP);
        }

        public boolean hasHorizontalSpacing() {
            return this.horizontalSpace != NO_VALUE;
        }

        public boolean hasVerticalSpacing() {
            return this.verticalSpace != NO_VALUE;
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Reads layout attribute set
         *
         * @param context the context
         * @param attrs   the attribute set
         */
        private void readAttributes(Context context, AttributeSet attrs) {
            TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);

            try {
                // Indices follow R.styleable.FlowLayout_LayoutParams. A missing attribute leaves
                // NO_VALUE, so the layout default applies.
                this.horizontalSpace = values.getDimensionPixelSize(0, NO_VALUE);
                this.verticalSpace = values.getDimensionPixelSize(2, NO_VALUE);
                this.newLine = values.getBoolean(1, false);
            } finally {
                values.recycle();
            }

        }

    }

}
