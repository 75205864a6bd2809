package ru.sydatro.util.text;

/**
 * Утилитарные функции для представления соответствующих массивов в строковом представлении.
 */
public class PrimArray2String {

    /**
     * Закрытый конструктор утилитарного класса.
     */
    private PrimArray2String() {
    }

    /**
     * Возвращает строковое представление массива {@code intArr} вместе с его длиной.
     * @param intArr представляемый массив.
     */
    public static String toString(int[] intArr) {
        StringBuilder sb = new StringBuilder(intArr.length * 3 + 5);
        // For example, {1, 22} gives "[2] {1, 22}", and an empty array gives "[0] {}".
        sb.append('[').append(intArr.length).append("] {");
        for (int i = 0; i < intArr.length; i++) {
            if (i != 0)
                sb.append(", ");

            sb.append(intArr[i]);
        }
        return sb.append('}').toString();
    }

    /**
     * Возвращает шестнадцатиричное представление первых {@code len} элементов массива {@code arr}.
     * @param arr представляемый массив.
     * @param len число представляемых элементов.
     */
    public static String toHexString(byte[] arr, int len) {
        // len is clamped to the array length, so a len that is too large is not an error. Zero or
        // a negative len gives an empty string.
        len = Math.min(arr.length, len);
        StringBuilder ret = new StringBuilder(len * 4 + 5);
        for (int i = 0; i < len; i++) {
            if (i != 0)
                ret.append(", ");

            // The & 0xFF mask maps the signed byte to 0..255, so byte -1 gives "FF" and not a
            // sign-extended value.
            String s = Integer.toHexString((char)arr[i] & 0xFF);
            // A single hex digit is padded, so 10 gives "0A". Every byte is therefore always two
            // characters.
            if (s.length() == 1)
                ret.append('0');
            ret.append(s.toUpperCase());

        }
        return ret.toString();
    }
}
