/*
 * Supplies one lazily created AdCode, fetched once from AdCodeMonitor, and uses it with the
 * position from LocationProvider.getPosition(5) to find the current AdCity or to format that
 * position as latitude and longitude text. getInstance builds the manager under the class lock.
 * getAdCode takes the same lock before filling the shared static adCode.
 */
package unnamed;

import android.app.Application;

import com.nordafen.adcode.AdCity;
import com.nordafen.adcode.AdCode;
import com.nordafen.adcode.AdCodeMonitor;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.model.PointD;
import com.nordafen.library.util.Projection;

public class AdCodeManager extends BaseAppManager{

	private static AdCodeManager instance;
	
	/**
	 * Static, so every caller shares one AdCode; it is filled only inside getAdCode while holding
	 * the class lock.
	 */
	private static volatile AdCode adCode;
	
	private AdCodeManager(Application application) {
		super(application);
		init();
	}
	
	public static AdCodeManager getInstance(){
		if(instance==null){
			synchronized (AdCodeManager.class) {
				if(instance==null){
					instance = new AdCodeManager(LocationProvider.getApplication());
				}
			}
		}
		return instance;
	}
	
    public AdCode getAdCode(){
    	synchronized (AdCodeManager.class) {
			if(adCode==null){
				adCode = AdCodeMonitor.getAdCodeInst();
			}
		}
    	return adCode;
    }

	@Override
	protected void init() {
	}

	/**
	 * Loads the city data at start-up, so the first lookup does not wait for it.
	 */
	public static void initDefaultCityCode() {
		getInstance().getAdCode();
	}
	
	public AdCity getAdCity2(){
		GeoPoint animationOverlay = LocationProvider.getPosition(5);
		// With no current position the lookup is skipped and null is returned.
		if(animationOverlay != null){
			return getAdCode().getAdCity(animationOverlay.x, animationOverlay.y);
		}
		return null;
	}
	
	public String getLatLngString(){
		GeoPoint animationOverlay = LocationProvider.getPosition(5);
		if(animationOverlay != null) {
			PointD pd = Projection.PixelsToLatLong(animationOverlay.x, animationOverlay.y, 20);
			// Joins the converted x and y with a comma, for example "x,y"; with no position the
			// method returns an empty string.
			return pd.x+","+pd.y;
		}
		return "";
	}
}
