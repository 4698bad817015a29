package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.RestsDocument;

/**
 * Rest request. The marks list is kept only in this DTO.
 */
public final class RestsDto extends Document2 {
    private final Date restsDate;
    private final String informBRegId;
    private final List<String> marks;

    public final List<String> getMarks() {
        return marks;
    }

    public RestsDto(Date restsDate, String informBRegId, List<String> marks) {
        super();
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(restsDate, "restsDate");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(informBRegId, "informBRegId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(marks, "marks");
        this.restsDate = restsDate;
        this.informBRegId = informBRegId;
        this.marks = marks;
    }

    /**
     * The document receives the date and informBRegId. The marks are not stored in it.
     */
    public final RestsDocument toDocument(String owner) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new RestsDocument(null, owner, restsDate, informBRegId);
    }
}
