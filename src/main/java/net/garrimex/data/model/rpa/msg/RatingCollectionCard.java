/*
 * Mutable state of a rating card that collects a resolved yes/no answer and a star score. The
 * factories pick the starting phase, and markSubmitted freezes both selections while switching to
 * SUBMITTED; only merged cards can reopen, which returns them to MERGED. Which sections are
 * visible follows from the phase, and interactivity from the submitted and displayOnly flags. Each
 * guide text keeps the first non-blank value it receives, trimmed.
 */
package net.garrimex.data.model.rpa.msg;

public class RatingCollectionCard {

    public enum Phase {
        RESOLVE_ONLY,
        STARS_ONLY,
        MERGED,
        SUBMITTED
    }

    private Phase phase;
    private boolean submitted;
    private boolean displayOnly;
    private boolean merged;
    /**
     * Boxed so null means no answer yet; after submission the resolve section stays visible only
     * when this is non-null.
     */
    private Boolean resolved;
    private String resolvedLabel;
    /**
     * Stays 0 until setStar, which does no range check; the caption helpers map values outside
     * 1..5 to 0 or null.
     */
    private int star;

    private String resolveGuide;
    private String starsGuide;

    public static RatingCollectionCard fromResolveStep() {
        RatingCollectionCard card = new RatingCollectionCard();
        card.phase = Phase.RESOLVE_ONLY;
        return card;
    }

    public static RatingCollectionCard fromStarsStep() {
        RatingCollectionCard card = new RatingCollectionCard();
        card.phase = Phase.STARS_ONLY;
        return card;
    }

    public static RatingCollectionCard fromMergedStep() {
        RatingCollectionCard card = new RatingCollectionCard();
        card.phase = Phase.MERGED;
        card.merged = true;
        return card;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True when the guide is non-empty and differs from the trimmed title. */
    public static boolean hasDistinctGuide(String titleText, String guideText) {
        if (isEmpty(guideText)) {
            return false;
        }
        // Only the title is trimmed: title " Rate us " with guide "Rate us" gives false, but guide
        // " Rate us" gives true.
        return isEmpty(titleText) || !guideText.equals(titleText.trim());
    }

    /** Star caption index 1..5; 0 otherwise. */
    public static int starCaptionIndex(int star) {
        if (star >= 1 && star <= 5) {
            return star;
        }
        return 0;
    }

    /**
     * Resource key {@code garrimex_rate_star_N}, or {@code null} when the star is outside 1..5.
     */
    public static String starCaptionKey(int star) {
        int idx = starCaptionIndex(star);
        // For example, 3 gives "garrimex_rate_star_3", while 0 or 6 gives null.
        return idx == 0 ? null : "garrimex_rate_star_" + idx;
    }

    public static String thanksCaptionKey() {
        return "garrimex_rate_thanks";
    }

    public Phase getPhase() {
        return phase;
    }

    public Boolean getResolved() {
        return resolved;
    }

    public String getResolvedLabel() {
        return resolvedLabel;
    }

    public String getResolveGuide() {
        return resolveGuide == null ? "" : resolveGuide;
    }

    public String getStarsGuide() {
        return starsGuide == null ? "" : starsGuide;
    }

    public void setResolveGuide(String guide) {
        // Once set, the guide never changes: "A" followed by "B" keeps "A".
        if (isEmpty(resolveGuide) && !isEmpty(guide)) {
            this.resolveGuide = guide.trim();
        }
    }

    public void setStarsGuide(String guide) {
        if (isEmpty(starsGuide) && !isEmpty(guide)) {
            this.starsGuide = guide.trim();
        }
    }

    public void absorbGuide(String guide) {
        // Merged cards get guides only through the setters. STARS_ONLY and SUBMITTED cards route
        // absorbed text to the stars guide.
        if (isEmpty(guide) || phase == Phase.MERGED) {
            return;
        }
        if (phase == Phase.RESOLVE_ONLY) {
            setResolveGuide(guide);
        } else {
            setStarsGuide(guide);
        }
    }

    public int getStar() {
        return star;
    }

    public void selectResolved(boolean resolved, String label) {
        if (submitted) {
            return;
        }
        this.resolved = resolved;
        this.resolvedLabel = label;
    }

    public void setStar(int star) {
        if (submitted) {
            return;
        }
        this.star = star;
    }

    /**
     * After this, the stars section is always visible, and the resolve section only if an answer
     * was chosen.
     */
    public void markSubmitted() {
        this.submitted = true;
        this.phase = Phase.SUBMITTED;
    }

    public void reopen() {
        // Non-merged cards stay submitted. Merged cards clear both submitted and displayOnly, so
        // isInteractive becomes true again while the chosen answer and star are kept.
        if (!merged) {
            return;
        }
        this.submitted = false;
        this.displayOnly = false;
        this.phase = Phase.MERGED;
    }

    public boolean isMerged() {
        return merged;
    }

    public boolean isResolveSectionVisible() {
        return phase == Phase.RESOLVE_ONLY
                || phase == Phase.MERGED
                || (phase == Phase.SUBMITTED && resolved != null);
    }

    public boolean isStarsSectionVisible() {
        return phase == Phase.STARS_ONLY
                || phase == Phase.MERGED
                || phase == Phase.SUBMITTED;
    }

    public boolean isInteractive() {
        return !submitted && !displayOnly;
    }

    public boolean isDisplayOnly() {
        return displayOnly;
    }

    /**
     * isInteractive turns false from here on, while selectResolved and setStar test only
     * submitted.
     */
    public void markDisplayOnly() {
        this.displayOnly = true;
    }
}
