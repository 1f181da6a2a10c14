/*
 * Two publish regions. fromValue maps code 1 to CN and code 2 to IN, and returns null for any
 * other code.
 */
package net.garrimex.config.enums;

public enum PublishCountryOrRegion {
    CN,
    IN;

    private PublishCountryOrRegion() {
    }

    public static PublishCountryOrRegion fromValue(int value) {
        switch(value) {
            case 1:
                return CN;
            case 2:
                return IN;
            default:
                return null;
        }
    }
}
