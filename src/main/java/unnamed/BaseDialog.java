/*
 * Dialog that builds itself lazily. The first handleIntent reads the screen size and calls the
 * subclass's initView, later calls go to onNewIntent, and every call ends with the dialog shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

/**
 * 由 DialogStack 管理的对话框基类: 第一次收到 Intent 时取屏幕尺寸并建视图, 之后的 Intent 交给 onNewIntent;
 * 名字即类名, DialogStack 按名字查找。
 */
public abstract class BaseDialog extends Dialog implements IntentHandler
{
    protected NaviSettingCallback callback;
    protected int screenWidth;
    protected int screenHeight;
    
    /**
     * Set only in handleIntent, so initView runs once for this dialog's life, even across dismiss
     * and show.
     */
    private boolean created = false;
    
    public BaseDialog(Context context)
    {
        super(context);
    }
    
    protected abstract void initView();
    
    protected void onNewIntent(Intent intent)
    {
    }
    
    public void reload()
    {
    }
    
    /**
     * 读取屏幕尺寸(像素)
     */
    protected void initData()
    {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Pixel sizes at the first intent. They are not read again, because initData runs only
        // once.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
    
    public void setCallback(NaviSettingCallback callback)
    {
        this.callback = callback;
    }
    
    /**
     * 成为栈顶时显示, 离开栈顶时关闭
     */
    public void setActive(boolean active)
    {
        if(active)
        {
            // Checking isShowing keeps show and dismiss from running twice.
            if(!isShowing())
            {
                show();
            }
        }
        else if(isShowing())
        {
            dismiss();
        }
    }
    
    public String getName()
    {
        return getClass().getName();
    }
    
    @Override
    public void handleIntent(Intent intent)
    {
        if(!created)
        {
            created = true;
            // initData comes first so initView can use screenWidth and screenHeight.
            initData();
            initView();
        }
        else
        {
            onNewIntent(intent);
        }
        // Runs on both branches, so every intent brings the dialog to the front.
        setActive(true);
    }
}
