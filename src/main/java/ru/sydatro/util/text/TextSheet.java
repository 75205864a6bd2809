package ru.sydatro.util.text;

import java.util.Arrays;
import java.util.List;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.jext.ArrayUtils;

/**
 * <code>TextSheet</code> - текстовая таблица значений в виде массива строк,
 * каждая из которых - массив значений ячеек (строки могут быть разной длины).
 */
public class TextSheet implements Cloneable
{

    /** Пустое представление. */
    private static final String[][] EMPTY_SHEET = {};

    /**
     * Исходный текст таблицы. Элементы, не содержащие определенных значений,
     * используют либо {@code null}, либо {@code ""}.
     */
    private String[][] text;


    /**
     * Создает лист текстовых значений с указанным представлением.
     * @param text текстовые значения как "массив массивов".
     */
    public TextSheet(String[][] text) {
        // The array is stored without a copy, so later changes made by the caller show up in the
        // sheet.
        this.text = text;
    }

    /**
     * Создает лист текстовых значений с указанным представлением.
     * @param listOfStringArrays список, элементами которого выступают массивы
     * {@code String[]}.
     */
    public TextSheet(List listOfStringArrays) {
        // A zero-length prototype makes toArray allocate a String[][] of the list's size. Every
        // element must be a String[], or the copy fails with ArrayStoreException.
        this((String[][])listOfStringArrays.toArray(EMPTY_SHEET));
    }

    /**
     * Возвращает представление, к которому производятся все модификации.
     *
     * @return представление, к которому производятся все модификации.
     */
    public final String[][] getText()
    {
        // Returns the internal array itself, so modifications made through it change the sheet.
        return this.text;
    }

    /**
     * Вычисляет максимальную длину строки.
     *
     * @return максимальная длина строки.
     */
    public int getMaxWidth()
    {
        int ret = 0;
        // Null rows are skipped here, but trim, toString, concatStrings and hashCode expect
        // non-null rows.
        for (int i = 0; i < text.length; i++)
            if (text[i] != null)
                ret = Math.max(ret, text[i].length);
        return ret;
    }

    /**
     * Возвращает число строк.
     *
     * @return число строк.
     */
    public int getHeight()
    {
        return text.length;
    }

    /**
     * Удаляет пробелы и прочие незначащие символы с начала и конца
     * всех содержащихся элементов.
     */
    public void trim() {
        for (int rowInd = 0; rowInd < this.text.length; rowInd++) {
            String[] row = text[rowInd];
            // Every cell must be non-null, so this must run before replaceEmptyStringsWithNulls or
            // trimNulls.
            for (int colInd = 0; colInd < row.length; colInd++)
                row[colInd] = row[colInd].trim();
        }
    }

    /**
     * Для всех строк таблицы производит замещение {@code ""} на {@code null}.
     *
     * @see StringUtils#replaceEmptyStringsWithNulls(String[])
     */
    public void replaceEmptyStringsWithNulls() {
        String[][] cells = this.getText();
        for (int rowInd = 0; rowInd < cells.length; rowInd++)
            StringUtils.replaceEmptyStringsWithNulls(cells[rowInd]);
    }

    /**
     * Удаляет null'ы в строках и пустые строки таблицы.
     */
    public void trimNulls() {
        // Order matters: rows are cleaned first, so rows left empty are handled by the two steps
        // after it.
        for (int rowInd = 0; rowInd < this.text.length; rowInd++)
            this.text[rowInd] = (String[])ArrayUtils.trimNulls(this.text[rowInd]);
        ArrayUtils.replaceEmptyArraysWithNulls(this.text);
        this.text = (String[][])ArrayUtils.trimNulls(this.text);
    }

    /**
     * Конкатенирует значения {@link #text}, начиная с ячейки {@code [fromRow, fromCol]}
     * и до ячейки перед {@code [toIncludedLastRow, beforeColInLastRow]}.
     *
     * @param fromRow начальная строка.
     * @param fromCol начальный столбец в начальной строке.
     * @param toIncludedLastRow последняя (включительно) строка.
     * @param beforeColInLastRow столбец (не включительно), до которого берутся значения последней строки.
     * @param colDelim строка, добавляемая после каждого значения.
     * @param rowDelim строка, добавляемая после каждой строки.
     * @return конкатенацию значений с соответствующими разделителями.
     */
    public String concatStrings(int fromRow, int fromCol, int toIncludedLastRow,
            int beforeColInLastRow, String colDelim, String rowDelim)
    {
        StringBuilder ret = new StringBuilder();
        // Rows past the end are ignored, so toIncludedLastRow may exceed the height.
        for (int row = fromRow; row < this.text.length && row <= toIncludedLastRow; row++) {
            int startCol = (row == fromRow ? fromCol : 0);
            // In the last row, the end column is capped at the row length. A fromCol past the
            // row's end just yields no cells. When fromRow equals toIncludedLastRow, both limits
            // apply to that one row.
            int stopCol = (row == toIncludedLastRow
                ? (beforeColInLastRow < this.text[row].length ? beforeColInLastRow : this.text[row].length)
                : this.text[row].length);
            // colDelim follows every value, including the last, and rowDelim follows every row.
            // For {{"a","b"},{"c","d"}} and (0, 1, 1, 1, ",", ";"), the result is "b,;c,;". Null
            // cells are appended as "null".
            for (int col = startCol; col < stopCol; col++)
                ret.append(this.text[row][col]).append(colDelim);
            ret.append(rowDelim);
        }
        return ret.toString();
    }

    /**
     * Подсчитывает число элементов и общее число символов в них.
     *
     * @return {@code new int[] { <total elements>, <total characters> }}.
     */
    public int[] caclulateStats()
    {
        String[][]
            cells = getText();
        int
            totalCharacters = 0,
            totalElements = 0;
        if (cells != null)
            for (int rowInd = 0; rowInd < this.text.length; rowInd++) {
                String[] row = cells[rowInd];
                if (row != null) {
                    // Null cells count as elements but add no characters. For example, {{"ab",
                    // null}} gives {2, 2}.
                    totalElements += row.length;
                    for (int colInd = 0; colInd < row.length; colInd++) {
                        String s = row[colInd];
                        if (s != null)
                            totalCharacters += s.length();
                    }
                }
            }
        return new int[] { totalElements, totalCharacters };
    }

    public Object clone()
    {
        try {
            TextSheet copy = ( TextSheet )super.clone();
            // The copy gets rows of its own, so changes to either sheet stay in it.
            copy.text = text.clone();
            for (int i = 0; i < text.length; i++)
                if (text[i] != null && text[i].length > 0)
                    copy.text[i] = text[i].clone();

            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new UnexpectedNestedException(this, "беда...", ex);
        }
    }

    /**
     * Uses only the middle row's middle cell and the row count. Sheets that are equal under
     * equals() share these, so their hashes match. For 3 rows with a middle row of length 4, the
     * cell used is [1][2].
     */
    public int hashCode()
    {
        int rows = this.text.length;
        if (rows > 0) {
            int row = rows / 2;
            int len;
            if (( len = this.text[row].length ) > 0) {
                // A null cell, as replaceEmptyStringsWithNulls makes, hashes as 0.
                String cell = this.text[row][len / 2];
                return ( cell == null ? 0 : cell.hashCode() ) ^ rows;
            }
            return rows;
        }
        return 0;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o instanceof TextSheet) {
            TextSheet other = (TextSheet)o;
            String[][]
                myText = getText();
            // Rows are compared by content with Arrays.equals, which also accepts null rows and
            // null cells in matching places.
            if (myText.length == ( other.getText() ).length) {
                String[][]
                    otText = other.getText();
                for (int i = 0; i < myText.length; i++)
                    if (!Arrays.equals(myText[i], otText[i]))
                        return false;
                return true;
            }
        }
        return false;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (int rowInd = 0; rowInd < this.text.length; rowInd++) {
            String[] row = text[rowInd];
            for (int colInd = 0; colInd < row.length; colInd++) {
                if (colInd > 0)
                    sb.append('\t');
                sb.append(row[colInd]);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

}
