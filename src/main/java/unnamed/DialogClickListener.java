/*
 * Implementers handle left and right button presses, each passed an int.
 */
package unnamed;

/**
 * 对话框回调。支持两个button的处理。
 */
public interface DialogClickListener {
    void leftOnclick(int which);
    void rightOnclick(int which);
}
