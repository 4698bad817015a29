/*
 * Wraps a name/value parameter and turns it into a BCodeQueryDocument, reading the name as a
 * QueryBCodeParamType.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import ru.obvonex.tabletpos.engine.egais2.BCodeQueryDocument;
import ru.obvonex.tabletpos.engine.egais2.QueryBCodeParamType;

import java.util.Date;

public final class RecordParameterDto extends Document2 {

    private final ParameterValueDto parameter;

    public final ParameterValueDto getParameter() {
        return this.parameter;
    }

    /**
     * The name goes through QueryBCodeParamType.parser, so it must be text that parser accepts;
     * the value passes as is, the first argument is null and the date is the time of the call.
     */
    public final BCodeQueryDocument buildRecord(String owner) {
        return new BCodeQueryDocument(null, owner,
                QueryBCodeParamType.parser.parse(this.parameter.getName()),
                this.parameter.getValue(),
                new Date());
    }

    public RecordParameterDto(ParameterValueDto parameter) {
        super();
        this.parameter = parameter;
    }
}
