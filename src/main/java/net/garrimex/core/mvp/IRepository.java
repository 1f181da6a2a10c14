package net.garrimex.core.mvp;

/**
 * Marks the data source a presenter reads from.
 */
public interface IRepository {
}
