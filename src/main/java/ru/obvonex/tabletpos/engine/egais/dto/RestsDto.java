package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.RestsDocument;

import kotlin.jvm.internal.Intrinsics;

public final class RestsDto extends Document2 {
    private final Date restsDate;
    private final String informBRegId;
    private final List<String> marks;

    public final List<String> getMarks() {
        return marks;
    }

    public RestsDto(Date restsDate, String informBRegId, List<String> marks) {
        super();
        Intrinsics.checkParameterIsNotNull(restsDate, "restsDate");
        Intrinsics.checkParameterIsNotNull(informBRegId, "informBRegId");
        // All three values are checked, so an empty marks list passes but a null one does not.
        Intrinsics.checkParameterIsNotNull(marks, "marks");
        this.restsDate = restsDate;
        this.informBRegId = informBRegId;
        this.marks = marks;
    }

    public final RestsDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new RestsDocument(null, owner, restsDate, informBRegId);
    }
}
