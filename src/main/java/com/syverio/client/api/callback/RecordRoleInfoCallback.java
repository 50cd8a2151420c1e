/*
 * Success and failure pairs for recording role info and for fetching role names sorted by weight.
 */
package com.syverio.client.api.callback;

public interface RecordRoleInfoCallback {
    void onRecordRoleInfoSuccess();

    void onRecordRoleInfoFail(int code, String msg);

    void onGetRoleNamesSortByWeightSuccess(String roleNames);

    void onGetRoleNamesSortByWeightFail(int code, String msg);
}
