// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account a Platform holds after a
// sign-in (user id, name, icon, gender and access token). Kept in memory for the process.
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String userName;
    private String userIcon;
    private String userGender;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getToken() {
        return token;
    }

    void fill(ShareSDK.Identity id) {
        userId = id.userId;
        userName = id.userName;
        userIcon = id.userIcon;
        userGender = id.gender;
        token = id.token;
    }

    void clear() {
        userId = userName = userIcon = userGender = token = null;
    }
}
