/*
 * Carries one banner's fields as strings, with no behavior of its own; strAnim takes the server's
 * animation value, which Consts names with its BANNER_ANIM_ constants.
 */
package th.zenbeno.loginsdk;

/**
 * One banner of the banner server's answer.
 */
public class BannerInfo {
    public String strBannerId;
    public String strGameId;
    public String strActionType;
    public String strCheckPackage;
    public String strPackageName;
    public String strPackageUrl;
    public String strImageUrl;
    public String strPosition;
    public String strAnim;

    /**
     * Each argument is stored in the field of the same name, with no trimming and no null check.
     */
    public BannerInfo(String strBannerId, String strGameId, String strActionType, String strCheckPackage, String strPackageName,
                      String strPackageUrl, String strImageUrl, String strPosition, String strAnim) {
        this.strBannerId = strBannerId;
        this.strGameId = strGameId;
        this.strActionType = strActionType;
        this.strCheckPackage = strCheckPackage;
        this.strPackageName = strPackageName;
        this.strPackageUrl = strPackageUrl;
        this.strImageUrl = strImageUrl;
        this.strPosition = strPosition;
        this.strAnim = strAnim;
    }
}
