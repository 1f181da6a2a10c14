package net.garrimex.data.localize.config;

import net.garrimex.data.model.config.ProcessEntity;

/**
 * The entrance (process) the help center was opened through, when the host opened it through
 * one; null otherwise.
 */
public enum ProcessEntranceHelper {
    INSTANCE;

    private volatile ProcessEntity currentProcess;

    public ProcessEntity getCurrentProcess() {
        return currentProcess;
    }

    /**
     * The task template of the current entrance, "" without one.
     */
    public String getEffectiveTemplateId() {
        ProcessEntity process = currentProcess;
        return process == null || process.getTemplateId() == null ? "" : process.getTemplateId();
    }
}
