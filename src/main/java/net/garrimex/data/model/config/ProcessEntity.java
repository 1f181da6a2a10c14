package net.garrimex.data.model.config;

/**
 * The entrance (process) the help center was opened through: its intent (3 is a web-process
 * entrance) and the task template it uses.
 */
public class ProcessEntity {
    private int intent;
    private String templateId;

    public int getIntent() {
        return intent;
    }

    public String getTemplateId() {
        return templateId;
    }
}
