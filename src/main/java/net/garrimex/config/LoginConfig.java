/*
 * Carries a user id and a UserConfig into login as an immutable pair, created through the nested
 * Builder.
 */
package net.garrimex.config;

import net.garrimex.common.UserSession;

public class LoginConfig {
    public String getUserId() {
        return this.userId;
    }

    public UserConfig getUserConfig() {
        return this.userConfig;
    }

    private final String userId;
    private final UserConfig userConfig;

    private LoginConfig(String userId, UserConfig userConfig) {
        this.userId = userId;
        this.userConfig = userConfig;
    }

    public static class Builder {
        private String userId;
        private UserConfig userConfig;

        /**
         * The default id is read from UserSession.userKey when the Builder is created, so later
         * changes to userKey do not reach it. userConfig stays null unless it is set.
         */
        public Builder() {
            this.userId = UserSession.userKey;
        }

        public LoginConfig.Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public LoginConfig.Builder setUserConfig(UserConfig userConfig) {
            this.userConfig = userConfig;
            return this;
        }

        public LoginConfig build() {
            return new LoginConfig(this.userId, this.userConfig);
        }

        /**
         * Overwrites both stored values, null included, before building.
         */
        public LoginConfig build(String userId, UserConfig userConfig) {
            this.userId = userId;
            this.userConfig = userConfig;
            return this.build();
        }
    }
}
