package ru.sydatro.util.text;

import java.util.HashMap;

/**
 * Дополнительные комментарии и примечания к ячейкам {@link TextSheet}. В реализации использует {@link HashMap}.
 */
public class TextSheetComments
{

    /**
     * Ключ для ячейки текстового представления - индексы строки и столбца.
     */
    private static class CellLocation {

        /**
         * Keys are created only inside this class and never handed out, so they are not changed
         * after insertion into a map.
         */
        protected int rowIndex, colIndex;

        /**
         * Создает ключ для указанных индексов ячейки текстового представления.
         * @param rowIndex индекс строки.
         * @param colIndex индекс столбца.
         */
        public CellLocation(int rowIndex, int colIndex)
        {
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
        }

        /** Возвращает индекс строки. */
        public int getRowIndex()
        {
            return rowIndex;
        }

        /** Возвращает индекс столбца. */
        public int getColIndex()
        {
            return colIndex;
        }

        public int hashCode()
        {
            // XOR gives (1,2) and (2,1) the same hash 3, and every (n,n) hashes to 0. equals still
            // tells them apart; they only share buckets.
            return rowIndex ^ colIndex;
        }

        public boolean equals(Object o)
        {
            if (this == o)
                return true;

            if (o instanceof CellLocation) {
                CellLocation other = (CellLocation)o;
                // Equality by both indices lets a freshly built key find an entry stored under
                // another instance.
                return getRowIndex() == other.getRowIndex() && getColIndex() == other.getColIndex();
            }
            return false;
        }
    }

    /** Комментарии. */
    private final HashMap vals = new HashMap();

    /** Примечания. */
    private final HashMap notes = new HashMap();

    /**
     * Возвращает комментарии к указанным координатам.
     * @param rowIndex индекс строки.
     * @param colIndex индекс столбца.
     * @return комментарии к указанным координатам.
     */
    public String getComments(int rowIndex, int colIndex)
    {
        // Returns null both when no comment was set and when null was stored. The cast holds
        // because setComments accepts only String.
        return (String)vals.get(new CellLocation(rowIndex, colIndex));
    }

    /**
     * Устанавливает комментарии к указанным координатам.
     * @param rowIndex индекс строки.
     * @param colIndex индекс столбца.
     * @param comments комментарии к указанным координатам.
     */
    public void setComments(int rowIndex, int colIndex, String comments)
    {
        // A later call for the same cell replaces the previous comment. Comments and notes live in
        // separate maps and do not affect each other.
        vals.put(new CellLocation(rowIndex, colIndex), comments);
    }

    /** Возвращает примечание к указанным координатам. */
    public Object getNote(int rowIndex, int colIndex)
    {
        return notes.get(new CellLocation(rowIndex, colIndex));
    }

    /** Устанавливает примечание к указанным координатам. */
    public void setNote(int rowIndex, int colIndex, Object note)
    {
        notes.put(new CellLocation(rowIndex, colIndex), note);
    }

}
