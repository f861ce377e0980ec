/*
 * A search bar widget that inflates an edit box with voice, clear and progress controls, then
 * switches an external container between saved history and live input tips as the text changes.
 * Text changes reach defaultWatcher: empty input loads history by hisType on a worker thread, and
 * resultHandler renders it with what 0. Non-empty input is debounced through suggestHandler into
 * an asynchronous Inputtips query. TipsListener parses the reply into tipList and renders it
 * through the what 1 path. Every pick, whether a row click, list click, Enter key or startSearch,
 * ends in SearchViewListener.onItemPicked, so init, bindViews and setPosSearchViewEventListener
 * must run before the user types.
 */
package com.ixravik.search.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.fragment.AlertDialogFragment;
import com.qualelin.api.services.help.Inputtips;
import com.qualelin.api.services.help.InputtipsQuery;
import com.qualelin.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.LocationProvider;
import unnamed.PoiRecord;
import unnamed.SearchConstants;
import unnamed.SearchHistoryManager;
import unnamed.SuggestionAdapter;

/**
 * Serves as its own click listener for the clear button, edit box and history footer, and as the
 * adapter's selection callback, so all picks share onPoiSelected.
 */
public class PosSearchView extends RelativeLayout implements View.OnClickListener,SuggestionAdapter.OnPoiSelectedListener{

	private Context context = null;
	public AutoCompleteEdit searchEdit;
	private ImageButton voiceButton;	//语音搜索按钮
	private ImageButton clearButton;    //输入框的清除按钮
	private SuggestionAdapter suggestAdapter = null;
	private LinearLayout suggestionContainer = null; // tips或者是history的容器
	private View delHisFooter=null;
	private RelativeLayout searchView = null;
	
	private String citycode = null;
	private NodeFragment fragment = null;
	private GeoPoint centerPoint = null;
	private SearchViewListener listener = null;
	private View historyTipImage = null;  //历史提醒
	private View headerView = null; //搜索框上方部分
	
	private List<PoiRecord> suggestList = null;
	private List<PoiRecord> tipList = null;
	/**
	 * History category passed to SearchHistoryManager.queryByType on each history or tips load.
	 */
	private int hisType =0;
	private String suggestType = "poi|bus|busline";
	private String category = null;
	private String inputText = null;
	/**
	 * While true, suggestHandler still shows the progress bar but sends no Inputtips query.
	 */
	public  boolean	requesting = false;
	
	/**
	 * One-shot flag: the next afterTextChanged that reaches the suggestion step resets it and
	 * returns, so text set in code does not start a new history or tips round.
	 */
	public boolean skipSuggest = false;
	private final int initialMode = 2;
	private int fromPage = 0;

	private boolean showVoiceBtn = true;
	/**
	 * Read only by the Enter handler: when it is 0 and the box is empty, the hint text is searched
	 * and the value drops back to -1.
	 */
	private int pendingTip = -1;
	
	private boolean voiceSearch = false;
	private int tipSource = 0;
	private View progressBar;
    private boolean suggestEnabled=true;
    private boolean historyTipVisible=true;
    private Button searchButton=null;
    private AutoCompleteEdit.TextWatcherEventListener textWatcherListener;
    private View clearBtn;
    /**
     * Set when the text becomes empty and cleared after the tips container plays topInAnim, so the
     * slide-in runs once per fresh query.
     */
    private boolean needAnimate;
    private final int maxShown=2;
    private boolean defaultListHidden = false;
    private boolean searchFragment = false;
    private ListView showList=null;
    //显示LeftShow动画
    public final ScaleAnimation showLeftAnim = new ScaleAnimation(0f, 1f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1,
            Animation.RELATIVE_TO_SELF, 0.5f);
    //隐藏RightHide动画
    public final ScaleAnimation hideRightAnim = new ScaleAnimation(1.0f, 0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0.5f);
    //显示RightShow动画
    public final ScaleAnimation showRightAnim = new ScaleAnimation(0f, 1f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
    //隐藏LeftHide动画
    public final ScaleAnimation hideLeftAnim = new ScaleAnimation(1.0f, 0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f); 
    /**
     * Loaded from the application context as a field initializer, so it exists before any
     * constructor body calls initViews.
     */
    private final Animation topInAnim = AnimationUtils.loadAnimation(LocationProvider.getAppContext(), R.anim.ishow_top_in);
    

	/**
	 * All three constructors call initViews after super, when field initializers such as
	 * defaultWatcher and both handlers have already run.
	 */
	public PosSearchView(Context context) {
		super(context);
		initViews(context);
	}
	
	public PosSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PosSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		
	}
	
	/**
	 * Stores the query context; suggestHandler later calls centerPoint.getCity() and
	 * fragment.getActivity(), so a null point fails the first tips request.
	 */
	public void init(NodeFragment fragment,
			GeoPoint point,
			String citycode,
			int hisType,
			String suggestType,
			int fromPage){
	      this.fragment = fragment;
	      this.centerPoint = point;
	      this.citycode = citycode;
	      this.hisType = hisType ;
	      this.suggestType = suggestType;
	      this.fromPage = fromPage;
	}
	
	/**
	 * The container touch listener hides the keyboard and returns false, so the touch still
	 * reaches the rows inside it.
	 */
	public void bindViews(View headerView,LinearLayout suggestionContainer, View historyTipImage)
	{
	      this.headerView = headerView;
	      this.suggestionContainer = suggestionContainer;
	      this.historyTipImage = historyTipImage;
	      if(suggestionContainer != null){
	     suggestionContainer.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						hideKeyboard();
						return false;
					}
				});
	      }
	}

	/**
	 * Each deprecated setter overwrites one value that init or bindViews also sets, so whichever
	 * runs last wins.
	 */
	@Deprecated
	public void setCenterPoint(GeoPoint point){
		centerPoint = point;
	}

	@Deprecated
	public void setHisType(int type){
		hisType = type;
	}

	@Deprecated
	public void setHistoryTipImage(View image){
		historyTipImage = image;
	}

	@Deprecated
	public void setFragment(NodeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Deprecated
	public void setFromPage(int page) {
		this.fromPage = page;
	}
	
	public void setIsSearchFragment(boolean isSearchFragment) {
		searchFragment = isSearchFragment;
	}
	
	/**
	 * Same as the container part of bindViews; the old container keeps its rows and listener.
	 */
	public void setContainer(LinearLayout container) {
		this.suggestionContainer = container;
		if(suggestionContainer != null){
			suggestionContainer.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
			});
		}
	}
	
	/**
	 * context must be stored before inflateViews, which uses it to get the inflater.
	 */
	private void initViews(Context c){
		context = c;
		showLeftAnim.setDuration(200);
		showRightAnim.setDuration(200);
		hideRightAnim.setDuration(200);
		hideLeftAnim.setDuration(200);
		inflateViews();
	}

	public void setHistoryTipVisible(boolean visible){
		historyTipVisible = visible;
		if(historyTipImage != null){
			if(visible){
				historyTipImage.setVisibility(View.VISIBLE);
			}else{
				historyTipImage.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * The flag changes only when voiceButton exists; later visibility updates show the voice
	 * button only while this flag is true.
	 */
	public void setShowVoiceBtn(boolean showVoiceBtn){
		if(voiceButton != null){
			this.showVoiceBtn = showVoiceBtn;
			if(showVoiceBtn){
				voiceButton.setVisibility(View.VISIBLE);
			}else{
				voiceButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Clear and voice buttons take turns: showing clear always hides voice, and hiding clear
	 * brings voice back only if showVoiceBtn is true.
	 */
	public void setClearButtonVisible(boolean visible) {
		
		if(clearButton != null && voiceButton != null){
		    if (visible) {
		    	clearButton.setVisibility(View.VISIBLE);
            	voiceButton.setVisibility(View.GONE);
		    } else {
		    	clearButton.setVisibility(View.GONE);
            	if(showVoiceBtn)
            	{
            	voiceButton.setVisibility(View.VISIBLE);
            	}
		    }
	    
		}
	}
	
	public void setSearchButton(Button searchButton)
	{
		this.searchButton=searchButton;
	}
	
	/**
	 * The delete-history footer is inflated on its own and only attached later, at the end of the
	 * history list.
	 */
	private void inflateViews(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		delHisFooter=inflater.inflate(R.layout.search_del_his_footer, null);
		delHisFooter.setOnClickListener(this);
		searchView = (RelativeLayout) inflater.inflate(R.layout.search_pos_search_view, null);
		progressBar = searchView.findViewById(R.id.input_progressbar);
		searchEdit = (AutoCompleteEdit) searchView.findViewById(R.id.search_text);
		
		voiceButton = (ImageButton) searchView.findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(this);
		clearButton = (ImageButton) searchView.findViewById(R.id.search_clear);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		
		addView(searchView, params);
		
		// Gaining focus reloads history and opens the keyboard; losing it, as onPoiSelected does
		// through clearFocus, closes the keyboard.
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					showHistory();
					showKeyboard();
				}else{
					hideKeyboard();
				}
			}
		});
		
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					// Only the ACTION_DOWN of Enter is handled; it returns true even on empty
					// input, so the key never reaches other handlers.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
						String str = getTextFromEditSearch();
						String hint=searchEdit.getHint().toString();
						// Example: with an empty box, a hint other than "搜索" and pendingTip 0, the
						// hint becomes the query and pendingTip returns to -1.
						if(str.length() <= 0 && !hint.equals("搜索") && pendingTip == 0){
							pendingTip = -1;
							str = hint;
						}
						if(TextUtils.isEmpty(str)){
							ToastHelper.showLongToast(
									PosSearchView.this.context.getResources().getString(R.string.act_search_error_empty)
							);
						}else{
							if (clearButton!= null) {
								clearButton.setVisibility(View.VISIBLE);
							}
							PoiRecord poi = new PoiRecord();
							poi.setName(str);
							// listener is not null-checked here, so Enter with text before
							// setPosSearchViewEventListener throws and is only logged by the catch
							// below.
							listener.onItemPicked(poi);
						}
						return true;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				return false;
			}
		});

		// textWatcherListener is still null here, since this runs from the constructor, so
		// defaultWatcher is installed; a later setTextWatcherEventListener call only stores its
		// listener.
		if(textWatcherListener!=null){
			searchEdit.setTextWatcherEventListener(textWatcherListener);
		} else {
			searchEdit.setTextWatcherEventListener(defaultWatcher);
		}
		searchEdit.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	/**
	 * 以输入框的文字搜索（输入提示上的按钮）
	 */
	public void startSearch() {
		// Uses the trimmed text, so input of only spaces shows the empty-input toast instead of
		// searching.
		String str = getTextFromEditSearch();
		if (TextUtils.isEmpty(str)) {
			ToastHelper.showLongToast(context.getResources().getString(R.string.act_search_error_empty));
			return;
		}
		PoiRecord poi = new PoiRecord();
		poi.setName(str);
		listener.onItemPicked(poi);
	}

	public void setTextWatcherEventListener(AutoCompleteEdit.TextWatcherEventListener listener){
		this.textWatcherListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clearing the text also fires defaultWatcher, which may load history too, so history can
		// be loaded twice.
		if(clearButton.equals(v)){
			searchEdit.setText("");
			showHistory();
		}else if(searchEdit.equals(v) && searchEdit.isFocused() && searchEdit.getText().length() == 0){
			showHistory();
		}else if (delHisFooter.equals(v)) 
		{
			// Clearing history waits for the positive button, then reloads history, which now
			// comes back empty and hides the container.
			AlertDialogFragment dialog =  AlertDialogFragment.newInstance(R.string.prompt_msg, R.string.del_cache, R.string.del_now, R.string.cancel);
			dialog.setClickListener(new AlertDialogFragment.OnDialogButtonListener() {
				@Override
				public void onPositiveClick() {
					SearchHistoryManager.getInstance(context).clearAll();
					showHistory();
				}
				
				@Override
				public void onNegativeClick() {
					
				}
			});
			// Without a fragment there is no FragmentManager, so the dialog is silently not shown.
			if(fragment!=null){
			dialog.show(fragment.getFragmentManager() , "dialog");
			}
		}
	}
	
	public void setPosSearchViewEventListener(SearchViewListener listener){
		this.listener = listener;
	}
	
	public void setSuggestionEnable(boolean enable) {
	    this.suggestEnabled=enable;
	}
	
	/**
	 * The database query runs on a fresh thread and hands off to resultHandler, which renders on
	 * the thread that created the view; what chooses history (0) or tips (1).
	 */
	public void loadSuggestions(final int what){
		new Thread() {
			@Override
	        public void run() {
	        	List<PoiRecord> suggestList = SearchHistoryManager.getInstance(context).queryByType(hisType);
	        	// Dropping pending messages of both kinds before sending means queued results that
	        	// are not yet handled are replaced by this one.
	        	resultHandler.removeMessages(0);
	        	resultHandler.removeMessages(1);
	        	Message mgs = new Message();
	        	mgs.what = what;
	        	mgs.obj = suggestList;
	        	resultHandler.sendMessage(mgs);
	        }
	     }.start();
	}
	
	public void showHistory(){
		loadSuggestions(0);
	}
	
	/**
	 * The container is hidden while rebuilding and shown again only if at least one row was added.
	 */
	public void showHistoryList(List<PoiRecord> suggestList){
		if(suggestList != null && suggestList.size() > 0){
			if(historyTipImage != null){
				historyTipImage.setVisibility(View.GONE);
			}
		}
		if(suggestList != null && suggestList.size() > 0){
			suggestAdapter = new SuggestionAdapter(context,suggestList,true,this, fromPage);
			suggestAdapter.setListener(this);
			if(suggestionContainer != null){
				suggestionContainer.removeAllViews();
				suggestionContainer.setVisibility(View.GONE);
				for (int i = 0; i < suggestAdapter.getCount(); i++) {
				    // Rows named "我的位置" are skipped, so child indexes can differ from adapter
				    // positions.
				    if ("我的位置".equals(suggestAdapter.getItemAt(i).getName())) {
				        continue;
				    }
					View itemView = suggestAdapter.createItemView(i);
					View contentView=itemView.findViewById(R.id.main_content_rl);
					suggestionContainer.addView(itemView);
					if(contentView!=null)
					{
						// The tag is the adapter position, not the child index, so
						// itemClickListener still finds the right record after skipped rows.
						contentView.setTag(i);
						contentView.setOnTouchListener(hideKeyboardListener);
						contentView.setOnClickListener(itemClickListener);
					}
				}
				
				// The footer goes last and only when rows exist; removeAllViews above detaches it
				// first, since a view with a parent cannot be added again.
				if(suggestionContainer.getChildCount() > 0){
					suggestionContainer.setVisibility(View.VISIBLE);
						if(delHisFooter!=null)
					  	{
							delHisFooter.setVisibility(View.VISIBLE);
							suggestionContainer.addView(delHisFooter);
					 	 }
					  
				}
			}
		}else{
			if(suggestionContainer != null){
				suggestionContainer.removeAllViews();
				suggestionContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the header and suggestions and, only when the tip image exists and historyTipVisible
	 * is true, shows the message there.
	 */
	public void showNoResultTip(String tip){
	    if(headerView!=null){
        	headerView.setVisibility(View.GONE);
        }
		if(suggestionContainer != null){
			suggestionContainer.removeAllViews();
			suggestionContainer.setVisibility(View.GONE);
		}
		if(historyTipImage != null && historyTipVisible){
			historyTipImage.setVisibility(View.VISIBLE);
			// A null, empty or "null" (any case) tip falls back to the default no-data string.
			if(tip == null || "".equals(tip) || "null".equalsIgnoreCase(tip)){
				tip = context.getResources().getString(R.string.no_search_data_qualelin);
				((TextView)historyTipImage
						.findViewById(R.id.tv_search_tip))
						.setText(tip);
			}else{
				((TextView)historyTipImage
						.findViewById(R.id.tv_search_tip))
						.setText(tip);
			}
		}
	}
	
	public void showTipList(){
		loadSuggestions(1);
	}
	
    /**
     * The list passed in comes from the history query and only decides whether the tip image
     * hides; the rows come from this.tipList.
     */
    public void showTipsResult(List<PoiRecord> suggestList){
    	String inputKeywords = getTextFromEditSearch();
		// If the user cleared the box while the query ran, nothing is drawn and the container is
		// left as the watcher set it.
		if(inputKeywords.length() < 1){
			return;
		}
		
    	if(historyTipImage != null){
			if((tipList != null && tipList.size() > 0) || (suggestList != null && suggestList.size() > 0) ){
				historyTipImage.setVisibility(View.GONE);
			}
		}
    	if(tipList != null && tipList.size() > 0){
    		Log.d("@@@","有tips");
    		List<PoiRecord> tipList = this.tipList;
    		if(tipList == null){
				return ;
			}
			int size = tipList.size();
			int textResId = R.color.v3_font_white;
			suggestAdapter = new SuggestionAdapter(context,tipList,true,false,this, fromPage);
			suggestAdapter.setKeyword(inputKeywords);	
			suggestAdapter.setListener(this);
			suggestAdapter.setTextColor(context.getResources().getColor(textResId));
			if(suggestionContainer != null){
				suggestionContainer.removeAllViews();
				suggestionContainer.setVisibility(View.GONE);
				// The optional direct-search row, when added, sits above the tips, so child index
				// i plus one holds tip i.
				if(tipList.size()>0){
					addSuggestView(suggestionContainer,inputKeywords);
				}
				for(int i=0;i<suggestAdapter.getCount();i++){
					View itemView = suggestAdapter.createItemView(i);
					View contentView=itemView.findViewById(R.id.main_content_rl);
				    // The last tip hides its bottom divider so the list ends without a trailing
				    // line.
				    if(i==suggestAdapter.getCount()-1){
				    	itemView.findViewById(R.id.bottom_driver).setVisibility(View.GONE);
				    }
					suggestionContainer.addView(itemView);
					if(contentView!=null)
				  	{
				       contentView.setTag(i);
					   contentView.setOnTouchListener(hideKeyboardListener);
					   contentView.setOnClickListener(itemClickListener);
				    }
				}
				if(suggestionContainer.getChildCount() > 0){
					suggestionContainer.setVisibility(View.VISIBLE);
					if(needAnimate){
						suggestionContainer.startAnimation(topInAnim);
						needAnimate = false;
					}
					
				}
			}
		}else{
			// Covers a null tipList from a failed query or from a text change after the reply: the
			// container is emptied and hidden.
			Log.d("@@@","无tips");
			if(suggestionContainer != null){
				suggestionContainer.removeAllViews();
				suggestionContainer.setVisibility(View.GONE);
			}
		}
    }
    
    public void hideProgress(){
    	progressBar.setVisibility(View.GONE);
    }
	
	/**
	 * Debounce: each call cancels the pending message and restarts a 250 ms timer, so typing "a"
	 * then "b" 100 ms apart sends one query, 250 ms after "b".
	 */
	public void requestSuggest() {
		Log.d("@@@", "startSuggestNetWork()");
		hideProgress();
		suggestHandler.removeMessages(0);
        suggestHandler.sendEmptyMessageDelayed(0,250);
	}
	
	public interface SearchViewListener{
		void onItemPicked(PoiRecord poi);
		void onInputCleared();
		void onTyping();
		void onSearchEnabled();
	    void onSearchDisabled();
	}
	/**
	 * Trims only non-empty text; the result is never null while the edit returns text.
	 */
	private String getTextFromEditSearch() {
		String str = searchEdit.getText().toString();
		if(!TextUtils.isEmpty(str)){
			str = str.trim();
		}
		return str;
	}
	
	Handler suggestHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Reads the text when the timer fires, not when it was set, so the query uses the
			// latest input.
			inputText=getTextFromEditSearch();
			if(fragment != null ){
				if(!TextUtils.isEmpty(inputText)){
					progressBar.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.GONE);
					if(!requesting){
						// Scope 2 and the city of centerPoint bound the tips query; the result
						// arrives later through TipsListener.
						InputtipsQuery inputquery = new InputtipsQuery(inputText,centerPoint.getCity());
						inputquery.setScope(2);
						Inputtips mInputtips = new Inputtips(fragment.getActivity(), inputquery);
						mInputtips.setInputtipsListener(new TipsListener());
						mInputtips.requestInputtipsAsyn();
						Log.d("@@@", "请求一次");
					}
				}
			}
			return false;
		}
	});

	/**
	 * Handles the Inputtips reply: rCode 0 means success; any other code clears tipList and
	 * empties the shown tips.
	 */
	public class TipsListener implements Inputtips.InputtipsListener {

		@Override
		public void onGetInputtips(List<Tip> tipList, int rCode) {
			try {
				if (rCode == 0) {// 正确返回
					Log.d("@@@","tips数据正常返回");
					progressBar.setVisibility(View.GONE);
					String editable = getTextFromEditSearch();
					// The text may have changed while the request ran, so buttons follow the
					// current text rather than the queried one.
					if (editable.length() > 0) {
					    if (showVoiceBtn) {
					        voiceButton.setVisibility(View.GONE);
					    }
					    clearButton.setVisibility(View.VISIBLE);
					} else if (editable.length() == 0) {
					    if (showVoiceBtn) {
					        voiceButton.setVisibility(View.VISIBLE);
					    }
					    clearButton.setVisibility(View.GONE);
					}
					tipSource = 0;
					parseTips(tipList);
					// Tips are drawn only when parsing gave at least one entry; an empty reply
					// keeps the previous rows on screen.
					if(PosSearchView.this.tipList != null && PosSearchView.this.tipList.size() > 0){
						showTipList();
					}
				} else {//错误返回
					Log.d("@@@","tips数据返回异常");
					progressBar.setVisibility(View.GONE);
					if (showVoiceBtn) {
					    voiceButton.setVisibility(View.GONE);
					}
					clearButton.setVisibility(View.VISIBLE);
					// Failures are caught and logged here, so an exception from parseTips, such as
					// on a null list, leaves the progress bar hidden and the rows as they were.
					PosSearchView.this.tipList = null;
					showTipList();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("@@@", e.getMessage());				
			}
		}
	}
	
	// what: 0 shows the history list, 1 shows the tips list
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
        // Both branches store the received list in suggestList before rendering it.
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                suggestList = (List<PoiRecord>) msg.obj;
                showHistoryList(suggestList);
            	break;
            case 1:
        		suggestList = (List<PoiRecord>) msg.obj;
                showTipsResult(suggestList);
            	break;
            default:
            	break;
            }
        }
    };

    /**
     * Fills the edit with the clicked view's tag text, moves the caret to the end and reloads
     * history.
     */
    private final OnClickListener fillTextClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			searchEdit.requestFocus();
			String text = v.getTag().toString();
			searchEdit.setText(text);
			searchEdit.setSelection(text.length());
			showHistory();
		}
	};
    
    /**
     * Drives the widget from the text: buttons, header and listener callbacks first, then the
     * history or tips request.
     */
    public AutoCompleteEdit.TextWatcherEventListener defaultWatcher = new AutoCompleteEdit.TextWatcherEventListener() {
		@Override
		public void afterTextChanged(View arg0, Editable arg1) {
			// Any edit makes previous tips stale; a late reply for old text parses fresh tips
			// anyway.
			tipList = null;
			if (arg1.length() == 0) {
			    if(showVoiceBtn) {
			        voiceButton.setVisibility(View.VISIBLE);
			    }
                clearButton.setVisibility(View.GONE);
            }

			// Length here is untrimmed, so "  " counts as typed text for the buttons while the
			// trimmed check below treats it as empty and loads history.
			if(arg1.length() > 0){
				if(showVoiceBtn){
					voiceButton.setVisibility(View.GONE);
				}
				
				clearButton.setVisibility(View.VISIBLE);
				if(historyTipImage != null){
					historyTipImage.setVisibility(View.GONE);
				}
				if(headerView!=null){
					headerView.setVisibility(View.GONE);
				}
				if(listener!=null){
					listener.onTyping();
				}
				
				if(searchButton!=null){
					if(listener!=null){
					listener.onSearchEnabled();
					}
					searchButton.setEnabled(true);
				}
		}else{
			// Returning to empty text shows the old rows again if the container still holds any,
			// and arms the tips slide-in for the next query.
			needAnimate = true;
			if(headerView!=null){
				headerView.setVisibility(View.VISIBLE);
			}
			if(suggestionContainer != null){
			    if (suggestionContainer.getChildCount() > 0) {
                    suggestionContainer.setVisibility(View.VISIBLE);
                    if(delHisFooter!=null){
                    	delHisFooter.setVisibility(View.VISIBLE);
               		}
                } else {
                    suggestionContainer.setVisibility(View.GONE);
                }
			}
			if(listener != null){
				listener.onInputCleared();
			}
			
			if(searchButton!=null){
				if(listener!=null){
				listener.onSearchDisabled();
				}
				// The search button is disabled only when the hint equals the around-bar string;
				// otherwise it stays enabled with empty text.
				if(searchEdit.getHint().toString().equals(context.getResources().getString(R.string.act_search_arround_bar)))
				{
				  searchButton.setEnabled(false);
				}
			}
		}
		String inputString = arg1.toString().trim();
		// The text "我的位置" is treated like empty input, so it shows history instead of querying
		// tips.
		if("".equals(inputString)||"我的位置".equals(inputString)){
			if(suggestEnabled){
				hideProgress();
				if(delHisFooter!=null){
	                	delHisFooter.setVisibility(View.GONE);
	               }
				// skipSuggest is reset only inside the suggestEnabled branches, so with
				// suggestions disabled the flag stays set.
				if(skipSuggest){
					skipSuggest = false;
					return;
				}
				// Only a focused box triggers loads, so text set while unfocused changes the
				// buttons but not the list.
				if(searchEdit.isFocused()){
					showHistory();
				}
			}
		}else{
			if(suggestEnabled){
				hideProgress();
				if(skipSuggest){
				    skipSuggest = false;
				    return;
				}
				if(searchEdit.isFocused()){
					
					requestSuggest();
				}
			}
		}
		}

		@Override
		public void beforeTextChanged(View arg0, CharSequence arg1, int arg2,
				int arg3, int arg4) {
			
		}

		@Override
		public void onTextChanged(View arg0, CharSequence arg1, int arg2,
				int arg3, int arg4) {
		}
	};

	public void setCitycode(String citycode){
		this.citycode = citycode;
	}
	
	/**
	 * Converts each tip into a PoiRecord and replaces tipList with the new list; an empty reply
	 * gives an empty list, not null.
	 */
	private void parseTips(List<Tip> data) throws Exception{
		List<PoiRecord> suggestList = new ArrayList<PoiRecord>();
		PoiRecord poi = null;
		Tip poiSug = null;
		for (int i = 0 ;i < data.size(); i++) {
			poiSug = data.get(i);

			if (i == 0) {
				Log.d("@@@", "tip(0):"+poiSug.getName()+","+poiSug.getAddress()+","+poiSug.getDatasource());
			}
			poi = new PoiRecord();
			// Rank follows the tip data source: poi 1, bus 2, busline 3, district 4; other sources
			// keep the record's default rank.
			if ("poi".equals(poiSug.getDatasource())) {
				poi.setRank(1);
			}else if ("bus".equals(poiSug.getDatasource())) {
				poi.setRank(2);
			}else if ("busline".equals(poiSug.getDatasource())) {
				poi.setRank(3);
			}
			else if ("district".equals(poiSug.getDatasource())) {
				poi.setRank(4);
			}

			// The record's generic fields carry tip data: source in mobile, adcode in city,
			// "city-district" in street, POI id in description and address in phone.
			poi.setMobile(poiSug.getDatasource());
			poi.setScore(1);
			poi.setName(poiSug.getName());
			poi.setCity(poiSug.getAdcode());
			poi.setStreet(poiSug.getCity()+"-"+poiSug.getDistrict());
			poi.setDescription(poiSug.getPoiID());
			poi.setPhone(poiSug.getAddress());

			// A tip without a point gets 0 for both coordinates.
			if(poiSug.getPoint()!=null){
				poi.setLatitude(poiSug.getPoint().getLongitude());
				poi.setLongitude(poiSug.getPoint().getLatitude());
			}else{
				poi.setLatitude(0);
				poi.setLongitude(0);
			}
			poi.setLabel(poiSug.getType());
			// Every record keeps the keyword it was found for as its title.
			poi.setTitle(getTextFromEditSearch());
			suggestList.add(poi);
		}
		tipList = suggestList;
	}

	@Override
	public void onPoiSelected(PoiRecord poi) {
		// The title is taken before the edit is overwritten, so it holds what the user typed, not
		// the picked name.
		poi.setTitle(getTextFromEditSearch());
		// Must be set before setText so the resulting watcher call skips its history or tips
		// request.
		skipSuggest = true ;
		searchEdit.setText(poi.getName());
		searchEdit.dismissTips();
		searchEdit.setSelection(poi.getName().length());
		searchEdit.clearFocus();
		// A non-empty email replaces the name only in the record sent to the listener; the edit
		// box keeps showing the original name.
		if (!TextUtils.isEmpty(poi.getEmail())) {
			poi.setName(poi.getEmail());
		}
		if(listener != null){
			listener.onItemPicked(poi);
		}
	}
	
	
	public boolean isVoiceSearch() {
		return voiceSearch;
	}

	public void setVoiceSearch(boolean voiceSearch) {
		this.voiceSearch = voiceSearch;
	}

	public void setInputSuggestType(String suggestType) {
		this.suggestType = suggestType;
	}
	
	public void setInpuyCategory(String category) {
		this.category = category;
	}
	
	private void showKeyboard(){
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(searchEdit, 0);
	}
	
	public void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
	}
	
	/**
	 * Returns false so the touched row still receives its click after the keyboard closes.
	 */
	OnTouchListener hideKeyboardListener=new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
			};

	OnClickListener itemClickListener=new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the adapter position set when the row was built; a lookup failure
					// is logged and the click ignored.
					int position = (Integer) v.getTag();
					if(suggestAdapter != null){
						PoiRecord poi;
						try {
							poi = suggestAdapter.getItemAt(position);
						} catch (Exception e) {
							ErrorLogger.log(e);
							poi = null;
						}
						if(poi == null){
							return;
						}
						onPoiSelected(poi);
					}
				}
			};
	
    /**
     * Items of the given list's adapter must be PoiRecord objects, since onItemClick casts them
     * before passing them to onPoiSelected.
     */
    public void setShowList(ListView list){
    	showList = list;
		if(showList != null){
			showList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ListAdapter adapter =  null;
					if(showList != null){
					    adapter = showList.getAdapter();
					}
					if(adapter == null ){
						return;
					}
					PoiRecord poi = (PoiRecord) adapter.getItem(position);
					if(poi == null){
						return;
					}
					onPoiSelected(poi);
				}
			});
			showList.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// The keyboard closes on touch down and false lets the list go on scrolling or
					// clicking.
					if (event.getAction() == MotionEvent.ACTION_DOWN){
				         InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				         imm.hideSoftInputFromWindow(getWindowToken(), 0);
				      }
					return false;
				}
			});
		}
    }

	public void setClearBtn(View clearBtn) {
		this.clearBtn = clearBtn;
	}
	
	public void setDefultListViewHide(boolean defaultListHidden){
		this.defaultListHidden = defaultListHidden;
	}
	private void addSuggestView(LinearLayout container,
			final String keyword) {
		
		// The direct-search row appears only for the search fragment, for direct tips and for a
		// non-empty keyword.
		if(searchFragment && tipSource == SearchConstants.TIP_SOURCE_DIRECT && !TextUtils.isEmpty(keyword)){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View textRect = inflater.inflate(R.layout.search_sugguest_list_rect_search_layout, null);
			TextView textView = (TextView) textRect.findViewById(R.id.text);
			textView.setText(keyword);
			container.addView(textRect);
			textRect.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PoiRecord poi = new PoiRecord();
							poi.setName(keyword);
							// Score 3 marks a pick of the raw keyword; parsed tips carry score 1.
							poi.setScore(3);
							onPoiSelected(poi);
						}
					});
		}
	}
}
