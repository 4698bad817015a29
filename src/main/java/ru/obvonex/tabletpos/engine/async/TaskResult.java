package ru.obvonex.tabletpos.engine.async;

/**
 * Результат работы задачи.
 */
public class TaskResult<T> {

    private final boolean success; // Результат работы задач
    private final String message; // Сообщение
    private T data; // Данные, возвращаемые задачей

    /**
     * @param success Результат работы
     * @param message Сообщение
     * @param data Данные, возвращаемые задачей
     */
    public TaskResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    /**
     * Признак, что задача успешно выполнена
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Сообщение, возвращаемое задачей
     */
    public String getMessage() {
        return message;
    }

    /**
     * Данные, возвращаемые задачей
     */
    public T getData() {
        return data;
    }

}
