/*
 * Plain data holder for one self-service tile; the grid adapter reads its content, size and
 * background fields and passes it back to the click listener. Its defaults describe a 1×1 FAQ tile
 * with a color background and no alpha set.
 */
package net.garrimex.ui.adapter.faq.home;

import org.json.JSONObject;

public class SelfServiceModuleItem
{
    public static final int ACTION_FAQ = 1;
    public static final int ACTION_RPA = 2;
    public static final int ACTION_FORM = 3;
    public static final int ACTION_WEB = 4;

    public String id;
    public String icon;
    public String title;
    public int widthUnits = 1;
    public int heightUnits = 1;
    public int actionType = ACTION_FAQ;
    public String sectionId;
    public String faqMainId;
    public String faqContentId;
    public String faqDisplayId;
    public String message;
    public String url;
    public String bgImage;
    public String bgColor;
    /**
     * -1 marks the alpha as unset; the adapter treats any negative value this way and clamps other
     * values to 0..1.
     */
    public float bgAlpha = -1;
    public int bgOptions = 1;
    public String textColor;
    public String iconColor;
    public JSONObject gradient;
}
