/*
 * Holds the string names the activities use with SharedPreferences: shareManager names the private
 * preferences file, and every other field is a key inside that file. The fields are instance
 * members, not static, so callers create an instance to read them.
 */
package com.zalvabex.ioslockscreen;

public class SharePreferencesManager {

    public String shareManager = "shareManager";
    public String sharePadCode = "sharePadCode";
    public String sharePadCodeSetuped = "sharePadCodeSetuped";
    public String sharePasswordSetuped = "sharePasswordSetuped";
    public String appStatus = "appStatus";
    public String sharePadCodeChosen = "sharePadCodeChosen";
    public String sharePasswordChosen = "sharePasswordChosen";

    /**
     * Read with a default of true in ChooseLockTypeActivity, so slide counts as chosen until
     * something writes false here.
     */
    public String shareSlideChosen = "shareSlideChosen";

    public String shareBackupPass = "shareBackupPass";

    public String sharePassword = "sharePassword";
    public String shareStaticWall = "shareStaticWall";

    public String shareUriWall = "shareUriWall";

    public String shareWallSelected = "shareWallSelected";
    public String shareUriSelected = "shareUriSelected";
    public String shareBootCompleted = "shareBootCompleted";
    public String shareTextColor = "shareTextColor";
}
