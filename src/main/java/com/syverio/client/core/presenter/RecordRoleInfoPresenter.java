/*
 * Turns the two role requests of RecordRoleInfoModel into results for the game. Each public method
 * writes a begin trace and sends the request. When the reply arrives, it moves onto the activity's
 * UI thread and parses the reply once into a BaseResponse. It then reports one of three outcomes
 * to the callback registered on SYVERIO: success, a server-side failure with the server's code and
 * message, or a network failure. A result trace is written on every path. The registered role-info
 * callback must be set before either method runs, because it is fetched directly each time.
 */
package com.syverio.client.core.presenter;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.core.entity.BaseResponse;
import com.syverio.client.core.model.RecordRoleInfoModel;
import com.syverio.client.core.report.XGMonitor;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordRoleInfoPresenter {

    /**
     * The reply of a 200 answer; null for another answer or a body that holds no reply.
     */
    private static BaseResponse parseResponse(int code, String result) {
        try {
            return code == 200 ? new Gson().fromJson(result, BaseResponse.class) : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * One model instance serves both requests; RecordRoleInfoModel has no fields, so no state
     * carries over between calls.
     */
    private RecordRoleInfoModel model = new RecordRoleInfoModel();

    public void recordRoleInfo(final Activity activity, RoleInfo roleInfo, String isCreateRole, String channelData) {
        XGMonitor.getInstance().xgTrace("xgRecordRoleInfoBegin","0","");
        model.RecordRoleInfo(roleInfo,isCreateRole,channelData, new IHttpExecuteCallback() {
            @Override
            public void callback(final int code, final String result) {
                // runOnUiThread moves the trace and the game callback onto the main thread,
                // running at once if the reply already arrived there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-200 status, or a 200 body that holds no reply, reaches the game
                        // as -1001 "NET WORK ERROR". The real status goes only into the trace.
                        BaseResponse res = parseResponse(code, result);
                        if (res != null) {
                            if (res.isSuccess()) {
                                XGMonitor.getInstance().xgTrace("xgRecordRoleInfoResult", "0", "");
                                SYVERIO.getInstance().getRecordRoleInfoCallback().onRecordRoleInfoSuccess();
                            } else {
                                // A parsed reply that is not a success passes the server's own
                                // code and message to the game, unlike the network branch below.
                                XGMonitor.getInstance().xgTrace("xgRecordRoleInfoResult", "1", String.format(Locale.getDefault(), "code = %d, msg = %s", res.code, res.msg));
                                SYVERIO.getInstance().getRecordRoleInfoCallback().onRecordRoleInfoFail(res.code, res.msg);
                            }
                        } else {
                            XGMonitor.getInstance().xgTrace("xgRecordRoleInfoResult", "1", String.format(Locale.getDefault(), "code = %d, msg = %s", code, "网络异常"));
                            SYVERIO.getInstance().getRecordRoleInfoCallback().onRecordRoleInfoFail(-1001, "NET WORK ERROR");
                        }
                    }
                });
            }
        });
    }

    /**
     * On success the game receives the reply's data field as a string; maxReturnCnt is forwarded
     * to the model untouched.
     */
    public void getRoleNamesSortByWeight(final Activity activity ,String maxReturnCnt) {
        XGMonitor.getInstance().xgTrace("xgGetRoleNamesSortByWeightBegin","0","");
        model.QueryHistoricalRoleNames(maxReturnCnt, new IHttpExecuteCallback() {
            @Override
            public void callback(final int code, final String result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseResponse res = parseResponse(code, result);
                        if (res != null) {
                            if (res.isSuccess()) {
                                // The body is parsed a second time with org.json to read the data
                                // field. A reply without that field throws JSONException, which is
                                // reported as XGErrorCode.FAIL with the exception message.
                                try{
                                    // This success trace is written before data is read, so a
                                    // reply missing data leaves both a 0 and a 1 result trace.
                                    XGMonitor.getInstance().xgTrace("xgGetRoleNamesSortByWeightResult", "0", "");
                                    JSONObject rootData = new JSONObject(result);
                                    SYVERIO.getInstance().getRecordRoleInfoCallback().onGetRoleNamesSortByWeightSuccess( rootData.getString("data"));
                                }catch (JSONException e ){
                                    e.printStackTrace();
                                    XGMonitor.getInstance().xgTrace("xgGetRoleNamesSortByWeightResult", "1", e.getMessage());
                                    SYVERIO.getInstance().getRecordRoleInfoCallback().onGetRoleNamesSortByWeightFail(XGErrorCode.FAIL, e.getMessage());
                                }
                            } else {
                                XGMonitor.getInstance().xgTrace("xgGetRoleNamesSortByWeightResult", "1", String.format(Locale.getDefault(), "code = %d, msg = %s", res.code, res.msg));
                                SYVERIO.getInstance().getRecordRoleInfoCallback().onGetRoleNamesSortByWeightFail(res.code, res.msg);
                            }
                        } else {
                            // Same fallback as recordRoleInfo: a non-200 status or a reply that
                            // will not parse reaches the game as -1001.
                            XGMonitor.getInstance().xgTrace("xgGetRoleNamesSortByWeightResult", "1", String.format(Locale.getDefault(), "code = %d, msg = %s", code, "网络异常"));
                            SYVERIO.getInstance().getRecordRoleInfoCallback().onGetRoleNamesSortByWeightFail(-1001, "NET WORK ERROR");
                        }
                    }
                });
            }
        });
    }
}
