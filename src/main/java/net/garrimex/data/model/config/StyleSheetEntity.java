/*
 * Holds the parsed style sheet in three optional groups: general colours and font, help-center
 * values, and customer-service image URLs. There are no setters, so a missing group or value reads
 * as null, false or 0. Colour blocks share ColorTransparencyEntity, and only its gradient is
 * converted when read.
 */
package net.garrimex.data.model.config;

import com.google.gson.JsonObject;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * The style sheet (config file 21): general colours, and the help-center and customer-service
 * image URLs. The component styles are read from the raw JSON.
 */
public class StyleSheetEntity {
    /**
     * Each group is null when the sheet lacks it.
     */
    private GeneralEntity general;
    private HelpEntity help;
    private OnLineEntity onLine;

    public GeneralEntity getGeneral() {
        return general;
    }

    public HelpEntity getHelp() {
        return help;
    }

    public OnLineEntity getOnLine() {
        return onLine;
    }

    public static class GeneralEntity {
        private ColorTransparencyEntity navBar;
        /**
         * vertical is kept as a raw string next to the two image URLs; its format isn't parsed
         * here.
         */
        private String vertical;
        private String verticalImgUrl;
        private String horizontalImgUrl;
        private ColorTransparencyEntity frontColor;
        private String textColor;
        private String highlightColor;
        private String buttonColor;
        private ColorTransparencyEntity userMsgBubble;
        /**
         * fontSize is a double and is 0.0 when the sheet gives none.
         */
        private double fontSize;

        public ColorTransparencyEntity getNavBar() {
            return navBar;
        }

        public String getVertical() {
            return vertical;
        }

        public String getVerticalImgUrl() {
            return verticalImgUrl;
        }

        public String getHorizontalImgUrl() {
            return horizontalImgUrl;
        }

        public ColorTransparencyEntity getFrontColor() {
            return frontColor;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getHighlightColor() {
            return highlightColor;
        }

        public String getButtonColor() {
            return buttonColor;
        }

        public ColorTransparencyEntity getUserMsgBubble() {
            return userMsgBubble;
        }

        public double getFontSize() {
            return fontSize;
        }

        /**
         * Used by navBar, frontColor and userMsgBubble; color and fontColor stay raw strings.
         */
        public static class ColorTransparencyEntity {
            private String color;
            private double transparency;
            /**
             * Stored as Gson's JsonObject, so a gradient of any nested shape is held without a
             * fixed class.
             */
            private JsonObject gradient;
            private String fontColor;

            public String getColor() {
                return color;
            }

            public double getTransparency() {
                return transparency;
            }

            /**
             * Null when the style gives no gradient.
             */
            public JSONObject getGradient() {
                // The conversion goes through the JSON text on each call, so every call returns a
                // new org.json object, and edits to it don't reach the stored gradient.
                return gradient == null ? null : JsonHelper.getJsonObject(gradient.toString());
            }

            public String getFontColor() {
                return fontColor;
            }
        }
    }

    public static class HelpEntity {
        /**
         * Help-center values are plain strings, unlike general's navBar, which is a colour block.
         */
        private String navBar;
        private String noticeBar;
        private String faqList;
        private String faqSectionList;

        public String getNavBar() {
            return navBar;
        }

        public String getNoticeBar() {
            return noticeBar;
        }

        public String getFaqList() {
            return faqList;
        }

        public String getFaqSectionList() {
            return faqSectionList;
        }
    }

    public static class OnLineEntity {
        private String navBar;
        /**
         * Each image URL is null when absent.
         */
        private String robotImgUrl;
        private String customerImgUrl;
        private String userImgUrl;

        public String getNavBar() {
            return navBar;
        }

        public String getRobotImgUrl() {
            return robotImgUrl;
        }

        public String getCustomerImgUrl() {
            return customerImgUrl;
        }

        public String getUserImgUrl() {
            return userImgUrl;
        }
    }
}
