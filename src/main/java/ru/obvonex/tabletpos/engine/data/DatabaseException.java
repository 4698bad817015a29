/*
 * A checked exception that CursorUtils throws when a DAO insert, update or deleteAll reports
 * failure. It can carry the entity involved.
 */
package ru.obvonex.tabletpos.engine.data;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public class DatabaseException extends Exception {
    private IdentifiedEntity entity;

    public DatabaseException() {
        this(null);
    }

    public DatabaseException(IdentifiedEntity entity) {
        this.entity = entity;
    }

    @Override
    public String getMessage() {
        // The message is built on each call. With an entity it adds the entity's runtime class and
        // getId, and without one it has only the generic text.
        return entity != null
                ? "Ошибка работы с базой данных..\nТип сущности: " + entity.getClass()
                + ";\nИдентификатор: " + entity.getId() :
                "Ошибка работы с базой данных.";
    }
}
