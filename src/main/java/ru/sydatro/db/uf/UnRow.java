package ru.sydatro.db.uf;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Arrays;

import ru.sydatro.UnexpectedException;
import ru.sydatro.jext.ArrayUtils;

/**
 * Оболочка для хранения записи из реляционной таблицы.
 */
public class UnRow implements Serializable {
    /**
     * Пустой массив соответствующего типа.
     */
    public static final UnRow[] EMPTY_ARRAY = new UnRow[0];

    /**
     * Reusable one-element holders that let notifyPreColumnsChange replace the index and data
     * arrays through element 0. They are transient, so they are null after deserialization, and
     * setArrays creates them again on first use. They are only touched inside synchronized
     * setColumnData(int[], Object[]).
     */
    private transient int[][] intArr;
    private transient Object[][] objArr;

    /**
     * Данные, находяшиеся в строке в виде объектов класса {@link Object}, соответствующего полю.
     */
    private final Object[] columnsData;

    /**
     * Конструктор.
     * @param columnsData Данные, находяшиеся в строке в виде объектов класса {@link Object},
     *        соответствующих полям.
     */
    public UnRow(Object[] columnsData) {this.columnsData = columnsData;}

    /**
     * Конструктор.
     * @param ur Ссылка на строку-источник.
     */
    public UnRow(UnRow ur) {this.columnsData = ur.getColumnsData();}

    /**
     * Конструктор.
     * @param colunmsColunt Количество полей.
     */
    public UnRow(int colunmsColunt) {this.columnsData = new Object[colunmsColunt];}

    /**
     * Subclasses can override this to make getPK return their own key type.
     */
    protected UnRowPKey createPK(Object[] pkData) {return new UnRowPKey(pkData);}

    /**
     * Возвращает первичный ключ данной строки.
     * @param pkIndices Массив индексов элементов, являющихся составляющими первичного ключа,
     *        в полном массиве данных строки.
     * @return Первичный ключ.
     */
    public UnRowPKey getPK(int[] pkIndices) {
        // The key gets a new array, but its elements are the same objects as the row's. An index
        // outside the row throws ArrayIndexOutOfBoundsException.
        Object[] pkData = new Object[pkIndices.length];
        for (int i = 0; i < pkIndices.length; i++)
            pkData[i] = columnsData[pkIndices[i]];
        return createPK(pkData);
    }

    /**
     * Устанавливает новый первичный ключ строки.
     * @param pkIndices Массив индексов элементов, являющихся составляющими первичного ключа,
     *        в полном массиве данных строки.
     * @param newPKVal Значение нового первичного ключа.
     * @return Старое значение первичного ключа.
     */
    public UnRowPKey setPK(int[] pkIndices, UnRowPKey newPKVal) {
        // The old key is captured before any column is overwritten, so the caller gets the
        // previous values back.
        UnRowPKey ret = getPK(pkIndices);

        // The old key has pkIndices.length parts. On a length mismatch the method throws before
        // any column changes.
        if (ret.getData().length != newPKVal.getData().length)
            throw new UnexpectedException(this,
                    "Несоответвие длины нового первичного ключа = " + newPKVal.getData().length +
                    " длине старого = " + ret.getData().length + ". " +
                    "Старый PK=" + ret + ", новый PK=" + newPKVal);

        // Writes straight into columnsData, so none of the notify hooks run for a key change.
        Object[] pkData = newPKVal.getData();
        for (int i = 0; i < pkIndices.length; i++)
            columnsData[pkIndices[i]] = pkData[i];
        return ret;
    }

    /**
     * @return {@link #columnsData}.
     */
    public Object[] getColumnsData() {return columnsData;}

    /**
     * Устанавливает заданные данные для полей внешнего ключа.
     * @param fk Внешний ключ.
     * @param fkData Новые данные.
     * @return Значения ранее хранившиеся в заданных полях.
     * @throws SQLException
     */
    public final synchronized Object[] setImportedKey(UnRelRef fk, Object[] fkData)
            throws SQLException {return setColumnData(fk.getFKColumnsIndices(), fkData);}

    /**
     * Устанавливает заданные данные для поля с заданным номером.
     * @param colIndex Номер поля.
     * @param newData Новые данные.
     * @return Значение, ранее хранившееся в заданном поле.
     */
    public final synchronized Object setColumnData(int colIndex, Object newData) {
        // The stored value is whatever the pre hook returns, which may differ from newData. The
        // post hook runs in finally, so it also runs when the pre hook throws; the column is then
        // left unchanged, yet the post hook still receives newData.
        Object oldData = columnsData[colIndex];
        try {
            columnsData[colIndex] = notifyPreColumnChange(colIndex, oldData, newData);
            return oldData;
        } finally {notifyPostColumnChange(colIndex, oldData, newData);}
    }

    /**
     * Устанавливает заданные данные для полей с заданными номерами.
     * @param colIndices Массив номеров полей.
     * @param newData Массив новых данных - индекс в этом массиве должен соответствовать индексу номера
     *        поля в массиве № полей.
     * @return Значения ранее хранившиеся в заданных полях.
     */
    public final synchronized Object[] setColumnData(int[] colIndices, Object[] newData) {
        // The pre hook may swap intArr[0] and objArr[0], so both arrays are read back only after
        // it returns. newData must be at least as long as colIndices.
        setArrays(colIndices, newData);
        notifyPreColumnsChange(intArr, objArr);
        colIndices = intArr[0];
        newData = objArr[0];

        // Each column goes through the single-column setColumnData, so the per-column hooks fire
        // for every index before the group post hook runs. An empty colIndices gives an empty
        // result, but both group hooks are still called.
        Object[] oldData = new Object[colIndices.length];
        for (int i = 0; i < colIndices.length; i++)
            oldData[i] = setColumnData(colIndices[i], newData[i]);

        notifyPostColumnsChange(colIndices, oldData, newData);
        return oldData;
    }

    /**
     * Возвращает значение для компонента сколонки с данным номером в виде целого числа.
     * @param compIndex Номер компонента.
     * @return Целое число.
     */
    public int getDataComponentAsInt(int compIndex) {
        // See getDataComponentAsInt(Object[], int) for the parsing rule.
        return getDataComponentAsInt(columnsData, compIndex);
    }

    /**
     * Вызывается перед изменением поля; возвращает значение, которое будет записано в поле.
     */
    protected Object notifyPreColumnChange(int colIndex, Object oldData, Object newData) {
        return newData;
    }

    /**
     * Вызывается после изменения поля.
     */
    protected void notifyPostColumnChange(int colIndex, Object oldData, Object newData) {}

    /**
     * Вызывается перед изменением группы полей; может подменить массивы номеров и данных
     * через их нулевые элементы.
     */
    protected void notifyPreColumnsChange(int[][] colIndices, Object[][] newData) {}

    /**
     * Вызывается после изменения группы полей.
     */
    protected void notifyPostColumnsChange(int[] colIndices, Object[] oldData, Object[] newData) {}

    /**
     * Возвращает <code>true</code> если все поля строк являются идентичными.
     * Сравниваются внутренние массивы данных строк.
     * @param o Объект для сравнения.
     * @return <code>true</code> если все поля строк являются идентичными.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Rows are equal when their data arrays match element by element, not when they are the
        // same object.
        if (o instanceof UnRow)
            return Arrays.equals(getColumnsData(), ((UnRow) o).getColumnsData());
        return false;
    }

    /**
     * Hashcode reliable on values of columnsData.
     * @return Hashcode of the row data.
     */
    public int hashCode() {return ArrayUtils.arrayHashCode(columnsData);}

    /**
     * Возвращает все поля строки.
     * @return Все поля строки.
     */
    public String toString() {return "columnsData=" + Arrays.asList(getColumnsData());}

    /**
     * The holders are allocated once and then reused, so a group update allocates no new holder
     * arrays.
     */
    private final void setArrays(int[] colIndices, Object[] data) {
        if (intArr == null) {
            intArr = new int[1][];
            objArr = new Object[1][];
        }
        intArr[0] = colIndices;
        objArr[0] = data;
    }

    /**
     * Возвращает значение для компонента данных с данным номером
     * в виде целого числа.
     * @param data Данные.
     * @param index Номер компонента.
     * @return Целое число.
     */
    protected static int getDataComponentAsInt(Object[] data, int index) {
        // Parses the component's text. For example, "42" and Integer 42 both give 42. A null
        // component throws NullPointerException, and non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(data[index].toString());
    }
}
