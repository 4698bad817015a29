package ru.obvonex.tabletpos.engine.exchange.export;

public class ExchangeException extends Exception {
    private String description;
    private Long code;

    /**
     * The description is formatter.toString(). For BaseRecordFormatter that is the transaction
     * type title, which is null until TransactionType.loadTitles has run.
     */
    public ExchangeException(RecordFormatter formatter, Long code) {
        this.description = formatter.toString();
        this.code = code;
    }

    /**
     * Возвращает описание обрабатываемого события, во время которого произошла ошибка
     * @return string
     */
    public String getDescription() {
        return description;
    }

    /**
     * Возвращает код ошибки
     * @return long
     */
    public Long getCode() {
        return code;
    }
}
