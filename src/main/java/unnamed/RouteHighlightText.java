/*
 * Data holder for one row of a route description, with fields for start, end, grouped and ordinary
 * entries. It also holds a list of Highlight ranges and a list of HighlightEx actions for grouped
 * rows. buildHighlightedText is its only behaviour; it turns text into a span-coloured string.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径描述中的一栏
 */
public class RouteHighlightText {
	public int index;
	public int colorIndex;
	public String title;
	public String text;

	public int sortOrder = -1; 
	public String label = "";
	public String tag = "";
	public byte flag = 0;

	public List<Highlight> highlights;

	public int type;				// 2 起点, 3 终点, 4 路段分组, 5 普通条目
	public String name;
	public String distance;
	public int iconId = -1;
	public int action;
	public String actionDesc;
	public String groupDesc;
	public List<HighlightEx> subItems = new ArrayList<HighlightEx>();

	public RouteHighlightText() {
		sortOrder = -1;
		label = "";
		tag = "";
		flag = 0;
		highlights = new ArrayList<RouteHighlightText.Highlight>();
	}
	/**
	 * 将"红绿灯"之后的数字标红
	 */
	public SpannableString buildHighlightedText() {
		// Every digit or '.' from the first "红绿灯" to the end of text gets its own red span, so
		// "红绿灯3个,约1.2公里" colours 3, 1, . and 2. A null text yields an empty string. Any exception
		// is logged, and the string is returned with whatever spans were already set.
		SpannableString spannableContent = new SpannableString(text != null ? text : "");
		try {
			if (text != null) {
				if(text.contains("红绿灯")){
					ForegroundColorSpan fgspan = null;
					int startIndex = text.indexOf("红绿灯");
					int endIndex = startIndex + text.length();
					if(startIndex >= 0 && endIndex > 0  && startIndex < endIndex){
						char[] charArray = text.toCharArray();
						for (int i = startIndex; i < charArray.length; i++) {
							if(Character.isDigit(charArray[i]) || charArray[i] == '.'){ // 数字
								fgspan = new  ForegroundColorSpan(Color.argb(255,228,72,83));
								spannableContent.setSpan(fgspan, i ,i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
					
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return spannableContent;
	}


	/**
	 * 路段分组中的一个动作
	 */
	static public class HighlightEx {
		public int index;
		public int iconId;
		public int assistAction;
		public String description;
		public String distance;
	}

	static public class Highlight {
		public int start;
		public String value;
		public int length;
		public byte kind;
		public String extra;

	}
}
