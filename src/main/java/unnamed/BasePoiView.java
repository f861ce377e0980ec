/*
 * Base class for point-of-interest list views. The constructor keeps the fragment, its activity as
 * context, and a layout inflater for subclasses to use. Subclasses fill in two abstract binders,
 * one for POI data and one for bus lines. The shared helpers look up drawables by resource name,
 * place them in up to three icon slots, and cap a tip text's width so it fits beside the title and
 * icons.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.model.IBusLineResult;
import com.ixravik.map.model.POI;

/**
 * 兴趣点控件的基类
 */
public abstract class BasePoiView extends RelativeLayout {

	protected POI poi;
	protected int currentIndex;

	/**
	 * Starts as an empty string, so getViewType returns a non-null value until a caller sets null.
	 */
	protected String viewType = "";

	protected IBusLineResult busLine;
	protected NodeFragment fragment;
	protected LayoutInflater inflater;
	protected Context context;

	protected View mainView;
	protected View tipView;

	public BasePoiView(NodeFragment fg) {
		super(fg.getActivity());
		fragment = fg;
		context = fragment.getActivity();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * getIdentifier returns 0 when no resource has that name, and callers treat 0 as not found.
	 */
	protected int getResourceId(String resName, String type) {
		// 按名称查找资源 ID
		return MapApplication.getContext().getResources().getIdentifier(resName, type,
				MapApplication.getApplication().getPackageName());
	}

	/**
	 * 根据名称设置图标
	 */
	protected void setIconsByName(ImageView[] iconViews, String[] iconArray) {
		for (int i = 0; i < iconArray.length; i++) {
			int iconIdByName = getResourceId(iconArray[i], "drawable");
			if (iconIdByName != 0) {
				// The slot wraps at three, so names 0 to 4 land in slots 0, 1, 2, 0, 1. A later
				// name overwrites an earlier icon, and iconViews must hold as many slots as are
				// reached.
				int index = i % 3;
				iconViews[index].setVisibility(View.VISIBLE);
				iconViews[index].setImageResource(iconIdByName);
			}
		}
	}

	/**
	 * 根据位置布局内容
	 */
	protected void layoutTitle(int currentIndex, View detailView, ImageView[] iconViews,
			TextView titleView, TextView tipView) {
		if (detailView == null || iconViews == null || titleView == null || tipView == null)
			return;

		if (currentIndex == 0)
			return;

		// measure(0, 0) passes unspecified specs, so the measured width is the text's natural
		// width.
		titleView.measure(0, 0);
		int titleSize = titleView.getMeasuredWidth();

		int icon_width = 0;
		// Adds each of the first currentIndex icons plus one gap, so two 40px icons with an 8px
		// gap give 96.
		for (int i = 0; i < currentIndex; i++) {
			if (iconViews[i] == null)
				continue;

			icon_width += (iconViews[i].getDrawable().getIntrinsicWidth() + context.getResources()
					.getDimensionPixelOffset(R.dimen.search_result_list_icon_divide));
		}

		int viewWidth = detailView.getWidth();
		// A width of 0 means the view has not been laid out yet, and the tip keeps its previous
		// max width.
		if (viewWidth == 0)
			return;

		// For example, a 720 view minus a 300 title, 96 of icons and 24 of padding gives a max
		// width of 300.
		int tipMaxSize = viewWidth - titleSize - icon_width
				- context.getResources().getDimensionPixelOffset(R.dimen.search_result_tip_detail_right_padding);
		tipView.setMaxWidth(tipMaxSize);
	}

	/**
	 * 视图类型
	 */
	public void setViewType(String viewType) {
		// The type is also stored as the view tag, so it can be read back through getTag().
		this.setTag(viewType);
		this.viewType = viewType;
	}

	public String getViewType() {
		return viewType;
	}

	/**
	 * poi的数据显示
	 */
	public abstract void bindData(PoiItemCallback itemCallback);
	
	/**
	 * 公交路线的显示
	 */
	public abstract void bindBusLine(IBusLineResult busLineResult, POI poiPublic, int viewVisibility,
			String baseString, int busLineIdentityNum);
}
