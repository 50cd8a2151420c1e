/*
 * Logs a named event with JSON params, a purchase, a level reached and a tutorial step.
 */
package com.syverio.client.api;

/**
 * Facebook app events.
 */
public interface IStatistics {
    void fbLogEvent(String eventName, String jsonParams);

    void fbLogPurchase(double price, String currency);

    void fbLoggerLevel(int levelId, String levelName);

    void fbLoggerTutorial(String step);
}
