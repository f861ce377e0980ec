/*
 * Carries one composite-search response together with the query that produced it. It holds the
 * status, total, message and lists of bus stations, bus lines, districts and POIs, plus the
 * query's keyword, region, type, location, radius and paging values. No values are checked or
 * copied: lists and the query are stored as given, and unset numbers stay 0.
 */
package unnamed;

import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.district.DistrictItem;
import com.qualelin.api.services.poisearch.ComplexSearch;
import com.qualelin.api.services.poisearch.PoiItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 数据载体对象
 */
public class SearchResultHolder
{
	// 搜索结果的状态
	private int status;
	// 总结果数量
	private int total;
	// 异常信息
	private String message;
	// 请求数据类型
	private String datasource;
	//查询关键字
	private String keyword;
	//附近查询的中心点
	private String location;
	//附近查询的半径
	private int radius;
	// 每页结果数
	private int pageSize;
	// 当前分页
	private int pageNum;

	//公交站点
	private List<BusStationItem> busStations;
	
	//公交线路
	private List<BusLineItem> busLines;
	
	//区域
	private List<DistrictItem> districts;

	// poi
	private List<PoiItem> poiItems;
	//查询区域
	private String region;
	//查询结果总页数
	private int totalPages;
	//返回该条结果的类型
	private String type;
	//来源
	private String source;
	private HashMap<String, Serializable> extras = new HashMap<String, Serializable>();

	private boolean finished;
	//请求查询条件
	private com.qualelin.api.services.poisearch.ComplexSearch.Query query;
	public String getKeyword()
	{
		return keyword;
	}
	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}


	public void setRegion(String region)
	{
		this.region = region;
	}

	public void setDatasource(String datasource)
	{
		this.datasource = datasource;
	}

	public void setType(String type)
	{
		this.type = type;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Page size and page number come from the query. toResult divides by the page size to get the
	 * page count, so a zero page size would fail there.
	 */
	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageNum()
	{
		return pageNum;
	}

	public void setPageNum(int pageNum)
	{
		this.pageNum = pageNum;
	}

	/**
	 * onComplexSearched treats 0 as success, and it also needs a positive total.
	 */
	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getTotal()
	{
		return total;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	/**
	 * Lists are stored by reference, and getters return null until the matching setter has been
	 * called.
	 */
	public List<PoiItem> getPoiItems()
	{
		return poiItems;
	}

	public void setPoiItems(List<PoiItem> poiItems)
	{
		this.poiItems = poiItems;
	}

	public List<BusStationItem> getBusStations()
	{
		return busStations;
	}

	public void setBusStations(List<BusStationItem> busStations)
	{
		this.busStations = busStations;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<BusLineItem> getBusLines()
	{
		return busLines;
	}

	public void setBusLines(List<BusLineItem> busLines)
	{
		this.busLines = busLines;
	}

	public List<DistrictItem> getDistricts()
	{
		return districts;
	}

	public void setDistricts(List<DistrictItem> districts)
	{
		this.districts = districts;
	}
	/**
	 * The query is kept alongside the results so the holder carries the request that produced
	 * them.
	 */
	public void setQuery(ComplexSearch.Query query)
	{
		this.query=query;
	}
	public com.qualelin.api.services.poisearch.ComplexSearch.Query getQuery()
	{
		return query;
	}
	/**
	 * toResult sets this as the ceiling of total over page size; it stays 0 when no query was
	 * attached.
	 */
	public int getTotalPages()
	{
		return totalPages;
	}

	public void setTotalPages(int totalPages)
	{
		this.totalPages = totalPages;
	}
	public String getSource() {
		return source;
	}
	/**
	 * Stays false until setFinished(true) is called.
	 */
	public boolean isFinished()
	{
		return finished;
	}

	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	
}
