/*
 * Holds the parsed business template: the general background option and the customer-service
 * switches named isNavBarTitleIconValid, isHeadValid, isExternalName and isSendTime, plus the
 * history-ticket switch. There are no setters, so any value missing from the template keeps its
 * Java default.
 */
package net.garrimex.data.model.config;

/**
 * The business template (config file 22): the general and customer-service parts. The help-center
 * part is read from the raw JSON.
 */
public class BusinessLogicEntity {
    /**
     * Both parts are null when the template lacks them, so callers check before reading any
     * switch.
     */
    private GeneralEntity general;
    private OnLineEntity onLine;

    public GeneralEntity getGeneral() {
        return general;
    }

    public OnLineEntity getOnLine() {
        return onLine;
    }

    public static class GeneralEntity {
        /**
         * bgOptions is 0 when the template gives none.
         */
        private int bgOptions;

        public int getBgOptions() {
            return bgOptions;
        }
    }

    public static class OnLineEntity {
        private boolean isNavBarTitleIconValid;
        private boolean isHeadValid;
        private boolean isExternalName;
        private boolean isSendTime;
        /**
         * This is null when the online part has no history-ticket block, so it must be checked
         * before calling getIsValid.
         */
        private HistoryTicketEntity historyTicket;

        public boolean getIsNavBarTitleIconValid() {
            return isNavBarTitleIconValid;
        }

        public boolean getIsHeadValid() {
            return isHeadValid;
        }

        public boolean getIsExternalName() {
            return isExternalName;
        }

        public boolean getIsSendTime() {
            return isSendTime;
        }

        public HistoryTicketEntity getHistoryTicket() {
            return historyTicket;
        }
    }

    public static class HistoryTicketEntity {
        private boolean isValid;

        public boolean getIsValid() {
            return isValid;
        }
    }
}
