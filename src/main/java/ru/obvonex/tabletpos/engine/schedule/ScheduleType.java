/*
 * Keys under which ScheduleService groups schedules. Intents carry them by constant name.
 */
package ru.obvonex.tabletpos.engine.schedule;

public enum ScheduleType {
    EXCHANGE,
    UTM,
    BACKUP_UPLOAD,
    BACKUP_CREATE
}
