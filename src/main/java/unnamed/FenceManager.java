/*
 * Tracks circular geofences, grouped by the PendingIntent that receives their events. On each
 * location update it decides, for every unexpired fence, whether the location is inside (status 1)
 * or outside (status 0). It sends event 1 on entry, 2 on exit and 4 for dwelling, each only if the
 * same bit is set in the fence's trigger type. Fences are added one at a time with addFence and
 * are only ever dropped all at once by clearFences.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixravik.api.fence.Fence;
import com.ixravik.api.location.IMLocation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class FenceManager {
  Context context;
  private Hashtable<PendingIntent, ArrayList<Fence>> fenceIntents = new Hashtable<PendingIntent, ArrayList<Fence>>();

  public FenceManager(Context context) {
    this.context = context;
  }

  public void onLocationChanged(IMLocation location) {
    if (hasNoFences()) return;
    Iterator<Map.Entry<PendingIntent, ArrayList<Fence>>> iter = fenceIntents.entrySet().iterator();
    Fence fence;
    boolean statusChanged;
    while (iter != null && iter.hasNext()) {
      Map.Entry<PendingIntent, ArrayList<Fence>> entry = iter.next();
      for (Iterator<Fence> iterator = entry.getValue().iterator(); iterator.hasNext(); ) {
        fence = iterator.next();
        if (isFenceExpired(fence)) continue;
        float distance = GeoUtils.distance(new double[]{fence.latitude, fence.longitude, location.getLatitude(),
                location.getLongitude()});
        float locationAccuracy = location.getAccuracy();
        // The location counts as inside when the distance is at most the radius plus the accuracy,
        // with the accuracy capped at 500. Example: radius 100 and accuracy 50 at distance 140
        // gives 140 - 150 < 0, so inside. With accuracy 800, the location is inside anywhere up to
        // 600.
        if ((locationAccuracy >= 500) ? distance - (fence.radius + 500) > 0 : distance - (fence.radius + locationAccuracy) > 0) {
          statusChanged = fence.status != 0;
          fence.status = 0;
        } else {
          statusChanged = fence.status != 1;
          fence.status = 1;
        }
        if (statusChanged) {
          switch (fence.status) {
            case 0:
              // An enterTime of -1 disables the dwell check until the next entry.
              fence.enterTime = -1;
              if ((fence.getTriggerType() & 2) == 2)
                sendFenceEvent(entry.getKey(), fence, 2);
              break;
            case 1:
              fence.enterTime = GeoUtils.currentTimeMillis();
              if ((fence.getTriggerType() & 1) == 1)
                sendFenceEvent(entry.getKey(), fence, 1);
              break;
            default:
              break;
          }
        } else {
          if ((fence.getTriggerType() & 4) == 4) {
            // Dwell fires once the location has stayed inside longer than the dwell time.
            // Resetting enterTime makes it fire again after each further dwell period.
            if (fence.enterTime > 0 && GeoUtils.currentTimeMillis() - fence.enterTime > fence.getDwellTime()) {
              fence.enterTime = GeoUtils.currentTimeMillis();
              sendFenceEvent(entry.getKey(), fence, 4);
            }
          }
        }
      }
    }
  }

  private void sendFenceEvent(PendingIntent fcIntent, Fence fence, int event) {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putString("fenceid", fence.fenceId);
    bundle.putInt("event", event);
    intent.putExtras(bundle);
    try {
      // A failed send is logged and not rethrown, so the remaining fences are still evaluated.
      fcIntent.send(context, 0, intent);
    } catch (Throwable e) {
      ErrorLog.logException(e, "FenceManager", "fcIntent");
    }
  }

  private boolean hasNoFences() {
    return fenceIntents.isEmpty();
  }

  private boolean isFenceExpired(Fence fence) {
    return fence.getExpiration() != -1 && fence.getExpiration() <= GeoUtils.currentTimeMillis();
  }

  /**
   * Watches the fence; its events are sent to the intent.
   */
  public void addFence(PendingIntent intent, Fence fence) {
    // Adding the same fence twice under one intent stores it twice in the list.
    ArrayList<Fence> fences = fenceIntents.get(intent);
    if (fences == null) {
      fences = new ArrayList<Fence>();
      fenceIntents.put(intent, fences);
    }
    fences.add(fence);
  }

  public void clearFences() {
    fenceIntents.clear();
  }
}
