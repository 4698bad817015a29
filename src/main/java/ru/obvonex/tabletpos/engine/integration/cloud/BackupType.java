/*
 * A single backup type. loadCaptions fills its caption from app resources, and until then the
 * private caption stays null.
 */
package ru.obvonex.tabletpos.engine.integration.cloud;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public enum BackupType {
    BACKUP_CREATE;
    public static void loadCaptions(Resources res)
    {
        BACKUP_CREATE.setCaption(res.getString(R.string.push_message_type_enum_backup_create));
    }
    private String caption;
    private void setCaption(String caption)
    {
        this.caption = caption;
    }
}
