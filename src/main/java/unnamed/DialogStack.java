/*
 * Keeps a cache of created dialogs and a stack of dialog names. open looks a dialog up by name in
 * the cache, asks the subclass's create to build it when it is missing, and pushes its name. pop
 * removes the top name and re-delivers a null Intent to the dialog now on top. create is expected
 * to set currentView and add the new dialog to views, since open reads currentView right after
 * calling it. Emptying the name stack also empties the cache.
 */
package unnamed;

import android.content.Intent;

import java.util.ArrayList;

abstract class DialogStack {

	/**
	 * Stack of open names with the top at the end; open adds a name only if it is not already
	 * present.
	 */
	protected ArrayList<String> viewNames;
	/**
	 * Every dialog built by create, matched against getName in findViewByName.
	 */
	protected ArrayList<BaseDialog> views;

	public BaseDialog currentView = null;

	public DialogStack() {
		views = new ArrayList<BaseDialog>();
		viewNames = new ArrayList<String>();

	}


	
	/**
	 * 清除所有的buffer
	 * 
	 */
	public void clearAll() {
		if(viewNames != null) {
			viewNames.clear();
		}
		if(views != null) {
			views.clear();
		}
		if (null != currentView) {
			currentView.setActive(false);
		}
	}

	/**
	 * 移除栈顶的视图名称，并让新的栈顶视图处理空的Intent
	 */
	public void pop() {
		if (null != viewNames) {
			// currentView is deactivated but not reassigned, so after pop it still refers to the
			// dialog that was on top.
			if (null != currentView) {
				currentView.setActive(false);
			}
			int len = viewNames.size();
			if(len==0)return;
			viewNames.remove(len-1);
			len = viewNames.size();
			// Popping the last name also drops the cached dialogs, so a later open builds a fresh
			// one.
			if(len==0){
				clearAll();
				return;
			}
			IntentHandler intentHandler = findViewByName(viewNames.get(len-1));
			if(intentHandler==null)return;
			intentHandler.handleIntent(null);
		}
	}

	/**
	 * 根据名称打开指定的activity到栈顶
	 * @param clsName 类名
	 * @param intent 页面间传递的Intent
	 * @param create 是否创建类，是否需要跳转
	 */
	public void open(String clsName, Intent intent, boolean create) {
		if (!canOpen(clsName))
			return;
		currentView = findViewByName(clsName);
		
		if (null == currentView) {
			create(clsName);
		}
		if (null == currentView) {
			return;
		}
		// With create false, the dialog is found or built and becomes currentView, but it is
		// neither pushed nor given the Intent.
		if (create) {
			if(!contains(clsName)){
				viewNames.add(clsName);
			}
			currentView.handleIntent(intent);
		}
	}
	
	/**
	 * 判断视图名称是否在viewNames中
	 * @param currentViewNmae 视图名称
	 */
	public boolean contains(String currentViewNmae){
		if (null == viewNames) 
			return false;
		int len = viewNames.size();
		if (len <= 0) 
			return false;
		for (int i = 0; i < len; i++) {
			if (currentViewNmae.equals(viewNames.get(i))) {
				return true;
			}
		}
		return false;
			
		
	}

	/**
	 * 根据名称寻找指定的视图
	 * @param viewName 视图名称
	 */
	private BaseDialog findViewByName(String viewName) {
		BaseDialog result = null;
		if (viewName == null || viewName.length() == 0) {
			return null;
		}
		for (int i = 0; i < views.size(); i++) {
			result = views.get(i);
			if (result != null && viewName.equals(result.getName())){
				return result;
			}
		}
		return null;
	}

	/**
	 * 通过名称创建视图
	 * @param className 类名
	 */
	public abstract void create(String className);

	/**
	 * 确定视图是否能被打开
	 * @param clsName 类名
	 * @return 是否能被打开
	 */
	public abstract boolean canOpen(String clsName);
}
