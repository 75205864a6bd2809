package ru.sydatro.util.text;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import ru.sydatro.NullObject;

/**
 * Класс <code>StringUtils</code> содержит набор вспомогательных методов
 * для работы со строками.
 */
public abstract class StringUtils
{

    /**
     * Убирает из строкового представления {@code s} строчные (если {@code cleanLower ==}
     * {@code true}) или нестрочные символы.
     * @param s строковое представление.
     * @throws NullPointerException если {@code s} {@code == null}.
     * @return строку без указанных символов.
     */
    public static String cleanCasedCharacters(String s, boolean cleanLower) {
        char[] chars = s.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            // XOR keeps a character exactly when its lowercase test differs from cleanLower. So
            // "aB1" with true gives "B1", and with false gives "a". With false, digits and other
            // non-lowercase characters are dropped too.
            if (Character.isLowerCase(chars[i]) ^ cleanLower)
                sb.append(chars[i]);
        }
        return sb.toString();
    }

    /** @see #cleanCasedCharacters(String, boolean) */
    public static String cleanLowerCharacters(String s) {
        return cleanCasedCharacters(s, true);
    }

    /** @see #cleanCasedCharacters(String, boolean) */
    public static String cleanUpperCharacters(String s) {
        return cleanCasedCharacters(s, false);
    }

    /**
     * Заменяет указанный символ в заданной строке.
     * @param src исходная строка символов.
     * @param what заменяемый символ.
     * @param to чем заменяем.
     */
    public static String replaceCharacters(String src, char what, char to) {
        StringBuilder sb = new StringBuilder(src.length());

        // With returnDelims set to true, each occurrence of what comes back as its own
        // one-character token. Tokens are never empty, so charAt(0) is valid. For example, ("a.b",
        // '.', '_') gives "a_b".
        for (StringTokenizer tokenizer = new StringTokenizer(src, String.valueOf(what), true);
                tokenizer.hasMoreTokens(); ) {
            String token = tokenizer.nextToken();
            if (token.charAt(0) == what)
                sb.append(to);
            else
                sb.append(token);
        }
        return sb.toString();
    }

    /**
     * Убирает с начала каждой строки {@code s} столько пробелов, сколько их
     * в начале строки с наименьшим отступом.
     * Пустые строки исключаются.
     * @return измененную строку без общего отступа.
     */
    public static String trimExcessIndentation(String s) {
        // ищем минимальный уровень пробелов:
        int minSpaces = Integer.MAX_VALUE;
        // Lines are split on '\n' only: runs of newlines give no empty tokens, and a '\r' stays at
        // the line end as a non-space character.
        for (StringTokenizer lines = new StringTokenizer(s, "\n"); lines.hasMoreTokens(); ) {
            String line = lines.nextToken();
            if (line.trim().length() == 0)
                continue; // пустую строку игнорируем
            char[] chars = line.toCharArray();
            // A non-blank line has a non-space character within its length. Capping by the length
            // first bounds the scan. A tab counts as non-space, so a tab-indented line makes the
            // minimum 0.
            minSpaces = Math.min(minSpaces, chars.length);
            for (int i = 0; i < minSpaces; i++)
                if (chars[i] != ' ') {
                    minSpaces = Math.min(minSpaces, i);
                    break;
                }
        }
        // теперь убираем его:
        StringBuilder ret = new StringBuilder(s.length());
        for (StringTokenizer lines = new StringTokenizer(s, "\n"); lines.hasMoreTokens(); ) {
            String line = lines.nextToken();
            if (line.trim().length() == 0)
                continue; // пустую строку игнорируем
            // Every kept line, including the last, ends with '\n', and blank lines are dropped. If
            // every line is blank, minSpaces stays at MAX_VALUE, but nothing is appended, so the
            // result is "".
            ret.append(line.substring(minSpaces)).append('\n');
        }
        return ret.toString();

    }

    /**
     * Замещает пустые строки, содержащиеся в элементах массива, на {@code null}.
     * @param strArr проверяемый и изменяемый массив.
     * @throws NullPointerException если {@code strArr} == null.
     */
    public static void replaceEmptyStringsWithNulls(String[] strArr)
    {
        // Only exactly "" becomes null. Null elements and strings of spaces are left unchanged.
        for (int i = 0; i < strArr.length; i++)
            if (strArr[i] != null)
                if (strArr[i].equals(""))
                    strArr[i] = null;
    }


    /**
     * Создает массив указанной длины из подмассива заданного массива.
     *
     * @param src исходный массив.
     * @param fromPos позиция начала в {@code src}.
     * @param length длина подмассива.
     * @throws NullPointerException если {@code src} == null.
     * @throws IndexOutOfBoundsException там же.
     * @see System#arraycopy(Object, int, Object, int, int)
     */
    public static String[] createSubArray(String[] src, int fromPos, int length)
    {
        String[] ret = new String[length];
        System.arraycopy(src, fromPos, ret, 0, length);
        return ret;
    }

    /**
     * Создает массив из подмассива заданного массива до его конца.
     *
     * @param src исходный массив.
     * @param fromPos позиция начала в {@code src}.
     * @throws NullPointerException если {@code src} == null.
     * @throws IndexOutOfBoundsException там же.
     * @see #createSubArray(String[], int, int)
     */
    public static String[] createSubArray(String[] src, int fromPos)
    {
        // For a source of 5 elements and fromPos 2, this copies 3 elements (indexes 2..4). fromPos
        // equal to the length gives an empty array.
        return createSubArray(src, fromPos, src.length - fromPos);
    }

    /**
     * Извлекает из указанной строки {@link Properties}. Строка
     * эквивалентна содержимому проперти-файла.
     * @param propsStr строка, соответствующая проперти-файлу.
     * @throws NullPointerException если {@code propsStr} равна null.
     * @return {@link Properties}.
     */
    public static Properties extractPropertiesFromString(String propsStr) {
        Properties ret = new Properties();
        StringReader input = new StringReader(propsStr);
        try {
            // Reading from an in-memory byte array raises no I/O error, so the catch below only
            // satisfies the checked signature.
            ret.load(input);
        } catch (IOException ex) {
        }
        return ret;
    }

    /**
     * Конкатенирует все элементы массива, разделяя их объектом {@code delim},
     * в строковый буфер.
     * @param arr массив конкатенируемых объектов.
     * @param delim объект, разделяющий каждую пару элементов массива {@code arr}.
     * @param fromLeft если {@code true}, читать {@code arr} слева,
     * иначе читать с правой границы.
     * @return конкатенированный строковый буфер.
     */
    public static StringBuilder concat(Object[] arr, Object delim, boolean fromLeft) {
        StringBuilder ret = new StringBuilder();
        if (fromLeft)
            for (int i = 0; i < arr.length; i++) {
                // From the left, the delimiter depends on the index, so every element after the
                // first gets one.
                if (i > 0)
                    ret.append(delim); // пока не первый эл-т
                ret.append(arr[i]);
            }
        else
            for (int i = arr.length - 1; i >= 0; i--) {
                // From the right, the delimiter depends on the buffer being non-empty. So trailing
                // empty elements lose theirs: ["a", "b", ""] with "," gives "b,a", while from the
                // left it gives "a,b,".
                if (ret.length() > 0)
                    ret.append(delim);
                ret.append(arr[i]);
            }
        return ret;
    }

    /**
     * Конкатенирует все элементы массива без разделителей
     * в строковый буфер и читает слева направо.
     * @param arr массив конкатенируемых объектов.
     * @return конкатенированный строковый буфер.
     */
    public static StringBuilder concat(Object[] arr) {
        return concat(arr, "", true);
    }

    /**
     * Преобразует строку {@code src} в массив строк, разделенных в соответствии с
     * указанными разделителями {@code tockens}.
     * @param tockens разделители.
     * @return массив строк.
     */
    public static String[] toSubStrings(String src, String tockens) {
        List list = new ArrayList();
        for(StringTokenizer tokenizer = new StringTokenizer(src, tockens);
                tokenizer.hasMoreTokens(); ) {
            // Any character of tockens splits the string, and empty pieces are dropped, so "a;;b"
            // with ";" gives ["a", "b"].
            list.add(tokenizer.nextToken());
        }
        return (String[])list.toArray(NullObject.EMPTY_STRING_ARRAY);
    }

    /** Закрытый конструктор утилитарного класса. */
    private StringUtils() {
    }

}
