package ru.obvonex.tabletpos.engine.fiscal;

import android.content.res.Resources;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.Lifecycle;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.egais2.InformBXml;
import ru.obvonex.tabletpos.engine.transport.DriverListener;
import ru.obvonex.tabletpos.engine.model.commodity.RefundReceipt;
import ru.obvonex.tabletpos.engine.error.ErrorListener;
import ru.obvonex.tabletpos.engine.fiscal.connection.ConnectionType;
import ru.obvonex.tabletpos.engine.criticaloperation.CriticalOperation;
import ru.obvonex.tabletpos.engine.operation.result.CashResult;
import ru.obvonex.tabletpos.engine.operation.result.DateTimeResult;
import ru.obvonex.tabletpos.engine.operation.result.DeviceInfo;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ZReportResult;
import ru.obvonex.tabletpos.engine.payment.PaymentDevice;

/**
 * getLineWidth() drives every layout helper in FprintMessageFormatter, and a width of 0 disables
 * cutting and padding in padToWidth(). FprintOperationController reads readDateTimeResult() as a
 * full year and a 1-based month. It expects getCheckOperation() to return null when there is
 * nothing to check.
 */
public interface FprintService extends Lifecycle {

    /**
     * Enum для определения состояния подключения ККМ
     */
    public enum ConnectionState {
        DISCONNECTED,
        CONNECTED,
        EMULATION
    }

    /**
     * Установка слушателя ошибок
     */
    void setErrorListener(ErrorListener listener);

    /**
     * Установка устройства для оплаты
     */
    void setPaymentDevice(PaymentDevice paymentDevice);

    /**
     * Выполнение команды
     */
    OperationResult runCommand(String commandName);

    /**
     * Выполнение команды с аргументом
     */
    OperationResult runCommandWithArg(String commandName, String param);

    /**
     * In FprintMessageFormatter this value is derived from getLineWidth() alone.
     */
    String getDriverName();

    /**
     * Печатает заголовок
     */
    OperationResult printHeader(String header);

    // Управление подключением ККМ

    /**
     * Закрытие подключения с ККМ
     */
    void close();

    /**
     * Возвращает состояние подключения ККМ
     */
    ConnectionState getConnectionState();

    /**
     * Проверка подключения
     */
    boolean isConnected();

    /**
     * Инициализация и подключения
     */
    void connect();

    // Информация о ККМ

    /**
     * Получение длины строки на печатающем устройстве в символах
     */
    int getLineWidth();

    // Основные операции, прямо посылаемые на устройство

    /**
     * Выполнение команды отрезания бумаги
     */
    void cutPaper();

    /**
     * Последняя операция
     */
    OperationResult getLastResult();

    /**
     * Получение результата со статусом ошибки
     */
    OperationResult getLastError();

    /**
     * Чтение статуса ККМ
     */
    OperationResult readStatus();

    /**
     * Возвращает текущий статус смены ККМ
     */
    CashResult getShiftState();

    /**
     * Возвращает информацию об устройстве (ккм/принтере)
     */
    DeviceInfo getDeviceInfo();

    /**
     * Возвращает дату и время кассы
     */
    DateTimeResult readDateTimeResult();

    /**
     * Возвращает последний документ, выпущенный ККМ
     */
    OperationResult getDocumentResult();

    /**
     * Возвращает результат последней операции
     */
    OperationResult getLastOperationResult();

    /**
     * Возвращает операцию для проверки
     */
    CriticalOperation getCheckOperation();

    /**
     * Получение результата последней проверки
     */
    OperationResult getLastCheckResult();

    /**
     * Получение счётчика
     */
    int getCounter();

    /**
     * Получение времени внутри ККМ
     */
    Date getDeviceTime();

    // Утилиты, помогающие верстать чеки

    /**
     * Дополнение строки до полной ширины
     */
    String padToWidth(String str);

    /**
     * Функция форматирования двух строк так, чтобы они отображались на одной строке принтера
     */
    String formatLeftRight(String left, String right);

    /**
     * Получение из OperationResult строки с текстом ошибки
     */
    String getErrorMessage(OperationResult result, Resources resources);

    // Печать

    /**
     * Функция печати позиции документа (товара)
     */
    ZReportResult printSaleItem(String saleItemName, String barcode, BigDecimal price);

    /**
     * Функция печати позиции документа (товара) с дополнительным параметром
     */
    ZReportResult printSaleItemWithTax(String saleItemName, String barcode,
                                       BigDecimal price, String commClass);

    /**
     * Функция печати оплаты документа
     */
    ZReportResult printPayment(BigDecimal refundedSum, boolean fiscal, RefundReceipt pm);

    /**
     * Функция печати кассовой операции
     */
    ZReportResult printCashOperation(BigDecimal amount, boolean put, boolean nonFiscal, String text);

    /**
     * Функция печати текста на принтере
     */
    OperationResult printText(List<String> strings);

    /**
     * Функция печати группы строк с заголовком
     */
    OperationResult printTextWithHeader(List<String> header, List<String> strings);

    /**
     * Печать документа
     */
    OperationResult printDocument(DeviceCommand command);

    /**
     * Печать документа по шаблону
     */
    OperationResult printDocumentFromTemplate(ConnectionType connection);

    /**
     * Печатает результат совершения операции.
     */
    OperationResult printOperationResult(InformBXml operResult);

    /**
     * Слушатель штрихкодов сканера, подключенного к ККМ (null - отключить)
     */
    void setDriverListener(DriverListener listener);

    /**
     * Открытие смены на ККМ
     */
    OperationResult openFiscalSession();

    /**
     * Печать X-отчёта
     */
    OperationResult printXReport();

    /**
     * Печать Z-отчёта (закрытие смены на ККМ)
     */
    OperationResult printZReport();

}
