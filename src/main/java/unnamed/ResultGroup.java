/*
 * A group of RouteItem entries with a title, a code and a type.
 */
package unnamed;

import java.util.ArrayList;

public class ResultGroup
{
	public String title;

	public ArrayList<RouteItem> items = new ArrayList<RouteItem>();;
	
	public String code;
	
	public int type;
}
