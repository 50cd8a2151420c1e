/*
 * Game-config reply: BaseResponse's code and msg, with the config as data.
 */
package com.syverio.client.core.entity;

import com.syverio.client.core.manager.GameConfigManager;

public class XGGameConfigResponse extends BaseResponse {
    public GameConfigManager.XGGameConfig data;
}
