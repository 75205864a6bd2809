package ru.sydatro.db.uf;

import java.sql.SQLException;

/**
 * Генератор (фабрика) строк таблиц в составе связанной коллекции tables.
 *
 */
public interface UnTableRowFactory {

    /**
     * @return Таблица.
     */
    public UnTable getUnTable();

    /**
     * Выбирает в таблице строку с заданным первичным ключом.
     * @param pkeyValues Первичный ключ выбираемой строки.
     * @return Строка.
     * @throws SQLException Проблемы с выборкой.
     */
    public UnRow selectOne(UnRowPKey pkeyValues) throws SQLException;

    /**
     * Вставляет в таблицу строку.
     * @param unoData Вставляемая строка.
     * @return Первичный ключ вставленной строки.
     * @throws SuchRowExists Проблемы с вставкой: строка с таким первичным ключом уже существует.
     * @throws SQLException Проблемы с вставкой.
     */
    public UnRowPKey insert(UnRow unoData) throws SuchRowExists, SQLException;

    /**
     * Обновляет строку в таблице.
     * @param unoData Обновляемая строка.
     * @return Количество обновленных строк.
     * @throws SQLException Проблемы с обновлением.
     */
    public int update(UnRow unoData) throws SQLException;

    /**
     * Удаляет из таблицы строку с данным первичным ключом.
     * @param pkey Первичный ключ удаляемой строки.
     * @return Количество удалённых строк.
     * @throws SQLException Проблемы с удалением.
     */
    public int delete(UnRowPKey pkey) throws SQLException;

    /**
     * Удаляет строку с данным первичным ключом из данной таблицы вместе с зависимыми строками.
     * @param pkey Первичный ключ удаляемой строки.
     * @param factoriesFactory Fabric of factories of the exported tables
     * @return Количество удалённых строк.
     * @throws SQLException Проблемы с удалением.
     */
    public int cascadeDelete(UnRowPKey pkey, UnTableRowFactoriesFactory factoriesFactory) throws SQLException;

    /**
     * Передаёт обработчику все строки данной таблицы, удовлетворяющие условиям вида:
     * col1=val1 AND col2=val2 AND ... AND coln=valn.
     * @param colNames Наименования полей.
     * @param values Массив значений полей.
     * @param consumer Обработчик строк.
     * @throws SQLException Проблемы с выборкой.
     */
    public void pullRowsByColumns(String[] colNames, Object[] values, RowConsumer consumer) throws SQLException;

    /**
     * Возвращает все строки данной таблицы, удовлетворяющие условиям вида:
     * col1=val1 AND col2=val2 AND ... AND coln=valn.
     * @param colNames Наименования полей.
     * @param values Массив значений полей.
     * @return Массив нужных строк.
     * @throws SQLException
     */
    public UnRow[] getRowsByColumns(String[] colNames, Object[] values) throws SQLException;

    /**
     * Удаляет все строки данной таблицы, удовлетворяющие условиям вида:
     * col1=val1 AND col2=val2 AND ... AND coln=valn.
     * @param colNames Наименования полей строк.
     * @param values Массив значений полей.
     * @return Количество удалённых строк.
     * @throws SQLException Проблемы с удалением.
     */
    public int deleteRowsByColumns(String[] colNames, Object[] values) throws SQLException;

    /**
     * Удаляет все строки данной таблицы.
     * @return Количество удалённых строк.
     * @throws SQLException Проблемы с удалением.
     */
    public int deleteAllRows() throws SQLException;

    /**
     * Возвращает ключи строк зависимых таблиц, ссылающихся на строку данной таблицы.
     *
     * @param pk Первичный ключ строки для поиска.
     * @return Коллекции ключей строк зависимых таблиц.
     * @throws SQLException В случае проблем с поиском.
     */
    UnRowPKey.PKCollection[] getRowDetails(final UnRowPKey pk) throws SQLException;

    /**
     * @param pk Первичный ключ строки для поиска.
     * @param dfRef Ссылка зависимой таблицы на данную.
     * @return Значения полей в некоей вторичной таблице как ключи соотвествующих строк.
     * @throws SQLException В случае проблем с поиском.
     */
    public UnRowPKey.PKCollection getRowDetails(final UnRowPKey pk, final UnRelRef dfRef) throws SQLException;


    /**
     * <code>Exception</code>, возбуждаемый в случае попытки ввода в таблицу
     * строки, уже существующей в ней.
     * Несет в себе новую строку и исключение <code>SQLException</code>,
     * возбужденное при ее вводе.
     */
    public static class SuchRowExists extends Exception {
        /**
         * Keeps the row whose insert failed, so the caller can inspect or retry it.
         */
        private final UnRow unoData;

        /**
         * The SQLException becomes the cause. Throwable refuses to set a cause a second time, so
         * the cause stays this value.
         */
        public SuchRowExists(UnRow unoData, SQLException sex) {
            super("such row already exists", sex);
            this.unoData = unoData;
        }

        /**
         * The cast cannot fail, because the only cause ever set is the constructor's SQLException.
         * The result is null if null was passed.
         */
        public SQLException getNestedSQLException() {return (SQLException)getCause();}

        /**
         * @return Строка, ввод которой в таблицу вызвал возникновение исключения.
         */
        public UnRow getCausedRow() {return unoData;}
    }

	/**
	 * Receives rows one by one from pullRowsByColumns. What the returned boolean does is up to
	 * that method's implementation.
	 */
	interface RowConsumer {
		/**
		 * Incoming row processing.
		 * @param row Row to process.
		 * @return Method flow to proceed.
		 */
		boolean acceptRow(UnRow row);
	}
}
