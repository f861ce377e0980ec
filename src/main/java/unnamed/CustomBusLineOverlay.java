/*
 * Bus-line overlay that swaps the start, end and bus marker icons for bitmaps from app resources
 * chosen through CameraUtils.getResourceId, falling back to the base class icons when no
 * descriptor can be built. Line colour, width and road texture pass straight through to the base
 * class. Each descriptor is kept in a field so that removeFromMap can recycle it after the base
 * class has taken the overlay off the map.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.overlay.BusLineOverlay;
import com.qualelin.api.services.busline.BusLineItem;

public class CustomBusLineOverlay extends BusLineOverlay {
    private Context context;
    private BitmapDescriptor startDescriptor = null;
    private BitmapDescriptor endDescriptor = null;
    private BitmapDescriptor busDescriptor = null;
    
    public CustomBusLineOverlay(Context context, MapController mapController, BusLineItem line)
    {
        super(context, mapController,line);
        this.context = context;
    }
    
    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() { 
      int resId = CameraUtils.getResourceId(12);
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
      startDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
      // The bitmap is recycled as soon as the descriptor has been built from it. The null check is
      // there because decodeResource returns null when the resource cannot be decoded.
      if(bitmap != null) {
        bitmap.recycle();
      }
        // If no descriptor could be made, the base class's default start icon is used instead.
        if (startDescriptor == null) {
          startDescriptor=super.getStartBitmapDescriptor();
        }
        return startDescriptor;
        
    }
    
    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
      int resId = CameraUtils.getResourceId(13);
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
      endDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
      if(bitmap != null) {
        bitmap.recycle();
      }
        // Same fallback as for the start icon, here to the base class's end icon.
        if (endDescriptor == null) {
          endDescriptor=super.getEndBitmapDescriptor();
        }          
        return endDescriptor;
    }
    
    @Override
    protected BitmapDescriptor getBusBitmapDescriptor() {
      int resId = CameraUtils.getResourceId(1004);
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
      busDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
      if(bitmap != null) {
        bitmap.recycle();
      }
        // Same fallback, here to the base class's bus icon.
        if (busDescriptor == null) {
          busDescriptor=super.getBusBitmapDescriptor();
        }  
        return busDescriptor;
    }
    
    @Override
    protected int getBusColor() {        
        return super.getBusColor();
    }

    @Override
    protected float getBuslineWidth() {        
        return super.getBuslineWidth();
    }

    @Override
    protected BitmapDescriptor getRoadBitmapDescriptor() {        
        return super.getRoadBitmapDescriptor();
    }
    
    @Override
    public void removeFromMap() {
        // The base class removes the overlay first, and only then are the descriptors it drew with
        // recycled. Each field is set to null so a second call skips it.
        super.removeFromMap();
        if (startDescriptor != null) {
          startDescriptor.recycle();
          startDescriptor = null;
        }

        if (endDescriptor != null) {
          endDescriptor.recycle();
          endDescriptor = null;
        }
        if (busDescriptor != null) {
          busDescriptor.recycle();
          busDescriptor = null;
        }
    }
    
    @Override
    protected boolean isUserTexture() {
      return true;//如需使用默认纹理可返回false
    }
}
