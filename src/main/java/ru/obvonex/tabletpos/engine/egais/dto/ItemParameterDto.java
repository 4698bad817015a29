/*
 * Wraps a name/value parameter and turns it into a WbRegIdDocument for a given owner.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import ru.obvonex.tabletpos.engine.egais2.WbRegIdDocument;

public final class ItemParameterDto extends Document2 {

    /**
     * Single shared instance of the empty Companion holder.
     */
    public static final ItemParameterDto.Companion Companion
            = new ItemParameterDto.Companion();
    private final ParameterValueDto parameter;

    public final ParameterValueDto getParameter() {
        return this.parameter;
    }

    /**
     * Only the parameter's value is passed on and its name is ignored; the first argument is
     * always null.
     */
    public final WbRegIdDocument buildItem(String owner) {
        return new WbRegIdDocument(null, owner, this.parameter.getValue());
    }

    public ItemParameterDto(ParameterValueDto parameter) {
        super();
        this.parameter = parameter;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
