/*
 * Recursive box nesting: each node holds its own box numbers and a list of child BoxTree nodes, so
 * a leaf is a node whose boxes list is empty. Both lists must be non-null.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BoxTree {
    private final List<String> boxNumbers;
    private final List<BoxTree> boxes;

    public BoxTree(List<String> boxNumberList, List<BoxTree> boxList) {
        Intrinsics.checkParameterIsNotNull(boxNumberList, "boxNumberList");
        Intrinsics.checkParameterIsNotNull(boxList, "boxList");
        this.boxNumbers = boxNumberList;
        this.boxes = boxList;
    }

    public final List<String> getBoxNumbers() {
        return this.boxNumbers;
    }

    public final List<BoxTree> getBoxes() {
        return this.boxes;
    }
}
