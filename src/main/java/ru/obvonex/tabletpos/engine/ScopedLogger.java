/*
 * Fixes an operation type and a with-user flag once, so each log call needs only a level and
 * message before forwarding to EventJournal.logEventDetailed.
 */
package ru.obvonex.tabletpos.engine;

import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;

public class ScopedLogger {

    private OperationType category;
    private boolean logWithUser;

    public ScopedLogger(OperationType category, boolean logWithUser) {
        this.category = category;
        this.logWithUser = logWithUser;
    }

    public void log(LogLevel level, String message) {
        EventJournal.logEventDetailed(level, category, message, logWithUser);
    }

}
