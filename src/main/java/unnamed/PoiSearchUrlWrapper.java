/*
 * Holds the parameters of one POI search request. Most are public mutable fields with defaults for
 * paging, data type and flags; version, output format, page size and several switches are fixed
 * private values. copy, which clone delegates to, builds a fresh instance and copies every public
 * field across. hashCode and equals cover nearly all fields, the fixed ones included, and toString
 * prints them under lowercase request-style labels. userLoc and userCity are looked up from
 * AdCodeManager and AppContextHolder each time an instance is created.
 */
package unnamed;

public class PoiSearchUrlWrapper implements Cloneable {
	/**
	 * The private final values never change, so they are the same on every instance, yet they
	 * still feed hashCode, equals and toString.
	 */
	private final String version = "2.13";

	private final String output = "json";

	/**
	 * Page size is fixed at 10 per instance; only pageNum varies between pages.
	 */
	private final int pageSize = 10;// 每页条数

	public String dataType = "POI";

	public int searchOperate = 0;

	private final String cmspoi = "1";
		
	/**
	 * The constructor body is empty; all defaults come from field initializers, including the
	 * userLoc and userCity lookups, which run on every construction, copies included.
	 */
	public PoiSearchUrlWrapper() {

	}
	
	/**
	 * Pages count from 1 by default.
	 */
	public int pageNum = 1;				// 页码 	
   
                                        // 搜索关键字 
    public String keywords = null;                               
	
	public String queryType = null;		// 搜索类型

	// 搜索地点
	public String city = null;

	/**
	 * 0 is the city code until one is assigned.
	 */
	public int cityCode = 0;			// 城市编码

	public String district = null;		// 区县
	
	public String geoObj = null;
	
	public boolean needMagicBox = true; // 是否需要魔法盒子显示
	
	public String onlyPoi = null;
	
	public String busOrCar = null;		// 驾车或者步行查询
	
	public boolean qii = true;
	
	/**
	 * Evaluated once per instance at construction, so each wrapper keeps the location string
	 * current at that moment and does not follow later changes.
	 */
	public String userLoc = AdCodeManager.getInstance().getLatLngString();		// 当前位置经度,纬度
	
	/**
	 * Concatenating with "" turns the ad code into a String; like userLoc, it is read when the
	 * instance is built.
	 */
	public String userCity = "" + AppContextHolder.getCurrentCity().getAdCode();		// 当前位置的城市ID
	
	public String srcType = null;		// 请求来源
	
	private final boolean isClassify = true;
	
	private final boolean needParkInfo = true;
	
	private final boolean needCodePoint = true;
	
	public boolean queryAcs = false;
	
	private final boolean addrPoiMerge = true;
	
	public String range = null;			// 搜索半径
	
	public int specialPoi = 0;
	
	public int sortRule = 0;		// 排序方式
	
	// 城市建议
	public boolean citySuggestion = true; 
	
	public String classifyData = null;
	
	public String source = null;
	
	public String center = null;
	
	public String sugPoiName = null;
	
	public String sugAdcode = null;
	
	public String brandId = null;
	
	public String sceneId = null;

	public String sug = null;
	
	public String sceneFilter = null;
           
	public boolean locStrict = false;
	
	public boolean directJump = true;
	
	/**
	 * needUtd, utdSceneId and clusterState are held as strings such as "true", "101000" and "5",
	 * so equals compares them textually with String.equals.
	 */
	public String needUtd = "true";
	
	public String utdSceneId = "101000";
	
	public String searchSceneId = null;
	
	public String clusterState = "5";
	
	public String transferFilterFlag = "0";//默认值
	
	/**
	 * The three transferNearby fields default to "" rather than null, so toString shows an empty
	 * value after their labels until they are set.
	 */
	public String transferNearbyBucket = "";

	public String transferNearbyTimeOpt = "";

	public String transferNearbyKeyIndex = "";
	
	/**
	 * needRecommend is copied and printed by toString but is left out of hashCode and equals, so
	 * two wrappers that differ only here are equal.
	 */
	public String needRecommend = "1";
	
	/**
	 * sourceTag is copied by copy but takes no part in hashCode, equals or toString.
	 */
	public String sourceTag = "";

	/**
	 * Delegates to copy rather than Object.clone, so no CloneNotSupportedException is raised here,
	 * and the result is a new PoiSearchUrlWrapper with the same public field values.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public PoiSearchUrlWrapper copy() {
		// The new instance runs every field initializer first, so its userLoc and userCity lookups
		// happen here too, before this instance's values overwrite them.
		PoiSearchUrlWrapper obj = new PoiSearchUrlWrapper();
		// String fields are shared by reference, which is enough because strings are immutable;
		// private final fields need no copying because their initializers already give the same
		// values.
		obj.id = id;
		obj.longitude = longitude;
		obj.latitude = latitude;
		obj.keywords = keywords;
		obj.category = category;
		obj.geoObj = geoObj;
		obj.pageNum = pageNum;
		obj.dataType = dataType;
		obj.searchOperate = searchOperate;
		obj.queryType = queryType;
		obj.needMagicBox = needMagicBox;
		obj.onlyPoi = onlyPoi;
		obj.busOrCar = busOrCar;
		obj.qii = qii;
		obj.userLoc = userLoc;
		obj.userCity = userCity;
		obj.srcType = srcType;
		obj.queryAcs = queryAcs;
		obj.range = range;
		obj.specialPoi = specialPoi;
		obj.city = city;
		obj.cityCode = cityCode;
		obj.district = district;
		obj.sortRule = sortRule;
		obj.citySuggestion = citySuggestion;
		obj.classifyData = classifyData;
		obj.source = source;
		obj.center = center;
		obj.sugPoiName = sugPoiName;
		obj.sugAdcode = sugAdcode;
		obj.brandId = brandId;
		obj.sceneId = sceneId;
		obj.sug = sug;
		obj.sceneFilter = sceneFilter;
		obj.locStrict = locStrict;
		obj.directJump = directJump;
		obj.needUtd = needUtd;
		obj.utdSceneId = utdSceneId;
		obj.searchSceneId = searchSceneId;
		obj.clusterState = clusterState;
		obj.transferFilterFlag = transferFilterFlag;
		obj.transferNearbyBucket = transferNearbyBucket;
		obj.transferNearbyTimeOpt = transferNearbyTimeOpt;
		obj.transferNearbyKeyIndex = transferNearbyKeyIndex;
		obj.needRecommend = needRecommend;
		obj.sourceTag = sourceTag;
		return obj;
	}
	
	/**
	 * id, longitude, latitude and category are declared after copy but are copied, hashed and
	 * compared like the other fields.
	 */
	public String id = null;			// POI id

	/**
	 * Coordinates are stored as strings, so equality is textual: "116.4" and "116.40" count as
	 * different.
	 */
	public String longitude = null;		// 坐标经度
	public String latitude = null;			// 坐标纬度
	
	public String category = null;
	
	@Override
	public int hashCode() {
		// Each field is folded in as 31 * result + fieldHash; the first step gives 31 * 1 + 1231 =
		// 1262 because addrPoiMerge is true.
		final int prime = 31;
		int result = 1;
		// Booleans contribute 1231 for true and 1237 for false, the same values as
		// Boolean.hashCode, and null references contribute 0.
		result = prime * result + (addrPoiMerge ? 1231 : 1237);
		result = prime * result + ((brandId == null) ? 0 : brandId.hashCode());
		result = prime * result + ((busOrCar == null) ? 0 : busOrCar.hashCode());
		result = prime * result + ((category == null) ? 0 : category.hashCode());
		result = prime * result + ((center == null) ? 0 : center.hashCode());
		result = prime * result + ((city == null) ? 0 : city.hashCode());
		result = prime * result + (citySuggestion ? 1231 : 1237);
		result = prime * result + ((classifyData == null) ? 0 : classifyData.hashCode());
		result = prime * result + ((clusterState == null) ? 0 : clusterState.hashCode());
		result = prime * result + ((cmspoi == null) ? 0 : cmspoi.hashCode());
		result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
		result = prime * result + (directJump ? 1231 : 1237);
		result = prime * result + ((geoObj == null) ? 0 : geoObj.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + (isClassify ? 1231 : 1237);
		result = prime * result + ((keywords == null) ? 0 : keywords.hashCode());
		result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result + (locStrict ? 1231 : 1237);
		result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
		result = prime * result + (needCodePoint ? 1231 : 1237);
		result = prime * result + (needMagicBox ? 1231 : 1237);
		result = prime * result + (needParkInfo ? 1231 : 1237);
		result = prime * result + ((needUtd == null) ? 0 : needUtd.hashCode());
		result = prime * result + ((onlyPoi == null) ? 0 : onlyPoi.hashCode());
		result = prime * result + ((output == null) ? 0 : output.hashCode());
		// Int fields are added directly, so pageNum 1 versus 2 changes this step by 1, and the
		// later multiplications spread that difference.
		result = prime * result + pageNum;
		result = prime * result + pageSize;
		result = prime * result + (qii ? 1231 : 1237);
		result = prime * result + (queryAcs ? 1231 : 1237);
		result = prime * result + ((queryType == null) ? 0 : queryType.hashCode());
		result = prime * result + ((range == null) ? 0 : range.hashCode());
		result = prime * result + ((sceneId == null) ? 0 : sceneId.hashCode());
		result = prime * result + ((sceneFilter == null) ? 0 : sceneFilter.hashCode());
		result = prime * result + searchOperate;
		result = prime * result + ((searchSceneId == null) ? 0 : searchSceneId.hashCode());
		result = prime * result + sortRule;
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		result = prime * result + specialPoi;
		result = prime * result + ((srcType == null) ? 0 : srcType.hashCode());
		result = prime * result + ((sug == null) ? 0 : sug.hashCode());
		result = prime * result + ((sugAdcode == null) ? 0 : sugAdcode.hashCode());
		result = prime * result + ((sugPoiName == null) ? 0 : sugPoiName.hashCode());
		result = prime * result + ((transferFilterFlag == null) ? 0 : transferFilterFlag.hashCode());
		result = prime * result + ((transferNearbyBucket == null) ? 0 : transferNearbyBucket.hashCode());
		result = prime * result + ((transferNearbyKeyIndex == null) ? 0 : transferNearbyKeyIndex.hashCode());
		result = prime * result + ((transferNearbyTimeOpt == null) ? 0 : transferNearbyTimeOpt.hashCode());
		result = prime * result + ((userCity == null) ? 0 : userCity.hashCode());
		result = prime * result + ((userLoc == null) ? 0 : userLoc.hashCode());
		result = prime * result + ((utdSceneId == null) ? 0 : utdSceneId.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		// Intermediate results can exceed int range and wrap around silently under Java int
		// arithmetic.
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity returns at once, skipping the field-by-field walk.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using getClass rather than instanceof means a subclass instance never equals a plain
		// PoiSearchUrlWrapper, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		PoiSearchUrlWrapper other = (PoiSearchUrlWrapper) obj;
		
		if (addrPoiMerge != other.addrPoiMerge)
			return false;
		// Every String field follows this pattern: both null counts as equal, exactly one null
		// does not, and otherwise String.equals decides.
		if (brandId == null) {
			if (other.brandId != null)
				return false;
		} else if (!brandId.equals(other.brandId))
			return false;
		if (busOrCar == null) {
			if (other.busOrCar != null)
				return false;
		} else if (!busOrCar.equals(other.busOrCar))
			return false;
		if (category == null) {
			if (other.category != null)
				return false;
		} else if (!category.equals(other.category))
			return false;
		if (center == null) {
			if (other.center != null)
				return false;
		} else if (!center.equals(other.center))
			return false;
		if (city == null) {
			if (other.city != null)
				return false;
		} else if (!city.equals(other.city))
			return false;
		if (citySuggestion != other.citySuggestion)
			return false;
		if (classifyData == null) {
			if (other.classifyData != null)
				return false;
		} else if (!classifyData.equals(other.classifyData))
			return false;
		if (clusterState == null) {
			if (other.clusterState != null)
				return false;
		} else if (!clusterState.equals(other.clusterState))
			return false;
		if (cmspoi == null) {
			if (other.cmspoi != null)
				return false;
		} else if (!cmspoi.equals(other.cmspoi))
			return false;
		if (dataType == null) {
			if (other.dataType != null)
				return false;
		} else if (!dataType.equals(other.dataType))
			return false;
		if (directJump != other.directJump)
			return false;
		if (geoObj == null) {
			if (other.geoObj != null)
				return false;
		} else if (!geoObj.equals(other.geoObj))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (isClassify != other.isClassify)
			return false;
		if (keywords == null) {
			if (other.keywords != null)
				return false;
		} else if (!keywords.equals(other.keywords))
			return false;
		if (latitude == null) {
			if (other.latitude != null)
				return false;
		} else if (!latitude.equals(other.latitude))
			return false;
		if (locStrict != other.locStrict)
			return false;
		if (longitude == null) {
			if (other.longitude != null)
				return false;
		} else if (!longitude.equals(other.longitude))
			return false;
		if (needCodePoint != other.needCodePoint)
			return false;
		if (needMagicBox != other.needMagicBox)
			return false;
		if (needParkInfo != other.needParkInfo)
			return false;
		if (needUtd == null) {
			if (other.needUtd != null)
				return false;
		} else if (!needUtd.equals(other.needUtd))
			return false;
		if (onlyPoi == null) {
			if (other.onlyPoi != null)
				return false;
		} else if (!onlyPoi.equals(other.onlyPoi))
			return false;
		if (output == null) {
			if (other.output != null)
				return false;
		} else if (!output.equals(other.output))
			return false;
		// pageNum is compared, so the same query on two different pages is unequal.
		if (pageNum != other.pageNum)
			return false;
		if (pageSize != other.pageSize)
			return false;
		if (qii != other.qii)
			return false;
		if (queryAcs != other.queryAcs)
			return false;
		if (queryType == null) {
			if (other.queryType != null)
				return false;
		} else if (!queryType.equals(other.queryType))
			return false;
		if (range == null) {
			if (other.range != null)
				return false;
		} else if (!range.equals(other.range))
			return false;
		if (sceneId == null) {
			if (other.sceneId != null)
				return false;
		} else if (!sceneId.equals(other.sceneId))
			return false;
		if (sceneFilter == null) {
			if (other.sceneFilter != null)
				return false;
		} else if (!sceneFilter.equals(other.sceneFilter))
			return false;
		if (searchOperate != other.searchOperate)
			return false;
		if (searchSceneId == null) {
			if (other.searchSceneId != null)
				return false;
		} else if (!searchSceneId.equals(other.searchSceneId))
			return false;
		if (sortRule != other.sortRule)
			return false;
		if (source == null) {
			if (other.source != null)
				return false;
		} else if (!source.equals(other.source))
			return false;
		if (specialPoi != other.specialPoi)
			return false;
		if (srcType == null) {
			if (other.srcType != null)
				return false;
		} else if (!srcType.equals(other.srcType))
			return false;
		if (sug == null) {
			if (other.sug != null)
				return false;
		} else if (!sug.equals(other.sug))
			return false;
		if (sugAdcode == null) {
			if (other.sugAdcode != null)
				return false;
		} else if (!sugAdcode.equals(other.sugAdcode))
			return false;
		if (sugPoiName == null) {
			if (other.sugPoiName != null)
				return false;
		} else if (!sugPoiName.equals(other.sugPoiName))
			return false;
		if (transferFilterFlag == null) {
			if (other.transferFilterFlag != null)
				return false;
		} else if (!transferFilterFlag.equals(other.transferFilterFlag))
			return false;
		if (transferNearbyBucket == null) {
			if (other.transferNearbyBucket != null)
				return false;
		} else if (!transferNearbyBucket.equals(other.transferNearbyBucket))
			return false;
		if (transferNearbyTimeOpt == null) {
			if (other.transferNearbyTimeOpt != null)
				return false;
		} else if (!transferNearbyTimeOpt.equals(other.transferNearbyTimeOpt))
			return false;
		if (transferNearbyKeyIndex == null) {
			if (other.transferNearbyKeyIndex != null)
				return false;
		} else if (!transferNearbyKeyIndex.equals(other.transferNearbyKeyIndex))
			return false;
		if (userCity == null) {
			if (other.userCity != null)
				return false;
		} else if (!userCity.equals(other.userCity))
			return false;
		if (userLoc == null) {
			if (other.userLoc != null)
				return false;
		} else if (!userLoc.equals(other.userLoc))
			return false;
		if (utdSceneId == null) {
			if (other.utdSceneId != null)
				return false;
		} else if (!utdSceneId.equals(other.utdSceneId))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		// Reaching here means every field that hashCode uses has matched, so equal objects always
		// have equal hash codes.
		return true;
	}
	
	@Override
	public String toString() {
		// Labels are lowercase request-style names such as pagenum and data_type rather than field
		// names, and the private fixed values are printed as well.
		return "PoiSearchUrlWrapper [id=" + id + ", longitude=" + longitude + ", latitude=" + latitude + ", keywords="
				+ keywords + ", category=" + category + ", geoobj=" + geoObj + ", version=" + version + ", output=" + output
				+ ", pagenum=" + pageNum + ", pagesize=" + pageSize + ", data_type=" + dataType + ", search_operate="
				+ searchOperate + ", cmspoi=" + cmspoi + ", query_type=" + queryType + ", need_magicbox=" + needMagicBox
				+ ", onlypoi=" + onlyPoi + ", busorcar=" + busOrCar + ", qii=" + qii + ", user_loc=" + userLoc
				+ ", user_city=" + userCity + ", src_type=" + srcType + ", is_classify=" + isClassify
				+ ", need_parkinfo=" + needParkInfo + ", need_codepoint=" + needCodePoint + ", query_acs=" + queryAcs
				+ ", addr_poi_merge=" + addrPoiMerge + ", range=" + range + ", specialpoi=" + specialPoi + ", city="
				+ city + ", sort_rule=" + sortRule + ", citysuggestion=" + citySuggestion + ", classify_data="
				+ classifyData + ", source=" + source + ", center=" + center + ", sugpoiname=" + sugPoiName
				+ ", sugadcode=" + sugAdcode + ", brand_id=" + brandId + ", scene_id=" + sceneId + ", sug=" + sug
				+ ", scenefilter=" + sceneFilter + ", loc_strict=" + locStrict + ", direct_jump=" + directJump
				+ ", need_utd=" + needUtd + ", utd_sceneid=" + utdSceneId + ", search_sceneid=" + searchSceneId
				+ ", cluster_state=" + clusterState + ", transfer_filter_flag=" + transferFilterFlag
				+ ", transfer_nearby_bucket=" + transferNearbyBucket + ", transfer_nearby_time_opt="
				+ transferNearbyTimeOpt + ", transfer_nearby_keyindex=" + transferNearbyKeyIndex + ", need_recommend="
				+ needRecommend + "]";
	}

}
