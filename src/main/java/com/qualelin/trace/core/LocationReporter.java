/*
 * Bridges one shared LocationProvider to the log-based report pipeline. Static methods create,
 * start, feed and stop that provider, which every instance shares. reportCachedLocation copies the
 * provider's latest LocationParams into a ReportModel, adds the track listener's attributes as an
 * extend string, and hands the JSON to LogWriter. The location style picks the source: CUSTOMER
 * skips starting the provider, and LOCATION ignores pushed Location objects.
 */
package com.qualelin.trace.core;

import android.content.Context;
import android.location.Location;

import com.qualelin.trace.location.LocationProvider;
import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.util.LogWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class LocationReporter {
    private Context context;

    /**
     * Shared by all instances and by TraceClient; null until getProvider or reportLocation creates
     * it, and reset to null by releaseProvider.
     */
    public static LocationProvider sharedProvider;

    private int taskType = 0;

    public LocationReporter(Context context, int taskType) {
        this.context = context;
        this.taskType = taskType;
    }

    public static LocationProvider getProvider(Context context) {

        // With the customer style no provider is created or started here, so requestLocation finds
        // none unless reportLocation made one.
        if (TraceConfig.getLocationStyle() == LocationStyle.CUSTOMER.ordinal()) {
            return null;
        }
        if (sharedProvider == null) {
            sharedProvider = new LocationProvider(context);
        }
        // start runs on every call, not only when the provider is first created.
        sharedProvider.start();
        return sharedProvider;
    }

    public static void reportLocation(Location location, Context context) {

        // The provider is created before the style check, so with the LOCATION style it exists
        // afterwards but gets no update.
        if (sharedProvider == null) {
            sharedProvider = new LocationProvider(context);
        }
        if (TraceConfig.getLocationStyle() == LocationStyle.LOCATION.ordinal()) {
            return;
        }
        sharedProvider.updateLocation(location);
    }

    public static void releaseProvider() {
        if (sharedProvider != null) {
            sharedProvider.stop();
            sharedProvider = null;
        }
    }

    private static ArrayList collectAttributes() {
        ArrayList attributePairList = new ArrayList();
        try {
            attributePairList.toString();
            if (TraceClient.trackListener != null) {
                Map<String, String> attrMaps = TraceClient.trackListener.onTrackAttrCallback();
                if (attrMaps != null) {
                    Iterator<Map.Entry<String, String>> attrIterotor = attrMaps.entrySet().iterator();
                    while (attrIterotor.hasNext()) {
                        Map.Entry<String, String> attrEntry = attrIterotor.next();
                        AttributePair attr = new AttributePair();
                        attr.setKey(attrEntry.getKey());
                        attr.setValue(attrEntry.getValue());
                        attributePairList.add(attr);
                    }
                }
            }
        } catch (Exception e) {
            // An exception from the listener discards the partial list and returns null, which
            // buildExtendString treats like an empty list.
            attributePairList.clear();
            attributePairList = null;
        }
        return attributePairList;
    }

    public void reportCachedLocation() {
        LogWriter.init(context);
        if (sharedProvider == null) {
            return;
        }
        // Returns without writing anything while there is no provider or no params yet.
        LocationParams params = sharedProvider.getLocationParams();
        if (params == null) {
            return;
        }
        ReportModel model = new ReportModel();
        model.setAltitude(String.valueOf(params.getAltitude()));
        model.setCarLoc(params.getCarLoc());
        model.setDirection(String.valueOf(params.getDirection()));
        model.setLatitude(String.valueOf(params.getLatitude()));
        model.setLongitude(String.valueOf(params.getLongitude()));
        model.setLoc_time(String.valueOf(params.getLocTime()));
        model.setRadius(String.valueOf(params.getRadius()));
        model.setSpeed(String.valueOf(params.getSpeed()));
        model.setLoc_type(String.valueOf(params.getGps()));
        // An empty extend string leaves the model's extend unset rather than empty.
        String extendString = buildExtendString();
        if (extendString != null && extendString.length() > 0) {
            model.setExtend(extendString);
        }
        LogWriter.write(CommonUtils.toJson(model), context);
    }

  public String buildExtendString() {
      StringBuffer buffer = new StringBuffer();
      ArrayList attrList = collectAttributes();
      if (attrList != null && attrList.size() > 0) {
          for (int i = 0; i < attrList.size(); i++) {
              AttributePair attr = (AttributePair) attrList.get(i);
              String key = attr.getKey();
              String value = attr.getValue();
              // A comma precedes every pair except the first, so a map of a=1 and b=2 yields
              // a:1,b:2 in the map's iteration order.
              if (i != 0 && i < attrList.size()) {
                  buffer.append(",");
              }
              buffer.append(key);
              buffer.append(":");
              buffer.append(value);
          }
      }
      return buffer.toString();
  }

    public Context getContext() {
        return this.context;
    }

}
