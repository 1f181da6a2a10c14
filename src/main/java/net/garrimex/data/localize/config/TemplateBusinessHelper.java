/*
 * Loads a locally stored configuration JSON and copies its settings into static fields of
 * ConfigDefaults for page style, the support chat and the help center. prepareDataSource is the
 * only public entry point. It reads the file once, maps the text to BusinessLogicEntity for the
 * general and online sections, then parses the same text again as a raw JSONObject for the help
 * section. Help-center parsing sets visibility flags per component, then builds three ordered
 * lists of module types (vertical, horizontal left, horizontal right) from componentSort, with
 * fixed defaults as the fallback. Settings whose section or guarded key is absent keep their
 * previous values.
 */
package net.garrimex.data.localize.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.data.model.config.BusinessLogicEntity;
import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;
import net.garrimex.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-instance enum; callers reach the logic through INSTANCE.prepareDataSource().
 */
public enum TemplateBusinessHelper {
    INSTANCE;

    // Maps help-center component ids to their module types.
    private static final Map<String, Integer> COMPONENT_TO_MODULE = new HashMap<String, Integer>() {
        {
            // A componentId missing from this map is silently dropped by parseVerticalModules and
            // parseHorizontalModules. A new component therefore needs an entry here before it can
            // be ordered.
            put("userInfoBar", FaqHomeModuleAdapter.TYPE_USER_PROFILE);
            put("searchBar", FaqHomeModuleAdapter.TYPE_SEARCH);
            put("noticeBar", FaqHomeModuleAdapter.TYPE_NOTIFICATION);
            put("inTicket", FaqHomeModuleAdapter.TYPE_ONGOING_TICKET);
            put("inTaskCenter", FaqHomeModuleAdapter.TYPE_ONGOING_TASK);
            put("bulletinBar", FaqHomeModuleAdapter.TYPE_ANNOUNCEMENT);
            put("selfService", FaqHomeModuleAdapter.TYPE_SELF_SERVICE);
            put("faqList", FaqHomeModuleAdapter.TYPE_FAQ_LIST);
            put("faqSectionList", FaqHomeModuleAdapter.TYPE_FAQ_SECTION);
        }
    };

    /**
     * useCustomStyle becomes true only when bgOptions equals 2; any other value, such as 1, sets
     * it false. A null section leaves the flag unchanged.
     */
    private void prepareCommonConfig(BusinessLogicEntity.GeneralEntity generalEntity) {
        if (generalEntity == null) {
            return;
        }
        ConfigDefaults.StyleConfig.useCustomStyle = generalEntity.getBgOptions() == 2;
    }

    /**
     * Each component section is applied only when its object is present. Inside a present section,
     * most keys default to true, so an empty object such as "inTicket": {} still turns that module
     * on.
     */
    private void prepareHelpCenterConfig(JSONObject helpConfigObject) {
        if (helpConfigObject == null) {
            return;
        }

        // The has() guard leaves showTitleIcon untouched when the key is absent. The true fallback
        // only matters when the key exists but is not a usable boolean.
        if (helpConfigObject.has("isTitleIconValid")) {
            ConfigDefaults.HelpCenterConfig.showTitleIcon = helpConfigObject.optBoolean("isTitleIconValid", true);
        }

        JSONObject searchBarConfig = helpConfigObject.optJSONObject("searchBar");
        if (helpConfigObject.has("isSearchValid")) {
            ConfigDefaults.HelpCenterConfig.showSearchBar = helpConfigObject.optBoolean("isSearchValid", true);
        }
        // showAISearch is set independently of showSearchBar, so it can be true while the search
        // bar itself is hidden.
        if (searchBarConfig != null) {
            ConfigDefaults.HelpCenterConfig.showAISearch = searchBarConfig.optBoolean("isAISearchValid", true);
        }

        JSONObject userInfoBar = helpConfigObject.optJSONObject("userInfoBar");
        if (userInfoBar != null) {
            // The four child flags are ANDed with isValid, so "isValid": false hides avatar,
            // nickname and both history entries even if their own keys are true.
            boolean isUserInfoBarValid = userInfoBar.optBoolean("isValid", true);
            ConfigDefaults.HelpCenterConfig.showUserInfoBar = isUserInfoBarValid;
            ConfigDefaults.HelpCenterConfig.showAvatar = isUserInfoBarValid && userInfoBar.optBoolean("isAvatarValid", true);
            ConfigDefaults.HelpCenterConfig.showNickname = isUserInfoBarValid && userInfoBar.optBoolean("isNickNameValid", true);
            ConfigDefaults.HelpCenterConfig.showHistoryTicket = isUserInfoBarValid && userInfoBar.optBoolean("isHistoryTicketValid", true);
            ConfigDefaults.HelpCenterConfig.showHistoryTask = isUserInfoBarValid && userInfoBar.optBoolean("isHistoryTaskCenterValid", true);
            // profileFields is replaced whenever userInfoBar is present, so a section without
            // profileFields clears any earlier list to empty.
            ConfigDefaults.HelpCenterConfig.profileFields = parseUserInfoBarProfileFields(userInfoBar);
        }

        JSONObject bulletinBar = helpConfigObject.optJSONObject("bulletinBar");
        if (bulletinBar != null) {
            ConfigDefaults.HelpCenterConfig.showBulletinBar = bulletinBar.optBoolean("isValid", true);
            if (bulletinBar.has("intervals")) {
                // The interval is clamped to at least one second, so 0 or -5 becomes 1. It is
                // written only when the key exists, unlike the notice bar interval, which is
                // always written and falls back to 3.
                ConfigDefaults.HelpCenterConfig.bulletinBarIntervalSec = Math.max(1, bulletinBar.optInt("intervals", 3));
            }
        }

        JSONObject inTaskCenter = helpConfigObject.optJSONObject("inTaskCenter");
        if (inTaskCenter != null) {
            ConfigDefaults.HelpCenterConfig.showInTaskCenter = inTaskCenter.optBoolean("isValid", true);
        }

        JSONObject inTicket = helpConfigObject.optJSONObject("inTicket");
        if (inTicket != null) {
            ConfigDefaults.HelpCenterConfig.showInTicket = inTicket.optBoolean("isValid", true);
        }

        JSONObject selfService = helpConfigObject.optJSONObject("selfService");
        if (selfService != null) {
            ConfigDefaults.HelpCenterConfig.showSelfServiceModule = selfService.optBoolean("isValid", true);
        }

        JSONObject noticeBar = helpConfigObject.optJSONObject("noticeBar");
        if (noticeBar != null) {
            ConfigDefaults.HelpCenterConfig.showNotice = noticeBar.optBoolean("isNoticeValid", true);
            ConfigDefaults.HelpCenterConfig.showNoticeIcon = noticeBar.optBoolean("isNoticeIconValid", true);
            ConfigDefaults.HelpCenterConfig.noticeBarIntervalSec = Math.max(1, noticeBar.optInt("intervals", 3));
        }

        JSONObject faqListConfig = helpConfigObject.optJSONObject("faqList");
        if (faqListConfig != null) {
            ConfigDefaults.HelpCenterConfig.showFaqList = faqListConfig.optBoolean("isFaqListValid", true);
            ConfigDefaults.HelpCenterConfig.showFaqListTitle = faqListConfig.optBoolean("isTitleValid", true);
            ConfigDefaults.HelpCenterConfig.showFaqListTitleIcon = faqListConfig.optBoolean("isTitleIconValid", true);
            ConfigDefaults.HelpCenterConfig.showFaqListFaqIcon = faqListConfig.optBoolean("isFaqIconValid", true);
        }

        JSONObject faqSectionListConfig = helpConfigObject.optJSONObject("faqSectionList");
        if (faqSectionListConfig != null) {
            ConfigDefaults.HelpCenterConfig.showFaqSectionList = faqSectionListConfig.optBoolean("isValid", true);
            ConfigDefaults.HelpCenterConfig.showFaqSectionListTitle = faqSectionListConfig.optBoolean("isTitleValid", true);
            ConfigDefaults.HelpCenterConfig.showFaqSectionListTitleIcon = faqSectionListConfig.optBoolean("isTitleIconValid", true);
            ConfigDefaults.HelpCenterConfig.showFaqSectionListFaqIcon = faqSectionListConfig.optBoolean("isFaqIconValid", true);
            // Only arrangement 1 selects list layout. A missing key falls back to 2, and any other
            // value also gives false.
            ConfigDefaults.HelpCenterConfig.faqSectionListAsList = faqSectionListConfig.optInt("arrangement", 2) == 1;
        }

        // This runs even when componentSort is absent; the null path there restores all three
        // default orders.
        parseHelpComponentSort(helpConfigObject.optJSONObject("componentSort"));
    }

    /**
     * Trims each entry and drops blank ones, keeping array order. For example, [" name ", "",
     * "level"] yields ["name", "level"]. Null input or a missing array yields an empty list, never
     * null.
     */
    private static List<String> parseUserInfoBarProfileFields(JSONObject userInfoBar) {
        List<String> fields = new ArrayList<>();
        if (userInfoBar == null) {
            return fields;
        }
        JSONArray arr = userInfoBar.optJSONArray("profileFields");
        if (arr == null) {
            return fields;
        }
        for (int i = 0; i < arr.length(); i++) {
            String field = arr.optString(i, "").trim();
            if (field.length() > 0) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Pairs a module type with its configured position "no" so that entries can be sorted before
     * being collected.
     */
    private static class SortItem {
        final int moduleType;
        final int no;

        SortItem(int moduleType, int no) {
            this.moduleType = moduleType;
            this.no = no;
        }
    }

    /**
     * The same "horizontal" array is scanned twice, once for location 0 (left) and once for
     * location 1 (right). Each of the three lists falls back to its default on its own when it
     * comes out empty, so one empty side does not reset the others.
     */
    private void parseHelpComponentSort(JSONObject componentSort) {
        if (componentSort == null) {
            applyDefaultHelpComponentSort();
            return;
        }
        List<Integer> vertical = parseVerticalModules(componentSort.optJSONArray("vertical"));
        List<Integer> horizontalLeft = parseHorizontalModules(componentSort.optJSONArray("horizontal"), 0);
        List<Integer> horizontalRight = parseHorizontalModules(componentSort.optJSONArray("horizontal"), 1);

        ConfigDefaults.HelpCenterConfig.verticalModules = vertical.isEmpty() ? getDefaultVerticalModules() : vertical;
        ConfigDefaults.HelpCenterConfig.horizontalLeftModules = horizontalLeft.isEmpty() ? getDefaultHorizontalLeftModules() : horizontalLeft;
        ConfigDefaults.HelpCenterConfig.horizontalRightModules = horizontalRight.isEmpty() ? getDefaultHorizontalRightModules() : horizontalRight;
    }

    private void applyDefaultHelpComponentSort() {
        ConfigDefaults.HelpCenterConfig.verticalModules = getDefaultVerticalModules();
        ConfigDefaults.HelpCenterConfig.horizontalLeftModules = getDefaultHorizontalLeftModules();
        ConfigDefaults.HelpCenterConfig.horizontalRightModules = getDefaultHorizontalRightModules();
    }

    /**
     * Each default getter returns a fresh list, so the lists stored in ConfigDefaults never share
     * an instance.
     */
    private List<Integer> getDefaultVerticalModules() {
        List<Integer> modules = new ArrayList<>();
        modules.add(FaqHomeModuleAdapter.TYPE_SEARCH);
        modules.add(FaqHomeModuleAdapter.TYPE_NOTIFICATION);
        modules.add(FaqHomeModuleAdapter.TYPE_FAQ_LIST);
        modules.add(FaqHomeModuleAdapter.TYPE_FAQ_SECTION);
        return modules;
    }

    private List<Integer> getDefaultHorizontalLeftModules() {
        List<Integer> modules = new ArrayList<>();
        modules.add(FaqHomeModuleAdapter.TYPE_SEARCH);
        modules.add(FaqHomeModuleAdapter.TYPE_NOTIFICATION);
        modules.add(FaqHomeModuleAdapter.TYPE_FAQ_LIST);
        return modules;
    }

    private List<Integer> getDefaultHorizontalRightModules() {
        List<Integer> modules = new ArrayList<>();
        modules.add(FaqHomeModuleAdapter.TYPE_FAQ_SECTION);
        return modules;
    }

    /**
     * modules stays empty until sortAndCollect runs, so the contains check here never filters
     * anything. Repeated ids all become items, and sortAndCollect keeps the occurrence with the
     * smallest no.
     */
    private List<Integer> parseVerticalModules(JSONArray verticalArray) {
        List<Integer> modules = new ArrayList<>();
        if (verticalArray == null) {
            return modules;
        }

        List<SortItem> items = new ArrayList<>();
        for (int i = 0; i < verticalArray.length(); i++) {
            JSONObject item = JsonHelper.getJsonObject(verticalArray, i);
            if (item == null) {
                continue;
            }
            String componentId = item.optString("componentId");
            Integer moduleType = COMPONENT_TO_MODULE.get(componentId);
            if (moduleType != null && !modules.contains(moduleType)) {
                // An item without "no" gets Integer.MAX_VALUE and sorts after every numbered item.
                items.add(new SortItem(moduleType, item.optInt("no", Integer.MAX_VALUE)));
            }
        }
        sortAndCollect(items, modules);
        return modules;
    }

    private List<Integer> parseHorizontalModules(JSONArray componentArray, int targetLocation) {
        List<Integer> modules = new ArrayList<>();
        if (componentArray == null) {
            return modules;
        }

        List<SortItem> items = new ArrayList<>();
        for (int i = 0; i < componentArray.length(); i++) {
            JSONObject item = JsonHelper.getJsonObject(componentArray, i);
            if (item == null) {
                continue;
            }
            // Items without "location" count as 0, so they land in the left list.
            int location = item.optInt("location", 0);
            if (location != targetLocation) {
                continue;
            }
            String componentId = item.optString("componentId");
            Integer moduleType = COMPONENT_TO_MODULE.get(componentId);
            if (moduleType != null && !modules.contains(moduleType)) {
                items.add(new SortItem(moduleType, item.optInt("no", Integer.MAX_VALUE)));
            }
        }
        sortAndCollect(items, modules);
        return modules;
    }

    /**
     * Collections.sort is stable, so equal "no" values keep their array order. For example,
     * searchBar(no 2), faqList(no 1) and searchBar(no 5) sort to faqList, searchBar, searchBar;
     * the duplicate check then yields [faqList, searchBar].
     */
    private void sortAndCollect(List<SortItem> items, List<Integer> modules) {
        Collections.sort(items, new Comparator<SortItem>() {
            @Override
            public int compare(SortItem o1, SortItem o2) {
                return Integer.compare(o1.no, o2.no);
            }
        });
        for (SortItem item : items) {
            if (!modules.contains(item.moduleType)) {
                modules.add(item.moduleType);
            }
        }
    }

    /**
     * The caller must pass a non-null entity; prepareDataSource checks this first. A null history
     * ticket leaves showHistoryTicket at its previous value.
     */
    private void prepareCustomerServiceConfig(BusinessLogicEntity.OnLineEntity onLineEntity) {
        ConfigDefaults.SupportConfig.showNavBarTitleIcon = onLineEntity.getIsNavBarTitleIconValid();
        ConfigDefaults.SupportConfig.showPortrait = onLineEntity.getIsHeadValid();
        ConfigDefaults.SupportConfig.showNickname = onLineEntity.getIsExternalName();
        ConfigDefaults.SupportConfig.showSendTime=onLineEntity.getIsSendTime();
        if(onLineEntity.getHistoryTicket()!=null){
            ConfigDefaults.SupportConfig.showHistoryTicket=onLineEntity.getHistoryTicket().getIsValid();
        }
    }

    /**
     * The order of steps is general style, then support chat, then help center. Any exception ends
     * the remaining steps, but settings already written stay applied, and the error is only
     * printed.
     */
    public void prepareDataSource() {
        try {
            String commonConfigJson = FileUtil.getContentFromFile(LocalizeUtil.getFileLocation(22));
            // TextUtils.isEmpty treats null and "" alike, so a missing or empty file leaves every
            // setting, including the default module orders, as it was.
            if (TextUtils.isEmpty(commonConfigJson)) {
                return;
            }
            BusinessLogicEntity logic = JsonHelper.toJavaObject(commonConfigJson, BusinessLogicEntity.class);
            if (logic != null) {
                prepareCommonConfig(logic.getGeneral());
                if (logic.getOnLine() != null) {
                    prepareCustomerServiceConfig(logic.getOnLine());
                }
            }

            // The help section is read from raw JSON rather than from the mapped entity. If "help"
            // is absent, prepareHelpCenterConfig returns at once and the component orders are not
            // reset to defaults.
            JSONObject helpConfigObject = new JSONObject(commonConfigJson).optJSONObject("help");
            prepareHelpCenterConfig(helpConfigObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
