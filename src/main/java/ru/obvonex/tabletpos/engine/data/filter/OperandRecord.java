package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

/**
 * Nine waybill values plus the nested UTM document query. All are null until
 * assigned.
 */
public class OperandRecord extends QueryArgs {
    public Value type;
    public Value consigneeId;
    public Value identity;
    public Value shipperId;
    public Value state;
    public OperandSet set;
    public Value wbRegId;
    public Value number;
    public Value ttnInformBRegId;
    public Value date;
}
