package ru.sydatro.db.uf;

/**
 * Поле из линейной коллекции данных, таблицы по сути - структуры, хранимой в БД.
 */
public interface UnTableColumn extends UnDescibable {
	/**
	 * Числовой код неизвестного типа поля.
	 */
	public static final int UNKNOWN_JAVA_SQL_TYPE = 0;

	/**
	 * Наименование неизвестного типа поля.
	 * @see #UNKNOWN_JAVA_SQL_TYPE
	 * @see #getSQLTypeName()
	 */
	public static final String UNKNOWN_SQL_TYPE_NAME = "unspecified";

	/**
	 * Таблица, которой принадлежит данное поле
	 * @return таблица.
	 */
	public UnTable getUnTable();

	/**
	 * Числовой код типа. Должен соответстсвовать одному из типов-констант,
	 * описанных в {@link java.sql.Types}.
	 *
	 * @return Числовой код типа.
	 */
	public int getJavaSQLType();

	/**
	 * Наименование типа поля в БД.
	 *
	 * @return Структурный тип.
	 */
	public String getSQLTypeName();

	/**
	 * Фрагмент SQL-кода для задания значения данного поля при создании новой записи в таблице.
	 *
	 * @return Текст фрагмента SQL-кода.
	 */
	public String getSpecialNewValueClause();

	/**
	 * Различные вспомогательные статические методы работы с полями таблиц.
	 */
	public static class Utils {
		/**
		 * Holds only static helpers.
		 */
		private Utils() {} //Not instantiatable

		/**
		 * Проверяет, задан ли для поля тип.
		 * @param col Проверяемое поле.
		 * @return true если для поля тип задан.
		 */
		public static boolean isTypeSpecified(UnTableColumn col) {
			// A type counts as set only when both the numeric code and the name differ from the
			// unknown markers. A null type name throws NullPointerException.
			return col.getJavaSQLType() != UnTableColumn.UNKNOWN_JAVA_SQL_TYPE &&
				   !col.getSQLTypeName().equals(UnTableColumn.UNKNOWN_SQL_TYPE_NAME);
		}

		/**
		 * Сравнивает заданные поля по типу.
		 * @param col1 Одно сравниваемое поле.
		 * @param col2 Другое сравниваемое поле.
		 * @return true, если числовые коды и наименования типов обоих полей совпадают.
		 */
		public static boolean isColumnTypesEqual(UnTableColumn col1, UnTableColumn col2) {
			// Both the numeric code and the name must match, and names are compared
			// case-sensitively. A null name on col1 throws NullPointerException.
			return col1.getJavaSQLType() == col2.getJavaSQLType() &&
				   col1.getSQLTypeName().equals(col2.getSQLTypeName());
		}
	}
}
