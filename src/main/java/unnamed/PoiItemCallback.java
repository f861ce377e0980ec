package unnamed;

/**
 * What a POI list item reports its actions to ({@link BasePoiView#bindData}).
 */
public interface PoiItemCallback {
}
