package ru.sydatro.db.uf;

import java.sql.SQLException;

/**
 * Фабрика подключённых к системе таблиц в составе связанной коллекции tables.
 *
 */
public interface UnTableFactory {

	/**
	 * Возвращает таблицу по её имени.
	 * @param tabName Имя таблицы.
	 * @return Таблица.
	 * @throws SQLException Если проблемы с извлечением таблицы.
	 */
	public UnTable getUnTable(String tabName) throws SQLException;
}
