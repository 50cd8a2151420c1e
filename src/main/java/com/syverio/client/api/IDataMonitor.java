/*
 * Each call reports one game event; most take the RoleInfo it belongs to, while the two load
 * events and onPayFinish take none, and addCommonAttribute sets a key and value rather than an
 * event. Counts and amounts are ints, and extra detail goes as text in customParams, except in
 * onEvent, which takes a JSONObject.
 */
package com.syverio.client.api;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;

import org.json.JSONObject;

/**
 * 数据上报
 */
public interface IDataMonitor {
    void onCreateRole(RoleInfo roleInfo);

    void onEnterGame(RoleInfo roleInfo);

    void onRoleLevelup(RoleInfo roleInfo);

    void onEvent(RoleInfo roleInfo, String eventId, String eventLabel, int eventCount, JSONObject eventData);

    /**
     * Begin, success and fail take the same parameters, one call for each outcome of a mission
     * step.
     */
    void onMissionBegin(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionStep, String customParams);

    void onMissionSuccess(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionStep, String customParams);

    void onMissionFail(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionStep, String customParams);

    void onNewUserMission(RoleInfo roleInfo);

    void onGameLoadConfig();

    void onGameLoadResource();

    void onPayFinish(PayInfo payInfo);

    void onPublicFunCodeUse(RoleInfo roleInfo, String funCode, String funName, String customParams, String funValue);

    void onPrivateFunCodeUse(RoleInfo roleInfo, String funCode, String funName, String customParams, String funValue);

    void onVirtualCurrencyConsume(RoleInfo roleInfo, int amount, String currencyName, int consumeAmount, String operateAction, int totalAmount, String customParams);

    void onVirtualCurrencyPurchase(RoleInfo roleInfo, int amount, String currencyName, int purchaseAmount, String operateAction);

    void onVirtualCurrencyReward(RoleInfo roleInfo, int amount, String currencyName, int rewardAmount, String operateAction, String rewardType, String rewardId);

    void addCommonAttribute(String key, String value);
}
