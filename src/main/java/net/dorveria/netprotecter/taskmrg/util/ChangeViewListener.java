package net.dorveria.netprotecter.taskmrg.util;

/**
 * Single-method callback; the meaning of each state value is defined by the implementers.
 */
public interface ChangeViewListener
{

    /**
     * @Description: 修改标题显示的回调接口
     * @param state
     */
    public void changeTitleState(int state);

}
