package ru.obvonex.tabletpos.engine.actions;

/**
 * Step types stored in the session through setActionType. Most steps have an ERROR_ or WARNING_
 * counterpart for the screen shown when that step fails.
 */
public enum ActionType {

    /**
     * EMPTY is the state before any step has started.
     */
    EMPTY,                                                  // Действие не выбрано (окно приветствия)

    SEND_MARKED_RECEIPT_TO_EGAIS,                           // Отправить чек с марками в ЕГАИС / УТМ
    ERROR_SEND_MARKED_RECEIPT_TO_EGAIS,                     // Ошибка при отправке чёка с марками в УТМ

    PAYMENT,                                                // Оплата по банковской карте
    ERROR_PAYMENT,                                          // Ошибка при оплате по банковской карте

    PRINT_BANK_SLIP,                                        // Печать слипа ПИН-пада
    ERROR_PRINT_BANK_SLIP,                                  // Ошибка при печати слипа ПИН-пада

    PRINT_RECEIPT,                                          // Печать кассового чека
    ERROR_PRINT_RECEIPT,                                    // Ошибка при печати кассового чека

    PRINT_EGAIS_MARKED_SLIP,                                // Печать чека ЕГАИС(с марками)
    ERROR_PRINT_EGAIS_MARKED_SLIP,                          // ошибка при печать чека ЕГАИС(с марками)

    CANCEL_SEND_MARKED_RECEIPT_TO_EGAIS,                    // Отменить чек с марками в УТМ
    ERROR_CANCEL_SEND_MARKED_RECEIPT_TO_EGAIS,              // Ошибка при отмене чека с марками в УТМ

    CANCEL_PAYMENT_AFTER_ERROR_PRINT_BANK_SLIP,             // Отменить платёж из-за ошибки при печати слипа ПИН-пада
    ERROR_CANCEL_PAYMENT_AFTER_ERROR_PRINT_BANK_SLIP,       // Ошибка при отмене платёжа из-за ошибки печати слипа ПИН-пада

    CANCEL_PAYMENT_AFTER_ERROR_PRINT_RECEIPT,               // Отменить платёж из-за ошибки при печати чека на ККТ
    ERROR_CANCEL_PAYMENT_AFTER_ERROR_PRINT_RECEIPT,         // Ошибка при отмене платежа из-за ошибки печати чека на ККТ

    ERROR_NEED_Z_REPORT,                                    // Ошибка требуется снять Z отчёт
    Z_REPORT,                                               // Снятие Z отчёта
    ERROR_Z_REPORT,                                         // Ошибка при снятии Z отчёта.

    ERROR_NEED_CHECK_RECEIPT_STATE,                         // Ошибка требуется проверке статуса фискального чека
    CHECK_RECEIPT_STATE,                                    // Проверка статуса фискального чека
    ERROR_CHECK_RECEIPT_STATE,                              // Ошибка при проверке статуса

    SEND_SUCCESS_RESULT_TO_EXTERNAL_SERVICE,                // Отправить результат об успешном чеке в сторонний сервис
    WARNING_SEND_SUCCESS_RESULT_TO_EXTERNAL_SERVICE,        // Предупреждение при отправлении результат о чеке в сторонний сервис
    SEND_FAIL_RESULT_TO_EXTERNAL_SERVICE,                   // Отправить результат об ошибке в сторонний сервис
    WARNING_SEND_FAIL_RESULT_TO_EXTERNAL_SERVICE,           // Предупреждение при отправлении результат об ошибке в сторонний сервис

    /**
     * FINISH ends the flow and closes the screen.
     */
    FINISH                                                  // Закрытие активити, возврат назад
}
