/*
 * Share content read from a JSON object: parseJson fills the five fields once, and the getters
 * hand them out unchanged.
 */
package com.syverio.client.api.entity;

import org.json.JSONObject;

public class ShareInfo {
    private String shareTitle;
    private String shareContent;
    private String shareLinkUrl;
    private String sharePictureUrl;
    private String sharePicturePath;

    /**
     * Each member is read with optString, so a missing key gives an empty string rather than null,
     * other keys are ignored, and a null object throws.
     */
    public static ShareInfo parseJson(JSONObject json) {
        ShareInfo info = new ShareInfo();
        info.shareTitle = json.optString("shareTitle");
        info.shareContent = json.optString("shareContent");
        info.shareLinkUrl = json.optString("shareLinkUrl");
        info.sharePictureUrl = json.optString("sharePictureUrl");
        info.sharePicturePath = json.optString("sharePicturePath");
        return info;
    }

    public String getShareTitle() { return shareTitle; }
    public String getShareContent() { return shareContent; }
    public String getShareLinkUrl() { return shareLinkUrl; }
    public String getSharePictureUrl() { return sharePictureUrl; }
    /** A local image file; empty for a text and link share. */
    public String getSharePicturePath() { return sharePicturePath; }
}
