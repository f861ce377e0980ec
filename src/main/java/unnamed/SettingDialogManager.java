/*
 * Specializes DialogStack for the navigation settings panel. create builds a NaviSettingDialog
 * only for CLASS_NAME and hands it the manager's callback and a back-key handler. The close
 * methods dismiss currentView around the base pop and clearAll.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class SettingDialogManager extends DialogStack
{
    private Context context;
    public static final String CLASS_NAME = NaviSettingDialog.class.getName();
    private NaviSettingCallback callback;
    
    public SettingDialogManager(Context context)
    {
        this.context = context;
    }
    
    
    @Override
    public void create(String className)
    {
        if(className.equals(CLASS_NAME))
        {
            currentView = new NaviSettingDialog(context);
            // The callback is copied in at creation, so a later setCallback does not reach a
            // dialog already cached.
            currentView.setCallback(callback);
            currentView.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is always consumed. It asks the callback to close instead of letting
                    // the dialog cancel itself, and without a callback nothing visible happens.
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    { if(callback != null)
                        callback.dilogClose();
                        return true;
                    }
                    return false;
                }
            });
        }
        if(null != currentView)
        {
            views.add(currentView);
        }
    }
    
    public void setCallback(NaviSettingCallback callback){
        this.callback = callback;
    }
    
    public void popAndDismiss()
    {
        // pop leaves currentView on the dialog that was on top, so this dismisses that dialog.
        pop();
        if(currentView!=null)
        {
            currentView.dismiss();
        }
    }
    
    public void pop2(){
        pop();
    }
    /**
     * 关闭显示中的对话框并清空栈
     */
    public void release(){
        if(currentView!=null)
        {
            currentView.dismiss();
        }
        clearAll();
        // Cleared so that refresh and popAndDismiss no longer touch the dismissed dialog.
        currentView = null;
    }
    public void refresh(){
        if(currentView!=null)
        {
            currentView.reload();
        }
    }
    
    @Override
    public boolean canOpen(String clsName)
    {
        return true;
    }
    
}
