package ru.obvonex.tabletpos.engine.migration;

import android.database.sqlite.SQLiteDatabase;

import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;

/**
 * One unit of a database migration. Each implementation runs its SQL directly on the given
 * database.
 */
public interface MigrationStep {

	/** Выполняет очередной шаг в миграции БД
	 * @param db - база данных, на которой выполняются миграции
	 * @throws ConverterException
	 */
	public void execute(SQLiteDatabase db) throws ConverterException;

}
