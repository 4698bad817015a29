package ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn;

import android.support.v4.app.Fragment;

import java.math.BigDecimal;
import java.util.List;

/**
 * Actions the waybill editing screen calls on its editor. BaseTtnEditor holds the shared logic.
 */
public interface TtnEditor {
    /** Показть окно с информацией об ВГП. */
    void showPositionInfo(EditTtnItem position);
    /**
     * Подтверждение приёмки позиции
     * @param position позиция
     */
    void acceptPosition(EditTtnItem position);
    /**
     * Старт активити для ввода КМ вручную или с помощью сканера
     * @param engineSessionId идентификатор сессии
     */
    void startMarksActivity(String engineSessionId, String alcoCode, EditTtnItem position, Fragment fragment);
    /**
     * Отображение на экране позиции с новым значением количества
     * @param position позиция
     * @param quantity количество
     */
    void setPositionAmount(EditTtnItem position, BigDecimal quantity);
    /**
     * Установить список подтвержденных кодов маркировки
     */
    void setAcceptedMarks(String alcoCode, List<String> marks);
    void setEditable(boolean editable);
    void setBusy(boolean busy);
    /** Сброс указанной позиции. */
    void resetPosition(EditTtnItem position);
    /** Проверка возможности редактирования. */
    boolean canEdit();
    /** Загрузка/перезагрузка позиций. */
    void loadTtnData();
    /** Загрузка/перезагрузка UI. */
    void refreshView();
}
