package ru.obvonex.tabletpos.engine.item;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * Запись с текстом.
 */
public class TextItem extends IdentifiedEntity {

    private String text;

    /**
     * Конструктор с идентификатором записи.
     */
    public TextItem(Long id) {
        super(id);
    }
    
    /**
     * Конструктор для создания новой сущности
     */
    public TextItem() {
        this(null);
    }

    /**
     * Конструктор с идентификатором записи и текстом.
     */
    public TextItem(Long id, String status) {
        this(id);
        this.text = status;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
