/*
 * Incident record of type, priority, position, title and description, plus a helper that builds a
 * text from the title.
 */
package com.qualelin.tbt;

public class RouteIncident
{
  public String desc = null;
  public int priority;
  public String title = null;
  public int type;
  public float x;
  public float y;

  /**
   * Returns null for a null or empty title. Otherwise it strips one trailing ASCII period,
   * ideographic full stop, ASCII comma or full-width comma, then appends the fixed suffix. For
   * example "Road closed." gives "Road closed,已为您绕行。", while "a.." keeps one period.
   */
  public String getIncidentDesc()
  {
    if ((this.title == null) || (this.title.length() == 0))
      return null;
    if (this.title.endsWith("."))
      return this.title.substring(0, -1 + this.title.length()) + ",已为您绕行。";
    if (this.title.endsWith("。"))
      return this.title.substring(0, -1 + this.title.length()) + ",已为您绕行。";
    if (this.title.endsWith(","))
      return this.title.substring(0, -1 + this.title.length()) + ",已为您绕行。";
    if (this.title.endsWith("，"))
      return this.title.substring(0, -1 + this.title.length()) + ",已为您绕行。";
    return this.title + ",已为您绕行。";
  }
}
