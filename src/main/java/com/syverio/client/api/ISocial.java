/*
 * Invites, challenges and achievements, each answering through a SocialCallBack; showAchivement
 * takes its callback first, then custom parameters.
 */
package com.syverio.client.api;

import com.syverio.client.api.callback.SocialCallBack;
import com.syverio.client.api.entity.AchivementInfo;
import com.syverio.client.api.entity.InviteInfo;
import com.syverio.client.api.entity.RequestChallengeInfo;

public interface ISocial {
    void invite(InviteInfo inviteInfo, SocialCallBack callBack);

    void requestChallenge(RequestChallengeInfo requestChallengeInfo, SocialCallBack callBack);

    void showAchivement(SocialCallBack callBack, String customParams);

    void updateAchivement(AchivementInfo achivementInfo, SocialCallBack callBack);
}
