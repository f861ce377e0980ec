/*
 * Lets the user pick one of four route preferences shown as check boxes. The stored choice is
 * loaded when the view is built, and the new choice is saved when the node is destroyed. Boxes 1
 * to 4 stand for the codes 7, 0, 5 and 11. initData fills initStateArray from the stored string,
 * and onCheckedChanged fills currentStateArray as boxes change. onNodeDestroy compares the two
 * arrays, writes a new string only if they differ, and reports OK or CANCEL as the result.
 */
package com.ixravik.route;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

import unnamed.FragmentRegistry;
import unnamed.RouteHelper;

// 设置首选项fragment
public class RouteTaskSelectedFragment extends NodeFragment implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Check state of each box at the moment the page opened, keyed by the box's view id; initData
	 * fills it once.
	 */
	private SparseArrayCompat<Boolean> initStateArray = new SparseArrayCompat<Boolean>();
	/**
	 * Check states recorded by onCheckedChanged after loading. A box missing here has not changed
	 * since the page opened.
	 */
	private SparseArrayCompat<Boolean> currentStateArray = new SparseArrayCompat<Boolean>();

	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;

	/**
	 * This row listener and the next three each toggle their own box and then uncheck every other
	 * checked box, so at most one box stays checked. Clicking the row of the box that is already
	 * checked leaves no box checked. Each toggle that flips a box also reaches onCheckedChanged.
	 */
	private View.OnClickListener doLayout1ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			cb1.toggle();
			if (cb2.isChecked()) {
				cb2.toggle();
			}
			if (cb3.isChecked()) {
				cb3.toggle();
			}
			if (cb4.isChecked()) {
				cb4.toggle();
			}
		}
	};

	private View.OnClickListener doLayout2ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			cb2.toggle();
			if (cb1.isChecked()) {
				cb1.toggle();
			}
			if (cb3.isChecked()) {
				cb3.toggle();
			}
			if (cb4.isChecked()) {
				cb4.toggle();
			}
		}
	};

	private View.OnClickListener doLayout3ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			cb3.toggle();
			if (cb1.isChecked()) {
				cb1.toggle();
			}
			if (cb2.isChecked()) {
				cb2.toggle();
			}
			if (cb4.isChecked()) {
				cb4.toggle();
			}
		}
	};

	private View.OnClickListener doLayout4ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			cb4.toggle();
			if (cb1.isChecked()) {
				cb1.toggle();
			}
			if (cb3.isChecked()) {
				cb3.toggle();
			}
			if (cb2.isChecked()) {
				cb2.toggle();
			}
		}
	};

	private View.OnClickListener doTitleLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finishFragment();
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.route_shortcut_navi_select_method, null);
	}

	@Override
	public void onViewCreated(View containerView, Bundle nodeSavedInstanceState) {
		super.onViewCreated(containerView, nodeSavedInstanceState);
		containerView.findViewById(R.id.title_btn_left).setOnClickListener(doTitleLeftClickListener);
		containerView.findViewById(R.id.btn1_layout).setOnClickListener(doLayout1ClickListener);
		containerView.findViewById(R.id.btn2_layout).setOnClickListener(doLayout2ClickListener);
		containerView.findViewById(R.id.btn3_layout).setOnClickListener(doLayout3ClickListener);
		containerView.findViewById(R.id.btn4_layout).setOnClickListener(doLayout4ClickListener);

		cb1 = (CheckBox) containerView.findViewById(R.id.btn1);
		cb2 = (CheckBox) containerView.findViewById(R.id.btn2);
		cb3 = (CheckBox) containerView.findViewById(R.id.btn3);
		cb4 = (CheckBox) containerView.findViewById(R.id.btn4);
		TextView text = (TextView) containerView.findViewById(R.id.title_text_name);
		text.setText(R.string.quick_nav_qian_hao_she_zhi);

		initData();
	}

	/**
	 * Codes are found by a substring test on the stored string, so a stored "|5|" checks only box
	 * 3. Each listener is attached after setChecked, so loading puts nothing into
	 * currentStateArray.
	 */
	private void initData() {
		String selectMethod = RouteHelper.loadCarMethod();
		cb1.setChecked(selectMethod.contains("7"));
		cb1.setOnCheckedChangeListener(this);
		initStateArray.put(cb1.getId(), selectMethod.contains("7"));
		cb2.setChecked(selectMethod.contains("0"));
		cb2.setOnCheckedChangeListener(this);
		initStateArray.put(cb2.getId(), selectMethod.contains("0"));
		cb3.setChecked(selectMethod.contains("5"));
		cb3.setOnCheckedChangeListener(this);
		initStateArray.put(cb3.getId(), selectMethod.contains("5"));
		cb4.setChecked(selectMethod.contains("11"));
		cb4.setOnCheckedChangeListener(this);
		initStateArray.put(cb4.getId(), selectMethod.contains("11"));
	}

	@Override
	public void onNodeDestroy() {
		super.onNodeDestroy();
		boolean change = selectedHasChange();
		if (change) {
			// Checked boxes are written in box order, each code wrapped in bars: boxes 2 and 3
			// give "|0||5|", and with no box checked the saved string is empty. For example, if
			// "|5|" was stored and the user taps row 1, box 1 turns on and box 3 turns off, both
			// changes are recorded, and "|7|" is saved.
			StringBuffer selectedFomat = new StringBuffer();
			if (getCurrentState(R.id.btn1)) {
				selectedFomat.append("|");
				selectedFomat.append("7");
				selectedFomat.append("|");
			}
			if (getCurrentState(R.id.btn2)) {
				selectedFomat.append("|");
				selectedFomat.append("0");
				selectedFomat.append("|");
			}
			if (getCurrentState(R.id.btn3)) {
				selectedFomat.append("|");
				selectedFomat.append("5");
				selectedFomat.append("|");
			}
			if (getCurrentState(R.id.btn4)) {
				selectedFomat.append("|");
				selectedFomat.append("11");
				selectedFomat.append("|");
			}
			RouteHelper.saveCarMethod(selectedFomat.toString());
		}
		// The result is OK only when the selection differs from what was loaded. An empty bundle
		// is sent in either case.
		setResult(change ? ResultType.OK : ResultType.CANCEL, new NodeFragmentBundle());
		FragmentRegistry config = MapApplication.getConfig();
		if (null != config) {
			config.unregister(this);
		}
	}

	/**
	 * Falls back to the loaded state for a box the user never changed.
	 */
	private boolean getCurrentState(int id) {
		if (null == currentStateArray.get(id)) {
			return initStateArray.get(id);
		}
		return currentStateArray.get(id);
	}

	/**
	 * Returns false at once when nothing was recorded, so opening and closing the page without a
	 * tap never saves. Otherwise each loaded box is compared with its recorded state, and a box
	 * with no record counts as unchecked.
	 */
	private boolean selectedHasChange() {
		if (null != initStateArray && initStateArray.size() > 0 && null != currentStateArray && currentStateArray.size() > 0) {
			int size = initStateArray.size();
			for (int i = 0; i < size; i++) {
				int key = initStateArray.keyAt(i);
				boolean initState = initStateArray.get(key, false); // 包含的总是元数据中的配置状态
				boolean currentState = currentStateArray.get(key, false); // 包含的总是页面的配置状态
				if (initState != currentState) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		currentStateArray.put(buttonView.getId(), ((CheckBox) buttonView).isChecked());
	}
}
