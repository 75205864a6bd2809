package ru.sydatro.db.uf;

import java.sql.SQLException;

/**
 * Таблица из линейной коллекции.
 */
public interface UnTable extends UnDescibable {
    /**
     * @return Все поля таблицы.
     */
    public UnTableColumn[] getColumns();

    /**
     * @return Номера полей, являющихся первичным ключом.
     */
    public int[] getPKColumnsIndices();

    /**
     * @return Все внешние ключи, импортируемые данной таблицей.
     * @throws SQLException
     */
    public UnRelRef[] getImportedRefs() throws SQLException;

    /**
     * @return Все внешние ключи, экспортируемые данной таблицей.
     * @throws SQLException
     */
    public UnRelRef[] getExportedRefs() throws SQLException;
}
