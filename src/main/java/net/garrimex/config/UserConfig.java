package net.garrimex.config;

/**
 * The user's profile that a login carries; GarriMexSupport.login copies it into UserSession:
 * the name into userName, the avatar URL into userAvatar, the server id into serverId and the
 * custom data (a JSON object as text, e.g. the profile fields the help center shows) into
 * extraJson. Unset values are the anonymous user's.
 */
public class UserConfig {
    private final String userName;
    private final String userAvatar;
    private final String serverId;
    private final String customData;

    private UserConfig(Builder builder) {
        this.userName = builder.userName;
        this.userAvatar = builder.userAvatar;
        this.serverId = builder.serverId;
        this.customData = builder.customData;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getServerId() {
        return serverId;
    }

    public String getCustomData() {
        return customData;
    }

    public static class Builder {
        private String userName = "anonymous";
        private String userAvatar = "";
        private String serverId = "-1";
        private String customData = "{}";

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
