package net.garrimex.data.localize.config;

import net.garrimex.ui.task.helper.TaskEvaluateHelper;

import org.json.JSONArray;

/**
 * The rating reasons per star that the chat's login brings; they are the same evaluation options
 * as a task's, kept in TaskEvaluateHelper.
 */
public enum FeedbackOpinionHelper {
    INSTANCE;

    public void prepareDataSource(JSONArray satisfyArray) {
        TaskEvaluateHelper.INSTANCE.prepareDataSource(satisfyArray, TaskEvaluateHelper.INSTANCE.getDefaultStar());
    }
}
