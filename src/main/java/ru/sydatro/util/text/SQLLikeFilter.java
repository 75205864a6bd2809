package ru.sydatro.util.text;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import ru.sydatro.NullObject;

/**
 * Класс для подстановки "sql-подобных" подстрок для поиска в заданной строке.
 * Например, для строки {@code A, B, CC, DDD} можно искать, используя фильтры
 * {@code C%D%}, {@code D} и т.п.
 * <p>
 * Механизм как в {@code SQL "like"}: подстроки шаблона ищутся в строке
 * по порядку, каждая - после конца предыдущей найденной.
 */
public class SQLLikeFilter implements Serializable{

    /** Пустой массив фильтров ("синглетон"). */
    public static final SQLLikeFilter[] EMPTY_ARRAY = new SQLLikeFilter[0];

    /** "Любой" символ по умолчанию. */
    public static final char DEFAULT_ANY_CHAR = '%';

    /** Листовые подстроки указанного шаблона. */
    private String[] subStrings;

    /** "Любой" символ в строке. */
    private char anyChar;

    /**
     * Создает фильтр без указания конкретного шаблона ({@code like} в этом
     * случае всегда возвращает {@code false}).
     */
    public SQLLikeFilter() {
        // A null pattern leaves subStrings null, and like() then returns false for every string.
        this(null);
    }

    /**
     * Создает фильтр для указанного шаблона.
     * @param likeStr шаблон поиска (как в {@code "sql"}-шаблоне).
     * @see #setLikeStr
     */
    public SQLLikeFilter(String likeStr) {
        this(DEFAULT_ANY_CHAR, likeStr);
    }

    /**
     * Создает фильтр для указанного шаблона и задает "любой" символ.
     * @param anyChar - "любой" символ.
     * @param likeStr - шаблон поиска.
     * @see #setLikeStr
     */
    public SQLLikeFilter(char anyChar, String likeStr) {
        this.anyChar = anyChar;
        this.subStrings = extractSubStrings(likeStr, anyChar);
    }

    /**
     * Устанавливает новый шаблон поиска (как в {@code "sql"}-шаблоне)
     * с сохранением значения "любого" символа {@link #anyChar}.
     * @param likeStr - шаблон поиска.
     */
    public void setLikeStr(String likeStr) {
        // The pattern is split with the current anyChar, so setAnyChar must be called before this
        // to take effect.
        this.subStrings = extractSubStrings(likeStr, anyChar);
    }

    /**
     * Устанавливает "любой" символ для последующих шаблонов.
     * @param anyChar "любой" символ.
     */
    public void setAnyChar(char anyChar) {
        // The current subStrings are not split again; only later setLikeStr calls use the new
        // character.
        this.anyChar = anyChar;
    }

    /**
     * Возвращает листовые подстроки указанного шаблона ({@link #subStrings}).
     * @return листовые подстроки указанного шаблона, возм. {@code null}.
     */
    public String[] getSubStrings() {
        // Returns the internal array, not a copy, so changes to its elements change later
        // matching.
        return this.subStrings;
    }

    /**
     * Подходит ли заданная строка под заданный "sql-подобный" шаблон
     * {@link #subStrings}.
     * <p>
     * Для простейших шаблонов вида {@code AB%CDE%} (где {@code %} - "любой" символ)
     * равносильно {@code matches(".*AB.*CDE.*")}.
     *
     * @param str проверяемая строка.
     * @return {@code true} если проверяемая строка подходит под шаблон {@code subStrings}.
     */
    public boolean like(String str) {
        // A filter with no pattern, or a null string, never matches.
        if (subStrings == null || str == null)
            return false;

        // совмещаем конкретные подстроки:
        int lastPos = 0;
        for (int i = 0; i < subStrings.length; i++) {
            // Each search starts at the end of the previous match, so pieces must occur in order
            // and without overlap. For "C%D%" on "A, B, CC, DDD", "C" is found at 6, lastPos
            // becomes 7, and "D" is found at 10.
            int matchPos = str.indexOf(subStrings[i], lastPos);
            if (matchPos < 0)
                return false;

            lastPos = matchPos + subStrings[i].length();
        }
        // There is no anchoring: text before the first piece and after the last one is always
        // allowed. So "AB" matches "XABY", with or without anyChar at the pattern ends.
        return true;
    }

    /**
     * Возвращает подстроки для "sql-подобного" шаблона заданной строки {@code likeStr}
     * и указанного "любого" символа {@code anyChar}. Возвращает null при {@code likeStr = null}
     * или если подстрок нет.
     * @param likeStr "sql-подобный" поисковый шаблон.
     * @param anyChar "любой" символ для разбиения на подстроки поиска.
     * @return подстроки для указанного "sql-подобного" шаблона.
     */
    public static String[] extractSubStrings(String likeStr, char anyChar) {
        if (likeStr == null)
            return null;

        ArrayList<String> tokenList = new ArrayList<String>();
        // The pattern and each piece are trimmed, so "A % B" gives ["A", "B"]. Adjacent anyChar
        // characters produce no tokens, because StringTokenizer skips empty ones.
        StringTokenizer tokenizer = new StringTokenizer(likeStr.trim(), String.valueOf(anyChar));
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // A piece of spaces only is added as "". indexOf matches "" at lastPos, so it does not
            // change the result.
            if (token.length() > 0)
                tokenList.add(token.trim());
        }
        // A pattern made only of anyChar, such as "%", gives null, and like() then rejects every
        // string.
        if (tokenList.isEmpty())
            return null;

        return tokenList.toArray(NullObject.EMPTY_STRING_ARRAY);
    }


    /** @see Object#toString() */
    public String toString() {
        return super.toString() + ", subStrings="
                + (subStrings != null? Arrays.asList(subStrings).toString() : "null")
                + ", anyChar=" + anyChar;
    }

}
