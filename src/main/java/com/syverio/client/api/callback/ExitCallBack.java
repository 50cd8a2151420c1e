/*
 * Exit callbacks. The Unity bridge forwards each of them to the game under its own method name.
 */
package com.syverio.client.api.callback;

public interface ExitCallBack {
    /** 渠道没有退出界面，由游戏自己处理退出 */
    void onNoChannelExiter();

    /** 退出游戏 */
    void doExit();
}
