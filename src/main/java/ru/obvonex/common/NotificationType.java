/*
 * Notification kinds; NotificationHelper uses each constant's ordinal as a notification id, so
 * reordering the constants changes the ids.
 */
package ru.obvonex.common;

public enum NotificationType {
    IMPORT_INFO,
    IMPORT_PROGRESS,
    EXPORT_EXCHANGE_SYSTEM_INFO,
    EXPORT_EXCHANGE_SYSTEM_PROGRESS,
    EXPORT_DISCOUNT_SYSTEM_INFO,
    EXPORT_DISCOUNT_SYSTEM_PROGRESS,
    SYNC_INFO,
    SYNC_PROGRESS,
    CREATE_BACKUP_PROGRESS,
    CREATE_BACKUP_INFO,
    UPLOAD_BACKUP_PROGRESS,
    UPLOAD_BACKUP_INFO
}
