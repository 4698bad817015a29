package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

/**
 * Base for one version step. Subclasses give the target version and the ordered steps that bring
 * the schema up to it.
 */
abstract public class Migration {

	/**
	 * Контекст приложения
	 */
	protected Context context;
	
	public Migration(Context context) {
		this.context = context;
	}

	/**
	 * Вернуть версию, до которой можно конвертировать базу данных.
	 * 
	 * @return версия в виде строки
	 */
	protected abstract String getVersion();

	/**
	 * Вернуть версию, до которой можно конвертировать базу данных.
	 * 
	 * @return версия в виде целого числа
	 */
	protected abstract int getVersionCode();
	
	/**
	 * Вернуть действия по приведению структуры базы данных к версии.
	 * 
	 * @return список действий
	 */
	protected abstract List<MigrationStep> getSteps();
	
	/**
	 * Выполнить миграцию в запросе запросов,
	 * выполняемых последовательно. Если в процессе
	 * выполнения любого из запросов произошла ошибка,
	 * выброса исключения
	 * 
	 * @param db
	 *            база данных
	 * @throw ConverterException
	 */
	public void convert2(SQLiteDatabase db) throws ConverterException {
		// Steps run in list order. The first step that throws stops the rest. An empty list only
		// logs start and finish.
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".convert(" + db + ")");
		for (MigrationStep step : getSteps()) {
			step.execute(db);
		}
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".convert");
	}
}
