package ru.sydatro.util.text;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Определения констант, применяющиеся в качестве разделителей при текстовом представлении
 * некоторых объектов. Предлагает также методы кодирования/декодирования строк.
 */
public class Strings
{

    /**
     * Кодирование/декодирование строк: специальные символы заменяются парой
     * "эскейп-символ + замена", прочие символы вне диапазона 32-126 - при
     * необходимости шестнадцатиричным кодом.
     */
    public static class StringEncoding {

        /** Символы шестнадцатиричного представления. */
        private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

        /**
         * Число пар в строке {@code spec} (длина {@link #evens} и {@link #odds}).
         * @see #StringEncoding(String)
         * @see #odds
         * @see #evens
         */
        private int length;

        /**
         * Кодировать ли символы вне диапазона от пробела до <code>'~'</code>
         * в шестнадцатиричном виде?
         * @see #StringEncoding(String)
         */
        private boolean unicodeEscapes;

        /** Специальный для кодировки символ, служащий для кодировки остальных. */
        private char escapeChar;

        /**
         * Массив символов на четных позициях строки кодировки (заменяемые символы).
         * @see #StringEncoding(String)
         * @see #odds
         */
        private char[] evens;

        /**
         * Массив символов на нечетных позициях строки кодировки (замены для
         * соответствующих символов из {@link #evens}).
         * @see #StringEncoding(String)
         * @see #evens
         */
        private char[] odds;

        /**
         * Used by encodeArray to append straight into a shared buffer. Unlike encode, there is no
         * null check here, so s must not be null.
         */
        static void encodeInto(StringEncoding encoding, String s, StringBuilder sb) {
            encoding.doEncode(s, sb);
        }

        private void doEncode(String s, StringBuilder sb) {
            int len = s.length();
            for (int i = 0; i < len; i++) {
                char c = s.charAt(i);
                // The escape character is doubled. Decoding restores one copy as long as the
                // escape character does not appear among odds.
                if (c == escapeChar) {
                    sb.append(escapeChar);
                    sb.append(escapeChar);
                    continue;
                }
                // иначе он может быть одним из заданных
                int k = 0;
                // The first match in evens wins. A character listed twice in evens always gets its
                // first replacement.
                for (; k < length; k++)
                    if (c == evens[k]) {
                        // ...меняем его на два: эскейп и замену для него
                          sb.append(escapeChar);
                          sb.append(odds[k]);
                        break;
                    }
                // если он НЕ является одним из эскейпируемых...
                if (k == length) {
                    // The hex form applies only to characters outside ' '..'~' that have no pair
                    // in evens, so '\n' still becomes the escape plus 'n'. For example, U+00E9
                    // becomes the escape plus "u00e9".
                    if (unicodeEscapes && (c < ' ' || c > '~')) {
                        // кодируем в шестнад.
                        sb.append(escapeChar);
                        sb.append('u');
                        // поразрядно кодируем:
                        sb.append(HEX_DIGITS[c >> 12 & 0xf]);
                        sb.append(HEX_DIGITS[c >> 8 & 0xf]);
                        sb.append(HEX_DIGITS[c >> 4 & 0xf]);
                        sb.append(HEX_DIGITS[c & 0xf]);
                    } else {
                        // добавляем как есть
                        sb.append(c);
                    }
                }
            }
        }

        private void doDecode(String s, StringBuilder sb) {
            int len = s.length();
            for (int i = 0; i < len; i++) {
                char next;
                char c = s.charAt(i);
                if (c != escapeChar) {
                    sb.append(c);
                    continue;
                }
                // меняем на описанный вот эти два знака
                next = s.charAt(++i);
                // 'u' is checked before odds. With unicodeEscapes on, 'u' must therefore not be
                // used as a replacement in spec, or its pair would be read as hex.
                if (unicodeEscapes && next == 'u') {
                    // переходим к 4м знакам шестн-ной кодировки:
                    char digit;
                    char code = 0;
                    for (int n = 1; n <= 4; n++) {
                        digit = s.charAt(++i);
                        // Shift before add, so digits are read most significant first. For
                        // example, "00e9" gives 0xE9 = 233.
                        code <<= 4;
                        if (digit >= '0' && digit <= '9') {
                            code += digit - '0';
                            continue;
                        } else if (digit >= 'a' && digit <= 'f') {
                            code += (digit - 'a' + 10);
                            continue;
                        } else if (digit >= 'A' && digit <= 'F') {
                            code += (digit - 'A' + 10);
                            continue;
                        }
                        // Any character other than a hex digit in the four positions ends decoding
                        // with this exception.
                        throw new AssertionException();
                    }
                    // code is a char, so append(char) adds the character itself and not its
                    // number.
                    sb.append(code);
                } else {
                    // декодируем по-обычному
                    int k = 0;
                    for (; k < length; k++)
                        if (next == odds[k]) {
                            sb.append(evens[k]);
                            break;
                        }

                    // A pair whose second character is not among odds decodes to that character
                    // alone. So a doubled escape gives one escape character.
                    if (k == length)
                        sb.append(next);
                }
            }
        }

        /**
         * Кодирует заданную строку со всеми специальными символами, используя
         * шестнадцатиричное представление для всяких экзотических символов
         * (вне диапазона 32-126), если {@link #unicodeEscapes} {@code == true}.
         * Специальные символы представляются следующим образом -
         * {@code escapeChar + Character}, где в роли {@code escapeChar} используется
         * указываемый в конструкторе/по-умолчанию символ, а {@code Character}
         * берется из указанной строки {@code spec} на нечетном месте
         * (на предшествующей четной позиции идет спецсимвол).
         *
         * @param s кодируемая строка.
         * @return кодированная строка или {@code null}, если {@code s} == null.
         */
        public String encode(String s) {
            if (s == null)
                return null;
            // The initial capacity is only a hint; the encoded text is at least as long as s.
            StringBuilder sb = new StringBuilder(s.length());
            doEncode(s, sb);
            return sb.toString();
        }

        /**
         * Декодирует заданную строку, заменяя закодированные последовательности на исходные
         * символы согласно своей конфигурации.
         * @return декодированная строка или {@code null}, если {@code s} == null.
         */
        public String decode(String s) {
            if (s == null)
                return null;
            StringBuilder sb = new StringBuilder(s.length());
            doDecode(s, sb);
            return sb.toString();
        }

        /**
         * Создает конфигурацию преобразования текстовой строки. Каждый специальный
         * символ (на четной позиции в {@code spec}) представляется как
         * <code>escape + замена</code>, где замена - следующий за ним символ {@code spec}.
         * К тому же предусмотрена подстановка шестнадцатиричных кодов для символов вне диапазона
         * 32-126 - если {@code unicodeEscapes == true}.
         * Скажем, для {@code escape = '\\'} и {@code spec = "\rr\nn\bb\tt\ff;:"}
         * конфигурация означает
         * <blockquote>{@code <CR> <=> \r, <newline> <=> \n, ..., <;> <=> \: }</blockquote>
         * @param spec спецификация кодировки, где четные элементы - специальные знаки
         * кодировки, а нечетные - замены для четных, к которым приписывается спецсимвол {@code escape}.
         * @param escape спецсимвол для кодировки остальных.
         * @param unicodeEscapes кодировать ли символы вне диапазона от пробела до <code>'~'</code>
         * в шестнадцатиричном виде?
         */
        public StringEncoding(String spec, char escape, boolean unicodeEscapes)
        {
            // Pairs are (even, odd) characters. An odd-length spec silently drops its last
            // character. For example, "\rr\nn" gives 2 pairs.
            this.length = spec.length() / 2;

            evens = new char[length];
            odds = new char[length];
            for (int i = 0; i < length; i++) {
                evens[i] = spec.charAt(i * 2);
                odds[i] = spec.charAt(i * 2 + 1);
            }

            this.escapeChar = escape;
            this.unicodeEscapes = unicodeEscapes;
        }

        /**
         * Создает конфигурацию преобразования текстовой строки с шестнадцатиричным
         * кодированием символов вне диапазона 32-126.
         * @param spec спецификация кодировки, где четные элементы - специальные знаки
         * кодировки, а нечетные - замены для четных, к которым приписывается спецсимвол {@code escape}.
         * @param escape спецсимвол для кодировки остальных.
         * @see #StringEncoding(String, char, boolean)
         */
        public StringEncoding(String spec, char escape) {
            // Hex escapes default to on, so every character outside ' '..'~' without a pair is
            // written in the escape-u form.
            this(spec, escape, true);
        }

        /**
         * Создает конфигурацию преобразования текстовой строки со спецсимволом
         * {@code '\\'} и шестнадцатиричным кодированием символов вне диапазона 32-126.
         * @param spec спецификация кодировки.
         * @see #StringEncoding(String, char, boolean)
         */
        public StringEncoding(String spec) {
            this(spec, '\\');
        }
    }

    /** Используемый {@link StringEncoding} для представления массивов (эскейпирует ";"). */
    private static final StringEncoding arrayEncoding = new StringEncoding
        (
            "\rr" +
            "\nn" +
            "\bb" +
            "\tt" +
            "\ff" +
            ";:"
        );

    /** Используемый {@link StringEncoding}. */
    public static final StringEncoding STANDARD_ENCODING = new StringEncoding
        (
            "\rr" +
            "\nn" +
            "\bb" +
            "\tt" +
            "\ff"
        );

    /**
     * Спецификация {@link #STANDARD_ENCODING}.
     */
    public static final String STANDARD_ENCODING_DESCRIPTION = "\rr"
        + "\nn"
        + "\bb"
        + "\tt"
        + "\ff";

    /**
     * Декодирует {@code String} с использованием {@link Strings#STANDARD_ENCODING}.
     * @param s строка для декодирования.
     * @return декодированная строка.
     * @see Strings#STANDARD_ENCODING
     */
    public static String decode(String s)
    {
        return STANDARD_ENCODING.decode(s);
    }

    /**
     * Кодирует {@code String} с использованием {@link Strings#STANDARD_ENCODING}.
     * @param s строка для кодирования.
     * @return кодированная строка.
     * @see Strings#STANDARD_ENCODING
     */
    public static String encode(String s)
    {
        return STANDARD_ENCODING.encode(s);
    }

    /**
     * Декодирует {@code String}, разделяя по ";" в массив, с использованием
     * кодировки массивов (эскейпирует ";") для каждого элемента.
     * @param s строка для декодирования.
     * @return декодированный массив.
     */
    public static String[] decodeArray(String s)
    {
        if (s == null)
            return null;
        // Splitting works only because arrayEncoding turned every ';' into the escape plus ':'.
        // Empty elements are kept: ["a", "", "b"] encodes to "a;;b" and decodes back.
        ArrayList list = new ArrayList();
        if (s.length() > 0) {
            String[] tokens = s.split(";", -1);
            for (int i = 0; i < tokens.length; i++)
                list.add(arrayEncoding.decode(tokens[i]));
        }
        // An empty string gives an empty array, as do [] and [""] after encoding.
        return (String[])list.toArray(new String[list.size()]);
    }

    /**
     * Кодирует массив строк в одну строку с разделителем ";", используя
     * кодировку массивов (эскейпирует ";") для каждого элемента.
     * @param strings массив для кодирования.
     * @return кодированная строка.
     */
    public static String encodeArray(String[] strings)
    {
        if (strings == null)
            return null;
        StringBuilder sb = new StringBuilder();
        int n = strings.length;
        for (int i = 0; i < n; i++) {
            if (i > 0)
                sb.append(';');
            // Elements must not be null, because encodeInto has no null check.
            StringEncoding.encodeInto(arrayEncoding, strings[i], sb);
        }
        return sb.toString();
    }

    /**
     * Подставляет аргументы в описании формата {@code patern}.
     * Первым объектом для форматирования является {@code arg1}.
     * @param patern паттерн для форматирования, как в {@link MessageFormat}.
     * @param arg1 первый объект для форматирования.
     * @param arg2 второй объект для форматирования.
     * @param arg3 третий объект для форматирования.
     * @see MessageFormat#format(String, Object[])
     */
    public static String format(String patern, Object arg1, Object arg2, Object arg3) {
        // MessageFormat treats single quotes as quoting, so a literal apostrophe must be written
        // as two.
        return MessageFormat.format(patern, arg1, arg2, arg3);
    }

    /**
     * Подставляет аргументы в описании формата {@code patern}.
     * Первым объектом для форматирования является {@code arg1}.
     * @param patern паттерн для форматирования, как в {@link MessageFormat}.
     * @param arg1 первый объект для форматирования.
     * @param arg2 второй объект для форматирования.
     * @see MessageFormat#format(String, Object[])
     */
    public static String format(String patern, Object arg1, Object arg2) {
        return MessageFormat.format(patern, arg1, arg2);
    }

    /**
     * Подставляет аргумент в описании формата {@code patern}.
     * @param patern паттерн для форматирования, как в {@link MessageFormat}.
     * @param arg1 первый объект для форматирования.
     * @see MessageFormat#format(String, Object[])
     */
    public static String format(String patern, Object arg1) {
        return MessageFormat.format(patern, arg1);
    }

    /**
     * Подставляет аргументы {@code args} в описании формата {@code patern}.
     * @param patern паттерн для форматирования, как в {@link MessageFormat}.
     * @param args объекты для форматирования.
     * @see MessageFormat#format(String, Object[])
     */
    public static String format(String patern, Object[] args) {
        // The array is passed as is; placeholder {i} takes args[i].
        return MessageFormat.format(patern, args);
    }

}
