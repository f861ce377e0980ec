/*
 * Builds a vertical bottom bar for a route detail screen from the route_poi_detail_bottom_bar
 * layout, hiding its comment and share items so that save and feedback remain. Clicks on the save
 * and feedback areas go to one OnFooterClickListener, and setSaveBtnState switches the save label
 * between its saved and unsaved look.
 */
package com.ixravik.route.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravik.map.R;

public class RouteResultDetailFooterView extends LinearLayout implements View.OnClickListener {

    public interface OnFooterClickListener {
        void onSaveClick();

        void onFeedbackClick();
    }

    /**
     * Kept from the constructor so that setSaveBtnState can load drawables.
     */
    private Context context;
    private final TextView saveButton;
    private OnFooterClickListener listener;
    public RouteResultDetailFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setBaselineAligned(false);
        setBackgroundColor(getResources().getColor(R.color.color_funicon_poidetail_bg));
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Inflating with this as the root attaches the layout's views here, so the lookups below
        // find them.
        inflate(context, R.layout.route_poi_detail_bottom_bar, this);

        findViewById(R.id.comments).setVisibility(View.GONE);
        saveButton = (TextView) findViewById(R.id.save);

        findViewById(R.id.layout_share).setVisibility(View.GONE);
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_save).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
    }


    /**
     * 设置Save 按钮状态
     *
     * @param isSaved true === 已收藏，false === 未收藏
     */
    public void setSaveBtnState(boolean isSaved) {
        // Each branch sets text, color and left drawable together, so a call with either value
        // fully replaces the previous look.
        if (isSaved) {
            saveButton.setText(R.string.v4_saved);
            saveButton.setTextColor(getResources().getColor(R.color.color_poi_detail_check));
            Drawable drawable = context.getResources().getDrawable(R.drawable.funicon_poidetail_fav);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without that the bounds stay empty and the icon does not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            saveButton.setCompoundDrawables(drawable, null,
                    null, null);
        } else {
            saveButton.setText(R.string.v4_save);
            saveButton.setTextColor(getResources().getColor(R.color.color_poi_detail));
            Drawable drawable = context.getResources().getDrawable(R.drawable.funicon_poidetail_fav_un);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            saveButton.setCompoundDrawables(drawable, null,
                    null, null);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the save and feedback ids are handled. Any other id, including layout_share, does
        // nothing, and with no listener set both are dropped.
        int id = v.getId();
        if (id == R.id.layout_save) {
            if (listener != null) {
                listener.onSaveClick();
            }
        } else if (id == R.id.layout_feedback) {
            if (listener != null) {
                listener.onFeedbackClick();
            }
        }
    }

    public void setOnRouteResultDetailFooterListener(OnFooterClickListener listener) {
        this.listener = listener;
    }
}
