/*
 * getProfile builds a new Profile on every call, holding only the application's package name as
 * its id. Nothing is cached, and AppState must already hold the application when it is called.
 */
package app.config;

public class AppProfileHolder {
    private static final AppProfileHolder instance = new AppProfileHolder();

    public static class Profile {
        public String appId;
    }

    public static AppProfileHolder getInstance() {
        return instance;
    }

    /** The app's profile: its id is the application id (package name). */
    public Profile getProfile() {
        Profile profile = new Profile();
        profile.appId = AppState.getApplication().getPackageName();
        return profile;
    }
}
