package unnamed;

/**
 * Switches of the positioning pieces.
 */
public class SdkSettings {
  /** the location heat map (HeatMapCache) is kept */
  public static boolean heatMapEnabled = true;
}
