/*
 * Plain holder of three public int counters, each starting at zero.
 */
package unnamed;

public class RouteTimeCounts
{
	public int first=0;
	public int second=0;
	public int third=0;
}
