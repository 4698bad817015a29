package ru.obvonex.tabletpos.engine.payment;

import com.obvonex.drivers.fptr.IFptr;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.tabletpos.engine.Lifecycle;
import ru.obvonex.tabletpos.engine.payment2.PaymentResult;

/**
 * Интерфейс платежных устройств.
 */
public interface PaymentDevice {
    /**
     * Признак физического устройства.
     *
     * @return если false, то это преобразователь, эмулятор и т.п.
     */
    boolean isPhysical();

    /**
     * Связывает устройство с драйвером ККТ.
     *
     * @param fptr - драйвер ККТ
     */
    void setFptr(IFptr fptr);

    /**
     * Устанавливает метод записи статуса выполнения.
     *
     * @param listener - метод записи статуса выполнения
     */
    void setProgressListener(Lifecycle listener);

    /**
     * Подключение и инициализация устройства.
     *
     * @return PE_ERR_DRV_NOT_INITIALIZED - устройство не настроено
     */
    PaymentResult connect();

    /**
     * Отключение устройства.
     */
    void disconnect();

    /**
     * Выполнить операцию покупки на устройстве.
     * Метод должен быть синхронным, он ожидает завершения операции покупки.
     *
     * @param amount - сумма операции
     * @return PE_ERR_DRV_NOT_INITIALIZED - устройство не настроено
     */
    PaymentResult purchase(BigDecimal amount);

    /**
     * Выполнить операцию возврата на устройстве.
     * Метод должен быть синхронным, он ожидает завершения операции возврата.
     *
     * @param amount - сумма операции
     * @param referenceNumber - RRN ссылающейся операции
     * @return PE_ERR_DRV_NOT_INITIALIZED - устройство не настроено
     */
    PaymentResult refund(BigDecimal amount, String referenceNumber);

    /**
     * Выполнить на устройстве последнюю сохранённую операцию.
     * Метод должен быть синхронным, он ожидает завершения операции.
     *
     * @return PE_ERR_DRV_NOT_INITIALIZED - устройство не настроено
     */
    PaymentResult payByCard();

    /**
     * Печать отчета на терминале.
     * Все операции на терминале происходят синхронно.
     *
     * @return PE_ERR_DRV_NOT_INITIALIZED - устройство не настроено
     */
    PaymentResult printReport();

    /**
     * Извлечение информации о последней операции на терминале.
     * @return список строк
     */
    List<String> getReceiptLines();

    /**
     * Освобождение ресурсов устройства.
     */
    void release();
}
