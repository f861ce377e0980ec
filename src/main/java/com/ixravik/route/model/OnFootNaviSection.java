/*
 * Holds one walking navigation segment (action codes, walking mode, point coordinates, length and
 * indoor floor) and turns its numeric codes into display text. getActionDescEx and getWalkString
 * each pass a fresh StringBuilder to the static helpers getActionStrEx and getWalkTypeStrEx, which
 * wrap the key word in highlightFormat. getOverlayMarker maps walkType to an icon number.
 * getDirectionType converts a compass angle to one of eight direction codes, and getDirectionStr
 * turns such a code into its name.
 */
package com.ixravik.route.model;

import java.io.Serializable;

public class OnFootNaviSection implements Serializable{
	public byte navigtionAction ;				//导航动作类型
	public byte naviAssiAction ;				//导航辅助动作类型
	public int index ;							//段索引编号
	public int walkType =0;						//步行方式
	/**
	 * xs and ys are parallel coordinate arrays; pointNum is stored separately and nothing here
	 * checks it against their lengths.
	 */
	public int xs[] ;							//段点坐标值
	public int ys[] ;
	public int pointNum ;						//段点数目
	public int pathlength ;						//段长度
	public int dataLength ;				//保留
	public int floor ;							//室内楼层
	public String streetName;   		//路名	  
	public String naviActionStr;		//动作名称
	public String naviAssiActionStr;	//辅助动作名称
	public boolean isIndoor ;			//保留
	public boolean isBusSectionStart =false;
	/**
	 * String.format fills only %s with the highlighted word; every call in this class leaves the
	 * [color] placeholder in the text unchanged.
	 */
	static String highlightFormat = "<font color=\"[color]\">%s</font>";
	
	
	/**
	 * 得到图标
	 * @return 图标编号，无对应图标时为 -999
	 */
	public  int getOverlayMarker(){
		int iroute;
		// Several walk types share one icon: 3, 5 and 12 all give 1030, and 1 and 2 both give
		// 1027. Any other value, including the default 0, returns -999.
		switch (walkType){
		case 3://3:地下通道	
		case 5://5:地铁通道	
		iroute = 1030;
		break;
		case 16://16:滑道		
		iroute = 1032;
		break;
		case 14://14:游船 		
		iroute = 1028;
		break;
		case 4://4:过街天桥	
		iroute = 1029;
		break;
		case 10://10:索道	
		iroute = 1026;
		break;
		case 15://15:观光车	
		iroute = 1031;
		break;
		case 12://12:通道	
		iroute = 1030;
		break;		
		case 1://1:人行横道	
		case 2://2:人行横道	
		iroute = 1027;
		break;
		default:
			return -999;
		}
	
	return iroute;
	}
	
	
	/**
	 * 得到导航动作的文字描述
	 * @return
	 */
	public  String getActionDescEx(){
		StringBuilder desc=new StringBuilder();
		// Only the HTML appended to desc is used and the plain string returned by getActionStrEx
		// is dropped; for example, action 3 gives 向, then the font-wrapped 左前, then 走.
		getActionStrEx(this.navigtionAction,desc);	
		return desc.toString();
	}
	/**
	 * 得到导航动作描述
	 * @param desc 动作文字
	 * @param sb StringBuilder
	 */
	private static void getNaviActionStr(String desc,StringBuilder sb){	
		sb.append(String.format(highlightFormat, desc));
	}
	/**
	 * 导航的动作描述
	 * @param action 动作类型
	 * @param sb StringBuilder
	 * @return
	 */
	public static String getActionStrEx(int action,StringBuilder sb){
		// Two outputs come from one switch: the plain phrase is returned while the highlighted
		// form is appended to sb. For 66 the return value is non-empty but nothing is appended.
		String s="";
		switch(action){
		case 0:	//步行
			s="步行";
			sb.append(String.format(highlightFormat, "步行"));
			break;
		case 1: //左转
			s="左转";
			sb.append(String.format(highlightFormat, "左转"));
			break;			
		case 2: //右转
			s="右转";
			sb.append(String.format(highlightFormat, "右转"));
			break;	
		case 3: //向左前走
			s="向左前走";
			sb.append("向");
			sb.append(String.format(highlightFormat, "左前"));
			sb.append("走");
			break;	
		case 4: //向右前走
			s="向右前走";
			sb.append("向");
			sb.append(String.format(highlightFormat, "右前"));
			sb.append("走");
			break;
		case 5: //向左后走
			s="向左后走";
			sb.append("向");
			sb.append(String.format(highlightFormat, "左后"));
			sb.append("走");
			break;
		case 6: //向右后走
			s="向右后走";
			sb.append("向");
			sb.append(String.format(highlightFormat, "右后"));
			sb.append("走");
			break;		
		case 8: //直行
			s="直行";
			sb.append(String.format(highlightFormat, "直行"));
			break;	
		case 9: //靠左直行
			s="靠左直行";
			sb.append(String.format(highlightFormat, "靠左直行"));
			break;	
		case 10: //靠右直行
			s="靠右直行";
			sb.append(String.format(highlightFormat, "靠右直行"));
			break;	
		case 15: //	人行横道。走人行横道穿过道路
			s="人行横道";
			sb.append("走");
			sb.append(String.format(highlightFormat, "人行横道"));
			break;	
		case 16: //	过街天桥。步行通过天桥穿过道路
			s="过街天桥";
			sb.append("上");
			sb.append(String.format(highlightFormat, "过街天桥"));
			break;	
		case 17: //	地下通道。步行通过地下通道穿过道路
			s="地下通道";
			sb.append("走");
			sb.append(String.format(highlightFormat, "地下通道"));
			break;	
		case 18: //	 通过广场
			s="通过广场";
			sb.append("通过");
			sb.append(String.format(highlightFormat, "广场"));
			break;	
		case 19: // 到道路斜对面
			s="到道路斜对面";
			sb.append("到");
			sb.append(String.format(highlightFormat, "道路斜对面"));
			break;	
		case 65: // 进入建筑物
			s="进入建筑物";
			sb.append("进入");
			sb.append(String.format(highlightFormat, "建筑物"));
			break;	
		case 66: // 离开建筑物，不追加描述
			s="离开建筑物";
			break;	
		case 67: // 电梯，乘坐电梯
			s="电梯";
			sb.append("乘坐");
			sb.append(String.format(highlightFormat, "电梯"));
			break;	
		case 68: // 楼梯，乘坐楼梯
			s="楼梯";
			sb.append("乘坐");
			sb.append(String.format(highlightFormat, "楼梯"));
			break;
		case 69: // 扶梯，乘坐扶梯
			s="扶梯";
			sb.append("乘坐");
			sb.append(String.format(highlightFormat, "扶梯"));
			break;	
		default:
			// Unlisted codes such as 7 or 11 to 14 return an empty string yet still append an
			// empty font tag, so code 66 is the only case that leaves sb unchanged.
			sb.append(String.format(highlightFormat, ""));
		}
		return s;
	}
	
	
	/**
	 * 得到步行方式
	 * @return
	 */
	public  String  getWalkString(){
		String wstr = "";
		// Type 0 skips the builder and returns an empty string. Other unknown types also end up as
		// an empty string, because getWalkTypeStrEx appends nothing for them.
		if (walkType != 0) {
			StringBuilder sb = new StringBuilder();
			getWalkTypeStrEx(walkType, sb);
			wstr=sb.toString();
		}
		return wstr;
	}

	/**
	 * 得到步行方式描述
	 * @param walkType  步行方式类型
	 * @param sb
	 */
	public  static void getWalkTypeStrEx(int walkType,StringBuilder sb) {
			// The verb is 走 for paths and crossings and 乘 for conveyances (8, 9, 10, 14, 15, 16),
			// and types 1 and 2 produce identical text. Unlike getActionStrEx, the default appends
			// nothing.
			switch (walkType) {		
			case 1: // 1:人行横道
				sb.append("走");
				sb.append(String.format(highlightFormat, "人行横道"));
				break;
			case 2: // 2:人行横道
				sb.append("走");
				sb.append(String.format(highlightFormat, "人行横道"));
				break;
			case 3: // 3:地下通道
				sb.append("走");
				sb.append(String.format(highlightFormat, "地下通道"));
				break;
			case 4: // 4:过街天桥
				sb.append("走");
				sb.append(String.format(highlightFormat, "过街天桥"));
				break;
			case 5: // 5:地铁通道
				sb.append("走");
				sb.append(String.format(highlightFormat, "地铁通道"));
				break;
			case 6: // 6:公园
				sb.append("走");
				sb.append(String.format(highlightFormat, "公园"));
				break;
			case 7: // 7:广场
				sb.append("走");
				sb.append(String.format(highlightFormat, "广场"));
				break;
			case 8: // 8:扶梯
				sb.append("乘");
				sb.append(String.format(highlightFormat, "扶梯"));
				break;
			case 9: // 9:电梯
				sb.append("乘");
				sb.append(String.format(highlightFormat, "电梯"));
				break;
			case 10: // 10:索道
				sb.append("乘");
				sb.append(String.format(highlightFormat, "索道"));
				break;
			case 11: // 11:空中通道
				sb.append("走");
				sb.append(String.format(highlightFormat, "空中通道"));
				break;
			case 12: // 12:通道
				sb.append("走");
				sb.append(String.format(highlightFormat, "通道"));
				break;
			case 13: // 13:人行道路
				sb.append("走");
				sb.append(String.format(highlightFormat, "人行道路"));
				break;
			case 14: // 14:游船
				sb.append("乘");
				sb.append(String.format(highlightFormat, "游船"));
				break;
			case 15: // 15:观光车
				sb.append("乘");
				sb.append(String.format(highlightFormat, "观光车"));
				break;
			case 16: // 16:滑道
				sb.append("乘");
				sb.append(String.format(highlightFormat, "滑道"));
				break;
			default:
				break;
			
		}
	}


	/**
	 * Codes match the output of getDirectionType: 0 is east, and each step adds 45°
	 * counterclockwise up to 7 for southeast. Any other value gives an empty string.
	 */
	public static String getDirectionStr(int dir) {
		// --方向: 行进方向
		String d = "";
		switch (dir) {
		case 0:
			d = "正东";
			break;
		case 1:
			d = "东北";
			break;
		case 2:
			d = "正北";
			break;
		case 3:
			d = "西北";
			break;
		case 4:
			d = "正西";
			break;
		case 5:
			d = "西南";
			break;
		case 6:
			d = "正南";
			break;
		case 7:
			d = "东南";
			break;
		default:
			break;
		}

		return d;
	}
   /**
    * 根据角度获得方向类型
    * 0：东 2：北 4：西 6:南
    * @param direction
    * @return
    */
	public static int getDirectionType(double direction) 
    {
		// Angles are read as degrees clockwise from north, with 45° sectors centred on each
		// compass point: 90 falls in (67.5, 112.5] and gives 0 (east), 200 gives 6 (south).
		// Out-of-range values land at north, since -10 passes <= 22.5 and 400 passes > 337.5. NaN
		// fails every comparison and keeps the initial 0.
		int result = 0;
    	if(direction <= 22.5 || direction > 337.5)
    	{
    		result = 2;
    	}
    	else if(direction > 22.5 && direction <= 67.5)
    	{
    		result = 1;
    	}
    	else if(direction > 67.5 && direction <= 112.5)
    	{
    		result = 0;
    	}
    	else if(direction > 112.5 && direction <= 157.5)
    	{
    		result = 7;
    	}
    	else if(direction > 157.5 && direction <= 202.5)
    	{
    		result = 6;
    	}
    	else if(direction > 202.5 && direction <= 247.5)
    	{
    		result = 5;
    	}
    	else if(direction > 247.5 && direction <= 292.5)
    	{
    		result = 4;
    	}
    	else if(direction > 292.5 && direction <= 337.5)
    	{
    		result = 3;
    	}
    	return result;
    }
}
