/*
 * Holds one link between an exchange task and a channel properties row, together with the
 * direction that link serves. All values are set through the constructor and are only read
 * afterwards. The single-argument constructor leaves the task, the channel and the direction null.
 */
package ru.obvonex.tabletpos.engine.channelprops;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public class ExchangeTaskChannelProperties extends IdentifiedEntity {
    private Long exchangeTaskId;

    private Long channelPropertiesId;

    private ExchangeDirection direction;

    public ExchangeTaskChannelProperties(Long id, Long exchangeTaskId, Long channelPropertiesId, ExchangeDirection direction) {
        this(id);
        this.exchangeTaskId = exchangeTaskId;
        this.channelPropertiesId = channelPropertiesId;
        this.direction = direction;
    }

    public ExchangeTaskChannelProperties(Long id) {
        super(id);
    }

    public Long getExchangeTaskId() {
        return exchangeTaskId;
    }

    public Long getChannelPropertiesId() {
        return channelPropertiesId;
    }

    public ExchangeDirection getDirection() {
        return direction;
    }
}
