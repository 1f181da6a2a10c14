package net.garrimex.data.model.init;

/**
 * The privacy control settings that the feedback config may carry.
 */
public class PrivacyControlEntity {
}
