/*
 * Config header whose value is the model from the inherited session. The key and license manager
 * go unchanged to ConfigHeader.
 */
package ru.obvonex.tabletpos.engine.integration.cloud;

import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.header.ConfigHeader;

public class CloudEntityAdapter extends ConfigHeader {

    public CloudEntityAdapter(String key, LicenseManager lm)
    {
        super(key,lm);
    }

    @Override
    public String getValue()
    {
        return session.getModel();
    }
}
