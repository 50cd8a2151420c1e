/*
 * Push setup: a message callback, local notifications and quiet hours, each set by its own call
 * that returns nothing.
 */
package com.syverio.client.api;

import com.syverio.client.api.callback.MessageCallBack;

public interface IPush {
    void setXGMessageCallBack(MessageCallBack messageCallBack);

    /**
     * Date and time come as separate numbers, followed by the repeat count, interval and unit.
     */
    void addLocalNotification(int year, int month, int date, int hourOfDay, int minute, int second, int repeatNum, int repeatInterval, int repeatUnit);

    void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute);

    void setNotificaitonOnForeground(String show);

    void setPushCheck(String useCheck);

    void setResourcePackageName(String packageName);
}
