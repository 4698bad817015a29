/*
 * Query arguments that narrow link lookups by exchange task id and by direction name.
 */
package ru.obvonex.tabletpos.engine.channelprops;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class ExchangeTaskChannelPropertiesFilter extends QueryArgs {

    public Value exchangeTaskIdFilter;

    public Value directionFilter;

}
