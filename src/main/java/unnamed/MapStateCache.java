/*
 * Keeps one shared set of string-keyed maps for an offline map list's item state: expand and check
 * flags plus city and province codes, names, states, ids and progress. Callers reach it through
 * getInstance, and clearStates resets only the two flag maps, leaving entries in the other maps in
 * place.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图缓存列表状态
 */
public class MapStateCache {

    public Map<String, Boolean> expandedMap = new HashMap<String, Boolean>();
    public Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();
    public Map<String, String> cityCodes = new HashMap<String, String>();
    public Map<String, String> cityNames = new HashMap<String, String>();
    public Map<String, String> provinceCodes = new HashMap<String, String>();
    public Map<String, String> provinceNames = new HashMap<String, String>();
    public Map<String, String> cityStates = new HashMap<String, String>();
    public Map<String, String> cityIds = new HashMap<String, String>();
    public Map<String, String> cityProgress = new HashMap<String, String>();

    private MapStateCache(){

    }

    private static MapStateCache instance;

    /**
     * Tests for null both before and after taking the class lock, so once the instance exists
     * later calls skip the lock.
     */
    public static MapStateCache getInstance(){
        if (instance == null){
            synchronized (MapStateCache.class){
                if (instance == null){
                    instance = new MapStateCache();
                }
            }
        }
        return instance;
    }

    public void clearStates(){
        expandedMap.clear();
        checkedMap.clear();
    }
}
