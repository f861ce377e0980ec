/*
 * Endless-scrolling pager over panorama stations. getCount reports Integer.MAX_VALUE and
 * instantiateItem wraps each page position onto the list. Each page gets a new DMImgView that
 * shows the shared background bitmap until its base tile loads. destroyItem marks the view not
 * live and collects its garbage before detaching it. recycleBitmaps frees the background and every
 * bitmap in the shared BitmapCache.
 */
package com.qualelin.streetview.truevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qualelin.streetview.dmi.BitmapCache;
import com.qualelin.streetview.dmi.DMImgView;
import com.qualelin.streetview.dmi.StationHolder;
import com.qualelin.streetview.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPageAdapter extends PagerAdapter {

    private Context context;
    private Handler handler;
    private List<StationHolder> panoramas = new ArrayList<StationHolder>();
    public Object lock = new Object();
    public Bitmap backgroundBitmap = null;
    /**
     * Holds the last view built for each wrapped index. A later page that maps to the same index
     * replaces the entry, and destroyItem never removes entries.
     */
    public Map<Integer, DMImgView> viewsByPosition = new HashMap<Integer, DMImgView>();

    public ViewPageAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.backgroundBitmap = CommonUtil.loadAssetBitmap(context, "background.png");
    }

    /**
     * Recycled bitmaps can no longer be drawn. Null or already recycled cache entries are skipped.
     */
    public void recycleBitmaps() {
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
        }

        Map<String, Bitmap> map = BitmapCache.getInstance().getBitmaps();
        for (Map.Entry<String, Bitmap> entry : map.entrySet()) {
            Bitmap b = entry.getValue();
            if (b == null || b.isRecycled()) {
                continue;
            }

            b.recycle();
        }
    }

    /**
     * Copies the caller's elements into the adapter's own list before notifying the pager.
     */
    public void setPanoramas(List<StationHolder> panoramas) {
        this.panoramas.clear();
        this.panoramas.addAll(panoramas);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (panoramas == null) {
            return;
        }
        if (panoramas.size() == 0) {
            return;
        }
        // The page to remove is the view that instantiateItem returned for this position.
        View v = object instanceof View ? (View) object : null;
        if (v != null) {

            if (v instanceof DMImgView) {
                DMImgView dv = (DMImgView) v;
                dv.collectGarbage();
                dv.setLive(false);
            }
            container.removeView(v);
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (panoramas == null) {
            return null;
        }
        if (panoramas.size() == 0) {
            return null;
        }
        // With 3 stations, position 7 gives 7 % 3 = 1, so pages 1, 4 and 7 all show the second
        // station.
        position %= panoramas.size();
        StationHolder station = panoramas.get(position);
        DMImgView dv = new DMImgView(context);
        dv.setDataSource(station, handler);
        dv.setTag(Integer.valueOf(position));
        dv.setImageBitmap(backgroundBitmap);
        dv.setLive(true);
        dv.requestBaseTile();
        container.addView(dv);
        viewsByPosition.put(position, dv);
        return dv;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page instead
        // of keeping any.
        return POSITION_NONE;
    }
}
